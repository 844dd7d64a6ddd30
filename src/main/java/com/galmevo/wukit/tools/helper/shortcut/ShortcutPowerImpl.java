package com.galmevo.wukit.tools.helper.shortcut;

import com.galmevo.wukit.data.ClibShortcutPower;

/**
 * 快捷管理接口. <br/>
 */
public interface ShortcutPowerImpl {
    /**
     * 获取快速电源定时器. <br/>
     *
     * @return 定时器信息
     */
    ClibShortcutPower getShortcutPower();

    /**
     * 判断设备是否支持快速定时器. <br/>
     *
     * @return true or false
     */
    boolean isSupportShortcutPower();

    /**
     * 发送快捷定时器命令. <br/>
     *
     * @param isEnable 是否启用定时器
     * @param isOpen   是否打开
     * @param time     定时器时间
     * @return 0表示发送成功
     */
    int sendShortcutPowerCmd(boolean isEnable, boolean isOpen, int time);
}
