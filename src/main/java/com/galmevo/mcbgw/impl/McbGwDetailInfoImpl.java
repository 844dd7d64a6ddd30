/*
 * Appends the display groups for a gateway's detail screen to a caller-supplied list, in a fixed
 * order: system, Wi-Fi, Ethernet, advanced, debug, then flash entries. Most rows come from
 * DeviceInfoItemHelper reading the passed DevStateInfo. The advanced and debug groups also read
 * the gateway info object kept since construction. When that object is a McbGwS3Info with a
 * non-null SDL status, extra yes/no rows describe SDL support and master/slave state.
 */
package com.galmevo.mcbgw.impl;

import android.support.annotation.NonNull;

import com.galmevo.base.api.DetailInfoInterface;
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
 * Holds one gateway info reference for its lifetime and reads its fields afresh on every call, so
 * the rows reflect the info as it stands when the list is packed.
 */
public class McbGwDetailInfoImpl implements DetailInfoInterface {
    protected McbGwInfo mMcbGwInfo;

    public McbGwDetailInfoImpl(@NonNull McbGwInfo mcbGwInfo) {
        mMcbGwInfo = mcbGwInfo;
    }

    /**
     * Only appends and never clears dataList, so calling this twice on the same list duplicates
     * every group.
     */
    @Override
    public void packDetailInfoToListData(@NonNull DevStateInfo devStateInfo, @NonNull List<DetailInfoGroupData> dataList) {
        // 系统信息
        DetailInfoGroupData systemGroupData = DeviceInfoItemHelper.buildSysInfoGroup();
        systemGroupData.addChildList(DeviceInfoItemHelper.buildSysInfoItems(devStateInfo));
        dataList.add(systemGroupData);

        // WIFI 信息
        DetailInfoGroupData wifiGroupData = DeviceInfoItemHelper.buildWifiInfoGroup();
        wifiGroupData.addChildList(DeviceInfoItemHelper.buildWifiInfoItems(devStateInfo));
        dataList.add(wifiGroupData);

        // ETH 信息
        DetailInfoGroupData ethGroupData = DeviceInfoItemHelper.buildEthInfoGroup();
        // The Ethernet group is still built, filled and added; it is only flagged as not visible.
        ethGroupData.setVisible(false);
        ethGroupData.addChildList(DeviceInfoItemHelper.buildEthInfoItems(devStateInfo));
        dataList.add(ethGroupData);

        // 其它信息
        DetailInfoGroupData advanceGroupData = DeviceInfoItemHelper.buildAdvanceInfoGroup();
        // Hidden like the Ethernet group. Its first row is the gateway channel, which shows 0 when
        // mGwInfo is null.
        advanceGroupData.setVisible(false);
        // 当前多功能网关频道
        advanceGroupData.addChildList(DeviceInfoItemHelper.buildChildData(R.string.mbgw_current_channel,
                mMcbGwInfo.mGwInfo != null ? mMcbGwInfo.mGwInfo.mChannel : 0));
        // SDL rows appear only for the S3 subtype and only when its status object exists, so other
        // gateways get just the channel and the generic rows.
        if (mMcbGwInfo instanceof McbGwS3Info) {
            ClibMcbSdlStat sdlStat = ((McbGwS3Info) mMcbGwInfo).mSdlStat;
            if (sdlStat != null) {
                // The support row is always added with a status object; the master and time-sync
                // rows are added only when isSupportMaster() is true, giving one or three SDL
                // rows.
                advanceGroupData.addChildList(DeviceInfoItemHelper.buildChildData(R.string.mbgw_support_sdl, ThemeManager.getString(sdlStat.isSupportSDL()
                        ? R.string.bsvw_comm_yes : R.string.bsvw_comm_no)));
                // 支持主从模式
                if (sdlStat.isSupportMaster()) {
                    // 是否是主
                    advanceGroupData.addChildList(DeviceInfoItemHelper.buildChildData(R.string.mbgw_is_master, ThemeManager.getString(sdlStat.getStat() == ClibMcbSdlStat.STAT_MASTER
                            ? R.string.bsvw_comm_yes : R.string.bsvw_comm_no)));
                    // 主从同步时间状态
                    advanceGroupData.addChildList(DeviceInfoItemHelper.buildChildData(R.string.mbgw_is_sync_time, ThemeManager.getString(sdlStat.isSyncTime()
                            ? R.string.mbgw_sync_time_yes : R.string.mbgw_sync_time_no)));
                }
            }
        }
        // Generic advanced and voltage rows come after the gateway-specific rows, so those stay at
        // the top of the group.
        advanceGroupData.addChildList(DeviceInfoItemHelper.buildAdvanceItems(devStateInfo));
        advanceGroupData.addChildList(DeviceInfoItemHelper.buildElecVolItems(devStateInfo));
        dataList.add(advanceGroupData);

        // 调试信息
        DetailInfoGroupData debugGroupData = DeviceInfoItemHelper.buildDebugInfoGroup();
        // Type-specific debug rows precede the generic ones, which also read the gateway's
        // mCommonInfo.
        debugGroupData.addChildList(DeviceInfoItemHelper.buildTypeDebugInfoItems(mMcbGwInfo));
        debugGroupData.addChildList(DeviceInfoItemHelper.buildDebugInfoItems(devStateInfo, mMcbGwInfo.mCommonInfo));
        // Flash entries follow through addAll as top-level entries of dataList, not as children of
        // a group.
        dataList.add(debugGroupData);
        // Flash信息
        dataList.addAll(DeviceInfoItemHelper.buildFlashInfoItems(devStateInfo));
    }


}
