/*
 * Installs itself as the process-wide uncaught exception handler. Each crash report goes to a
 * timestamped log in the debug folder, CrashService is started with that folder, and the crash is
 * then passed to the handler installed before. init must run before a crash can be recorded,
 * because the context is needed for the paths and the service.
 */
package com.ixnezo.utils;

import android.content.Context;
import android.os.Build;

import com.galmevo.airplug.service.CrashService;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 崩溃处理: 把崩溃信息写入调试目录, 再由CrashService提示用户打包上传, 然后退出。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String DEBUG_DIR = "debug";
    private static final String CRASH_DIR = "crash";

    private static CrashHandler sInstance;
    private Context mContext;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    public static synchronized CrashHandler getInstance() {
        if (sInstance == null) {
            sInstance = new CrashHandler();
        }
        return sInstance;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
        // started again in the same process: keep the handler it came after, not itself
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    /**
     * 调试目录下name的路径, 调试目录不存在时先建好
     */
    public static String buildDebugFile(Context context, String name) {
        // Prefers the app's external files folder and falls back to internal storage when external
        // storage is unavailable.
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            root = context.getFilesDir();
        }
        File dir = new File(root, DEBUG_DIR);
        FileUtils.createOrExistsDir(dir);
        return new File(dir, name).getAbsolutePath();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The report is written before chaining, because the previous handler normally ends the
        // process.
        String dir = saveCrashInfo(ex);
        if (dir != null && mContext != null) {
            CrashService.startThisService(mContext, dir);
        }
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    /** 保存崩溃信息, 返回所在目录, 失败时为null */
    private String saveCrashInfo(Throwable ex) {
        if (mContext == null || ex == null) {
            return null;
        }
        StringWriter writer = new StringWriter();
        PrintWriter pw = new PrintWriter(writer);
        // The header lines give the time, the phone model with its Android release and the app
        // version, followed by the stack trace.
        pw.println("time=" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date()));
        pw.println("phone=" + Build.MANUFACTURER + " " + Build.MODEL + ", android " + Build.VERSION.RELEASE);
        pw.println("version=" + SystemInfo.getInstance().getVersionName());
        ex.printStackTrace(pw);
        pw.close();
        Log.Activity.e(writer.toString());
        String dir = buildDebugFile(mContext, CRASH_DIR);
        FileUtils.createDir(dir);
        // The name is precise to the second, and writeFile does not append, so a second crash in
        // the same second overwrites the file.
        String name = "crash_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date()) + ".log";
        // Returns the folder rather than the file, since the folder is what uncaughtException
        // passes to CrashService.
        return FileUtils.writeFile(dir + File.separator + name, writer.toString()) ? dir : null;
    }
}
