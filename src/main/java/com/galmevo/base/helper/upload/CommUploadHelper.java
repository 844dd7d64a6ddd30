/*
 * Sends upload-related HTTP requests through one shared helper instance. Callers either describe
 * the request with a UrlBuilder, whose fields the private provider in UiShareData turns into a
 * URL, or pass an absolute URL directly. request() forwards the URL as a GET, and upload() sends
 * it as a POST carrying a local file. Each method checks its inputs first and returns false
 * without touching the network when a check fails. Otherwise it returns what CommHttpsHelper
 * reports for starting the request, and the outcome arrives later through the UploadCallBack.
 */
package com.galmevo.base.helper.upload;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.galmevo.base.api.UiShareData;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.https.CommHttpsHelper;

import java.io.File;

/**
 * 功能: 上传助手类
 *
 */
public final class CommUploadHelper {

    /**
     * Holds the parameters the URL provider reads. Setters return the builder so calls can be
     * chained, e.g. new UrlBuilder(UrlBuilder.ACTION_POST).fileName(name).uploadFile(file).
     */
    public static class UrlBuilder{
        public static final String ACTION_GET = "get";
        public static final String ACTION_POST = "post";

        private String action;
        private String fileName;
        private String[] filePaths;
        private File uploadFile;

        public UrlBuilder(String action) {
            this.action = action;
        }

        public UrlBuilder fileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        /**
         * Null or no arguments are stored as an empty array, so getFilePaths() returns null only
         * if this setter was never called.
         */
        public UrlBuilder filePath(String... filePaths) {
            if (filePaths == null || filePaths.length == 0) {
                this.filePaths = new String[0];
            } else {
                this.filePaths = filePaths;
            }
            return this;
        }

        /**
         * 设置上传文件
         * @param uploadFile 上传文件
         * @return 此构造器
         */
        public UrlBuilder uploadFile(@NonNull File uploadFile) {
            this.uploadFile = uploadFile;
            return this;
        }

        public String getAction() {
            return action;
        }

        public String getFileName() {
            return fileName;
        }

        public String[] getFilePaths() {
            return filePaths;
        }

        public File getUploadFile() {
            return uploadFile;
        }
    }

    /**
     * volatile so that a thread seeing a non-null reference in the unlocked check also sees a
     * fully constructed object.
     */
    private volatile static CommUploadHelper sHelper;

    private CommUploadHelper() {}

    /**
     * Double-checked locking: the lock is taken only while the instance is still null, and the
     * second check stops two threads that both passed the first check from each creating an
     * instance.
     */
    public static CommUploadHelper getHelper() {
        if (sHelper == null) {
            synchronized (CommUploadHelper.class) {
                if (sHelper == null) {
                    sHelper = new CommUploadHelper();
                }
            }
        }
        return sHelper;
    }

    /**
     * 转发请求
     *
     * @param builder 构造url的基础类
     * @param callBack 回调对象
     * @return true 请求正常发起, false, 请求发起失败
     */
    public boolean request(UrlBuilder builder, UploadCallBack callBack) {
        // The builder path requires only a file name here; unlike upload(), no file is checked.
        if (builder == null || TextUtils.isEmpty(builder.getFileName())) {
            return false;
        }

        // An empty URL from the provider also yields false, so false can mean either bad input or
        // no URL.
        String url = UiShareData.sPrivProvider.getUploadFileUrl(builder);
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        return CommHttpsHelper.getInstance().get(url, callBack);
    }

    /**
     * 转发请求
     *
     * @param absUrl 绝对url
     * @param callBack 回调对象
     * @return true 请求正常发起, false, 请求发起失败
     */
    public boolean request(String absUrl, UploadCallBack callBack) {
        if (TextUtils.isEmpty(absUrl)) {
            return false;
        }
        return CommHttpsHelper.getInstance().get(absUrl, callBack);
    }

    /**
     * 上传文件
     *
     * @param builder 构造url的基础类
     * @param callBack 回调对象
     * @return true 请求正常发起, false, 请求发起失败
     */
    public boolean upload(UrlBuilder builder, UploadCallBack callBack) {
        // Refuses to start when there is no file or it is not on disk, so the POST is never given
        // a missing file.
        if (builder == null || builder.getUploadFile() == null || !builder.getUploadFile().exists()) {
            return false;
        }

        String url = UiShareData.sPrivProvider.getUploadFileUrl(builder);
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        Log.Tools.d("upload file, absolute url : %s, file : %s.", url, builder.getUploadFile().getAbsolutePath());
        return CommHttpsHelper.getInstance().post(url, builder.getUploadFile(), callBack);
    }

    /**
     * 上传文件
     *
     * @param absUrl 绝对url
     * @param file 本地文件
     * @param callBack 回调对象
     * @return true 请求正常发起, false, 请求发起失败
     */
    public boolean upload(String absUrl, File file, UploadCallBack callBack) {
        // Same checks as the builder variant, but the caller's URL is used as is, with no provider
        // lookup.
        if (TextUtils.isEmpty(absUrl) || file == null || !file.exists()) {
            return false;
        }
        return CommHttpsHelper.getInstance().post(absUrl, file, callBack);
    }
}
