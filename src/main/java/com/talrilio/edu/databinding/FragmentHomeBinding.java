/*
 * The layout's root view is the MixWebView itself; any other root fails the cast.
 */
package com.talrilio.edu.databinding;

import android.view.View;

import com.talrilio.edu.webview.MixWebView;

/** fragment_home */
public class FragmentHomeBinding extends BaseBinding {
    public final MixWebView webView;

    public FragmentHomeBinding(View root) {
        super(root);
        webView = (MixWebView) root;
    }
}
