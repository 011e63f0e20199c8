/*
 * Hosts a bundled web page for identity verification in a Tencent X5 WebView and turns the result
 * of a face capture into request parameters. Page script reaches native code through JsBridge,
 * which consumes prompt calls and is injected after each page load. When another activity returns
 * an Intent, its captured best image is written to the cache folder, a progress dialog is shown,
 * and the ID name and number set earlier are joined with the capture data.
 */
package com.talrilio.edu.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.talrilio.edu.R;
import com.talrilio.edu.databinding.ActivityCommonBinding;
import com.talrilio.edu.utils.FileUtils;
import com.talrilio.frame.base.BaseActivity;
import com.talrilio.frame.base.BaseViewModel;
import com.talrilio.frame.utils.ToastUtils;
import com.talrilio.jsbridge.JsBridge;
import com.lzy.okgo.model.HttpParams;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;
import java.util.Map;

/**
 * @description: 实名认证逻辑
 * @app: com.talrilio.edu
 */
public class VerifyIdentityActivity extends BaseActivity<ActivityCommonBinding, BaseViewModel> {

    /**
     * Both stay null until setUserInfo runs; verify reads them as they are at that moment.
     */
    private String realName, idNumber;

    /**
     * Call this before a face result comes back, or idcard_name and idcard_number are sent as
     * null.
     */
    public void setUserInfo(String realName, String idNumber) {
        this.realName = realName;
        this.idNumber = idNumber;
    }

    @Override
    public void initData() {
        ((TextView)findViewById(R.id.tvToolTitle)).setText("验证身份");
        backViewFinish(R.id.ivToolBack);

        // One bridge instance serves both the prompt hook and the injection after load, so both
        // clients share it.
        JsBridge jsBridge = new JsBridge();
        jsBridge.setModuleParam(this);

        binding.webView.loadUrl("file:///android_asset/dist/login/index.html?#/verify_identity");
        binding.webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public boolean onJsPrompt(WebView webView, String url, String message, String defaultValue, JsPromptResult jsPromptResult) {
                // The bridge uses JS prompt as its call channel; a consumed message returns true
                // so no prompt dialog appears.
                if(jsBridge.callJsPrompt(message, jsPromptResult)) {
                    return true;
                }
                return super.onJsPrompt(webView, url, message, defaultValue, jsPromptResult);
            }

            @Override
            public boolean onJsAlert(WebView webView, String url, String message, JsResult jsResult) {
                // Every page alert is confirmed at once and marked handled, so no alert dialog is
                // shown and the page's script goes on.
                jsResult.confirm();
                return true;
            }
        });
        binding.webView.setWebViewClient(new WebViewClient(){

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                // Injection runs on every finished load, since scripts added to one page are gone
                // after a reload or navigation.
                jsBridge.injectJs(webView);
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null Intent, such as one from a cancelled screen, is ignored; request and result codes
        // are not checked.
        if(data != null) {
            verify(data);
        }
    }

    /**
     * 验证人脸
     * @param data
     */
    private void verify(Intent data) {
        Map<String, byte[]> images = (Map<String, byte[]>) data.getSerializableExtra("images");
        // A null file means the bytes could not be saved, so a toast is shown and no dialog is
        // opened.
        File bestFile = FileUtils.getFile(images.get("image_best"), getCacheDir().getAbsolutePath(), "verify_best.jpg");
        if(bestFile == null) {
            ToastUtils.showShort("识别失败");
            return;
        }else {
            showDialog("识别中...");
        }

        HttpParams httpParams = new HttpParams();
        httpParams.put("api_key", "YOUR_API_KEY");
        httpParams.put("api_secret", "YOUR_API_SECRET");
        httpParams.put("comparison_type", 1);
        httpParams.put("face_image_type", "meglive");
        httpParams.put("idcard_name", realName);
        httpParams.put("idcard_number", idNumber);
        // The delta string comes from the same result Intent as the images.
        httpParams.put("delta", data.getStringExtra("delta"));
        httpParams.put("image_best", bestFile);
    }

    @Override
    public int initContentView(Bundle savedInstanceState) {
        return R.layout.activity_common;
    }

    @Override
    public void initToolBar() {

    }

    @Override
    public int initVariableId() {
        return 0;
    }

    @Override
    public void initViewObservable() {

    }
}
