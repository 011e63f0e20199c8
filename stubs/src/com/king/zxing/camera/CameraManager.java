/*
 * Stand-in for ZXing Lite's CameraManager: holds the camera the CaptureHelper opened.
 */
package com.king.zxing.camera;

import android.hardware.Camera;

public class CameraManager {
    private OpenCamera openCamera;

    public OpenCamera getOpenCamera() {
        return openCamera;
    }

    public void open() {
        if (openCamera == null) {
            // Camera.open() is used with its parameters untouched; ZXing Lite also sets the
            // preview size and focus mode.
            openCamera = new OpenCamera(Camera.open());
        }
    }

    public void close() {
        if (openCamera != null) {
            openCamera.getCamera().setPreviewCallback(null);
            openCamera.getCamera().stopPreview();
            openCamera.getCamera().release();
            openCamera = null;
        }
    }

    public static class OpenCamera {
        private final Camera camera;

        OpenCamera(Camera camera) {
            this.camera = camera;
        }

        public Camera getCamera() {
            return camera;
        }
    }
}
