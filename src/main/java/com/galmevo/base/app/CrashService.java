/*
 * Asks the user whether to upload a crash log. startThisService passes the log path in the intent,
 * and onStartCommand reads it into mPath. If the app may draw overlays, it shows a system-level
 * dialog from the service. Confirming zips the file into the outer storage directory and uploads
 * the archive; both upload callbacks stop the service, while cancelling or backing out stops it at
 * once. mDialog also marks that a request is already being handled, and the service registers
 * itself with ServiceManager between onCreate and onDestroy.
 */
package com.galmevo.base.app;

import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Window;
import android.view.WindowManager;

import com.galmevo.base.R;
import com.galmevo.base.helper.upload.CommUploadHelper;
import com.galmevo.base.helper.upload.UploadCallBack;
import com.galmevo.base.helper.upload.UploadResponse;
import com.galmevo.base.permission.WuPermission;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.wukit.ServiceManager;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.storage.IFileStore;
import com.galmevo.wukit.storage.StoreDir;
import com.galmevo.wukit.storage.StoreManager;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.PhoneInfo;
import com.galmevo.wukit.tools.system.SysUtils;
import com.galmevo.wukit.tools.system.ZipUtil;

import java.io.File;

/**
 * 处理异常情况的服务
 *
 */
public class CrashService extends Service {
    /**
     * Intent extra key under which startThisService passes the crash log path.
     */
    private final static String SF_DEBUG_FILE_PATH = "cs.crs.file";

    /**
     * Prefix of the archive name; the device UUID or a millisecond timestamp and ".zip" follow it.
     */
    private final static String SF_DEBUG_ZIP_FILE_NAME_SUFF = "android_debug_";
    /**
     * Segments passed to the upload builder's filePath.
     */
    private final static String[] SF_DEBUG_LOG_PATH = {"app_debug", "android"};


    /**
     * Crash log path from the start intent that created the dialog; showRemindDialog does nothing
     * while it is null.
     */
    private String mPath;
    /**
     * Created at most once per service instance and never reset to null, so later start requests
     * are ignored while this instance lives.
     */
    private AlertDialog mDialog;

    /**
     * 设置 window 标志
     * @param window 窗
     */
    private void setWindowFlag(Window window) {
        // A service has no activity window token, so the dialog needs a system window type.
        // TYPE_APPLICATION_OVERLAY is used from Android O, where apps can no longer use the older
        // types; TYPE_SYSTEM_ALERT below KitKat; and TYPE_TOAST in between.
        if(window != null) {
            int winFlag;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                winFlag = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    winFlag = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                } else {
                    winFlag = WindowManager.LayoutParams.TYPE_TOAST;
                }
            }
            window.setType(winFlag);
        }
    }

    /**
     * 显示 弹窗提醒
     */
    private void showRemindDialog() {
        // 弹窗 已经存在, 或 日志路径 为空
        if(mDialog != null || mPath == null) {
            return;
        }

        // Confirm only dismisses and starts the upload, so the service stays alive until an upload
        // callback stops it. The cancel button and back/outside cancel both stop the service.
        mDialog = new AlertDialog.Builder(this, R.style.CrashDialogStyle)
                .setTitle(getString(R.string.bsvw_crash_title))
                .setMessage(getString(R.string.bsvw_crash_upload_remind))
                .setNegativeButton(getString(R.string.common_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        stopSelf();
                        dialogInterface.dismiss();
                    }
                }).setPositiveButton(getString(R.string.bsvw_comm_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        zipAndUploadFile(mPath);
                        dialogInterface.dismiss();
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        stopSelf();
                    }
                }).setCancelable(true).create();

        // The window type has to be set before show(), because show() adds the window to the
        // window manager.
        setWindowFlag(mDialog.getWindow());
        mDialog.show();
    }

    /**
     * 启动服务
     * @param context 上下文
     * @param path 异常文件路径
     */
    public static void startThisService(Context context, @NonNull String path) {
        Intent it = new Intent(context, CrashService.class);
        it.putExtra(SF_DEBUG_FILE_PATH, path);
        // From Android O, a background app cannot start a plain service, so startForegroundService
        // is used. The started service must then call startForeground promptly, which onCreate
        // does.
        if (PhoneInfo.AndroidSDK < Build.VERSION_CODES.O) {
            context.startService(it);
        } else {
            context.startForegroundService(it);
        }
    }

    /**
     * 上传压缩包
     */
    private void uploadDebug(String zipPath) {
        CommUploadHelper.UrlBuilder builder = new CommUploadHelper.UrlBuilder("post");
        builder.filePath(SF_DEBUG_LOG_PATH).uploadFile(new File(zipPath));
        // Success and error both call stopSelf, so the service ends after one upload attempt
        // whatever the outcome.
        CommUploadHelper.getHelper().upload(builder, new UploadCallBack() {
            @Override
            public void onSuccess(UploadResponse response) {
                Log.Tools.d(response.toString());
                stopSelf();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                stopSelf();
            }
        });
    }

    /**
     * 异步压缩文件并上传
     * @param path 文件路径
     */
    private void zipAndUploadFile(final String path) {
        Log.Tools.d("crash file zip start: path = " + path);
        if (path == null) {
            return;
        }

        IFileStore fs = StoreManager.getInstance().getCustomFileInterface(StoreDir.OUTER);
        // The archive is named android_debug_<uuid>.zip in the outer store's current directory.
        // The current time in milliseconds replaces the UUID when none is available.
        String uuid = SysUtils.Phone.getPhoneUUID(getApplicationContext());
        if (SysUtils.Text.isEmpty(uuid)) {
            uuid = String.valueOf(System.currentTimeMillis());
        }
        String zipFilePath = new File(fs.getCurrentFile(),
                SF_DEBUG_ZIP_FILE_NAME_SUFF + uuid + ".zip").getAbsolutePath();
        // The upload starts only from the zip success callback, using the destination path it
        // reports.
        SysUtils.Zip.zip(path, zipFilePath, new ZipUtil.CallBack() {
            @Override
            public void onSuccess(@NonNull ZipUtil.ZipParams params) {
                uploadDebug(params.destFile);
            }
        });
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service works only through start commands.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Pairs with startForegroundService in startThisService; the notification id is this
        // instance's hash code.
        if (PhoneInfo.AndroidSDK >= Build.VERSION_CODES.O) {
            // android 8.0以上，startForegroundService后要求必须显示一个通知，否则报错
            startForeground(hashCode(), ShareData.sNotifyChannelManager.createEmptyNotify());
        }

        Log.Tools.d("crash service onCreate");

        ServiceManager.getsInstance().add(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Dismisses a dialog still on screen so its overlay window does not outlive the service.
        if(mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }

        ServiceManager.getsInstance().remove(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.Tools.d("crash service onStartCommand");
        // Only the first start with an intent is handled. A repeat start while a dialog exists is
        // ignored, and a restart with a null intent calls stopSelf.
        if(mDialog == null && intent != null) {
            mPath = intent.getStringExtra(SF_DEBUG_FILE_PATH);
            if(mPath == null) {
                Log.Tools.d("crash service zip log path is null");
                // 没有日志文件路径，此时继续运行无意义，所以直接停止服务
                stopSelf();
            } else {
                Log.Tools.d("crash service zip log path: " + mPath);
                // 检查浮动窗权限
                if (WuPermission.checkSystemAlertWindow(this)) {
                    showRemindDialog();
                } else {
                    AlertToast.showAlert(this, ThemeManager.getString(R.string.fmwk_err_app));
                    stopSelf();
                }
            }
        } else {
            // 没有启动参数，此时继续运行无意义，所以直接停止服务；已经存在弹窗时保留服务
            if (mDialog == null) {
                stopSelf();
            }
        }
        // Service's default return value is START_STICKY for current targets, which is how a
        // restart with a null intent can arrive here.
        return super.onStartCommand(intent, flags, startId);
    }
}
