/*
 * Holds client credentials and one helper that stores the four values of an AuthLoginBean through
 * DE.
 */
package com.talrilio.edu.constant;

import com.talrilio.edu.bean.AuthLoginBean;
import com.talrilio.edu.engine.DE;

public class AppConstant {
    /** 平台分配的客户端 id 与密钥（占位，发布时替换） */
    public static final String C2_AUTH_CLIENT_ID = "YOUR_CLIENT_ID";
    public static final String C2_AUTH_CLIENT_SECRET = "YOUR_CLIENT_SECRET_16";

    /**
     * 保存登录或刷新得到的 token 与用户 id
     */
    public static void saveLoginInfo(AuthLoginBean bean) {
        // bean must be non-null; the tokens go under fixed keys, and HttpHelper reads
        // C2_ACCESS_TOKEN back on every request for its Bearer header.
        DE.setGlobalVar("C2_ACCESS_TOKEN", bean.getAccessToken());
        DE.setGlobalVar("C2_REFRESH_TOKEN", bean.getRefreshToken());
        DE.setGlobalVar("SSO_TOKEN", bean.getSsoToken());
        DE.setUserId(bean.getUserId());
    }
}
