/*
 * Read-only row of a price table; price and change are strings rather than numbers, so any sorting
 * or arithmetic must parse them first, and any sign in change is not interpreted here.
 */
package com.quareto.oillv.beans;

/**
 * 行情价格
 */
public class PriceItemBean {

    private String product;//品名
    private String norms;//规格
    private String material;//材质
    private String company;//钢厂
    private String price;//价格
    private String change;//涨跌

    public String getProduct() {
        return product;
    }

    public String getNorms() {
        return norms;
    }

    public String getMaterial() {
        return material;
    }

    public String getCompany() {
        return company;
    }

    public String getPrice() {
        return price;
    }

    public String getChange() {
        return change;
    }
}
