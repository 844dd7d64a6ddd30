package com.galmevo.mcbdoormagnet.dev;

/**
 * <p>Description : 门磁子设备控制接口。</p>
 */
public interface IDoorMagnetCtrl {
    /**
     * 布撤防控制
     *
     * @param isGuard 布防/撤防(true/false)
     */
    int ctrlGuardState(boolean isGuard);
}
