/*
 * Runs as a started service after a crash: the caller passes a log path through startThisService,
 * and onStartCommand shows a dialog asking whether to upload it. Confirming zips the path into a
 * debug file built by CrashHandler and uploads the zip through DetectHttpHelper. Cancelling, a
 * failed zip or the end of the upload stops the service. The dialog uses a system-level window
 * type so it can appear without an activity, and onDestroy dismisses it if it is still visible.
 */
package com.galmevo.airplug.service;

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

import com.ixnezo.utils.CrashHandler;
import com.ixnezo.utils.Log;
import com.galmevo.airplug.R;
import com.galmevo.airplug.detect.DetectHelper;
import com.galmevo.airplug.detect.DetectHttpHelper;
import com.galmevo.airplug.detect.ZipHelper;
import com.galmevo.rf.hutlon.view.tools.ProtraitResponse;

import java.io.File;

/**
 * <p>说明: 崩溃后提示用户打包并上传日志文件</p>
 */
public class CrashService extends Service {

    /**
     * Prefix passed to DetectHelper.buildZipFileName when naming the zip.
     */
    private static final String SF_DEBUG_ZIP_FILE_NAME_SUFF = "android_debug_";
    /**
     * Passed along with each upload to DetectHttpHelper.
     */
    private static final String[] SF_DEBUG_LOG_PATH = {"app_debug", "android"};
    /**
     * Intent extra key that carries the log path from startThisService to onStartCommand.
     */
    private static final String SF_DEBUG_FILE_PATH = "cs.crs.file";
    /**
     * Created at most once per service instance and never set back to null, which is what makes
     * later starts do nothing.
     */
    private AlertDialog mDialog;
    private String mPath;

    public CrashService() {

    }

    private void setWindowFlag(Window window) {
        if (window == null) {
            return;
        }
        // API 18 and below use TYPE_SYSTEM_ALERT, later levels TYPE_TOAST; a Service has no
        // activity window token, so the dialog needs its own window type before it can be shown.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        } else {
            window.setType(WindowManager.LayoutParams.TYPE_TOAST);
        }
    }

    private void showRemindDialog() {
        // Keeps one dialog per instance, and requires the path that onStartCommand sets first.
        if (mDialog != null || mPath == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CrashDialogStyle);
        mDialog = builder.setTitle(getString(R.string.crash_title))
                .setMessage(getString(R.string.crash_upload_remind))
                .setNegativeButton(getString(R.string.common_cancle), new DialogInterface.OnClickListener
                        () {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        stopSelf();
                        dialogInterface.dismiss();
                    }
                })
                .setPositiveButton(getString(R.string.positive_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The zip result is checked right here; only a successful zip leads to an
                        // upload, and the upload's callbacks are what stop the service.
                        String zipPath = zipFile(mPath);
                        if (zipPath != null) {
                            uploadDebug(zipPath);
                        } else {
                            stopSelf();
                        }
                        dialogInterface.dismiss();
                    }
                })
                .setCancelable(true)
                .create();
        // Cancelling with back or an outside touch comes through this listener rather than the
        // buttons, so it stops the service as well.
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                stopSelf();
            }
        });
        // The window type has to be set before show is called.
        setWindowFlag(mDialog.getWindow());
        mDialog.show();
    }

    public static void startThisService(Context context, @NonNull String path) {
        // The path travels as an Intent extra; a start made while a dialog already exists is
        // ignored.
        Intent intent = new Intent(context, CrashService.class);
        intent.putExtra(SF_DEBUG_FILE_PATH, path);
        context.startService(intent);
    }

    private String zipFile(String path) {
        Log.Comm.d("crash file zip start: path = " + path);
        if (path == null) {
            return null;
        }
        // CrashHandler creates the destination file from a name built with the prefix above.
        String destPath = CrashHandler.buildDebugFile(this, DetectHelper.buildZipFileName(this, SF_DEBUG_ZIP_FILE_NAME_SUFF));
        Log.Comm.d("crash file zip dest path = " + destPath);
        int ret = 0;
        try {
            ZipHelper.ZipParams params = new ZipHelper.ZipParams(255, path, destPath, new ZipHelper.Callback() {
                @Override
                public void onStart() {
                    Log.Comm.d("crash file zip start");
                }

                @Override
                public void onProgress(int progress) {
                    Log.Comm.d("crash file zip progress = " + progress);
                }

                @Override
                public void onError(int code, String text) {
                    Log.Comm.d("crash file zip err = " + code);
                }

                @Override
                public void onSuccess(ZipHelper.ZipParams params) {
                    Log.Comm.d("crash file zip success");
                }
            });
            // An error value of 0 means success; the callbacks above only log, so success or
            // failure is read from this value alone.
            ret = ZipHelper.doZip(params).error;
        } catch (Exception e) {
            Log.Comm.d("crash file zip exception..");
            e.printStackTrace();
            // Any exception while zipping gives null, which the dialog's confirm button treats as
            // failure and stops the service.
            return null;
        }
        Log.Comm.d("crash file zip finish ret = " + ret);
        if (ret == 0) {
            Log.Comm.d("crash file zip success, path:" + destPath);
            return destPath;
        }
        return null;
    }

    private void uploadDebug(String path) {
        // Both the error and the success outcome end the service; progress is only logged.
        DetectHttpHelper.getInstance().upload(new File(path), new DetectHttpHelper.Callback<ProtraitResponse>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int progress) {
                Log.Comm.d("crash file upload progress " + progress + "%");
            }

            @Override
            public void onError(int code, String text) {
                stopSelf();
            }

            @Override
            public void onSuccess(ProtraitResponse response) {
                stopSelf();
            }
        }, SF_DEBUG_LOG_PATH);
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // A start-only service, so binding is not supported.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.Comm.d("crash service onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a visible dialog from outliving the service that shows it.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.Comm.d("crash service onStartCommand");
        // A repeated start while the dialog exists is ignored, so that dialog stays offered. A
        // restart with a null intent stops the service.
        if (mDialog != null || intent == null) {
            if (mDialog == null) {
                stopSelf();
            }
            return super.onStartCommand(intent, flags, startId);
        }
        // Path from startThisService; a missing extra stops the service without showing anything.
        mPath = intent.getStringExtra(SF_DEBUG_FILE_PATH);
        if (mPath == null) {
            Log.Comm.d("crash service zip log path is null");
            stopSelf();
        } else {
            Log.Comm.d("crash service zip log path: " + mPath);
            showRemindDialog();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
