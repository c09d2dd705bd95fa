/*
 * Mutable record of one contact; every field has a setter and the class is Serializable, so an
 * entry can be changed in place or passed whole to another screen. sortLetters is the only field
 * meant to be filled locally.
 */
package com.quareto.oillv.beans;

import java.io.Serializable;

/** 通讯录里的一个人：字段名即接口返回的 JSON 键，sortLetters 是本地算出的首字母 */
public class SortModel implements Serializable {

    /**
     * mid is an int here, while TieZiBean and the listing beans keep mid as a string, so comparing
     * across them needs a conversion.
     */
    private int mid;
    private String nickname;
    private String avatar;
    private int sex;
    private String company;
    private String address;
    /**
     * status is an int with no values defined here; an unset bean reads as 0.
     */
    private int status;
    private String category;
    private String desc;
    /**
     * nickname_note sits beside nickname, and neither getter falls back to the other, so display
     * code chooses which to show and must handle either being null or empty.
     */
    private String nickname_note;
    private String mobile;
    /**
     * Nothing in this class fills sortLetters; it stays null until a caller sets it, so sorting or
     * grouping by it must run after that.
     */
    private String sortLetters;

    public int getMid() {
        return mid;
    }

    public void setMid(int mid) {
        this.mid = mid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getNickname_note() {
        return nickname_note;
    }

    public void setNickname_note(String nickname_note) {
        this.nickname_note = nickname_note;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
