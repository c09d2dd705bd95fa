/*
 * Holds one short news item: id, title, summary text, time string and comment count. Only the
 * comment count has a setter, so it can be updated after loading.
 */
package com.quareto.oillv.beans;

import java.io.Serializable;

/**
 * 快讯
 */
public class InforBean implements Serializable {

    private int id;
    private String title;
    private String desc;//摘要
    private String time;
    private int comment;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getTime() {
        return time;
    }

    public int getComment() {
        return comment;
    }

    public void setComment(int comment) {
        this.comment = comment;
    }
}
