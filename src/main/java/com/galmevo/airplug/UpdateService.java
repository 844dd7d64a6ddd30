/*
 * Downloads an app upgrade package on a worker thread and opens the package installer when the
 * download ends. A bound client passes the version and URL through DownloadBinder and then calls
 * start. startDownload runs FileDownloader into an upgrade folder under the cache and reports
 * progress as a percentage notification. When the thread ends, the notification is cancelled and
 * the service stops, whether or not the download succeeded.
 */
package com.galmevo.airplug;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;

import com.ixnezo.http.AppUpgradeHelper;
import com.ixnezo.httpdownload.DownloadProgressListener;
import com.ixnezo.httpdownload.FileDownloader;
import com.ixnezo.utils.Log;

import java.io.File;

/**
 * 应用升级包的下载服务：绑定后经{@link DownloadBinder}给出版本与下载地址，start()开始下载，
 * 通知栏显示进度，下载完成后打开安装
 */
public class UpdateService extends Service {
    /**
     * One id is used for every progress update, so they replace a single notification, and the
     * final cancel uses it too.
     */
    private static final int NOTIFY_ID = 0x5550;

    private final DownloadBinder mBinder = new DownloadBinder();
    /**
     * Only used in the notification title; null is shown as an empty string.
     */
    private String mVersion;
    private String mUrl;
    /**
     * Kept so that a second start while the download thread is alive is ignored.
     */
    private Thread mThread;

    public class DownloadBinder extends Binder {
        public void setVersion(String version) {
            mVersion = version;
        }

        public void setDownLoadUrl(String url) {
            mUrl = url;
        }

        /**
         * 开始下载，正在下载时不重复开始
         */
        public void start() {
            startDownload();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * synchronized so two concurrent start calls can't both find no live thread and launch two
     * downloads. Without a URL it returns and does nothing.
     */
    private synchronized void startDownload() {
        if (mUrl == null || (mThread != null && mThread.isAlive())) {
            return;
        }
        // Uses the internal cache directory when getExternalCacheDir returns null.
        final File saveDir = new File(getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir(),
                AppUpgradeHelper.UPGRADE_DIR_NAME);
        saveDir.mkdirs();
        // Copied so a later setDownLoadUrl doesn't change the download already running.
        final String url = mUrl;
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final FileDownloader loader = new FileDownloader(UpdateService.this, url, saveDir, 1);
                    loader.download(new DownloadProgressListener() {
                        @Override
                        public void onDownloadSize(int size) {
                            // Multiplying by 100L does the math in long, so large byte counts
                            // don't overflow int. Example: 2,500,000 of 10,000,000 bytes gives 25.
                            notifyProgress((int) (size * 100L / loader.getFileSize()));
                        }
                    });
                    // Reached only when download returns without throwing.
                    installApk(saveDir);
                } catch (Exception e) {
                    Log.File.e("app upgrade download failed: " + e);
                } finally {
                    ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFY_ID);
                    // The finally block runs after success and failure alike, so the progress
                    // notification is removed and the service stops either way.
                    stopSelf();
                }
            }
        }, "UpdateService");
        mThread.start();
    }

    private void notifyProgress(int percent) {
        Notification notification = new Notification.Builder(this)
                .setSmallIcon(R.drawable.ic_notify)
                .setContentTitle(getString(R.string.upgrade_downloading, mVersion == null ? "" : mVersion))
                .setProgress(100, percent, false)
                .setOngoing(true)
                .build();
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFY_ID, notification);
    }

    private void installApk(File saveDir) {
        // Opens the first file listed in the folder. If the folder can't be listed or is empty,
        // nothing is launched.
        File[] files = saveDir.listFiles();
        if (files == null || files.length == 0) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(files[0]), "application/vnd.android.package-archive");
        // NEW_TASK is required when starting an activity from a Service context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
