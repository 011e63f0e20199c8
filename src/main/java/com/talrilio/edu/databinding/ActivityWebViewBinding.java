/*
 * Same lookup pattern for activity_web_view, adding the title bar container and back icon views.
 */
package com.talrilio.edu.databinding;

import android.view.View;
import android.widget.TextView;

import com.talrilio.edu.R;
import com.talrilio.edu.webview.MixWebView;

/** activity_web_view */
public class ActivityWebViewBinding extends BaseBinding {
    public final View titleBar;
    public final View ivToolBack;
    public final TextView tvToolTitle;
    public final TextView tvRight;
    public final MixWebView webView;

    public ActivityWebViewBinding(View root) {
        super(root);
        // Each lookup runs once here; an id absent from the layout leaves its field null, and
        // later accesses then fail.
        titleBar = root.findViewById(R.id.titleBar);
        ivToolBack = root.findViewById(R.id.ivToolBack);
        tvToolTitle = root.findViewById(R.id.tvToolTitle);
        tvRight = root.findViewById(R.id.tvRight);
        webView = root.findViewById(R.id.webView);
    }
}
