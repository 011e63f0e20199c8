/*
 * Static bridge module whose config method shows the received config string in a short toast.
 */
package com.talrilio.edu.webview.module;

import android.widget.Toast;

import com.talrilio.jsbridge.JsBridgeCallback;
import com.talrilio.jsbridge.JsBridgeMethod;
import com.talrilio.jsbridge.JsStaticModule;

public class StaticModule extends JsStaticModule{

    @JsBridgeMethod
    public void config(String configStr, JsBridgeCallback callback){
        Toast.makeText(getContext(),configStr, Toast.LENGTH_SHORT).show();
    }

}
