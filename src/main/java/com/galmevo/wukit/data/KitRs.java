/*
 * Defines the kit's result codes as int constants and translates the native SDK's numbers into
 * them. Success is 0 and every failure is negative, counted down from FAIL, so NOT_SUPPORT is -2
 * and OVERFLOW is -36. There are two mapping methods, one for SDK error codes (clibErrorMap) and
 * one for SDK call results (clibRsMap). The same SDK number can mean different things in each: 13
 * becomes OFF_LINE in one and APP_NOT_AUTH in the other.
 */
package com.galmevo.wukit.data;

/**
 * KitRs定义一些请求运行返回的状态，用于区别具体的状态表示
 */
public class KitRs {
    /**** 通用的错误信息 *****/
    /** 请求成功 */
    public final static int OK = 0x00;
    /** 失败 */
    public final static int FAIL = -1;
    /** 域不支持 */
    public final static int NOT_SUPPORT = FAIL-1;
    /** 内存区域，存在 */
    public final static int EXIST = FAIL-2;
    /** 内部错误 */
    public final static int INNER = FAIL-3;
    /** 域不存在 */
    public final static int NOT_FOUND = FAIL-4;
    /** WiFi模块未开启 */
    public final static int WIFI_DISABLED = FAIL-5;
    /** 无效的SSID */
    public final static int SSID_INVALID = FAIL-6;
    /** 未配置频点 */
    public final static int CONFIG_FREQ = FAIL-7;
    /** 配网失败 */
    public final static int CONFIG_WIFI_FAILED = FAIL-34;
    /** 请求超时 */
    public final static int OVERTIME = FAIL-8;
    /** 请求处理中 */
    public final static int PROCESSING = FAIL-9;
    /** 网络不可达 */
    public final static int NET =  FAIL-10;
    /** 库未初始化 */
    public final static int NOT_INIT = FAIL-11;
    /** 用户未登录 */
    public final static int NOT_LOGIN = FAIL-12;
    /** 设备未连接 */
    public final static int OFF_LINE = FAIL-13;
    /** 参数无效 */
    public final static int PARAM_INVALID = FAIL-14;
    /** sn 无效 */
    public final static int BAD_SN = FAIL-15;
    /** nickname 无效 */
    public final static int BAD_NICKNAME = FAIL-16;
    /** passwd 无效 */
    public final static int BAD_PASSWD = FAIL-17;
    /** 电话号码不正确 */
    public final static int BAD_PHONE_NUM = FAIL-18;
    /** 服务器忙，等待响应超时 */
    public final static int SERVER_BUSY = FAIL-19;
    /** 用户复制，SN已存在 */
    public final static int CLONE = FAIL-20;
    /** 操作不需要，比如已经是允许状态，无需重复允许 */
    public final static int NOT_NEED = FAIL-21;
    /** 版本号过低 */
    public final static int VERSION_TOO_LOW = FAIL-22;

    /**** 存在部分品牌没有实现的错误信息 *****/
    /** 被踢下线，账号已在其他设备上登录 */
    public final static int KICKED = FAIL-23;
    /** 被其他用户绑定占用 */
    public final static int OCCUPIED = FAIL-24;
    /** 默认小区删除失败 */
    public final static int DEF_CMTY_DEL_FAILED = FAIL-25;
    /** 红外设备正在同步红外码 */
    public final static int IR_SYNING = FAIL-26;
    /** 使用同样的红外码进行学习 */
    public final static int IR_HAVE_NO_MATCH = FAIL-27;
    /** 数据太大 */
    public final static int DATA_TOO_BIG = FAIL-28;
    /** 未登录局域网 */
    public final static int NOT_LAN_LOGIN = FAIL-29;
    /** wifi设备未认证 */
    public final static int WIFI_DEV_NOT_AUTH = FAIL-30;
    /** 旧设备未认证 */
    public final static int MACBEE_NOT_AUTH   = FAIL-31;
    /** App协议认证失败(当前网络连接已建立，但是认证失败，需要重新登录) */
    public final static int APP_IDENTIFY_FAILED = FAIL-32;
    /* app 未认证 */
    public final static int APP_NOT_AUTH = FAIL-33;
    /* 配网AP失败 */
    public final static int CONFIG_AP_FAILED = CONFIG_WIFI_FAILED;
    /* 数据溢出 */
    public final static int OVERFLOW = FAIL -35;

    /**
     * 转换SDK错误码为上层错误码
     *
     * @param clibRs SDK的返回结果
     * @return 上层错误码
     */
    public static int clibErrorMap(int clibRs){
        // SDK错误码取值
        switch (clibRs){
            // Only the SDK codes listed here have a kit counterpart, and a code such as 2 or 5
            // drops to the default. Example: 8 returns NET, which is FAIL-10 = -11.
            case 0:                         return OK;
            case 1:                         return BAD_SN;
            case 3:                         return BAD_PASSWD;
            case 4:                         return BAD_PHONE_NUM;
            case 7:                         return EXIST;
            case 8:                         return NET;
            case 9:                         return SERVER_BUSY;
            case 13:                        return OFF_LINE;
            case 14:                        return CLONE;
            case 16:                        return WIFI_DEV_NOT_AUTH;
            // Any unlisted code, negative ones included, collapses to FAIL (-1), so callers cannot
            // tell those causes apart.
            default:
                return FAIL;
        }
    }
    /**
     * 转换SDK返回结果为上层错误码
     * @param clibRs SDK的返回结果
     * @return 上层错误码
     */
    public static int clibRsMap(int clibRs){
        // SDK返回结果取值
        switch (clibRs){
            // Negative SDK results map to setup and argument problems. -1 is not listed and
            // reaches the default, which returns FAIL, itself -1.
            case -5:            return PARAM_INVALID;
            case -4:            return NOT_LOGIN;
            case -3:            return NOT_SUPPORT;
            case -2:            return NOT_INIT;
            case 0:             return OK;
            case 1:             return EXIST;
            case 2:             return NOT_FOUND;
            // 3 has no case here and so becomes FAIL.
            case 4:             return OFF_LINE;

            // From here on the targets are codes that this class groups as not implemented by
            // every brand.
            case 5:             return DEF_CMTY_DEL_FAILED;
            case 6:             return IR_SYNING;
            case 7:             return IR_HAVE_NO_MATCH;
            case 8:             return DATA_TOO_BIG;
            case 9:             return NOT_LAN_LOGIN;
            case 10:            return WIFI_DEV_NOT_AUTH;
            case 11:            return MACBEE_NOT_AUTH;
            case 12:            return APP_IDENTIFY_FAILED;
            case 13:            return APP_NOT_AUTH;
            // Example: 12 returns APP_IDENTIFY_FAILED, which is FAIL-32 = -33, and 14 or above
            // returns FAIL.
            default:
                return FAIL;
        }
    }
}
