/*
 * Serializable, read-only pair of a string id and a name; ids compare as text, not numbers.
 */
package com.quareto.oillv.beans;

import java.io.Serializable;

/**
 * 材质
 */
public class caizhi implements Serializable {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
