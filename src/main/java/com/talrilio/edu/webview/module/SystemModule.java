/*
 * Lets web pages call native features through the JS bridge under the module name "system":
 * registering a toolbar callback, reading version info, proxying HTTP requests, and logging in to
 * or out of the IM SDK. An HTTP request passes through `request`: it turns the JS parameter maps
 * into plain maps, resolves relative URLs, keeps only app hosts, and sends the call through
 * `HttpHelper`. `handleRequestResult` then reads the body and hands it to the JS
 * `onSuccess`/`onFail` callbacks. An HTML page or a 403 code triggers `refreshToken`, which saves
 * new tokens and then either re-runs the same `request` or runs a retry callback; if the refresh
 * fails, it sends the user to login. The loading dialog lives on `mContext`, which every dialog
 * call casts to `BaseActivity`.
 */
package com.talrilio.edu.webview.module;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.talrilio.edu.bean.AuthLoginBean;
import com.talrilio.edu.bean.BaseBean;
import com.talrilio.edu.bean.TestData;
import com.talrilio.edu.constant.AppConstant;
import com.talrilio.edu.engine.DE;
import com.talrilio.edu.im.signature.GenerateTestUserSig;
import com.talrilio.edu.net.HttpHelper;
import com.talrilio.edu.net.Urls;
import com.talrilio.edu.net.callback.ConvertUtil;
import com.talrilio.edu.net.callback.JsonCallback;
import com.talrilio.edu.ui.MainActivity;
import com.talrilio.edu.ui.login.LoginActivity;
import com.talrilio.edu.utils.SPUtil;
import com.talrilio.frame.base.BaseActivity;
import com.talrilio.frame.utils.ToastUtils;
import com.talrilio.jsbridge.AbsJsModule;
import com.talrilio.jsbridge.JsBridgeArray;
import com.talrilio.jsbridge.JsBridgeCallback;
import com.talrilio.jsbridge.JsBridgeMap;
import com.talrilio.jsbridge.JsBridgeMethod;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.base.Request;
import com.lzy.okgo.utils.HttpUtils;
import com.socks.library.KLog;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMManager;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import javax.annotation.Nonnull;

import okhttp3.Response;

/**
 * @desc 供JS调用
 */
public class SystemModule extends AbsJsModule {

    /**
     * Hands the JS callback to `MainActivity`; in any other host context the call does nothing.
     */
    @JsBridgeMethod
    public void customToolBar(JsBridgeCallback mCustomToolBarCallback){
        //获取上下文，如果上下文属于MainActivity将上下文调到Activity类型
        if(getContext() != null && getContext() instanceof MainActivity){
            ((MainActivity) getContext()).setCustomToolBarCallback(mCustomToolBarCallback);
        }
    }

    /**
     * 获取客户端版本信息
     * @param dataMap
     */
    @JsBridgeMethod
    public void getVersionInfo(JsBridgeMap dataMap){
        // The version values are fixed strings, not read from the package, and nothing is returned
        // when JS passes no `onSuccess` callback.
        JsBridgeCallback onSuccess = dataMap.getCallback("onSuccess");
        if(onSuccess != null){
            Map map = new WeakHashMap();
            map.put("versionName", "1.0.5");
            map.put("versionCode", String.valueOf(6));
            // Sends a JSON object such as {"versionName":"1.0.5","versionCode":"6"}; `versionCode`
            // is a string, not a number.
            onSuccess.apply(ConvertUtil.toJson(map));
        }
    }



    /** http请求
     * @param dataMap
     */
    @JsBridgeMethod
    public void request(JsBridgeMap dataMap) {
        String type = dataMap.getString("requestMethod");//请求方式
        String url = dataMap.getString("url");
        boolean showDialog = dataMap.getBoolean("showDialog");
        boolean hideDialog = dataMap.getBoolean("hideDialog");
        JsBridgeMap queryParamMap = dataMap.getJsBridgeMap("queryParams");
        JsBridgeMap bodyParams = dataMap.getJsBridgeMap("bodyParams");
        KLog.e("bodyParams:" + bodyParams);
        String name = dataMap.getString("name");
        JsBridgeCallback onSuccess = dataMap.getCallback("onSuccess");
        JsBridgeCallback onFail = dataMap.getCallback("onFail");
        // Showing the dialog casts `mContext` to `BaseActivity`, so the host must be one.
        if (showDialog) {
            ((BaseActivity) mContext).showDialog("加载中...");
        }
        // A request needs both a method and a URL; without them nothing is sent and no JS callback
        // fires.
        if (!TextUtils.isEmpty(type) & !TextUtils.isEmpty(url)) {
            // Nested JS values become plain maps and lists so `HttpHelper` can serialize them; a
            // missing map becomes an empty one.
            Map map = getMap(queryParamMap);
            Map bodyParm = getMap(bodyParams);
            KLog.e("bodyParamMap:" + bodyParm);
            // "login_web" skips the host check and the method type and is always posted to
            // `Api_Platform` through the cookie-sync path. For example, "auth/x" becomes
            // `Api_Platform` + "/auth/x", and "/auth/x" gets no extra slash.
            if (TextUtils.equals(name, "login_web")) {
                requestCookieSyn(Urls.Api_Platform + (url.startsWith("/") ? "" : "/") + url, map, bodyParm, onSuccess, onFail, false);
                    return;
            }else{
                // Relative URLs are joined to `DOMAIN` the same way, while anything starting with
                // "http" is used as given.
                if(!url.startsWith("http")){
                    url = Urls.DOMAIN + (url.startsWith("/") ? "" : "/") + url;
                }
                // Only hosts of `DOMAIN` or `Api_Platform` are proxied; any other host dismisses
                // the dialog and fails with "unsupported url".
                if (!isAppHost(url)) {
                    if (showDialog) {
                        ((BaseActivity) mContext).dismissDialog();
                    }
                    if (onFail != null) {
                        onFail.apply("unsupported url");
                    }
                    return;
                }
                KLog.e("http请求参数：", "newUrl:" + url + "\nqueryParamMap:" + map + "\nheaders:" + Urls.headers+"\ntype:"+type);
                // Only the exact strings "GET" and "POST" are handled; any other method sends
                // nothing.
                if ("GET".equals(type)) {
                    // GET sends only the query map; `bodyParams` are converted but not used here.
                    HttpHelper.getInstance().requestGet(url, map, Urls.headers, new Callback() {
                        @Override
                        public void onStart(Request request) {

                        }

                        // The body was already delivered in `convertResponse`, so this only closes
                        // the dialog when the page asked for that.
                        @Override
                        public void onSuccess(com.lzy.okgo.model.Response response) {
                            if (hideDialog){
                                ((BaseActivity) mContext).dismissDialog();
                            }
                        }

                        @Override
                        public void onCacheSuccess(com.lzy.okgo.model.Response response) {

                        }

                        // Errors always close the dialog, whatever `hideDialog` says, then report
                        // the exception message and show a toast.
                        @Override
                        public void onError(com.lzy.okgo.model.Response response) {
                            ((BaseActivity) mContext).dismissDialog();
                            if (onFail!=null){
                                onFail.apply(response.getException().getMessage());
                            }
                            ToastUtils.showLong("加载数据失败");
                        }

                        @Override
                        public void onFinish() {

                        }

                        @Override
                        public void uploadProgress(Progress progress) {

                        }

                        @Override
                        public void downloadProgress(Progress progress) {

                        }

                        // `convertResponse` does the real work: it reads the body and answers JS.
                        // It returns null, so `onSuccess` above gets no converted body.
                        @Override
                        public Object convertResponse(okhttp3.Response response) throws Throwable {
                            handleRequestResult(response,dataMap,hideDialog,onSuccess,onFail);
                            return null;
                        }

                    });
                } else if ("POST".equals(type)) {
                    // POST sends both the query map and the body map.
                    HttpHelper.getInstance().requestPost(url, map, bodyParm, Urls.headers, new Callback() {


                        @Override
                        public void onStart(Request request) {

                        }

                        @Override
                        public void onSuccess(com.lzy.okgo.model.Response response) {
                            if (hideDialog){
                                ((BaseActivity) mContext).dismissDialog();
                            }
                        }

                        // A cache hit closes the dialog without checking `hideDialog`.
                        @Override
                        public void onCacheSuccess(com.lzy.okgo.model.Response response) {
                            ((BaseActivity) mContext).dismissDialog();
                        }

                        // A POST error shows the raw exception message to the user as well as
                        // passing it to `onFail`.
                        @Override
                        public void onError(com.lzy.okgo.model.Response response) {
                            ((BaseActivity) mContext).dismissDialog();
                            ToastUtils.showLong(response.getException().getMessage());
                            KLog.e("Request ", " onError:  " + response.getException().getMessage());
                            if (onFail!=null){
                                onFail.apply(response.getException().getMessage());
                            }
                        }

                        @Override
                        public void onFinish() {

                        }

                        @Override
                        public void uploadProgress(Progress progress) {

                        }

                        @Override
                        public void downloadProgress(Progress progress) {

                        }

                        @Override
                        public Object convertResponse(okhttp3.Response response) throws Throwable {
                            handleRequestResult(response,dataMap,hideDialog,onSuccess,onFail);
                            return null;
                        }
                    });
                }
            }
        }
    }

    /**
     * Compares only host names, ignoring case, scheme and port. A URL with no host, such as a bare
     * path, returns false.
     */
    private boolean isAppHost(String url) {
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        for (String base : new String[]{String.valueOf(Urls.DOMAIN), String.valueOf(Urls.Api_Platform)}) {
            if (host.equalsIgnoreCase(Uri.parse(base).getHost())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the body once, then picks a case. A body starting with a newline and "<!DOCTYPE html",
     * or JSON with code 403, counts as an expired token: the original `dataMap` goes to
     * `refreshToken`, and JS hears nothing until the rerun. Any other non-empty body is passed raw
     * to `onSuccess`, whatever its code. An empty body sends the HTTP reason phrase to `onFail`,
     * and a read failure sends the exception message.
     */
    private void handleRequestResult(okhttp3.Response response,JsBridgeMap dataMap, boolean hideDialog, JsBridgeCallback onSuccess, JsBridgeCallback onFail) {
        try {
            String result = response.body().string();
            if (!TextUtils.isEmpty(result)) {
                //token过期 重新刷新token
                if (result.startsWith("\n<!DOCTYPE html")) {
                    // Unlike `requestCookieSyn`, this path keeps no retry count; each
                    // expired-token reply triggers another refresh and rerun.
                    refreshToken(dataMap,null);
                    return;
                }else{
                    BaseBean baseBean = ConvertUtil.fromJson(result, BaseBean.class);
                    if(baseBean.getCode()==403){
                        refreshToken(dataMap,null);
                        return;
                    }
                    // The dialog is closed only on the normal path, since the refresh path reruns
                    // `request`, which manages the dialog itself.
                    if(hideDialog){
                        ((BaseActivity) mContext).dismissDialog();
                    }
                }
                KLog.e("Request ", " convertResponse:  " + result);
                if (onSuccess!=null){
                    onSuccess.apply(result);
                }
            } else {
                if (hideDialog){
                    ((BaseActivity) mContext).dismissDialog();
                }
                if (onFail!=null){
                    onFail.apply(response.message());
                }
            }
        } catch (IOException e) {
            if (onFail!=null){
                onFail.apply(e.getMessage());
            }
        }
    }

    /**
     * 同步Cookie的特殊处理
     * @param url
     * @param queryParamMap
     * @param bodyParams
     * @param onSuccess
     * @param onFail
     * @param retried 已刷新token重试过一次
     */
    private void requestCookieSyn(String url,Map queryParamMap,Map bodyParams,JsBridgeCallback onSuccess,JsBridgeCallback onFail,boolean retried){
        // Posts with cookie sync. A 400 status or an HTML page means the session expired: the
        // first time, the tokens are refreshed and the same arguments are re-posted with `retried`
        // set to true. If that happens again, the body goes to `onFail`, so at most one refresh is
        // made per call.
        HttpHelper.getInstance().requestPostCookieSyn(url, queryParamMap, bodyParams, Urls.headers, new Callback() {
            @Override
            public void onStart(Request request) {

            }

            @Override
            public void onSuccess(com.lzy.okgo.model.Response response) {
                ((BaseActivity) mContext).dismissDialog();
            }

            @Override
            public void onCacheSuccess(com.lzy.okgo.model.Response response) {
                ((BaseActivity) mContext).dismissDialog();
            }

            // A network failure reports to JS and then finishes the host activity.
            @Override
            public void onError(com.lzy.okgo.model.Response response) {
                ((BaseActivity) mContext).dismissDialog();
                ToastUtils.showShort("操作失败，退出后重新操作");
                KLog.e("Request ", " onError:  " + response.getException().getMessage());
                if (onFail!=null){
                    onFail.apply(response.getException().getMessage());
                }
                ((BaseActivity) mContext).finish();
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void uploadProgress(Progress progress) {

            }

            @Override
            public void downloadProgress(Progress progress) {

            }

            @Override
            public Object convertResponse(okhttp3.Response response) {
                ((BaseActivity) mContext).dismissDialog();
                try {
                    String result = response.body().string();
                    // The HTML check needs the leading newline; a page starting directly with
                    // "<!DOCTYPE" counts as success.
                    if (response.code()==400||result.startsWith("\n<!DOCTYPE html")) {
                        if (retried) {
                            if (onFail!=null){
                                onFail.apply(result);
                            }
                            return null;
                        }
                        ((BaseActivity) mContext).showDialog("请稍后...");
                        // Passing a callback makes `refreshToken` run the retry instead of
                        // `request(map)`, so the null map is never used.
                        refreshToken(null, () -> {
                            requestCookieSyn(url,queryParamMap,bodyParams,onSuccess,onFail,true);
                        });
                    }else {
                        KLog.e("Request ", " convertResponse:  " + result);
                        if (onSuccess!=null){
                            onSuccess.apply(result);
                        }
                    }
                } catch (Exception e) {
                    ToastUtils.showShort("操作异常");
                    ((BaseActivity) mContext).finish();
                }
                return null;
            }
        });
    }


    /**
     * Converts recursively. Maps inside arrays are converted, but an array inside an array stays a
     * `JsBridgeArray`. For example, {a:{b:1}, c:[{d:2},3]} becomes {a={b=1}, c=[{d=2},3]}.
     */
    @Nonnull
    private Map getMap(JsBridgeMap jsBridgeMap) {
        Map map = new HashMap();
        if (jsBridgeMap != null) {
            for (String key : jsBridgeMap.keySet()) {
                Object value = jsBridgeMap.get(key);
                if (value instanceof JsBridgeMap) {
                    map.put(key, getMap((JsBridgeMap) value));
                } else if (value instanceof JsBridgeArray) {
                    ArrayList list = new ArrayList<>();
                    for (int i = 0; i < ((JsBridgeArray) value).size(); i++) {
                        Object item = ((JsBridgeArray) value).get(i);
                        list.add(item instanceof JsBridgeMap ? getMap((JsBridgeMap) item) : item);
                    }
                    map.put(key, list);
                } else {
                    map.put(key, value);
                }
            }
        }
        return map;
    }

    /**
     * Reads four flags from `SPUtil`, with first-login defaulting to true and the others to false,
     * and sends them as `TestData` JSON. `onSuccess` must be non-null.
     */
    private void callBackTestData(JsBridgeCallback onSuccess) {
        boolean isFirstLogin = SPUtil.getBoolean("IS_FIRST_LOGIN",true);
        boolean isPaySuccess = SPUtil.getBoolean("IS_PAY_SUCCESS", false);
        boolean isUploadRecentPhoto = SPUtil.getBoolean("IS_UPLOAD_RECENT_PHOTO", false);
        boolean isSetLoginPsw = SPUtil.getBoolean("IS_SET_LOGIN_PSW", false);
        TestData testData = new TestData(isPaySuccess, isFirstLogin, isUploadRecentPhoto, isSetLoginPsw);
        onSuccess.apply(new Gson().toJson(testData));
    }

    /**
     * 登录 腾讯云账号
     * @param dataMap
     */
    @JsBridgeMethod
    public void login(JsBridgeMap dataMap) {
        final String account = dataMap.getString("account");
        final String pwd = dataMap.getString("pwd");
        // Login runs only from `LoginActivity` with a non-empty account; the user signature is
        // generated locally from the account by `GenerateTestUserSig`.
        if(getContext() != null && getContext() instanceof LoginActivity && !TextUtils.isEmpty(account)){
            TUIKit.login(account, GenerateTestUserSig.genTestUserSig(account), new IUIKitCallBack() {
                @Override
                public void onError(String module, final int errCode, final String errMsg) {
                    // The error callback may arrive off the main thread, so the toast is posted to
                    // the UI thread.
                    HttpUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.toastLongMessage("登录失败, errCode = " + errCode + ", errInfo = " + errMsg);
                        }
                    });
                }

                @Override
                public void onSuccess(Object data) {
                    // The account is saved before leaving, and `launch2Home`'s cast to
                    // `LoginActivity` relies on the check above.
                    SPUtil.putString("account", account);
                    launch2Home();
                }
            });
        }
    }

    /**
     * Starts `MainActivity` and finishes the login screen, so Back does not return to it.
     */
    private void launch2Home() {
        Intent intent = new Intent(getContext(), MainActivity.class);
        getContext().startActivity(intent);
        ((LoginActivity)getContext()).finish();
    }

    /**
     * 退出登录
     * @param dataMap
     */
    @JsBridgeMethod
    public void logout(JsBridgeMap dataMap) {
        boolean cleanCache = dataMap.getBoolean("cleanCache");
        TIMManager.getInstance().logout(new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
            }

            @Override
            public void onSuccess() {
                // The saved account is removed only when logout succeeds; errors are ignored.
                SPUtil.remove("account");
            }
        });

    }

    @Override
    public String getModuleName() {
        // JS addresses this module's bridge methods by this name.
        return "system";
    }

    /**
     * 刷新token
     */
    public void refreshToken(JsBridgeMap map,RefreshCallBack callBack){
        // Builds a refresh_token grant from the client constants and the refresh token stored in
        // the `DE` global var "C2_REFRESH_TOKEN", then sends it as a GET to `Urls.RefreshToken`.
        Map params = new WeakHashMap();
        params.put("client_id",AppConstant.C2_AUTH_CLIENT_ID);
        params.put("client_secret",AppConstant.C2_AUTH_CLIENT_SECRET);
        params.put("grant_type","refresh_token");
        String refreshToken = DE.getGlobalVar("C2_REFRESH_TOKEN");
        params.put("refresh_token",refreshToken);
        HttpHelper.getInstance().requestGet(Urls.RefreshToken,params,new JsonCallback<String>() {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                // A 200 reply is parsed as `AuthLoginBean` and saved before the retry, so the
                // rerun request uses the new tokens.
                if (response.code()==200){
                    AuthLoginBean authLoginBean = ConvertUtil.fromJson(response.body(), AuthLoginBean.class);
                    AppConstant.saveLoginInfo(authLoginBean);
                    if (callBack!=null){
                        callBack.onSuccess();
                    }else{
                        // With no callback, `map` must be the original request's `dataMap`,
                        // because the whole request is sent again.
                        request(map);
                    }
                }else{
                    ((BaseActivity)mContext).dismissDialog();
                    // Any other status clears all `DE` data and starts `LoginActivity` in a new
                    // task, clearing the back stack.
                    ToastUtils.showShort("登录已过期，请重新登录");
                    DE.clearAll();
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    mContext.startActivity(intent);
                }
            }

            // A failed refresh only closes the dialog; nothing is retried, and the JS callbacks
            // are never called.
            @Override
            public void onError(com.lzy.okgo.model.Response<String> response) {
                super.onError(response);
                ((BaseActivity)mContext).dismissDialog();
            }
        });

    }

    /**
     * Run after the new tokens are saved, in place of re-running `request`.
     */
    public interface RefreshCallBack{
        void onSuccess();
    }
}
