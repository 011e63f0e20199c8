/*
 * Shows a web page for this registration flow in a WebView with a toolbar, and opens an
 * explanation page in WebViewActivity when the toolbar's right-hand text is tapped. initData
 * builds the page URL from a string resource and the intent's "ROUTE" extra and registers a
 * receiver for "gk.registration.action". It also ties one JsBridge to the page: prompts go to the
 * bridge first, and the bridge script is injected after each page finishes loading. The receiver
 * closes the activity when a broadcast carries "FINISH_ALL", and onDestroy unregisters it.
 */
package com.talrilio.edu.ui.registration;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.talrilio.edu.R;
import com.talrilio.edu.bean.WebViewParams;
import com.talrilio.edu.databinding.ActivityCommonBinding;
import com.talrilio.edu.ui.webview.WebViewActivity;
import com.talrilio.frame.base.BaseActivity;
import com.talrilio.frame.base.BaseViewModel;
import com.talrilio.jsbridge.JsBridge;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class GKRegistrationActivity extends BaseActivity<ActivityCommonBinding, BaseViewModel> implements View.OnClickListener {
    @Override
    public int initContentView(Bundle savedInstanceState) {
        return R.layout.activity_common;
    }

    @Override
    public int initVariableId() {
        return 1;
    }


    @Override
    public void initData() {
        backViewFinish(R.id.ivToolBack);
        binding.tvToolTitle.setText("高考报名");
        binding.tvRight.setText("填写说明");
        binding.tvRight.setOnClickListener(this);

        // The route_url resource is formatted with the module name and the intent's "ROUTE" extra,
        // which is null when the caller did not set it.
        String url = getString(R.string.route_url, "ks_gk_registration", getIntent().getStringExtra("ROUTE"));
        // The receiver is kept in a field so that onDestroy can unregister the same instance.
        receiver = new GKRegistrationReceiver();
        IntentFilter filter = new IntentFilter("gk.registration.action");
        registerReceiver(receiver, filter);

        JsBridge jsBridge = new JsBridge();
        // One bridge instance serves both clients below, so prompt calls and the injected script
        // use the same module.
        jsBridge.setModuleParam(this);
        binding.webView.loadUrl(url);
        binding.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsPrompt(WebView webView, String url, String message, String defaultValue, JsPromptResult jsPromptResult) {
                // When the bridge handles the message, returning true marks the prompt as
                // consumed. Otherwise the default WebView handling applies.
                if (jsBridge.callJsPrompt(message, jsPromptResult)) {
                    return true;
                }
                return super.onJsPrompt(webView, url, message, defaultValue, jsPromptResult);
            }

            @Override
            public boolean onJsAlert(WebView webView, String url, String message, JsResult jsResult) {
                // Every alert is confirmed at once and marked handled, so no dialog is shown and the
                // page's script goes on.
                jsResult.confirm();
                return true;
            }
        });

        binding.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Injection runs after every finished load, so each page the WebView navigates to
                // gets the bridge script again.
                jsBridge.injectJs(view);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Registration happens only in initData, so the field is null if initData never ran.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    @Override
    public void initViewObservable() {

    }

    @Override
    public void initToolBar() {

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tvRight) {
            // The explanation page always uses the fixed "ks_explain" route, whatever route the
            // intent supplied.
            String url = getString(R.string.route_url, "ks_gk_registration", "ks_explain");
            Bundle bundle = new Bundle();
            WebViewParams params = new WebViewParams();
            params.setTitle("填写说明");
            bundle.putString("url", url);
            // The URL and the params are passed under the keys "url" and
            // WebViewParams.SIMPLE_NAME. The title matches the button text.
            bundle.putSerializable(WebViewParams.SIMPLE_NAME, params);
            startActivity(WebViewActivity.class, bundle);
        }
    }

    private GKRegistrationReceiver receiver;

    /**
     * As an inner class, the receiver holds the activity so it can finish it.
     */
    class GKRegistrationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the presence of the extra is checked, not its value.
            if (intent.hasExtra("FINISH_ALL")) {
                GKRegistrationActivity.this.finish();
            }
        }
    }


}
