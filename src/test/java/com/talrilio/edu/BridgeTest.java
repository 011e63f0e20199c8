/*
 * Robolectric tests that drive the bridge through the app's real pages. Each test starts a page
 * with an intent, sends bridge calls through the Pages helpers, and checks the scripts the WebView
 * evaluated, the views, the started intents, the toasts and the files that result. One test runs
 * the injected script in the Rhino JavaScript engine, to check that page callbacks survive a
 * second injection.
 */
package com.talrilio.edu;

import static com.talrilio.edu.Pages.call;
import static com.talrilio.edu.Pages.lastScript;
import static com.talrilio.edu.Pages.lastUrl;
import static com.talrilio.edu.Pages.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.talrilio.edu.bean.WebViewParams;
import com.talrilio.edu.engine.DE;
import com.talrilio.edu.single.UserInfoSingle;
import com.talrilio.edu.ui.MainActivity;
import com.talrilio.edu.ui.login.VerifyIdentityActivity;
import com.talrilio.edu.ui.registration.GKRegistrationActivity;
import com.talrilio.edu.ui.webview.WebViewActivity;
import com.talrilio.jsbridge.JsBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.javascript.Scriptable;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    /**
     * The asset URL ends in "?#/page", the hash-route form that UrlUtils.parseUrlParams reads
     * past.
     */
    private static final String PAGE = "file:///android_asset/dist/main/index.html?#/page";

    /**
     * setup() creates, starts and resumes the activity and makes it visible, so the page has done
     * its onCreate work before the test continues.
     */
    private static ActivityController<WebViewActivity> page(String url) {
        Intent intent = new Intent().putExtra("url", url);
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup();
    }

    @Test
    public void injectedScriptDefinesTheModulesAndAPlainPromptIsNotTaken() {
        View web = webView(page(PAGE).get());
        assertTrue(lastScript(web).contains("[\"navigation\"][\"openPage\"]=function"));
        assertTrue(lastScript(web).contains("b[\"config\"]=function"));
        assertFalse(new JsBridge().callJsPrompt("What is your name?", null));
    }

    /**
     * Makes the WebView client report a finished load of PAGE, the event after which the page
     * should receive the bridge script again.
     */
    private static void finished(View web) {
        shadowOf(Pages.web(web)).getWebViewClient().onPageFinished(Pages.web(web), PAGE);
    }

    @Test
    public void eachFinishedPageGetsTheBridge() {
        View web = webView(page(PAGE).get());
        call(web, "listener", "resume", "[{\"__callback\":\"r\"}]");
        finished(web);
        assertTrue(lastScript(web).contains("[\"openPage\"]=function"));
    }

    @Test
    public void aSecondInjectionKeepsThePagesCallbacks() {
        ActivityController<WebViewActivity> controller = page(PAGE);
        View web = webView(controller.get());
        // The page's JavaScript runs in Rhino. window is the Rhino global scope, and prompt only
        // stores its message in sent and answers with an empty string.
        org.mozilla.javascript.Context js = org.mozilla.javascript.Context.enter();
        try {
            Scriptable page = js.initStandardObjects();
            js.evaluateString(page, "var window=this,resumed=0,sent;function prompt(m){sent=m;return ''}", PAGE, 1, null);
            finished(web);
            js.evaluateString(page, lastScript(web), PAGE, 1, null);
            js.evaluateString(page, "JsBridge.listener.resume(function(){resumed++})", PAGE, 1, null);
            // The message stored by prompt is handed to the native bridge, as the WebView would do
            // on a real prompt.
            Pages.prompt(web, String.valueOf(page.get("sent", page)));
            js.evaluateString(page, lastScript(web), PAGE, 1, null);
            finished(web);
            js.evaluateString(page, lastScript(web), PAGE, 1, null);
            controller.pause().resume();
            js.evaluateString(page, lastScript(web), PAGE, 1, null);
            // resumed reaches 2. It counts once when listener.resume registers, because
            // registration fires the callback at once (as the lifecycle test also shows), and once
            // after pause and resume. The second injection must therefore have left the page's cbs
            // table in place, or the later callback would find no function.
            assertEquals(2, ((Number) page.get("resumed", page)).intValue());
        } finally {
            org.mozilla.javascript.Context.exit();
        }
    }

    @Test
    public void domainStorageKeepsUserInfoAndPrefs() {
        View web = webView(page(PAGE).get());
        call(web, "domainStorage", "setTempItem", "[{\"name\":\"USER_INFO\",\"params\":\"{\\\"realName\\\":\\\"张三\\\",\\\"bmxxId\\\":\\\"b1\\\"}\"}]");
        assertEquals("张三", UserInfoSingle.getInstance().getRealName());
        assertEquals("b1", DE.getGlobalVar("BMXX_ID"));
        call(web, "domainStorage", "setSPContent", "[{\"params\":\"{\\\"K1\\\":\\\"v1\\\"}\"}]");
        assertEquals("v1", DE.getGlobalVar("K1"));
        call(web, "domainStorage", "getSPContent", "[{\"params\":\"{\\\"arr\\\":[\\\"K1\\\"]}\",\"onSuccess\":{\"__callback\":\"cb1\"}}]");
        assertTrue(lastScript(web).contains("__callback(\"cb1\",[\"{\\\"K1\\\":\\\"v1\\\"}\"])"));
    }

    @Test
    public void listenerCallbacksFireOnEachResumePauseAndDestroy() {
        ActivityController<WebViewActivity> controller = page(PAGE);
        View web = webView(controller.get());
        call(web, "listener", "resume", "[{\"__callback\":\"r\"}]");
        assertTrue(lastScript(web).contains("(\"r\",[])"));
        call(web, "listener", "pause", "[{\"__callback\":\"p\"}]");
        call(web, "listener", "destroy", "[{\"__callback\":\"d\"}]");
        controller.pause();
        assertTrue(lastScript(web).contains("(\"p\",[])"));
        controller.resume();
        assertTrue(lastScript(web).contains("(\"r\",[])"));
        controller.pause().stop().destroy();
        assertTrue(lastScript(web).contains("(\"d\",[])"));
    }

    @Test
    public void openPageWithAppIdStartsATitledPage() {
        WebViewActivity activity = page(PAGE).get();
        String url = "file:///android_asset/dist/ks/index.html?#/list?title=%E6%88%90%E7%BB%A9&c2_nav_bgcolor=%23FF0000&c2_nav_hidden=false";
        call(webView(activity), "navigation", "openPage", "[{\"appId\":\"a1\",\"url\":\"" + url + "\",\"success\":{\"__callback\":\"ok\"}}]");
        assertTrue(lastScript(webView(activity)).contains("(\"ok\",[\"跳转成功\"])"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        WebViewActivity opened = Robolectric.buildActivity(WebViewActivity.class, next).setup().get();
        assertEquals("成绩", ((TextView) opened.findViewById(R.id.tvToolTitle)).getText().toString());
        assertEquals(0xFFFF0000, ((ColorDrawable) opened.findViewById(R.id.titleBar).getBackground()).getColor());
        assertEquals(url, lastUrl(webView(opened)));
    }

    @Test
    public void openPageWithoutAppIdLoadsInPlaceAndAnEmptyUrlFails() {
        WebViewActivity activity = page(PAGE).get();
        View web = webView(activity);
        call(web, "navigation", "openPage", "[{\"url\":\"https://h5.example/next\"}]");
        assertEquals("https://h5.example/next", lastUrl(web));
        call(web, "navigation", "openPage", "[{\"url\":\"\",\"error\":{\"__callback\":\"e\"}}]");
        assertTrue(lastScript(web).contains("(\"e\",[\"url为空\"])"));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void setTitleAndSetRight() {
        WebViewActivity activity = page(PAGE).get();
        View web = webView(activity);
        call(web, "navigation", "setTitle", "[{\"title\":\"报名\"}]");
        assertEquals("报名", ((TextView) activity.findViewById(R.id.tvToolTitle)).getText().toString());
        call(web, "navigation", "setRight", "[{\"text\":\"保存\",\"textColor\":\"#00FF00\",\"onSuccess\":{\"__callback\":\"right\"}}]");
        TextView right = activity.findViewById(R.id.tvRight);
        assertEquals("保存", right.getText().toString());
        assertEquals(0xFF00FF00, right.getCurrentTextColor());
        right.performClick();
        assertTrue(lastScript(web).contains("(\"right\",[])"));
    }

    @Test
    public void goBackWithACallbackTakesTheBackKeyAndWithoutOneCloses() {
        WebViewActivity activity = page(PAGE).get();
        View web = webView(activity);
        call(web, "navigation", "goBack", "[{\"__callback\":\"back\"}]");
        activity.onBackPressed();
        assertTrue(lastScript(web).contains("(\"back\",[])"));
        assertFalse(activity.isFinishing());
        call(web, "navigation", "goBack", "[]");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closeReturnsParamsAndCloseAllFinishesEveryPage() {
        WebViewActivity first = page(PAGE).get();
        call(webView(first), "navigation", "close", "[{\"message\":\"已保存\",\"params\":\"{\\\"id\\\":1}\"}]");
        assertTrue(first.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(first).getResultCode());
        assertEquals("{\"id\":1}", shadowOf(first).getResultIntent().getStringExtra("RESULT"));
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());

        WebViewActivity second = page(PAGE).get();
        WebViewActivity third = page(PAGE).get();
        call(webView(third), "navigation", "close", "[{\"isAll\":true}]");
        shadowOf(third.getMainLooper()).idle();
        assertTrue(second.isFinishing());
        assertTrue(third.isFinishing());
    }

    @Test
    public void versionInfoAndStaticConfig() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        View home = main.getSupportFragmentManager().getFragments().get(0).getView();
        call(home, "system", "getVersionInfo", "[{\"onSuccess\":{\"__callback\":\"v\"}}]");
        assertTrue(lastScript(home).contains("1.0.5"));
        call(home, "", "config", "[\"你好\",{\"__callback\":\"c\"}]");
        assertEquals("你好", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void homeAndMineInjectTheBridgeIntoEachLoadedPage() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        for (int tab : new int[]{0, 2}) {
            View web = main.getSupportFragmentManager().getFragments().get(tab).getView();
            call(web, "system", "getVersionInfo", "[{\"onSuccess\":{\"__callback\":\"v\"}}]");
            finished(web);
            assertTrue(lastScript(web).contains("[\"openPage\"]=function"));
        }
    }

    @Test
    public void registrationPageInstructionsAndFinishAll() throws Exception {
        Intent intent = new Intent().putExtra("ROUTE", "ks_form");
        GKRegistrationActivity activity = Robolectric.buildActivity(GKRegistrationActivity.class, intent).setup().get();
        assertEquals("file:///android_asset/dist/ks_gk_registration/index.html?#/ks_form", lastUrl(webView(activity)));
        assertTrue(Pages.alertConfirmed(webView(activity)));
        activity.findViewById(R.id.tvRight).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("填写说明", ((WebViewParams) next.getSerializableExtra(WebViewParams.SIMPLE_NAME)).getTitle());
        assertEquals(33, activity.getApplicationInfo().targetSdkVersion);
        WebViewActivity instructions = Robolectric.buildActivity(WebViewActivity.class, next).setup().get();
        assertTrue(lastUrl(webView(instructions)).endsWith("ks_gk_registration/index.html?#/ks_explain"));
        activity.sendBroadcast(new Intent("gk.registration.action").putExtra("FINISH_ALL", true));
        shadowOf(activity.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void verifyIdentityWritesTheBestFrame() throws Exception {
        VerifyIdentityActivity activity = Robolectric.setupActivity(VerifyIdentityActivity.class);
        assertTrue(lastUrl(webView(activity)).endsWith("login/index.html?#/verify_identity"));
        assertTrue(Pages.alertConfirmed(webView(activity)));
        HashMap<String, byte[]> images = new HashMap<>();
        images.put("image_best", new byte[]{1, 2, 3});
        Intent liveness = new Intent("face.liveness");
        activity.startActivityForResult(liveness, 1);
        // receiveResult delivers this result to the activity as the answer to the request started
        // with request code 1.
        shadowOf(activity).receiveResult(liveness, Activity.RESULT_OK, new Intent().putExtra("images", images));
        // A length of 3 matches the three bytes passed in, so the frame is written as received and
        // is not recompressed.
        assertEquals(3, new File(activity.getCacheDir(), "verify_best.jpg").length());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
    }
}
