/*
 * Gson-mapped token response; AppConstant.saveLoginInfo copies each of the four getters' values
 * into global storage.
 */
package com.talrilio.edu.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 登录与刷新 token 的返回
 */
public class AuthLoginBean {
    @SerializedName("access_token")
    private String accessToken;
    @SerializedName("refresh_token")
    private String refreshToken;
    @SerializedName("sso_token")
    private String ssoToken;
    @SerializedName("user_id")
    private String userId;

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getSsoToken() {
        return ssoToken;
    }

    public String getUserId() {
        return userId;
    }
}
