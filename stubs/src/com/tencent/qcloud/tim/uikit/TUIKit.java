/*
 * Stand-in for the IM UI kit's TUIKit (a sign-in service that is not rebuilt here): login succeeds
 * for a user id with a signature and fails without one.
 */
package com.tencent.qcloud.tim.uikit;

import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;

public class TUIKit {

    public static void login(String userId, String userSig, IUIKitCallBack callBack) {
        if (userId == null || userId.isEmpty() || userSig == null || userSig.isEmpty()) {
            callBack.onError("TUIKit", 6017, "invalid user id or signature");
        } else {
            callBack.onSuccess(null);
        }
    }
}
