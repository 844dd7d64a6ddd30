/*
 * Holds the process-wide logging switches and the shared, per-feature Logger instances that other
 * code logs through, as in Log.Http.d(...). Each Logger gets its tag and a build-time feature flag
 * here. The Logger constructor combines that flag once with Logger's DEBUG_ALL, so Logger.init
 * must run before this class is first touched, or every logger keeps DEBUG_ALL's initial true.
 * DEBUG_ADB and DEBUG_WRITE_TO_FILE stay mutable and are read on every logging call, so changing
 * them at runtime takes effect at once. File output also needs each logger's own switch, set
 * through configFileDebug.
 */
package com.galmevo.wukit.tools;

/**
 * <p>日志打印声明。
 * */
public final class Log
{
    /**
     * ============================================================
     * <p>adb 发布全局控制接口，
     *  <p>设置为true时，即使{@link Logger#isDebug}为false，也显示打印信息。
     *  <p>默认不显示。
     *  
     * ============================================================
     * */
    public static boolean DEBUG_ADB = false;
    
    
    /**
     * ============================================================
     * <p>文件写入全局控制，
     * <p>如果设置为打印开始，则<br>
     * <i>
     *  {@link Log#DEBUG_WRITE_TO_FILE}为true<br>
     *  Logger的mFileLogDebug为true<br>
     * </i>
     * <p>会将以此Logger的tag命名的文件保存在外部存储（不可用时为程序的cache路径）下以包名命名的目录中的log目录。
     *  
     * ============================================================
     * */
    public static boolean DEBUG_WRITE_TO_FILE = false;
    
    /**
     * ============================================================
     * <p>业务项：Activity
     * ============================================================
     * */
    public static final boolean DEBUG_ACTIVITY = true;
    
    /**
     * ============================================================
     * <p>业务项：Clib
     * ============================================================
     * */
    public static final boolean DEBUG_CLIB = true;
    
    /**
     * ============================================================
     * <p>业务项：Storager
     * ============================================================
     * */
    public static final boolean DEBUG_STORAGER = true;
    
    /**
     * ============================================================
     * <p>业务项：History
     * ============================================================
     * */
    public static final boolean DEBUG_HISTORY = true;
    
    /**
     * ============================================================
     * <p>业务项：Tools
     * ============================================================
     * */
    public static final boolean DEBUG_TOOLS = true;
    
    /**
     * ============================================================
     * <p>业务项：Bitmap
     * ============================================================
     * */
    public static final boolean DEBUG_BITMAP = true;
    
    /**
     * ============================================================
     * <p>业务项：Http
     * ============================================================
     * */
    public static final boolean DEBUG_HTTP = true;
    
    /**
     * ============================================================
     * <p>业务项：Upgrade
     * ============================================================
     * */
    public static final boolean DEBUG_UPGRADE = true;
    
    /**
     * ============================================================
     * <p>业务项：Config
     * ============================================================
     * */
    public static final boolean DEBUG_CONFIG = true;
    
    /**
     * ============================================================
     * <p>业务项：Fragment
     * ============================================================
     * */
    public static final boolean DEBUG_FRAGMENT = true;
    
    /**
     * ============================================================
     * <p>业务项：Learn
     * ============================================================
     * */
    public static final boolean DEBUG_LEARN = true;
    
    /**
     * ============================================================
     * <p>业务：Match
     * ============================================================
     * */
    public static final boolean DEBUG_MATCH = true;

    /**
     * ============================================================
     * <p>业务：Dict
     * ============================================================
     * */
    public static final boolean DEBUG_DICT = true;
    
    /**
     * ============================================================
     * <p>业务项：Dev
     * ============================================================
     * */
    public static final boolean DEBUG_DEVICE = true;
    
    /**
     * ============================================================
     * <p>业务项：Lnkg
     * ============================================================
     * */
    public static final boolean DEBUG_LNKG = true;

    /**
     * ============================================================
     * <p>业务项：Camera
     * ============================================================
     * */
    public static final boolean DEBUG_CAMERA = true;

    /**
     * ============================================================
     * <p>业务项：Community
     * ============================================================
     * */
    public static final boolean DEBUG_COMMUNITY = true;

    /**
     * ============================================================
     * <p>业务项：Speech
     * ============================================================
     * */
    public static final boolean DEBUG_SPEECH = true;

    /**
     * ============================================================
     * Log 分区业务日志示例，
     * <p>添加步骤：
     * <p>1.在{@link Log} 文件中添加
     * <pre>
     *   public final static boolean DEBUG_TEST  = true;
     * 
     *   public final static Logger Test = new Logger("iHome-Test", DEBUG_TEST);
     * </pre>
     * 其中：<br>"iHome-Test" 为日志TAG<br>"DEBUG_TEST"为Logger控制位。
     * <p>2.具体使用方法为：<br>
     * <pre>
     * Log.Test.i("打印级别为info的日志信息");
     * Log.Test.d("打印级别为debug的日志信息");
     * Log.Test.w("打印级别为warning的日志信息");
     * Log.Test.e("打印级别为error的日志信息"); 
     * </pre>
     * ============================================================
     * */
    
    public final static Logger Activity = new Logger("iHome-Activity", DEBUG_ACTIVITY);
    /**
     * Tags also name log files: this one writes to log_iHome_Clib_<timestamp>.log, because
     * getLogFileName turns each hyphen into an underscore.
     */
    public final static Logger Clib = new Logger("iHome-Clib", DEBUG_CLIB);
    /**
     * File output for one logger is turned on by tag substring, for example
     * Log.Storager.configFileDebug("Storager"), and Log.DEBUG_WRITE_TO_FILE must also be true.
     */
    public final static Logger Storager = new Logger("iHome-Storager", DEBUG_STORAGER);
    /**
     * These instances are shared by all callers, so a file switch or an open log file set through
     * one reference is seen by every other user of the same field.
     */
    public final static Logger History = new Logger("iHome-History", DEBUG_HISTORY);
    /**
     * The DEBUG_* feature constants are final, so a feature can only be silenced by rebuilding; at
     * runtime Log.DEBUG_ADB turns output back on for every logger, even one whose flag is false.
     */
    public final static Logger Tools = new Logger("iHome-Tools", DEBUG_TOOLS);
    public final static Logger Bitmap = new Logger("iHome-Bitmap", DEBUG_BITMAP);
    /**
     * File switches belong to each instance: configFileDebug on Http affects no other logger, even
     * when its filter would match many tags.
     */
    public final static Logger Http = new Logger("iHome-Http", DEBUG_HTTP);
    public final static Logger Upgrade = new Logger("iHome-Upgrade", DEBUG_UPGRADE);
    /**
     * Field and flag names differ here: SmartConfig is gated by DEBUG_CONFIG.
     */
    public final static Logger SmartConfig = new Logger("iHome-SmartConfig", DEBUG_CONFIG);
    public final static Logger Fragment = new Logger("iHome-Fragment", DEBUG_FRAGMENT);
    /**
     * CodeMatch is gated by DEBUG_MATCH, and KeyLearn below by DEBUG_LEARN.
     */
    public final static Logger CodeMatch = new Logger("iHome-CodeMatch", DEBUG_MATCH);
    public final static Logger KeyLearn = new Logger("iHome-KeyLearn", DEBUG_LEARN);
    public final static Logger Dict = new Logger("iHome-Dict", DEBUG_DICT);
    public final static Logger Camera = new Logger("iHome-Camera", DEBUG_CAMERA);
    public final static Logger Community = new Logger("iHome-Community", DEBUG_COMMUNITY);
    /**
     * The tag goes to logcat unchanged, so filtering by "iHome-Lnkg" shows this logger's
     * android.util.Log output; p output goes to standard output instead.
     */
    public final static Logger Lnkg = new Logger("iHome-Lnkg", DEBUG_LNKG);
    /**
     * Dev is gated by DEBUG_DEVICE.
     */
    public final static Logger Dev = new Logger("iHome-Dev", DEBUG_DEVICE);
    /**
     * With every feature flag true, each logger's mDebug equals Logger's DEBUG_ALL as it stood
     * when this class was loaded.
     */
    public final static Logger Speech = new Logger("iHome-Speech", DEBUG_SPEECH);

}
