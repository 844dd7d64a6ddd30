/*
 * Declares the power and electricity-statistics operations that device data types expose. These
 * cover reading the current power and stored usage totals, and, for a device handle, setting flat,
 * peak and valley prices, setting peak and valley time windows, refreshing or clearing records,
 * and opening a month page for a given year and month.
 */
package com.ixnezo.typeapis;

import android.app.Activity;

import com.ixnezo.clib.ElecDaysStatInfo;
import com.ixnezo.clib.ElecStatInfo;
import com.ixnezo.clib.ElectItemInfo;

/**
 * 设备的电量统计接口: 由带电量统计的设备数据类实现。
 */
public interface ElecApi {

    /** 当前功率, 毫瓦 */
    int getCurPower();

    /**
     * @param timeslot 1 峰, 2 谷, 其它 平
     */
    int getElecValueByMonth(int timeslot, int month);

    ElecStatInfo getElecStatInfo();

    ElecDaysStatInfo getElecDaysInfo();

    ElectItemInfo getTotalElec();

    ElectItemInfo getPeriodElec();

    ElectItemInfo getLastOnElec();

    void gotoElecMonthPage(Activity act, int handle, int year, int month);

    int refreshElecInfo(int handle);

    int setFlatPrice(int handle, int value);

    int setValleyTime(int handle, int start, int offset);

    int setValleyPrice(int handle, int value);

    int setPeakPrice(int handle, int value);

    int setPeakTime(int handle, int start, int offset);

    int clearElecInfo(int handle, int category);
}
