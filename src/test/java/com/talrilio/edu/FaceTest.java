/*
 * Runs the face collection flow of a WebViewActivity against the stub server. signIn logs a
 * student in through PermissionModule, and user() stores that student's profile through the page
 * bridge. faceResult() then feeds the activity a liveness result carrying two JPEG images. The
 * result's request code picks what follows, and the tests check the toast, the wait dialog and the
 * next page opened. expireAt and endSessions on the stub force token refreshes or a refused
 * refresh.
 */
package com.talrilio.edu;

import static com.talrilio.edu.Pages.await;
import static com.talrilio.edu.Pages.call;
import static com.talrilio.edu.Pages.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;

import com.talrilio.edu.engine.DE;
import com.talrilio.edu.ui.login.LoginActivity;
import com.talrilio.edu.ui.webview.WebViewActivity;
import com.talrilio.edu.webview.module.PermissionModule;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

import stubserver.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class FaceTest {
    private PlatformServer server;
    private WebViewActivity activity;

    @Before
    public void signIn() throws Exception {
        server = Pages.startServer();
        activity = Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("url", "file:///page")).setup().get();
        PermissionModule.loginCommon(activity, "student", "pwd", "123456", null, null);
        await(DE::isLogin);
        // Drops the starts caused by login so later assertions see only those from the test
        // itself.
        shadowOf(activity).clearNextStartedActivities();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void user(String idCardNumber) {
        // The profile JSON is escaped twice because it travels as a string inside the bridge's own
        // JSON argument; idCardNumber is pasted in unescaped.
        String info = "{\\\"account\\\":\\\"student\\\",\\\"phone\\\":\\\"13800000000\\\",\\\"bmxxId\\\":\\\"b1\\\",\\\"realName\\\":\\\"张三\\\",\\\"idCardNumber\\\":\\\"" + idCardNumber + "\\\",\\\"userId\\\":\\\"student\\\"}";
        call(webView(activity), "domainStorage", "setTempItem", "[{\"name\":\"USER_INFO\",\"params\":\"" + info + "\"}]");
    }

    private void faceResult(int requestCode) {
        // A grey 800 × 600 frame, compressed as JPEG at quality 90, fills both image_env and
        // image_best with the same bytes.
        Bitmap frame = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.GRAY);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        HashMap<String, byte[]> images = new HashMap<>();
        images.put("image_env", jpeg.toByteArray());
        images.put("image_best", jpeg.toByteArray());
        Intent liveness = new Intent("face.liveness");
        // The result is routed to the activity's onActivityResult with the chosen request code.
        // This works because the dummy intent was started for result and then taken off the
        // shadow's queue. 5900 is the result code handed back.
        activity.startActivityForResult(liveness, requestCode);
        shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(liveness, 5900, new Intent().putExtra("images", images));
    }

    /**
     * True while the latest dialog still shows; the tests use it to check that the wait dialog has
     * been closed.
     */
    private static boolean waiting() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing();
    }

    private void collectsAndOpensTheNextLoginPage() throws Exception {
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("file:///android_asset/dist/login/index.html?#/set_login_psw", next.getStringExtra("url"));
        // Pages.delivered reads the data passed to the next page: the name from USER_INFO as xm,
        // plus bmxxId.
        JSONObject ksInfo = new JSONObject(Pages.delivered(next));
        assertEquals("张三", ksInfo.getString("xm"));
        assertEquals("b1", ksInfo.getString("bmxxId"));
        assertEquals("采集成功", ShadowToast.getTextOfLatestToast());
        assertFalse(waiting());
    }

    @Test
    public void faceCollectionChecksUploadsBindsAndGoesOn() throws Exception {
        user("110101200001011234");
        faceResult(50002);
        assertNotNull(((ImageView) activity.findViewById(R.id.iv_photo)).getDrawable());
        collectsAndOpensTheNextLoginPage();
    }

    @Test
    public void expiredSessionsDuringUploadAndBindAreRefreshedAndRepeated() throws Exception {
        user("110101200001011234");
        // Marks the police check, upload and bind paths as expired on the stub; the test requires
        // the list to be empty at the end.
        server.expireAt.add("/api/face/police");
        server.expireAt.add("/api/file/upload");
        server.expireAt.add("/api/bmxx/bindPhoto");
        faceResult(50002);
        collectsAndOpensTheNextLoginPage();
        assertTrue(server.expireAt.isEmpty());
    }

    @Test
    public void aRefusedRefreshEndsOnTheLoginPage() {
        user("110101200001011234");
        // With all sessions ended on the stub, the flow must end on a live LoginActivity with the
        // wait dialog closed.
        server.endSessions();
        faceResult(50002);
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertFalse(Robolectric.buildActivity(LoginActivity.class, login).setup().get().isFinishing());
        assertFalse(waiting());
    }

    @Test
    public void aFailedPoliceCheckToastsAndClosesTheWait() {
        // An empty idCardNumber makes the police check fail, so a toast appears and no next page
        // opens.
        user("");
        faceResult(50002);
        await(() -> "未通过人脸验证".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(waiting());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void faceCheckRoutesByRequest() {
        // Request code paired with the expected page URL suffix; 50003 and 50004 share a target.
        String[][] routes = {{"50003", "login_reset_psw"}, {"50004", "login_reset_psw"}, {"50005", "login_reset_save_psw"},
                {"50006", "mine/index.html?#/modify_phone"}, {"50007", "set_login_psw"}};
        DE.setGlobalVar("BMXX_ID", "b1");
        for (String[] route : routes) {
            faceResult(Integer.parseInt(route[0]));
            await(() -> shadowOf(activity).peekNextStartedActivity() != null);
            assertTrue(shadowOf(activity).getNextStartedActivity().getStringExtra("url").endsWith(route[1]));
        }
        assertTrue(activity.isFinishing());
        // 50001 runs from a cleared state with only BMXX_ID and USER_ID set and must end signed
        // in.
        DE.clearAll();
        DE.setGlobalVar("BMXX_ID", "b1");
        DE.setGlobalVar("USER_ID", "student");
        faceResult(50001);
        await(DE::isLogin);
    }
}
