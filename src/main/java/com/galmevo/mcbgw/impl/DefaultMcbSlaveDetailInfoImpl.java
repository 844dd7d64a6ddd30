/*
 * Builds the detail-screen rows for a gateway slave device. packDetailInfoToListData appends two
 * groups to the caller's list: a system-info group, then a debug group. The debug group starts
 * with the owning gateway's serial number from buildGwItem, followed by the type and binding rows.
 * The slave passed to the constructor is kept only to feed the debug rows.
 */
package com.galmevo.mcbgw.impl;

import android.support.annotation.NonNull;

import com.galmevo.base.api.DetailInfoInterface;
import com.galmevo.base.helper.DeviceInfoItemHelper;
import com.galmevo.mcbgw.R;
import com.galmevo.mcbgw.dev.MacbeeSlave;
import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.view.recyview.data.deviceinfo.DetailInfoChildData;
import com.galmevo.view.recyview.data.deviceinfo.DetailInfoGroupData;
import com.galmevo.wukit.data.DevStateInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 网关子设备详情.
 */
public class DefaultMcbSlaveDetailInfoImpl implements DetailInfoInterface {
    private MacbeeSlave mSlave;

    public DefaultMcbSlaveDetailInfoImpl(MacbeeSlave slave) {
        mSlave = slave;
    }

    @Override
    public void packDetailInfoToListData(@NonNull DevStateInfo baseInfo, @NonNull List<DetailInfoGroupData> result) {
        // 构建设备信息组(系统信息, 调试信息)
        DetailInfoGroupData sysInfoGroup = DeviceInfoItemHelper.buildSysInfoGroup();
        sysInfoGroup.addChildList(DeviceInfoItemHelper.buildMcbSysInfoItems(baseInfo));  // 系统信息
        result.add(sysInfoGroup);

        DetailInfoGroupData debugGroup = DeviceInfoItemHelper.buildDebugInfoGroup();
        // The gateway row comes first in the debug group. When the slave or its master is missing,
        // the empty list adds nothing here.
        debugGroup.addChildList(buildGwItem(mSlave));
        debugGroup.addChildList(DeviceInfoItemHelper.buildTypeDebugInfoItems(mSlave));
        debugGroup.addChildList(DeviceInfoItemHelper.buildBindInfoItems(baseInfo));
        result.add(debugGroup);
    }

    public static List<DetailInfoChildData> buildGwItem(MacbeeSlave slave) {
        // Returns an empty list when the slave or its master gateway is null, so callers can add
        // the result without checking. Otherwise the list holds one row with the gateway serial.
        if(slave == null) {
            return new ArrayList<>(0);
        }

        McbGwDev mcbGwDev = slave.getMaster();
        if(mcbGwDev == null) {
            return new ArrayList<>(0);
        }

        List<DetailInfoChildData> result = new ArrayList<>(1);
        result.add(DeviceInfoItemHelper.buildChildData(R.string.mbgw_dev_name_gateway, mcbGwDev.getSn()));
        return result;
    }
}
