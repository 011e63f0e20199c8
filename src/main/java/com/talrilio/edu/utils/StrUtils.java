/*
 * Treats null, empty, or only characters that trim() removes as blank, so "  " is blank.
 */
package com.talrilio.edu.utils;

public class StrUtils {

    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }
}
