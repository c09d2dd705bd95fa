/*
 * Mutable pair of a contact name and phone number, both plain strings; nothing here trims or
 * normalises the number.
 */
package com.quareto.oillv.beans;

/**
 * 手机通讯录里的一个号码
 */
public class PhoneAddressBean {

    private String name;
    private String number;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
