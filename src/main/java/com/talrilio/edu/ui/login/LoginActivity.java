/*
 * Entry screen that either forwards to MainActivity when DE.isLogin() is true or loads the login
 * page into the web view with JsBridge attached. Page prompts reach JsBridge first, and the bridge
 * script is injected again each time a page finishes loading. A receiver registered here closes
 * the activity, and onDestroy unregisters it.
 */
package com.talrilio.edu.ui.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.talrilio.edu.R;
import com.talrilio.edu.databinding.ActivityCommonBinding;
import com.talrilio.edu.engine.DE;
import com.talrilio.edu.ui.MainActivity;
import com.talrilio.edu.utils.ViewUtil;
import com.talrilio.frame.base.BaseActivity;
import com.talrilio.frame.base.BaseViewModel;
import com.talrilio.jsbridge.JsBridge;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * 启动页：已登录直接进入首页，否则显示登录页面；登录成功后随广播 "xxzk.finish" 关闭
 */
public class LoginActivity extends BaseActivity<ActivityCommonBinding, BaseViewModel> {

    @Override
    public int initContentView(Bundle savedInstanceState) {
        return R.layout.activity_common;
    }

    @Override
    public int initVariableId() {
        return 0;
    }

    @Override
    public void initData() {
        if (DE.isLogin()) {
            // The early return skips registering the receiver, so receiver stays null and
            // onDestroy skips unregistering.
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }
        ViewUtil.showGoneView(findViewById(R.id.titleBar), false);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        registerReceiver(receiver, new IntentFilter("xxzk.finish"));

        JsBridge jsBridge = new JsBridge();
        jsBridge.setModuleParam(this);
        // Injected before loadUrl and again in onPageFinished, because a new page load drops any
        // script injected earlier.
        jsBridge.injectJs(binding.webView);
        // route_url is a format string filled with "login" in both slots.
        binding.webView.loadUrl(getString(R.string.route_url, "login", "login"));
        binding.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsPrompt(WebView webView, String url, String message, String defaultValue, JsPromptResult jsPromptResult) {
                // True means the bridge handled the prompt and set its result; otherwise the
                // default prompt handling runs.
                if (jsBridge.callJsPrompt(message, jsPromptResult)) {
                    return true;
                }
                return super.onJsPrompt(webView, url, message, defaultValue, jsPromptResult);
            }
        });
        binding.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                jsBridge.injectJs(webView);
            }
        });
    }

    /**
     * Set only in initData's non-redirect path; null when the user was already logged in.
     */
    private BroadcastReceiver receiver;

    @Override
    protected void onDestroy() {
        // The null check matters because unregisterReceiver throws IllegalArgumentException for a
        // receiver that was never registered.
        super.onDestroy();
        if (null != receiver) {
            unregisterReceiver(receiver);
        }
    }
}
