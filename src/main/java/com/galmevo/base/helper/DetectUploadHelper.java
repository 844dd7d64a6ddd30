/*
 * Collects detection logs in an internal "log" directory, zips that directory and uploads the
 * archive. appendText buffers timestamped lines in memory. doZip writes the buffer to a "detect_"
 * file and adds an extra-info file built from CrashHandler's collection. It also copies the SDK
 * log folder there, then zips the whole folder into a sibling "log_zip" directory. All methods
 * share one file store whose current directory must be "log" between calls: any method that moves
 * to the sibling switches back with "..". They also share one date formatter, whose pattern is
 * reapplied on each use.
 */
package com.galmevo.base.helper;

import android.support.annotation.NonNull;

import com.galmevo.base.helper.upload.CommUploadHelper;
import com.galmevo.base.helper.upload.UploadCallBack;
import com.galmevo.wukit.ClibService;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.storage.FileHelper;
import com.galmevo.wukit.storage.IFileStore;
import com.galmevo.wukit.storage.StoreDir;
import com.galmevo.wukit.storage.StoreManager;
import com.galmevo.wukit.tools.system.SysUtils;
import com.galmevo.wukit.tools.system.ZipUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 探测状态的辅助工具类
 */
public final class DetectUploadHelper {
    /** 单例. */
    private static volatile DetectUploadHelper sHelper;
    /** 日期格式化工具. */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat(FORMAT_LOG_TIME, Locale.getDefault());
    /** 日志缓冲区. */
    private ByteArrayOutputStream mBaoStream = new ByteArrayOutputStream(SIZE_BUFFER);
    /** 内部存储的文件接口. */
    private IFileStore mFileStore = null;

    /** 指定的服务器路径. */
    private static final String[] DF_LOG_PATH = new String[] { "iwuhome", "log" };
    /** SDK源代码log的相对路径. */
    private static final String SDK_LOG_PATH = "/log";
    /** 存放探测日志的路径. */
    private static final String DETECT_LOG_PATH = "log";
    /** 探测日志文件名的前缀. */
    private static final String PREFIX_LOG_NAME = "detect_";
    /** 日志中的时间格式. */
    private static final String FORMAT_LOG_TIME = "yyyy-MM-dd HH:mm:ss.SSS";
    /** 日志文件的时间格式. */
    private static final String FORMAT_LOG_FILE = "yyyy_MM_dd_HH_mm_ss";
    /** 缓冲区大小. */
    private static final int SIZE_BUFFER = 10 * 1024;
    /** zip打包目录. */
    private static final String DETECT_DEST_DIR = "log_zip";
    /** 额外的设备和系统信息. */
    private static final String EXTRA_LOG_FILE_NAME = "extra_log.txt";

    /**
     * 构造方法
     */
    private DetectUploadHelper() {
        // Every later relative save, list and ".." move assumes this starting directory.
        mFileStore = StoreManager.getInstance().getCustomFileInterface(
                StoreDir.INNER);
        // 切换到log文件夹
        mFileStore.changeDir(DETECT_LOG_PATH);
    }

    /**
     * 生成一个日志名, 格式为 "PREFIX_LOG_NAME + yyyy_MM_dd_HH_mm_ss + .log".
     * @return 日志名.
     */
    private String buildLogFileName() {
        // The pattern must be set here because buildLogText switches the shared formatter to the
        // line format.
        mDateFormat.applyPattern(FORMAT_LOG_FILE);
        StringBuilder builder = new StringBuilder();
        builder.append(PREFIX_LOG_NAME)
               .append(mDateFormat.format(new Date()))
               .append(".log");
        return builder.toString();
    }

    /**
     * 构建一个对应一条log的文本, 格式为 "yyyy-MM-dd HH:mm:ss.SSS:text\n".
     * @param logText log文本.
     * @return 构建一条log文本.
     */
    private String buildLogText(@NonNull String logText) {
        mDateFormat.applyPattern(FORMAT_LOG_TIME);
        // Produces one line: the timestamp, a colon, the text and a newline.
        return mDateFormat.format(new Date()) + ":" + logText + "\n";
    }

    /**
     * 构建zip的名字, 使用phone uuid 作为zip文件的名字, 没有则使用时间戳来命名.
     * @return zip文件的名字, 格式为: phone uuid.zip
     */
    private String buildZipFileName() {
        // Without a phone UUID the archive is named by the current epoch millis, so each zip gets
        // a different name.
        String phoneUUID = SysUtils.Phone.getPhoneUUID(ShareData.sAppContext);
        if(SysUtils.Text.isEmpty(phoneUUID)) {
            phoneUUID = String.valueOf(System.currentTimeMillis());
        }
        return phoneUUID + ".zip";
    }

    /** 收集额外的debug信息, 写入到单独的文件中. */
    private void collectExtraDebugInfo() {
        // 收集额外的log信息
        StringBuilder sb = new StringBuilder();
        // The map is filled by CrashHandler's collection, which also resets CrashHandler's own
        // info map.
        Map<String, Object> debugMap = new HashMap<String, Object>();
        CrashHandler.getInstance().collectDevAndSysInfo(debugMap);
        for (Map.Entry<String, Object> entry : debugMap.entrySet()) {
            String key = entry.getKey();
            String value = String.valueOf(entry.getValue());
            sb.append(key).append("=").append(value).append("\n");
        }
        // 先删除掉, 再写入
        mFileStore.remove(EXTRA_LOG_FILE_NAME);
        mFileStore.saveBytes(EXTRA_LOG_FILE_NAME, sb.toString().getBytes());
    }

    /** 复制SDK的log文件到目标log中. */
    private void collectSdkLog() {
        // 获取SDK的log目录并复制到目的地
        String clibWorkPath = ClibService.getClibWorkPath();
        // The SDK's log folder sits under the native library's work path.
        File sdkFile = new File(clibWorkPath, SDK_LOG_PATH);
        // Moves up and back into "log", so the copy lands as "sdk_log" inside the folder that
        // doZip archives.
        mFileStore.changeDir("..", "log");
        File destFile = new File(mFileStore.getCurrentFile(), "sdk_log");
        FileHelper.copyDirFile(sdkFile, destFile);
    }

    /** 将字节缓冲区的内容写入到文件中. */
    private void flushLogTextToFile() {
        String logFileName = buildLogFileName();
        // The buffer is not reset here, so each flush writes everything appended since the last
        // clearBuffer. Two flushes in the same second produce the same file name.
        mFileStore.saveBytes(logFileName, mBaoStream.toByteArray());
    }

    /** 获取单例. */
    public static DetectUploadHelper getHelper() {
        if(sHelper == null) {
            synchronized (DetectUploadHelper.class) {
                if(sHelper == null) {
                    sHelper = new DetectUploadHelper();
                }
            }
        }
        return sHelper;
    }

    /** 在文本后追加一条log. */
    public void appendText(@NonNull String logText) {
        try {
            // A single line is encoded with the platform default charset before it is appended to
            // the in-memory buffer.
            mBaoStream.write(buildLogText(logText).getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** 清空缓冲区内容. */
    public void clearBuffer() {
        mBaoStream.reset();
    }

    /** 清空探测日志内容.
     * <br> 1. 删除探测状态的log
     * <br> 2. 删除zip打包时候的缓存目录
     */
    public void clearDetectLog() {
        // Only files starting with "detect_" are removed; extra_log.txt and the copied sdk_log
        // stay.
        File[] logFiles = mFileStore.getCurrentFile().listFiles(new FilenameFilter() {

            @Override
            public boolean accept(File dir, String filename) {
                return filename.startsWith(PREFIX_LOG_NAME);
            }
        });
        // 删除探测log文件
        if(!SysUtils.Arrays.isEmpty(logFiles)) {
            for (File item : logFiles) {
                FileHelper.deleteFile(item);
            }
        }
        // 清除zip文件
        mFileStore.changeDir("..", DETECT_DEST_DIR);
        mFileStore.clearAll();
        // 切换回来
        mFileStore.changeDir("..", DETECT_LOG_PATH);
    }

    /** 压缩文件. */
    public void doZip(ZipUtil.CallBack callBack) {
        // All three steps write into "log" before its File is taken, so the archive includes them.
        collectExtraDebugInfo();
        flushLogTextToFile();
        collectSdkLog();
        // 获取源文件和目的zip文件
        File srcFile = mFileStore.getCurrentFile();
        // The archive goes to the sibling "log_zip" directory, outside the folder being zipped.
        mFileStore.changeDir("..", DETECT_DEST_DIR);
        File zipFile = new File(mFileStore.getCurrentFile(), buildZipFileName());
        // 执行打包操作
        mFileStore.changeDir("..", DETECT_LOG_PATH);
        SysUtils.Zip.zip(srcFile, zipFile, callBack);
    }

    /** 上传文件.
     * @param uploadFile 需要上传的文件.
     * @param callBack 进度和结果回调.
     */
    public void upload(File uploadFile, UploadCallBack callBack) {
        // Builds a "post" upload of the given file to the fixed server path segments in
        // DF_LOG_PATH, with progress and the result sent to callBack.
        CommUploadHelper.UrlBuilder builder = new CommUploadHelper.UrlBuilder("post");
        builder.uploadFile(uploadFile).filePath(DF_LOG_PATH);
        CommUploadHelper.getHelper().upload(builder, callBack);
    }
}
