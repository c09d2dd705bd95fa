/*
 * A mutable id and name pair. CityAdapter displays only city_name, and the setters let an entry be
 * built in code.
 */
package com.quareto.oillv.beans;

/** 城市（取自地区库） */
public class CityBean {

    private int city_id;
    private String city_name;

    public int getCity_id() {
        return city_id;
    }

    public void setCity_id(int city_id) {
        this.city_id = city_id;
    }

    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }
}
