/*
 * Static helpers for the camera pages: formatting a bitrate for display, finding a string in an
 * array, and saving or loading JPEG frames under the camera's serial directory in the outer store.
 * onCapture and saveLastFrame both write through saveJpg, which points the store at
 * FileHelper.DIR_FMWK_SN/serial/dir, creates the file and compresses the bitmap at quality 90.
 * getLastFrame reads last_frame.jpg back from the same camera directory. Each file method resets
 * the store's root and directory first, so one IFileStore can be shared across calls.
 */
package com.galmevo.camera2.ui.utils;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.Fragment;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.camera2.R;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.wukit.storage.FileHelper;
import com.galmevo.wukit.storage.IFileStore;
import com.galmevo.wukit.storage.StoreDir;
import com.galmevo.wukit.tools.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class VideoHelper {
    // 码率的k的单位
    private static final int BITRATE_UNIT_K = 1000;
    // 码率的M的单位
    private static final int BITRATE_UNIT_M = 1000000;
    // 十进制单位
    private static final int BITRATE_DECIAML_1 = 10;
    // 设备SN目录下的摄像头目录与抓拍目录, 最后一帧的文件名
    private static final String DIR_CAMERA = "camera";
    private static final String DIR_PICTURES = "camera/pictures";
    private static final String LAST_FRAME = "last_frame.jpg";
    private static final int JPG_QUALITY = 90;
    
    /** 格式化码率 */
    @SuppressLint("DefaultLocale")
    public static String formatBitrate(int bitrate) {
        // Uses the M unit from 1,000,000, the k unit from 1,000, and plain units below that, with
        // one truncated decimal digit. For example, 1,560,000 gives 560,000 / 100,000 = 5, so
        // "1.5" plus the M text, and 2,000,000 gives "2.0". Negative values fall through to the
        // plain branch.
        String format;
        if (bitrate >= BITRATE_UNIT_M) {
            format = "%d.%d";
            String unit = ThemeManager.getString(R.string.camr2_ctrl_bitrate_m);
            if (bitrate % BITRATE_UNIT_M == 0) {
                return String.format(format + " " + unit, bitrate/ BITRATE_UNIT_M, 0);
            }
            int afterPoint = bitrate % BITRATE_UNIT_M;
            int decimal = afterPoint / (BITRATE_UNIT_M / BITRATE_DECIAML_1);
            return String.format(format + " " + unit, bitrate/ BITRATE_UNIT_M, decimal);
        } else if (bitrate >= BITRATE_UNIT_K) {
            format = "%d.%d";
            String unit = ThemeManager.getString(R.string.camr2_ctrl_bitrate_k);
            if (bitrate % BITRATE_UNIT_K == 0) {
                return String.format(format + " " + unit, bitrate/ BITRATE_UNIT_K, 0);
            }
            int afterPoint = bitrate % BITRATE_UNIT_K;
            // For example, 1,250 gives 250 / 100 = 2, so "1.2" plus the k text, and 1,999 gives
            // "1.9" because the digit is truncated, not rounded.
            int decimal = afterPoint / (BITRATE_UNIT_K / BITRATE_DECIAML_1);
            return String.format(format + " " + unit, bitrate/ BITRATE_UNIT_K, decimal);
        } else {
            format = "%d";
            String unit = ThemeManager.getString(R.string.camr2_ctrl_bitrate_b);
            return String.format(format + " " + unit, bitrate);
        }
    }
    
    /** 获取字符串在字符串数组中的索引 */
    public static int getIndexOfStrs(String select, String[] strs) {
        // Returns 0 both for a null array and when nothing matches, so a miss looks the same as a
        // match at index 0; the comparison uses equals, so it is case-sensitive.
        if(strs == null) {
            return 0;
        }
        for(int i = 0; i < strs.length; i++) {
            if(strs[i].equals(select)) {
                return i;
            }
        }
        return 0;
    }

    /** 抓拍: 画面存为 设备SN\camera\pictures\(时间).jpg, 交给媒体库扫描, 并提示结果 */
    public static void onCapture(IFileStore store, Fragment fragment, Bitmap bitmap, long sn) {
        // A null bitmap skips saving but still shows the failure toast; the file name is the
        // current time in milliseconds plus .jpg.
        File file = bitmap == null ? null : saveJpg(store, bitmap, sn, DIR_PICTURES, System.currentTimeMillis() + ".jpg");
        if (file != null) {
            // Only a file that was actually written is handed to the media scanner as image/jpeg.
            new MediaScanner(fragment.getContext()).scanFile(file.getAbsolutePath(), "image/jpeg");
        }
        AlertToast.showAlert(fragment.getContext(),
                ThemeManager.getString(file != null ? R.string.camr2_capture_ok : R.string.camr2_capture_fail));
    }

    /** 上次离开页面时保存的最后一帧, 没有则为null */
    public static Bitmap getLastFrame(IFileStore store, Fragment fragment, long sn) {
        // The path resolves to DIR_FMWK_SN/serial/camera/last_frame.jpg; the method returns null
        // when the file is absent, and decodeFile also returns null for data it cannot decode.
        store.setRootDir(StoreDir.OUTER);
        store.changeDir(FileHelper.DIR_FMWK_SN, String.valueOf(sn), DIR_CAMERA);
        File file = new File(store.getCurrentFile(), LAST_FRAME);
        return file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
    }

    /** 保存最后一帧, 下次进入页面时先显示它 */
    public static void saveLastFrame(IFileStore store, Fragment fragment, Bitmap bitmap, long sn) {
        // The frame goes into the camera directory under the fixed name rather than into pictures,
        // so getLastFrame can find it again.
        saveJpg(store, bitmap, sn, DIR_CAMERA, LAST_FRAME);
    }

    private static File saveJpg(IFileStore store, Bitmap bitmap, long sn, String dir, String name) {
        // The store keeps a current directory, so it is repointed on every call before
        // createNewFile receives it with the name.
        store.setRootDir(StoreDir.OUTER);
        store.changeDir(FileHelper.DIR_FMWK_SN, String.valueOf(sn), dir);
        File file = FileHelper.createNewFile(store, name);
        // A null from createNewFile means no file exists to write, and the caller then gets null.
        if (file == null) {
            return null;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            // Try-with-resources closes the stream on every path. The file is returned only when
            // compress reports success, and an IOException is logged and also gives null.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, JPG_QUALITY, out) ? file : null;
        } catch (IOException e) {
            Log.Camera.e("save picture fail, e = " + e.getMessage());
            return null;
        }
    }
}
