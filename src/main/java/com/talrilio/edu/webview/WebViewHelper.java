/*
 * Turns on the WebView settings that the app's H5 pages use; it must run before a page loads for
 * those settings to apply to it.
 */
package com.talrilio.edu.webview;

import android.content.Context;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

public class WebViewHelper {

    /**
     * H5 页面需要 JavaScript、DOM storage 与本地文件访问
     */
    public static void configWebViewSetting(Context context, WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setAllowUniversalAccessFromFileURLs(true);
    }
}
