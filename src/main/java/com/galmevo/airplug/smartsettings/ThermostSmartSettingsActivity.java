/*
 * Builds the settings list for a thermostat-type device from the device's `com_udp_info`
 * capability flags. The list can hold a smart-temperature switch, a temperature-curve switch, a
 * three-way child-lock picker, a reboot item and an optional desktop-shortcut item. Each item's
 * listener sends changes straight to the device through `CLib` calls and shows an error when the
 * returned code is non-zero. `udpInfo` and `acTempCtrl` are cached on each rebuild so the
 * listeners work on the same objects the list was built from. `mChildExsensible` keeps the
 * child-lock picker's open state across rebuilds.
 */
package com.galmevo.airplug.smartsettings;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.ixnezo.clib.AcTempCtrl;
import com.ixnezo.clib.AcTempCurve;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommUdpInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.permission.PermissionManager;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.R;
import com.galmevo.thermost.VRVSmartThermostatActivity;
import com.galmevo.thermost.VRVTempSetActivity;

import java.util.ArrayList;
import java.util.List;

public class ThermostSmartSettingsActivity extends BaseSmartSettingsActivity {
    /**
     * Set on every `onProvideItems` run. The listeners below read it later, so they see the state
     * from the latest build.
     */
    private CommUdpInfo udpInfo;
    /**
     * Only assigned when smart temperature control is supported. The smart-temperature listener
     * checks it for null before changing and sending it.
     */
    private AcTempCtrl acTempCtrl;
    /**
     * Whether the child-lock picker is shown expanded. It is passed into `buildExtensibleItem` on
     * each rebuild and reset to false after a lock value is sent.
     */
    private boolean mChildExsensible = false;

    @Override
    protected BaseSmartSettingsActivity.UIType obtainUIType() {
        return null;
    }

    @Override
    protected void initUIParams() {
        setTitleVisibility(false);
    }

    @Override
    protected boolean isAddCommItems() {
        return true;
    }

    @Override
    protected void obtainExtrasData(Bundle bundle) {
    }

    @Override
    protected ArrayList<SmartSettingsItem> onProvideItems() {
        ArrayList<SmartSettingsItem> datas = new ArrayList<>();
        SmartSettingsItem item = null;
        // Without default device info there is nothing to describe, so an empty list is returned
        // and no items are shown.
        if (!initDefaultDevInfo()) {
            return datas;
        }

        udpInfo = devInfo.com_udp_info;
        if (udpInfo != null && udpInfo.is_support_public_utc_temp_ac_ctrl) {
            acTempCtrl = udpInfo.tac;
            // Row tap opens the smart thermostat screen. The switch callback below changes the
            // enable flag instead.
            item = SmartSettingsItem.buildProSingleChoiceItem(getString(R.string.smart_tempe),
                    null, acTempCtrl.enable, null,
                    new SmartSettingsItem.OnSelectedListener<String>() {
                        @Override
                        public void onSelected(View view, String oldValue, String newItem) {
                            UIHelper.showSmartThermostat(
                                    mActivity,
                                    VRVSmartThermostatActivity.class,
                                    mHandle);
                        }
            }, new SmartSettingsItem.OnSelectedListener<Boolean>() {
                @Override
                public void onSelected(View view, Boolean oldValue, Boolean newItem) {
                    // When the check with code 2501 fails, the switch is not applied. A refresh is
                    // requested instead, which redraws the list from the device state.
                    if (!PermissionManager.checkPermission(2501)) {
                        cmdHandler.doRefreshNow();
                    }

                    else if (!udpInfo.is_support_public_utc_temp_ac_ctrl) {
                        AlertToast.showAlert(mActivity, getString(R.string.common_product));
                    }
                    else if (acTempCtrl != null) {
                        // 如果没有可设置的工作表，则提示先去设置智能控温界面
                        if (acTempCtrl.temp_min == 0) {
                            UIHelper.showSmartThermostat(
                                    mActivity,
                                    VRVSmartThermostatActivity.class,
                                    mHandle);

                        }
                        else {
                            // The switch's new value is written into the cached control object and
                            // the whole object is sent. A non-zero return is shown as an error,
                            // and the local flag stays changed.
                            acTempCtrl.enable = newItem;
                            int errorId = CLib.ClCommSetTempCtrl(mHandle, acTempCtrl);
                            if (errorId != 0) {
                                CLib.showRSErro(getBaseContext(), errorId);
                            }
                        }
                    }
                }
            });

            // The first smart item carries the "smart control" group header.
            item.setTitleMsg(getString(R.string.smart_control), "", true, false, null);
            datas.add(item);
        }

        // 曲线控温
        if (udpInfo != null && udpInfo.is_support_utc_temp_curve) {
            // The switch reflects only the first curve. With a null or empty array it shows off.
            AcTempCurve curves[] = udpInfo.temp_curve;
            boolean b = false;
            if (curves != null && curves.length > 0) {
                b = curves[0].enable;
            }
            item = SmartSettingsItem.buildProSingleChoiceItem(getString(R.string.tempe_curve),
                    null, b, "",
                    new SmartSettingsItem.OnSelectedListener<String>() {
                @Override
                public void onSelected(View view, String oldValue, String newItem) {
                    UIHelper.showTemperCurve(mActivity, mHandle, VRVTempSetActivity.class);
                }
            }, new SmartSettingsItem.OnSelectedListener<Boolean>() {
                @Override
                public void onSelected(View view, Boolean oldValue, Boolean newItem) {
                    // Same permission gate as the smart-temperature switch: a failed check only
                    // forces a refresh.
                    if (!PermissionManager.checkPermission(2501)) {
                        cmdHandler.doRefreshNow();
                    }

                    else if (!udpInfo.is_support_utc_temp_curve) {
                        // 如果设备不支持此功能
                        AlertToast.showAlert(mActivity, getString(R.string.common_product));
                    }
                    else {
                        if (udpInfo.temp_curve == null // 如果该设备具有分时曲线
                                || udpInfo.temp_curve.length <= 0
                                || udpInfo.temp_curve[0].curves == null // 但是没有分时曲线详细内容
                                || udpInfo.temp_curve[0].curves.length <= 0) {
                            // 跳转到分时曲线设置界面
                            UIHelper.showTemperCurve(mActivity, mHandle,
                                    VRVTempSetActivity.class);
                        }
                        else {
                            // Only the first curve is toggled and sent. Its current flag is
                            // inverted rather than taken from the switch value.
                            AcTempCurve curve = udpInfo.temp_curve[0];

                            // 切换分时曲线的启用状态
                            curve.enable = !curve.enable;
                            int errorId = CLib.ClCommSetTempCurv(mHandle, curve);
                            if (errorId != 0) {
                                CLib.showRSErro(getBaseContext(), errorId);
                            }
                        }
                    }
                }
            });

            // The header is added here only when the smart-temperature item was not built, so the
            // group gets exactly one header.
            if (datas.size() == 0) {
                item.setTitleMsg(getString(R.string.smart_control), "", true, false, null);
            }

            datas.add(item);
        }

        // `item` still points at the last smart-group item, if any, and closes that group. When
        // neither smart feature is supported it is null and this is skipped.
        if (item != null) {
            item.setLastItem(true);
        }

        // Records whether the child-lock item took the "device control" header, so the reboot item
        // does not add a second one.
        boolean hasCtrl = false;
        if (udpInfo != null && udpInfo.is_support_public_child_lock
                && ConfigUtils.is_support_child_lock) {
            List<SmartSettingsItem> child = new ArrayList<SmartSettingsItem>();
            // Three choices map to lock values 0, 1 and 2. Each child is marked selected when it
            // equals the current `child_lock_value`.
            child.add(SmartSettingsItem.buildExtensibleChild(getString(R.string
                    .childlock_desp_short_off), getString(R.string.childlock_desp_off),
                    udpInfo.child_lock_value == 0));
            child.add(SmartSettingsItem.buildExtensibleChild(getString(R.string
                    .childlock_desp_short_all), getString(R.string.childlock_desp_all),
                    udpInfo.child_lock_value == 1));
            child.add(SmartSettingsItem.buildExtensibleChild(getString(R.string
                    .childlock_desp_short_power), getString(R.string.childlock_desp_power),
                    udpInfo.child_lock_value == 2));
            // Collapsed summary text. Any value other than 1 or 2 shows the "off" label.
            String childLockDsp = getString(R.string.childlock_desp_short_off);
            String titleMsg = getString(R.string.childlock_title);
            if (udpInfo.child_lock_value == 1) {
                childLockDsp = getString(R.string.childlock_desp_short_all);
            }
            else if (udpInfo.child_lock_value == 2) {
                childLockDsp = getString(R.string.childlock_desp_short_power);
            }
            item = SmartSettingsItem.buildExtensibleItem(titleMsg,
                    null,
                    childLockDsp,
                    mChildExsensible,
                    child, new SmartSettingsItem.OnSelectedListener<String>() {
                @Override
                public void onSelected(View view, String oldValue, String newName) {
                    // An empty old value with a "true"/"false" new value is an expand/collapse
                    // event, not a choice. Only the open state is stored, so the next rebuild
                    // keeps it.
                    if (TextUtils.isEmpty(oldValue) && ("true".equalsIgnoreCase(newName)
                            || "false".equalsIgnoreCase(newName))) {
                        mChildExsensible = Boolean.valueOf(newName);
                        return;
                    }
                    if (!PermissionManager.checkPermission(2501)) {
                        cmdHandler.doRefreshNow();
                        return;
                    }

                    // The chosen label is mapped back to a lock value by comparing it with the
                    // short labels. Example: the "power" short label gives 2, and any unmatched
                    // label falls back to 0.
                    int tmp = 0;
                    if (getString(R.string.childlock_desp_short_all).equalsIgnoreCase(newName)) {
                        tmp = 1;
                    }
                    else if (getString(R.string.childlock_desp_short_power).
                            equalsIgnoreCase(newName)) {
                        tmp = 2;
                    }
                    // The local value is updated before sending, so the list shows the new choice
                    // even when the command returns an error.
                    udpInfo.child_lock_value = (byte) tmp;

                    int errorId = CLib.ClCommUdpSetChildLock(mHandle, (byte) tmp);
                    if (errorId != 0) {
                        // 显示操作失败提示界面
                        CLib.showRSErro(getBaseContext(), errorId);
                    }
                    // After a choice is handled the picker is collapsed on the next rebuild.
                    mChildExsensible = false;
                }
            });
            item.setTitleMsg(getString(R.string.device_control), null, true, false, null);
            datas.add(item);
            hasCtrl = true;
        }

        // The reboot item is always added. It takes the group header only when the child-lock item
        // is absent.
        item = obtainRebootItem();
        if (!hasCtrl) {
            item.setTitleMsg(getString(R.string.device_control), null, true, false, null);
        }
        datas.add(item);

        if (Config.getInstance().is_support_desk_short_cut) {
            item = obtainDeskShortcutItem();
            datas.add(item);
        }

        // The list holds at least the reboot item here, so marking the final entry as the group's
        // last item cannot hit an empty list.
        datas.get(datas.size() - 1).setLastItem(true);
        return datas;
    }
}
