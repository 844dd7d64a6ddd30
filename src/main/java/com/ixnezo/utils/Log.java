/*
 * Declares one static Logger per area, each built with its own tag and an on/off switch from
 * LoggerConfig, so callers write e.g. Log.Http without creating loggers.
 */
package com.ixnezo.utils;

import com.ixnezo.utils.logger.Logger;
import com.ixnezo.utils.logger.LoggerConfig;

/**
 * <p>日志打印声明: 每个业务项一个打印器, 开关见{@link LoggerConfig}。
 */
public final class Log {

    /**
     * Every tag starts with "AirPlug-", so one log filter matches them all.
     */
    public final static Logger Activity = new Logger("AirPlug-Activity", LoggerConfig.DEBUG_ACTIVITY);
    /**
     * AirPlug is switched by DEBUG_EQUIPMENT, not by a flag named after itself.
     */
    public final static Logger AirPlug = new Logger("AirPlug-AirPlug", LoggerConfig.DEBUG_EQUIPMENT);
    public final static Logger Annotation = new Logger("AirPlug-Annotation", LoggerConfig.DEBUG_ANNOTATION);
    public final static Logger BindPhone = new Logger("AirPlug-BindPhone", LoggerConfig.DEBUG_BIND_PHONE);
    public final static Logger CLib = new Logger("AirPlug-CLib", LoggerConfig.DEBUG_CLIB);
    /**
     * CLibService shares DEBUG_CLIB with CLib, so one switch turns both on or off.
     */
    public final static Logger CLibService = new Logger("AirPlug-CLibService", LoggerConfig.DEBUG_CLIB);
    public final static Logger Comm = new Logger("AirPlug-Comm", LoggerConfig.DEBUG_COMM);
    public final static Logger Dict = new Logger("AirPlug-Dict", LoggerConfig.DEBUG_DICT);
    public final static Logger File = new Logger("AirPlug-File", LoggerConfig.DEBUG_FILE);
    public final static Logger Http = new Logger("AirPlug-Http", LoggerConfig.DEBUG_HTTP);
    public final static Logger SmartConfig = new Logger("AirPlug-SmartConfig", LoggerConfig.DEBUG_CONFIG);
    public final static Logger Video = new Logger("AirPlug-Video", LoggerConfig.DEBUG_VIDEO);
}
