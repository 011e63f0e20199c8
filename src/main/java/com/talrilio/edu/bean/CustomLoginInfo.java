/*
 * Carries only a login flag, written through its one setter.
 */
package com.talrilio.edu.bean;

public class CustomLoginInfo {
    private boolean logined;

    public void setLogined(boolean logined) {
        this.logined = logined;
    }
}
