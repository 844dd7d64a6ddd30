/*
 * Groups static file helpers (recursive copy, delete, size and listing, creating folders and files
 * under internal or external app storage, SD-card helpers, size formatting) with an instance
 * facade over an IFileStore. The static helpers build on makeDirExist and makeFileExist, and their
 * root folders come from getRootDir. Instances come from three places: getInstance returns one
 * shared object built on first use, newInstance returns a new object on each call, and newInstance
 * with a key caches objects in a static map until delete removes them. Each instance forwards
 * save, take, remove and folder calls to its store. The Bitmap and Drawable variants convert to
 * and from bytes around saveBytes and takeBytes, and the async variants pass work and a listener
 * to StoreThreadHelper.
 */
package com.galmevo.wukit.storage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.system.SysUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <p>文件存取帮助类</p>
 */
public final class FileHelper {
    /** 框架主目录名 */
    public static final String DIR_FMWK                     = "framework";
    /** 框架缓存根目录名 */
    public static final String DIR_FMWK_TMP                 = DIR_FMWK + File.separator + "tmp";
    /** 框架用户缓存根目录名 */
    public static final String DIR_FMWK_SN                  = DIR_FMWK + File.separator + "sn";
    /** 框架全局信息根目录名 */
    public static final String DIR_FMWK_GLOBAL              = DIR_FMWK + File.separator + "global";
    /** 框架配置信息根目录名 */
    public static final String DIR_FMWK_CONFIG              = DIR_FMWK + File.separator + "config";
    /** 框架升级服务中产生的静态资源根目录名 */
    public static final String DIR_FMWK_UPGRADE             = DIR_FMWK + File.separator + "upgrade" + File.separator + "imgs";
    /** 框架升级服务中提供的中文Banner图片目录 */
    public static final String DIR_FMWK_BANNER_CN           = DIR_FMWK + File.separator + "banner" + File.separator + "cn";
    /** 框架升级服务中提供的英文Banner图片目录 */
    public static final String DIR_FMWK_BANNER_EN           = DIR_FMWK + File.separator + "banner" + File.separator + "en";
    /** 联动相关资源根目录 */
    public static final String DIR_FMWK_LNKG                = DIR_FMWK + File.separator + "lnkg";
    /** icon图片根目录名 */
    public static final String DIR_FMWK_LNKG_ICON           = DIR_FMWK_LNKG + File.separator + "icon";
    /** icon描述json根目录名 */
    public static final String DIR_FMWK_LNKG_JSON           = DIR_FMWK_LNKG + File.separator + "json";
    /** 其他联动相关的资源目录 */
    public static final String DIR_FMWK_LNKG_RESOURCE       = DIR_FMWK_LNKG + File.separator + "resource";

    /**
     * Cache used by newInstance(Context, String): the first call for a key builds and stores an
     * instance, and later calls with that key return the same object whatever context they pass.
     * Only delete(String) removes entries.
     */
    private static Map<String, FileHelper> mCacheFileHelperMaps = new HashMap<String, FileHelper>();

    /**
     * 单例, 由于此类中使用的IFileStore默认提供为内部存储， 不依赖于SD卡存储
     * 因此在使用的过程中为提供了额外的单例来提供此类的使用
     */
    private static volatile FileHelper sInstance = null;


    private Context         mContext = null;
    private IFileStore  mFileStore = null;

    /**
     * Keeps the application context rather than the passed one, so a cached instance does not hold
     * on to an Activity. The context must be non-null, because getApplicationContext is called on
     * it. The store is always requested as StoreDir.INNER, which matches the shared-instance note
     * above.
     */
    private FileHelper(Context context) {
        mContext = context.getApplicationContext();
        mFileStore = StoreManager.getInstance().getCustomFileInterface(StoreDir.INNER);
    }

    /**
     * 复制一个目录及其子目录、文件到另外一个目录
     * <p>
     * 如果目标目录已存在同名文件，将自动覆盖
     *
     * @param src
     *            源目录
     * @param target
     *            目标目录
     * @return {@code true: 源目录存在}<br/>
     *         {@code false: 参数无效或源目录不存在}
     */
    public static boolean copyDirFile(File src, File target) {
        // Returns true as soon as the source exists, even if some child copies fail, because the
        // results of copyFile and the recursive calls are not checked. A null argument or a
        // missing source gives false.
        if (src != null && target != null && src.exists()) {
            // The target folder has to exist before files are written into it. A nested folder
            // gets its own target folder when the recursive call reaches it. For example, copying
            // a/x.txt and a/sub/y.txt into b creates b, then b/x.txt, then b/sub and b/sub/y.txt.
            makeDirExist(target);
            // 得到当前的目录,即SRC的目录列表－－ 文件名，目录名
            File[] files = src.listFiles();
            // listFiles returns null for unreadable folders, and SysUtils.Arrays.isEmpty is used
            // so that this case skips the loop like an empty folder does.
            if (!SysUtils.Arrays.isEmpty(files)) {
                for (File f : files) {
                    if (f.isFile()) {
                        // 如果是文件，直接复制给目标文件下面
                        copyFile(f, new File(target, f.getName()));
                    } else if (f.isDirectory()) {
                        // 如果是目录;文件名，目录名一并带上复制过来
                        copyDirFile(f, new File(target, f.getName()));
                    }
                }
            }
            return true;
        }

        return false;
    }

    /**
     * 复制文件
     *
     * @param srcFile
     *            源文件
     * @param dstFile
     *            目标文件
     * @return {@code true: 复制成功}<br/>
     *         {@code false: 复制失败}
     */
    public static boolean copyFile(File srcFile, File dstFile) {
        // Only regular files are copied. Folders must go through copyDirFile, so passing a folder
        // here returns false.
        if (srcFile == null || dstFile == null || !srcFile.exists()
                || !srcFile.isFile()) {
            return false;
        }

        FileInputStream srcInputStream = null;
        FileChannel srcChannel = null;
        FileOutputStream dstOutputStream = null;
        FileChannel dstChannel = null;
        try {
            srcInputStream = new FileInputStream(srcFile);
            srcChannel = srcInputStream.getChannel();
            // FileOutputStream truncates an existing target, which is how an existing file with
            // the same name is overwritten.
            if (!dstFile.exists()) {
                dstFile.createNewFile();
            }
            dstOutputStream = new FileOutputStream(dstFile);
            dstChannel = dstOutputStream.getChannel();
            // The whole source is transferred starting at offset 0, repeating transferTo until every
            // byte has been moved.
            long total = srcChannel.size();
            long position = 0;
            // transferTo may move fewer bytes than asked, so the loop keeps going from the new
            // position. For example, a 10,000-byte file moved in chunks of 8,192 and then 1,808
            // ends with position equal to total. If a call moves nothing, the loop stops and the
            // method still returns true.
            while (position < total) {
                long moved = srcChannel.transferTo(position, total - position, dstChannel);
                if (moved <= 0) {
                    break;
                }
                position += moved;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Streams and channels are closed on every path, including after an IOException, which
            // makes the method return false.
            SysUtils.Close.closeIO(srcInputStream, srcChannel, dstOutputStream,
                    dstChannel);
        }

        return true;
    }

    /**
     * Rejects null or empty paths before building File objects. Everything else is decided by
     * copyFile(File, File).
     */
    public static boolean copyFile(String srcFilePath, String dstFilePath) {
        if (TextUtils.isEmpty(srcFilePath) || TextUtils.isEmpty(dstFilePath)) {
            return false;
        }

        return copyFile(new File(srcFilePath), new File(dstFilePath));
    }

    /**
     * 在指定的相对目录下创建子目录
     *
     * @param relatePaths 相对路径, 可多层路径， e.g. "parent", "child", "grandson", ...
     *                    或直接使用相对路径 e.g. "parent/child/grandson"
     * @return 创建成功后的指定目录文件
     */
    public static File createNewDir(Context context, @NonNull StoreDir storeDir, String... relatePaths) {
        // The root is getRootDir for the chosen storage. When no relative parts are given, that
        // root is returned without adding anything.
        File file = getRootDir(context, storeDir);

        if (relatePaths != null && relatePaths.length > 0) {
            // The parts are joined with the platform separator after the absolute root path. For
            // example, the INNER root with ("a", "b") becomes files/a/b, and every missing level
            // is created by mkdirs.
            StringBuilder sb = new StringBuilder(file.getAbsolutePath());
            for (int i = 0; i < relatePaths.length; ++i) {
                sb.append(File.separator).append(relatePaths[i]);
            }
            file = new File(sb.toString());
            makeDirExist(file);
        }

        return file;
    }

    /**
     * 在指定的相对目录下创建新文件, 若文件不存在则创建
     *
     * @param relatePaths 相对路径, 可多层路径 e.g. "parent", "child", "grandson", ..., fileName
     *                    或直接使用相对路径加文件名 e.g. "parent\child\grandson\fileName"
     * @return 创建成功后的指定文件
     */
    public static File createNewFile(Context context, @NonNull StoreDir storeDir, String... relatePaths) {
        File file = getRootDir(context, storeDir);

        // With no parts, the root folder itself is returned, not a file.
        if (relatePaths == null || relatePaths.length == 0) {
            return file;
        }

        try {
            // 仅创建文件
            if (relatePaths.length == 1) {
                // With a single part no parent folders are made. A name such as "a/b.txt" only
                // works if root/a already exists; otherwise createNewFile throws and the method
                // returns null.
                file = new File(file, relatePaths[0]);
                if (!file.exists()) {
                    file.createNewFile();
                }
            }
            // 1.先创建dir
            else {
                // Every part except the last is treated as a folder. For example, ("a", "b",
                // "c.txt") creates root/a/b and then the file root/a/b/c.txt.
                StringBuilder sb = new StringBuilder(file.getAbsolutePath());
                for (int i = 0; i < relatePaths.length - 1; ++i) {
                    sb.append(File.separator).append(relatePaths[i]);
                }
                file = new File(sb.toString());
                makeDirExist(file);
                // 再创建file
                file = new File(file, relatePaths[relatePaths.length -  1]);
                makeFileExist(file);
            }

            return file;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 创建文件
     */
    @Nullable
    public static File createNewFile(IFileStore store, String fileName) {
        // The file is placed in the store's current folder, so the result depends on any earlier
        // folder changes made on that store. Null is returned when the file cannot be created.
        File file = new File(store.getCurrentFile(), fileName);
        if (makeFileExist(file)) {
            return file;
        }
        return null;
    }

    /**
     * 创建nomedia文件, 即在对应目录下创建.nomedia文件, 这样可保证存储的图片不会被媒体文件搜索到
     */
    public static boolean createNoMediaFile(Context context, StoreDir storeDir, String... relatePaths) {
        // Creates or reuses the folder first. The .nomedia marker is only written once that folder
        // is confirmed to exist. True is returned whether or not the marker itself could be
        // created.
        File dirFile = createNewDir(context, storeDir, relatePaths);

        if (dirFile != null && dirFile.exists()) {
            makeFileExist(new File(dirFile, ".nomedia"));
            return true;
        }

        return false;
    }

    /**
     * 在SD卡根目录下创建目录
     *
     * @param fileName
     *            (e.g. fileName = "demo/demo")
     * @return 创建成功或目录已存在返回true, 否则返回false
     */
    public static boolean createSDDir(String fileName) {
        // Returns false without touching the file system unless external storage is mounted.
        if (!isSDAvailable()) {
            return false;
        }
        File sd = new File(getSDPATH() + File.separator + fileName);
        Log.Storager.d("file:::::::::" + getSDPATH() + File.separator + fileName);
        // Returns true if anything already exists at that path, file or folder, because
        // makeDirExist only checks exists().
        return makeDirExist(sd);
    }

    /**
     * 删除指定缓存的FileHelper实例
     */
    public static void delete(String key) {
        // A null or empty key is ignored. Removing the entry does not affect copies of the
        // instance that callers already hold.
        if (!TextUtils.isEmpty(key)) {
            mCacheFileHelperMaps.remove(key);
        }
    }

    /**
     * 删除文件或目录下的子文件、子目录
     * <p>
     * 若参数为路径，将删除找到的所有的文件、目录
     * <p>
     * 若参数为一个文件，若存在则删除
     *
     * @param file 文件 or 目录
     * @return {@code true: 删除成功}<br/>
     *         {@code false: 删除失败}
     */
    public static boolean deleteAllFile(File file) {
        // Goes depth-first: each child is removed before its parent, because File.delete fails on
        // a non-empty folder. The result is only the outcome of the last delete, on the argument
        // itself. A failed child delete shows up as that final delete failing, since the folder is
        // still not empty.
        if (file != null && file.exists()) {
            if (file.isFile()) {
                return file.delete();
            } else if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (!SysUtils.Arrays.isEmpty(files)) {
                    for (File f : files) {
                        // 递归删除子目录下的文件
                        deleteAllFile(f);
                    }
                }
                // 删除文件夹
                return file.delete();
            }
        }

        return false;
    }

    /**
     * 删除文件或目录下的子文件、子目录
     * <p>
     * 若参数为路径，将删除找到的所有的文件、目录
     * <p>
     * 若参数为一个文件，若存在则删除
     *
     * @param path 文件或目录的路径
     * @return {@code true: 删除成功}<br/>
     *         {@code false: 删除失败}
     */
    public static boolean deleteAllFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        return deleteAllFile(new File(path));
    }

    /**
     * 删除目录（文件夹）以及目录下的文件
     * 
     * @param sPath
     *            被删除目录的文件路径
     * @return 目录删除成功返回true，否则返回false
     */
    public static boolean deleteDirectory(String sPath) {
        boolean flag = false;
        SecurityManager checker = new SecurityManager();

        // sPath must be non-null, because equals is called on it. An empty string returns false.
        if (!sPath.equals("")) {
            File path = new File(sPath);
            checker.checkDelete(path.toString());
            // Only folders are handled here, so a plain file at sPath gives false. deleteAllFile
            // already removes the folder itself, which makes the next delete a second attempt.
            // flag becomes true whenever no exception is thrown; the boolean results are not
            // checked.
            if (path.isDirectory()) {
                try {
                    deleteAllFile(path);
                    path.delete();
                    Log.Storager.d("DirectoryManager deleteDirectory " + sPath);
                    flag = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return flag;
    }

    /**
     * 删除指定文件
     *
     * @param file 文件
     * @return {@code true: 删除成功}<br/>
     *         {@code false: 删除失败}
     */
    public static boolean deleteFile(File file) {
        // Unlike deleteAllFile, this does not recurse, so a non-empty folder makes delete return
        // false.
        if (file != null && file.exists()) {
            return file.delete();
        }

        return false;
    }

    /**
     * 删除指定文件
     *
     * @param filePath 文件路径
     * @return {@code true: 删除成功}<br/>
     *         {@code false: 删除失败}
     */
    public static boolean deleteFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }

        return deleteFile(new File(filePath));
    }

    /**
     * 删除SD卡文件
     *
     * @param fileName
     *            (e.g. fileName = "demo/demo.txt")
     */
    public static boolean deleteSDFile(String fileName) {
        if (!isSDAvailable()) {
            return false;
        }
        File sd = new File(getSDPATH() + File.separator + fileName);
        // Only plain files are removed here; folders are left to deleteSDdir.
        if (sd.exists() && !sd.isDirectory()) {
            return sd.delete();
        }
        return false;
    }

    /**
     * 删除SD卡文件夹
     *
     * @param fileName
     *            (e.g. fileName = "demo/demo")
     */
    public static boolean deleteSDdir(String fileName) {
        if (!isSDAvailable()) {
            return false;
        }
        String path = getSDPATH() + File.separator + fileName;
        File sd = new File(path);
        // Checking isDirectory first also covers the case where the path does not exist, which
        // returns false.
        if (sd.isDirectory()) {
            return deleteDirectory(path);
        }
        return false;
    }

    /**
     * 删除目录下的子文件、子目录，并重建此目录
     *
     * @param file 文件或目录
     * @return {@code true: 重建成功}<br/>
     *         {@code false: 重建失败}
     */
    public static boolean deleteUnderFile(File file) {
        // The folder is only recreated when the recursive delete fully succeeds. If the argument
        // was a plain file, the file is removed and an empty folder with the same name is created
        // in its place.
        if (deleteAllFile(file)) {
            return file.mkdirs();
        }

        return false;
    }

    /**
     * 删除目录下的子文件、子目录，并重建此目录
     *
     * @param path 文件或目录路径
     * @return {@code true: 重建成功}<br/>
     *         {@code false: 重建失败}
     */
    public static boolean deleteUnderFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        return deleteUnderFile(new File(path));
    }

    /**
     * 判断文件是否存在
     *
     * @param file 文件
     * @return {@code true: 存在}<br/>{@code false: 不存在}
     */
    public static boolean exitFile(File file) {
        // True for folders as well as files, since only exists() is checked.
        return file != null && file.exists();
    }

    /**
     * 判断文件是否存在
     *
     * @param filePath 文件路径
     * @return {@code true: 存在}<br/>{@code false: 不存在}
     */
    public static boolean exitFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }

        return exitFile(new File(filePath));
    }

    /**
     * 获取指定目录下以应用包名命名的文件夹
     *
     * @param parent 指定目录
     * @return 该文件夹对应的文件对象
     */
    public static File getAppPath(File parent) {
        // The folder is only described, not created; callers pair the result with makeDirExist
        // when they need it on disk.
        return new File(parent, BsLogicUtils.Apk.getAppPackageName());
    }

    /**
     * 自动获取一个目录存储, 根据情况自动获取SD卡还是内部存储
     */
    public static File getAutoDir(Context context) {
        // Uses the external app folder while external storage is mounted and falls back to the
        // internal files folder otherwise.
        return getRootDir(context, isSDAvailable() ? StoreDir.OUTER : StoreDir.INNER);
    }

    /**
     * 获取文件夹大小
     *
     * @param dir 文件夹
     */
    public static long getDirSize(File dir) {
        long size = 0;

        // Adds up file sizes, going down through subfolders. Folders add nothing themselves. For
        // example, a folder holding a 100-byte file and a subfolder with a 50-byte file gives 150.
        // A missing path or a plain file gives 0.
        if (dir != null && dir.exists() && dir.isDirectory()) {
            // 子文件
            File[] files = dir.listFiles();
            if (!SysUtils.Arrays.isEmpty(files)) {
                for (File item : files) {
                    size += item.isDirectory() ? getDirSize(item) : getFileSize(item);
                }
            }
        }

        return size;
    }

    /**
     * 获取文件名
     *
     * @param path 文件路径
     * @return 成功则返回文件名, 否则返回 null
     */
    public static String getFileName(@NonNull String path) {
        // Gives the last path element as java.io.File parses it, for example "a/b/c.txt" gives
        // "c.txt".
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        return new File(path).getName();
    }

    /**
     * 获取文件大小
     *
     * @param file 文件
     */
    public static long getFileSize(File file) {
        long size = 0;

        // Directories and missing paths skip the stream, so they report 0 instead of throwing.
        if (file != null && file.exists() && file.isFile()) {
            FileInputStream in = null;
            try {
                in = new FileInputStream(file);
                // The size is the size of the freshly opened stream's channel. It stays 0
                // when the file is missing, is a directory, or fails to open.
                size = in.getChannel().size();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                SysUtils.Close.closeIO(in);
            }
        }

        return size;
    }

    /**
     * 根据文件的实际大小格式化文件大小
     *
     * @param fileSize 文件大小
     * @return 格式化后的文件大小, 格式: eg:3.12B,2.00MB
     */
    public static String getFormatFileSize(long fileSize) {
        // The pattern "#.00" always prints two decimals, so 500 bytes becomes "500.00B".
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        // Zero and negative sizes both print as "0B".
        if (fileSize <= 0) {
            fileSizeString = "0B";
        } else if (fileSize < 1024) {
            fileSizeString = df.format(fileSize) + "B";
        } else if (fileSize < 1048576) {
            // Multiplying by 1024 and dividing by 0x100000 is the same as dividing by 1024. For
            // example, 2048 gives 2.0, printed "2.00KB". The sums use float arithmetic.
            fileSizeString = df.format(fileSize * 1024.0f / 0x100000) + "KB";
        } else if (fileSize < 1073741824) {
            // Same scaling for the next unit: 1024 / 0x40000000 means dividing by 1,048,576, so
            // 3,145,728 bytes becomes "3.00MB".
            fileSizeString = df.format(fileSize * 1024.0f / 0x40000000) + "MB";
        } else if (fileSize < 1099511627776l) {
            // Here 1024 / 0x10000000000 means dividing by 2^30, so 2^31 bytes gives "2.00GB".
            fileSizeString = df.format(fileSize * 1024.0f / 0x10000000000l) + "GB";
        } else {
            // Here 1024 / 0x4000000000000 means dividing by 2^40. Everything at or above one such
            // unit lands in this branch.
            fileSizeString = df.format(fileSize * 1024.0f / 0x4000000000000l) + "TB";
        }

        return fileSizeString;
    }

    /**
     * 获取文件大小并格式化返回
     *
     * @param file 文件
     */
    public static String getFormatFileSize(@NonNull File file) {
        long size = 0;

        // The file must be non-null. A folder or missing file is formatted as "0B" instead of
        // being measured.
        if (file.exists() && file.isFile()) {
            size = getFileSize(file);
        }

        return getFormatFileSize(size);
    }

    /**
     * 获取默认的单例实例
     */
    public static FileHelper getInstance() {
        // The application context is checked on every call, even after the instance exists. If
        // ShareData.sAppContext has not been set, this throws instead of returning the cached
        // object.
        if (ShareData.sAppContext == null) {
            throw new IllegalArgumentException("The AppContext is null in FileHelper.");
        }

        if (sInstance == null) {
            synchronized (FileHelper.class) {
                if (sInstance == null) {
                    sInstance = new FileHelper(ShareData.sAppContext);
                }
            }
        }
        return sInstance;
    }

    /**
     *  获取相对根目录
     *
     * @param storeDir 存储类型
     * @return file
     */
    public static File getRootDir(Context context, @NonNull StoreDir storeDir) {
        File rootFile = null;

        // storeDir must be non-null; a switch on a null enum throws NullPointerException.
        switch (storeDir) {
            case OUTER:
                // When no external app folder is available, a folder named after the package under
                // the external storage root is used instead. The OUTER root is then created if it
                // is missing.
                rootFile = context.getExternalFilesDir(null);

                // 获取外部存储目录为空时, 使用外部存储根目录下以包名命名的目录
                if (rootFile == null) {
                    rootFile = new File(Environment.getExternalStorageDirectory(), context.getPackageName());
                }

                // 确保目录存在
                makeDirExist(rootFile);
                break;

            // The default branch sends any other StoreDir value to internal storage, whose folder
            // is returned as-is.
            case INNER:
            default:
                rootFile = context.getFilesDir();
                break;
        }

        return rootFile;
    }

    /**
     * 获取SD卡路径
     */
    public static String getSDPATH() {
        // Returns the external storage root path; callers check isSDAvailable before relying on
        // it.
        return Environment.getExternalStorageDirectory().getPath();
    }

    /**
     * 判断是否插入SD卡
     */
    public static boolean isSDAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 获取指定路径下所有文件的文件对象
     *
     * @param dir 父目录
     */
    public static List<File> listAllFile(File dir) {
        // Returns null for a null or non-folder argument. An existing empty folder returns an
        // empty list.
        if (dir == null || !dir.isDirectory()) {
            return null;
        }

        final List<File> files = new ArrayList<>();

        // 跳过隐藏目录下的文件,  例如： .temp/noMedia
        File[] fs = dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                // Only hidden folders are filtered out; hidden files such as ".nomedia" are still
                // listed.
                return pathname != null && !(pathname.isDirectory() && pathname.getName().startsWith("."));
            }
        });

        if (!SysUtils.Arrays.isEmpty(fs)) {
            for (File file : fs) {
                // 递归查找，直至root为文件
                if (file.isDirectory()) {
                    // The recursive call always gets a folder, so it never returns null here and
                    // addAll is safe to call.
                    files.addAll(listAllFile(file));
                } else {
                    files.add(file);
                }
            }
        }

		return files;
	}

    /**
     * 获取指定路径下所有文件的文件句柄的路径名
     *
     * @param dir 父目录
     */
    public static List<String> listAllPath(File dir) {
        List<File> files = listAllFile(dir);

        // An empty result becomes null here, unlike listAllFile, so callers must handle null for
        // empty folders too.
        if (files == null || files.isEmpty()) {
            return null;
        }

        List<String> paths = new ArrayList<>();
        for (int i = 0, size = files.size(); i < size; ++i) {
            paths.add(files.get(i).getAbsolutePath());
        }

        return paths;
    }

    /**
     * 保证指定目录存在, 若不存在则创建该目录
     */
    public static boolean makeDirExist(@NonNull File file) {
        // Any existing entry counts as success, even a plain file with that name, so true does not
        // guarantee a folder.
        if (file.exists()) {
            return true;
        }
        return file.mkdirs();
    }

    /**
     * 保证指定的文件存在， 若不存在则创建该文件
     */
    public static boolean makeFileExist(@NonNull File file) {
        if (file.exists()) {
            return true;
        }

        try {
            // 若该文件的父目录路径不存在, 则创建其父目录
            File parent = file.getParentFile();
            if (parent != null) {
                makeDirExist(parent);
            }
            return file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 获取一个新的实例
     */
    public static FileHelper newInstance() {
        // Uses the global application context. If it is null, the constructor throws a
        // NullPointerException when it calls getApplicationContext.
        return newInstance(ShareData.sAppContext);
    }

    /**
     * 获取一个新的实例
     */
    public static FileHelper newInstance(@NonNull Context context) {
        // Each call builds a separate instance with its own store reference. Nothing is cached.
        return new FileHelper(context);
    }

    /**
     * 获取一个新的实例
     *
     * @param key 指定需要保存的实例的唯一标识
     */
    public static FileHelper newInstance(Context context, String key) {
        // A key is required, because it is used as the cache entry's name.
        if (TextUtils.isEmpty(key)) {
            throw new IllegalArgumentException("The unique key is null in FileHelper's newInstance.");
        }

        FileHelper fileHelper = mCacheFileHelperMaps.get(key);
        if (fileHelper == null) {
            // The context is only needed when the key is not yet cached, so a null context still
            // works for a key that is already stored.
            if (context == null) {
                throw new IllegalArgumentException("The AppContext is null in FileHelper.");
            }
            fileHelper = new FileHelper(context);
            mCacheFileHelperMaps.put(key, fileHelper);
        }

        return fileHelper;
    }

    /**
     * 获取一个新的实例
     *
     * @param key 指定需要保存的实例的唯一标识
     */
    public static FileHelper newInstance(String key) {
        return newInstance(ShareData.sAppContext, key);
    }


    /********************************************************
     *
     *                   Implementation
     *
     ********************************************************/
    /**
     *  根据指定的路径修改下一级子相对目录
     *
     * @param paths 指定要下一级变更的相对目录
     * @return changeDir成功返回true， 否则返回false
     */
    public boolean changeDir(@NonNull String... paths) {
        // Every instance method below forwards to mFileStore, so folder changes made here affect
        // later save, take and remove calls on this instance.
        return mFileStore.changeDir(paths);
    }

    /**
     * 删除所有存储的数据, 但会保留根目录结构, 即存在所设置的根目录路径, 但其子相对目录都会被删除
     * 即会删除所设置的相对目录以及其内部的所有文件
     */
    public boolean clearAll() {
        return mFileStore.clearAll();
    }

    /**
     * 异步删除所有存储的数据, 但会保留根目录结构, 即存在所设置的根目录路径, 但其子相对目录都会被删除
     * 即会删除所设置的相对目录以及其内部的所有文件
     */
    public boolean clearAll(IStoreListener<Boolean> listener) {
        // The boolean returned here is whatever the store reports for its async request; the
        // deletion result itself goes to the listener.
        return mFileStore.clearAll(listener);
    }

    /**
     * 获取当前所在的目录
     *
     * @return 当前所在的目录
     */
    public File getCurrentDir() {
        return mFileStore.getCurrentFile();
    }

    /**
     * 根据key删除对应的文件
     *
     * @param key 存储的文件路径
     * @return 删除成功返回true, 否则返回false
     */
    public boolean remove(@NonNull String key) {
        return mFileStore.remove(key);
    }

    /**
     * 存储可序列化的数据
     * @param key 存储路径
     * @param value 可序列化的数据
     * @return 存储成功返回true， 否则返回false
     */
    public <T extends Serializable> boolean save(@NonNull String key, @NonNull T value) {
        return mFileStore.save(key, value);
    }

    /**
     * 异步存储可序列化的数据
     * @param key 存储路径
     * @param value 可序列化的数据
     */
    public <T extends Serializable> boolean save(@NonNull String key, @NonNull T value, IStoreListener<Boolean> listener) {
        return mFileStore.save(key, value, listener);
    }

    /**
     * 将Bitmap转换为byte[]并保存本地
     *
     * @param key 存储路径
     * @param bitmap Bitmap
     * @return 保存成功返回true, 否则返回false
     */
    public boolean saveBitmap(@NonNull String key, @NonNull Bitmap bitmap) {
        // The bitmap is converted to bytes first, and the bytes are stored through the same path
        // as saveBytes.
        return saveBytes(key, SysUtils.BitmapTrs.bitmapToBytes(bitmap));
    }

    /**
     * 异步将Bitmap转换为byte[]并保存本地
     *
     * @param key 存储路径
     * @param bitmap Bitmap
     */
    public boolean saveBitmap(@NonNull final String key, @NonNull final Bitmap bitmap, IStoreListener<Boolean> listener) {
        // The agent calls the synchronous saveBitmap, so both the conversion and the write happen
        // inside the task run by StoreThreadHelper.
        IStoreAgent<Boolean> storeAgent = new IStoreAgent<Boolean>() {

            @Override
            public Boolean doStoreTask() {
                return saveBitmap(key, bitmap);
            }
        };

        return StoreThreadHelper.getInstance().doAsynTask(storeAgent, listener);
    }

    /**
     * bytes数组转byte[] 字节流并保存本地
     *
     * @param key 存储路径
     * @param value bytes数组
     * @return 保存成功返回true, 否则返回false
     */
    public boolean saveBytes(@NonNull String key, @NonNull byte[] value) {
        return mFileStore.saveBytes(key, value);
    }

    /**
     * 异步将bytes数组转byte[] 字节流并保存本地
     *
     * @param key 存储路径
     * @param value bytes数组
     */
    public boolean saveBytes(@NonNull String key, @NonNull byte[] value, IStoreListener<Boolean> listener) {
        return mFileStore.saveBytes(key, value, listener);
    }

    /**
     * 将Drawable转换为byte[]并保存本地
     *
     * @param key 存储路径
     * @param drawable Drawable
     * @return 保存成功返回true, 否则返回false
     */
    public boolean saveDrawable(@NonNull String key, @NonNull Drawable drawable) {
        // Same shape as saveBitmap: convert to bytes, then delegate to saveBytes.
        return saveBytes(key, SysUtils.BitmapTrs.drawableToBytes(drawable));
    }

    /**
     * 异步将Drawable转换为byte[]并保存本地
     *
     * @param key 存储路径
     * @param drawable Drawable
     */
    public boolean saveDrawable(@NonNull final String key, @NonNull final Drawable drawable, IStoreListener<Boolean> listener) {
        // The drawable conversion runs inside the task, together with the write.
        IStoreAgent<Boolean> storeAgent = new IStoreAgent<Boolean>() {

            @Override
            public Boolean doStoreTask() {
                return saveDrawable(key, drawable);
            }
        };

        return StoreThreadHelper.getInstance().doAsynTask(storeAgent, listener);
    }

    /**
     * 指定绝对目录
     * <p>
     * 完成后, 将会将当前目录指定为所设置的目录
     *
     * @param paths 绝对路径
     * @return 设置成功则返回true， 否则返回false
     */
    public boolean setAbsDir(@NonNull String... paths) {
        return mFileStore.setAbsDir(paths);
    }

    /**
     * 指定当前操作的目录
     *
     * @param paths 相对路径
     * @return 设置成功则返回true， 否则返回false
     */
    public boolean setCurDir(@NonNull String... paths) {
        // Relative folders go to the store's setRelDir, while setAbsDir passes absolute ones.
        return mFileStore.setRelDir(paths);
    }

    /**
     * 指定根目录
     * @return 设置成功返回true， 否则返回false
     */
    public boolean setRootDir(@NonNull StoreDir rootStoreDir) {
        return mFileStore.setRootDir(rootStoreDir);
    }

    /**
     * 取出存储的可序列化数据
     * @param key 存储路径
     * @param defValue 若没有找到可序列化的数据， 则返回默认值
     * @return 存储的可序列化数据
     */
    public <T extends Serializable> T take(@NonNull String key,
                                           @NonNull T defValue) {
        // Returns defValue when the store finds no value for the key; it is also the type
        // reference for the result.
        return mFileStore.take(key, defValue);
    }

    /**
     * 异步方式取出存储的可序列化数据
     * @param key 存储路径
     * @param defValue 若没有找到可序列化的数据， 则返回默认值
     * @param listener 异步监听
     */
    public <T extends Serializable> boolean take(@NonNull String key,
                                                 @NonNull T defValue,
                                                 IStoreListener<T> listener) {
        return mFileStore.take(key, defValue, listener);
    }

    /**
     *  获取当前所有的存储的key值
     */
    public Set<String> takeAllKeys() {
        return mFileStore.takeAllKeys();
    }

    /**
     * 异步获取当前所有的存储的key值
     */
    public boolean takeAllKeys(IStoreListener<Set<String>> listener) {
        return mFileStore.takeAllKeys(listener);
    }

    /**
     * 根据key获取到Bitmap并转换为Bitmap类型
     *
     * @param key 存储路径
     * @return 若存在返回Bitmap对象， 否则返回null
     */
    public Bitmap takeBitmap(@NonNull String key) {
        // The stored bytes are decoded back into a Bitmap. The result depends on what
        // bytesToBitmap does when takeBytes returns null for a missing key.
        byte[] bytes = takeBytes(key);
        return SysUtils.BitmapTrs.bytesToBitmap(bytes);
    }

    /**
     * 根据key异步获取到Bitmap并转换为Bitmap类型
     *
     * @param key 存储路径
     * @return key为空或listener为null时返回false
     */
    public boolean takeBitmap(@NonNull final String key, IStoreListener<Bitmap> listener) {
        // Invalid input is rejected before anything is scheduled, so the listener is never called
        // in that case.
        if (listener == null || TextUtils.isEmpty(key)) {
            return false;
        }

        // Works in two stages: doStoreTask reads the raw bytes, and doTransfer turns them into a
        // Bitmap, which is what the listener receives.
        IStoreTransAgent<byte[], Bitmap> storeAgent = new IStoreTransAgent<byte[],Bitmap>() {

            @Override
            public byte[] doStoreTask() {
                return takeBytes(key);
            }

            @Override
            public Bitmap doTransfer(byte[] t) {
                return SysUtils.BitmapTrs.bytesToBitmap(t);
            }
        };

        return StoreThreadHelper.getInstance().doAsynTask(storeAgent, listener);
    }

    /**
     * 根据key异步获取到byte[]
     *
     * @param key 存储路径
     */
    public boolean takeBytes(@NonNull String key, IStoreListener<byte[]> listener) {
        // No key or listener check happens here; validation is left to the store.
        return mFileStore.takeBytes(key, listener);
    }

    /**
     * 根据key获取到byte[]
     *
     * @param key 存储路径
     * @return 若存在返回byte[], 否则返回null
     */
    public byte[] takeBytes(@NonNull String key) {
        return mFileStore.takeBytes(key);
    }

    /**
     * 根据key获取到Drawable并转换为Drawable类型
     *
     * @param key 存储路径
     * @return 若存在返回Drawable, 否则返回null
     */
    public Drawable takeDrawable(@NonNull String key) {
        // Reads the bytes synchronously and decodes them with bytesToDrawable, the counterpart of
        // saveDrawable.
        byte[] bytes = takeBytes(key);
        return SysUtils.BitmapTrs.bytesToDrawable(bytes);
    }

    /**
     * 根据key异步获取到Drawable并转换为Drawable类型
     *
     * @param key 存储路径
     * @return key为空或listener为null时返回false
     */
    public boolean takeDrawable(@NonNull final String key, IStoreListener<Drawable> listener) {
        // Same early checks as takeBitmap: an empty key or a missing listener returns false
        // without scheduling a task.
        if (TextUtils.isEmpty(key) || listener == null) {
            return false;
        }

        // The first stage reads the bytes and the second turns them into a Drawable before the
        // listener gets the result.
        IStoreTransAgent<byte[], Drawable> storeAgent = new IStoreTransAgent<byte[], Drawable>() {

            @Override
            public byte[] doStoreTask() {
                return takeBytes(key);
            }

            @Override
            public Drawable doTransfer(byte[] t) {
                return SysUtils.BitmapTrs.bytesToDrawable(t);
            }
        };

        return StoreThreadHelper.getInstance().doAsynTask(storeAgent, listener);
    }
}
