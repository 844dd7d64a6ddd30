/*
 * Translates a small set of event ids into output codes 1401 to 1410, which are declared here. The
 * four learn-key codes among them are returned by CommLearnKeyEventMapper, not by this class. The
 * mapping ignores param and returns -2 for any id outside the switch.
 */
package com.galmevo.wukit.event;

/**
 * <p>
 * SAE通用事件映射
 *
 */
public class CommSaeEventMapper extends BaseClibEventMapper {

    /**
     * name, start and end go unchanged to BaseClibEventMapper.
     */
    public CommSaeEventMapper(String name, int start, int end) {
        super(name, start, end);
    }

    @Override
    public int doMapEvent(int event, int param) {
        // Output codes do not follow input order: 1289, 1297 and 1298 give 1401 to 1403, 1261
        // gives 1408, and 1292 and 1293 give 1409 and 1410.
        switch (event) {
            // 绑定控制器
            case 1289:
                return CSAE_BOLT_CONTROLLER;
            // 通道控制开始结果
            case 1297:
                return CSAE_COMM_CTRL_OK;
            // 通道控制请求失败， 在内部失败
            case 1298:
                return CSAE_COMM_CTRL_FAIL;
            // 通道控制失败， 两者不匹配
            case 1261:
                return CSAE_CTRL_NOT_MATCH;
            // 配置热点结果
            case 1292:
                return CSAE_WIFI_SSID_CONF_SUCCESS;
            case 1293:
                return CSAE_WIFI_SSID_CONF_FAILED;
            default:
                break;
        }
        // Reached by the break in default, for example for 1260.
        return -2;
    }

    /**
     * 绑定控制器
     */
    public static final int CSAE_BOLT_CONTROLLER = 1401;

    /**
     * 通道控制开始结果
     */
    public static final int CSAE_COMM_CTRL_OK = 1402;

    /**
     * 通道控制请求失败， 在内部失败
     */
    public static final int CSAE_COMM_CTRL_FAIL = 1403;

    /**
     * 读取到学习按键准备命令
     */
    public static final int CSAE_LEARN_KEY_READY = 1404;

    /**
     * 读取到学习按键准备失败, 之前已有控制
     */
    public static final int CSAE_LEARN_KEY_BUSY = 1405;

    /**
     * 学习按键超时
     */
    public static final int CSAE_LEARN_KEY_TIME_OUT = 1406;

    /**
     * 学习按键成功
     */
    public static final int CSAE_LEARN_KEY_OK = 1407;

    /**
     * 控制匹配失败
     */
    public static final int CSAE_CTRL_NOT_MATCH = 1408;

    /**
     * Wifi ssid 设置成功
     */
    public static final int CSAE_WIFI_SSID_CONF_SUCCESS = 1409;

    /**
     * Wifi ssid 设置失败
     */
    public static final int CSAE_WIFI_SSID_CONF_FAILED = 1410;

}
