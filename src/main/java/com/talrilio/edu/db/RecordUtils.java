/*
 * Treats a JSON object string as a key-value map: each call parses the string into a HashMap,
 * reads or merges keys, and for writes serializes the whole map back, so callers keep passing
 * along the latest returned string.
 */
package com.talrilio.edu.db;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

public class RecordUtils {

    protected static Gson gson = new Gson();

    public static Map<String, Object> getOtherInfoContentMap(String otherInfo) {
        Map<String, Object> otherInfoContentMap;
        if (isBlank(otherInfo)) {
            otherInfoContentMap = new HashMap<>();
        } else {
            // Gson reads untyped numbers as Double, so a value stored as 1 comes back as 1.0;
            // malformed JSON throws JsonSyntaxException.
            otherInfoContentMap = gson.fromJson(otherInfo, HashMap.class);
        }
        return otherInfoContentMap;
    }

    public static Object getValue(String key, String otherInfo) {
        Object value = null;
        if (!isBlank(otherInfo)) {
            Map<String, Object> otherInfoContentMap = gson.fromJson(otherInfo, HashMap.class);
            value = otherInfoContentMap.get(key);
        }
        return value;
    }

    public static String putValue(String key, Object value, String otherInfo) {
        Map<String, Object> otherInfoContentMap;
        if (isBlank(otherInfo)) {
            otherInfoContentMap = new HashMap<>();
        } else {
            otherInfoContentMap = gson.fromJson(otherInfo, HashMap.class);
        }
        // An existing key is overwritten: key a with value 2 over {"a":1} gives {"a":2}.
        otherInfoContentMap.put(key, value);
        return gson.toJson(otherInfoContentMap);
    }

    public static String putValues(Map<String, Object> map, String otherInfo) {
        if (map == null) {
            // A null map yields null, not the unchanged otherInfo.
            return null;
        }
        Map<String, Object> otherInfoContentMap;
        if (isBlank(otherInfo)) {
            otherInfoContentMap = new HashMap<>();
        } else {
            otherInfoContentMap = gson.fromJson(otherInfo, HashMap.class);
        }
        for (Entry<String, Object> entry : map.entrySet()) {
            otherInfoContentMap.put(entry.getKey(), entry.getValue());
        }
        return gson.toJson(otherInfoContentMap);
    }

    protected static boolean isBlank(String str) {
        // Null, whitespace-only and the exact text null all mean no content, which makes the
        // readers start from an empty map.
        return str == null || str.trim().length() == 0 || "null".equals(str);
    }

    protected static String toJson(Map<String, Object> otherInfoContentMap) {
        return gson.toJson(otherInfoContentMap);
    }
}
