/*
 * Application entry point that, once the base class is set up, hands six native module classes to
 * JsBridge.register in one call.
 */
package com.talrilio.edu.app;

import com.talrilio.edu.webview.module.DomainStorageModule;
import com.talrilio.edu.webview.module.ListenerModule;
import com.talrilio.edu.webview.module.NavigationModule;
import com.talrilio.edu.webview.module.PermissionModule;
import com.talrilio.edu.webview.module.StaticModule;
import com.talrilio.edu.webview.module.SystemModule;
import com.talrilio.frame.base.BaseApplication;
import com.talrilio.jsbridge.JsBridge;

public class MixApplication extends BaseApplication {

    @Override
    public void onCreate() {
        // Runs first so the base application's own setup is finished before any JsBridge module is
        // registered.
        super.onCreate();
        // 注册供 H5 调用的原生模块
        JsBridge.register(SystemModule.class, PermissionModule.class, NavigationModule.class,
                DomainStorageModule.class, ListenerModule.class, StaticModule.class);
    }
}
