/*
 * Stand-in for ZXing Lite's OnCaptureCallback: gets each decoded text; true when it took the
 * result, false to have the scan screen close and return the text.
 */
package com.king.zxing;

public interface OnCaptureCallback {
    boolean onResultCallback(String result);
}
