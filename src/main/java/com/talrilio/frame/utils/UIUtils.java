/*
 * Converts dp to pixels with the screen density and rounds to the nearest pixel: 10.5 dp at
 * density 2 gives (int)(21 + 0.5) = 21, and 10 dp at 1.5 gives 15.
 */
package com.talrilio.frame.utils;

import com.talrilio.frame.base.BaseApplication;

public class UIUtils {

    public static int dip2Px(float dp) {
        float density = BaseApplication.getInstance().getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
