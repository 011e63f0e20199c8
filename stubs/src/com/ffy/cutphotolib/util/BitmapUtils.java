/*
 * Stand-in for the cut-photo library's BitmapUtils: cuts a rectangle out of a bitmap.
 */
package com.ffy.cutphotolib.util;

import android.graphics.Bitmap;

public class BitmapUtils {

    public static Bitmap createBitmap(Bitmap bitmap, int x, int y, int width, int height) {
        return Bitmap.createBitmap(bitmap, x, y, width, height);
    }
}
