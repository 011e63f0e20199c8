/*
 * Short and long toasts, built with the application context so that no activity is needed to show
 * them.
 */
package com.talrilio.frame.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.talrilio.frame.base.BaseApplication;

public class ToastUtils {

    public static void showShort(String message) {
        show(message, Toast.LENGTH_SHORT);
    }

    public static void showLong(String message) {
        show(message, Toast.LENGTH_LONG);
    }

    // 可在任意线程调用，在主线程显示
    private static void show(String message, int duration) {
        // The Runnable is built once and either run now or posted, so both paths show the same
        // message and duration.
        Runnable toast = () -> Toast.makeText(BaseApplication.getInstance(), message, duration).show();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            toast.run();
        } else {
            // Off the main thread the toast is posted to the main looper, so the method returns
            // before the toast appears.
            new Handler(Looper.getMainLooper()).post(toast);
        }
    }
}
