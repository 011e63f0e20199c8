package com.talrilio.edu.utils;

import android.content.Context;
import android.content.Intent;

import com.talrilio.edu.bean.AuthLoginBean;
import com.talrilio.edu.constant.AppConstant;
import com.talrilio.edu.engine.DE;
import com.talrilio.edu.net.callback.ConvertUtil;
import com.talrilio.edu.net.callback.JsonCallback;
import com.talrilio.edu.ui.login.LoginActivity;
import com.talrilio.frame.base.BaseActivity;
import com.talrilio.frame.utils.ToastUtils;
import com.lzy.okgo.model.Response;

/**
 * Handles a token refresh response. On 200 it stores the new login and runs callBack; on any other
 * code it clears the stored login and sends the user back to the login screen.
 */
final class LoginRefreshCallback extends JsonCallback<String> {
    final FaceUtil.RefreshCallBack callBack;
    final Context context;

    LoginRefreshCallback(FaceUtil.RefreshCallBack refreshCallBack, Context context) {
        callBack = refreshCallBack;
        this.context = context;
    }

    /**
     * context must be a BaseActivity, because the failure paths cast it to close the dialog.
     */
    public void onSuccess(Response<String> response) {
        if (response.code() == 200) {
            AuthLoginBean loginBean = ConvertUtil.fromJson(response.body(), AuthLoginBean.class);
            // The login is stored before callBack runs, so the repeated request happens only after
            // the new login is saved.
            AppConstant.saveLoginInfo(loginBean);
            callBack.onSuccess();
        } else {
            ((BaseActivity) context).dismissDialog();
            ToastUtils.showShort("登录已过期，请重新登录");
            DE.clearAll();
            Intent intent = new Intent(context, LoginActivity.class);
            // Login starts a fresh task with every other screen removed.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * A network error only closes the dialog. callBack is not run, so nothing is retried.
     */
    public void onError(Response<String> response) {
        ((BaseActivity) context).dismissDialog();
    }
}
