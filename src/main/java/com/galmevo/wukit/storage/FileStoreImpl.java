/*
 * Keeps serializable values and raw byte arrays as files, using the key as a file name under a
 * movable current directory. The constructor calls setRootDir, which picks the root folder and
 * resets mCurrentPath to it. changeDir, setRelDir and setAbsDir then move mCurrentPath. Every
 * key-based read, write, delete and listing resolves against mCurrentPath at call time. The
 * table-oriented methods declared by IDBStore throw UnsupportedOperationException, and the
 * listener-based variants inherited from IStoreInterface run these synchronous methods on a
 * worker.
 */
package com.galmevo.wukit.storage;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ixnezo.xutils.sqlite.Selector;
import com.ixnezo.xutils.sqlite.WhereBuilder;
import com.galmevo.wukit.tools.system.SysUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FileStoreImpl extends IStoreInterface {

    /** 上下文对象 */
    private Context mContext = null;
    /** 存储根目录类型 */
    private StoreDir mStoreRootDir = StoreDir.INNER;
    /** 当前根目录的绝对路径 */
    private File mRootDirPath = null;
    /** 当前工作路径 */
    private File mCurrentPath = null;

    /** 是否存在debug模式 */
    private boolean mDebug = false;

    /*package*/ FileStoreImpl(Context context) {
        this(context, StoreDir.INNER);
    }

    /*package*/ FileStoreImpl(@NonNull Context context, StoreDir rootDir) {
        // The application context is stored before setRootDir runs, because setRootDir passes
        // mContext to FileHelper.getRootDir.
        this.mContext = context.getApplicationContext();
        // This call sets mRootDirPath and mCurrentPath, which every file method below
        // dereferences.
        setRootDir(rootDir);
    }

    @Override
    public <T extends Serializable> boolean addColumn(@NonNull Class<T> clazz, @NonNull String column, @NonNull Object defValue) {
        throw new UnsupportedOperationException("The File Store not support the method.");
    }

    @Override
    public boolean changeDir(@NonNull String... relDir) {
        // With no arguments, mCurrentPath is left unchanged and nothing is created.
        if (relDir == null || relDir.length == 0) {
            return false;
        }

        // 目录叠加
        for (String dirItem : relDir) {
            // Items are applied left to right and empty ones are skipped. For example, from root
            // R, changeDir("a", "", "..", "b") moves to R/a, back to R, then to R/b.
            if (!TextUtils.isEmpty(dirItem)) {
                // 向上切换特殊处理
                if (dirItem.equalsIgnoreCase(PATH_PARENT)) {
                    // 根目录不允许再返回上级目录
                    if (!mCurrentPath.equals(mRootDirPath)) {
                        // The root guard compares File paths exactly. getParentFile is null only
                        // at a path with no parent, where the step is ignored.
                        if (mCurrentPath.getParentFile() != null) {
                            mCurrentPath = mCurrentPath.getParentFile();
                        }
                    }
                } else {
                    // 其他目录按章追加
                    mCurrentPath = new File(mCurrentPath, dirItem);
                }
            }
        }

        // mCurrentPath has already moved at this point, so a false result here still leaves the
        // store pointing at the new, possibly missing, directory.
        return FileHelper.makeDirExist(mCurrentPath);
    }

    @Override
    public boolean clearAll() {
        // Only the contents under the current working path are cleared, not the whole root.
        return FileHelper.deleteUnderFile(mCurrentPath);
    }

    @Override
    public boolean configDebug(boolean debugEnable) {
        // Within this class the flag is only stored and printed by toString.
        this.mDebug = debugEnable;
        return true;
    }

    @Override
    public <T extends Serializable> long count(@NonNull Selector selector) {
        throw new UnsupportedOperationException("The File Store not support the method.");
    }

    @Override
    public <T extends Serializable> boolean delete(@NonNull T value) {
        throw new UnsupportedOperationException("The File Store not support the method.");
    }

    @Override
    public <T extends Serializable> boolean deleteAll(@NonNull Class<T> type, @NonNull WhereBuilder where) {
        throw new UnsupportedOperationException("The File Store not support the method.");
    }

    @Override
    public <T extends Serializable> boolean dropTable(@NonNull Class<T> type) {
        throw new UnsupportedOperationException("The File Store not support the method.");
    }

    @Override
    public boolean existFile(@NonNull String relFileName) {
        // relFileName may contain subfolders, because File(parent, child) joins them below
        // mCurrentPath.
        return (new File(mCurrentPath, relFileName)).exists();
    }

    @Override
    public <T extends Serializable> List<T> findAll(@NonNull Selector selector) {
        throw new UnsupportedOperationException("The File Store not support the method.");
    }

    @Override
    public <T extends Serializable> List<T> findAll(@NonNull Class<T> type) {
        throw new UnsupportedOperationException("The File Store not support the method.");
    }

    @Override
    public <T extends Serializable> T findFirst(@NonNull Selector selector) {
        throw new UnsupportedOperationException("The File Store not support the method.");
    }

    @Override
    public File getCurrentFile() {
        return mCurrentPath;
    }

    @Override
    public boolean remove(@NonNull String fileNameOrKey) {
        if (TextUtils.isEmpty(fileNameOrKey)) {
            return false;
        }

        File delF = new File(mCurrentPath, fileNameOrKey);
        // A directory key is removed only if it is empty, as java.io.File.delete requires.
        if (delF.exists()) {
            return delF.delete();
        }
        // A key with no file counts as a successful removal.
        return true;
    }

    @Override
    public <T extends Serializable> boolean save(@NonNull T value) {
        throw new UnsupportedOperationException("The File Store not support the method.");
    }

    @Override
    public <T extends Serializable> boolean save(@NonNull String fileNameOrKey, @NonNull T value) {
        if (TextUtils.isEmpty(fileNameOrKey) || null == value) {
            return false;
        }

        // An existing file with this name is overwritten, because FileOutputStream truncates it.
        // The parent directory must already exist, which the directory-setting methods ensure
        // through FileHelper.makeDirExist.
        File saveF = new File(mCurrentPath, fileNameOrKey);

        ObjectOutputStream ops = null;
        try {
            ops = new ObjectOutputStream(new FileOutputStream(saveF));
            // Exactly one object graph is written per file, which matches the single readObject in
            // take.
            ops.writeObject(value);
            ops.flush();
            return true;
        } catch (IOException e) {
            // Any IOException, including NotSerializableException from a non-serializable nested
            // field, ends in a false result.
            e.printStackTrace();
        } finally {
            SysUtils.Close.closeIO(ops);
        }

        return false;
    }


    @Override
    public <T extends Serializable> boolean saveAll(@NonNull List<T> values) {
        throw new UnsupportedOperationException("The File Store not support the method.");
    }

    @Override
    @NonNull
    public boolean saveBytes(@NonNull String fileNameOrKey, @NonNull byte[] buff) {
        if (TextUtils.isEmpty(fileNameOrKey) || null == buff) {
            return false;
        }

        FileOutputStream fos = null;
        try {
            // Writing goes through the same overwrite path as save, but the raw bytes are stored
            // without a serialization header. Reading this file back with take therefore fails,
            // and take returns its default.
            fos = new FileOutputStream(new File(mCurrentPath, fileNameOrKey));
            fos.write(buff);
            fos.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            SysUtils.Close.closeIO(fos);
        }

        return false;
    }

    @Override
    public <T extends Serializable> boolean saveOrUpdate(@NonNull T value) {
        throw new UnsupportedOperationException("The File Store not support the method.");
    }

    @Override
    public <T extends Serializable> boolean saveOrUpdateAll(@NonNull List<T> value) {
        throw new UnsupportedOperationException("The File Store not support the method.");
    }

    @Override
    public boolean setAbsDir(@NonNull String... absDir) {
        if (absDir == null || absDir.length == 0) {
            return false;
        }

        // The path is built from the root, not from the current path. With root R, setAbsDir("a",
        // "b") gives R/a/b wherever the store was before. ".." gets no special handling here.
        StringBuilder dirBuilder = new StringBuilder(mRootDirPath.getAbsolutePath());
        for (String dirItem : absDir) {
            if (!TextUtils.isEmpty(dirItem)) {
                dirBuilder.append(File.separator)
                        .append(dirItem);
            }
        }
        mCurrentPath = new File(dirBuilder.toString());
        return FileHelper.makeDirExist(mCurrentPath);
    }

    @Override
    public boolean setRelDir(@NonNull String... relDir) {
        if (relDir == null || relDir.length == 0) {
            return false;
        }

        // Items are appended to the current path as plain text, so ".." is not handled as it is in
        // changeDir. For example, from R/a, setRelDir("b", "c") gives R/a/b/c.
        StringBuilder dirBuilder = new StringBuilder(mCurrentPath.getAbsolutePath());
        for (String dirItem : relDir) {
            if (!TextUtils.isEmpty(dirItem)) {
                dirBuilder.append(File.separator)
                          .append(dirItem);
            }
        }
        mCurrentPath = new File(dirBuilder.toString());
        return FileHelper.makeDirExist(mCurrentPath);
    }

    @Override
    public boolean setRootDir(@NonNull StoreDir rootDir) {
        // When the root is rejected, the previous root and working path are kept.
        if (StoreUtils.isEmpty(rootDir)) {
            return false;
        }

        this.mStoreRootDir = rootDir;
        // 判断外部目录是否可用，如果设置使用但外部不可用，则使用缓存目录
        if (rootDir == StoreDir.OUTER && !FileHelper.isSDAvailable()) {
            mStoreRootDir = StoreDir.INNER;
        }

        // 默认工作路径是根路径
        mRootDirPath = FileHelper.getRootDir(mContext, mStoreRootDir);
        // Each root change resets the working path, discarding any earlier changeDir or setRelDir.
        mCurrentPath = new File(mRootDirPath.getAbsolutePath());

        return true;
    }

    @NonNull
    @Override
    public <T extends Serializable> T take(@NonNull String fileNameOrKey, @NonNull T defValue) {
        // Invalid arguments and missing files both return defValue, so the caller cannot tell them
        // apart from a stored value equal to it.
        if (TextUtils.isEmpty(fileNameOrKey) || null == defValue) {
            return defValue;
        }

        File getF = new File(mCurrentPath, fileNameOrKey);
        if (!getF.exists()) {
            return defValue;
        }

        ObjectInputStream ois = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(getF);
            ois = new ObjectInputStream(fis);
            Object o = ois.readObject();
            // 只能通过类型相等进行判断，不能使用instanceof，因为子类也是派发类的实例
            if (o.getClass().equals(defValue.getClass())) {
                // The unchecked cast holds because o has exactly the runtime class of defValue,
                // which is a T.
                return (T) o;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            SysUtils.Close.closeIO(ois, fis);
        }
        return defValue;
    }

    @NonNull
    @Override
    public Set<String> takeAllKeys() {
        // list() gives bare names, subdirectories included, and returns null when the current path
        // is not a readable directory.
        String[] getFs = mCurrentPath.list();
        Set<String> keys = new HashSet<>();

        if (getFs != null && getFs.length > 0) {
            keys.addAll(Arrays.asList(getFs));
        }
        return keys;
    }

    @NonNull
    @Override
    public byte[] takeBytes(@NonNull String fileNameOrKey) {
        if (TextUtils.isEmpty(fileNameOrKey)) {
            // An empty key, a missing file and a read error all give a zero-length array, the same
            // result as an empty file.
            return new byte[0];
        }

        File getF = new File(mCurrentPath, fileNameOrKey);
        if (!getF.exists()) {
            return new byte[0];
        }

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(getF);
            // available() only sizes the first buffer. The loop reads until -1, so the result is
            // complete even if the estimate is low.
            ByteArrayOutputStream bos = new ByteArrayOutputStream(fis.available());
            byte[] buff = new byte[2048];
            int len;
            while ((len = fis.read(buff)) != -1) {
                bos.write(buff, 0, len);
            }
            return bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            SysUtils.Close.closeIO(fis);
        }

        return new byte[0];
    }

    @Override
    public String toString() {
        // mContext is left out of the string on purpose.
        return "FileStoreImpl{" +
                "mStoreRootDir=" + mStoreRootDir +
                ", mRootDirPath=" + mRootDirPath +
                ", mCurrentPath=" + mCurrentPath +
                ", mDebug=" + mDebug +
                '}';
    }



}
