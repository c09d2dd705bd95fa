/*
 * Read-only id and name pair: sc_id is an int, sc_name a string.
 */
package com.quareto.oillv.beans;

/** 现货品类（GETTYPE 的 data.category 的一项） */
public class SpotTypeBean {

    private int sc_id;
    private String sc_name;

    public int getSc_id() {
        return sc_id;
    }

    public String getSc_name() {
        return sc_name;
    }
}
