/*
 * Carries seven option lists for a price query: city, time, category, product, norms, material and
 * company. Each list is stored and returned by reference through plain getters and setters. Three
 * of the element types, date, catego and space, are declared here as inner classes that are not
 * static, so each of their instances is tied to an enclosing PriceRequireBean and is created
 * through one. toString on the outer bean prints each list using ArrayList's own formatting, which
 * calls the element toString methods.
 */
package com.quareto.oillv.beans;

import java.io.Serializable;
import java.util.ArrayList;

public class PriceRequireBean implements Serializable{

    private ArrayList<space> city;//地区
    private ArrayList<date> time;//日期
    private ArrayList<catego> category;//品类
    private ArrayList<produname> product;//产品
    private ArrayList<norm> norms;//规格
    private ArrayList<caizhi> material;//材质
    private ArrayList<factory> company;//钢厂

    public ArrayList<space> getCity() {
        return city;
    }

    public void setCity(ArrayList<space> city) {
        this.city = city;
    }

    public ArrayList<catego> getCategory() {
        return category;
    }

    public void setCategory(ArrayList<catego> category) {
        this.category = category;
    }

    public ArrayList<produname> getProduct() {
        return product;
    }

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

    public ArrayList<date> getTime() {
        return time;
    }

    public void setTime(ArrayList<date> time) {
        this.time = time;
    }

    /**
     * As a non-static inner class, a date holds a hidden reference to its outer bean. Serializing
     * a date on its own therefore also writes that bean, which works because the outer class is
     * Serializable too.
     */
    public class date implements Serializable{
        private String id;
        private String value;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return "date{" +
                    "id='" + id + '\'' +
                    ", value='" + value + '\'' +
                    '}';
        }
    }
    /**
     * Has the same id and name shape as space; the two differ only in the class name that toString
     * prints.
     */
    public class catego implements Serializable{
        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return "catego{" +
                    "id='" + id + '\'' +
                    ", name='" + name + '\'' +
                    '}';
        }
    }
    public class space implements Serializable{
        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return "space{" +
                    "id='" + id + '\'' +
                    ", name='" + name + '\'' +
                    '}';
        }
    }

    /**
     * A null list prints as null. For example, a bean whose city list holds one space with id 1
     * and name A, and whose other lists are null, prints PriceRequireBean{city=[space{id='1',
     * name='A'}], time=null, category=null, and so on.
     */
    @Override
    public String toString() {
        return "PriceRequireBean{" +
                "city=" + city +
                ", time=" + time +
                ", category=" + category +
                ", product=" + product +
                ", norms=" + norms +
                ", material=" + material +
                ", company=" + company +
                '}';
    }
}
