/*
 * Injects the JsBridge into each page again when that page finishes loading, so the H5 code can
 * call native methods after every navigation.
 */
package com.talrilio.edu.ui.home;

import com.talrilio.jsbridge.JsBridge;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

// webview  页面加载完成
class HomeInjectWebViewClient extends WebViewClient {
    final HomeFragment homeFragment;
    final JsBridge jsBridge;

    HomeInjectWebViewClient(HomeFragment fragment, JsBridge bridge) {
        homeFragment = fragment;
        jsBridge = bridge;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Super runs first, so the default page-finished handling completes before the injection.
        super.onPageFinished(view, url);


        // 注入js对象到 h5
        jsBridge.injectJs(view);

    }

}
