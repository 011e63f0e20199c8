/*
 * A read-only view of a JSON array from the page. get wraps each element through the owning
 * bridge, so nested objects, arrays and callbacks come back as bridge types tied to that bridge's
 * WebView.
 */
package com.talrilio.jsbridge;

import org.json.JSONArray;

/**
 * 页面传来的数组参数
 */
public class JsBridgeArray {
    private final JsBridge bridge;
    final JSONArray json;

    JsBridgeArray(JsBridge bridge, JSONArray json) {
        this.bridge = bridge;
        this.json = json;
    }

    public int size() {
        return json.length();
    }

    public Object get(int index) {
        // An index out of range gives null, because opt returns null there.
        return bridge.wrap(json.opt(index));
    }

    public JsBridgeMap getMap(int index) {
        Object value = get(index);
        return value instanceof JsBridgeMap ? (JsBridgeMap) value : null;
    }

    @Override
    public String toString() {
        // Returns the JSON text, which JsBridgeCallback.apply inserts into its script without
        // quotes, as a JavaScript literal.
        return json.toString();
    }
}
