/*
 * Drives ScanActivity end to end against a local PlatformServer: each test starts the server and
 * signs in, then feeds the camera a generated preview frame holding a QR code and checks what the
 * activity does with it. Platform codes are confirmed over HTTP off the main thread, so those
 * tests poll with Pages.await, while other codes are handled at once. The server is stopped after
 * each test so the next one can bind the same port.
 */
package com.talrilio.edu;

import static com.talrilio.edu.Pages.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.talrilio.edu.engine.DE;
import com.talrilio.edu.ui.MainActivity;
import com.talrilio.edu.ui.scan.ScanActivity;
import com.talrilio.edu.webview.module.PermissionModule;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stubserver.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {
    private PlatformServer server;

    @Before
    public void signIn() throws Exception {
        // The server listens on the port of BuildConfig.PLATFORM_URL and knows only user student
        // with password 123456, so the login below succeeds only with that pair.
        server = Pages.startServer();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        PermissionModule.loginCommon(main, "student", "pwd", "123456", null, null);
        // Login runs over HTTP in the background; await idles the main looper and sleeps 20 ms
        // between checks, giving up after 500 rounds, about 10 s.
        await(DE::isLogin);
        // Dropping what the login started means later peeks see only the activities a scan starts.
        shadowOf(main).clearNextStartedActivities();
    }

    @After
    public void stopServer() {
        // Frees the fixed port so the next test's startServer can bind it.
        server.stop();
    }

    /** Shows the camera a preview frame (NV21) holding a QR code of text. */
    private static ScanActivity scan(String text) throws Exception {
        ScanActivity activity = Robolectric.setupActivity(ScanActivity.class);
        Camera camera = activity.getCameraManager().getOpenCamera().getCamera();
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Encoding at the preview's own width and height makes the code image match the frame, one
        // module pixel per luma byte.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
        // NV21 is a full luma plane followed by interleaved chroma at quarter resolution: a
        // 640×480 preview gives 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // 128 is neutral chroma, so the picture is grey; the loop then overwrites only the first
        // width*height luma bytes.
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                frame[y * size.width + x] = (byte) (code.get(x, y) ? 0 : 255);
            }
        }
        // The shadow camera hands the frame to the preview callback the activity registered.
        shadowOf(camera).invokePreviewCallback(frame);
        return activity;
    }

    @Test
    public void scanningAPlatformCodeOpensTheWebLoginPage() throws Exception {
        String uuid = server.issueQrCode();
        ScanActivity activity = scan("http://platform.example/qr?uuid=" + uuid + "&v=2");
        // Confirming the uuid is a request, so the next activity appears only after the reply.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("file:///android_asset/dist/login/index.html?#/login_web", next.getStringExtra("url"));
        assertEquals("{\"uuid\":\"" + uuid + "\"}", Pages.delivered(next));
    }

    @Test
    public void aCodeTheScreenDoesNotTakeClosesItWithTheText() throws Exception {
        // Text that is not a platform code needs no request, so the result is set at once.
        ScanActivity activity = scan("plain text");
        assertTrue(activity.isFinishing());
        assertEquals("plain text", shadowOf(activity).getResultIntent().getStringExtra("SCAN_RESULT"));
    }

    @Test
    public void anExpiredSessionIsRefreshedAndTheCodeSentAgain() throws Exception {
        // Access tokens go but refresh tokens stay, so the first confirm gets the expired-session
        // page and reaching login_web needs a refresh and a retry.
        server.expireSessions();
        ScanActivity activity = scan("http://platform.example/qr?uuid=" + server.issueQrCode());
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertTrue(shadowOf(activity).getNextStartedActivity().getStringExtra("url").endsWith("login_web"));
    }

    @Test
    public void wrongAndUnknownCodes() throws Exception {
        // A URL without a uuid is rejected at once; an unissued uuid gets the server's 404 message
        // as a toast only after the reply, hence the await.
        scan("http://platform.example/qr?code=1");
        assertEquals("识别错误", ShadowToast.getTextOfLatestToast());
        scan("http://platform.example/qr?uuid=unknown");
        await(() -> "二维码失效".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theFlashToggleSwitchesTheTorch() {
        // Robolectric reports no flash feature by default, so the button is hidden until the
        // feature is declared before a new setup.
        assertEquals(View.GONE, Robolectric.setupActivity(ScanActivity.class).findViewById(R.id.ivFlash).getVisibility());
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        ScanActivity activity = Robolectric.setupActivity(ScanActivity.class);
        View flash = activity.findViewById(R.id.ivFlash);
        assertEquals(View.VISIBLE, flash.getVisibility());
        flash.performClick();
        Camera camera = activity.getCameraManager().getOpenCamera().getCamera();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        flash.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
    }
}
