/*
 * Builds the rows of the device-detail page for a curtain device, choosing the groups by the
 * concrete type of the device given at construction. packDetailInfoToListData appends groups to
 * the caller's list in display order. A WiFi curtain gets system, WiFi, hidden wired-network,
 * advanced and debug groups. A Macbee slave curtain gets only system and debug groups, with
 * gateway, type and binding rows in debug. In both cases buildCurtainItems appends the
 * curtain-specific rows after the shared system rows, and any other CurtainDev subtype adds
 * nothing to the list.
 */
package com.galmevo.curtain.impl;

import android.support.annotation.NonNull;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.DetailInfoInterface;
import com.galmevo.base.helper.DeviceInfoItemHelper;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.curtain.R;
import com.galmevo.curtain.data.ClibCurtain;
import com.galmevo.curtain.dev.CurtainDev;
import com.galmevo.curtain.dev.McbCurtainSlave;
import com.galmevo.curtain.dev.WifiCurtainDev;
import com.galmevo.mcbgw.dev.MacbeeSlave;
import com.galmevo.mcbgw.impl.DefaultMcbSlaveDetailInfoImpl;
import com.galmevo.view.recyview.data.deviceinfo.DetailInfoChildData;
import com.galmevo.view.recyview.data.deviceinfo.DetailInfoGroupData;
import com.galmevo.wukit.data.DevStateInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 窗帘设备详情的实现类，负责详情数据的构建和处理
 */
public class CurtainDetailInfoImpl implements DetailInfoInterface {

    /** 窗帘设备对象 */
    private CurtainDev mCurtainDev;

    /**
     * 构造函数
     *
     * @param dev 窗帘设备数据
     */
    public CurtainDetailInfoImpl(CurtainDev dev) {
        // The device is kept as given. A null device matches neither instanceof branch in
        // packDetailInfoToListData, so no groups are added for it.
        this.mCurtainDev = dev;
    }

    /**
     * 构造窗帘信息项数据
     *
     * @return 返回非null的列表数据
     */
    private List<DetailInfoChildData> buildCurtainItems() {
        // When the device has no curtain data yet, this returns an empty list rather than null, so
        // callers can addAll the result without a check. Otherwise it yields seven rows in a fixed
        // order.
        List<DetailInfoChildData> dataList = new ArrayList<>();
        ClibCurtain curtain = mCurtainDev.getCurtainData();
        if (curtain == null) {
            return dataList;
        }

        // The two limit-flag rows show localized yes or no text. The next two rows turn the raw
        // limit positions into strings by concatenation, so a stored value of 80 is shown as 80.
        dataList.add(DeviceInfoItemHelper.buildChildData(curtain.getHighLimitDesc() // 上限位
                , getYesNoDesc(curtain.isLimitHighSet)));
        dataList.add(DeviceInfoItemHelper.buildChildData(curtain.getLowLimitDesc() // 下限位
                , getYesNoDesc(curtain.isLimitLowSet)));
        dataList.add(DeviceInfoItemHelper.buildChildData(curtain.getHighLimitPosDesc()
                , curtain.mLimitHighValue + ""));
        dataList.add(DeviceInfoItemHelper.buildChildData(curtain.getLowLimitPosDesc()
                , curtain.mLimitLowValue + ""));

        // The last three rows use fixed resource titles and take their values from the curtain
        // data's description getters.
        dataList.add(DeviceInfoItemHelper.buildChildData(R.string.crtn_info_run_mode // 运行模式
                , curtain.getMoveTypeDesc()));
        dataList.add(DeviceInfoItemHelper.buildChildData(R.string.crtn_info_motor_type // 电机类型
                , curtain.getMotorTypeDesc()));
        dataList.add(DeviceInfoItemHelper.buildChildData(R.string.crtn_info_vendor_id // 生产厂家
                , curtain.getVendorDesc()));

        return dataList;
    }

    /**
     * 是或否的描述
     */
    private String getYesNoDesc(boolean bool) {
        // Picks the shared yes or no string resource and resolves it through ThemeManager for the
        // current locale.
        return ThemeManager.getString(bool ? R.string.bsvw_comm_yes : R.string.bsvw_comm_no);
    }

    /**
     * listData is only appended to, never cleared, and the order of the add calls is the order the
     * groups appear in.
     */
    @Override
    public void packDetailInfoToListData(@NonNull DevStateInfo stateInfo, @NonNull List<DetailInfoGroupData> listData) {
        // 系统信息组
        DetailInfoGroupData sysGroup = DeviceInfoItemHelper.buildSysInfoGroup();
        // WiFi窗帘
        if (mCurtainDev instanceof WifiCurtainDev) {
            // 构造系统信息项数据
            List<DetailInfoChildData> childDataList = DeviceInfoItemHelper.buildSysInfoItems(stateInfo);
            // 将设备信息数据放到系统信息组里面
            childDataList.addAll(buildCurtainItems());
            // The system group holds the state rows built from stateInfo first, followed by the
            // curtain rows.
            sysGroup.setChildList(childDataList);
            // 将系统信息组添加到列表里面
            listData.add(sysGroup);

            // wifi信息组，构建wifi的item列表，并设置给wifi信息组
            DetailInfoGroupData wifiGroup = DeviceInfoItemHelper.buildWifiInfoGroup();
            wifiGroup.setChildList(DeviceInfoItemHelper.buildWifiInfoItems(stateInfo));
            // 将wifi信息组添加到列表里面
            listData.add(wifiGroup);

            // 有线信息组，构建有线网络的item列表，并设置给有线信息组
            DetailInfoGroupData ethernetGroup = DeviceInfoItemHelper.buildEthInfoGroup();
            // 默认不显示这个组数据
            ethernetGroup.setVisible(false);
            ethernetGroup.setChildList(DeviceInfoItemHelper.buildEthInfoItems(stateInfo));
            // 将有线信息组添加到列表里面
            listData.add(ethernetGroup);

            // 高级信息组
            DetailInfoGroupData advanceGroup = DeviceInfoItemHelper.buildAdvanceInfoGroup();
            advanceGroup.setChildList(DeviceInfoItemHelper.buildAdvanceItems(stateInfo));
            listData.add(advanceGroup);

            // 调试信息组
            DetailInfoGroupData debugGroup = DeviceInfoItemHelper.buildDebugInfoGroup();
            // 类型调试信息项
            debugGroup.addChildList(DeviceInfoItemHelper.buildTypeDebugInfoItems((BaseDev) mCurtainDev));
            listData.add(debugGroup);

        } else if (mCurtainDev instanceof McbCurtainSlave) {
            // 构造系统信息项数据
            List<DetailInfoChildData> childDataList = DeviceInfoItemHelper.buildMcbSysInfoItems(stateInfo);
            // 将设备信息数据放到系统信息组里面
            childDataList.addAll(buildCurtainItems());
            // Macbee slaves use the Mcb-specific system rows and skip the WiFi, wired and advanced
            // groups entirely.
            sysGroup.setChildList(childDataList);
            // 将系统信息组添加到列表里面
            listData.add(sysGroup);

            // 调试信息组
            DetailInfoGroupData debugGroup = DeviceInfoItemHelper.buildDebugInfoGroup();
            // 填充网关数据
            debugGroup.addChildList(DefaultMcbSlaveDetailInfoImpl.buildGwItem((MacbeeSlave) mCurtainDev));
            // 类型调试信息项
            debugGroup.addChildList(DeviceInfoItemHelper.buildTypeDebugInfoItems((BaseDev) mCurtainDev));
            // 绑定信息项
            debugGroup.addChildList(DeviceInfoItemHelper.buildBindInfoItems(stateInfo));
            // Debug rows accumulate in the order they are added: gateway, device type, then
            // binding info.
            listData.add(debugGroup);
        }
    }
}
