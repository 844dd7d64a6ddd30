/*
 * Fills the device detail list for a home server with three groups in order. First comes system
 * info with every item shown, then an advanced and network debug group, then a device-type debug
 * group built from the wrapped device.
 */
package com.galmevo.homeserver.impl;

import android.support.annotation.NonNull;

import com.galmevo.base.api.DetailInfoInterface;
import com.galmevo.base.helper.DeviceInfoItemHelper;
import com.galmevo.homeserver.dev.HomeServerDev;
import com.galmevo.view.recyview.data.deviceinfo.DetailInfoChildData;
import com.galmevo.view.recyview.data.deviceinfo.DetailInfoGroupData;
import com.galmevo.wukit.data.DevStateInfo;

import java.util.List;

/**
 * 家居服务器设备信息描述实现类
 */
public class HomeServerDetailInfoImpl implements DetailInfoInterface {
    private HomeServerDev mDev;

    public HomeServerDetailInfoImpl(HomeServerDev dev) {
        mDev = dev;
    }

    @Override
    public void packDetailInfoToListData(@NonNull DevStateInfo devStateInfo,
                                         @NonNull List<DetailInfoGroupData> infoList) {
        // 1, 系统信息
        DetailInfoGroupData sysGroup = DeviceInfoItemHelper.buildSysInfoGroup();
        List<DetailInfoChildData> sysNodes = DeviceInfoItemHelper.buildSysInfoItems(devStateInfo);
        for (DetailInfoChildData item : sysNodes) {
            // Every system item is forced visible, whatever the helper set.
            item.setVisible(true);
        }
        sysGroup.addChildList(sysNodes);
        infoList.add(sysGroup);

        // 2, 高级信息和网络调试信息
        DetailInfoGroupData debugGroup = DeviceInfoItemHelper.buildDebugInfoGroup().setVisible(true);
        List<DetailInfoChildData> netNodes = DeviceInfoItemHelper.buildDebugInfoItems(devStateInfo, null);
        // 网络调试信息只显示前两项
        if (netNodes.size() > 2) {
            for (int i = 2; i < netNodes.size(); ++i) {
                netNodes.get(i).setVisible(false);
            }
        }
        List<DetailInfoChildData> advanceNodes = DeviceInfoItemHelper.buildAdvanceItems(devStateInfo);
        // Network items go after all advanced items in the same group.
        advanceNodes.addAll(netNodes);
        debugGroup.addChildList(advanceNodes);
        infoList.add(debugGroup);

        // 3, 设备类型调试信息
        DetailInfoGroupData typeGroup = DeviceInfoItemHelper.buildDebugInfoGroup();
        List<DetailInfoChildData> typeNote = DeviceInfoItemHelper.buildTypeDebugInfoItems(mDev);
        typeGroup.addChildList(typeNote);
        infoList.add(typeGroup);
    }
}
