/*
 * Compresses a file or a directory tree into a zip archive, and extracts a zip archive into a
 * directory. Each operation runs either synchronously, returning its result object, or
 * asynchronously through an AsyncTask handed to ThreadManager. ZipParams carries the action, both
 * paths, the error state and an optional callback, and the same instance is returned or passed to
 * onSuccess/onError. doZip recurses through zipFileOrDirectory, giving each child a slice of a
 * 0–100 progress range. doUnZip counts the entries first, then streams each entry after checking
 * that its target path stays inside the destination. Failures are recorded on ZipParams instead of
 * being thrown. Progress callbacks are called directly from the background work, not through
 * publishProgress.
 */
package com.galmevo.wukit.tools.system;

import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.galmevo.wukit.thread.ThreadManager;
import com.galmevo.wukit.tools.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public final class ZipUtil {

    /**
     * Serves as both request and result. buildErr changes this same instance, so the object a
     * caller gets back already holds the final error state.
     */
    public static final class ZipParams {
        /**
         * ZipTask.doInBackground compares these values; any other action makes it return null,
         * which onPostExecute reports as ERROR_DATA.
         */
        public static final int ACTION_ZIP = 0xFF;
        public static final int ACTION_UNZIP = 0xEE;
        //解压缩参数错误
        public static final int ERROR_SRC_PATH_NOT_EXIT = 1;
        public static final int ERROR_NOT_HAVE_FILE = 2;
        public static final int ERROR_DATA = 3;
        public static final int ERROR_DATA_EXCEPTION = 4;
        //解压缩成功
        public static final int ERROR_NONE = 0;

        /**
         * action and callback are private and are set only through the private constructor, so
         * only ZipUtil can build a working request.
         */
        private int action;
        public String srcPath;
        public String destFile;
        /**
         * Zero equals ERROR_NONE, which is what isSuccessful and onPostExecute test for.
         */
        public int error = 0;
        public String errDesc;
        private ICallBack callback;

        /**
         * Used only for the fallback ERROR_DATA result in onPostExecute; it has no paths and no
         * callback.
         */
        private ZipParams() {
        }

        private ZipParams(int action, String srcPath, String destFile, ICallBack callback) {
            this.action = action;
            this.srcPath = srcPath;
            this.destFile = destFile;
            this.callback = callback;
        }

        /**
         * Overwrites any earlier error, so the last failure recorded wins. Callers such as the
         * doZip loop keep running after an error is recorded.
         */
        private ZipParams buildErr(int error, String errDesc) {
            this.error = error;
            this.errDesc = errDesc;
            return this;
        }

        /**
         * The synchronous methods pass a null callback, so every notify method does nothing for
         * them.
         */
        private void notifyError(@NonNull ZipParams params) {
            if(callback != null) {
                callback.onError(params);
            }
        }

        private void notifyProgress(int progress) {
            if(callback != null) {
                callback.onProgress(progress);
            }
        }

        private void notifyStarted() {
            if(callback != null) {
                callback.onStart();
            }
        }

        private void notifySuccess(@NonNull ZipParams params) {
            if(callback != null) {
                callback.onSuccess(params);
            }
        }

        public boolean isSuccessful() {
            return error == 0;
        }

        @Override
        public String toString() {
            return "action[" + action + "], " +
		    "srcPath[" + srcPath + "]," +
		    "destFile[" + destFile + "]," +
		    "error[" + error + "], " +
		    "errDesc[" + errDesc + "]";
        }
    }

    /**
     * Supplies logging defaults for progress, start and error; a subclass still has to implement
     * onSuccess.
     */
    public static abstract class CallBack implements ICallBack {
        @Override
        public void onProgress(int progress) {
            Log.Tools.d("Zip Task onProgress, progress = %d.", progress);
        }

        @Override
        public void onStart() {
            Log.Tools.d("Zip Task Start...");
        }

        @Override
        public void onError(@NonNull ZipParams params) {
            Log.Tools.d("Zip Task OnError, errNo = %d, desc = %s.", params.error, params.errDesc);
        }
    }

    public interface ICallBack {
        void onSuccess(@NonNull ZipParams params);

        void onError(@NonNull ZipParams params);

        /**
         * 当前压缩或解压的进度
         * @param progress 进度，{@code 0<= progress <=100}
         */
        void onProgress(int progress);

        void onStart();
    }

    private static class ZipTask extends AsyncTask<Void, Integer, ZipParams> {
        private ZipParams zipParams = null;

        private ZipTask(@NonNull ZipParams zipParams) {
            this.zipParams = zipParams;
        }

        @Override
        protected ZipParams doInBackground(Void... params) {
            ZipParams zipParams = null;
            // Runs the work on whatever thread ThreadManager uses to execute the task; the result
            // goes to onPostExecute.
            if (ZipParams.ACTION_ZIP == this.zipParams.action) {
                zipParams = doZip(this.zipParams);
            }
            else if (ZipParams.ACTION_UNZIP == this.zipParams.action) {
                zipParams = doUnZip(this.zipParams);
            }

            return zipParams;
        }

        @Override
        protected void onPostExecute(ZipParams zipParams) {
            // A null result only occurs when the action matched neither code.
            if(zipParams == null || zipParams.error != ZipParams.ERROR_NONE) {
                if(zipParams != null) {
                    this.zipParams.notifyError(zipParams);
                } else {
                    // Notifies through the original zipParams, so the caller's callback still
                    // receives the fallback error object.
                    this.zipParams.notifyError(new ZipParams().buildErr(ZipParams.ERROR_DATA, "error data"));
                }
            } else {
                this.zipParams.notifySuccess(zipParams);
            }
        }

        @Override
        protected void onPreExecute() {
            if(zipParams != null) {
                zipParams.notifyStarted();
            }
        }
    }

    private ZipUtil() {

    }

    /**
     * Package-private factory; the constructor is private.
     */
    static ZipUtil newInstance() {
        return new ZipUtil();
    }

    /**
     * 同步执行压缩操作
     * @param srcPath 被压缩的路径
     * @param destPath 压缩完成后的压缩包文件
     */
    public ZipParams zip(String srcPath, String destPath) {
        // No callback is attached, so no progress or start events fire; the caller inspects the
        // returned ZipParams.
        return doZip(new ZipParams(ZipParams.ACTION_ZIP, srcPath, destPath, null));
    }

    /**
     * 同步执行压缩操作
     * @param src 被压缩的路径
     * @param dest 压缩完成后的压缩包文件
     */
    public ZipParams zip(File src, File dest) {
        // A null File throws NullPointerException here, before any work begins.
        return doZip(new ZipParams(ZipParams.ACTION_ZIP, src.getAbsolutePath(), dest.getAbsolutePath(), null));
    }

    /**
     * 同步解压数据
     * @param srcPath 压缩包路径
     * @param destPath 解压后放到目录
     */
    public ZipParams unzip(String srcPath, String destPath) {
        return doUnZip(new ZipParams(ZipParams.ACTION_UNZIP, srcPath, destPath, null));
    }

    /**
     * 同步解压数据
     * @param src 压缩包路径
     * @param dest 解压后放到目录
     */
    public ZipParams unzip(File src, File dest) {
        return doUnZip(new ZipParams(ZipParams.ACTION_UNZIP, src.getAbsolutePath(), dest.getAbsolutePath(), null));
    }

    /**
     * 异步执行压缩操作
     * @param srcPath 被压缩的路径，支持目录，也支持文件
     * @param destPath 压缩完成后的压缩包文件
     * @param callBack 压缩回调
     */
    public void zip(String srcPath, String destPath, ICallBack callBack) {
        final ZipParams zipParam = new ZipParams(ZipParams.ACTION_ZIP, srcPath, destPath, callBack);
        // Returns at once; results arrive only through callBack.
        ThreadManager.getInstance().execute(new ZipTask(zipParam));
    }

    /**
     * 异步执行压缩操作
     * @param src 被压缩的路径，支持目录，也支持文件
     * @param dest 压缩完成后的压缩包文件
     * @param callBack 压缩回调
     */
    public void zip(File src, File dest, ICallBack callBack) {
        final ZipParams zipParam = new ZipParams(ZipParams.ACTION_ZIP, src.getAbsolutePath(), dest.getAbsolutePath(), callBack);
        ThreadManager.getInstance().execute(new ZipTask(zipParam));
    }

    /**
     * 异步执行解压操作
     * @param srcPath 压缩包所在路径
     * @param destPath 解压完成后的移动的路径
     * @param callBack 解压回调
     */
    public void unzip(String srcPath, String destPath, ICallBack callBack) {
        final ZipParams zipParam  = new ZipParams(ZipParams.ACTION_UNZIP, srcPath, destPath, callBack);
        ThreadManager.getInstance().execute(new ZipTask(zipParam));
    }

    /**
     * 异步执行解压操作
     * @param src 压缩包所在路径
     * @param dest 解压完成后的移动的路径
     * @param callBack 解压回调
     */
    public void unzip(File src, File dest, ICallBack callBack) {
        final ZipParams zipParam  = new ZipParams(ZipParams.ACTION_UNZIP, src.getAbsolutePath(), dest.getAbsolutePath(), callBack);
        ThreadManager.getInstance().execute(new ZipTask(zipParam));
    }

    private static ZipParams doZip(ZipParams params) {
        File dest = new File(params.destFile);
        File src  = new File(params.srcPath);
        // Takes the shared close helper from SysUtils; it is used in the finally block so the
        // stream is closed on every path, including the early return for a single file.
        CloseUtil close = SysUtils.Close;
        ZipOutputStream zos = null;
        try {
            // A single file gets the full 0–100 range, and its entry name is just the file name.
            if(src.isFile()) {
                zos = new ZipOutputStream(new FileOutputStream(dest));
                zipFileOrDirectory(zos, src, "", params, 0, 100);
                return params;
            }

            // listFiles returns null when the path does not exist, is not a directory, or cannot
            // be read.
            File[] files = src.listFiles();
            if(files == null) {
                return params.buildErr(ZipParams.ERROR_SRC_PATH_NOT_EXIT, "get file is null");
            } else if (files.length <= 0) {
                return params.buildErr(ZipParams.ERROR_NOT_HAVE_FILE, "not have file");
            }
            // Integer split of the range: for 3 children uinit = 33, giving slices 0–33, 33–66 and
            // 66–99. With more than 100 children uinit is 0, so the slices collapse.
            int uinit = (int) (100f / files.length), startOff = 0;

            zos = new ZipOutputStream(new FileOutputStream(dest));
            for (File file : files) {
                // An empty dir prefix means the source directory's own name does not appear in the
                // archive; entries are relative to it.
                zipFileOrDirectory(zos, file, "", params, startOff, startOff + uinit);
                startOff += uinit;
            }
        } catch (IOException e) {
            e.printStackTrace();
            params.buildErr(ZipParams.ERROR_DATA_EXCEPTION, e.toString());
        } finally {
            close.closeIO(zos);
        }

        return params;
    }

    /**
     * Recursive worker. Each call reports progress only inside its own [startOff, endOff] slice,
     * and its IOExceptions are caught and recorded here rather than thrown.
     */
    private static void zipFileOrDirectory(ZipOutputStream out, File file, String dir, ZipParams params,
                                          int startOff, int endOff) throws IOException {
        FileInputStream in = null;
        CloseUtil close = SysUtils.Close;
        try {
            if(file.isDirectory()) {
                File[] files = file.listFiles();
                if(files != null) {
                    // An empty subdirectory produces no zip entry; only its slice end is reported
                    // as progress.
                    if(files.length <= 0) {
                        params.notifyProgress(endOff);
                        return;
                    }

                    // Divides this directory's slice evenly among its children, the same way as
                    // the top-level split.
                    int uint = (int) ((endOff - startOff) / (float)files.length), tempOff = startOff;
                    for(File subFile : files) {
                        // Entry names use "/" as separator and grow by one directory name at each
                        // level, for example "sub/inner/a.txt".
                        zipFileOrDirectory(out, subFile, dir + file.getName() + "/", params, tempOff, tempOff + uint);
                        tempOff += uint;
                    }
                } else {
                    // The error is recorded but the method returns normally, so siblings are still
                    // zipped.
                    params.buildErr(ZipParams.ERROR_SRC_PATH_NOT_EXIT, "get file is null");
                }
            } else {
                byte[] buf = new byte[4*1024];
                in = new FileInputStream(file);
                ZipEntry entry = new ZipEntry(dir + file.getName());
                out.putNextEntry(entry);
                // len comes from available(), taken as the file's byte count. For example, a
                // 10240-byte file in slice 0–50 reports 20 after the first 4096-byte read. An
                // empty file never enters the loop, so len is never used as a divisor.
                int count, allRead = 0, len = in.available();
                while((count = in.read(buf)) != -1) {
                    out.write(buf, 0, count);
                    allRead += count;
                    int progress = startOff + (int) ((allRead / (float)len) * (endOff - startOff));
                    params.notifyProgress(progress);
                }
                // Each entry must be closed before the next putNextEntry on the same stream.
                out.closeEntry();
            }
        } catch (IOException e) {
            e.printStackTrace();
            params.buildErr(ZipParams.ERROR_DATA_EXCEPTION, e.toString());
        } finally {
            close.closeIO(in);
        }
    }

    private static ZipParams doUnZip(ZipParams params) {
        ZipFile zipFile = null;
        try {
            // Opens the archive once just to count all entries, directories included; that count
            // sets the per-entry progress share.
            int fileTotalCount = getFileCount(params.srcPath);

            zipFile = new ZipFile(params.srcPath);
            Enumeration<?> enumeration = zipFile.entries();
            ZipEntry zipEntry;
            File file;
            InputStream input;
            FileOutputStream output;

            // Creates the destination directory and its parents if they are missing.
            makeDirFile(new File(params.destFile));
            int progress = 0, fileIndex = 0;
            while(enumeration.hasMoreElements()) {
                zipEntry = (ZipEntry) enumeration.nextElement();
                String fileName = zipEntry.getName();
                input = null;
                output = null;
                if(zipEntry.isDirectory()) {
                    fileName = zipEntry.getName();
                    // Directory entry names end with a separator, and the last character is
                    // dropped before the directory is created.
                    fileName = fileName.substring(0, fileName.length() - 1);
                    makeDirFile(getEntryFile(params.destFile, fileName));
                } else {
                    //判断路径是否存在,若不存在则创建路径
                    int tmpIndex = fileName.lastIndexOf("\\");
                    if(tmpIndex != -1) {
                        makeDirFile(getEntryFile(params.destFile, fileName.substring(0, tmpIndex)));
                    }
                    tmpIndex = fileName.lastIndexOf("/");
                    if(tmpIndex != -1) {
                        makeDirFile(getEntryFile(params.destFile, fileName.substring(0, tmpIndex)));
                    }

                    // This path also passes the containment check in getEntryFile before any file
                    // is written.
                    file = getEntryFile(params.destFile, zipEntry.getName());
                    // A failure on one entry is recorded while the loop moves on to the next
                    // entry.
                    try {
                        input = zipFile.getInputStream(zipEntry);
                        output = new FileOutputStream(file);
                        int byteRead = 0;
                        byte[] buffer = new byte[4*1024];
                        // Each entry gets an equal share. With 4 entries uint = 25, and halfway
                        // through the second file (fileIndex 1) progress is 0.5*25 + 25 = 37.
                        float uint = 100f / fileTotalCount;
                        int max = input.available(), readSize = 0;
                        while((byteRead = input.read(buffer)) != -1) {
                            output.write(buffer, 0, byteRead);
                            readSize += byteRead;
                            int newProgress = (int) (((readSize / (float)max) * uint) + (fileIndex * uint));
                            // Notifies only when the integer percentage changes, which limits
                            // callback traffic to at most about one call per percent.
                            if (progress != newProgress) {
                                progress = newProgress;
                                params.notifyProgress(progress);
                            }
                        }
                        output.flush();
                        // Counts only files, while fileTotalCount also counts directories, so the
                        // computed progress can finish below 100.
                        ++fileIndex;
                    } catch (IOException e) {
                        e.printStackTrace();
                        params.buildErr(ZipParams.ERROR_DATA_EXCEPTION, e.toString());
                    } finally {
                        SysUtils.Close.closeIO(input, output);
                    }
                }
            }

            if(progress != 100) {
                // Guarantees that callers see a final 100.
                params.notifyProgress(100);
            }

            try {
                zipFile.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Set to null so the finally block does not close the archive a second time.
            zipFile = null;
        } catch (IOException e) {
            e.printStackTrace();
            params.buildErr(ZipParams.ERROR_DATA_EXCEPTION, e.toString());
        } finally {
            if(zipFile != null) {
                try {
                    zipFile.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return params;
    }

    /**
     * Resolves both paths canonically, which also follows "..", and rejects any entry that lands
     * outside destDir. For example, with destDir "/data/out", the name "../x" resolves to
     * "/data/x" and is rejected. Because the prefix ends with a separator, "/data/out2/y" is not
     * taken as being inside "/data/out". A name that resolves exactly to destDir is allowed.
     */
    private static File getEntryFile(String destDir, String name) throws IOException {
        File file = new File(destDir, name);
        String destPath = new File(destDir).getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = destPath.endsWith(File.separator) ? destPath : destPath + File.separator;
        if (!filePath.equals(destPath) && !filePath.startsWith(prefix)) {
            throw new IOException("zip entry is outside of the target dir: " + name);
        }
        return file;
    }

    /**
     * Returns the number of all entries. If the archive cannot be opened it returns 0, and the
     * caller's own new ZipFile then fails with an IOException.
     */
    private static int getFileCount(String path) {
        int count = 0;
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(path);
            Enumeration<? extends ZipEntry> enumeration = zipFile.entries();
            while(enumeration.hasMoreElements()) {
                enumeration.nextElement();
                ++count;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if(zipFile != null) {
                try {
                    zipFile.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return count;
    }

    /**
     * Creates missing parents too. A failure is only logged, so a later FileOutputStream on that
     * path is where it surfaces as an error.
     */
    private static void makeDirFile(File file) {
        if(file != null && !file.exists()) {
            if (!file.mkdirs()) {
                Log.Tools.e("make the dir file failed. file : %s", file.getAbsolutePath());
            }
        }
    }
}
