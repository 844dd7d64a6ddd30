/*
 * Integer result codes for speech execution: 0 means success, -1 an invalid return, and specific
 * failures take values from -10000 up to -9988.
 */
package com.galmevo.wukit.protocol.speech.data;

/**
 * 语音引擎返回异常码
 */
public class ResultConst {
    // 执行失败BEGIN
    public static final int RC_FAIL_BEGIN     = -10000;

    /** 控制失败 */
    public static final int RC_ERROR = -10000;
    /** 控制成功 */
    public static final int RC_OK = 0;
    /** 控制成功 */
    public static final int CTRL_OK = 0;
    /** 控制失败 */
    public static final int CTRL_FAIL = -10000;
    /** 无效返回 */
    public static final int RC_INVALIDE = -1;
    /** 没有可执行的情景 */
    public static final int RC_NO_SCENE = -9998;
    /** 没有用户设备 */
    public static final int RC_NO_DEV = -9999;

    public static final int  RC_INVALID_ITEMS =  -9997; //无效的组合项或者顺序
    public static final int  RC_CONNECT_ERR =  -9996;   // 设备未连接-无法连接服务器
    public static final int  RC_DEV_OFFLINE_ERR = -9995;// 设备或子设备离线
    public static final int  RC_NET_ERR = -9994;        // 网络错误
    public static final int  RC_NO_WORDS = -9993 ;      // 未识别语音,空语音
    public static final int  RC_DEV_ALL_OFFLINE = -9992;

    public static final int  RC_NO_PERMISSION = -9991;     // 无权限
    public static final int  RC_NO_MATCH = -9990;          // 无匹配设备，当前未找到可执行的意图设备。
    public static final int  RC_NOT_SUPPORT = -9989;          // 代表设备在找到的设备匹配中暂不支持的（例如暂不支持的类型等）
    //未认证
    public static final int  RC_NOT_AUTH = -9988;

    // 执行成功BEGIN
    public static final int  RC_OK_BEGIN =  0;
}
