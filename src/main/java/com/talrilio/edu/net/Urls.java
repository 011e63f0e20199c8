/*
 * Static endpoint table built by string concatenation at class load. Platform endpoints hang off
 * Api_Platform, business endpoints off DOMAIN, which is Api_Platform plus /api.
 */
package com.talrilio.edu.net;

import com.talrilio.edu.BuildConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * 接口地址：平台地址来自构建设置 platform.url（BuildConfig.PLATFORM_URL）
 */
public class Urls {
    /** 平台（登录、token、二维码登录） */
    public static String Api_Platform = BuildConfig.PLATFORM_URL;
    /** 业务接口 */
    public static String DOMAIN = Api_Platform + "/api";

    /**
     * These fields are fixed when the class initializes, so assigning Api_Platform or DOMAIN later
     * does not change them.
     */
    public static String Api_Login = Api_Platform + "/oauth2/login";
    public static String RefreshToken = Api_Platform + "/oauth2/token";
    public static String VerifyFacePolice = DOMAIN + "/face/police";
    public static String VerifaceBmxx = DOMAIN + "/face/bmxx";
    public static String UploadFile = DOMAIN + "/file/upload";
    public static String BmxxBindPhoto = DOMAIN + "/bmxx/bindPhoto";

    /** 公共请求头 */
    public static Map<String, String> headers = new HashMap<>();

    static {
        // A shared mutable map that HttpHelper uses as its default headers; anything added here
        // goes with every later request that uses those defaults.
        headers.put("Accept", "application/json");
        headers.put("X-Client", "android");
    }
}
