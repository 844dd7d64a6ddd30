/*
 * Measures a path in bytes, sizing a directory with FileHelper.getDirSize and anything else with
 * getFileSize, then turns the count into a readable string with FileHelper's formatter.
 */
package com.galmevo.camera2.ui.utils;

import com.galmevo.wukit.storage.FileHelper;

import java.io.File;

/**
 * <p>文件大小工具类</p>
 *
 */
public class FileSizeUtil {

    /**
     * 获取文件或文件夹(含其下所有文件)的大小, 自动选择单位
     *
     * @param filePath 文件或文件夹路径
     * @return 格式化后的大小, 如 2.00MB
     */
    public static String getAutoFileOrFilesSize(String filePath) {
        File file = new File(filePath);
        // A path that is not a directory, including one that does not exist, takes the getFileSize
        // branch.
        long size = file.isDirectory() ? FileHelper.getDirSize(file) : FileHelper.getFileSize(file);
        return FileHelper.getFormatFileSize(size);
    }
}
