package com.galmevo.base.api;

import com.galmevo.wukit.dev.DevInterface;

/**
 * 从设备接口，从设备需要绑定到主设备。
 */
public interface Slave extends DevInterface {

    /**
     * Branch id for slaves with no master; while isUnBound is true, getMasterHandle is not valid.
     */
    String sUnBoundBranchId = "branch.MacbeeUnbindSlave";

    /**
     * 绑定到主设备
     *
     * @param masterHandle 主设备句柄
     * @return 是否绑定
     */
    boolean bound2Master(int masterHandle);

    /**
     * 是否正在绑定主设备
     * @return 是否正在绑定
     */
    boolean isBinding();

    /**
     * 是否没有绑定主设备，如果未绑定则 {@link #getMasterHandle()} 无效
     * @return 是否未绑定
     */
    boolean isUnBound();

    /**
     * 获取主设备句柄
     *
     * @return 主设备句柄
     */
    int getMasterHandle();
}
