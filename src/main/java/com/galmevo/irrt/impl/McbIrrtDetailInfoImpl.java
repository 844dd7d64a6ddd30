/*
 * Fills a device detail list with up to three groups for an infrared slave: system info from the
 * device state, an advanced group holding the infrared id, and a debug group with gateway, type
 * and binding items. The slave given to the constructor supplies the normal state and the gateway
 * and type debug data, while the device state supplies the system and binding items.
 */
package com.galmevo.irrt.impl;

import android.support.annotation.NonNull;

import com.galmevo.base.api.DetailInfoInterface;
import com.galmevo.base.helper.DeviceInfoItemHelper;
import com.galmevo.irrt.R;
import com.galmevo.irrt.data.ClibIrrtNormalState;
import com.galmevo.irrt.dev.McbIrrtSlave;
import com.galmevo.mcbgw.impl.DefaultMcbSlaveDetailInfoImpl;
import com.galmevo.view.recyview.data.deviceinfo.DetailInfoGroupData;
import com.galmevo.wukit.data.DevStateInfo;

import java.util.List;

/**
 * 红外设备信息接口实现(基本信息 高级信息 调试信息)
 */
public class McbIrrtDetailInfoImpl implements DetailInfoInterface {
    private McbIrrtSlave mIrrtSlave;

    public McbIrrtDetailInfoImpl(@NonNull McbIrrtSlave irrtSlave) {
        mIrrtSlave = irrtSlave;
    }

    @Override
    public void packDetailInfoToListData(@NonNull DevStateInfo devState,
                                         @NonNull List<DetailInfoGroupData> parentList) {
        DetailInfoGroupData groupData = DeviceInfoItemHelper.buildSysInfoGroup();
        groupData.addChildList(DeviceInfoItemHelper.buildMcbSysInfoItems(devState));
        parentList.add(groupData);

        // The advanced group is added only when the slave has a normal state, so the list gains
        // two groups when it is null and three otherwise, always in the order system, advanced,
        // debug.
        ClibIrrtNormalState normalState = mIrrtSlave.getNormalState();
        if (normalState != null) {
            groupData = DeviceInfoItemHelper.buildAdvanceInfoGroup();
            groupData.addChildList(DeviceInfoItemHelper.buildChildData(
                    R.string.cmac_infrared_id, normalState.mIrId));
            parentList.add(groupData);
        }

        groupData = DeviceInfoItemHelper.buildDebugInfoGroup();
        groupData.addChildList(DefaultMcbSlaveDetailInfoImpl.buildGwItem(mIrrtSlave));
        groupData.addChildList(DeviceInfoItemHelper.buildTypeDebugInfoItems(mIrrtSlave));
        groupData.addChildList(DeviceInfoItemHelper.buildBindInfoItems(devState));
        parentList.add(groupData);
    }
}
