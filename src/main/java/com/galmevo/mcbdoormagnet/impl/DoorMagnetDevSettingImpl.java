/*
 * Builds the door-magnet device settings list and runs the commands its rows trigger. initData
 * must succeed first: it binds the slave and its two auto-guard records, which provideItemData and
 * the row builders then read without null checks. Checkbox rows send a command id and the checked
 * state to mCmdHandler, and doCmdAction handles those ids by updating the matching record and
 * sending it to the slave. Volume keys change the ring volume and then refresh the page, and
 * releaseAll drops the records and frees the ring helper's media player.
 */
package com.galmevo.mcbdoormagnet.impl;

import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;

import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.helper.CommRingHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.mcbdoormagnet.R;
import com.galmevo.mcbdoormagnet.data.ClibAutoGuard;
import com.galmevo.mcbdoormagnet.dev.DoorMagnetDevType;
import com.galmevo.mcbdoormagnet.dev.DoorMagnetSlave;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.data.SeekBarChoseData;
import com.galmevo.view.recyview.data.SimpleCheckData;
import com.galmevo.view.recyview.data.SimpleNextData;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends the default settings page with auto-guard switches, remote shutdown and reboot rows, and
 * volume-key handling for door-magnet slaves.
 */
public class DoorMagnetDevSettingImpl extends DefaultDevSettingImpl {
    // 门磁自动布撤防按钮数据
    private ClibAutoGuard mAutoGuardOn = null;
    /**
     * Both records come from the slave in initData, are changed in place by doCmdAction, and are
     * set to null in releaseAll.
     */
    private ClibAutoGuard mAutoGuardOff = null;
    // 从设备
    private DoorMagnetSlave mMagnetSlave = null;

    // 自动布撤防控制命令
    private static final int CMD_WIFI_ON = 1;
    /**
     * CMD_WIFI_ON drives the auto-disarm record and CMD_WIFI_OFF drives the auto-arm record, as
     * mapped in doCmdAction.
     */
    private static final int CMD_WIFI_OFF = 2;

    @Override
    public boolean initData(@NonNull BaseFragment fragment) {
        // Runs first so that mBaseDev is set before the type check below.
        super.initData(fragment);
        boolean result = false;
        if (mBaseDev instanceof DoorMagnetSlave) {
            mMagnetSlave = (DoorMagnetSlave) mBaseDev;
            mAutoGuardOn = mMagnetSlave.getAutoGuardOn();
            mAutoGuardOff = mMagnetSlave.getAutoGuardOff();
            // Succeeds only when the device is a DoorMagnetSlave and both auto-guard records
            // exist; any other device leaves all three fields null and returns false.
            result = mAutoGuardOn != null && mAutoGuardOff != null;
        }

        return result;
    }

    @Override
    public List<BaseHolderData> provideItemData(Void arg) {
        List<BaseHolderData> items = new ArrayList<>();

        items.add(buildTipsItems(ThemeManager.getString(R.string.drmg_auto_guard_des)));
        // The smart-control title and both auto-guard checkboxes appear only for the two
        // door-magnet ext types accepted by isSupportAutoGuard.
        if (isSupportAutoGuard()) {
            // 智能控制 - 条目集合
            items.add(buildTitleItem(ThemeManager.getString(R.string.bsvw_dev_setting_smart_control), null, null));
            SimpleCheckData autoGuardOffData = buildAutoGuardOffItem();
            if (autoGuardOffData != null) {
                items.add(autoGuardOffData);
            }
            SimpleCheckData autoGuardOnData = buildAutoGuardOnItem();
            if (autoGuardOnData != null) {
                items.add(autoGuardOnData);
            }
        }

        // 设备操作
        items.add(buildTitleItem(ThemeManager.getString(R.string.bsvw_dev_setting_device_control), null, null));
        // 通用铃声大小控制
        SeekBarChoseData commRingItem = buildCommRingItem();
        if (commRingItem != null) {
            items.add(commRingItem);
        }
        // 通用远程关机
        if (mMagnetSlave.isSupportAbility((byte) 38)) {
            SimpleNextData commRemoteShutdown = buildCommRemoteShutdown(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Non-admin users get no action; the permission check itself decides any
                    // feedback.
                    if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                        return;
                    }
                    int result = mMagnetSlave.ctrlSimpleSlave((byte) 1, new long[]{mMagnetSlave.getSn()});
                    // A toast appears only when the call returns 0; every result, including
                    // failures, is only logged.
                    if (result == 0) {
                        AlertToast.showAlert(mBaseFragment, ThemeManager.getString(R.string.bsvw_comm_shutdown_success_desc));
                    }
                    Log.Tools.i("control door magnet remote shutdown, result = "+result);
                }
            });
            if (commRemoteShutdown != null) {
                items.add(commRemoteShutdown);
            }
        }
        // 通用远程重启
        if (mMagnetSlave.isSupportAbility((byte) 37)) {
            SimpleNextData commRemoteReboot = buildCommRemoteReboot(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                        return;
                    }
                    int result = mMagnetSlave.ctrlSimpleSlave((byte) 2, new long[]{mMagnetSlave.getSn()});
                    if (result == 0) {
                        AlertToast.showAlert(mBaseFragment, ThemeManager.getString(R.string.bsvw_comm_reboot_success_desc));
                    }
                    Log.Tools.i("control door magnet remote reboot, result = "+result);
                }
            });
            if (commRemoteReboot != null) {
                items.add(commRemoteReboot);
            }
        }
        // 设备信息条目集合
        items.addAll(buildCommDevInfoItems(mBaseDev));
        return items;
    }

    /**
     * 构造门磁自动撤防条目项
     * @return SimpleCheckData
     */
    private SimpleCheckData buildAutoGuardOffItem() {
        SimpleCheckData autoGuardOffData = buildCheckItem(ThemeManager.getString(R.string.drmg_guard_off), null,
                mAutoGuardOff.isEnable(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    return;
                }
                // Any view that is not a CheckBox counts as unchecked, so the command then
                // disables the setting.
                boolean isEnable = v instanceof CheckBox && ((CheckBox)v).isChecked();
                // Hands the new state to the command handler and does not change mAutoGuardOff
                // here; doCmdAction updates it.
                mCmdHandler.onHappened(CMD_WIFI_ON, isEnable);
            }
        });
        autoGuardOffData.desc = ThemeManager.getString(R.string.drmg_guard_off_des);
        return autoGuardOffData;
    }

    /**
     * 构造门磁自动布防条目项
     * @return SimpleCheckData
     */
    private SimpleCheckData buildAutoGuardOnItem() {
        SimpleCheckData autoGuardOnData = buildCheckItem(ThemeManager.getString(R.string.drmg_guard_on), null,
                mAutoGuardOn.isEnable(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                            return;
                        }
                        boolean isEnable = v instanceof CheckBox && ((CheckBox)v).isChecked();
                        mCmdHandler.onHappened(CMD_WIFI_OFF, isEnable);
                    }
                });
        autoGuardOnData.desc = ThemeManager.getString(R.string.drmg_guard_on_des);
        return autoGuardOnData;
    }

    /**
     * Returns true only when the slave's ctrlAutoGuard returns 0; unknown ids go to the base
     * class.
     */
    @Override
    public boolean doCmdAction(int cmdId, Object object) {
        int ret;
        switch (cmdId) {
            // 自动撤防
            case CMD_WIFI_ON:
                // Sets the flag on the shared record before sending, so the record keeps the new
                // value even if ctrlAutoGuard fails; the cast assumes a Boolean argument.
                mAutoGuardOff.setEnable((Boolean) object);
                ret = mMagnetSlave.ctrlAutoGuard(mAutoGuardOff);
                Log.Tools.i("control door magnet auto guard off: ret = "+ret);
                return ret == 0;
            // 自动布防
            case CMD_WIFI_OFF:
                mAutoGuardOn.setEnable((Boolean) object);
                ret = mMagnetSlave.ctrlAutoGuard(mAutoGuardOn);
                Log.Tools.i("control door magnet auto guard on: ret = "+ret);
                return ret == 0;
            default:
                return super.doCmdAction(cmdId, object);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true for both volume keys, so they are handled here instead of reaching the base
        // handler.
        switch (keyCode) {
            // 调高通用声音大小
            case KeyEvent.KEYCODE_VOLUME_UP:
                // Calls addVolume with (5, 1) and (3, 1), so each press changes both settings, not
                // just one.
                CommRingHelper.getInstance().addVolume(5, 1);
                CommRingHelper.getInstance().addVolume(3, 1);
                if (mBaseFragment != null) {
                    // 更新页面结果音量显示
                    mBaseFragment.refreshPageUi();
                }
                return true;
            // 调低通用声音大小
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                CommRingHelper.getInstance().subVolume(5, 1);
                CommRingHelper.getInstance().subVolume(3, 1);
                if (mBaseFragment != null) {
                    // 更新页面结果音量显示
                    mBaseFragment.refreshPageUi();
                }
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 是否支持自动布撤防
     * @return boolean
     */
    private boolean isSupportAutoGuard() {
        int extType = mBaseDev.getExtType();
        // 支持自动布撤防的设备类型
        return extType == DoorMagnetDevType.EXTTYPE_DOOR_MAGNET_V1
                || extType == DoorMagnetDevType.EXTTYPE_DOOR_MAGNET_V2;
    }

    @Override
    public boolean releaseAll() {
        mAutoGuardOn = null;
        mAutoGuardOff = null;
        // The record fields are set to null first, so provideItemData or doCmdAction must not run
        // after this without another initData.
        CommRingHelper.getInstance().releaseMediaPlay();
        return super.releaseAll();
    }
}
