/*
 * Read-only holder for one event listing plus its poster's profile fields; being Serializable, it
 * can be put whole into an Intent extra or Bundle.
 */
package com.quareto.oillv.beans;

import java.io.Serializable;

/** 活动信息（GETPARTYLIST 的一项）：time 为举办时间，create 为发布时间，unit 为组织者 */
public class PartyBean implements Serializable {

    /**
     * The listing's id is an int, while mid, the poster's id, is kept as a string.
     */
    private int id;
    private String mid;
    private String nickname;
    private String avatar;
    private String company;
    private String category;
    /**
     * m_pro and m_city are strings, unlike PersonBean's int pro and city, so they can't be
     * compared with those without conversion.
     */
    private String m_pro;
    private String m_city;
    private String title;
    private String unit;
    private String address;
    private String mobile;
    private String desc;
    /**
     * Both time and create are plain strings; nothing here parses or checks their format, so
     * sorting or comparing them needs parsing first.
     */
    private String time;
    private String create;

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

    public String getUnit() {
        return unit;
    }

    public String getAddress() {
        return address;
    }

    public String getMobile() {
        return mobile;
    }

    public String getDesc() {
        return desc;
    }


    public String getTime() {
        return time;
    }

    public String getCreate() {
        return create;
    }
}
