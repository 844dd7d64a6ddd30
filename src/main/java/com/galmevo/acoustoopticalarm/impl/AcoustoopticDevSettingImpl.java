/*
 * Supplies the entries of the shared device settings page for the alarm device. initData accepts
 * the page only when the device it was given is an alarm slave, and keeps it typed.
 * provideItemData then lists a device-control title, one entry that opens the alarm settings page,
 * and the common device information items for that slave. releaseAll drops the slave before the
 * parent releases the rest.
 */
package com.galmevo.acoustoopticalarm.impl;

import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.acoustoopticalarm.R;
import com.galmevo.acoustoopticalarm.dev.AcoustoopticAlarmSlave;
import com.galmevo.acoustoopticalarm.ui.AcoustoopticAlarmSettingFragment;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.data.SimpleNextData;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>声光报警器的设备设置项实现类。
 * 设备设置页面属于公共页面，通过每个设备的设置项实现类来配置。</p>
 *
 */
public class AcoustoopticDevSettingImpl extends DefaultDevSettingImpl {
    /**
     * Set only by a successful initData and cleared by releaseAll, so it is null outside that
     * span.
     */
    private AcoustoopticAlarmSlave mSlave;

    private SimpleNextData buildAlarmConfigItem() {
        return buildNextItem(
                ThemeManager.getString(R.string.atal_alarm_setting),
                null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // mBaseFragment and mHandle are inherited fields; the page for this handle
                        // opens when the entry is tapped.
                        AcoustoopticAlarmSettingFragment.showThisPage(
                                mBaseFragment.getContext(), mHandle);
                    }
                }
        );
    }

    @Override
    public boolean initData(@NonNull BaseFragment fragment) {
        // Runs before the type check, which reads the inherited mBaseDev.
        super.initData(fragment);
        // A device of any other type makes initData return false and leaves mSlave unset.
        if (mBaseDev != null && mBaseDev instanceof AcoustoopticAlarmSlave) {
            mSlave = (AcoustoopticAlarmSlave)mBaseDev;
            return true;
        }
        return false;
    }

    @Override
    public List<BaseHolderData> provideItemData(Void none) {
        List<BaseHolderData> items = new ArrayList<>();

        // 用户可见的设置列表项
        items.add(buildTitleItem(ThemeManager.getString(R.string.bsvw_dev_setting_device_control), null, null));
        items.add(buildAlarmConfigItem());

        // 添加通用设备信息项
        items.addAll(buildCommDevInfoItems(mSlave));
        return items;
    }

    @Override
    public boolean releaseAll() {
        // Cleared before the parent release so this class holds no device reference afterwards.
        mSlave = null;
        return super.releaseAll();
    }
}
