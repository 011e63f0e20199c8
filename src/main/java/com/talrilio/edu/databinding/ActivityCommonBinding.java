/*
 * Hand-written binding for activity_common that looks up the title text, right-side text and
 * MixWebView by id once, in the constructor.
 */
package com.talrilio.edu.databinding;

import android.view.View;
import android.widget.TextView;

import com.talrilio.edu.R;
import com.talrilio.edu.webview.MixWebView;

/** activity_common */
public class ActivityCommonBinding extends BaseBinding {
    public final TextView tvToolTitle;
    public final TextView tvRight;
    public final MixWebView webView;

    public ActivityCommonBinding(View root) {
        super(root);
        // An id the layout lacks leaves that field null.
        tvToolTitle = root.findViewById(R.id.tvToolTitle);
        tvRight = root.findViewById(R.id.tvRight);
        webView = root.findViewById(R.id.webView);
    }
}
