package com.talrilio.jsbridge;

import android.content.Context;

/**
 * 一个 JS 模块：页面里全局对象下以 getModuleName() 命名的对象，其函数为带 @JsBridgeMethod 的方法
 */
public abstract class AbsJsModule {
    protected Context mContext;

    public Context getContext() {
        return mContext;
    }

    public abstract String getModuleName();
}
