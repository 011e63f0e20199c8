/*
 * One drop-down menu entry; DropDownMenuAdapter shows its text and colours the row by the selected
 * flag.
 */
package com.talrilio.edu.bean;

public class DropMenuBean {
    private String text;
    private boolean selected;

    public String getText() {
        return text;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
