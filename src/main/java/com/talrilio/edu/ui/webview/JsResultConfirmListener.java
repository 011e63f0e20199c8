/*
 * Dialog click listener that confirms the held JavaScript dialog result when a button wired to it
 * is pressed.
 */
package com.talrilio.edu.ui.webview;

import android.content.DialogInterface;

import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.WebChromeClient;

class JsResultConfirmListener implements  android.content.DialogInterface.OnClickListener
{
final JsResult jsResult;
final WebChromeClient outer;

 JsResultConfirmListener(WebChromeClient client,
        JsResult result)
{
    outer = client;
    jsResult = result;
}

/**
 * The button index is ignored, so every button using this listener confirms.
 */
public void onClick(DialogInterface dialogInterface, int i)
{
    jsResult.confirm();
}
}
