package com.talrilio.edu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.tencent.smtt.sdk.WebView;

import android.webkit.JsPromptResult;

import java.lang.reflect.Proxy;

/**
 * What a page does and sees: bridge calls in the injected script's prompt form, and the last
 * script or url the web view ran.
 */
public final class Pages {

    static android.webkit.WebView web(View x5) {
        return (android.webkit.WebView) ((WebView) x5).getView();
    }

    static View webView(Activity activity) {
        return activity.findViewById(R.id.webView);
    }

    /** module.method(args) from the page; args is the JSON array, a callback as {"__callback":"id"} */
    static boolean call(View x5, String module, String method, String args) {
        android.webkit.WebView web = web(x5);
        String message = "jsbridge:{\"module\":\"" + module + "\",\"method\":\"" + method + "\",\"args\":" + args + "}";
        try {
            Class<?> receiver = Class.forName("android.webkit.JsResult$ResultReceiver");
            Object ignore = Proxy.newProxyInstance(receiver.getClassLoader(), new Class<?>[]{receiver}, (proxy, m, a) -> null);
            JsPromptResult result = JsPromptResult.class.getConstructor(receiver).newInstance(ignore);
            return shadowOf(web).getWebChromeClient().onJsPrompt(web, "", message, "", result);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static String lastScript(View x5) {
        return shadowOf(web(x5)).getLastEvaluatedJavascript();
    }

    static String lastUrl(View x5) {
        return shadowOf(web(x5)).getLastLoadedUrl();
    }
}
