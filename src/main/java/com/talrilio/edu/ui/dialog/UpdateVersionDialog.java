/*
 * Presents an update prompt from an UpdateVersionBean.ResultBean, downloads the APK with OkGo when
 * the progress bar is tapped, and passes the saved file to AppUtils.startInstallApk. initView
 * fills the text and decides whether the update is mandatory. The bar's click handler then guards
 * downloadApkFile with a one-second debounce, the saved apkPath and the isClicked flag. Requests
 * are tagged "download_apk" so that onDismiss can cancel them, and the isDismiss flag it sets
 * picks which toast onError shows.
 */
package com.talrilio.edu.ui.dialog;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrilio.edu.R;
import com.talrilio.edu.bean.UpdateVersionBean;
import com.talrilio.edu.ui.view.FlikerProgressBar;
import com.talrilio.edu.utils.AppUtils;
import com.talrilio.frame.base.BaseActivity;
import com.talrilio.frame.dialog.BaseDialog;
import com.talrilio.frame.utils.MaterialDialogUtils;
import com.talrilio.frame.utils.ToastUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;

public class UpdateVersionDialog extends BaseDialog implements DialogInterface.OnDismissListener {
    private UpdateVersionBean.ResultBean resultBean;

    private ImageView mIvDelete;
    private TextView mTvContent;
    private TextView mTvVersionHint;
    FlikerProgressBar mProgressBar;
    private OnDownloadListener onDownloadListener;

    boolean isDismiss = false;
    private long currentMills = 0;

    public UpdateVersionDialog(Context context, UpdateVersionBean.ResultBean resultBean) {
        super(context);
        this.resultBean = resultBean;
        initView();
    }

    private void initView() {
        setFullScreenWidth(38, 0);
        View layout = LayoutInflater.from(getContext()).inflate(R.layout.dialog_update_version, null);
        setContentView(layout);

        mIvDelete = layout.findViewById(R.id.iv_delete);
        mTvContent = layout.findViewById(R.id.tv_content);
        mTvVersionHint = layout.findViewById(R.id.tv_version_hint);
        if (!TextUtils.isEmpty(resultBean.getDescription())) {
            mTvContent.setText(resultBean.getDescription());
        }
        mProgressBar = layout.findViewById(R.id.progress_bar);

        // The update is mandatory only when the flag is exactly "1"; "0", null or "" all give an
        // optional update. A mandatory update cannot be cancelled with back, shows view_block and
        // hides the close icon.
        boolean isMustInstall = !TextUtils.isEmpty(resultBean.getIsMustInstall())
                && TextUtils.equals(resultBean.getIsMustInstall(), "1");
        mTvVersionHint.setText(mContext.getString(R.string.update_version_hint, resultBean.getVersionName()));
        setCancelable(!isMustInstall);
        layout.findViewById(R.id.view_block).setVisibility(isMustInstall ? View.VISIBLE : View.GONE);
        mIvDelete.setVisibility(isMustInstall ? View.GONE : View.VISIBLE);
        mProgressBar.setOnClickListener(view -> {
            // Taps less than 1000 ms after the last accepted one are ignored; currentMills starts
            // at 0, so the first tap always passes.
            if (System.currentTimeMillis() - currentMills < 1000) {
                return;
            }
            currentMills = System.currentTimeMillis();
            // Once a download has finished, taps rerun the installer on the saved file instead of
            // downloading again.
            if (!TextUtils.isEmpty(apkPath)) {
                AppUtils.startInstallApk(mContext, apkPath);
                return;
            }
            // Blocks a second download while one is in flight; onError and onDenied reset the flag
            // so the user can retry.
            if (isClicked) {
                return;
            }
            isClicked = true;
            downloadApkFile();
        });
        mIvDelete.setOnClickListener(view -> {
            dismiss();
        });
        setOnDismissListener(this);
    }

    boolean isClicked = false;
    private Thread downLoadThread;
    /**
     * In the unknown-size path this counts up in steps of 8 (8, 16, …, 88, 96), then stays at 96
     * because it is above 90. It stays 0 when the server reports a size.
     */
    long progressValue = 0;

    private void downloadApkFile() {
        if (TextUtils.isEmpty(resultBean.getDownloadLink())) {
            ToastUtils.showShort("下载文件地址出错");
            return;
        }
        AndPermission.with(getContext())
                .runtime()
                .permission(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .onGranted(data -> OkGo.<File>get(resultBean.getDownloadLink())
                        .tag("download_apk")
                        .execute(new FileCallback() {

                            @Override
                            public void onSuccess(Response<File> response) {
                                // Only the unknown-size path raises progressValue, so only then is
                                // the bar jumped from 96 to a full 100 of 100. With a known size,
                                // the last downloadProgress call has already set it.
                                if (progressValue > 0) {
                                    mProgressBar.setMaxProgress(100);
                                    mProgressBar.setProgress(100);
                                }

                                OkGo.getInstance().cancelTag("download_apk");
                                apkPath = response.body().getAbsolutePath();
                                AppUtils.startInstallApk(mContext, apkPath);
                            }

                            @Override
                            public void downloadProgress(Progress progress) {
                                if (progress.totalSize <= 0) {
                                    // 总大小未知时，按固定步长推进进度
                                    mProgressBar.setMaxProgress(100);
                                    mProgressBar.setProgress(progressValue > 90 ? progressValue : (progressValue += 8));
                                    return;
                                }
                                // With a known size, the bar's maximum is the byte total and its
                                // progress is the bytes received; for example, 2,500,000 of
                                // 10,000,000 shows a quarter.
                                mProgressBar.setMaxProgress(progress.totalSize);
                                mProgressBar.setProgress(progress.currentSize);
                            }

                            @Override
                            public void onError(com.lzy.okgo.model.Response<File> response) {
                                isClicked = false;
                                mProgressBar.setFail(true);
                                ToastUtils.showShort(isDismiss ? "已取消应用版本更新" : "下载失败，请检查网络情况后重新下载。");
                            }

                        }))
                .onDenied(data -> {
                    isClicked = false;
                    // Requires the dialog to be built with a BaseActivity context, because
                    // mContext is cast for the settings prompt.
                    MaterialDialogUtils.showPermissionDialog((BaseActivity) mContext, "文件下载功能需要同意您的手机系统文件存储权限，本次检测您已拒绝，确认前去系统设置吗?");
                })
                .start();
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // The flag is set before the tagged download is cancelled, so the message check in onError
        // can see it.
        isDismiss = true;
        OkGo.getInstance().cancelTag("download_apk");
    }

    String apkPath;

    public interface OnDownloadListener {
        void success(String path);
    }
}
