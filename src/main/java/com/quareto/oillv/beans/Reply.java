/*
 * Read-only holder for reply_name, nickname and reply_content strings, with getters only; not
 * Serializable.
 */
package com.quareto.oillv.beans;

/**
 * 评论下的回复
 */
public class Reply {
    private String reply_name;
    private String nickname;
    private String reply_content;

    public String getReply_name() {
        return reply_name;
    }

    public String getNickname() {
        return nickname;
    }

    public String getReply_content() {
        return reply_content;
    }
}
