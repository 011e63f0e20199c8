/*
 * Stand-in for the IM UI kit's ToastUtil: a long toast through the app's ToastUtils.
 */
package com.tencent.qcloud.tim.uikit.utils;

import com.talrilio.frame.utils.ToastUtils;

public class ToastUtil {

    public static void toastLongMessage(String message) {
        ToastUtils.showLong(message);
    }
}
