/*
 * Stand-in for ZXing Lite's OnCaptureCallback: gets each decoded text; true when it took the
 * result.
 */
package com.king.zxing;

public interface OnCaptureCallback {
    boolean onResultCallback(String result);
}
