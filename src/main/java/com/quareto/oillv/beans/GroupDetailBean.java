/*
 * Read-only group details. An absent num or identity stays 0, and an identity of 0 reads as a
 * non-member.
 */
package com.quareto.oillv.beans;

import java.util.List;

/** 群详情：identity 0 非成员，1 群主，2 成员；user 为成员头像地址 */
public class GroupDetailBean {

    private String img;
    private String name;
    private String code;
    private String brief;
    private int num;
    private int identity;
    /**
     * This list stays null when no user list is supplied, so check it before iterating.
     */
    private List<String> user;

    public String getImg() {
        return img;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getBrief() {
        return brief;
    }

    public int getNum() {
        return num;
    }

    public int getIdentity() {
        return identity;
    }

    public List<String> getUser() {
        return user;
    }
}
