/*
 * Read-only integer code; it stays 0 unless something outside sets it.
 */
package com.talrilio.edu.bean;

public class BaseBean {
    private int code;

    public int getCode() {
        return code;
    }
}
