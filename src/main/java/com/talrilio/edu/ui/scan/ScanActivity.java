/*
 * Scans QR codes with the camera. When a scanned URL's query starts with a uuid parameter, it
 * sends that uuid to the platform's qrcode endpoint and then opens the login web page with it.
 * initData sets up the capture helper and hides the flash button on devices that report no camera
 * flash. onResultCallback checks the result and calls scanUUID, which prepares cookies and sends
 * the request. The response leads to a token refresh and retry, to WebViewActivity, or to a toast.
 * Every outcome except the retry closes the activity. The flash button switches the torch through
 * the open camera's parameters.
 */
package com.talrilio.edu.ui.scan;

import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.king.zxing.DecodeFormatManager;
import com.king.zxing.camera.CameraConfigurationUtils;
import com.talrilio.edu.R;
import com.talrilio.edu.bean.ScanBean;
import com.talrilio.edu.engine.DE;
import com.talrilio.edu.net.HttpHelper;
import com.talrilio.edu.net.Urls;
import com.talrilio.edu.net.callback.ConvertUtil;
import com.talrilio.edu.net.callback.JsonCallback;
import com.talrilio.edu.ui.webview.WebViewActivity;
import com.talrilio.frame.utils.ToastUtils;
import com.lzy.okgo.model.Response;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;

public class ScanActivity extends CaptureActivity {
    private View ivFlash;

    @Override
    public void initData() {
        super.initData();

        backViewFinish(R.id.ivToolBack);

        ivFlash = findViewById(R.id.ivFlash);
        if (!hasTorch()) {
            ivFlash.setVisibility(View.GONE);
        }

        // isContinuousScan is declared below, but field initializers run at construction, so it is
        // already false here and each scan is handled once.
        getCaptureHelper()
                .playBeep(false)
                .vibrate(true)
                .decodeFormats(DecodeFormatManager.QR_CODE_FORMATS)//设置只识别二维码会提升速度
                .supportVerticalCode(true)//识别竖屏条码
                .continuousScan(isContinuousScan);
    }

    private boolean isContinuousScan = false;

    public boolean hasTorch() {
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    @Override
    public boolean onResultCallback(String result) {
        Log.i("FAN", "onResultCallback: result---> " + result);
        if (!TextUtils.isEmpty(result)) {
            if (result.startsWith("http")) {
                String[] urlParts = result.split("\\?");
                if (urlParts.length > 1) {
                    String query = urlParts[1];
                    if (query.startsWith("uuid=")) {
                        // This check rejects an empty value: "uuid=" splits into ["uuid"] (length
                        // 1) and shows the error, while "uuid=ab" splits into two parts.
                        String[] queryParts = query.split("=");
                        if (queryParts.length > 1) {
                            // The uuid parameter's value: for "uuid=ab&x=1" it is "ab".
                            String uuid = Uri.parse(result).getQueryParameter("uuid");
                            scanUUID(uuid);
                        } else {
                            ToastUtils.showShort("识别错误");
                        }
                    } else {
                        ToastUtils.showShort("识别错误");
                    }
                }
            }
        }
        // The base class still receives every result, whether or not a uuid was found.
        return super.onResultCallback(result);
    }

    private void scanUUID(final String uuid) {
        // Session cookies are cleared, then the stored cookie (when there is one) and the C2AT
        // token are set for Api_Platform before the request, so the call carries them.
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie();
        if (DE.getGlobalVar("C2_COOKIE") != null)
            cookieManager.setCookie(Urls.Api_Platform, DE.getGlobalVar("C2_COOKIE"));
        cookieManager.setCookie(Urls.Api_Platform, "C2AT=" + DE.getGlobalVar("C2_ACCESS_TOKEN"));
        // sync pushes the cookie changes to storage before the request is sent.
        CookieSyncManager.getInstance().sync();

        // The uuid goes into the URL as the last path segment of /oauth2/qrcode/.
        HttpHelper.getInstance().requestGetSynCookie(this,
                Urls.Api_Platform + "/oauth2/qrcode/" + uuid, Urls.headers, new JsonCallback<String>() {

                    @Override
                    public void onSuccess(Response<String> response) {

                        // A body starting with an HTML doctype triggers a token refresh and a
                        // retry with the same uuid.
                        if (response.body().startsWith("\n<!DOCTYPE html")) {
                            // The retry runs scanUUID again, so the cookies are rebuilt with the
                            // refreshed token. finish is skipped on this branch, so the screen
                            // stays open while retrying, and each further HTML reply starts
                            // another refresh.
                            HttpHelper.getInstance().refreshToken(ScanActivity.this, () -> {
                                scanUUID(uuid);
                            });
                            return;
                        } else if (response.code() == 200) {
                            Bundle bundle = new Bundle();
                            ScanBean bean = new ScanBean(uuid);
                            // The uuid is wrapped in a ScanBean and sent as JSON under "params" to
                            // the route_url page formatted with "login" and "login_web".
                            bundle.putString("params", ConvertUtil.toJson(bean));
                            bundle.putString("url", getString(R.string.route_url, "login", "login_web"));
                            startActivity(WebViewActivity.class, bundle);
                        } else {
                            ToastUtils.showShort("二维码失效");
                        }
                        // Reached after the success case and after a non-200 code, so the scanner
                        // closes once a definite answer arrives.
                        finish();
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // A failed request shows a toast and also closes the scanner, with no
                        // retry.
                        ToastUtils.showShort("加载数据错误");
                        finish();
                    }
                });

    }

    public void onClick(View view) {
        // Only the flash view is handled here.
        if (view.getId() == R.id.ivFlash) {
            clickFlash(view);
        }
    }

    private void clickFlash(View view) {
        // The view's selected state tracks the torch. Tapping an unselected button turns the torch
        // on and marks the button selected.
        boolean isSelected = view.isSelected();
        setTorch(!isSelected);
        view.setSelected(!isSelected);
    }

    /**
     * 打开或关闭闪关灯
     */
    public void setTorch(boolean newSetting) {
        try {
            // The torch is changed by reading the open camera's parameters, setting the torch mode
            // on them, and writing them back. Any exception, for example when no camera is open,
            // is only printed, and the caller is not told.
            Camera mCamera = getCameraManager().getOpenCamera().getCamera();
            Camera.Parameters parameters = mCamera.getParameters();
            CameraConfigurationUtils.setTorch(parameters, newSetting);
            mCamera.setParameters(parameters);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
