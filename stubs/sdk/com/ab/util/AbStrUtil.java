/*
 * Stand-in for AndBase's AbStrUtil (string helpers): only isEmpty, the one member the app calls.
 */
package com.ab.util;

public class AbStrUtil {

    /** true for null or a string of blanks */
    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }
}
