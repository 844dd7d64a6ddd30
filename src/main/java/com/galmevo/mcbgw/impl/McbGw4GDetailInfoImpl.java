/*
 * Detail screen for 4G gateways, built in a fixed order: a system-info group, a hidden advanced
 * group, a debug group, then the shared flash groups. The advanced group first lists the current
 * channel, or 0 when gwInfo is null. If the info is S3 info with a status object, Sdl support
 * comes next, followed by master and time-sync rows when the module supports master mode. The
 * advanced and voltage rows close the group.
 */
package com.galmevo.mcbgw.impl;

import android.support.annotation.NonNull;

import com.galmevo.base.helper.DeviceInfoItemHelper;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.mcbgw.R;
import com.galmevo.mcbgw.data.ClibMcbSdlStat;
import com.galmevo.mcbgw.data.McbGwInfo;
import com.galmevo.mcbgw.data.McbGwS3Info;
import com.galmevo.view.recyview.data.deviceinfo.DetailInfoGroupData;
import com.galmevo.wukit.data.DevStateInfo;

import java.util.List;

/**
 * 4G网关设备详情.
 */

public class McbGw4GDetailInfoImpl extends McbGwDetailInfoImpl {

    public McbGw4GDetailInfoImpl(@NonNull McbGwInfo dev) {
        super(dev);
    }

    @Override
    public void packDetailInfoToListData(@NonNull DevStateInfo baseInfo, @NonNull List<DetailInfoGroupData> result) {
        // 构建设备信息组(系统信息, 电压信息, 调试信息, 高级信息)
        DetailInfoGroupData sysInfoGroup = DeviceInfoItemHelper.buildSysInfoGroup();
        sysInfoGroup.addChildList(DeviceInfoItemHelper.buildSysInfoItems(baseInfo));  // 系统信息
        result.add(sysInfoGroup);

        DetailInfoGroupData advanceInfoGroup = DeviceInfoItemHelper.buildAdvanceInfoGroup();
        // The group is still added to the result with all its rows; only its visibility starts
        // off.
        advanceInfoGroup.setVisible(false);
        //  当前信道
        advanceInfoGroup.addChildList(DeviceInfoItemHelper.buildChildData(R.string.mbgw_current_channel, mMcbGwInfo.mGwInfo != null ? mMcbGwInfo.mGwInfo.mChannel : 0));
        // 当前功能类型状态
        if (mMcbGwInfo instanceof McbGwS3Info) {
            // Sdl status exists only on S3 info. When it is null, no Sdl rows are added and the
            // channel row is followed directly by the advanced rows.
            ClibMcbSdlStat stat = ((McbGwS3Info) mMcbGwInfo).mSdlStat;
            if (stat != null) {
                //  是否支持智联子模块
                advanceInfoGroup.addChildList(DeviceInfoItemHelper.buildChildData(R.string.mbgw_support_sdl, ThemeManager.getString(stat.isSupportSDL() ? R.string.bsvw_comm_yes : R.string.bsvw_comm_no)));
                if (stat.isSupportMaster()) {
                    // 当前子模块是否为主模块
                    boolean isMaster = stat.getStat() == ClibMcbSdlStat.STAT_MASTER;
                    advanceInfoGroup.addChildList(DeviceInfoItemHelper.buildChildData(R.string.mbgw_is_master, ThemeManager.getString(isMaster ? R.string.bsvw_comm_yes : R.string.bsvw_comm_no)));
                    // 当前是否需要同步时间
                    advanceInfoGroup.addChildList(DeviceInfoItemHelper.buildChildData(R.string.mbgw_is_sync_time, ThemeManager.getString(stat.isSyncTime() ? R.string.mbgw_sync_time_yes : R.string.mbgw_sync_time_no)));
                }
            }
        }
        advanceInfoGroup.addChildList(DeviceInfoItemHelper.buildAdvanceItems(baseInfo));  // 高级信息
        // The voltage rows go into this same hidden group rather than a group of their own.
        advanceInfoGroup.addChildList(DeviceInfoItemHelper.buildElecVolItems(baseInfo));  // 电压信息
        result.add(advanceInfoGroup);

        DetailInfoGroupData debugGroup = DeviceInfoItemHelper.buildDebugInfoGroup();
        debugGroup.addChildList(DeviceInfoItemHelper.buildTypeDebugInfoItems(mMcbGwInfo));  // 调试信息
        debugGroup.addChildList(DeviceInfoItemHelper.buildDebugInfoItems(baseInfo, mMcbGwInfo.mCommonInfo));
        result.add(debugGroup);

        // 其它信息组(通用下方的信息组类)
        List<DetailInfoGroupData> otherGroups = DeviceInfoItemHelper.buildFlashInfoItems(baseInfo);
        // The flash groups are appended last, after the debug group, in the order the helper
        // returns them.
        result.addAll(otherGroups);
    }
}
