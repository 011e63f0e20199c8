/*
 * Stand-in for the IM SDK's TIMManager (a sign-in service that is not rebuilt here): logout
 * always succeeds.
 */
package com.tencent.imsdk;

public class TIMManager {
    private static final TIMManager INSTANCE = new TIMManager();

    public static TIMManager getInstance() {
        return INSTANCE;
    }

    public void logout(TIMCallBack callBack) {
        callBack.onSuccess();
    }
}
