/*
 * Stand-in for ZXing Lite's CaptureHelper: opens the camera when the screen resumes, decodes each
 * preview frame (NV21, its luminance plane) in the chosen formats with zxing core, hands each
 * text to the OnCaptureCallback (a text it does not take closes the screen with the text as its
 * result, "SCAN_RESULT"), and releases the camera on pause.
 */
package com.king.zxing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.king.zxing.camera.CameraManager;

import java.io.IOException;
import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

public class CaptureHelper implements Camera.PreviewCallback {
    private final Activity activity;
    private final SurfaceView surfaceView;
    private final OnCaptureCallback callback;
    private final CameraManager cameraManager = new CameraManager();
    private final MultiFormatReader reader = new MultiFormatReader();
    private final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
    private boolean playBeep;
    private boolean vibrate;
    private boolean supportVerticalCode;
    private boolean continuousScan;
    private boolean done;

    public CaptureHelper(Activity activity, SurfaceView surfaceView, OnCaptureCallback callback) {
        this.activity = activity;
        this.surfaceView = surfaceView;
        this.callback = callback;
        reader.setHints(hints);
    }

    public CaptureHelper playBeep(boolean playBeep) {
        this.playBeep = playBeep;
        return this;
    }

    public CaptureHelper vibrate(boolean vibrate) {
        this.vibrate = vibrate;
        return this;
    }

    public CaptureHelper decodeFormats(Collection<BarcodeFormat> formats) {
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        reader.setHints(hints);
        return this;
    }

    public CaptureHelper supportVerticalCode(boolean support) {
        this.supportVerticalCode = support;
        return this;
    }

    public CaptureHelper continuousScan(boolean continuousScan) {
        this.continuousScan = continuousScan;
        return this;
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    public void onResume() {
        cameraManager.open();
        Camera camera = cameraManager.getOpenCamera().getCamera();
        try {
            SurfaceHolder holder = surfaceView.getHolder();
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            e.printStackTrace();
        }
        camera.setPreviewCallback(this);
        camera.startPreview();
    }

    public void onPause() {
        cameraManager.close();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (done || data == null) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        Result result = decode(data, size.width, size.height);
        if (result == null && supportVerticalCode) {
            result = decode(rotate(data, size.width, size.height), size.height, size.width);
        }
        if (result == null) {
            return;
        }
        done = !continuousScan;
        if (vibrate) {
            Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) vibrator.vibrate(200);
        }
        if (playBeep) {
            new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 80).startTone(ToneGenerator.TONE_PROP_BEEP, 150);
        }
        if (!callback.onResultCallback(result.getText())) {
            // Not taken by the screen: it closes and hands the text back to its opener.
            activity.setResult(Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", result.getText()));
            activity.finish();
        }
    }

    private Result decode(byte[] data, int width, int height) {
        try {
            // The whole preview frame is decoded, whereas ZXing Lite by default crops to the scan
            // frame's rectangle.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            return null;
        } finally {
            reader.reset();
        }
    }

    /** The luminance plane turned a quarter clockwise. */
    private static byte[] rotate(byte[] data, int width, int height) {
        byte[] rotated = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                rotated[x * height + height - y - 1] = data[x + y * width];
            }
        }
        return rotated;
    }
}
