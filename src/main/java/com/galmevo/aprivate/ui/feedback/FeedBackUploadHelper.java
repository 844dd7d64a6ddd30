/*
 * Packs a feedback submission into a zip on external storage and sends it through the shared
 * upload helper, reporting the outcome through FeedBackCallBack. A single lazily created instance
 * keeps a file store pointed at the feedback folder. upload() runs on a ThreadManager worker:
 * under the instance lock it clears the folder, writes the JSON, copies images and zips the folder
 * into its parent directory, then starts the network upload outside the lock. Each failing step
 * logs, calls onError once and stops.
 */
package com.galmevo.aprivate.ui.feedback;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.galmevo.base.helper.upload.CommUploadHelper;
import com.galmevo.base.helper.upload.UploadCallBack;
import com.galmevo.base.helper.upload.UploadResponse;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.storage.IFileStore;
import com.galmevo.wukit.storage.StoreDir;
import com.galmevo.wukit.storage.StoreManager;
import com.galmevo.wukit.thread.BaseThread;
import com.galmevo.wukit.thread.ThreadManager;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;
import com.galmevo.wukit.tools.system.ZipUtil;

import java.io.File;
import java.util.List;

/**
 * 用户反馈类辅助类
 */
public final class FeedBackUploadHelper {

    /**
     * 文件夹名称
     */
    public static final String FEEDBACK_DIR_NAME = "feedback";
    public static final String FILE_NAME_CONTENT = "feedback.json";
    public static final String[] SF_FEEDBACK_PATH = new String[]{"app_feedback", "android"};
    /**
     * Volatile so the double-checked locking in getHelper() publishes a fully built instance.
     */
    private static volatile FeedBackUploadHelper sHelper = null;
    private IFileStore mFileStore = null;

    private FeedBackUploadHelper() {
        // The constructor leaves the store inside the feedback folder; zipFile() relies on this
        // and switches back to it after moving up.
        mFileStore = StoreManager.getInstance().getCustomFileInterface(StoreDir.OUTER);
        mFileStore.changeDir(FEEDBACK_DIR_NAME);
    }

    /**
     * 拷贝图片文件到目录中
     *
     * @param content 反馈内容
     * @return true 至少一张图片拷贝成功，false 全部拷贝失败
     */
    private boolean copyImageFiles(@NonNull FeedBackContent content) {
        List<String> paths = content.getPicPaths();
        boolean isSuccess = false;
        // A null or empty list skips the loop and returns false; upload() only calls this when the
        // list has at least one entry.
        if (!SysUtils.Arrays.isEmpty(paths)) {
            for (String path : paths) {
                File imageFile = new File(path);
                Bitmap bitmap = SysUtils.BitmapTrs
                        .zoomDecodeBitmapFromFile(path, 1280 * 3 / 5, 1280);
                if (bitmap == null) {
                    continue;
                }
                // Keeps the source file name, so two paths that share a name target the same file
                // in the feedback folder.
                File target = new File(mFileStore.getCurrentFile(), imageFile.getName());
                boolean isSave = SysUtils.BitmapTrs.saveBitmapToFile(bitmap, target, 90);
                if (isSave) {
                    isSuccess = true;
                }
            }
        }
        return isSuccess;
    }

    /**
     * 创建json文件
     *
     * @param content 反馈内容
     * @return true 文件创建成功
     */
    private boolean createJsonFile(@NonNull FeedBackContent content) {
        String json = JSON.toJSONString(content);
        boolean isSaveSuccess = mFileStore.saveBytes(FILE_NAME_CONTENT, json.getBytes());
        return isSaveSuccess;
    }

    public static FeedBackUploadHelper getHelper() {
        if (sHelper == null) {
            synchronized (FeedBackUploadHelper.class) {
                if (sHelper == null) {
                    sHelper = new FeedBackUploadHelper();
                }
            }
        }
        return sHelper;
    }

    /**
     * @param type 反馈类型
     * @return {类型}_{手机编号}_{时间}.zip
     */
    private String getZipFileName(String type) {
        // type must not be null, since the StringBuilder(String) constructor throws on null; for
        // example, type "Bug" gives Bug_, then the getPhoneUUID value, an underscore, the time as
        // yyyy_MM_dd_HH_mm and .zip.
        StringBuilder builder = new StringBuilder(type);
        builder.append("_");
        builder.append(SysUtils.Phone.getPhoneUUID(ShareData.sAppContext));
        builder.append("_");
        builder.append(SysUtils.Time.getCurrentTime("yyyy_MM_dd_HH_mm"));
        builder.append(".zip");
        return builder.toString();
    }

    /**
     * 压缩文件并返回
     *
     * @return 压缩包，失败返回null
     */
    private File zipFile(String type) {
        // Captures the folder to zip before moving up, then writes the zip into the parent so the
        // archive is not inside the folder it packs.
        File readyToZipFile = mFileStore.getCurrentFile();

        mFileStore.changeDir("..");
        File targetZip = new File(mFileStore.getCurrentFile(), getZipFileName(type));
        ZipUtil.ZipParams params = SysUtils.Zip.zip(readyToZipFile.getAbsolutePath(), targetZip.getAbsolutePath());
        // Returns to the feedback folder whatever the zip error code is, so the next upload writes
        // its files in the right place.
        mFileStore.changeDir(FEEDBACK_DIR_NAME);
        return params.error == 0 ? targetZip : null;
    }

    /**
     * 开始上传
     *
     * @param feedBackContent 反馈内容
     * @return 总是返回 true，结果通过回调通知
     */
    boolean upload(@NonNull final FeedBackContent feedBackContent, @NonNull final FeedBackCallBack callBack) {
        ThreadManager.getInstance().execute(new BaseThread() {
            @Override
            public void doTask() throws Exception {
                File zipFile;
                // Locking on the instance keeps two uploads from clearing or filling the shared
                // folder at the same time; the network call below runs after the lock is released.
                synchronized (FeedBackUploadHelper.this) {
                    // Runs at the start of the task while holding the lock, so files from an
                    // earlier feedback do not end up in this zip.
                    mFileStore.clearAll();
                    boolean createSuccess = createJsonFile(feedBackContent);
                    if (!createSuccess) {
                        Log.Tools.e("upload FeedBack createJson failed.");
                        callBack.onError();
                        return;
                    }
                    // Images are optional, but when the list is non-empty and no image could be
                    // saved, the whole upload fails.
                    if (feedBackContent.getPicPaths() != null && feedBackContent.getPicPaths().size() > 0) {
                        boolean copySuccess = copyImageFiles(feedBackContent);
                        if (!copySuccess) {
                            Log.Tools.e("upload FeedBack copyImageFile failed.");
                            callBack.onError();
                            return;
                        }
                    }
                    zipFile = zipFile(feedBackContent.getType());
                    if (zipFile == null) {
                        Log.Tools.e("upload FeedBack zip the file failed.");
                        callBack.onError();
                        return;
                    }
                }
                CommUploadHelper.UrlBuilder getBuilder = new CommUploadHelper.UrlBuilder("post");
                getBuilder.fileName(zipFile.getName())
                        .filePath(SF_FEEDBACK_PATH)
                        .uploadFile(zipFile);
                CommUploadHelper.getHelper()
                        .upload(getBuilder, new UploadCallBack() {
                            @Override
                            public void onError(Throwable ex) {
                                // The feedback callback only learns of the failure; the Throwable
                                // goes to the base class and is not forwarded.
                                super.onError(ex);
                                callBack.onError();
                            }

                            @Override
                            public void onSuccess(UploadResponse response) {
                                // A delivered response still counts as a failure unless
                                // isSuccessful() is true.
                                if (response.isSuccessful()) {
                                    callBack.onSuccess();
                                } else {
                                    callBack.onError();
                                }
                            }
                        });
            }
        });
        return true;
    }

    public interface FeedBackCallBack {

        void onSuccess();

        void onError();
    }
}
