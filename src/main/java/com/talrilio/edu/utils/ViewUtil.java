/*
 * View helpers: switch a view between visible and gone, get a LayoutInflater for a context, and
 * convert dp to pixels through UIUtils.
 */
package com.talrilio.edu.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.talrilio.frame.utils.UIUtils;

public class ViewUtil {

    public static void showGoneView(View view, boolean show) {
        // GONE, unlike INVISIBLE, also gives up the view's space in the layout.
        view.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public static LayoutInflater getLayoutInflater(Context context) {
        return LayoutInflater.from(context);
    }

    public static int dip2px(int dp) {
        return UIUtils.dip2Px(dp);
    }
}
