/*
 * Lists the .mp4 recordings in one folder and builds a VideoLocalMp4Info for each, for list
 * display. getAllRecordInfoByFolderPath gets the paths from getVideoFileName, then calls
 * getVideoLocalInfoByPath on each path. That method reads the duration and a thumbnail through
 * getDurationLong and createVideoThumbnail. Each of those opens and releases its own
 * MediaMetadataRetriever, so every file is opened twice.
 */
package com.galmevo.camera2.ui.utils;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.camera2.ui.data.VideoLocalMp4Info;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VideoLocalHelper {
    /**
     * The kind values choose which setDataSource overload is used; any other value leaves the
     * retriever without a data source.
     */
    public static final int NETWORK = 1;
    public static final int LOCAL = 2;


    /**
     * 获取视频缩略图
     *
     * @param videoPath    视频路径
     * @param kind         VideoLocalHelper.NETWORK / VideoLocalHelper.LOCAL
     * @return Bitmap 对象
     */
    private static Bitmap createVideoThumbnail(String videoPath, int kind) {
        Bitmap bit = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (kind == NETWORK) {
                // For NETWORK, the path is passed with an empty request-header map.
                retriever.setDataSource(videoPath, new HashMap<String, String>());
            } else if (kind == LOCAL) {
                retriever.setDataSource(videoPath);
            }
            // 获取第一帧图像的bitmap对象
            bit = retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_NEXT_SYNC);
        } catch (IllegalArgumentException illegalArgumentException) {
            Log.Camera.e(illegalArgumentException.getMessage() + "获取视频缩略图失败");
        } finally {
            try {
                // Release runs in finally, so it happens on success and on failure; a failed
                // release is only logged, and the bitmap, possibly null, is still returned.
                retriever.release();
            } catch (Exception re) {
                Log.Camera.e(re.getMessage() + "释放MediaMetadataRetriever资源失败");
            }
        }
        return bit;
    }

    /**
     * 获取所有录像
     * @param folderPath 录像文件路径
     * @return 所有录像VideoLocalMp4Info
     */
    public static List<VideoLocalMp4Info> getAllRecordInfoByFolderPath(String folderPath) {
        List<VideoLocalMp4Info> list = new ArrayList<>();
        List<String> videoFileStem = VideoLocalHelper.getVideoFileName(folderPath);
        if (SysUtils.Arrays.isEmpty(videoFileStem)) {
            return list;
        }

        for (String path : videoFileStem) {
            // A null result means a zero-length or zero-duration file, and it is left out, so the
            // list can be shorter than the path list.
            VideoLocalMp4Info info = getVideoLocalInfoByPath(path);
            if (info != null) {
                list.add(info);
            }
        }
        return list;
    }

    /**
     * 获取视频时长
     * @param videoPath 视频路径
     * @param kind VideoLocalHelper.NETWORK / VideoLocalHelper.LOCAL
     * @return 视频时长
     */
    public static long getDurationLong(String videoPath, int kind) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        String duration = null;
        try {
            if (kind == NETWORK) {
                retriever.setDataSource(videoPath, new HashMap<String, String>());
            } else if (kind == LOCAL) {
                retriever.setDataSource(videoPath);
            }
            // 获取视频时长（毫秒）
            duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        } catch (Exception e) {
            Log.Camera.e(e.getMessage() + "获取视频时长失败");
        } finally {
            try {
                retriever.release();
            } catch (Exception re) {
                Log.Camera.e(re.getMessage() + "释放MediaMetadataRetriever资源失败");
            }
        }
        // The metadata is in milliseconds as text; null or empty, from a failed read or missing
        // metadata, gives 0.
        if (!TextUtils.isEmpty(duration)) {
            return Long.parseLong(duration);
        } else {
            return 0;
        }
    }

    /**
     * 根据文件夹路径，获取该文件夹下面所有.mp4文件的 路径
     * @param folderPath 文件夹路径
     * @return 文件路径列表
     */
    public static List<String> getVideoFileName(String folderPath) {
        List<String> list = new ArrayList<String>();
        File f = new File(folderPath);
        // listFiles returns null when the path is not a directory or cannot be read, which yields
        // an empty list.
        File[] files = f.listFiles();
        if (files == null) {
            return list;
        }
        for (int i = 0; i < files.length; i++) {
            // Subdirectories are skipped, so the scan does not recurse.
            if (files[i].isDirectory()) {
                continue ;
            }
            String name = files[i].getAbsolutePath();
            // Trimming and lowercasing first means a name such as "CLIP.MP4" also matches.
            if (name.trim().toLowerCase().endsWith(".mp4")) {
                list.add(name);
            }
        }
        return list;
    }

    /**
     * 根据视频路径获取视频基础信息对象，用于列表显示
     * @param videoPath 视频路径
     * @return 视频基础信息对象VideoLocalMp4Info
     */
    private static VideoLocalMp4Info getVideoLocalInfoByPath(String videoPath) {
        File file = new File(videoPath);
        // Integer division truncates to whole seconds: 1999 ms gives 1, and 999 ms gives 0, so
        // clips shorter than a second fail the check below.
        int duration = (int) (VideoLocalHelper.getDurationLong(videoPath, VideoLocalHelper.LOCAL) / 1000);
        VideoLocalMp4Info videoInfo = null;
        if (file.length() > 0 && duration > 0) {
            videoInfo = new VideoLocalMp4Info();
            videoInfo.mName = file.getName();
            // mBitmapAcr is null when frame extraction failed.
            videoInfo.mBitmapAcr = VideoLocalHelper.createVideoThumbnail(videoPath, VideoLocalHelper.LOCAL);
            videoInfo.mDuration = UiUtils.TimeEnh.durationFormatSecond(duration);
            videoInfo.mSize = FileSizeUtil.getAutoFileOrFilesSize(videoPath);
            videoInfo.mFile = file;
        }
        return videoInfo;
    }
}
