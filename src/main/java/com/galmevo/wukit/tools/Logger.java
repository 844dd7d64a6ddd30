/*
 * Writes tagged log lines to logcat, or to standard output for p, prefixing each message with the
 * calling file, method and line read from the current thread's stack. Output is gated per call by
 * the logger's own mDebug or the global Log.DEBUG_ADB, except f, which always logs. Every built
 * message is also handed to writeToFile, which appends it to a per-logger file under the directory
 * set by init, but only while Log.DEBUG_WRITE_TO_FILE and the logger's configFileDebug switch are
 * both on. init must run before loggers are constructed for its debuggable check to apply to them.
 */
package com.galmevo.wukit.tools;

import android.content.Context;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.galmevo.wukit.storage.FileHelper;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.system.SysUtils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 日志打印器。
 * */
public class Logger
{
    // 全局调试配置，为false时全局的打印信息不显示，由init()根据apk是否可调试进行设置。
    private static boolean DEBUG_ALL = true;
    /** 文件写入内容的存储路径 */
    private static final String LOG_FILE_PATH = "log";
    
    /**
     * Set only by init to <external storage or cache dir>/<package name>/log; while null, nothing
     * is written to files.
     */
    private static File mWriteLogDir;

    private String mTag;
    /**
     * Snapshot of DEBUG_ALL && the feature flag taken in the constructor; later init calls do not
     * change it.
     */
    private boolean mDebug;
    
    /**
     * Off by default, so file output needs configFileDebug as well as Log.DEBUG_WRITE_TO_FILE.
     */
    private boolean mFileLogDebug = false;
    /**
     * Opened lazily on the first file write and kept open between calls; closed and cleared when
     * file writing is switched off or a write fails.
     */
    private FileOutputStream mFileOutputStream = null;
    
    private String buildMessage(String msg)
    {
        StringBuilder sb = new StringBuilder();
        StackTraceElement[] traceElements = Thread.currentThread().getStackTrace();
        // Index 4 assumes that the frames above the caller are the stack-trace call,
        // Thread.getStackTrace, buildMessage and the logging method. For f(String, Object...),
        // f(Throwable) and dump's intermediate chunks the frame found is a Logger method instead.
        // Example prefix: "MainActivity.onCreate(42):".
        if (traceElements != null && traceElements.length > 4) {
            StackTraceElement traceElement = traceElements[4];
            if (traceElement != null) {
                String filename = traceElement.getFileName();
                if (!TextUtils.isEmpty(filename)) {
                    sb.append(filename.replace(".java", ""));
                    sb.append(".");
                }
                
                sb.append(traceElement.getMethodName());
                sb.append("(");
                sb.append(traceElement.getLineNumber());
                sb.append("):");
            }
        }
        sb.append(msg);
        // The file gets every message that reaches logcat or standard output, including f output,
        // which ignores the debug flags.
        writeToFile(sb.toString());
        
        return sb.toString();
    }
    
    private String formatArgs(String fmt, Object... args) {
        // With no args the text is returned as it is, so a literal % in it is not parsed as a
        // format spec.
        if (args == null || args.length == 0) {
            return fmt;
        }
        return SysUtils.Text.format(fmt, args);
    }

    private String getLogFileName() {
        // Example: tag "iHome-Http" becomes "log_iHome_Http_<yyyy_MM_dd_HH_mm_ss>.log". The time
        // is read each time a stream is opened, so reopening after a failure starts a new file.
        String timestamp = SysUtils.Time.getCurrentTime("yyyy_MM_dd_HH_mm_ss");
        String tag = mTag.replace("-", "_");
        return "log_" + tag + "_" + timestamp + ".log";
    }
    
    /**
     * 初始化日志相关配置项，示例如下：
     * <pre>
     *   Logger.init(context);
     * </pre>
     * @param context 上下文
     */
    public static void init(Context context) {
        try {
            // Loggers constructed before this runs keep DEBUG_ALL's initial true in their mDebug.
            DEBUG_ALL = BsLogicUtils.Apk.isApkDebuggable(context);
            if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
                mWriteLogDir = new File(Environment.getExternalStorageDirectory(), context.getPackageName());
            } else {
                mWriteLogDir = new File(context.getCacheDir(), context.getPackageName());
            }
            mWriteLogDir = new File(mWriteLogDir, LOG_FILE_PATH);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure turns off the flag-gated output of loggers built afterwards, and
            // mWriteLogDir may stay null, which also stops file output.
            DEBUG_ALL = false;
        }
    }

    /** 向文件写入Log信息。
     * <p>1. 当{@link Log#DEBUG_WRITE_TO_FILE}为false时不写入。
     * <p>2. 当本对象的文件写入开关为false时不写入。
     * */
    private void writeToFile(String msg) {
        // Turning either switch off closes the open file, so the next write after turning it back
        // on starts a new file.
        if (!Log.DEBUG_WRITE_TO_FILE || !mFileLogDebug) {
            if (mFileOutputStream != null) {
                SysUtils.Close.closeIO(mFileOutputStream);
                mFileOutputStream = null;
            }
            return;
        }
        if (null == mWriteLogDir) {
            return;
        }
        // Single pass: after a failed write the stream is dropped, that message is lost, and the
        // next call reopens a file.
        do {
            try {
                if (null == mFileOutputStream) {
                    File logFile = new File(mWriteLogDir, getLogFileName());
                    FileHelper.makeFileExist(logFile);
                    mFileOutputStream = new FileOutputStream(logFile, true);
                }
                
                // 写入时间
                String sNowTime = SysUtils.Time.getCurrentTime("yyyy-MM-dd HH:mm:ss.SSS");
                // Each line reads <time>:(<tag>)---><message> followed by a newline, encoded with
                // the platform default charset.
                mFileOutputStream.write(sNowTime.getBytes());
                
                // 写入具体TAG
                mFileOutputStream.write((":(" + mTag + ")").getBytes());
                
                // 写入分隔符
                mFileOutputStream.write("--->".getBytes());

                // 写入具体日志信息
                mFileOutputStream.write(msg.getBytes());
                // 写入 换行
                mFileOutputStream.write("\n".getBytes());
                mFileOutputStream.flush();
            } catch (Exception e) {
                e.printStackTrace();
                // 执行失败，关闭流，重建
                SysUtils.Close.closeIO(mFileOutputStream);
                mFileOutputStream = null;
            }
        } while(false);
    }
    
    Logger(@NonNull String tag, boolean debug) {
         mTag = tag;
         if (TextUtils.isEmpty(mTag)) {
             // An empty tag falls back to the fully qualified name of this class.
             mTag = Logger.class.getName();
         }
         this.mDebug = DEBUG_ALL && debug;
    }

    Logger configFileDebug(boolean enable) {
        mFileLogDebug = enable;
        return this;
    }

    public Logger configFileDebug(String tagFilter) {
        // Substring match on the tag: "Http" turns on only iHome-Http, while "iHome" matches every
        // tag in Log. A null filter throws NullPointerException.
        mFileLogDebug = mTag.contains(tagFilter);
        return this;
    }

    public void d(String msg) {
        if (mDebug || Log.DEBUG_ADB) {
            android.util.Log.d(mTag, buildMessage(msg));
        }
    }

    public void d(String msg, Object... args) {
        if (mDebug || Log.DEBUG_ADB){
            String fmtMsg = formatArgs(msg, args);
            android.util.Log.d(mTag, buildMessage(fmtMsg));
        }
    }

    public void d(String msg, Throwable tr) {
        if(mDebug || Log.DEBUG_ADB){
            android.util.Log.d(mTag, buildMessage(msg), tr);
        }
    }

    public void dump(String start, byte[] bytes) {
        StringBuilder sb = new StringBuilder(start);
        sb.append(" ");
        if (bytes != null) {
            for (int i = 0; i < bytes.length; i++) {
                // Emits eight bytes per line. For example, ten bytes 01 to 0A with start "rx" give
                // "rx 01 02 03 04 05 06 07 08 " through d() and then "09 0A "; only the first line
                // carries start. The hex text is built even when logging is off.
                if (i > 0 && (i % 8) == 0) {
                    d(sb.toString());
                    sb.setLength(0);
                }
                // %02X on a byte prints its unsigned value, so -1 appears as FF.
                sb.append(String.format("%02X ", bytes[i]));
            }
        }
        if(mDebug || Log.DEBUG_ADB){
            android.util.Log.d(mTag, buildMessage(sb.toString()));
        }
    }

    public void e(String msg) {
        if (mDebug || Log.DEBUG_ADB) {
            android.util.Log.e(mTag, buildMessage(msg));
        }
    }

    public void e(String msg, Object... args) {
        if (mDebug || Log.DEBUG_ADB) {
            String fmtMsg = formatArgs(msg, args);
            android.util.Log.e(mTag, buildMessage(fmtMsg));
        }
    }

    public void e(String msg, Throwable tr) {
        if (mDebug || Log.DEBUG_ADB) {
            android.util.Log.e(mTag, buildMessage(msg), tr);
        }
    }

    public void f(String msg) {
        // Not gated by mDebug or Log.DEBUG_ADB: always logged at info level.
        android.util.Log.i(mTag, buildMessage(msg));
    }

    public void f(String msg, Object... args) {
        String fmtMsg = formatArgs(msg, args);
        f(fmtMsg);
    }

    public void f(Throwable e) {
        // A null throwable logs an empty message; a null getMessage() is appended as the text
        // "null".
        String message = e == null ? "" : e.getMessage();
        f(message);
    }

    public void i(String msg) {
        if (mDebug || Log.DEBUG_ADB)
        {
            android.util.Log.i(mTag, buildMessage(msg));
        }
    }

    public void i(String msg, Object... args) {
        if (mDebug || Log.DEBUG_ADB)
        {
            String fmtMsg = formatArgs(msg, args);
            android.util.Log.i(mTag, buildMessage(fmtMsg));
        }
    }

    public void i(String msg, Throwable tr) {
       if (mDebug || Log.DEBUG_ADB)
       {
           android.util.Log.i(mTag, buildMessage(msg), tr);
       }
    }

    /** 判断指定业务项是否打开调试信息 */
    public boolean isDebug() {
        // Reports only the per-logger flag; Log.DEBUG_ADB can still turn output on when this is
        // false.
        return mDebug;
    }

    /** 标记为打印信息 */
    public void p(String msg) {
        if (mDebug || Log.DEBUG_ADB) {
            // Printed without mTag, since it bypasses android.util.Log.
            System.out.println(buildMessage(msg));
        }
    }
    
    /** 标记为打印信息 */
    public void p(String msg, Object... args) {
        if (mDebug || Log.DEBUG_ADB) {
            String fmtMsg = formatArgs(msg, args);
            System.out.println(buildMessage(fmtMsg));
        }
    }

    /** 标记为打印异常信息 */
    public void p(Throwable e) {
        if (mDebug || Log.DEBUG_ADB) {
            String message = e == null ? "" : e.getMessage();
            System.out.println(buildMessage(message));
        }
    }

    public void v(String msg) {
        if (mDebug || Log.DEBUG_ADB){
            android.util.Log.v(mTag, buildMessage(msg));
        }
    }

    public void v(String msg, Object... args) {
        if (mDebug || Log.DEBUG_ADB){
            String fmtMsg = formatArgs(msg, args);
            android.util.Log.v(mTag, buildMessage(fmtMsg));
        }
    }

    public void v(String msg, Throwable tr) {
        if (mDebug || Log.DEBUG_ADB){
            android.util.Log.v(mTag, buildMessage(msg), tr);
        }
    }

    public void w(String msg) {
        if (mDebug || Log.DEBUG_ADB){
            android.util.Log.w(mTag, buildMessage(msg));
        }
    }

    public void w(String msg, Object... args) {
        if (mDebug || Log.DEBUG_ADB){
            String fmtMsg = formatArgs(msg, args);
            android.util.Log.w(mTag, buildMessage(fmtMsg));
        }
    }

    public void w(String msg, Throwable tr) {
        if (mDebug || Log.DEBUG_ADB){
            android.util.Log.w(mTag, buildMessage(msg), tr);
        }
    }
}
