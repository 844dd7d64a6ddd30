/*
 * Adds one hidden group holding the power factor after the default slave detail items. The value
 * comes in through setPowerFactor and is read only while packDetailInfoToListData builds the list,
 * so it must be set before packing; until then it shows zero.
 */
package com.galmevo.mcbwnf1pdx.impl;

import android.support.annotation.NonNull;

import com.galmevo.base.helper.DeviceInfoItemHelper;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbgw.dev.MacbeeSlave;
import com.galmevo.mcbgw.impl.DefaultMcbSlaveDetailInfoImpl;
import com.galmevo.mcbwnf1pdx.R;
import com.galmevo.view.recyview.data.deviceinfo.DetailInfoGroupData;
import com.galmevo.wukit.data.DevStateInfo;

import java.util.List;

public class McbWnF1PdxDetailInfoImpl extends DefaultMcbSlaveDetailInfoImpl {

    /**
     * 功率因数
     */
    private int mPowerFactor = 0;

    public McbWnF1PdxDetailInfoImpl(MacbeeSlave macBeeDev) {
        super(macBeeDev);
    }

    @Override
    public void packDetailInfoToListData(@NonNull DevStateInfo devStInfo, @NonNull List<DetailInfoGroupData> itemList) {
        super.packDetailInfoToListData(devStInfo, itemList);

        // The advanced-info group is created hidden and appended after everything the superclass
        // added, so the base items keep their positions; its only child is the power-factor row,
        // formatted through the TempHum humidity description helper.
        DetailInfoGroupData detailInfoGroupData = DeviceInfoItemHelper.buildAdvanceInfoGroup()
                .setVisible(false);
        detailInfoGroupData.addChildList(
                DeviceInfoItemHelper.buildInvisibleChildData(ThemeManager.getString(R.string.bsvw_info_power_factor),
                        UiUtils.TempHum.getHumDesc(mPowerFactor)));
        itemList.add(detailInfoGroupData);
    }

    public void setPowerFactor(int powerFactor) {
        mPowerFactor = powerFactor;
    }

}
