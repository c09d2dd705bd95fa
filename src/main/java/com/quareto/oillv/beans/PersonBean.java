/*
 * Mutable profile of the logged-in user; every field has a setter, so the profile can be built or
 * edited locally as well as read. Numeric codes and their text names are stored side by side with
 * no link between them.
 */
package com.quareto.oillv.beans;

import java.io.Serializable;

/** 登录用户的资料：字段名即 person 表的列名和接口的 JSON 键 */
public class PersonBean implements Serializable {

    /**
     * id has a setter too, so code that builds or copies a profile must set it, or it stays 0.
     */
    private int id;
    private String nickname;
    private String avatar;
    /**
     * sex is an int code whose values are not defined here; an unset bean reads as 0.
     */
    private int sex;
    /**
     * pro, city and area hold numeric ids while p_name, c_name and a_name hold text; the setters
     * do not keep each id and its name in step, so code that changes one must set the other too.
     */
    private int pro;
    private int city;
    private int area;
    private String company;
    private String des;
    /**
     * category and category_name follow the same rule: setting the int does not update the name.
     */
    private int category;
    private String p_name;
    private String c_name;
    private String a_name;
    private String category_name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public int getPro() {
        return pro;
    }

    public void setPro(int pro) {
        this.pro = pro;
    }

    public int getCity() {
        return city;
    }

    public void setCity(int city) {
        this.city = city;
    }

    public int getArea() {
        return area;
    }

    public void setArea(int area) {
        this.area = area;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public String getP_name() {
        return p_name;
    }

    public void setP_name(String p_name) {
        this.p_name = p_name;
    }

    public String getC_name() {
        return c_name;
    }

    public void setC_name(String c_name) {
        this.c_name = c_name;
    }

    public String getA_name() {
        return a_name;
    }

    public void setA_name(String a_name) {
        this.a_name = a_name;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }
}
