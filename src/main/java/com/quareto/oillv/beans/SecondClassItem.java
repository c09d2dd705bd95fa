/*
 * Read-only id and name pair: sm_id is an int, sm_name a string.
 */
package com.quareto.oillv.beans;

/** 钢厂（GETFACTORYLIST 的一项） */
public class SecondClassItem {

    private int sm_id;
    private String sm_name;

    public int getSm_id() {
        return sm_id;
    }

    public String getSm_name() {
        return sm_name;
    }
}
