/*
 * AES helpers in CBC mode with PKCS5 padding that use the key string's bytes as both key and IV
 * and pass ciphertext as Base64 text, plus a zero-padding string builder.
 */
package com.talrilio.edu.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESUtil {

    public static void main(String[] args) {
        try {
            String encrypt = AESUtil.encrypt("123456","1234567812345678");
            System.out.println(encrypt);
        }catch(Exception e){
            e.printStackTrace();
        }
    }



    // 加密
    public static String encrypt(String sSrc, String sKey) throws Exception {
        SecretKeySpec keySpec;
        // AES needs a 16, 24 or 32 byte key and CBC needs a 16 byte IV, so only a 16 byte key
        // works here; for example "1234567812345678" works.
        keySpec = new SecretKeySpec(sKey.getBytes(), "AES");
        IvParameterSpec paramSpec = new IvParameterSpec(sKey.getBytes());
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, paramSpec);
        byte[] encrypted = cipher.doFinal(sSrc.getBytes("UTF-8"));
        // Base64.DEFAULT wraps lines at 76 characters and ends with a newline, and decrypt accepts
        // that form back.
        return Base64.encodeToString(encrypted, Base64.DEFAULT);
    }

    // 解密
    public static String decrypt(String sSrc, String sKey) throws Exception {
        if (sSrc == null || sSrc.equals("")) {
            throw new NullPointerException("解密内容为空");
        }
        if (sKey == null || sKey.equals("")) {
            throw new NullPointerException("解密密码为空");
        }
        // decrypt keeps only the first 16 characters, so "1234567812345678abc" decrypts with
        // "1234567812345678"; encrypt does not shorten the key this way.
        if (sKey.length() > 16) {
            sKey = sKey.substring(0, 16);
        }
        byte[] raw = sKey.getBytes();
        SecretKeySpec keySpec = new SecretKeySpec(raw, "AES");
        IvParameterSpec paramSpec = new IvParameterSpec(sKey.getBytes());
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, keySpec, paramSpec);
        byte[] encrypted = Base64.decode(sSrc, Base64.DEFAULT);
        // A wrong key or altered ciphertext usually fails here with a padding exception.
        byte[] original = cipher.doFinal(encrypted);
        String originalString = new String(original,"utf-8");
        return originalString;
    }


    /**
     * Returns num zero characters, for example 3 gives "000"; zero or a negative value gives "".
     */
    public static String getSuffix(int num){
        String suffix="";
        for (int i=0;i<num;i++){
            suffix=suffix+0;
        }
        return suffix;
    }

}
