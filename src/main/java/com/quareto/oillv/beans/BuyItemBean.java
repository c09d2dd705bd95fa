/*
 * Holds one buy listing with getters only. Having no setters or constructor, its fields can only
 * be filled reflectively, so renaming a field changes what gets filled. It is Serializable so it
 * can be passed inside an Intent or Bundle.
 */
package com.quareto.oillv.beans;

import java.io.Serializable;

/** 求购/供需信息（GETBUYLIST 的一项）；发布人的资料随信息一起返回 */
public class BuyItemBean implements Serializable {

    /**
     * id is an int while mid is a String, so the two must be compared differently.
     */
    private int id;
    private String mid;
    private String nickname;
    private String avatar;
    private String company;
    private String category;
    /**
     * m_pro and m_city sit apart from province and city, and BuyAdapter shows only the latter
     * pair.
     */
    private String m_pro;
    private String m_city;
    private String title;
    /**
     * name is the contact shown in BuyAdapter rows, separate from the poster's nickname.
     */
    private String name;
    private String mobile;
    private String desc;
    private String province;
    private String city;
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

    public String getCompany() {
        return company;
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

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getDesc() {
        return desc;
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
