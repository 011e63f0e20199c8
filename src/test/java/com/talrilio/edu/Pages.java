package com.talrilio.edu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.talrilio.edu.constant.AppConstant;
import com.talrilio.edu.ui.webview.WebViewActivity;
import com.tencent.smtt.sdk.WebView;

import android.webkit.JsPromptResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.robolectric.Robolectric;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.function.BooleanSupplier;

import stubserver.PlatformServer;

/**
 * What a page does and sees: bridge calls in the injected script's prompt form, and the last
 * script or url the web view ran.
 */
public final class Pages {

    /** The stand-in platform server on the app's platform.url port, with user student / 123456. */
    static PlatformServer startServer() throws IOException {
        PlatformServer server = new PlatformServer(Uri.parse(BuildConfig.PLATFORM_URL).getPort(), AppConstant.C2_AUTH_CLIENT_SECRET);
        server.addUser("student", "123456");
        return server;
    }

    static android.webkit.WebView web(View x5) {
        return (android.webkit.WebView) ((WebView) x5).getView();
    }

    static View webView(Activity activity) {
        return activity.findViewById(R.id.webView);
    }

    /** module.method(args) from the page; args is the JSON array, a callback as {"__callback":"id"} */
    static boolean call(View x5, String module, String method, String args) {
        return prompt(x5, "jsbridge:{\"module\":\"" + module + "\",\"method\":\"" + method + "\",\"args\":" + args + "}");
    }

    /** The page's prompt(message). */
    static boolean prompt(View x5, String message) {
        android.webkit.WebView web = web(x5);
        try {
            return shadowOf(web).getWebChromeClient().onJsPrompt(web, "", message, "", result(() -> { }));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The page's alert(""): whether the script gets its answer and goes on. */
    static boolean alertConfirmed(View x5) throws ReflectiveOperationException {
        android.webkit.WebView web = web(x5);
        boolean[] answered = {false};
        shadowOf(web).getWebChromeClient().onJsAlert(web, "", "", result(() -> answered[0] = true));
        return answered[0];
    }

    /** A result whose answer, when the page gets one, runs answered. */
    private static JsPromptResult result(Runnable answered) throws ReflectiveOperationException {
        Class<?> receiver = Class.forName("android.webkit.JsResult$ResultReceiver");
        Object done = Proxy.newProxyInstance(receiver.getClassLoader(), new Class<?>[]{receiver}, (proxy, m, a) -> {
            answered.run();
            return null;
        });
        return JsPromptResult.class.getConstructor(receiver).newInstance(done);
    }

    /** Runs the main looper until done holds, while requests go on in the background. */
    static void await(BooleanSupplier done) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    /** Opens the page that intent starts and returns what its listener.deliver callback gets. */
    static String delivered(Intent page) {
        View web = webView(Robolectric.buildActivity(WebViewActivity.class, page).setup().get());
        call(web, "listener", "deliver", "[{\"__callback\":\"d\"}]");
        return lastArgument(web);
    }

    static String lastScript(View x5) {
        return shadowOf(web(x5)).getLastEvaluatedJavascript();
    }

    /** The first argument of the last callback the page got, decoded. */
    static String lastArgument(View x5) {
        String script = lastScript(x5);
        if (script == null || !script.contains(".__callback(")) {
            return "";
        }
        try {
            return new JSONArray(script.substring(script.indexOf(",[") + 1, script.lastIndexOf(')'))).optString(0);
        } catch (JSONException e) {
            throw new AssertionError(script, e);
        }
    }

    static String lastUrl(View x5) {
        return shadowOf(web(x5)).getLastLoadedUrl();
    }
}
