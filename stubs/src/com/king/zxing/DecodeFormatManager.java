/*
 * Stand-in for ZXing Lite (com.king.zxing), which no registry here serves: the formats this app
 * asks for, over com.google.zxing:core.
 */
package com.king.zxing;

import com.google.zxing.BarcodeFormat;

import java.util.Collection;
import java.util.Collections;

public final class DecodeFormatManager {
    public static final Collection<BarcodeFormat> QR_CODE_FORMATS = Collections.singleton(BarcodeFormat.QR_CODE);
}
