/*
 * Fills the device detail page with grouped info rows for an air-conditioner center controller,
 * choosing the groups from the concrete device type given at construction. A Wi-Fi controller gets
 * system, Wi-Fi, Ethernet and advanced groups, while the slave module type gets system and debug
 * groups; any other type adds nothing. Groups are appended to the caller's list in display order,
 * each built from the same state snapshot.
 */
package com.galmevo.centercontroller.impl;

import android.support.annotation.NonNull;

import com.galmevo.base.api.DetailInfoInterface;
import com.galmevo.base.helper.DeviceInfoItemHelper;
import com.galmevo.centercontroller.dev.AbsAcCtrlDev;
import com.galmevo.centercontroller.dev.McbAcCtrlSlave;
import com.galmevo.centercontroller.dev.WifiAcCtrlDev;
import com.galmevo.view.recyview.data.deviceinfo.DetailInfoChildData;
import com.galmevo.view.recyview.data.deviceinfo.DetailInfoGroupData;
import com.galmevo.wukit.data.DevStateInfo;

import java.util.List;

/**
 * <p>Description: 空调中控(中控+从控)详细信息数据提供类</p >
 */
public class AcCtrlDetailInfoImpl implements DetailInfoInterface {

    private AbsAcCtrlDev mAcCtrlDev;

    public AcCtrlDetailInfoImpl(AbsAcCtrlDev acCtrlDev) {
        mAcCtrlDev = acCtrlDev;
    }

    @Override
    public void packDetailInfoToListData(@NonNull DevStateInfo stateInfo,
                                         @NonNull List<DetailInfoGroupData> data) {
        // Built before the type check and reused by both branches with different child rows; for
        // an unmatched type it is created but never added.
        DetailInfoGroupData sysInfo = DeviceInfoItemHelper.buildSysInfoGroup();
        if (mAcCtrlDev instanceof WifiAcCtrlDev) {
            // 系统信息
            sysInfo.setChildList(DeviceInfoItemHelper.buildSysInfoItems(stateInfo));
            data.add(sysInfo);

            // Wi-Fi信息
            DetailInfoGroupData wifiInfo = DeviceInfoItemHelper.buildWifiInfoGroup();
            wifiInfo.setChildList(DeviceInfoItemHelper.buildWifiInfoItems(stateInfo));
            data.add(wifiInfo);

            // 以太网信息
            DetailInfoGroupData ethInfo = DeviceInfoItemHelper.buildEthInfoGroup();
            // The Ethernet group is still added with its rows filled, only hidden.
            ethInfo.setVisible(false);
            ethInfo.setChildList(DeviceInfoItemHelper.buildEthInfoItems(stateInfo));
            data.add(ethInfo);

            // 高级信息
            DetailInfoGroupData advanceInfo = DeviceInfoItemHelper.buildAdvanceInfoGroup();
            advanceInfo.setChildList(DeviceInfoItemHelper.buildAdvanceItems(stateInfo));
            data.add(advanceInfo);
        } else if (mAcCtrlDev instanceof McbAcCtrlSlave) {// 空调中控电表模块信息
            // 系统信息
            sysInfo.setChildList(DeviceInfoItemHelper.buildMcbSysInfoItems(stateInfo));
            data.add(sysInfo);

            // 调试信息
            DetailInfoGroupData debugInfo = DeviceInfoItemHelper.buildDebugInfoGroup();
            // The debug group is filled with bind info rows.
            debugInfo.setChildList(DeviceInfoItemHelper.buildBindInfoItems(stateInfo));
            data.add(debugInfo);
        }
    }
}
