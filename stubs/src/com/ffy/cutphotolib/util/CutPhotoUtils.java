/*
 * Stand-in for the cut-photo library (com.ffy.cutphotolib), which no registry here serves: shows
 * the frame and hands on its centre cut to the asked width:height proportion, at the frame's own
 * resolution (the crop gesture is the user's; FaceUtil trims 75dp off the cut's height, so the cut
 * is not scaled down to the box).
 */
package com.ffy.cutphotolib.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ImageView;

public class CutPhotoUtils {

    public void createImageTransactor(Activity activity, Bitmap bitmap, ImageView imageView, int width, int height, OnCutPhotoListener listener) {
        imageView.setImageBitmap(bitmap);
        int cutWidth = bitmap.getWidth();
        int cutHeight = cutWidth * height / width;
        if (cutHeight > bitmap.getHeight()) {
            cutHeight = bitmap.getHeight();
            cutWidth = cutHeight * width / height;
        }
        Bitmap cut = BitmapUtils.createBitmap(bitmap, (bitmap.getWidth() - cutWidth) / 2, (bitmap.getHeight() - cutHeight) / 2, cutWidth, cutHeight);
        listener.onPhoto(cut);
    }

    public interface OnCutPhotoListener {
        void onPhoto(Bitmap bitmap);
    }
}
