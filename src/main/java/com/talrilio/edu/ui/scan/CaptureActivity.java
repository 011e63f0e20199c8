/*
 * Camera scanning screen: a CaptureHelper is built over the layout's SurfaceView, with this
 * activity as its result callback, and it follows the activity's resume and pause.
 */
package com.talrilio.edu.ui.scan;

import android.os.Bundle;
import android.view.SurfaceView;

import androidx.databinding.ViewDataBinding;

import com.king.zxing.CaptureHelper;
import com.king.zxing.OnCaptureCallback;
import com.king.zxing.camera.CameraManager;
import com.talrilio.edu.R;
import com.talrilio.frame.base.BaseActivity;
import com.talrilio.frame.base.BaseViewModel;

/**
 * 扫码页：相机预览，识别结果交给 onResultCallback
 */
public class CaptureActivity extends BaseActivity<ViewDataBinding, BaseViewModel> implements OnCaptureCallback {
    private CaptureHelper captureHelper;

    @Override
    public int initContentView(Bundle savedInstanceState) {
        return R.layout.activity_capture;
    }

    @Override
    public int initVariableId() {
        return 0;
    }

    @Override
    public void initData() {
        SurfaceView surfaceView = findViewById(R.id.surfaceView);
        // Created only in initData; getCameraManager dereferences it, so it must not be called
        // before then.
        captureHelper = new CaptureHelper(this, surfaceView, this);
    }

    public CaptureHelper getCaptureHelper() {
        return captureHelper;
    }

    public CameraManager getCameraManager() {
        return captureHelper.getCameraManager();
    }

    @Override
    public boolean onResultCallback(String result) {
        // The scanned text is ignored here, and false is returned to the helper.
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The helper resumes after super.onResume and, in onPause, pauses before super.onPause,
        // mirroring the activity's lifecycle order.
        captureHelper.onResume();
    }

    @Override
    protected void onPause() {
        captureHelper.onPause();
        super.onPause();
    }
}
