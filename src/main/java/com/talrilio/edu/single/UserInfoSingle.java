/*
 * Process-wide mutable holder of the current user's fields; AccountManager hands it out only while
 * logged in. Every field starts null (setPassword false) and keeps its value until overwritten, so
 * a previous user's data stays unless each setter is called again.
 */
package com.talrilio.edu.single;

/**
 * 当前页面流程中的用户信息（由 domainStorage.setTempItem USER_INFO 写入）
 */
public class UserInfoSingle {
    /**
     * Created eagerly at class load; getInstance always returns this same object.
     */
    private static final UserInfoSingle INSTANCE = new UserInfoSingle();

    private String account;
    private String phone;
    private String bmxxId;
    private String realName;
    private String idCardNumber;
    /**
     * sfxmdm, ywlxdm, userId, ksCode and lshCode can be set but have no getter here.
     */
    private String sfxmdm;
    private String ywlxdm;
    private String userId;
    private String ksCode;
    private String lshCode;
    /**
     * Has a getter but no setter, so no code in this class changes it from false.
     */
    private boolean setPassword;

    public static UserInfoSingle getInstance() {
        return INSTANCE;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getBmxxId() {
        return bmxxId;
    }

    public void setBmxxId(String bmxxId) {
        this.bmxxId = bmxxId;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getIdCardNumber() {
        return idCardNumber;
    }

    public void setIdCardNumber(String idCardNumber) {
        this.idCardNumber = idCardNumber;
    }

    public void setSfxmdm(String sfxmdm) {
        this.sfxmdm = sfxmdm;
    }

    public void setYwlxdm(String ywlxdm) {
        this.ywlxdm = ywlxdm;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setKsCode(String ksCode) {
        this.ksCode = ksCode;
    }

    public void setLshCode(String lshCode) {
        this.lshCode = lshCode;
    }

    public boolean isSetPassword() {
        return setPassword;
    }
}
