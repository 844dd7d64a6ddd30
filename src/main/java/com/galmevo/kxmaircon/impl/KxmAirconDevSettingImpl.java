/*
 * Settings list for KxmAirconDev. initData accepts the page only when the base device is a
 * KxmAirconDev and keeps it together with its cmac info. provideItemData then builds one flat
 * list: a smart-control title, the optional smart-temperature, temperature-curve and child-lock
 * items from CommAirconModule, and the common device-info items. The builders use mKxmDev, so
 * initData must succeed first.
 */
package com.galmevo.kxmaircon.impl;

import android.support.annotation.NonNull;

import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.commonaircon.CommAirconModule;
import com.galmevo.commonaircon.data.ClibCmacInfo;
import com.galmevo.kxmaircon.R;
import com.galmevo.kxmaircon.dev.KxmAirconDev;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.data.SimpleCheckData;
import com.galmevo.view.recyview.data.SimpleExpandData;

import java.util.ArrayList;
import java.util.List;

/**
 * 温控设备设置页: 智能控制 (智能控温, 温度曲线), 设备信息
 */
public class KxmAirconDevSettingImpl extends DefaultDevSettingImpl {
    private KxmAirconDev mKxmDev;
    protected ClibCmacInfo mCmacInfo;

    @Override
    public boolean initData(@NonNull BaseFragment fragment) {
        super.initData(fragment);
        if (mBaseDev instanceof KxmAirconDev) {
            mKxmDev = (KxmAirconDev) mBaseDev;
            mCmacInfo = mKxmDev.getCmacInfo();
            return true;
        }
        // False for any other device type; mKxmDev and mCmacInfo are then not set.
        return false;
    }

    @Override
    public List<BaseHolderData> provideItemData(Void param) {
        List<BaseHolderData> list = new ArrayList<>();
        // 智能控制
        list.add(buildTitleItem(ThemeManager.getString(R.string.bsvw_dev_setting_smart_control), null, null));
        SimpleCheckData smartTemp = CommAirconModule.buildSmartTempItem(mBaseFragment, mHandle, mKxmDev);
        // A null from a builder leaves that item out of the list.
        if (smartTemp != null) {
            list.add(smartTemp);
        }
        SimpleCheckData tempCurve = CommAirconModule.buildTempCurveItem(mBaseFragment, mHandle, mKxmDev);
        if (tempCurve != null) {
            list.add(tempCurve);
        }
        SimpleExpandData childLock = buildChildLockItem();
        if (childLock != null) {
            list.add(childLock);
            // The child-lock children follow their expand item directly in the flat list.
            list.addAll(childLock.takeAllChildItems());
        }
        // 设备信息
        list.addAll(buildCommDevInfoItems(mKxmDev));
        return list;
    }

    /** 童锁设置项, 不支持时为null */
    protected SimpleExpandData buildChildLockItem() {
        // A subclass can override this to change or drop the child-lock item.
        return CommAirconModule.buildChildLockItem(this, false, null, mKxmDev);
    }
}
