/*
 * Serializable, read-only id and name pair; both are strings, so ids compare as text.
 */
package com.quareto.oillv.beans;

import java.io.Serializable;

/**
 * 产品
 */
public class produname implements Serializable {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
