/*
 * Retries binding an uploaded file id to a bmxxId by calling FaceUtil.bmxxBindPhoto again with the
 * saved activity and ids once a token refresh succeeds.
 */
package com.talrilio.edu.utils;

import com.talrilio.edu.ui.webview.WebViewActivity;

class BindRetryCallBack implements FaceUtil.RefreshCallBack {
    final WebViewActivity activity;
    final String bmxxId;
    final String fileId;

    BindRetryCallBack(WebViewActivity activity, String bmxxId, String fileId) {
        this.activity = activity;
        this.bmxxId = bmxxId;
        this.fileId = fileId;
    }

    public void onSuccess() {
        FaceUtil.bmxxBindPhoto(activity, bmxxId, fileId);
    }
}
