/*
 * Read-only row for one spot offer: company, name, sm_name, province, city and mobile, all
 * strings. Nothing here links sm_name to SecondClassItem's id.
 */
package com.quareto.oillv.beans;

/** 现货商的一条现货（SPOTLIST 的一项） */
public class SpotItemBean {

    private String company;
    private String name;
    private String sm_name;
    private String province;
    private String city;
    private String mobile;

    public String getCompany() {
        return company;
    }

    public String getName() {
        return name;
    }

    public String getSm_name() {
        return sm_name;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getMobile() {
        return mobile;
    }
}
