/*
 * Read-only holder for one comment with nickname, avatar, text and time as strings; unlike the
 * news beans it is not Serializable.
 */
package com.quareto.oillv.beans;

/**
 * 新闻和快讯的评论
 */
public class NewsComentBean {

    private String nickname;
    private String avatar;
    private String content;
    private String time;

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getContent() {
        return content;
    }

    public String getTime() {
        return time;
    }
}
