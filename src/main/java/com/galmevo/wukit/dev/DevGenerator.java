package com.galmevo.wukit.dev;

import com.galmevo.wukit.data.DevInfoInterface;

/**
 * Kit层设备生成器
 * <p>
 * 提供设备生成接口, 便于业务层能依赖某个设备生成器来产生kit
 * 层设备, 拓展一些特有功能和接口.
 * </p>
 **/

public interface DevGenerator {
    /**
     * 创建Kit层的设备
     *
     * @param devInfo diver层的设备信息
     * @return 返回Kit层的设备
     */
    DevInterface createDevInterface(DevInfoInterface devInfo);
}
