/*
 * Exercises the page bridge's auth and system calls against the stub server. login() and
 * signedInPage() drive the login page to a signed-in state, and request() sends system.request
 * calls from a page opened off the home screen. Each call names its success and fail callbacks
 * through __callback. The tests read the script run in the page and its argument with lastScript
 * and lastArgument, and poll with await where the work is asynchronous. expireSessions and
 * endSessions on the stub force a token refresh or a refused one.
 */
package com.talrilio.edu;

import static com.talrilio.edu.Pages.await;
import static com.talrilio.edu.Pages.call;
import static com.talrilio.edu.Pages.lastArgument;
import static com.talrilio.edu.Pages.lastScript;
import static com.talrilio.edu.Pages.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.talrilio.edu.engine.DE;
import com.talrilio.edu.ui.MainActivity;
import com.talrilio.edu.ui.login.LoginActivity;
import com.talrilio.edu.ui.webview.WebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class HttpTest {
    private PlatformServer server;

    @Before
    public void startServer() throws Exception {
        server = Pages.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static String login(LoginActivity activity, String pwd) {
        // Posts a password login whose callbacks are "in" and "out"; pwd is pasted into the JSON
        // unescaped and returned as given.
        call(webView(activity), "auth", "login", "[{\"account\":\"student\",\"pwd\":\"" + pwd + "\",\"type\":\"pwd\",\"onSuccess\":{\"__callback\":\"in\"},\"onFail\":{\"__callback\":\"out\"}}]");
        return pwd;
    }

    /** Signs in through the login page and opens a page from the home page for the bridge calls. */
    private View signedInPage() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login(login, "123456");
        await(DE::isLogin);
        // The home activity is built from the intent the login page started.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        View home = main.getSupportFragmentManager().getFragments().get(0).getView();
        call(home, "navigation", "openPage", "[{\"appId\":\"a1\",\"url\":\"file:///android_asset/dist/main/index.html?#/page\"}]");
        // openPage started a WebViewActivity; building it from that intent gives the page whose
        // bridge the tests call.
        return webView(Robolectric.buildActivity(WebViewActivity.class, shadowOf(main).getNextStartedActivity()).setup().get());
    }

    private static void request(View web, String fields) {
        // fields is spliced in as bare JSON members without braces, ahead of the "ok" and "fail"
        // callbacks.
        call(web, "system", "request", "[{" + fields + ",\"onSuccess\":{\"__callback\":\"ok\"},\"onFail\":{\"__callback\":\"fail\"}}]");
    }

    @Test
    public void loginSavesTokensOpensMainAndChecksLogin() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        View web = webView(activity);
        call(web, "auth", "checkLogin", "[{\"__callback\":\"c\"}]");
        // Before login the check answers logined false; after login the same call answers true.
        assertTrue(lastScript(web).contains("{\"logined\":false}"));
        login(activity, "123456");
        await(DE::isLogin);
        assertEquals("student", DE.getUserId());
        assertTrue(lastScript(web).contains("(\"in\",[])"));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The first broadcast sent is xxzk.finish, and the activity reports finishing only once
        // the main looper has been idled.
        assertEquals("xxzk.finish", shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
        shadowOf(activity.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        call(web, "auth", "checkLogin", "[{\"__callback\":\"c\"}]");
        assertTrue(lastScript(web).contains("{\"logined\":true}"));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        login(activity, "wrong");
        await(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(DE.isLogin());
        // The server's failure message is both toasted and passed as the fail callback's argument.
        assertEquals("账号或密码错误", lastArgument(webView(activity)));
    }

    @Test
    public void logoutClearsPrefsAndOpensLogin() {
        View web = signedInPage();
        WebViewActivity activity = (WebViewActivity) web.getContext();
        call(web, "auth", "logout", "[{}]");
        assertFalse(DE.isLogin());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void requestGetAndPostToTheAppsDomain() throws Exception {
        View web = signedInPage();
        // The relative /scores must reach the stub as /api/scores, and the number 2026 arrives as
        // the query string "2026".
        request(web, "\"requestMethod\":\"GET\",\"url\":\"/scores\",\"queryParams\":{\"year\":2026}");
        await(() -> lastScript(web).contains("(\"ok\""));
        assertEquals("/api/scores", new JSONObject(lastArgument(web)).getString("path"));
        assertEquals("2026", new JSONObject(lastArgument(web)).getJSONObject("query").getString("year"));
        // An absolute URL on the platform host is also accepted, and the body keeps the mixed
        // array ["a",1].
        request(web, "\"requestMethod\":\"POST\",\"url\":\"" + BuildConfig.PLATFORM_URL + "/api/apply\",\"bodyParams\":{\"name\":\"张三\",\"ids\":[\"a\",1]}");
        await(() -> lastArgument(web).contains("/api/apply"));
        assertEquals("张三", new JSONObject(lastArgument(web)).getJSONObject("body").getString("name"));
        assertEquals("[\"a\",1]", new JSONObject(lastArgument(web)).getJSONObject("body").getJSONArray("ids").toString());
    }

    @Test
    public void requestToAnotherHostIsRefused() {
        View web = signedInPage();
        request(web, "\"requestMethod\":\"GET\",\"url\":\"http://other.example/api/x\"");
        // A URL on another host is answered at once through the fail callback with "unsupported
        // url", so no await is needed.
        assertTrue(lastScript(web).contains("(\"fail\",[\"unsupported url\"])"));
    }

    @Test
    public void anExpiredTokenIsRefreshedAndTheRequestRepeated() {
        View web = signedInPage();
        String before = DE.getGlobalVar("C2_ACCESS_TOKEN");
        // After the stub expires all sessions, the request must still succeed and leave a
        // different access token stored.
        server.expireSessions();
        request(web, "\"requestMethod\":\"GET\",\"url\":\"/scores\"");
        await(() -> lastArgument(web).contains("/api/scores"));
        assertNotEquals(before, DE.getGlobalVar("C2_ACCESS_TOKEN"));
    }

    @Test
    public void theExpiredPageIsNotPassedOnOnlyTheRepeatedAnswer() {
        View web = signedInPage();
        server.expireSessions();
        // The fail callback must not fire for the expired answer; ok must carry the repeated
        // request's reply.
        request(web, "\"requestMethod\":\"POST\",\"url\":\"/apply\"");
        await(() -> lastScript(web).contains("(\"ok\""));
        assertTrue(lastArgument(web).contains("/api/apply"));
    }

    @Test
    public void aRefusedRefreshClearsPrefsAndOpensLogin() {
        View web = signedInPage();
        // A refused refresh must end with login state cleared and LoginActivity opened.
        server.endSessions();
        request(web, "\"requestMethod\":\"GET\",\"url\":\"/scores\"");
        await(() -> !DE.isLogin());
        Intent next = shadowOf((WebViewActivity) web.getContext()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void loginWebPostsToThePlatformWithItsCookies() throws Exception {
        View web = signedInPage();
        request(web, "\"name\":\"login_web\",\"requestMethod\":\"POST\",\"url\":\"/oauth2/confirm\",\"bodyParams\":{\"uuid\":\"q1\"}");
        await(() -> lastArgument(web).contains("/oauth2/confirm"));
        JSONObject received = new JSONObject(lastArgument(web));
        // login_web requests must send the access token as the C2AT cookie, and the session cookie
        // set by the stub is kept as C2_COOKIE.
        assertTrue(received.getString("cookie").contains("C2AT=" + DE.getGlobalVar("C2_ACCESS_TOKEN")));
        assertEquals("q1", received.getJSONObject("body").getString("uuid"));
        assertEquals("SID=student-session", DE.getGlobalVar("C2_COOKIE"));
        // A second login_web call, to /oauth2/token, must end in the fail callback.
        request(web, "\"name\":\"login_web\",\"requestMethod\":\"POST\",\"url\":\"/oauth2/token\"");
        await(() -> lastScript(web).contains("(\"fail\""));
    }

    @Test
    public void imLoginOpensMainAndLogoutForgetsTheAccount() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        // system.login must open MainActivity and finish the login page; system.logout must remove
        // the saved account from the config prefs.
        call(webView(activity), "system", "login", "[{\"account\":\"student\",\"pwd\":\"123456\"}]");
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        call(webView(activity), "system", "logout", "[{}]");
        assertNull(activity.getSharedPreferences("config", 0).getString("account", null));
    }
}
