/*
 * Checks the app's helpers one test at a time. The tests cover DE's stored values and login state,
 * per-user database folders, and the JSON field helpers for records. They also cover both AES
 * helpers, zip extraction and listing, WebView settings and the native message hook.
 */
package com.talrilio.edu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.webkit.WebSettings;

import com.talrilio.edu.db.CustomPathDatabaseContext;
import com.talrilio.edu.db.DBRecord;
import com.talrilio.edu.db.RecordUtils;
import com.talrilio.edu.engine.DE;
import com.talrilio.edu.utils.AESUtil;
import com.talrilio.edu.utils.AESUtils;
import com.talrilio.edu.utils.AppUtils;
import com.talrilio.edu.utils.Builder;
import com.talrilio.edu.utils.ZipUtils;
import com.talrilio.edu.webview.JSInterface;
import com.talrilio.edu.webview.MixWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    public void deUserIdLoginStateAndPrefixedValues() {
        // Setting an empty user id is expected to leave the stored password reading "".
        DE.setUserPassword("pw");
        DE.setUserId("");
        assertEquals("", DE.getUserPassword());
        // With no user id set, getUserId falls back to the global var userId; once setUserId is
        // called, that id wins over the global.
        DE.setGlobalVar("userId", "stored");
        assertEquals("stored", DE.getUserId());
        DE.setUserId("u1");
        DE.setGlobalVar("userId", "other");
        assertEquals("u1", DE.getUserId());

        // isLogin needs both tokens: C2_ACCESS_TOKEN alone gives false, and adding SSO_TOKEN gives
        // true.
        DE.setGlobalVar("C2_ACCESS_TOKEN", "at");
        assertFalse(DE.isLogin());
        DE.setGlobalVar("SSO_TOKEN", "sso");
        assertTrue(DE.isLogin());

        // The third argument prefixes the key with the user id, so "token" for u1 is stored as
        // "u1token" and reads back either way.
        DE.setGlobalVar("token", "v", "u1");
        assertEquals("v", DE.getGlobalVar("u1token"));
        assertEquals("v", DE.getGlobalVar("token", "u1"));
        DE.clearAll();
        assertNull(DE.getGlobalVar("C2_ACCESS_TOKEN"));
        assertFalse(DE.isLogin());
    }

    @Test
    public void eachUserGetsItsOwnDatabaseFolder() {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "db");
        // The current user id decides the folder: for u2, record.db opens at dir/u2/record.db.
        for (String user : new String[]{"u1", "u2"}) {
            DE.setUserId(user);
            SQLiteOpenHelper helper = new SQLiteOpenHelper(new CustomPathDatabaseContext(RuntimeEnvironment.getApplication(), dir.getPath()), "record.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    db.execSQL("CREATE TABLE record (id INTEGER)");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
            assertEquals(new File(dir, user + "/record.db").getPath(), helper.getWritableDatabase().getPath());
            helper.close();
        }
    }

    @Test
    public void recordOtherInfo() {
        // The record's extra info is a JSON object string. putValues merges keys into it, so "a"
        // goes from x to y.
        String info = new DBRecord().putValue("a", "x", null);
        assertEquals("x", RecordUtils.getValue("a", info));
        Map<String, Object> more = new HashMap<>();
        more.put("a", "y");
        more.put("n", 3);
        info = RecordUtils.putValues(more, info);
        assertEquals("y", RecordUtils.getValue("a", info));
        // Numbers read back as Double, so the stored 3 returns as 3.0.
        assertEquals(3.0, RecordUtils.getValue("n", info));
        // A null map gives null, not the old info. The string "null" and blank text count as no
        // content, and putValue on "null" starts a new object.
        assertNull(RecordUtils.putValues(null, info));
        assertNull(RecordUtils.getValue("a", "null"));
        assertTrue(RecordUtils.getOtherInfoContentMap(" ").isEmpty());
        assertEquals("{\"b\":true}", RecordUtils.putValue("b", true, "null"));
    }

    @Test
    public void aesRoundTripsErrorsAndMain() throws Exception {
        // A 16-character key, the length AES-128 takes.
        String key = "1234567812345678";
        assertEquals("secret 文本", AESUtil.decrypt(AESUtil.encrypt("secret 文本", key), key));
        // Output of AESUtils must decrypt with AESUtil, even when the key passed to AESUtil has
        // extra characters after the first 16.
        assertEquals("{\"account\":\"a\"}", AESUtil.decrypt(AESUtils.encryptAES("{\"account\":\"a\"}", key), key + "extra"));
        assertEquals("{\"account\":\"a\"}", AESUtils.decrypt(key, AESUtils.encryptAES("{\"account\":\"a\"}", key)));
        // Each bad pair is content, key and the expected message; an empty content or key must
        // throw NullPointerException naming which one was empty.
        for (String[] bad : new String[][]{{"", key, "解密内容为空"}, {"x", "", "解密密码为空"}}) {
            try {
                AESUtil.decrypt(bad[0], bad[1]);
                fail();
            } catch (NullPointerException e) {
                assertEquals(bad[2], e.getMessage());
            }
        }
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // System.out is swapped for a UTF-8 buffer and restored in finally, so main's printed
        // ciphertext is captured even if it throws.
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            AESUtil.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertEquals("123456", AESUtil.decrypt(printed.toString("UTF-8").trim(), key));
    }

    @Test
    public void unzipKeepsEntriesInsideTheFolderAndListsEntries() throws Exception {
        File dir = Files.createTempDirectory("zip").toFile();
        File zip = new File(dir, "pages.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("dist/"));
            out.putNextEntry(new ZipEntry("dist/index.html"));
            out.write("<html/>".getBytes());
            // Followed literally, ../evil.txt would be written to dir, the target folder's parent;
            // the assertion below requires that it is not.
            out.putNextEntry(new ZipEntry("../evil.txt"));
            out.write("x".getBytes());
        }
        File target = new File(dir, "out");
        ZipUtils.UnZipFolder(zip.getPath(), target.getPath());
        assertEquals("<html/>", new String(Files.readAllBytes(new File(target, "dist/index.html").toPath())));
        assertFalse(new File(dir, "evil.txt").exists());
        // With folders included there are three entries, with dist/ listed first as "dist". With
        // false as the second argument the folder entry drops out, leaving 2.
        List<File> all = ZipUtils.GetFileList(zip.getPath(), true, true);
        assertEquals(3, all.size());
        assertEquals("dist", all.get(0).getPath());
        assertEquals(2, ZipUtils.GetFileList(zip.getPath(), false, true).size());
        try {
            // A missing archive must throw an exception whose message ends with the not-found
            // text.
            ZipUtils.UnZipFolder(new File(dir, "missing.zip").getPath(), target.getPath());
            fail();
        } catch (Exception e) {
            assertTrue(e.getMessage().endsWith("所指文件不存在"));
        }
    }

    @Test
    public void appWebViewAndNativeCalls() {
        assertTrue(AppUtils.isDebug());
        assertEquals("com.talrilio.edu", AppUtils.getAppPackageName());
        assertEquals(Builder.EnvironmentState.ONLINE, Builder.getEnvironment());
        WebSettings settings = Pages.web(new MixWebView(RuntimeEnvironment.getApplication())).getSettings();
        assertTrue(settings.getJavaScriptEnabled());
        assertTrue(settings.getDomStorageEnabled());
        assertTrue(settings.getAllowFileAccess());
        // An empty message shows no toast; a non-empty one is toasted behind a fixed prefix.
        new JSInterface().gotoNative("");
        assertNull(ShadowToast.getLatestToast());
        new JSInterface().gotoNative("hi");
        assertEquals("webview回传消息了: hi", ShadowToast.getTextOfLatestToast());
    }
}
