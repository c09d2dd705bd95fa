/*
 * A mutable comment record with a setter for every field, so it can be filled field by field. The
 * reply list stays null until setReply supplies one, so code that reads it has to check for null
 * first.
 */
package com.quareto.oillv.beans;

import java.util.List;

/**
 * 帖子的评论
 */
public class CommentBean {
    private int id;
    private String nickname;
    /**
     * c_id has a setter here but no getter.
     */
    private int c_id;
    private String content;
    private String createtime;
    /**
     * mid is an int, while the author's name and avatar sit in nickname and head.
     */
    private int mid;
    private String head;
    private String replyName;
    /**
     * This list is unset by default, so getReply returns null for a comment that has no reply list
     * assigned.
     */
    private List<Reply> reply;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setC_id(int c_id) {
        this.c_id = c_id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public int getMid() {
        return mid;
    }

    public void setMid(int mid) {
        this.mid = mid;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public String getReplyName() {
        return replyName;
    }

    public void setReplyName(String replyName) {
        this.replyName = replyName;
    }

    public List<Reply> getReply() {
        return reply;
    }

    public void setReply(List<Reply> reply) {
        this.reply = reply;
    }
}
