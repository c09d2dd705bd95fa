/*
 * Stand-in for AndBase's AbRequestParams: the form parameters of an AbHttpUtil request.
 */
package com.ab.http;

import java.util.LinkedHashMap;
import java.util.Map;

public class AbRequestParams {

    final Map<String, String> params = new LinkedHashMap<String, String>();

    public void put(String key, String value) {
        params.put(key, value);
    }
}
