/*
 * Builds app paths under two roots fixed at construction: SDPATH for external storage and
 * FILESPATH for internal files. It also offers static helpers to create, delete, copy, measure and
 * format files and to map content URIs to paths. Instance methods join a root with a name. Most
 * methods report failure as false, 0 or null instead of throwing, but ReadSDFile throws
 * IOException. Folder and file creation goes through createOrExistsDir and createOrExistsFile,
 * which the other helpers rely on to make missing parents.
 */
package com.ixnezo.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件工具: 外部存储(SD)与应用私有目录下的应用目录、读写、复制和删除。
 */
public class FileUtils {

    private final Context mContext;
    /** 外部存储根目录 */
    private final String SDPATH;
    /** 应用私有文件目录 */
    private final String FILESPATH;

    public FileUtils(Context context) {
        mContext = context.getApplicationContext();
        File ext = mContext.getExternalFilesDir(null);
        // When storage is mounted, SDPATH is the parent of getExternalFilesDir(null), the app's
        // own folder on external storage. Otherwise it falls back to the internal files folder, so
        // callers always get a root.
        SDPATH = (hasSD() && ext != null ? ext.getParentFile() : mContext.getFilesDir()).getPath();
        FILESPATH = mContext.getFilesDir().getPath();
    }

    public String getSDPATH() {
        return SDPATH;
    }

    public String getFILESPATH() {
        return FILESPATH;
    }

    /** 外部存储是否可用 */
    public boolean hasSD() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** 应用在存储根目录下的目录名 */
    public String dirForApp() {
        return "airplug";
    }

    /** 建好原生库的资源目录, 返回其路径 */
    public String initClibDir() {
        // For example, FILESPATH/airplug/clib; the path is returned even if creation failed.
        String path = FILESPATH + File.separator + dirForApp() + File.separator + "clib";
        createDir(path);
        return path;
    }

    /** 在SD的应用目录下放一个.nomedia, 图库不扫描其中的图片 */
    public void createNoMediaFile() {
        // .nomedia is created only when the airplug folder under SDPATH exists or can be made.
        File dir = new File(SDPATH, dirForApp());
        if (createOrExistsDir(dir)) {
            createOrExistsFile(new File(dir, ".nomedia"));
        }
    }

    /** 子设备最后一张视频截图的路径 */
    public String filenaleForSlaveLastImage(int devType, long sn) {
        // For example, devType 3 and sn 100 give SDPATH/airplug/last_image/3_100.jpg; the folder
        // is not created here.
        return SDPATH + File.separator + dirForApp() + File.separator + "last_image" + File.separator
                + devType + "_" + sn + ".jpg";
    }

    /** SD下的相对路径转为绝对路径 */
    public String getAbsPath(String relativePath) {
        // Plain concatenation: "adv/a.png" becomes SDPATH/adv/a.png, and nothing checks that the
        // file exists.
        return SDPATH + File.separator + relativePath;
    }

    public boolean FileExists(String path) {
        return path != null && new File(path).exists();
    }

    /** 在SD下建目录(相对路径) */
    public File createSDDir(String dirName) {
        File dir = new File(SDPATH + File.separator + dirName);
        createOrExistsDir(dir);
        return dir;
    }

    /** 删除SD下的文件(相对路径) */
    public boolean deleteSDFile(String fileName) {
        File file = new File(SDPATH + File.separator + fileName);
        // Returns false for a missing file or a directory; use deleteSDdir for folders.
        return file.isFile() && file.delete();
    }

    /** 删除SD下的目录(相对路径) */
    public boolean deleteSDdir(String dirName) {
        return deleteDirectory(SDPATH + File.separator + dirName);
    }

    /** 删除目录(绝对路径) */
    public boolean deletedir(String path) {
        return deleteDirectory(path);
    }

    /** 读出文本文件的内容 */
    public String ReadSDFile(String path) throws IOException {
        StringBuilder sb = new StringBuilder();
        // Reads as UTF-8 line by line and appends "\n" to each line. So "\r\n" endings become
        // "\n", and a last line without a newline gains one.
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
        } finally {
            reader.close();
        }
        return sb.toString();
    }

    /*************************** 静态工具 ***************************/

    public static boolean createDir(String path) {
        return path != null && createOrExistsDir(new File(path));
    }

    public static boolean createOrExistsDir(File dir) {
        // True when the folder exists or mkdirs creates it with all its parents; a regular file of
        // that name gives false.
        return dir != null && (dir.exists() ? dir.isDirectory() : dir.mkdirs());
    }

    public static boolean createOrExistsFile(File file) {
        if (file == null) {
            return false;
        }
        if (file.exists()) {
            // An existing directory of that name gives false.
            return file.isFile();
        }
        if (!createOrExistsDir(file.getParentFile())) {
            return false;
        }
        try {
            // createNewFile returns false if the file appeared in between.
            return file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean checkFilePathExists(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean deleteFile(File file) {
        // A missing file counts as deleted; folders are removed recursively.
        return file != null && (!file.exists() || (file.isFile() ? file.delete() : deleteDir(file)));
    }

    /** 删除目录及其中的所有文件 */
    public static boolean deleteDir(File dir) {
        if (dir == null || !dir.exists()) {
            return true;
        }
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                // Works depth-first and stops at the first child that can't be deleted, leaving
                // the rest and the folder in place.
                if (f.isDirectory() ? !deleteDir(f) : !f.delete()) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    public static boolean deleteDirectory(String path) {
        return path != null && deleteDir(new File(path));
    }

    /** 目录下的文件(不含子目录) */
    public static List<File> listPathFiles(String path) {
        List<File> list = new ArrayList<>();
        // Lists only direct regular files; a null, missing or non-folder path yields an empty
        // list.
        File[] files = path != null ? new File(path).listFiles() : null;
        if (files != null) {
            for (File f : files) {
                if (f.isFile()) {
                    list.add(f);
                }
            }
        }
        return list;
    }

    public static boolean writeFile(String path, String content) {
        File file = new File(path);
        if (!createOrExistsFile(file)) {
            return false;
        }
        OutputStream os = null;
        try {
            // Opens without append, so existing content is replaced; null content writes an empty
            // file.
            os = new FileOutputStream(file, false);
            os.write(content != null ? content.getBytes("UTF-8") : new byte[0]);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            close(os);
        }
    }

    public static boolean copyFile(File src, File dest) {
        // Parent folders of dest are created, and an existing dest is overwritten.
        if (src == null || !src.isFile() || dest == null || !createOrExistsDir(dest.getParentFile())) {
            return false;
        }
        InputStream is = null;
        OutputStream os = null;
        try {
            is = new FileInputStream(src);
            os = new FileOutputStream(dest);
            // Copies in 8 KB chunks until read returns -1 at end of file.
            byte[] buf = new byte[8192];
            int len;
            while ((len = is.read(buf)) != -1) {
                os.write(buf, 0, len);
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            // Both streams are closed on every path, and close errors are ignored.
            close(is);
            close(os);
        }
    }

    public static boolean fileCopy(String src, String dest) {
        return src != null && dest != null && copyFile(new File(src), new File(dest));
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // 忽略
            }
        }
    }

    /** 文件或目录(含其中所有文件)的字节数 */
    public static long getAutoFileOrFilesSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                // Sums regular files recursively; folders themselves add nothing.
                size += getAutoFileOrFilesSize(f);
            }
        }
        return size;
    }

    /** 文件或目录的大小, 已格式化(如"1.50MB") */
    public static String getAutoFileOrFilesSize(String path) {
        return formatFileSize(path != null ? getAutoFileOrFilesSize(new File(path)) : 0);
    }

    public static String formatFileSize(long size) {
        // "#.00" keeps two decimals and uses the default locale's separator: 1536 gives "1.50KB",
        // 1048576 gives "1.00MB" and 512 gives "512B".
        DecimalFormat df = new DecimalFormat("#.00");
        if (size == 0) {
            return "0B";
        } else if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "MB";
        }
        return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }

    /** 媒体库uri对应的文件路径, 找不到时为null */
    public static String getRealFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // file: URIs carry the path directly; other schemes are looked up in the _data column.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        return queryDataColumn(context, uri, null, null);
    }

    /** 文档(含媒体库文档)uri对应的文件路径, 找不到时为null */
    public static String getAbsPathFromUri(Context context, Uri uri) {
        if (uri != null && DocumentsContract.isDocumentUri(context, uri)
                && "com.android.providers.media.documents".equals(uri.getAuthority())) {
            // Media document ids look like "image:<row id>". Only images are resolved, by querying
            // the images table with that id; other documents fall back to getRealFilePath.
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            if (split.length == 2 && "image".equals(split[0])) {
                return queryDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.Images.Media._ID + "=?", new String[]{split[1]});
            }
        }
        return getRealFilePath(context, uri);
    }

    private static String queryDataColumn(Context context, Uri uri, String selection, String[] args) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA},
                    selection, args, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
