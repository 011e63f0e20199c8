/*
 * Stand-in for ZXing Lite's CameraConfigurationUtils: the torch through the flash mode.
 */
package com.king.zxing.camera;

import android.hardware.Camera;

public final class CameraConfigurationUtils {

    public static void setTorch(Camera.Parameters parameters, boolean on) {
        parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
    }
}
