/*
 * Serializable post record. Most fields are read-only, but the like and comment counts, the
 * own-like flag, the unread count and the liker name list can change in place through setters and
 * add/remove methods. like_str is stored separately and is not rebuilt from like_name.
 */
package com.quareto.oillv.beans;

import java.io.Serializable;
import java.util.List;

/**
 * 帖子
 */
public class TieZiBean implements Serializable {
    private String pid;
    private String mid;
    private String nickname;
    private String nickname_note;
    private String avatar;
    private String time;
    private String content;
    private String category;
    private String company;
    private String address;
    /**
     * like and comment are strings, so any increment has to parse and reformat them before calling
     * the setters.
     */
    private String like;
    private String comment;
    /**
     * mylike and no_read are int flags or counts whose values are not defined here; unset they
     * read as 0.
     */
    private int mylike;
    private int no_read;
    private List<String> pimg;
    /**
     * If like_name was never set it is null, and addLike_name and removeLike_name then throw
     * NullPointerException.
     */
    private List<String> like_name;
    /**
     * like_str is not updated when like_name changes, so code that edits the list must refresh any
     * text built from it.
     */
    private String like_str;

    public String getPid() {
        return pid;
    }

    public String getMid() {
        return mid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getNickname_note() {
        return nickname_note;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getTime() {
        return time;
    }

    public String getContent() {
        return content;
    }

    public String getCategory() {
        return category;
    }

    public String getCompany() {
        return company;
    }

    public String getAddress() {
        return address;
    }

    public String getLike() {
        return like;
    }

    public void setLike(String like) {
        this.like = like;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public int getMylike() {
        return mylike;
    }

    public void setMylike(int mylike) {
        this.mylike = mylike;
    }

    public int getNo_read() {
        return no_read;
    }

    public void setNo_read(int no_read) {
        this.no_read = no_read;
    }

    public List<String> getPimg() {
        return pimg;
    }

    public List<String> getLike_name() {
        return like_name;
    }

    /**
     * Appends without a duplicate check, so adding the same name twice lists it twice.
     */
    public void addLike_name(String name) {
        like_name.add(name);
    }

    /**
     * List.remove(Object) drops only the first equal entry; a name not in the list is ignored.
     */
    public void removeLike_name(String name) {
        like_name.remove(name);
    }

    public String getLike_str() {
        return like_str;
    }

    @Override
    public String toString() {
        // Leaves out nickname_note, avatar, time, category, company, address, like_name and
        // like_str; pimg prints through the list's own toString.
        return "TieZiBean{pid=" + pid + ", mid=" + mid + ", nickname=" + nickname + ", content=" + content
                + ", like=" + like + ", comment=" + comment + ", mylike=" + mylike + ", no_read=" + no_read
                + ", pimg=" + pimg + "}";
    }
}
