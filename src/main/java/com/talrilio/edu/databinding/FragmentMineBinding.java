/*
 * Expects the layout root to be the MixWebView; the constructor's cast fails otherwise.
 */
package com.talrilio.edu.databinding;

import android.view.View;

import com.talrilio.edu.webview.MixWebView;

/** fragment_mine */
public class FragmentMineBinding extends BaseBinding {
    public final MixWebView webView;

    public FragmentMineBinding(View root) {
        super(root);
        webView = (MixWebView) root;
    }
}
