/*
 * Asks the system media scanner to index one file or a set of files. scanFile stores the path or
 * paths and the MIME type, then connects. The scans are issued only in onMediaScannerConnected,
 * which also clears the stored paths. A pending count, set when the connection opens, is lowered
 * in each onScanCompleted, and the connection is closed when the count reaches zero.
 */
package com.galmevo.camera2.ui.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * <p>媒体资源扫描器</p>
 *
 */
public class MediaScanner {
    /**
     * 媒体资源扫描连接
     */
    private MediaScannerConnection mMediaScanConn = null;

    /**
     * 媒体资源扫描客户端
     */
    private MusicSannerClient mClient = null;

    /**
     * 资源文件路径
     */
    private String mFilePath = null;

    /**
     * 资源文件类型
     */
    private String mFileType = null;

    /**
     * 多个文件路径
     */
    private String[] mFilePaths = null;

    /**
     * 尚未完成的扫描数
     */
    private final AtomicInteger mPendingScans = new AtomicInteger(0);

    public MediaScanner(Context context) {
        if (null == mClient)
            mClient = new MusicSannerClient();

        if (null == mMediaScanConn)
            mMediaScanConn = new MediaScannerConnection(context, mClient);
    }

    public String getmFilePath() {
        return mFilePath;
    }

    public String getmFileType() {
        return mFileType;
    }

    /**
     * 扫描单个媒体文件
     */
    public void scanFile(String filePath, String fileType) {
        mFilePath = filePath;
        mFileType = fileType;
        // The scan itself runs later, in onMediaScannerConnected, with the path and type stored
        // here.
        mMediaScanConn.connect();
    }

    /**
     * 扫描多个媒体文件
     */
    public void scanFile(String[] filePaths, String fileType) {
        mFilePaths = filePaths;
        // Both overloads write the same mFileType, so if both are called before the connection
        // opens, every path is scanned with the last type given.
        mFileType = fileType;
        mMediaScanConn.connect();
    }

    public void setmFilePath(String mFilePath) {
        this.mFilePath = mFilePath;
    }

    public void setmFileType(String mFileType) {
        this.mFileType = mFileType;
    }

    /**
     * 媒体文件资源扫描客户端
     */
    class MusicSannerClient implements MediaScannerConnection.MediaScannerConnectionClient {

        /**
         * 构建成功，启动扫描
         */
        @Override
        public void onMediaScannerConnected() {
            // The count is set before any scan starts, so an early completion cannot close the
            // connection too soon. Example: one single path plus an array of 2 gives 3, and the
            // connection closes after the third scan completes. With no paths the count is 0 and
            // no scan is issued.
            mPendingScans.set((mFilePath != null ? 1 : 0) + (mFilePaths != null ? mFilePaths.length : 0));
            if (mFilePath != null) {
                mMediaScanConn.scanFile(mFilePath, mFileType);
            }

            if (mFilePaths != null) {
                for (String path : mFilePaths) {
                    mMediaScanConn.scanFile(path, mFileType);
                }
            }

            // The paths and type are cleared after the scans are issued, so the next connection
            // only scans what a later scanFile call stores.
            mFilePath = null;
            mFileType = null;
            mFilePaths = null;
        }

        /**
         * 扫描完成，断开与扫描服务的连接
         */
        @Override
        public void onScanCompleted(String path, Uri uri) {
            // Disconnects once every scan on this connection has completed.
            if (mPendingScans.decrementAndGet() <= 0) {
                // Completions that push the count below zero also pass this check, so disconnect
                // is called again in that case.
                mMediaScanConn.disconnect();
            }
        }
    }
}
