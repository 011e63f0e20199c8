/*
 * Injects the JsBridge object into the WebView twice per load, once when the page starts and once
 * when it finishes, each time after the default handling in super.
 */
package com.talrilio.edu.ui.home;

import android.graphics.Bitmap;

import com.talrilio.jsbridge.JsBridge;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

// 页面开始加载时与加载完成后注入 js 对象
class MineInjectWebViewClient extends WebViewClient {
    final MineFragment mineFragment;
    final JsBridge jsBridge;

    MineInjectWebViewClient(MineFragment fragment, JsBridge bridge) {
        mineFragment = fragment;
        jsBridge = bridge;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        jsBridge.injectJs(view);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Repeated at finish, so the bridge is present once the page has fully loaded.
        jsBridge.injectJs(view);

    }

}
