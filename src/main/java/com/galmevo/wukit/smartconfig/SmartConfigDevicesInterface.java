package com.galmevo.wukit.smartconfig;

import com.galmevo.wukit.data.DevInfoInterface;

/**
 * A device produced by a config run. The caller adds it to the framework and then reads its data.
 */
public interface SmartConfigDevicesInterface {
    /**
     * 添加到框架中
     * @return 0成功，否则为失败
     */
    int addToFramework();

    /**
     * 获取设备数据接口，必须确保对象信息有效，可访问的
     * @return 必须为live对象，比如sdk子设备，有可能框架中被删除了，则
     * 认为对象无效返回null
     */
    DevInfoInterface getDevInterface();
}
