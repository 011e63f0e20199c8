/*
 * Serializable title-bar settings (title, background colour string, hidden flag) that can travel
 * as a Serializable extra.
 */
package com.talrilio.edu.bean;

import java.io.Serializable;

/**
 * WebViewActivity 的原生标题栏参数
 */
public class WebViewParams implements Serializable {
    /**
     * Holds the simple class name, WebViewParams, which changes if the class is renamed.
     */
    public static final String SIMPLE_NAME = WebViewParams.class.getSimpleName();

    private String title;
    /**
     * Kept as a raw string; nothing here checks its format.
     */
    private String navBgColor;
    private boolean navHidden;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getNavBgColor() {
        return navBgColor;
    }

    public void setNavBgColor(String navBgColor) {
        this.navBgColor = navBgColor;
    }

    public boolean isNavHidden() {
        return navHidden;
    }

    public void setNavHidden(boolean navHidden) {
        this.navHidden = navHidden;
    }
}
