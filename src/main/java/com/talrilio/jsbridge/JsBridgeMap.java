/*
 * A read-only view of a JSON object from the page. get wraps values through the bridge. The typed
 * getters return null, or false for booleans, when the key is missing or holds another type, and
 * never throw.
 */
package com.talrilio.jsbridge;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 页面传来的对象参数
 */
public class JsBridgeMap {
    private final JsBridge bridge;
    final JSONObject json;

    JsBridgeMap(JsBridge bridge, JSONObject json) {
        this.bridge = bridge;
        this.json = json;
    }

    /**
     * 值的原生形式：JsBridgeMap、JsBridgeArray、JsBridgeCallback、String、Boolean 或数字，缺省为 null
     */
    public Object get(String key) {
        return bridge.wrap(json.opt(key));
    }

    public String getString(String key) {
        // The raw value is read without wrapping, so a nested object comes back as its JSON text
        // and 5 as "5"; a JSON null gives null.
        Object value = json.opt(key);
        return value == null || value == JSONObject.NULL ? null : value.toString();
    }

    public boolean getBoolean(String key) {
        // optBoolean also accepts the strings "true" and "false" in any case; anything else, or a
        // missing key, gives false.
        return json.optBoolean(key, false);
    }

    public JsBridgeCallback getCallback(String key) {
        // Only an object whose single key is __callback becomes a callback; every other value
        // gives null.
        Object value = get(key);
        return value instanceof JsBridgeCallback ? (JsBridgeCallback) value : null;
    }

    public JsBridgeMap getJsBridgeMap(String key) {
        Object value = get(key);
        return value instanceof JsBridgeMap ? (JsBridgeMap) value : null;
    }

    public JsBridgeArray getJsBridgeArray(String key) {
        Object value = get(key);
        return value instanceof JsBridgeArray ? (JsBridgeArray) value : null;
    }

    public Set<String> keySet() {
        // The keys are copied into a new set, so changing the set does not change the JSON; the
        // order is that of json.keys().
        Set<String> keys = new LinkedHashSet<>();
        for (Iterator<String> it = json.keys(); it.hasNext(); ) {
            keys.add(it.next());
        }
        return keys;
    }

    @Override
    public String toString() {
        // Returns the JSON text, which JsBridgeCallback.apply inserts into its script without
        // quotes, as a JavaScript literal.
        return json.toString();
    }
}
