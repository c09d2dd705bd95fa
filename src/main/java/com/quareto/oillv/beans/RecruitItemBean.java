/*
 * Read-only holder for one job posting plus the poster's profile fields; being Serializable, it
 * can be put whole into an Intent extra or Bundle.
 */
package com.quareto.oillv.beans;

import java.io.Serializable;

/** 招聘信息（GETRECRUITlIST 的一项）：company 为招聘公司，wage 为薪资，require 为要求 */
public class RecruitItemBean implements Serializable {

    private int id;
    private String mid;
    private String nickname;
    private String avatar;
    private String category;
    /**
     * Two location pairs are kept, m_pro with m_city and province with city; they are separate
     * fields and nothing here ties one to the other.
     */
    private String m_pro;
    private String m_city;
    private String title;
    private String company;
    /**
     * wage is free text, not a number, so it cannot be compared or summed without parsing.
     */
    private String wage;
    private String address;
    private String mobile;
    private String require;
    private String province;
    private String city;
    /**
     * time is an unparsed string, like the other text fields.
     */
    private String time;

    public int getId() {
        return id;
    }

    public String getMid() {
        return mid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getCategory() {
        return category;
    }

    public String getM_pro() {
        return m_pro;
    }

    public String getM_city() {
        return m_city;
    }

    public String getTitle() {
        return title;
    }

    public String getCompany() {
        return company;
    }

    public String getWage() {
        return wage;
    }

    public String getAddress() {
        return address;
    }

    public String getMobile() {
        return mobile;
    }

    public String getRequire() {
        return require;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getTime() {
        return time;
    }
}
