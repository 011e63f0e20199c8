/*
 * Dialog button listener that confirms a pending JS alert result when clicked, which lets the
 * page's waiting alert() call return; the button index is ignored.
 */
package com.talrilio.edu.ui.home;

import android.content.DialogInterface;

import com.tencent.smtt.export.external.interfaces.JsResult;

// 确认 JS 弹窗的结果
    class JsResultConfirmListener implements DialogInterface.OnClickListener {
        final JsResult jsResult;

        JsResultConfirmListener(JsResult result) {
            jsResult = result;

        }

        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            jsResult.confirm();
        }
    }
