/*
 * Carries four option lists in one Serializable object. Each list is replaced whole through its
 * setter and returned by reference from its getter, so edits to a returned list show up in the
 * bean.
 */
package com.quareto.oillv.beans;

import java.io.Serializable;
import java.util.ArrayList;

public class NewRequireBean implements Serializable{
    /**
    产品
     */
    private ArrayList<produname> product;

    /**
     * 规格
     */
    private ArrayList<norm> norms;

    /**
     * 材质
     */
    private ArrayList<caizhi> material;

    /**
     * 钢厂
     */
    private ArrayList<factory> company;

    public ArrayList<produname> getProduct() {
        return product;
    }

    /**
     * Keeps the given list itself, not a copy, and accepts null, which getProduct then returns.
     */
    public void setProduct(ArrayList<produname> product) {
        this.product = product;
    }

    public ArrayList<norm> getNorms() {
        return norms;
    }

    public void setNorms(ArrayList<norm> norms) {
        this.norms = norms;
    }

    public ArrayList<caizhi> getMaterial() {
        return material;
    }

    public void setMaterial(ArrayList<caizhi> material) {
        this.material = material;
    }

    public ArrayList<factory> getCompany() {
        return company;
    }

    public void setCompany(ArrayList<factory> company) {
        this.company = company;
    }
}
