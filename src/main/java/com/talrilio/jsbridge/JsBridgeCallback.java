/*
 * A handle to a function that the page passed to a native method. apply builds a JavaScript
 * argument list from Java values and runs the page's __callback with this handle's id, which calls
 * the stored function.
 */
package com.talrilio.jsbridge;

import android.os.Looper;

import com.google.gson.Gson;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONObject;

/**
 * 页面传来的函数；页面保留该函数，可多次调用
 */
public class JsBridgeCallback {
    private static final Gson GSON = new Gson();
    private final JsBridge bridge;
    private final String id;

    JsBridgeCallback(JsBridge bridge, String id) {
        this.bridge = bridge;
        this.id = id;
    }

    /**
     * 在 WebView 的线程调用页面函数，对象参数以 JSON 传递
     */
    public void apply(Object... args) {
        StringBuilder list = new StringBuilder();
        // Strings are quoted, while numbers, booleans and bridge maps or arrays go in as literals
        // through toString; any other object is serialized by Gson. For example, apply("ok", 2,
        // null) builds "ok",2,null.
        for (Object arg : args) {
            if (list.length() > 0) list.append(',');
            if (arg == null) {
                list.append("null");
            } else if (arg instanceof String) {
                list.append(JSONObject.quote((String) arg));
            } else if (arg instanceof Number || arg instanceof Boolean || arg instanceof JsBridgeMap || arg instanceof JsBridgeArray) {
                list.append(arg);
            } else {
                list.append(GSON.toJson(arg));
            }
        }
        WebView webView = bridge.webView;
        // When no WebView has been injected, the call is dropped without error.
        if (webView == null) {
            return;
        }
        // The window.JsBridge&& guard makes the script do nothing on a page without the bridge.
        // For id "r" with no arguments it ends in __callback("r",[]).
        String script = "window." + JsBridge.GLOBAL + "&&" + JsBridge.GLOBAL + ".__callback(" + JSONObject.quote(id) + ",[" + list + "])";
        Runnable run = () -> webView.evaluateJavascript(script, null);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            run.run();
        } else {
            // Off the main thread the script is posted to the WebView's queue, so apply returns
            // before the page function runs.
            webView.post(run);
        }
    }
}
