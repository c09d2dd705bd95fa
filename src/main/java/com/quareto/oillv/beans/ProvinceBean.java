/*
 * Mutable pair of a province id and name; pro_id is an int, so an unset bean reads as 0.
 */
package com.quareto.oillv.beans;

/** 省份（取自地区库） */
public class ProvinceBean {

    private int pro_id;
    private String pro_name;

    public int getPro_id() {
        return pro_id;
    }

    public void setPro_id(int pro_id) {
        this.pro_id = pro_id;
    }

    public String getPro_name() {
        return pro_name;
    }

    public void setPro_name(String pro_name) {
        this.pro_name = pro_name;
    }
}
