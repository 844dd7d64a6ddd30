/*
 * Fills a device detail list with groups in a fixed order: system, WiFi, Ethernet, advanced and
 * debug, followed by flash items. Each group header and its child items come from
 * DeviceInfoItemHelper, built from the device state. The debug group also draws on the WukongInfo
 * held since construction.
 */
package com.galmevo.wukong.impl;

import android.support.annotation.NonNull;

import com.galmevo.base.api.DetailInfoInterface;
import com.galmevo.base.helper.DeviceInfoItemHelper;
import com.galmevo.view.recyview.data.deviceinfo.DetailInfoGroupData;
import com.galmevo.wukit.data.DevStateInfo;
import com.galmevo.wukong.data.WukongInfo;

import java.util.List;

/**
 * @brief 悟空设备详细信息实现
 */
public class WukongDetailInfoImpl implements DetailInfoInterface {
    private WukongInfo mWukongInfo;


    /**
     * The stored WukongInfo only feeds the debug group.
     */
    public WukongDetailInfoImpl(@NonNull WukongInfo wukongInfo) {
        mWukongInfo = wukongInfo;
    }

    /**
     * Entries are appended, so anything already in dataList stays ahead of them.
     */
    @Override
    public void packDetailInfoToListData(@NonNull DevStateInfo info, @NonNull List<DetailInfoGroupData> dataList) {
        // 系统信息
        DetailInfoGroupData sysGroup = DeviceInfoItemHelper.buildSysInfoGroup();
        sysGroup.addChildList(DeviceInfoItemHelper.buildSysInfoItems(info));
        dataList.add(sysGroup);

        // WiFi信息
        DetailInfoGroupData wifiGroup = DeviceInfoItemHelper.buildWifiInfoGroup();
        wifiGroup.addChildList(DeviceInfoItemHelper.buildWifiInfoItems(info));
        dataList.add(wifiGroup);

        // 以太网信息
        DetailInfoGroupData ethGroup = DeviceInfoItemHelper.buildEthInfoGroup();
        ethGroup.addChildList(DeviceInfoItemHelper.buildEthInfoItems(info));
        dataList.add(ethGroup);

        // 高级信息
        DetailInfoGroupData advanceGroup = DeviceInfoItemHelper.buildAdvanceInfoGroup();
        advanceGroup.addChildList(DeviceInfoItemHelper.buildAdvanceItems(info));
        // The advanced group combines two item lists: advanced items first, then electrical
        // values.
        advanceGroup.addChildList(DeviceInfoItemHelper.buildElecVolItems(info));
        dataList.add(advanceGroup);

        // 调试信息
        DetailInfoGroupData debugGroup = DeviceInfoItemHelper.buildDebugInfoGroup();
        debugGroup.addChildList(DeviceInfoItemHelper.buildElecLightItems(info));
        // Debug items come from the device state, from the device-type info, and from the common
        // part of the stored WukongInfo.
        debugGroup.addChildList(DeviceInfoItemHelper.buildTypeDebugInfoItems(mWukongInfo));
        debugGroup.addChildList(DeviceInfoItemHelper.buildDebugInfoItems(info, mWukongInfo.mCommonInfo));
        dataList.add(debugGroup);

        // Flash信息
        dataList.addAll(DeviceInfoItemHelper.buildFlashInfoItems(info));
    }
}
