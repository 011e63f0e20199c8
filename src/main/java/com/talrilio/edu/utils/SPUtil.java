/*
 * Reads and writes app settings in the private SharedPreferences file "config", which is looked up
 * again through the global application instance on every call.
 */
package com.talrilio.edu.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.talrilio.frame.base.BaseApplication;

/**
 * 应用设置（SharedPreferences "config"）
 */
public class SPUtil {

    private static SharedPreferences sp() {
        return BaseApplication.getInstance().getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return sp().getBoolean(key, defValue);
    }

    public static void putString(String key, String value) {
        // apply() updates the in-memory copy at once and writes to disk in the background, so a
        // read right after sees the new value.
        sp().edit().putString(key, value).apply();
    }

    public static void remove(String key) {
        sp().edit().remove(key).apply();
    }
}
