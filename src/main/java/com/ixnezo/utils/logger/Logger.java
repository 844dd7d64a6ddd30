/*
 * Per-tag wrapper over android.util.Log that prints only when the global LoggerConfig switch and
 * this logger's own flag are both on. Each message is prefixed with the calling file, method and
 * line taken from the current thread's stack.
 */
package com.ixnezo.utils.logger;

/**
 * 一个业务项的日志打印器: 总开关{@link LoggerConfig#DEBUG_ALL}与本项开关都打开时才打印。
 */
public class Logger {

    private final String mTag;
    private final boolean mDebug;

    public Logger(String tag, boolean debug) {
        mTag = tag;
        mDebug = debug;
    }

    public boolean isDebug() {
        return LoggerConfig.DEBUG_ALL && mDebug;
    }

    /** 在消息前加上调用者的类名、方法名和行号 */
    private String buildMessage(String msg) {
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        // Skips frames from Logger, Thread and the dalvik VM, so the first remaining frame is the
        // caller.
        for (int i = 1; i < trace.length; i++) {
            if (!trace[i].getClassName().equals(Logger.class.getName())
                    && !trace[i].getClassName().equals(Thread.class.getName())
                    && !trace[i].getClassName().startsWith("dalvik.")) {
                String file = trace[i].getFileName();
                // Foo.java becomes Foo., giving a prefix like Foo.bar(42):msg; without a file name
                // the prefix starts at the method.
                return (file == null ? "" : file.replace(".java", ".")) + trace[i].getMethodName()
                        + "(" + trace[i].getLineNumber() + "):" + msg;
            }
        }
        // If every frame is filtered out, the message is logged bare.
        return msg;
    }

    public void d(String msg) {
        if (isDebug()) android.util.Log.d(mTag, buildMessage(msg));
    }

    public void i(String msg) {
        if (isDebug()) android.util.Log.i(mTag, buildMessage(msg));
    }

    public void w(String msg) {
        if (isDebug()) android.util.Log.w(mTag, buildMessage(msg));
    }

    public void e(String msg) {
        if (isDebug()) android.util.Log.e(mTag, buildMessage(msg));
    }

    public void e(String msg, Throwable tr) {
        if (isDebug()) android.util.Log.e(mTag, buildMessage(msg), tr);
    }

    /** 以十六进制打印一段字节 */
    public void dump(String start, byte[] bytes) {
        // Returns before formatting, so disabled logging skips the per-byte work.
        if (!isDebug()) return;
        StringBuilder sb = new StringBuilder(start == null ? "" : start);
        if (bytes != null) {
            // Masking prints negative bytes as two hex digits, e.g. -1 as ff, each followed by a
            // space.
            for (byte b : bytes) sb.append(String.format("%02x ", b & 0xff));
        }
        android.util.Log.d(mTag, buildMessage(sb.toString()));
    }
}
