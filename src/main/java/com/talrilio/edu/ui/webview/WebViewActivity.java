/*
 * Hosts a web page in a WebView and connects it to native UI through JsBridge. initParam reads
 * url, appId, params and the WebViewParams extras, and initData relies on those fields when it
 * sets cookies, registers a finish receiver, shows or hides the title bar, injects the bridge and
 * loads the url. The activity passes itself to the bridge, and its public setters store
 * JsBridgeCallback handlers. Lifecycle events, back presses, activity results and taps on the
 * right title text later run whichever handlers are set; unset ones are skipped.
 */
package com.talrilio.edu.ui.webview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import com.talrilio.edu.R;
import com.talrilio.edu.bean.DropMenuBean;
import com.talrilio.edu.bean.MenuItemBean;
import com.talrilio.edu.bean.WebViewParams;
import com.talrilio.edu.databinding.ActivityWebViewBinding;
import com.talrilio.edu.engine.DE;
import com.talrilio.edu.net.Urls;
import com.talrilio.edu.ui.view.DropDownMenu;
import com.talrilio.edu.utils.AppUtils;
import com.talrilio.edu.utils.FaceUtil;
import com.talrilio.edu.utils.ViewUtil;
import com.talrilio.edu.webview.MixWebView;
import com.talrilio.frame.base.BaseActivity;
import com.talrilio.jsbridge.JsBridge;
import com.talrilio.jsbridge.JsBridgeCallback;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.List;

public class WebViewActivity extends BaseActivity<ActivityWebViewBinding, WebViewModel> implements View.OnClickListener {

    private static final String TAG = WebViewActivity.class.getSimpleName();

    public static final String TITLE = "title";
    public static final String NAV_BGCOLOR = "c2_nav_bgcolor";
    public static final String NAV_HIDDEN = "c2_nav_hidden";

    private JsBridgeCallback httpRequestCallback;
    private JsBridgeCallback activityResultCallback;

    private JsBridgeCallback resumeCallback;
    private JsBridgeCallback pauseCallback;
    private JsBridgeCallback deliverCallback;
    private JsBridgeCallback destroyCallback;
    private JsBridgeCallback secondRightSuccessCallback;
    private JsBridgeCallback onBackCallback;

    private String title, navBgColor;
    private String url;
    /**
     * Stays at -1 until setPageRequestCode runs. Real request codes are non-negative, so no result
     * matches it before then.
     */
    private int pageRequestCode = -1;

    /**
     * 人脸采集 begin
     **/
    private ImageView mIvPhoto;
    /**
     * 人脸采集 end
     **/

    @Override
    public int initContentView(Bundle savedInstanceState) {
        return R.layout.activity_web_view;
    }

    @Override
    public int initVariableId() {
        return 1;
    }

    private String appId;

    private String idNumber;
    private String realName;
    private boolean navHidden = false;
    private String params;

    @Override
    public void initParam() {
        // With no extras every field keeps its default: url stays null so nothing loads, and
        // navHidden stays false so the title bar shows.
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            appId = bundle.getString("appId");
            url = bundle.getString("url");
            params = bundle.getString("params");
            WebViewParams webViewParams = (WebViewParams) bundle.getSerializable(WebViewParams.SIMPLE_NAME);
            if (null != webViewParams) {
                title = webViewParams.getTitle();
                navBgColor = webViewParams.getNavBgColor();
                navHidden = webViewParams.isNavHidden();
            }
        }
    }

    @Override
    public void initViewObservable() {
    }

    @Override
    public void initToolBar() {
        binding.tvRight.setOnClickListener(this);
        // The toolbar back arrow goes through onBackPressed, so a page-set onBackCallback also
        // takes over this button.
        binding.ivToolBack.setOnClickListener(v -> onBackPressed());
    }

    private List<DropMenuBean> mDropList;
    private List<MenuItemBean> mMenuList;

    @Override
    protected void onResume() {
        super.onResume();
        if (resumeCallback != null)
            resumeCallback.apply();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (pauseCallback != null)
            pauseCallback.apply();
    }

    private DropDownMenu dropDownMenu;
    private JsBridgeCallback menuSuccessCallback;

    @Override
    public void initData() {
        // Cookies are set before loadUrl so the first request already carries them.
        initCookie();
        receiver = new WebReceiver();
        // Any broadcast with this action closes the screen; the receiver is released in onDestroy.
        IntentFilter filter = new IntentFilter("xxzk.finish");
        registerReceiver(receiver, filter);
        //是否隐藏原生标题
        if (navHidden) {
            // With the bar hidden, initTitleBar is skipped, so title and navBgColor are never
            // applied.
            ViewUtil.showGoneView(binding.titleBar, false);
        } else {
            ViewUtil.showGoneView(binding.titleBar, true);
            //初始化toolbar
            initTitleBar();
        }

        // The bridge is injected before the first load and again in onPageFinished, because each
        // newly loaded page starts without the injected script.
        JsBridge jsBridge = new JsBridge();
        jsBridge.setModuleParam(this);
        jsBridge.injectJs(binding.webView);

        //loadUrl
        if (!TextUtils.isEmpty(url))
            binding.webView.loadUrl(url);

        MixWebView.setWebContentsDebuggingEnabled(AppUtils.isDebug());
        binding.webView.setVerticalScrollBarEnabled(false);
        binding.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView webView, String url, String message, JsResult jsResult) {
                return false;
            }

            @Override
            public boolean onJsPrompt(WebView webView, String url, String message, String defaultValue, JsPromptResult jsPromptResult) {
                // When callJsPrompt returns true, the prompt counts as a bridge call and no dialog
                // is shown; any other prompt gets default handling.
                if (jsBridge.callJsPrompt(message, jsPromptResult)) {
                    return true;
                }
                return super.onJsPrompt(webView, url, message, defaultValue, jsPromptResult);
            }
        });
        binding.webView.setWebViewClient(new WebViewClient() {
            //拦截所有跳转，仅https链接在当前页面加载
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("https")) {
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                jsBridge.injectJs(view);
            }
        });
    }

    /**
     * 设置cookie
     */
    private void initCookie() {
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Session cookies are cleared first, so earlier session values do not mix with the ones
        // set below.
        cookieManager.removeSessionCookie();
        String cookie = DE.getGlobalVar("C2_COOKIE");
        // C2_COOKIE is optional, but the C2AT cookie is always written.
        if (cookie != null)
            cookieManager.setCookie(Urls.Api_Platform, cookie);
        String c2at = "C2AT=" + DE.getGlobalVar("C2_ACCESS_TOKEN");
        cookieManager.setCookie(Urls.Api_Platform, c2at);
        CookieSyncManager.getInstance().sync();

    }

    private void initTitleBar() {
        setTitleName(title);
        if (!TextUtils.isEmpty(navBgColor)) {
            // Color.parseColor accepts forms such as "#RRGGBB" and throws IllegalArgumentException
            // for an unparseable string.
            binding.titleBar.setBackgroundColor(Color.parseColor(navBgColor));
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tvRight) {
            if (secondRightSuccessCallback != null) {
                secondRightSuccessCallback.apply();
            }
        }
    }

    /**
     * Steps back through web history first and closes the screen only at the first page.
     */
    public void goBack() {
        if (binding.webView.canGoBack()) {
            binding.webView.goBack();
        } else {
            finish();
        }
    }

    public void setTitleName(String name) {
        if (!TextUtils.isEmpty(name))
            binding.tvToolTitle.setText(name);
    }

    public void loadUrl(String url) {
        if (!TextUtils.isEmpty(url))
            binding.webView.loadUrl(url);
    }

    /**
     * The callback is stored even when iconName is empty; in that case the text stays unchanged
     * but a tap still runs the callback. The color is applied only together with new text.
     */
    public void setRightText(String iconName, String color, JsBridgeCallback jsBridgeCallback) {
        secondRightSuccessCallback = jsBridgeCallback;
        if (!TextUtils.isEmpty(iconName)) {
            binding.tvRight.setText(iconName);
            if (!TextUtils.isEmpty(color)) {
                binding.tvRight.setTextColor(Color.parseColor(color));
            }
        }
    }

    public void setResumeCallback(JsBridgeCallback callback) {
        this.resumeCallback = callback;
    }

    public void setPauseCallback(JsBridgeCallback callback) {
        pauseCallback = callback;
    }

    public void setDeliverCallback(JsBridgeCallback deliverCallback) {
        this.deliverCallback = deliverCallback;
        // If the intent carried params, they are delivered as soon as a deliver callback is
        // registered, and again on each later registration.
        if (params != null)
            this.deliverCallback.apply(params);
    }

    public void setDestroyCallback(JsBridgeCallback callback) {
        this.destroyCallback = callback;
    }

    public void setOnBackCallback(JsBridgeCallback callback) {
        this.onBackCallback = callback;
    }

    public void setPageRequestCode(int code) {
        this.pageRequestCode = code;
    }

    public void setActivityResultCallback(JsBridgeCallback callback) {
        this.activityResultCallback = callback;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null data intent ends handling, so a RESULT_OK without data never reaches
        // activityResultCallback.
        if (data == null) return;
        //人脸相关页面返回
        if (resultCode == 5900) {
            if (requestCode == 50002) {
                // A ViewStub can inflate only once, so the image view is cached and later results
                // reuse it.
                if (mIvPhoto == null) {
                    ViewStub viewStub = findViewById(R.id.view_stub);
                    View view = viewStub.inflate();
                    mIvPhoto = view.findViewById(R.id.iv_photo);
                }
                FaceUtil.collectInfo(this, data, mIvPhoto);
            } else {
                FaceUtil.verifyFaceOperate(this, data, requestCode);
            }
        } else if (resultCode == RESULT_OK && requestCode == pageRequestCode) {
            if (null != activityResultCallback) {
                String activityResult = data.getStringExtra("RESULT");
                activityResultCallback.apply(activityResult);
            }
        }
    }

    public void setHttpRequestCallback(JsBridgeCallback httpRequestCallback) {
        this.httpRequestCallback = httpRequestCallback;
    }

    private WebReceiver receiver;

    /**
     * Inner class so onReceive can finish the enclosing activity.
     */
    class WebReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), "xxzk.finish")) {
                WebViewActivity.this.finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // A set back callback fully replaces default handling: no history step and no finish
        // unless that callback does it.
        if (null != onBackCallback) {
            onBackCallback.apply();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != destroyCallback) {
            destroyCallback.apply();
        }
        // The null check covers a destroy that happens before initData registered the receiver.
        if (null != receiver) {
            unregisterReceiver(receiver);
        }
    }
}
