/*
 * Exposes one JavaScript-callable method that shows any non-empty string from the page as a long
 * toast.
 */
package com.talrilio.edu.webview;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.talrilio.frame.utils.ToastUtils;

public class JSInterface {

    @JavascriptInterface
    public void gotoNative(String param) {
        if(TextUtils.isEmpty(param)) return;
        ToastUtils.showLong("webview回传消息了: " + param);
    }
}
