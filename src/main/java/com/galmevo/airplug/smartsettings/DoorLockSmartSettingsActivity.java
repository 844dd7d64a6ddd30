/*
 * Builds the smart-settings list for an RF door lock slave and turns each user choice into a
 * door-lock library call. onProvideItems first runs initDevInfo, which takes the Wi-Fi lock block
 * and the lock state from the slave's private data and keeps them in two fields; if either is
 * missing, the list is empty. Each editable listener checks permission 1401, writes the new value
 * into those shared objects and passes a command type to cmdHandler.onHappened. doSendCmd switches
 * on the same four types and reads the values back from the fields for its CLib calls. A callback
 * with message 1298 shows a failure toast and asks for a refresh.
 */
package com.galmevo.airplug.smartsettings;

import android.view.View;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.RFDoorLockInfo;
import com.ixnezo.clib.RFDoorLockState;
import com.ixnezo.clib.RfDoorWifiLock;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.permission.PermissionManager;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.R;
import com.galmevo.history.HistoryRecordAgent;
import com.galmevo.rf.lock.RemoteCtrlManageActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * SmartSettings Activity 的门锁实现类。
 */
public class DoorLockSmartSettingsActivity extends AlarmSlaveSmartSettingsActivity {

    //无线锁开关的命令类型
    private static final int CMD_TYPE_WIFI_ON = 1;
    /**
     * Types 1 to 4 are the keys shared by the item listeners and the switch in doSendCmd; a type
     * with no case there does nothing.
     */
    private static final int CMD_TYPE_WIFI_OFF = 2;

    //推送警报提醒
    private static final int CMD_TYPE_PUSH_WARN = 3;
    //门未关提醒
    private static final int CMD_TYPE_NOTIFY_UNCLOSE = 4 ;

    /**
     * Both fields are set only by initDevInfo and refer to the objects inside the slave's
     * dev_priv_data. Listeners therefore edit that lock state in place. The fields stay null when
     * the device data is incomplete.
     */
    private RfDoorWifiLock mDoorWifiLock = null;
    private RFDoorLockState mDoorLockState = null;

    /**
     * 初始化设备信息。
     *
     *
     * @return true 初始化成功。false失败。
     */
    private boolean initDevInfo() {
        // Needs initDefaultSlaveInfo to succeed and the RF device to carry private data. That data
        // is cast to RFDoorLockInfo, so any other type there throws ClassCastException.
        if (initDefaultSlaveInfo() &&
                slaveInfo.rfdev != null &&
                slaveInfo.rfdev.dev_priv_data != null) {
            RFDoorLockInfo doorLockInfo = (RFDoorLockInfo) slaveInfo.rfdev.dev_priv_data;
            // Both fields are assigned together, and only when both parts exist, so one is never
            // set without the other.
            if(doorLockInfo.wifilock != null && doorLockInfo.stat != null){
                mDoorWifiLock = doorLockInfo.wifilock;
                mDoorLockState = doorLockInfo.stat;
                // A zero timeout becomes 5 in the shared state, so the time row shows 5 minutes,
                // and 5 is what a later timeout command sends.
                if(mDoorLockState.unlock_timeout == 0){
                    //固件没有默认锁的默认提醒时间。
                    mDoorLockState.unlock_timeout = 5;
                }
            }
        }

        // The result is judged by the fields, not by this call's checks, so fields kept from an
        // earlier successful call keep it true.
        return mDoorWifiLock != null && mDoorLockState != null;
    }

    @Override
    protected void CallbackHandler(int msg, int p1, int p2) {
        // Base handling runs first; for 1298 a failure toast is added, then a refresh is
        // requested.
        super.CallbackHandler(msg, p1, p2);
        switch (msg) {
            case 1298:
                AlertToast.showAlert(this, getString(R.string.common_fail));
                cmdHandler.doCmdRefresh();
                break;
        }
    }

    /**
     * 发送命令。
     *
     * @param type 命令类型
     * @param obj  用户自定义数据
     */
    @Override
    protected void doSendCmd(int type, Object obj, boolean flag) {
        int result;
        Log.Activity.d("obj = " + obj);
        // Each result is only logged, never shown to the user.
        switch (type){
            // Byte 1 goes with the don_* fields and byte 2 (WIFI_OFF) with the doff_* fields, both
            // as the listener just wrote them, for example true, 8 and 24.
            case CMD_TYPE_WIFI_ON:
                //接入开锁
                result = CLib.ClRFDoorSetWifiLock(mHandle, (byte) 1, mDoorWifiLock.don_enable,
                        mDoorWifiLock.don_starthour, mDoorWifiLock.don_endhour);
                Log.Activity.d(" 设置自动开锁[" + mDoorWifiLock.don_enable + "]的结果：" + result);
                break;

            case CMD_TYPE_WIFI_OFF:
                //断开关锁
                result = CLib.ClRFDoorSetWifiLock(mHandle, (byte) 2, mDoorWifiLock.doff_enable,
                        mDoorWifiLock.doff_starthour, mDoorWifiLock.doff_endhour);
                Log.Activity.d(" 设置自动关锁[" + mDoorWifiLock.doff_enable + "]的结果：" + result);
                break;

            // Here and in NOTIFY_UNCLOSE, obj must be a non-null Boolean because the cast unboxes
            // it; the listeners pass param or the literal true.
            case CMD_TYPE_PUSH_WARN:
                //推送设置
                boolean state = (boolean) obj;
                // Sent with the fixed bytes 0 and 2, after the push listener has already stored
                // the same value in is_guard.
                result = CLib.ClRFDoorLockCtrl(mHandle, (byte) 0, (byte) 2, state);
                Log.Activity.d("设置报警提醒开关：" + state + "，设置结果：" + result);
                break;

            case CMD_TYPE_NOTIFY_UNCLOSE:
                //门未关
                boolean enableNotify = (boolean) obj;
                // The timeout is read from mDoorLockState, so the dialog listener stores the
                // picked minutes there before it calls onHappened. The short cast keeps the stored
                // value.
                result = CLib.ClRFDoorSetUnlockTimeout(mHandle, enableNotify, (short)mDoorLockState.unlock_timeout);
                Log.Activity.d("设置门未关报警提醒开关：" + enableNotify + "，设置结果：" + result);
                break;

        }
    }

    @Override
    protected void initUIParams() {
        super.initUIParams();
        setTitleVisibility(false);
    }

    /**
     * 列表顶部的说明文字。
     */
    @Override
    protected String obtainListHead() {
        return getString(R.string.lock_auto_guard_des);
    }

    /**
     * SmartSetting界面的UI类型。
     *
     * @return 对应的 UIType
     */
    @Override
    protected UIType obtainUIType() {
        return UIType.SMART_LOCK;
    }

    /**
     * 提供设置项列表。
     *
     * @return 设置项列表。
     */
    @Override
    protected ArrayList<SmartSettingsItem> onProvideItems() {

        ArrayList<SmartSettingsItem> items = new ArrayList<SmartSettingsItem>();
        // Without both lock objects no row can be filled, so an empty list is returned instead of
        // a partial one.
        if(!initDevInfo()){
            return items;
        }

        //锁管家
        SmartSettingsItem<Boolean> settingsItem = SmartSettingsItem.buildSingleChoiceItem(getString(R.string.lock_unguard),
                getString(R.string.lock_unguard_des),
                mDoorWifiLock.don_enable,
                new SmartSettingsItem.OnSelectedListener<Boolean>() {
                    @Override
                    public void onSelected(View view, Boolean oldV, Boolean param) {

                        // Without permission 1401 nothing is changed and doRefreshNow is called
                        // instead; the same guard repeats in every editable listener below.
                        if (!PermissionManager.checkPermission(1401)) {
                            cmdHandler.doRefreshNow();
                            return;
                        }

                        Log.Activity.d(" 接入开锁 = " + param);
                        // Any toggle rewrites the window to hours 8 to 24, so other hours the
                        // device held are replaced by this fixed range.
                        mDoorWifiLock.don_enable = param;
                        mDoorWifiLock.don_starthour = 8;
                        mDoorWifiLock.don_endhour = 24;
                        cmdHandler.onHappened(CMD_TYPE_WIFI_ON, mDoorWifiLock);
                    }
                });
        // This row gets the smart-control title and a large layout; the guard row below is marked
        // as the last item.
        settingsItem.setTitleMsg(getString(R.string.smart_control), null, true, false, null);
        settingsItem.setLargeItem(true);
        items.add(settingsItem);

        SmartSettingsItem<Boolean> guardItem = SmartSettingsItem.buildSingleChoiceItem(getString(R.string.lock_guard),
                getString(R.string.lock_guard_des),
                mDoorWifiLock.doff_enable,
                new SmartSettingsItem.OnSelectedListener<Boolean>() {
                    @Override
                    public void onSelected(View view, Boolean oldV, Boolean param) {

                        if (!PermissionManager.checkPermission(1401)) {
                            cmdHandler.doRefreshNow();
                            return;
                        }

                        Log.Activity.d(" 断开关锁 = " + param);
                        // Uses the same fixed 8 to 24 window, stored in the doff_* fields that the
                        // WIFI_OFF case reads.
                        mDoorWifiLock.doff_enable = param;
                        mDoorWifiLock.doff_starthour = 8;
                        mDoorWifiLock.doff_endhour = 24;
                        cmdHandler.onHappened(CMD_TYPE_WIFI_OFF, mDoorWifiLock);
                    }
                }
        );
        guardItem.setLastItem(true);
        guardItem.setLargeItem(true);
        items.add(guardItem);

        //推送消息
        SmartSettingsItem<Boolean> pushItem = SmartSettingsItem.buildSingleChoiceItem(getString(R.string.push_warn_notify),
                null,
                mDoorLockState.is_guard,
                new SmartSettingsItem.OnSelectedListener<Boolean>() {
                    @Override
                    public void onSelected(View view, Boolean oldV, Boolean param) {

                        if (!PermissionManager.checkPermission(1401)) {
                            cmdHandler.doRefreshNow();
                            return;
                        }
                        // is_guard is written before the command is sent; the door-open switch
                        // below checks it before it will act.
                        mDoorLockState.is_guard = param;
                        cmdHandler.onHappened(CMD_TYPE_PUSH_WARN, param);
                    }
                }
        );
        pushItem.setTitleMsg(getString(R.string.push_message), null, true, false, null);
        items.add(pushItem);



        //门未关提醒
        final String timeStr = String.valueOf(mDoorLockState.unlock_timeout) +" " + getString(R.string.common_time_unit_min);
        // The label is unlock_timeout, a space and the minute unit string, for example 5 and the
        // unit. The dialog opens on the current value.
        SmartSettingsItem<String> timeItem = SmartSettingsItem.buildExtensibleSwitchChild(getString(R.string.warn_notify_unlock_door_time),
                null,
                timeStr,
                new SmartSettingsItem.OnSelectedListener<String>() {
                    @Override
                    public void onSelected(View view, String oldV, String param) {
                        //显示选择报警时长的对话框。
                        UIHelper.showLockAlertTimerSelectDialog(mActivity, mDoorLockState.unlock_timeout,
                                new UIHelper.OnTimeSelectedListener() {
                                    @Override
                                    public void onTimeSelected(int minute) {

                                        // Permission is checked only after a time is picked, so
                                        // the dialog opens even without permission.
                                        if (!PermissionManager.checkPermission(1401)) {
                                            cmdHandler.doRefreshNow();
                                            return;
                                        }

                                        Log.Activity.d("minute:" + minute);
                                        // The byte cast keeps minutes from 0 to 127 unchanged. The
                                        // value is stored before the command so doSendCmd sends
                                        // it, and passing true turns the alert on at the same
                                        // time.
                                        mDoorLockState.unlock_timeout = (byte) minute;
                                        cmdHandler.onHappened(CMD_TYPE_NOTIFY_UNCLOSE, true);
                                    }
                                });
                    }
                });

        List<SmartSettingsItem> timeItems = new ArrayList<SmartSettingsItem>();
        timeItems.add(timeItem);


        // The switch shows on only when push alerts and the timeout alert are both on; is_guard
        // false shows off even when unlock_timeout_enable is true.
        boolean unguardWarnState = mDoorLockState.is_guard && mDoorLockState.unlock_timeout_enable;
        SmartSettingsItem<Boolean> unguardItem = SmartSettingsItem.buildExtensibleSwitchItem(getString(R.string.warn_notify_unlock_door),
                null,
                unguardWarnState,
                timeItems,
                new SmartSettingsItem.OnSelectedListener<Boolean>() {
                    @Override
                    public void onSelected(View view, Boolean oldV, Boolean param) {
                        if (!PermissionManager.checkPermission(1401)) {
                            cmdHandler.doRefreshNow();
                            return;
                        }
                        // While push alerts are off, the switch is refused: a refresh is called
                        // and the user is told to turn push alerts on first.
                        if (!mDoorLockState.is_guard) {
                            cmdHandler.doRefreshNow();
                            AlertToast.showAlert(mActivity, getString(R.string.open_push_warn));
                            return;
                        }

                        // Unlike the other switches, this one does not write unlock_timeout_enable
                        // locally; only the command carries the new value.
                        cmdHandler.onHappened(CMD_TYPE_NOTIFY_UNCLOSE, param);
                    }
                });
        unguardItem.setLastItem(true);
        items.add(unguardItem);

        //遥控器管理
        SmartSettingsItem<String> remote = SmartSettingsItem.buildRightMoreItem(getString(R.string.remote_controller_manage),
                null,
                null,
                new SmartSettingsItem.OnSelectedListener<String>() {
                    @Override
                    public void onSelected(View view, String oldV, String param) {
                        gotoPage(RemoteCtrlManageActivity.class, null);
                    }
                });
        remote.setTitleMsg(getString(R.string.device_control), null, true, false, null);
        items.add(remote);

        //报警设置
        items.add(obtainAlarmSetItem());

        //关闭设备
        if (slaveInfo != null && slaveInfo.rfdev != null && slaveInfo.rfdev.isAbilityBitEnable(38)) {
            // The close and reboot rows appear only when ability bits 38 and 37 are set on the RF
            // device; they pass bytes 1 and 2 to obtainRfAbilityItem.
            items.add(obtainRfAbilityItem(getString(R.string.dev_close),
                    (byte) 1,
                    getString(R.string.slave_close_sure),
                    getString(R.string.rf_ds_status_close)));
        }

        //重启设备
        if (slaveInfo != null && slaveInfo.rfdev != null && slaveInfo.rfdev.isAbilityBitEnable(37)) {
            items.add(obtainRfAbilityItem(getString(R.string.sys_dev_reroot),
                    (byte) 2,
                    getString(R.string.slave_reboot_sure),
                    getString(R.string.slave_reboot_reboot)));
        }
        return items;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume calls setLeaveHistoryPage with true for this handle on the shared
        // HistoryRecordAgent instance.
        HistoryRecordAgent.getInstance().setLeaveHistoryPage(mHandle, true);
    }
}
