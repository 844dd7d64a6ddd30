/*
 * Builds the rows of the aircon settings page for an LkAirconDev. These are an optional
 * smart-control section followed by the common device-info rows. initData must return true first,
 * because provideItemData reads mLkDev, which only initData sets.
 */
package com.galmevo.lkaircon.impl;

import android.support.annotation.NonNull;

import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.commonaircon.CommAirconModule;
import com.galmevo.lkaircon.R;
import com.galmevo.lkaircon.dev.LkAirconDev;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.data.SimpleCheckData;

import java.util.ArrayList;
import java.util.List;

/**
 * 空调设置页: 智能控制 (智能控温, 温度曲线), 设备信息
 */
public class LkAirconDevSettingImpl extends DefaultDevSettingImpl {
    /**
     * Set only when the base device is an LkAirconDev. initData returns false otherwise.
     */
    private LkAirconDev mLkDev;

    @Override
    public boolean initData(@NonNull BaseFragment fragment) {
        super.initData(fragment);
        if (mBaseDev instanceof LkAirconDev) {
            mLkDev = (LkAirconDev) mBaseDev;
            return true;
        }
        return false;
    }

    @Override
    public List<BaseHolderData> provideItemData(Void param) {
        List<BaseHolderData> list = new ArrayList<>();
        // 智能控制
        SimpleCheckData smartTemp = CommAirconModule.buildSmartTempItem(mBaseFragment, mHandle, mLkDev);
        SimpleCheckData tempCurve = CommAirconModule.buildTempCurveItem(mBaseFragment, mHandle, mLkDev);
        // Either builder may return null, and a null item is left out. The section title is added
        // only when at least one item exists.
        if (smartTemp != null || tempCurve != null) {
            list.add(buildTitleItem(ThemeManager.getString(R.string.bsvw_dev_setting_smart_control), null, null));
        }
        if (smartTemp != null) {
            list.add(smartTemp);
        }
        if (tempCurve != null) {
            list.add(tempCurve);
        }
        // 设备信息
        list.addAll(buildCommDevInfoItems(mLkDev));
        return list;
    }
}
