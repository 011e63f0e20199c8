/*
 * Wraps one uuid string set once at construction, with no getter.
 */
package com.talrilio.edu.bean;

public class ScanBean {
    private String uuid;

    public ScanBean(String uuid) {
        this.uuid = uuid;
    }
}
