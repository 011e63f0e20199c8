/*
 * Hosts the home H5 page from the app's bundled assets in a WebView and links it to native code
 * through a JsBridge. initData hands the bridge the activity and injects it, then installs
 * HomeInjectWebViewClient to inject again after each page load. It then loads the ks_service route
 * and sends JS prompt calls to the bridge, while alerts fall back to the WebView's default
 * handling.
 */
package com.talrilio.edu.ui.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.databinding.Observable;

import com.talrilio.edu.R;
import com.talrilio.edu.databinding.FragmentHomeBinding;
import com.talrilio.edu.ui.platform.HomeViewModel;
import com.talrilio.edu.utils.AppUtils;
import com.talrilio.edu.webview.MixWebView;
import com.talrilio.frame.base.BaseFragment;
import com.talrilio.jsbridge.JsBridge;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

public class HomeFragment extends BaseFragment<FragmentHomeBinding, HomeViewModel> {
    @Override
    public void initViewObservable() {
        viewModel.uiChangeLiveData.showWebViewObservable.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
            }

        });
    }

    @Override
    public void initData() {
        JsBridge jsBridge = new JsBridge();
        jsBridge.setModuleParam(getActivity());// 传递当前页面的 Activity
        // Injecting before the first load, and again in onPageFinished, keeps the bridge object on
        // the page after each navigation.
        jsBridge.injectJs(binding.webView);// 提供给js调用原生的解释器
        binding.webView.setWebViewClient(new HomeInjectWebViewClient(this, jsBridge));
        binding.webView.loadUrl("file:///android_asset/dist/main/index.html?/#/ks_service");// 加载H5页面
        // 调试模式下允许调试 WebView 内容
        MixWebView.setWebContentsDebuggingEnabled(AppUtils.isDebug());
        // 设置js 的回调，
        binding.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
                // callJsPrompt returns true when the message was a bridge call that it handled;
                // returning true then tells the WebView that the prompt is answered, and otherwise
                // the default prompt behavior runs.
                if (jsBridge.callJsPrompt(message, result)) {
                    return true;}
                return super.onJsPrompt(view, url, message, defaultValue, result);

            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Returning false leaves alert() to the WebView's default behavior.
                return false;
            }
        });
    }

    @Override
    public int initContentView(LayoutInflater inflater, @Nullable ViewGroup container,
                               @Nullable Bundle savedInstanceState) {
        return R.layout.fragment_home;
    }

    @Override
    public int initVariableId() {
        return 1;
    }
}
