/*
 * Record of five strings filled one by one through setters; with no getters here, the values can
 * only leave the object through reflection, for example a JSON serializer.
 */
package com.talrilio.edu.bean;

public class KSInfo {
    private String bmxxId;
    private String accountValue;
    private String xm;
    private String idCardNumber;
    private String phone;

    public void setBmxxId(String bmxxId) {
        this.bmxxId = bmxxId;
    }

    public void setAccountValue(String accountValue) {
        this.accountValue = accountValue;
    }

    public void setXm(String xm) {
        this.xm = xm;
    }

    public void setIdCardNumber(String idCardNumber) {
        this.idCardNumber = idCardNumber;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
