/*
 * Holds logging switches: one master switch that can change at run time and per-area flags fixed
 * at compile time for areas such as user, http and video.
 */
package com.ixnezo.utils.logger;

public class LoggerConfig {
    /**
     * The only mutable switch; initLogger overwrites it, while every per-area flag below is final.
     */
    public static boolean DEBUG_ALL = true;  //总开关
    public static final boolean DEBUG_USER = true;
    public static final boolean DEBUG_COMM = true;
    public static final boolean DEBUG_PHONE = true;
    public static final boolean DEBUG_FILE = true;
    public static final boolean DEBUG_DICT = true;
    public static final boolean DEBUG_EQUIPMENT = true;
    public static final boolean DEBUG_CLIB = true;
    public static final boolean DEBUG_BITMAP = true;
    public static final boolean DEBUG_AREA = true;
    public static final boolean DEBUG_SCENE = true;
    public static final boolean DEBUG_ACTIVITY = true;
    /**
     * Unlike every other flag here, this one is off.
     */
    public static final boolean WRITEFILE = false;
    public static final boolean DEBUG_HTTP = true;
    public static final boolean DEBUG_ALARM = true;
    public static final boolean DEBUG_BIND_PHONE = true;
    public static final boolean DEBUG_SKIN = true;
    public static final boolean DEBUG_CONFIG = true;
    public static final boolean DEBUG_DEVICE = true;
    public static final boolean DEBUG_VIDEO = true;
    public static final boolean DEBUG_ANNOTATION = true;
    public static final boolean DEBUG_LEARN = true;

    /** 日志开关初始化 */
    public static void initLogger(boolean debug){
        // A plain static write, not volatile, so threads already running may not see the change at
        // once; calling it during start-up avoids that.
        DEBUG_ALL = debug;
    }

}
