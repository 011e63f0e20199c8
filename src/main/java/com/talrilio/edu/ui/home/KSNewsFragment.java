/*
 * Shows the ks_news route of the bundled H5 app in a WebView and bridges it to native code, all
 * set up in initViewObservable. JS alerts become a native dialog that the user must confirm, and
 * prompts carrying bridge calls go to JsBridge. The bridge object is injected only when a page
 * finishes loading.
 */
package com.talrilio.edu.ui.home;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.talrilio.edu.R;
import com.talrilio.edu.databinding.FragmentKsNewsBinding;
import com.talrilio.frame.base.BaseFragment;
import com.talrilio.frame.base.BaseViewModel;
import com.talrilio.jsbridge.JsBridge;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class KSNewsFragment extends BaseFragment<FragmentKsNewsBinding, BaseViewModel> {

    @Override
    public void initViewObservable() {
        JsBridge jsBridge = new JsBridge();
        jsBridge.setModuleParam(getActivity());// 传递当前页面的 Activity
        binding.webView.loadUrl("file:///android_asset/dist/main/index.html?#/ks_news");// 加载H5页面
        // 设置js通信的接口
        binding.webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
                b.setTitle("Alert");
                b.setMessage(message);
                b.setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                });
                // The dialog cannot be dismissed without OK, so the alert is settled through
                // result.confirm(). Returning true below tells the WebView that the alert was
                // handled here, and the page waits for that confirm.
                b.setCancelable(false);
                b.create().show();
                return true;
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
                // 拦截 JS 调用原生的请求
                if (jsBridge.callJsPrompt(message, result)) {
                    return true;
                }
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }
        });
        binding.webView.setWebViewClient(new WebViewClient() {// 注入js对象到 h5
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Injected after super so that each newly loaded page gets the bridge object; no
                // injection happens before the first load.
                jsBridge.injectJs(view);
            }

        });
    }

    @Override
    public int initContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return R.layout.fragment_ks_news;
    }

    @Override
    public int initVariableId() {
        return 1;
    }
}
