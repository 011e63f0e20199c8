/*
 * Bundle of four flags (payment success, first login, recent photo uploaded, login password set),
 * all fixed by the single constructor and never exposed by a getter.
 */
package com.talrilio.edu.bean;

public class TestData {
    private boolean isPaySuccess;
    private boolean isFirstLogin;
    private boolean isUploadRecentPhoto;
    private boolean isSetLoginPsw;

    public TestData(boolean isPaySuccess, boolean isFirstLogin, boolean isUploadRecentPhoto, boolean isSetLoginPsw) {
        this.isPaySuccess = isPaySuccess;
        this.isFirstLogin = isFirstLogin;
        this.isUploadRecentPhoto = isUploadRecentPhoto;
        this.isSetLoginPsw = isSetLoginPsw;
    }
}
