/*
 * Tests whether a string is null or empty; a string of spaces counts as not empty.
 */
package com.galmera.gameplus.utils;

public final class StringUtils {
    private StringUtils() {
    }

    /** True for null and "". */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
