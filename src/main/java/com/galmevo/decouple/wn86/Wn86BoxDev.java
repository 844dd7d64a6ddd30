/*
 * Contract for reading and switching a device's power state.
 */
package com.galmevo.decouple.wn86;

/**
 * Wn86 插座设备接口。
 *
 */
public interface Wn86BoxDev {
    String sBranchId = "branch.Wn86BoxDev";

    boolean isPowerOn();
    int ctrlPower(boolean poweron);
}
