package com.talrilio.edu.ui.webview;

import android.content.DialogInterface;

import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.WebChromeClient;

class JsResultConfirmListener implements  android.content.DialogInterface.OnClickListener
{
final JsResult jsResult;
final WebChromeClient outer;

 JsResultConfirmListener(WebChromeClient webviewclient,
        JsResult jsresult)
{
    outer = webviewclient;
    jsResult = jsresult;
}

public void onClick(DialogInterface dialoginterface, int i)
{
    jsResult.confirm();
}
}
