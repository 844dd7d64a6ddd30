/*
 * Builds the detail-screen list for one Mini W slave by appending up to three groups to the
 * caller's list in a fixed order. These are system info from the state, an extended group holding
 * the infrared id, and a debug group with gateway, type and bind items. The slave supplies the
 * normal status and the gateway and type items, and the state info supplies the system and bind
 * items.
 */
package com.galmevo.mnwk.impl;

import android.support.annotation.NonNull;

import com.galmevo.base.api.DetailInfoInterface;
import com.galmevo.base.helper.DeviceInfoItemHelper;
import com.galmevo.mcbgw.impl.DefaultMcbSlaveDetailInfoImpl;
import com.galmevo.mnwk.R;
import com.galmevo.mnwk.data.ClibMcbWkNormalStat;
import com.galmevo.mnwk.dev.McbWukongSlave;
import com.galmevo.view.recyview.data.deviceinfo.DetailInfoGroupData;
import com.galmevo.wukit.data.DevStateInfo;

import java.util.List;

/**
 * <P>功能描述： 一体机 MiniW 详细信息 </P>
 */
public class McbWkDetailInfoImpl implements DetailInfoInterface {
    /**
     * The slave set at construction; it is the source of every item in the list that does not come
     * from stateInfo.
     */
    private McbWukongSlave mWkSlave;

    public McbWkDetailInfoImpl(@NonNull McbWukongSlave wkSlave) {
        mWkSlave = wkSlave;
    }

    @Override
    public void packDetailInfoToListData(@NonNull DevStateInfo stateInfo
            , @NonNull List<DetailInfoGroupData> morelist) {
        // 系统信息
        DetailInfoGroupData sysInfo = DeviceInfoItemHelper.buildSysInfoGroup();
        sysInfo.addChildList(DeviceInfoItemHelper.buildMcbSysInfoItems(stateInfo));
        morelist.add(sysInfo);

        // 扩展信息
        ClibMcbWkNormalStat normalStat = mWkSlave.getNormalStat();
        // When no normal status is present the extended group is skipped, so morelist gets only
        // the system and debug groups.
        if (normalStat != null) {
            DetailInfoGroupData extInfo = DeviceInfoItemHelper.buildAdvanceInfoGroup();
            // The infrared id is the only item in the extended group.
            extInfo.addChildList(DeviceInfoItemHelper.buildChildData(R.string.cmac_infrared_id, Short.valueOf(normalStat.mIrId)));
            morelist.add(extInfo);
        }

        // 调试信息
        DetailInfoGroupData bugInfo = DeviceInfoItemHelper.buildDebugInfoGroup();
        // Gateway items come first, then type and bind items, which fixes the row order inside the
        // debug group.
        bugInfo.addChildList(DefaultMcbSlaveDetailInfoImpl.buildGwItem(mWkSlave));
        // 类型调试信息
        bugInfo.addChildList(DeviceInfoItemHelper.buildTypeDebugInfoItems(mWkSlave));
        bugInfo.addChildList(DeviceInfoItemHelper.buildBindInfoItems(stateInfo));
        morelist.add(bugInfo);
    }

}
