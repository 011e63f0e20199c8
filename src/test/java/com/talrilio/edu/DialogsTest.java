/*
 * Drives the app's update and payment dialogs and its drop-down menu under Robolectric, with a
 * fresh MainActivity and a local stub server for each test. The update tests share one path.
 * update() turns a JSON version record into a shown UpdateVersionDialog, and a tap on its progress
 * bar starts a download from the stub. Pages.await then polls until the flow ends in an installer
 * intent, a settings intent or a toast. Tests steer the stub through its holdDownload latch and
 * requestCount field, and the stub is stopped after every test.
 */
package com.talrilio.edu;

import static com.talrilio.edu.Pages.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talrilio.edu.bean.DropMenuBean;
import com.talrilio.edu.bean.UpdateVersionBean;
import com.talrilio.edu.ui.dialog.PaySuccessDialog;
import com.talrilio.edu.ui.dialog.UpdateVersionDialog;
import com.talrilio.edu.ui.view.DropDownMenu;
import com.talrilio.edu.ui.view.FlikerProgressBar;
import com.talrilio.edu.ui.MainActivity;

import androidx.appcompat.app.AlertDialog;

import com.yanzhenjie.permission.bridge.BridgeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import stubserver.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    private PlatformServer server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = Pages.startServer();
        Application app = RuntimeEnvironment.getApplication();
        // Storage permissions are granted up front so a tap on the progress bar goes straight to
        // the download; deniedStorageAsksToOpenTheSettings revokes them to take the other branch.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = Robolectric.setupActivity(MainActivity.class);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Builds and shows an update dialog for version 1.0.6. link and mustInstall are pasted into
     * the JSON unescaped, so neither may contain a quote. mustInstall "0" gives a closable dialog
     * and "1" a forced one.
     */
    private UpdateVersionDialog update(String link, String mustInstall) {
        String json = "{\"versionName\":\"1.0.6\",\"description\":\"修复问题\",\"downloadLink\":\"" + link + "\",\"isMustInstall\":\"" + mustInstall + "\"}";
        UpdateVersionDialog dialog = new UpdateVersionDialog(activity, new Gson().fromJson(json, UpdateVersionBean.ResultBean.class));
        dialog.show();
        return dialog;
    }

    private static String text(UpdateVersionDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void updateDownloadsWithProgressAndInstalls() {
        // With package installs allowed, the finished download opens the installer rather than the
        // unknown-sources settings.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        UpdateVersionDialog dialog = update(BuildConfig.PLATFORM_URL + "/download/edu.apk", "0");
        assertEquals("发现新版本 V1.0.6", text(dialog, R.id.tv_version_hint));
        assertEquals("修复问题", text(dialog, R.id.tv_content));
        FlikerProgressBar bar = dialog.findViewById(R.id.progress_bar);
        bar.performClick();
        // The download runs off the main thread, so the test polls for an activity start instead
        // of asserting right after the click.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("100%", bar.getText());
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The installer receives a FileProvider content URI rather than a file path, with edu.apk
        // from the link under external/download.
        assertEquals("content://com.talrilio.edu.fileprovider/external/download/edu.apk", install.getData().toString());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void closingTheDialogCancelsItsDownload() {
        // A latch of count 1 holds back the stub's download response until countDown below, so the
        // dialog can be closed mid-transfer.
        server.holdDownload = new CountDownLatch(1);
        UpdateVersionDialog dialog = update(BuildConfig.PLATFORM_URL + "/download/edu.apk", "0");
        FlikerProgressBar bar = dialog.findViewById(R.id.progress_bar);
        bar.performClick();
        // A percent sign in the bar shows the download has started, so the close tap lands while
        // it is running.
        await(() -> bar.getText().endsWith("%"));
        dialog.findViewById(R.id.iv_delete).performClick();
        shadowOf(activity.getMainLooper()).idle();
        server.holdDownload.countDown();
        await(() -> "已取消应用版本更新".equals(ShadowToast.getTextOfLatestToast()));
        // No installer may start, even though the stub finishes sending the file after the close.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * At 320dp and mdpi one dp is one pixel, so 320 - 2 × 38 = 244 pixels; both dialog classes
     * must use that width.
     */
    @Test
    @Config(qualifiers = "w320dp-mdpi")
    public void dialogsAreTheScreensWidthLess38dpEachSide() {
        for (Dialog dialog : new Dialog[]{new PaySuccessDialog(activity), update("x", "0")}) {
            dialog.show();
            assertEquals(244, dialog.getWindow().getAttributes().width);
        }
    }

    @Test
    public void installsNotAllowedOpenTheUnknownSourcesSettings() {
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(false);
        UpdateVersionDialog dialog = update(BuildConfig.PLATFORM_URL + "/download/edu.apk", "0");
        dialog.findViewById(R.id.progress_bar).performClick();
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void downloadErrorsShowAndASecondTapTriesAgain() throws Exception {
        // An empty link gives its toast synchronously on the tap, so no await is needed.
        update("", "0").findViewById(R.id.progress_bar).performClick();
        assertEquals("下载文件地址出错", ShadowToast.getTextOfLatestToast());

        UpdateVersionDialog dialog = update(BuildConfig.PLATFORM_URL + "/download/missing.txt", "0");
        FlikerProgressBar bar = dialog.findViewById(R.id.progress_bar);
        bar.performClick();
        await(() -> "下载失败，点击重试".equals(bar.getText()));
        assertEquals("下载失败，请检查网络情况后重新下载。", ShadowToast.getTextOfLatestToast());
        int requests = server.requestCount;
        // Both the Robolectric clock and wall time move past a second before the second tap, which
        // must send exactly one new request to the stub.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        Thread.sleep(1100);
        bar.performClick();
        await(() -> server.requestCount == requests + 1);
    }

    @Test
    public void deniedStorageAsksToOpenTheSettings() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        update(BuildConfig.PLATFORM_URL + "/download/edu.apk", "0").findViewById(R.id.progress_bar).performClick();
        // The permission request intent is read from the application's shadow, and BridgeActivity
        // is built from it.
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        BridgeActivity bridge = Robolectric.buildActivity(BridgeActivity.class, request).setup().get();
        // Empty permission and result arrays are expected to count as a refusal that leads to the
        // AlertDialog.
        bridge.onRequestPermissionsResult(0, new String[0], new int[0]);
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.talrilio.edu", settings.getDataString());
    }

    @Test
    public void aForcedUpdateCannotBeClosed() {
        UpdateVersionDialog dialog = update("x", "1");
        // A forced update hides the close icon, shows view_block and is not cancelable.
        assertEquals(View.GONE, dialog.findViewById(R.id.iv_delete).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.view_block).getVisibility());
        assertFalse(shadowOf(dialog).isCancelable());
    }

    @Test
    public void paySuccessShowsAndCloses() {
        PaySuccessDialog dialog = new PaySuccessDialog(activity);
        dialog.show();
        assertSame(dialog, ShadowDialog.getLatestDialog());
        dialog.findViewById(R.id.iv_delete).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void dropDownMenuMarksThePickedItem() {
        // Each menu type gets a new list, listener and menu, so selection flags from the first
        // pass can't carry over.
        for (int type : new int[]{DropDownMenu.ORGZ_TYPE, DropDownMenu.HELP_TYPE}) {
            List<DropMenuBean> items = Arrays.asList(new Gson().fromJson("[{\"text\":\"一中\"},{\"text\":\"二中\"}]", DropMenuBean[].class));
            DropDownMenuListener picked = new DropDownMenuListener();
            DropDownMenu menu = new DropDownMenu(type, activity).setData(items);
            menu.setOnItemSelectListener(picked);
            menu.showPopupWindow(activity.findViewById(R.id.tabs));
            assertTrue(menu.isShowing());
            ListView list = menu.getContentView().findViewById(R.id.listview);
            // The shadow ListView has no item views until populateItems builds them, and
            // performItemClick needs them.
            shadowOf(list).populateItems();
            // Position 1 is the second item. The menu must flag that bean, pass the same instance
            // to the listener and dismiss itself.
            shadowOf(list).performItemClick(1);
            assertTrue(items.get(1).isSelected());
            assertSame(items.get(1), picked.item);
            assertFalse(menu.isShowing());
        }
    }

    /**
     * Keeps the last item the menu reported so the test can compare it by identity; it stays null
     * if nothing is picked.
     */
    private static class DropDownMenuListener implements DropDownMenu.OnItemSelectListener {
        DropMenuBean item;

        @Override
        public void onItemSelected(DropMenuBean itemBean) {
            item = itemBean;
        }
    }
}
