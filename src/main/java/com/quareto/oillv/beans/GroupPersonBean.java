/*
 * Holds one group member's profile as private fields, twelve strings and an int status, and is
 * Serializable so a whole member can be passed as one object. It has no setters, so code in this
 * class only reads the fields, through the getters.
 */
package com.quareto.oillv.beans;

import java.io.Serializable;

public class GroupPersonBean implements Serializable {

    private String mid;
    private String nickname;
    private String avatar;
    private String group_card;
    private String identity;
    private String category;
    private String company;
    private String mobile;
    private String address;
    private String sex;
    private String desc;
    private String nickname_note;
    private int status;

    public String getMid() {
        return mid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getGroup_card() {
        return group_card;
    }

    public String getIdentity() {
        return identity;
    }

    public String getCompany() {
        return company;
    }

    /**
     * Returns the stored note name as is. No default is assigned, so it is null until some value
     * is placed in the field.
     */
    public String getNickname_note() {
        return nickname_note;
    }
}
