/*
 * Stand-in for the IM SDK's TIMCallBack (a sign-in service that is not rebuilt here).
 */
package com.tencent.imsdk;

public interface TIMCallBack {
    void onError(int code, String desc);

    void onSuccess();
}
