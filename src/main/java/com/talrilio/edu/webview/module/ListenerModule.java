/*
 * JS bridge module named "listener" that hands the page's lifecycle callbacks (resume, pause,
 * deliver, destroy) to the hosting WebViewActivity. Each method does nothing unless the module's
 * context is a WebViewActivity. The activity decides when each stored callback later runs.
 */
package com.talrilio.edu.webview.module;

import com.talrilio.edu.ui.webview.WebViewActivity;
import com.talrilio.jsbridge.AbsJsModule;
import com.talrilio.jsbridge.JsBridgeCallback;
import com.talrilio.jsbridge.JsBridgeMethod;

public class ListenerModule extends AbsJsModule {

    @JsBridgeMethod
    public void  resume(JsBridgeCallback callback) {
        if(getContext() != null && getContext() instanceof WebViewActivity){
            //立即回调一次，并保存回调供页面后续使用
            callback.apply();
            ((WebViewActivity)getContext()).setResumeCallback(callback);
        }
    }

    @JsBridgeMethod
    public void  pause(JsBridgeCallback callback) {
        // Only resume also fires its callback at once; pause, deliver and destroy just store
        // theirs.
        if(getContext() != null && getContext() instanceof WebViewActivity){
            ((WebViewActivity)getContext()).setPauseCallback(callback);
        }
    }

    @JsBridgeMethod
    public void  deliver(JsBridgeCallback callback) {
        if(getContext() != null && getContext() instanceof WebViewActivity){
            ((WebViewActivity)getContext()).setDeliverCallback(callback);
        }
    }

    @JsBridgeMethod
    public void  destroy(JsBridgeCallback callback) {
        if(getContext() != null && getContext() instanceof WebViewActivity){
            ((WebViewActivity)getContext()).setDestroyCallback(callback);
        }
    }


    @Override
    public String getModuleName() {
        return "listener";
    }
}
