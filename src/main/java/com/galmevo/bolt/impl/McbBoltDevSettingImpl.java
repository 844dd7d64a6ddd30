/*
 * Builds the settings list for a smart-lock slave device and turns taps on its rows into lock
 * commands. initData must run first and return true: it casts the base device to McbBoltSlave and
 * fetches its ClibBoltWiFi, and every row builder and doCmdAction use those two fields without
 * null checks. Row click handlers check ADMIN permission and pass a CMD_* code and value to
 * mCmdHandler. The push rows also update the slave's local state and call refreshThisDataUi so
 * that dependent rows are rebuilt. doCmdAction maps the same codes to McbBoltSlave control calls
 * and reports success when the call returns 0, and releaseAll clears both fields, after which the
 * builders cannot run.
 */
package com.galmevo.bolt.impl;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.CheckBox;

import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.helper.CommRingHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.bolt.R;
import com.galmevo.bolt.data.ClibBoltWiFi;
import com.galmevo.bolt.dev.McbBoltSlave;
import com.galmevo.bolt.ui.McbBoltRemoterMgrFragment;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.data.SimpleCheckData;
import com.galmevo.view.recyview.data.SimpleNextData;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @描述: Mico 智能锁 详情设置 实现类
 */
public class McbBoltDevSettingImpl extends DefaultDevSettingImpl {
    // 控制命令类型
    private static final int CMD_WIFI_ON = 1;
    /**
     * The click handlers and the doCmdAction switch share these codes; any other code falls
     * through to the superclass in doCmdAction.
     */
    private static final int CMD_WIFI_OFF = 2;
    private static final int CMD_PUSH_WARN = 3;
    private static final int CMD_NOTIFY_UN_LOCK = 4;
    private static final int CMD_UN_LOCK_TIME = 5;

    /**
     * Set only by initData from the slave; its on and off flags seed the checked state of the
     * unlock and lock rows.
     */
    private ClibBoltWiFi mBoltWiFi = null;
    /**
     * The base device cast to the lock type; it is null until initData finds a McbBoltSlave and
     * again after releaseAll.
     */
    private McbBoltSlave mBoltSlave = null;

    /**
     * Adds rows in display order: a tips row, then the smart-control, push-message and
     * device-control groups, each under a title row, and finally device info. Optional rows are
     * added only when non-null, so the unlock-alert time row is left out whenever guard or the
     * unlock-timeout alert is off.
     */
    @Override
    public List<BaseHolderData> provideItemData(Void holder) {
        List<BaseHolderData> list = new ArrayList<>();

        list.add(buildTipsItems(ThemeManager.getString(R.string.bolt_auto_guard_des)));

        list.add(buildTitleItem(ThemeManager.getString(R.string.bsvw_dev_setting_smart_control), null, null));
        SimpleCheckData unLockItem = buildUnLockItem();
        if (unLockItem != null) {
            list.add(unLockItem);
        }
        SimpleCheckData lockItem = buildLockItem();
        if (lockItem != null) {
            list.add(lockItem);
        }

        list.add(buildTitleItem(ThemeManager.getString(R.string.bolt_push_message), null, null));
        SimpleCheckData pushNotifyItem = buildPushNotifyItem();
        if (pushNotifyItem != null) {
            list.add(pushNotifyItem);
        }
        SimpleCheckData pushWarnItem = buildPushWarnItem();
        if (pushWarnItem != null) {
            list.add(pushWarnItem);
        }
        SimpleNextData pushWarnTimeItem = buildPushWarnTimeItem();
        if (pushWarnTimeItem != null) {
            list.add(pushWarnTimeItem);
        }

        list.add(buildTitleItem(ThemeManager.getString(R.string.bsvw_dev_setting_device_control), null, null));
        SimpleNextData managerItem = buildRemoteManagerItem();
        if (managerItem != null) {
            list.add(managerItem);
        }
        list.add(buildCommRingItem());
        // 远程关机能力
        if (mBoltSlave.isSupportAbility((byte) 38)) {
            // Rows for the abilities tested with codes 38 and 37 are added only when the slave
            // reports them.
            SimpleNextData shutdownItem = buildCommRemoteShutdown(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends command code 1 addressed to this slave's own serial number; a toast
                    // confirms only a zero result, while the result is logged either way.
                    int result = mBoltSlave.ctrlSimpleSlave((byte) 1,
                            new long[]{mBoltSlave.getSn()});
                    if (result == 0) {
                        AlertToast.showAlert(mBaseFragment, ThemeManager.getString(
                                R.string.bsvw_comm_shutdown_success_desc));
                    }
                    Log.Tools.i("control bolt remote shutdown, result = " + result);
                }
            });
            if (shutdownItem != null) {
                list.add(shutdownItem);
            }
        }
        // 远程重启能力
        if (mBoltSlave.isSupportAbility((byte) 37)) {
            SimpleNextData rebootItem = buildCommRemoteReboot(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Works like the shutdown row but sends command code 2 and shows the reboot
                    // toast on a zero result.
                    int result = mBoltSlave.ctrlSimpleSlave((byte) 2,
                            new long[]{mBoltSlave.getSn()});
                    if (result == 0) {
                        AlertToast.showAlert(mBaseFragment, ThemeManager.getString(
                                R.string.bsvw_comm_reboot_success_desc));
                    }
                    Log.Tools.i("control bolt remote reboot, result = " + result);
                }
            });
            if (rebootItem != null) {
                list.add(rebootItem);
            }
        }

        // Device info rows always come last, after any ability-dependent rows.
        list.addAll(buildCommDevInfoItems(mBaseDev));
        return list;
    }

    /**
     * Returns true only when the slave call returns 0; unknown codes go to the superclass, whose
     * answer is returned as is. value must be a Boolean for codes 1 to 4 and a Short for code 5,
     * otherwise the cast throws.
     */
    @Override
    public boolean doCmdAction(int action, Object value) {
        int result = 0;
        switch (action) {
            case CMD_WIFI_ON:
                result = mBoltSlave.ctrlWiFiLock(ClibBoltWiFi.RDL_CTRL_UNLOCK,
                        (Boolean) value, (byte) 8, (byte) 24);
                Log.Tools.d("control bolt wifi unlock ret = %d.", result);
                break;
            case CMD_WIFI_OFF:
                result = mBoltSlave.ctrlWiFiLock(ClibBoltWiFi.RDL_CTRL_LOCK,
                        (Boolean) value, (byte) 8, (byte) 24);
                Log.Tools.d("control bolt wifi lock ret = %d.", result);
                break;
            case CMD_PUSH_WARN:
                result = mBoltSlave.ctrlGuard((Boolean) value);
                Log.Tools.d("control bolt push warn ret = %d.", result);
                break;
            case CMD_NOTIFY_UN_LOCK:
                // Toggles the unlock-timeout alert while resending the stored timeout, so only the
                // on/off flag changes; e.g. with a stored timeout of 15, disabling sends (false,
                // 15).
                result = mBoltSlave.ctrlUnlockTimeout((Boolean) value,
                        (short) mBoltSlave.getUnlockTimeout());
                Log.Tools.d("control bolt unlock push warn ret = %d.", result);
                break;
            case CMD_UN_LOCK_TIME:
                // Setting a time always sends enabled = true along with the new minutes, so
                // picking a time also switches the alert on.
                result = mBoltSlave.ctrlUnlockTimeout(true, (Short) value);
                Log.Tools.d("control bolt unlock time ret = %d. min = %d.", result, value);
                break;
            default:
                return super.doCmdAction(action, value);
        }
        return 0 == result;
    }

    /**
     * Returns false when the device is not a McbBoltSlave or has no ClibBoltWiFi; in the second
     * case mBoltSlave is already set. Rows should not be built after a false return, because the
     * builders use both fields unchecked.
     */
    @Override
    public boolean initData(@NonNull BaseFragment fragment) {
        super.initData(fragment);

        if (mBaseDev instanceof McbBoltSlave) {
            mBoltSlave = (McbBoltSlave) mBaseDev;
            mBoltWiFi = mBoltSlave.getBoltWiFi();
            return mBoltWiFi != null;
        }
        return false;
    }

    /**
     * Drops both device references and releases the ring helper's media player before the
     * superclass release.
     */
    @Override
    public boolean releaseAll() {
        mBoltWiFi = null;
        mBoltSlave = null;
        CommRingHelper.getInstance().releaseMediaPlay();
        return super.releaseAll();
    }

    //////////////////////////////////////////////////////////////////////////////////////////

    private SimpleCheckData buildUnLockItem() {
        // Without ADMIN permission the tap sends no command and doRefreshNow is called instead.
        SimpleCheckData unLockItem = buildCheckItem(ThemeManager.getString(R.string.bolt_unlock), null,
                mBoltWiFi.isWiFiOnEnable(), new View.OnClickListener() {
                    @Override
                    public void onClick(View src) {
                        if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                            mCmdHandler.doRefreshNow();
                            return;
                        }

                        // A source that is not a CheckBox counts as unchecked.
                        boolean check = src instanceof CheckBox
                                    && ((CheckBox) src).isChecked();
                        mCmdHandler.onHappened(CMD_WIFI_ON, check);
                    }
                });
        unLockItem.desc = ThemeManager.getString(R.string.bolt_unlock_des);
        return unLockItem;
    }

    private SimpleCheckData buildLockItem() {
        // Works like the unlock row but reads isWiFiOffEnable and sends CMD_WIFI_OFF.
        SimpleCheckData lockItem = buildCheckItem(ThemeManager.getString(R.string.bolt_lock), null,
                mBoltWiFi.isWiFiOffEnable(), new View.OnClickListener() {
                    @Override
                    public void onClick(View src) {
                        if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                            mCmdHandler.doRefreshNow();
                            return;
                        }

                        boolean check = src instanceof CheckBox
                                && ((CheckBox) src).isChecked();
                        mCmdHandler.onHappened(CMD_WIFI_OFF, check);
                    }
                });
        lockItem.desc = ThemeManager.getString(R.string.bolt_lock_des);
        return lockItem;
    }

    private SimpleCheckData buildPushNotifyItem() {
        // The checked state follows the slave's guard flag.
        return buildCheckItem(ThemeManager.getString(R.string.bolt_push_warn_notify), null,
                mBoltSlave.isGuard(), new View.OnClickListener() {
                    @Override
                    public void onClick(View src) {
                        if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                            mCmdHandler.doRefreshNow();
                            return;
                        }

                        boolean check = src instanceof CheckBox
                                && ((CheckBox) src).isChecked();
                        mCmdHandler.onHappened(CMD_PUSH_WARN, check);
                        // The local guard flag changes as soon as the command is handed off,
                        // without waiting for its result. The refresh then rebuilds the rows that
                        // depend on it: the unlock-door alert row and its time row.
                        mBoltSlave.setGuard(check);
                        refreshThisDataUi();
                    }
                });
    }

    private SimpleCheckData buildPushWarnItem() {
        // The alert row is shown checked only while guard is on, even if the unlock-timeout flag
        // itself is set.
        boolean check = mBoltSlave.isGuard() && mBoltSlave.isUnlockTimeoutEnable();
        return buildCheckItem(ThemeManager.getString(R.string.bolt_warn_notify_unlock_door), null,
                check, new View.OnClickListener() {
                    @Override
                    public void onClick(View src) {
                        if (!(src instanceof CheckBox)) {
                            return;
                        }

                        CheckBox checkBox = (CheckBox) src;
                        boolean check = checkBox.isChecked();
                        // The guard check runs before the permission check, so a non-admin also
                        // sees the tip, while unticking always goes on to the permission check.
                        // Example: guard is off and the user ticks the box, so the box is forced
                        // back to unchecked, the tip is shown and no command is sent.
                        if (check && !mBoltSlave.isGuard()) {
                            checkBox.setChecked(false);
                            AlertToast.showAlert(mBaseFragment, ThemeManager.getString(
                                    R.string.bolt_open_push_warn_tip));
                            return;
                        }

                        if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                            mCmdHandler.doRefreshNow();
                            return;
                        }

                        mCmdHandler.onHappened(CMD_NOTIFY_UN_LOCK, check);
                        // Updates the local flag before the refresh, as the guard row does, so the
                        // time row appears or disappears at once.
                        mBoltSlave.setUnlockTimeoutEnable(check);
                        refreshThisDataUi();
                    }
                });
    }

    private SimpleNextData buildPushWarnTimeItem() {
        // Shown only when both guard and the unlock-timeout alert are on, matching the checked
        // state of the alert row; the value text is the stored minutes followed by the unit
        // string.
        if (!mBoltSlave.isGuard() || !mBoltSlave.isUnlockTimeoutEnable()) {
            return null;
        }
        String time = String.valueOf(mBoltSlave.getUnlockTimeout())
                + ThemeManager.getString(R.string.bolt_unlock_time_unit);
        return buildNextItem(ThemeManager.getString(R.string.bolt_warn_notify_unlock_door_time),
                time, new View.OnClickListener() {
                    @Override
                    public void onClick(View src) {
                        showChoseTimeDialog();
                    }
                });
    }

    private SimpleNextData buildRemoteManagerItem() {
        return buildNextItem(ThemeManager.getString(R.string.bolt_remote_controller_manage), null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View src) {
                        // Opens the remote-controller management page for this device's handle.
                        McbBoltRemoterMgrFragment.showThisPage(
                                mBaseFragment, mHandle);
                    }
                });
    }

    /**
     * Offers 5 to 60 minutes in steps of 5 (12 choices) in one wheel column keyed 2; the selection
     * must be read back with the same key.
     */
    private void showChoseTimeDialog() {
        String titleString = ThemeManager.getString(R.string.bolt_warn_notify_unlock_door_time);
        final WheelDialogFragment dialogFragment =
                DialogFactory.buildWheelDialog(titleString, null);
        WheelDialogFragment.Item item = WheelDialogFragment.buildItem(2);
        List<String> dataSource = new ArrayList<>();
        for (int i = 5; i <= 60; i += 5) {
            dataSource.add(String.valueOf(i));
        }
        String label = ThemeManager.getString(R.string.fmwk_timeformat_min);
        item.setDataSource(dataSource).label(label);
        item.currentValue(String.valueOf(mBoltSlave.getUnlockTimeout()));
        dialogFragment.addItems(item);
        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View src) {
                // The permission check runs only on confirm; without ADMIN, doRefreshNow is called
                // and nothing is sent or stored.
                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    mCmdHandler.doRefreshNow();
                    return;
                }

                String minStr = dialogFragment.getSelectedValue(2);
                // The chosen text, e.g. "15", becomes 15; it is sent as a short and stored as a
                // byte, which holds every listed value up to 60.
                int minInt = SysUtils.Format.formatInt(minStr);
                mCmdHandler.onHappened(CMD_UN_LOCK_TIME, (short) minInt);
                mBoltSlave.setUnlockTimeout((byte) minInt);
                refreshThisDataUi();
            }
        });
        dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel);
        dialogFragment.show(mBaseFragment);
    }
}
