/*
 * Stand-in for the IM UI kit's IUIKitCallBack (a sign-in service that is not rebuilt here).
 */
package com.tencent.qcloud.tim.uikit.base;

public interface IUIKitCallBack {
    void onSuccess(Object data);

    void onError(String module, int errCode, String errMsg);
}
