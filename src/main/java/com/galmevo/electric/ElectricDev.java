package com.galmevo.electric;

import com.galmevo.electric.data.ElectricInfo;

/**
 * 电能统计设备接口，通过这接口可以获得设备中电能统计的数据
 *
 */
public interface ElectricDev {
    /**
     * 获取电能统计的数据信息接口
     * @return 数据信息接口
     */
    ElectricInfo getElectricInterface();

    /**
     * 获取电能统计的控制接口，可选接口
     * @return 控制接口
     */
    ElecCtrlInterface getElecCtrlInterface();

    /**
     * 设备是否支持电能统计功能
     * @return {@code true}: 支持, {@code false}: 不完全支持
     */
    boolean isSupportElectric();
}
