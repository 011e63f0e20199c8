/*
 * Builds a time-limited login signature: a newline-separated text of user id, app id, current
 * seconds and lifetime is signed with the key, Base64-encoded, and prefixed with time and
 * lifetime.
 */
package com.talrilio.edu.im.signature;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * IM 登录签名：以应用的 SDKAPPID 与 SECRETKEY 对用户 id 做 HMAC-SHA256
 */
public class GenerateTestUserSig {
    /** IM 应用 id 与密钥（占位，发布时替换） */
    public static final int SDKAPPID = 0;
    private static final String SECRETKEY = "YOUR_IM_SECRET_KEY";
    /** 签名有效期（秒） */
    private static final long EXPIRETIME = 604800;

    public static String genTestUserSig(String userId) {
        // Seconds since the epoch; for example 1700000000123 ms becomes 1700000000.
        long time = System.currentTimeMillis() / 1000;
        String content = "TLS.identifier:" + userId + "\nTLS.sdkappid:" + SDKAPPID
                + "\nTLS.time:" + time + "\nTLS.expire:" + EXPIRETIME + "\n";
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(SECRETKEY.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            String sig = Base64.encodeToString(mac.doFinal(content.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
            // The result has the form time:expire:signature, e.g. 1700000000:604800:<base64>,
            // where 604800 seconds is seven days.
            return time + ":" + EXPIRETIME + ":" + sig;
        } catch (Exception e) {
            // Any crypto failure yields an empty string instead of an exception, so callers must
            // treat an empty result as failure.
            return "";
        }
    }
}
