/*
 * Settings page for alarm-type child devices. It adds an alarm-setting row that opens the shared
 * settings page with the device serial number and type. devType is read from the page extras and
 * forwarded unchanged, and subclasses can override obtainAlarmSetItem or onProvideItems to change
 * the rows.
 */
package com.galmevo.airplug.smartsettings;

import android.os.Bundle;
import android.view.View;

import com.galmevo.airplug.R;
import com.galmevo.common.CommSmartSettingActivity;

import java.util.ArrayList;

/**
 * 报警类子设备(门锁、门磁、人体感应、探测器)的设置页及其基类，
 * 提供报警设置项：进入报警铃声与推送的设置页
 */
public class AlarmSlaveSmartSettingsActivity extends BaseSmartSettingsActivity {
    /** 子设备类型，由页面参数"devType"传入 */
    protected int devType = 0;

    @Override
    protected void obtainExtrasData(Bundle bundle) {
        if (bundle != null) {
            // A missing key or a null bundle leaves devType at 0.
            devType = bundle.getInt("devType", 0);
        }
    }

    @Override
    protected void initUIParams() {
    }

    @Override
    protected UIType obtainUIType() {
        return UIType.SMART_SECURITY;
    }

    @Override
    protected boolean isAddCommItems() {
        return true;
    }

    @Override
    protected ArrayList<SmartSettingsItem> onProvideItems() {
        // Only the alarm row is listed here.
        ArrayList<SmartSettingsItem> items = new ArrayList<SmartSettingsItem>();
        items.add(obtainAlarmSetItem());
        return items;
    }

    /**
     * 报警设置项，进入报警设置页
     */
    protected SmartSettingsItem<String> obtainAlarmSetItem() {
        return SmartSettingsItem.buildRightMoreItem(getString(R.string.alarm_setting),
                null, null, new SmartSettingsItem.OnSelectedListener<String>() {
                    @Override
                    public void onSelected(View view, String oldValue, String newValue) {
                        // 设备已不在时提示离线并关闭页面
                        if (!initDefaultSlaveInfo()) {
                            // slaveInfo is read only after initDefaultSlaveInfo returns true.
                            return;
                        }
                        Bundle bundle = new Bundle();
                        bundle.putLong("sn", slaveInfo.sn);
                        bundle.putInt("devType", devType);
                        gotoPage(CommSmartSettingActivity.class, bundle);
                    }
                });
    }
}
