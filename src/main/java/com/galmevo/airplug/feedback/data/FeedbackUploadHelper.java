/*
 * Packages one feedback report into a zip and uploads it on a background thread, reporting the
 * outcome through FeedbackUploadCallback. upload runs the steps in a fixed order: recreate an
 * empty feedback directory, write the report as feedback.json, save scaled copies of the pictures
 * into it, zip the directory, then send the zip. Every later step reads dirPath, which only
 * createFeedbackDir assigns, so it must run first. Any failing local step calls fail and stops the
 * chain; success is called only from the server response.
 */
package com.galmevo.airplug.feedback.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.StringRes;

import com.alibaba.fastjson.JSON;
import com.ixnezo.utils.BitmapUtils;
import com.ixnezo.utils.CrashHandler;
import com.ixnezo.utils.DevUtils;
import com.ixnezo.utils.FileUtils;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.thread.BaseThread;
import com.ixnezo.utils.thread.ThreadManager;
import com.galmevo.airplug.R;
import com.galmevo.airplug.detect.DetectHelper;
import com.galmevo.airplug.detect.DetectHttpHelper;
import com.galmevo.airplug.detect.ZipHelper;
import com.galmevo.rf.hutlon.view.tools.ProtraitResponse;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FeedbackUploadHelper {

    private static final String[] SF_FEEDBACK_PATH = new String[]{"app_feedback", "android"};

    private static final String FEEDBACK_DIR_NAME = "feedback";
    private static final String FEEDBACK_CONTENT_FILE_NAME = "feedback.json";

    private Context context;
    private String dirPath;
    private FeedbackContent content;
    private FeedbackUploadCallback callback;
    /**
     * Keys are localized strings from resources, so a lookup matches only when content.getType()
     * holds the label text in the current locale.
     */
    private Map<String, String> typeMap;

    public FeedbackUploadHelper(Context context, FeedbackContent content, FeedbackUploadCallback callback) {
        this.context = context;
        this.callback = callback;
        this.content = content;

        typeMap = new HashMap<>();
        typeMap.put(getString(R.string.feedback_bug), "Bug");
        typeMap.put(getString(R.string.need_new_feature), "Feature");
        typeMap.put(getString(R.string.device_search_bug), "Search");
        typeMap.put(getString(R.string.device_offline_bug), "Offline");
        typeMap.put(getString(R.string.device_bug), "Error");
        typeMap.put(getString(R.string.others_bug), "other");
    }

    /**
     * Builds the zip name prefix as tag_phoneDesc_yyyy_MM_dd_HH_mm_ from the type tag, the phone
     * description and the current minute, for example Bug_<phone>_<time>_. A null or unknown type
     * gives a null map lookup and falls back to other.
     */
    private String buildZipName() {
        String name = typeMap.get(content.getType());
        if (name == null) {
            name = "other";
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy_MM_dd_HH_mm", Locale.getDefault());
        String time = format.format(new Date());
        name += "_" + DevUtils.getPhoneDesc() + "_";
        name += time + "_";
        return name;
    }

    /**
     * Decodes each picture downsampled toward 768x1280 and saves it under its own file name in
     * dirPath. The save call comes before && result so that every image is still attempted after a
     * failure, while result stays false once any save has failed. Two sources with the same file
     * name overwrite each other.
     */
    private boolean copyImage(List<String> picPaths) {
        boolean result = true;
        for (String path : picPaths) {
            File selFile = new File(path);
            String truePath = selFile.getName();
            File destFile = new File(dirPath, truePath);
            Bitmap srcBitmap = BitmapUtils.decodeBitmapFromFile(selFile.getAbsolutePath(), 768, 1280);
            result = BitmapUtils.saveToSd(srcBitmap, destFile) && result;
        }

        return result;
    }

    private boolean createContent(FeedbackContent content) {

        String contentStr = JSON.toJSONString(content);
        String filePath = dirPath + File.separator + FEEDBACK_CONTENT_FILE_NAME;

        return FileUtils.writeFile(filePath, contentStr);
    }

    /**
     * Deletes any directory left by an earlier report before creating it again, so old images or
     * JSON never end up in the new zip.
     */
    private boolean createFeedbackDir() {
        dirPath = CrashHandler.buildDebugFile(context, FEEDBACK_DIR_NAME);
        File dirFile = new File(dirPath);

        if (dirFile.exists()) {
            FileUtils.deleteDir(dirFile);
        }

        return FileUtils.createOrExistsDir(dirFile);
    }

    private String getString(@StringRes int id) {
        return context.getString(id);
    }

    private void uploadFile(String filePath, DetectHttpHelper.Callback<ProtraitResponse> callback) {
        File file = new File(filePath);
        DetectHttpHelper.getInstance().upload(file, callback, SF_FEEDBACK_PATH);
    }

    /**
     * Zips synchronously and returns zipPath when doZip reports error 0, otherwise null; the
     * callback methods do nothing, and the result comes only from doZip's return value.
     */
    private String zipDir(String dirPath, String zipPath) {
        ZipHelper.ZipParams params = new ZipHelper.ZipParams(
                255,
                dirPath,
                zipPath,
                new ZipHelper.Callback() {
                    @Override
                    public void onError(int arg0, String arg1) {

                    }

                    @Override
                    public void onProgress(int progress) {

                    }

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(ZipHelper.ZipParams zipParams) {

                    }
                }
        );

        return ZipHelper.doZip(params).error == 0 ? zipPath : null;
    }

    public void upload() {

        // Runs the pipeline off the calling thread, so fail from the local steps arrives on the
        // worker thread, and a caller that touches views has to post back to the main thread.
        ThreadManager.getInstance().execute(new BaseThread() {
            @Override
            public void doTask() throws Exception {
                if (!createFeedbackDir()) {
                    callback.fail();
                    return;
                }

                // The && short-circuits, so images are copied only after the JSON has been
                // written.
                if (!(createContent(content) && copyImage(content.getPicNames()))) {
                    callback.fail();
                    return;
                }

                String zipFile = CrashHandler.buildDebugFile(context, DetectHelper.buildZipFileName(context, buildZipName()));
                String zipSuccess = zipDir(dirPath, zipFile);
                if (zipSuccess == null) {
                    callback.fail();
                    return;
                }

                // Here the server decides the result: onError logs the code and description before
                // calling fail.
                uploadFile(zipSuccess, new DetectHttpHelper.Callback<ProtraitResponse>() {
                    @Override
                    public void onError(int errNo, String desc) {
                        Log.Activity.i("upload Feedback--errNo:" + errNo + ",desc:" + desc);
                        callback.fail();
                    }

                    @Override
                    public void onProgress(int progress) {

                    }

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(ProtraitResponse o) {
                        callback.success();
                    }
                });
            }
        });

    }

    /**
     * Receives the result of upload: fail for a failed local step or a server error, success after
     * the server accepts the zip.
     */
    public interface FeedbackUploadCallback {
        void success();

        void fail();
    }
}
