/*
 * Static facade over one shared Gson instance for converting objects to JSON and back.
 */
package com.talrilio.edu.net.callback;

import com.google.gson.Gson;

public class ConvertUtil {
    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }
}
