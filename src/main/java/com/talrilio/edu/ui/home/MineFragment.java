/*
 * Shows the person_center route of the bundled H5 app in a WebView connected to native code
 * through a JsBridge. initData injects the bridge, installs MineInjectWebViewClient to inject it
 * again at each page start and finish, and enables WebView debugging in debug builds. It then
 * loads the page and installs a chrome client that turns alerts into confirmed native dialogs and
 * sends prompts to the bridge.
 */
package com.talrilio.edu.ui.home;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.talrilio.edu.R;
import com.talrilio.edu.databinding.FragmentMineBinding;
import com.talrilio.edu.utils.AppUtils;
import com.talrilio.edu.webview.MixWebView;
import com.talrilio.frame.base.BaseFragment;
import com.talrilio.frame.base.BaseViewModel;
import com.talrilio.jsbridge.JsBridge;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

public class MineFragment extends BaseFragment<FragmentMineBinding, BaseViewModel> {
    @Override
    public void initData() {
        JsBridge jsBridge = new JsBridge();
        jsBridge.setModuleParam(getActivity());// 传递当前页面的 Activity
        // The first injection happens before any page loads; MineInjectWebViewClient repeats it on
        // every later load.
        jsBridge.injectJs(binding.webView);
        binding.webView.setWebViewClient(new MineInjectWebViewClient(this, jsBridge));
        // 调试模式下允许调试 WebView 内容
        MixWebView.setWebContentsDebuggingEnabled(AppUtils.isDebug());

        binding.webView.loadUrl("file:///android_asset/dist/main/index.html?#/person_center");
        // 设置js 的回调，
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
                // Back presses and outside taps cannot close the dialog, so OK is the only way out
                // and the alert is settled by result.confirm().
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

    }

    @Override
    public int initContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return R.layout.fragment_mine;
    }

    @Override
    public int initVariableId() {
        return 1;
    }

    @Override
    public void initViewObservable() {

    }
}
