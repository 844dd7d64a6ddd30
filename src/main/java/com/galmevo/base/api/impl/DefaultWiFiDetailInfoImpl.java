/*
 * Turns a device state snapshot into the grouped rows of a Wi-Fi device's detail list, building
 * each group header and its children through DeviceInfoItemHelper. Groups are appended in a fixed
 * order (system, Wi-Fi, Ethernet, advanced, debug), followed by the flash items; the device object
 * and Wi-Fi info passed to the constructor are used only by the debug group.
 */
package com.galmevo.base.api.impl;

import android.support.annotation.NonNull;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.DetailInfoInterface;
import com.galmevo.base.helper.DeviceInfoItemHelper;
import com.galmevo.view.recyview.data.deviceinfo.DetailInfoGroupData;
import com.galmevo.wukit.data.ClibWifiDevInfo;
import com.galmevo.wukit.data.DevStateInfo;

import java.util.List;

public class DefaultWiFiDetailInfoImpl implements DetailInfoInterface {
    private BaseDev mDevInfo;
    private ClibWifiDevInfo mWifiDevInfo;

    public DefaultWiFiDetailInfoImpl(@NonNull BaseDev devInfo, ClibWifiDevInfo wifiDevInfo) {
        mDevInfo = devInfo;
        mWifiDevInfo = wifiDevInfo;
    }

    /**
     * Appends to listData without clearing it, so calling twice duplicates every group.
     */
    @Override
    public void packDetailInfoToListData(@NonNull DevStateInfo info,
            @NonNull List<DetailInfoGroupData> listData) {
        DetailInfoGroupData sysInfoGroup = DeviceInfoItemHelper.buildSysInfoGroup();
        sysInfoGroup.addChildList(DeviceInfoItemHelper.buildSysInfoItems(info));
        listData.add(sysInfoGroup);

        DetailInfoGroupData wifiInfoGroup = DeviceInfoItemHelper.buildWifiInfoGroup();
        wifiInfoGroup.addChildList(DeviceInfoItemHelper.buildWifiInfoItems(info));
        listData.add(wifiInfoGroup);

        DetailInfoGroupData ethInfoGroup = DeviceInfoItemHelper.buildEthInfoGroup();
        // The Ethernet group is still filled and added, but starts hidden.
        ethInfoGroup.setVisible(false);
        ethInfoGroup.addChildList(DeviceInfoItemHelper.buildEthInfoItems(info));
        listData.add(ethInfoGroup);

        DetailInfoGroupData advanceInfoGroup = DeviceInfoItemHelper.buildAdvanceInfoGroup();
        advanceInfoGroup.addChildList(DeviceInfoItemHelper.buildAdvanceItems(info));
        // The buildElecVolItems rows go into the same group, after the advanced items.
        advanceInfoGroup.addChildList(DeviceInfoItemHelper.buildElecVolItems(info));
        listData.add(advanceInfoGroup);

        DetailInfoGroupData debugInfoGroup = DeviceInfoItemHelper.buildDebugInfoGroup();
        debugInfoGroup.addChildList(DeviceInfoItemHelper.buildTypeDebugInfoItems(mDevInfo));
        debugInfoGroup.addChildList(DeviceInfoItemHelper.buildDebugInfoItems(info, mWifiDevInfo));
        listData.add(debugInfoGroup);

        // Flash items are added as top-level entries, not under a group built here.
        listData.addAll(DeviceInfoItemHelper.buildFlashInfoItems(info));
    }
}
