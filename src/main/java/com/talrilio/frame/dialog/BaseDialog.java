/*
 * A dialog base without a title bar. setFullScreenWidth sizes the window to the screen width minus
 * the side margins and moves it vertically.
 */
package com.talrilio.frame.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.WindowManager;

import com.talrilio.frame.utils.UIUtils;

public class BaseDialog extends Dialog {
    protected Context mContext;

    public BaseDialog(Context context) {
        super(context);
        mContext = context;
        // requestWindowFeature must run before any content is set, so it is done in the
        // constructor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * 对话框宽度为屏幕宽度减去左右各 horizontalDp 的边距，verticalDp 为纵向偏移
     */
    public void setFullScreenWidth(int horizontalDp, int verticalDp) {
        Window window = getWindow();
        // 先装好窗口的视图：之后的 setContentView 不再把浮动窗口重设为 WRAP_CONTENT
        window.getDecorView();
        // Colour 0 is fully transparent; it replaces the default window background, so only the
        // layout's own background shows.
        window.setBackgroundDrawable(new ColorDrawable(0));
        WindowManager.LayoutParams lp = window.getAttributes();
        // Example: on a screen 1080 pixels wide at density 3, horizontalDp 20 gives 60 pixels per
        // side, so the width is 1080 − 120 = 960 pixels.
        lp.width = mContext.getResources().getDisplayMetrics().widthPixels - 2 * UIUtils.dip2Px(horizontalDp);
        lp.y = UIUtils.dip2Px(verticalDp);
        window.setAttributes(lp);
    }
}
