/*
 * JS bridge module named "auth" for login state. checkLogin reports whether AccountManager holds
 * user info. loginCommon, which login uses and other code can call directly, posts the encrypted
 * credentials. On HTTP 200 it saves the login info, opens MainActivity and broadcasts
 * "xxzk.finish"; otherwise it reports an error message through a toast and onFail. logout clears
 * DE and opens LoginActivity. The context must be a BaseActivity, since it is cast to show dialogs
 * and to finish the page.
 */
package com.talrilio.edu.webview.module;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.talrilio.edu.AccountManager;
import com.talrilio.edu.bean.AuthLoginBean;
import com.talrilio.edu.bean.AuthRequestError;
import com.talrilio.edu.bean.CustomLoginInfo;
import com.talrilio.edu.constant.AppConstant;
import com.talrilio.edu.engine.DE;
import com.talrilio.edu.net.HttpHelper;
import com.talrilio.edu.net.Urls;
import com.talrilio.edu.net.callback.ConvertUtil;
import com.talrilio.edu.single.UserInfoSingle;
import com.talrilio.edu.ui.MainActivity;
import com.talrilio.edu.ui.login.LoginActivity;
import com.talrilio.edu.utils.AESUtils;
import com.talrilio.frame.base.BaseActivity;
import com.talrilio.frame.utils.ToastUtils;
import com.talrilio.jsbridge.AbsJsModule;
import com.talrilio.jsbridge.JsBridgeCallback;
import com.talrilio.jsbridge.JsBridgeMap;
import com.talrilio.jsbridge.JsBridgeMethod;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.socks.library.KLog;

import java.util.HashMap;
import java.util.Map;

public class PermissionModule extends AbsJsModule {

    private static final String TAG = PermissionModule.class.getSimpleName();

    @JsBridgeMethod
    public void checkLogin(JsBridgeCallback callback) {
        KLog.e("checkLogin 调用了");
        CustomLoginInfo customLoginInfo = new CustomLoginInfo();
        // With a null context the callback is never called, so the page gets no answer. When it is
        // called, the login state is true exactly when getUserInfo is non-null.
        if(getContext() != null){
            if(AccountManager.getInstance().getUserInfo() != null){
                customLoginInfo.setLogined(true);
                KLog.e("checkLogin 返回了 true");
            }else {
                customLoginInfo.setLogined(false);
                KLog.e("checkLogin 返回了 false");
            }
            if(callback != null){
                callback.apply(customLoginInfo);
            }
        }
    }

    @JsBridgeMethod
    public void login(JsBridgeMap params){
        final String account = params.getString("account");
        final String pwd = params.getString("pwd");
        final String type = params.getString("type");
        JsBridgeCallback onSuccess = params.getCallback("onSuccess");
        JsBridgeCallback onFail = params.getCallback("onFail");
        if(getContext() != null && !TextUtils.isEmpty(account)){
            // The page's pwd is sent as the ticket field of the request.
            loginCommon(getContext(),account,type, pwd, onSuccess, onFail);
        }
    }


    public static void loginCommon(final Context context, final String account, String type, final String ticket, JsBridgeCallback onSuccess, JsBridgeCallback onFail){
        if(context == null || TextUtils.isEmpty(account)){
            return;
        }
        ((BaseActivity)context).showDialog("请稍后...");
        HashMap<String, String> sparams = new HashMap<String, String>();
        sparams.put("clientId", AppConstant.C2_AUTH_CLIENT_ID);
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", type);
        params.put("account", account);
        params.put("ticket", ticket);
        // substring(0, 16) needs a client secret of at least 16 characters. The type, account and
        // ticket JSON is AES-encrypted with that key and sent as "s" next to clientId. If
        // encryption throws, the error is printed and the request goes out without "s".
        String aesKey = AppConstant.C2_AUTH_CLIENT_SECRET.substring(0, 16);
        String body = ConvertUtil.toJson(params);
        try {
            body = AESUtils.encryptAES(body, aesKey);
            sparams.put("s", body);
        } catch (Exception e) {
            e.printStackTrace();
        }

        HttpHelper.getInstance().requestPost(Urls.Api_Login, null, sparams, Urls.headers, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                ((BaseActivity)context).dismissDialog();
                // onSuccess also receives non-200 replies. A reply other than 200 is parsed as
                // AuthRequestError, and the text "登录失败" is used when that error carries no
                // message.
                if(response.code() == 200){
                    AuthLoginBean loginBean = new Gson().fromJson(response.body(),AuthLoginBean.class);
                    KLog.e( "token received");
                    AppConstant.saveLoginInfo(loginBean);

                    //保存账号
                    String tempAccount = UserInfoSingle.getInstance().getAccount();
                    if(!TextUtils.isEmpty(tempAccount)){
                        DE.setGlobalVar("ACCOUNT",tempAccount);
                    }

                    Intent intent = new Intent(context, MainActivity.class);
                    context.startActivity(intent);
                    // MainActivity is started before the finish broadcast, so the app still has a
                    // page while the pages that receive the broadcast close.
                    sendFinishReceiver(context);
                    if(onSuccess != null){
                        onSuccess.apply();
                    }
                }else {
                    AuthRequestError error = ConvertUtil.fromJson(response.body(), AuthRequestError.class);
                    String message = TextUtils.isEmpty(error.getErrorMessage()) ? "登录失败" : error.getErrorMessage();
                    ToastUtils.showShort(message);
                    if(onFail != null){
                        onFail.apply(message);
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                ((BaseActivity)context).dismissDialog();
                ToastUtils.showShort(response.code() + ":" + response.body());
                if(onFail != null){
                    onFail.apply(response.code() + ":" + response.body());
                }
            }
        });
    }

    private static void sendFinishReceiver(Context context){
        context.sendBroadcast(new Intent("xxzk.finish"));
    }


    @JsBridgeMethod
    public void getUserInfo(JsBridgeMap params){

    }

    @JsBridgeMethod
    public void logout(JsBridgeMap params){
        // DE is cleared before the login page opens. The current page is then finished, which
        // requires mContext to be a BaseActivity.
        DE.clearAll();
        mContext.startActivity(new Intent(mContext,LoginActivity.class));
        ((BaseActivity)mContext).finish();
    }

    @JsBridgeMethod
    public void requestAuthCode(JsBridgeMap params){
    }

    @JsBridgeMethod
    public void loginSuccess(JsBridgeMap params){
    }

    @Override
    public String getModuleName() {
        return "auth";
    }
}
