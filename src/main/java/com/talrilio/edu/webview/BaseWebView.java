/*
 * Subclasses the com.tencent.smtt.sdk WebView and only forwards its three constructors, so the app
 * has one WebView type to create in code or to inflate from XML through the AttributeSet
 * constructor.
 */
package com.talrilio.edu.webview;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;

public class BaseWebView extends WebView {

    public BaseWebView(Context context) {
        super(context);
    }

    public BaseWebView(Context context, boolean fullWindow) {
        super(context, fullWindow);
    }

    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
