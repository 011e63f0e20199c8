/*
 * AES/CBC/PKCS5Padding helpers where the key string's bytes serve as both key and IV, so the key
 * must be 16 bytes. encryptAES takes the content first, while decrypt takes the key first.
 */
package com.talrilio.edu.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESUtils {
    private static final String CipherMode = "AES/CBC/PKCS5Padding";

    public static String encryptAES(String content, String aesKey) throws Exception {

        byte[] raw = aesKey.getBytes();
        SecretKeySpec secretKeySpec = new SecretKeySpec(raw, "AES");
        IvParameterSpec iv = new IvParameterSpec(raw);//使用CBC模式，需要一个向量iv
        Cipher cipher = Cipher.getInstance(CipherMode);//"算法/模式/补码方式"
        cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, iv);
        byte[] encrypted = cipher.doFinal(content.getBytes("UTF-8"));

        // Base64.DEFAULT output includes line breaks and a trailing newline.
        return Base64.encodeToString(encrypted, Base64.DEFAULT);
    }

    /**
     * Every failure is caught here, including a null argument, a wrong key or bad Base64, and null
     * is returned instead of an exception.
     */
    public static String decrypt(String key, String encrypt) throws Exception {
        try {
            //第一步，把字符串转成密文
            byte[] encrypted = Base64.decode(encrypt.getBytes(), Base64.DEFAULT);
            Cipher cipher =Cipher.getInstance("AES/CBC/PKCS5Padding");
            //设置为解密模式
            cipher.init(Cipher.DECRYPT_MODE,
                    new SecretKeySpec(key.getBytes(),"AES"),
                    new IvParameterSpec(key.getBytes()));
            //第三步，解密
            byte[] original =cipher.doFinal(encrypted);
            //转成字符串返回
            return new String(original,"UTF-8");
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
