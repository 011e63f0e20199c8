/*
 * Keeps a static reference to the running Application, set in onCreate, so that helpers without a
 * Context can reach resources and preferences; getInstance returns null before that.
 */
package com.talrilio.frame.base;

import android.app.Application;

public class BaseApplication extends Application {
    private static BaseApplication sInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }

    public static BaseApplication getInstance() {
        return sInstance;
    }
}
