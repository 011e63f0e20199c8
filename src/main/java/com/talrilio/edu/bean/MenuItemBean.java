/*
 * Menu entry of id, label text and icon address; like KSInfo it offers setters and no getters.
 */
package com.talrilio.edu.bean;

public class MenuItemBean {
    private String id;
    private String text;
    private String iconUrl;

    public void setId(String id) {
        this.id = id;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }
}
