/*
 * Holds read-only group fields, all of them Strings, with no setters.
 */
package com.quareto.oillv.beans;

/** 群组列表里的一个群：字段名即接口返回的 JSON 键 */
public class GroupBean {

    /**
     * Because id is a String, compare ids with equals rather than ==.
     */
    private String id;
    private String name;
    private String img;
    private String province;
    private String city;
    private String category;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImg() {
        return img;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getCategory() {
        return category;
    }
}
