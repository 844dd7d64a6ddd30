/*
 * Builds the settings list for an HEAirconSlave device. initData binds the device held by the base
 * class, and provideItemData then returns three rows: a device-info title, a device-info row that
 * opens CmpgDeviceInfoFragment for mHandle, and an upgrade-check row. provideItemData relies on
 * mBaseDev, mBaseFragment and mHandle from the base class, so initData must succeed first.
 */
package com.galmevo.mcbheaircon.impl;

import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.cmpg.CmpgDeviceInfoFragment;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.mcbheaircon.R;
import com.galmevo.mcbheaircon.dev.HEAirconSlave;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.data.SimpleNextData;

import java.util.ArrayList;
import java.util.List;

public class HEAirconDevSettingImpl extends DefaultDevSettingImpl {
    private HEAirconSlave mHeSlave;

    @Override
    public boolean initData(@NonNull BaseFragment fragment) {
        super.initData(fragment);
        // The instanceof check is false for null as well as for any other device type, so the page
        // binds only to an HEAirconSlave.
        boolean isHeAconSlave = mBaseDev instanceof HEAirconSlave;
        if (isHeAconSlave) {
            mHeSlave = (HEAirconSlave) mBaseDev;
            return mHeSlave != null;
        }
        return false;
    }

    @Override
    public List<BaseHolderData> provideItemData(Void aVoid) {
        List<BaseHolderData> datas = new ArrayList<>();

        // 设备信息
        datas.add(buildTitleItem(ThemeManager.getString(R.string.bsvw_dev_setting_dev_info), null, null));
        // 设备信息
        SimpleNextData deviceInfo = buildCommDeviceInfoItem(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CmpgDeviceInfoFragment.showThisPage(mBaseFragment.getContext(), mHandle);
            }
        });
        // The base-class builders may return null, and such rows are left out rather than added.
        if (deviceInfo != null) {
            datas.add(deviceInfo);
        }
        // 升级信息
        SimpleNextData checkUpgrade = buildCommCheckUpgradeItem(mBaseDev);
        if (checkUpgrade != null) {
            datas.add(checkUpgrade);
        }
        return datas;
    }
}
