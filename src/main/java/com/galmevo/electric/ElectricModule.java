/*
 * Sets up the native electricity layer and supplies the electricity tab. init first calls the
 * native module initializer, then records JNI copy information for the four data classes copied
 * through JNI, and getJniClass hands that list back to the caller. The static native methods
 * forward time window, price, adjustment, clearing and refresh requests for a given handle.
 */
package com.galmevo.electric;

import android.support.annotation.NonNull;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseTabFragment;
import com.galmevo.electric.data.ClibElecConsume;
import com.galmevo.electric.data.ClibElecDayPeriod;
import com.galmevo.electric.data.ClibElecRecord;
import com.galmevo.electric.data.ElectricInfo;
import com.galmevo.electric.ui.CommElecMonthFragment;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.tools.JniUtil;

import java.util.ArrayList;

/**
 * 电表模块，主要用于初始化jni
 */

public class ElectricModule implements ModuleInterface {
    private static final String NAME = "module_electric";

    /**
     * Filled only by init; each call to init appends four more entries to this same list.
     */
    private ArrayList<ClassCopyInfo> mClassCopyInfos = new ArrayList<>();

    private static native int jniInitModule();
    public static native int jniCommUdpSetValleyTime(int handle, short beginMinute, short duration);
    public static native int jniCommUdpSetPeakTime(int handle, short beginMinute, short duration);
    public static native int jniCommUdpSetValleyPrice(int handle, int price);
    public static native int jniCommUdpSetPeakPrice(int handle, int price);
    public static native int jniCommUdpSetFlatPrice(int handle, int price);
    public static native int jniCommUdpSetElecAdjust(int handle, short adjust);
    public static native int jniCommUdpClearElecStatInfo(int handle, int what);
    public static native int jniCommUdpRefreshElecInfo(int handle);

    @NonNull
    public static BaseTabFragment.TabItemData buildTabItem() {
        // The default tab uses CommElecMonthFragment with the electricity tab icon and label.
        return buildTabItem(CommElecMonthFragment.class);
    }

    @NonNull
    public static BaseTabFragment.TabItemData buildTabItem(Class<? extends BaseFragment> fragCls) {
        return new BaseTabFragment.TabItemData(fragCls, R.drawable.bsvw_comm_tab_elec, R.string.bsvw_tab_elec_manager);
    }

    @Override
    public String moduleName() {
        return NAME;
    }

    @Override
    public int init() {
        // Native setup runs before the class copy infos are collected; init returns 0 whatever the
        // native call returns.
        jniInitModule();
        mClassCopyInfos.add(JniUtil.getCopyInfo(ElectricInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibElecConsume.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibElecDayPeriod.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibElecRecord.class));

        return 0;
    }

    @Override
    public void run() {}

    @Override
    public void procCompatible(String ver) {

    }

    @Override
    public void release() {}

    @Override
    public ArrayList<ClassCopyInfo> getJniClass() {
        return mClassCopyInfos;
    }
}
