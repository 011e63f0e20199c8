/*
 * Shows an alert whose confirm button opens this app's page in system settings, where a denied
 * permission can be granted; the cancel button only closes the alert.
 */
package com.talrilio.frame.utils;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import com.talrilio.frame.base.BaseActivity;

public class MaterialDialogUtils {

    /**
     * 权限被拒绝时提示，确认后打开本应用的系统设置页
     */
    public static AlertDialog showPermissionDialog(BaseActivity activity, String message) {
        // The shown dialog is returned so that the caller can dismiss it. The "package:" URI tells
        // the settings action which app's details page to open.
        return new AlertDialog.Builder(activity)
                .setMessage(message)
                .setNegativeButton("取消", null)
                .setPositiveButton("确认", (dialog, which) -> activity.startActivity(
                        new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.getPackageName()))))
                .show();
    }
}
