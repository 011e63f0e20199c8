/*
 * Runs face verification for a WebViewActivity and sends the user to the next page based on the
 * result. The capture path starts in collectInfo, which crops the environment frame.
 * verifyByPolice then checks the crop against the signed-in user's name and ID number, uploadFile
 * stores it, and bmxxBindPhoto links the stored file id to the bmxxId and opens the next web page.
 * verifyFaceOperate is a separate path: it sends the best frame for a bmxx check and opens a page
 * chosen by an operation code. verifyByPolice, uploadFile and bmxxBindPhoto treat a reply that
 * begins with an HTML doctype as a lapsed login, so they call refreshToken and repeat themselves
 * through a RefreshCallBack. The progress dialog opened in verifyByPolice stays up across the
 * chain. It is closed by toastError, by bmxxBindPhoto on a JSON reply, or by the refresh callback
 * on failure.
 */
package com.talrilio.edu.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.ImageView;

import com.ffy.cutphotolib.util.BitmapUtils;
import com.ffy.cutphotolib.util.CutPhotoUtils;
import com.google.gson.Gson;
import com.talrilio.edu.R;
import com.talrilio.edu.app.MixApplication;
import com.talrilio.edu.bean.BaseRequestResult;
import com.talrilio.edu.bean.FaceVerifyBean;
import com.talrilio.edu.bean.KSInfo;
import com.talrilio.edu.bean.UploadFileEntity;
import com.talrilio.edu.constant.AppConstant;
import com.talrilio.edu.engine.DE;
import com.talrilio.edu.net.HttpHelper;
import com.talrilio.edu.net.Urls;
import com.talrilio.edu.net.callback.ConvertUtil;
import com.talrilio.edu.net.callback.JsonCallback;
import com.talrilio.edu.single.UserInfoSingle;
import com.talrilio.edu.ui.webview.WebViewActivity;
import com.talrilio.edu.webview.module.PermissionModule;
import com.talrilio.frame.utils.ToastUtils;
import com.talrilio.frame.utils.UIUtils;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class FaceUtil {
    /**
     * Writes the image_best bytes from the intent's images map to external storage as
     * verify_best.jpg. It then fills form fields from the intent and the given name and ID number,
     * and returns 0 on every path.
     */
    public static double verify(Intent intent, String idCardName, String idCardNumber) {
        Map<String, byte[]> imgs = new HashMap<>();
        byte[] best_img_data = (byte[]) ((Map) intent.getSerializableExtra("images")).get("image_best");
        File cropImgFile = FileUtils.getFile(best_img_data, Environment.getExternalStorageDirectory().getAbsolutePath(), "verify_best.jpg");
        // A null file ends the call with a short toast and a result of 0.
        if (cropImgFile == null) {
            ToastUtils.showShort("识别失败");
            return 0;
        }
        HttpParams params = new HttpParams();
        params.put("api_key", "YOUR_API_KEY");
        params.put("api_secret", "YOUR_API_SECRET");
        params.put("comparison_type", 1);
        params.put("face_image_type", "meglive");
        params.put("idcard_name", idCardName);
        params.put("idcard_number", idCardNumber);
        params.put("delta", intent.getStringExtra("delta"));
        params.put("image_best", cropImgFile);
        return 0;
    }


    /**
     * Posts the best capture frame with the BMXX_ID global to the bmxx face check. On a successful
     * JSON result it opens the page tied to operateType; both callbacks close the dialog before
     * anything else.
     */
    public static void verifyFaceOperate(WebViewActivity activity, Intent intent, final int operateType) {
        activity.showDialog("请稍后...");
        // Reads image_best from the intent's images map and writes it to app-private storage under
        // the same file name that verifyByPolice uses.
        final File facePath = FileUtils.getFileFromPrivate((byte[]) ((Map) intent.getSerializableExtra("images")).get("image_best"), "xxzk_face.jpg");
        HttpParams params = new HttpParams();
        params.put("bmxxId", DE.getGlobalVar("BMXX_ID"));
        params.put("files", facePath);
        HttpHelper.getInstance().requestPostForm(Urls.VerifaceBmxx, params, new JsonCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                activity.dismissDialog();
                // Only HTTP 200 is parsed; any other code gives a generic load-error toast. A 200
                // whose result is not successful shows the server's message instead.
                if (response.code() == 200) {
                    BaseRequestResult baseRequestResult = ConvertUtil.fromJson(response.body(), BaseRequestResult.class);
                    if (baseRequestResult.isSuccess()) {
                        // 50003 and 50004 share the reset-password page, 50005 opens the
                        // saved-password reset page and 50006 the phone change page. 50007 opens
                        // the set-password page and also closes this activity, and 50001 logs in
                        // through PermissionModule using the USER_ID global. Any other code does
                        // nothing beyond closing the dialog.
                        switch (operateType) {
                            case 50003:
                            case 50004:
                                startActivity(activity, "login", "login_reset_psw");
                                break;
                            case 50005:
                                startActivity(activity, "login", "login_reset_save_psw");
                                break;
                            case 50006:
                                startActivity(activity, "mine", "modify_phone");
                                break;
                            case 50007:
                                startActivity(activity, "login", "set_login_psw");
                                activity.finish();
                                break;
                            case 50001:
                                PermissionModule.loginCommon(activity, DE.getGlobalVar("USER_ID"), "3party", "face", null, null);
                                break;
                            default:
                                break;
                        }
                    } else {
                        ToastUtils.showLong(baseRequestResult.getMessage());
                    }
                } else {
                    ToastUtils.showShort("加载错误");
                }
            }

            @Override
            public void onError(Response<String> response) {
                activity.dismissDialog();
                ToastUtils.showShort(response.message());
            }
        });

    }

    /**
     * Formats the route_url string resource with module and page, then opens a new WebViewActivity
     * with the result as its url extra.
     */
    private static void startActivity(Activity activity, String module, String page) {
        String url = MixApplication.getInstance().getString(R.string.route_url, module, page);
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("url", url);
        activity.startActivity(intent);
    }

    /**
     * Decodes the image_env frame from the intent and lets the user crop it through CutPhotoUtils
     * into mIvPhoto, passing 320 and 70 dp converted to pixels. The further trimmed crop is shown
     * and sent to verifyByPolice.
     */
    public static void collectInfo(final WebViewActivity activity, Intent intent, final ImageView mIvPhoto) {
        final byte[] imageEnv = (byte[]) ((Map) intent.getSerializableExtra("images")).get("image_env");
        Bitmap temBitmap = BitmapFactory.decodeByteArray(imageEnv, 0, imageEnv.length);
        int imgWidth = UIUtils.dip2Px(320);
        int imgHeight = UIUtils.dip2Px(70);
        new CutPhotoUtils().createImageTransactor(activity, temBitmap, mIvPhoto, imgWidth, imgHeight, new CutPhotoUtils.OnCutPhotoListener() {
            @Override
            public void onPhoto(Bitmap bitmap) {
                // Trims 25 dp from the left, right and top and 50 dp from the bottom. For example,
                // where dip2Px(25) is 75 and dip2Px(75) is 225, a 960 by 1200 bitmap gives a crop
                // starting at (75, 75) that is 810 wide and 975 tall.
                int estimateWidth = UIUtils.dip2Px(25);
                int optWidth = bitmap.getWidth() - estimateWidth * 2;
                Bitmap bm = BitmapUtils.createBitmap(bitmap, estimateWidth, UIUtils.dip2Px(25), optWidth, bitmap.getHeight() - UIUtils.dip2Px(75));
                // The bitmap shown here is the same one that gets verified and, on a match,
                // uploaded.
                mIvPhoto.setImageBitmap(bm);
                verifyByPolice(activity, bm);
            }
        });

    }

    /**
     * Posts the bitmap, saved to private storage, with the real name and ID card number from
     * UserInfoSingle. A match passes the same file to uploadFile under the stored bmxxId, and the
     * dialog stays open for that next step.
     */
    public static void verifyByPolice(final WebViewActivity activity, final Bitmap bitmap) {
        activity.showDialog("请稍后...");
        final File photoFile = FileUtils.getFileFromPrivate(bitmap, "xxzk_face.jpg");
        HttpParams params = new HttpParams();
        params.put("cardName", UserInfoSingle.getInstance().getRealName());
        params.put("cardNumber", UserInfoSingle.getInstance().getIdCardNumber());
        params.put("files", photoFile);
        HttpHelper.getInstance().requestPostForm(Urls.VerifyFacePolice, params, new JsonCallback<String>() {

            @Override
            public void onSuccess(Response<String> response) {
                if (response.code() == 200) {
                    // A 200 whose body starts with a newline and an HTML doctype is taken as a
                    // lapsed login. Once refreshToken succeeds, the whole check repeats with the
                    // same activity and bitmap, which writes the photo file again.
                    if (response.body().startsWith("\n" + "<!DOCTYPE html")) {
                        refreshToken(activity, new RefreshCallBack() {
                            @Override
                            public void onSuccess() {
                                verifyByPolice(activity, bitmap);
                            }
                        });
                        return;
                    }
                    FaceVerifyBean faceVerifyBean = ConvertUtil.fromJson(response.body(), FaceVerifyBean.class);
                    if (faceVerifyBean.isSuccess()) {
                        uploadFile(activity, UserInfoSingle.getInstance().getBmxxId(), photoFile);
                    } else {
                        // An empty server message falls back to the fixed mismatch text.
                        toastError(activity, TextUtils.isEmpty(faceVerifyBean.getMessage()) ? "验证身份不匹配" : faceVerifyBean.getMessage());
                    }
                } else {
                    toastError(activity, "信息采集失败");
                }

            }

            @Override
            public void onError(Response<String> response) {
                toastError(activity, "信息采集失败");
            }
        });


    }

    /**
     * Links an uploaded file id to the bmxxId as xczpId. On success it shows a toast and opens the
     * next login step with the user's details as JSON; it is package-private so BindRetryCallBack
     * can call it again.
     */
    static void bmxxBindPhoto(final WebViewActivity activity, final String bmxxId, final String fileId) {
        HttpParams params = new HttpParams();
        params.put("bmxxId", bmxxId);
        params.put("xczpId", fileId);
        HttpHelper.getInstance().requestPostForm(Urls.BmxxBindPhoto, params, new JsonCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                // Unlike verifyByPolice, the HTML check comes before both the status check and
                // dismissDialog. The dialog therefore stays up while the token is refreshed and
                // BindRetryCallBack retries the bind.
                if (response.body().startsWith("\n" + "<!DOCTYPE html")) {
                    refreshToken(activity, new BindRetryCallBack(activity, bmxxId, fileId));
                    return;
                }
                activity.dismissDialog();
                if (response.code() == 200) {
                    BaseRequestResult baseRequestResult = ConvertUtil.fromJson(response.body(), BaseRequestResult.class);
                    if (baseRequestResult.isSuccess()) {
                        ToastUtils.showShort("采集成功");
                        //采集成功后，跳转到下一个页面
                        Bundle params = new Bundle();
                        // Users who already have a password go to the confirm-info page; all
                        // others go to the set-password page.
                        boolean settingPsw = UserInfoSingle.getInstance().isSetPassword();
                        String url = activity.getString(R.string.route_url, "login", settingPsw ? "login_confirm_info" : "set_login_psw");
                        // KSInfo is filled from UserInfoSingle, not from the bmxxId argument, and
                        // is serialised as the params extra beside the url for the next web page.
                        KSInfo ksInfo = new KSInfo();
                        ksInfo.setBmxxId(UserInfoSingle.getInstance().getBmxxId());
                        ksInfo.setAccountValue(UserInfoSingle.getInstance().getAccount());
                        ksInfo.setXm(UserInfoSingle.getInstance().getRealName());
                        ksInfo.setIdCardNumber(UserInfoSingle.getInstance().getIdCardNumber());
                        ksInfo.setPhone(UserInfoSingle.getInstance().getPhone());
                        params.putString("params", ConvertUtil.toJson(ksInfo));
                        params.putString("url", url);
                        activity.startActivity(WebViewActivity.class, params);
                    } else {
                        toastError(activity, baseRequestResult.getMessage());
                    }
                } else {
                    toastError(activity, "信息采集失败");
                }
            }

            @Override
            public void onError(Response<String> response) {
                toastError(activity, "信息采集失败");
            }
        });

    }

    /**
     * Uploads the photo under the phone/photo path. A successful reply hands the first returned
     * file id to bmxxBindPhoto, so the result list must hold at least one entry.
     */
    static void uploadFile(final WebViewActivity activity, final String bmxxId, final File photoFile) {
        HttpParams params = new HttpParams();
        params.put("path", "phone/photo");
        params.put("files", photoFile);
        HttpHelper.getInstance().requestPostForm(Urls.UploadFile, params, new JsonCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                // An HTML body means the token must be refreshed; UploadRetryCallBack then repeats
                // this upload with the same bmxxId and file.
                if (response.body().startsWith("\n" + "<!DOCTYPE html")) {
                    refreshToken(activity, new UploadRetryCallBack(activity, bmxxId, photoFile));
                    return;
                }
                if (response.code() == 200) {
                    // Parsed with a plain Gson instance rather than ConvertUtil.
                    UploadFileEntity uploadFileEntity = new Gson().fromJson(response.body(), UploadFileEntity.class);
                    if (uploadFileEntity.isSuccess()) {
                        bmxxBindPhoto(activity, bmxxId, uploadFileEntity.getResult().get(0).getId());
                    } else {
                        toastError(activity, TextUtils.isEmpty(uploadFileEntity.getMessage()) ? "文件上传失败" : uploadFileEntity.getMessage());
                    }
                } else {
                    toastError(activity, "文件上传失败");
                }

            }

            @Override
            public void onError(Response<String> response) {
                toastError(activity, "文件上传失败");

            }
        });
    }

    /**
     * Every failure in the capture chain ends here, so the progress dialog opened in
     * verifyByPolice closes before the message shows.
     */
    private static void toastError(WebViewActivity activity, String errorMsg) {
        activity.dismissDialog();
        ToastUtils.showShort(errorMsg);
    }

    /**
     * Runs only after refreshToken gets a 200 and has saved the new login; implementations repeat
     * the request that hit the HTML reply.
     */
    public interface RefreshCallBack {
        void onSuccess();
    }

    /**
     * Sends a GET refresh_token grant with the app client id and secret and the stored
     * C2_REFRESH_TOKEN. LoginRefreshCallback casts context to BaseActivity on failure, so context
     * must be of that type.
     */
    public static void refreshToken(final Context context, final RefreshCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("client_id", AppConstant.C2_AUTH_CLIENT_ID);
        params.put("client_secret", AppConstant.C2_AUTH_CLIENT_SECRET);
        params.put("grant_type", "refresh_token");
        params.put("refresh_token", DE.getGlobalVar("C2_REFRESH_TOKEN"));
        HttpHelper.getInstance().requestGet(Urls.RefreshToken, params, new LoginRefreshCallback(callBack, context));
    }
}
