/*
 * Zips a file or directory tree into one archive, or extracts an archive into a directory, and
 * reports start, progress and a final success or error through a Callback. zip and unzip build a
 * ZipParams and run the shared doZip path on a new thread, posting every callback to the main
 * looper. The public doZip runs the same path inline, with callbacks on the calling thread.
 * ZipParams carries the request in and carries the error code and message back out.
 */
package com.galmevo.airplug.detect;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * 压缩与解压：{@link #doZip(ZipParams)}在当前线程中执行，
 * {@link #zip}与{@link #unzip}在后台线程中执行，回调在主线程
 */
public final class ZipHelper {
    /** 压缩 */
    public static final int TYPE_ZIP = 0xFF;
    /** 解压 */
    public static final int TYPE_UNZIP = 0;

    /**
     * Error codes stored in ZipParams.error: ERR_SRC when the source is missing, ERR_IO for any
     * other IOException.
     */
    public static final int ERR_NONE = 0;
    public static final int ERR_SRC = 1;
    public static final int ERR_IO = 2;

    /**
     * Call order for one run: onStart, then zero or more onProgress calls, then onSuccess or
     * onError once the work returns or throws an IOException.
     */
    public interface Callback {
        void onStart();

        /**
         * @param progress 已完成的百分比
         */
        void onProgress(int progress);

        void onSuccess(ZipParams params);

        void onError(int error, String msg);
    }

    public static class ZipParams {
        public final int type;
        public final String srcPath;
        public final String destPath;
        public final Callback callback;
        /** 执行结果，{@link #ERR_NONE}为成功 */
        public int error = ERR_NONE;
        /**
         * Message of the IOException that ended the run; it stays null on success.
         */
        public String errorMsg;

        public ZipParams(int type, String srcPath, String destPath, Callback callback) {
            this.type = type;
            this.srcPath = srcPath;
            this.destPath = destPath;
            this.callback = callback;
        }

        @Override
        public String toString() {
            return "ZipParams{type=" + type + ", src=" + srcPath + ", dest=" + destPath
                    + ", error=" + error + (errorMsg == null ? "" : ", msg=" + errorMsg) + "}";
        }
    }

    /**
     * Bound to the main looper, so it can be created and posted to from any thread.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private ZipHelper() {
    }

    /**
     * 在后台把文件或目录srcPath压缩为destFile
     */
    public static void zip(String srcPath, String destFile, Callback callback) {
        runAsync(new ZipParams(TYPE_ZIP, srcPath, destFile, callback));
    }

    /**
     * 在后台把zipPath解压到目录destDir
     */
    public static void unzip(String zipPath, String destDir, Callback callback) {
        runAsync(new ZipParams(TYPE_UNZIP, zipPath, destDir, callback));
    }

    /**
     * Each request gets its own new thread, so requests run in parallel with no queue.
     */
    private static void runAsync(final ZipParams params) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                doZip(params, true);
            }
        }, "ZipHelper").start();
    }

    /**
     * 在当前线程中执行，回调也在当前线程
     */
    public static ZipParams doZip(ZipParams params) {
        return doZip(params, false);
    }

    private static ZipParams doZip(final ZipParams params, boolean postToMain) {
        final Callback cb = params.callback;
        // Callbacks go through post, so in async mode they are queued on the main thread in the
        // order posted and may run after the worker has moved on.
        post(postToMain, new Runnable() {
            @Override
            public void run() {
                if (cb != null) cb.onStart();
            }
        });
        try {
            // Any type other than TYPE_UNZIP is treated as zip.
            if (params.type == TYPE_UNZIP) {
                unzipFile(params, postToMain);
            } else {
                zipFiles(params, postToMain);
            }
        } catch (IOException e) {
            // Keeps the ERR_SRC that the workers set before throwing; any other IOException
            // becomes ERR_IO.
            if (params.error == ERR_NONE) {
                params.error = ERR_IO;
            }
            params.errorMsg = e.getMessage();
        }
        post(postToMain, new Runnable() {
            @Override
            public void run() {
                if (cb == null) return;
                if (params.error == ERR_NONE) {
                    cb.onSuccess(params);
                } else {
                    cb.onError(params.error, params.errorMsg);
                }
            }
        });
        // With the synchronous entry point the caller reads the outcome from the returned params.
        return params;
    }

    private static void post(boolean toMain, Runnable r) {
        if (toMain) {
            sMainHandler.post(r);
        } else {
            r.run();
        }
    }

    private static void progress(final ZipParams params, boolean toMain, int done, int total) {
        // Percentage by integer division, e.g. 3 of 8 files gives 37; a total of 0 maps to 100.
        final int percent = total == 0 ? 100 : done * 100 / total;
        post(toMain, new Runnable() {
            @Override
            public void run() {
                if (params.callback != null) params.callback.onProgress(percent);
            }
        });
    }

    /**
     * Depth-first walk that collects only regular files. Directories, including empty ones, add no
     * entries, and a directory whose listing is null is skipped.
     */
    private static void listFiles(File file, List<File> out) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    listFiles(child, out);
                }
            }
        } else {
            out.add(file);
        }
    }

    private static void zipFiles(ZipParams params, boolean toMain) throws IOException {
        File src = new File(params.srcPath);
        if (!src.exists()) {
            params.error = ERR_SRC;
            throw new IOException("no such file: " + params.srcPath);
        }
        List<File> files = new ArrayList<>();
        listFiles(src, files);
        // Entry names are relative to base. For src /a/b and file /a/b/c/d.txt the name is
        // c/d.txt; for a single file /a/x.txt it is x.txt. base is null only for a single file
        // with no parent, which falls back to the bare file name.
        File base = src.isDirectory() ? src : src.getParentFile();
        File dest = new File(params.destPath);
        if (dest.getParentFile() != null) {
            // Creates any missing parent directories of the archive. The archive file itself is
            // created or truncated before any entry is written.
            dest.getParentFile().mkdirs();
        }
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(dest));
        try {
            for (int i = 0; i < files.size(); i++) {
                File f = files.get(i);
                // Skips the archive when it lies inside the source tree, so it is not added to
                // itself.
                if (f.getAbsolutePath().equals(dest.getAbsolutePath())) continue;
                String name = base == null ? f.getName()
                        : base.toURI().relativize(f.toURI()).getPath();
                out.putNextEntry(new ZipEntry(name));
                InputStream in = new FileInputStream(f);
                try {
                    copy(in, out);
                } finally {
                    in.close();
                }
                out.closeEntry();
                // Progress is reported once per file, not per byte.
                progress(params, toMain, i + 1, files.size());
            }
        } finally {
            out.close();
        }
    }

    private static void unzipFile(ZipParams params, boolean toMain) throws IOException {
        File src = new File(params.srcPath);
        if (!src.isFile()) {
            params.error = ERR_SRC;
            throw new IOException("no such file: " + params.srcPath);
        }
        File destDir = new File(params.destPath);
        destDir.mkdirs();
        // Unzip progress counts the compressed bytes consumed, taken from the channel position of
        // the underlying file stream.
        long total = src.length();
        FileInputStream fin = new FileInputStream(src);
        ZipInputStream in = new ZipInputStream(fin);
        try {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File out = new File(destDir, entry.getName());
                String destRoot = destDir.getCanonicalPath();
                String outPath = out.getCanonicalPath();
                // Resolves each entry against destDir and rejects any entry whose canonical path
                // falls outside it, such as a name starting with ../. The IOException ends
                // extraction with ERR_IO and leaves already written files in place.
                if (!outPath.equals(destRoot) && !outPath.startsWith(destRoot + File.separator)) {
                    throw new IOException("invalid zip entry: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else {
                    // Entries can arrive without their directory entries, so parent directories
                    // are created for each file.
                    out.getParentFile().mkdirs();
                    OutputStream os = new FileOutputStream(out);
                    try {
                        // Reading from the ZipInputStream stops at the end of the current entry.
                        copy(in, os);
                    } finally {
                        os.close();
                    }
                }
                // Example: position 512000 in a 1024000-byte archive gives 50, and progress then
                // maps 50 of 100 to 50. The position can run ahead of the entries because the zip
                // stream reads ahead, hence the cap at 100; Math.max guards against an empty file.
                progress(params, toMain, (int) Math.min(100, fin.getChannel().position() * 100 / Math.max(1, total)), 100);
            }
        } finally {
            in.close();
        }
    }

    /**
     * Copies until end of stream in 8 KB chunks; neither stream is closed here, and the callers
     * close them.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
    }
}
