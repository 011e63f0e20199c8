/*
 * Root view is the MixWebView itself, so a different layout root throws ClassCastException.
 */
package com.talrilio.edu.databinding;

import android.view.View;

import com.talrilio.edu.webview.MixWebView;

/** fragment_ks_news */
public class FragmentKsNewsBinding extends BaseBinding {
    public final MixWebView webView;

    public FragmentKsNewsBinding(View root) {
        super(root);
        webView = (MixWebView) root;
    }
}
