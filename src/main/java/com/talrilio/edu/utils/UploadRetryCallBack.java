/*
 * Retries a photo upload after a token refresh succeeds by calling FaceUtil.uploadFile again with
 * the same activity, bmxxId and file, so a successful retry goes on to binding.
 */
package com.talrilio.edu.utils;

import com.talrilio.edu.ui.webview.WebViewActivity;

import java.io.File;

class UploadRetryCallBack implements FaceUtil.RefreshCallBack {
    final WebViewActivity activity;
    final String bmxxId;
    final File photoFile;

    UploadRetryCallBack(WebViewActivity activity, String bmxxId, File photoFile) {
        this.activity = activity;
        this.bmxxId = bmxxId;
        this.photoFile = photoFile;
    }

    public void onSuccess() {
        FaceUtil.uploadFile(activity, bmxxId, photoFile);
    }
}
