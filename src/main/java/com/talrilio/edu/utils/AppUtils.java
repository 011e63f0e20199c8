/*
 * App-level helpers for installing a downloaded APK, reading this app's package name from the
 * application singleton and checking whether the build type is debug. startInstallApk checks the
 * install permission on Android 8 and later and then hands off to installApk.
 */
package com.talrilio.edu.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.talrilio.edu.BuildConfig;
import com.talrilio.edu.app.MixApplication;

import java.io.File;

/**
 * <pre>
 *     desc   : app工具
 * </pre>
 */
public class AppUtils {

    /**
     * On Android 8 and later without the unknown-sources permission, this only opens the settings
     * page and does not install. The caller must invoke it again once the user grants access.
     */
    public static void startInstallApk(Context context, String filePath) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean hasInstallPermission = MixApplication.getInstance().getPackageManager().canRequestPackageInstalls();
            if (hasInstallPermission) {
                installApk(context, filePath);
            } else {
                // The "package:" URI points the settings screen at this app's own entry.
                Uri packageURI = Uri.parse("package:" + getAppPackageName());
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                context.startActivity(intent);
            }
        } else {
            installApk(context, filePath);
        }
    }

    public static void installApk(Context context, String filePath) {
        File apkFile = new File(filePath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri apkUri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            apkUri = FileProvider.getUriForFile(context, getAppPackageName() + ".fileprovider", apkFile);
            // setFlags replaces all flags, so the NEW_TASK flag is added afterwards; the read
            // grant lets the installer open the content URI.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        } else {
            apkUri = Uri.fromFile(apkFile);
        }
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        // NEW_TASK lets a non-activity context start the installer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 获取app包名
     */
    public static String getAppPackageName() {
        return MixApplication.getInstance().getPackageName();
    }

    /**
     * 根据BuildConfig的构建类型判断是否为debug
     */
    public static boolean isDebug() {
        // Only the exact build type "debug" gives true; "release" or any custom type gives false.
        boolean isDebug = false;
        try {
            isDebug = TextUtils.equals(BuildConfig.BUILD_TYPE, "debug");
        } catch (Exception e) {
            isDebug = false;
        }
        return isDebug;
    }
}
