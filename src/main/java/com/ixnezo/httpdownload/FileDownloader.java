/*
 * Downloads one URL in a single sequential pass into a file under the save directory, named after
 * the last path segment with any query removed. download takes the total size from the response,
 * creates the directory if needed, streams the body to the file and reports the running byte total
 * to the listener. getFileSize reflects the real size only after download has started.
 */
package com.ixnezo.httpdownload;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件下载器: 把url的文件下载到保存目录(文件名取自url), 下载中报告已下载的字节数。
 */
public class FileDownloader {
    private static final int TIMEOUT_MS = 15000;

    private final String mUrl;
    private final File mSaveDir;
    private int mFileSize = 0;
    private File mSaveFile;

    /**
     * @param threadNum 下载线程数, 目前按单线程下载
     */
    public FileDownloader(Context context, String url, File saveDir, int threadNum) {
        mUrl = url;
        mSaveDir = saveDir;
    }

    /** 文件总大小, 下载开始后才有效 */
    public int getFileSize() {
        // Returns 1 while the size is unknown, that is 0 before download or -1 when the server
        // sends no length, so the result is always positive.
        return mFileSize > 0 ? mFileSize : 1;
    }


    /**
     * 下载, 下载完成后返回已下载的字节数
     */
    public int download(DownloadProgressListener listener) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
            conn.disconnect();
            throw new IOException("server response " + conn.getResponseCode());
        }
        mFileSize = conn.getContentLength();
        String name = mUrl.substring(mUrl.lastIndexOf('/') + 1);
        int q = name.indexOf('?');
        if (q >= 0) {
            name = name.substring(0, q);
        }
        if (!mSaveDir.exists() && !mSaveDir.mkdirs()) {
            conn.disconnect();
            throw new IOException("cannot create " + mSaveDir);
        }
        mSaveFile = new File(mSaveDir, name.length() > 0 ? name : "download.tmp");
        int downloaded = 0;
        InputStream is = conn.getInputStream();
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(mSaveFile);
            byte[] buf = new byte[8192];
            int len;
            while ((len = is.read(buf)) != -1) {
                os.write(buf, 0, len);
                downloaded += len;
                if (listener != null) {
                    listener.onDownloadSize(downloaded);
                }
            }
            // Without a content length, the total becomes the byte count and is reported once more
            // so the listener sees the final size.
            if (mFileSize <= 0) {
                mFileSize = downloaded;
                if (listener != null) {
                    listener.onDownloadSize(downloaded);
                }
            }
        } finally {
            if (os != null) {
                os.close();
            }
            is.close();
            conn.disconnect();
        }
        return downloaded;
    }
}
