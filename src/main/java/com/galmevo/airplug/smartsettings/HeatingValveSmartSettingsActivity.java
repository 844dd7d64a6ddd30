/*
 * Builds the smart-settings list for a heating valve slave and turns its switches into device
 * commands. onProvideItems calls initDevInfo, which looks up the slave by mHandle and keeps its
 * HeatingValveStat and its type-6 curve timer in fields; the items are then built from those
 * fields. Switch listeners write the new value into that shared stat or timer and call
 * cmdHandler.onHappened, and doSendCmd later reads the same fields to send the control or timer
 * call. Device time, timer list and curve screens get the handle in a Bundle, and a result of 1
 * from the curve editor triggers a refresh.
 */
package com.galmevo.airplug.smartsettings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommTimer;
import com.ixnezo.clib.CommTimerExtHv;
import com.ixnezo.clib.HeatingValue;
import com.ixnezo.clib.HeatingValveStat;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.permission.PermissionManager;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.R;
import com.galmevo.rf.heating.HeatingNewTimerListActivity;
import com.galmevo.rf.heating.HeatingSetTimeActivity;
import com.galmevo.rf.heating.HeatingTimerEditActivity;

import java.util.ArrayList;

public class HeatingValveSmartSettingsActivity extends BaseSmartSettingsActivity {

    /**
     * Request code for the curve editor; onActivityResult matches on it before refreshing.
     */
    public static final int MODFIY_CONTECT_TEMP = 0xFE;
    /**
     * Command types passed to cmdHandler.onHappened and switched on in doSendCmd.
     */
    private static final int CMD_TYPE_WINDOW_FUN = 1;
    private static final int CMD_TYPE_CHILD_LOCK = 2;
    private static final int CMD_TYPE_SMART_TEMP = 3;
    /**
     * Stat from the slave's HeatingValue data; listeners write into it and doSendCmd reads it
     * back, so both work on this one object.
     */
    private HeatingValveStat heatingValveStat = null;
    /**
     * Type-6 curve timer, or a fresh object when the slave has none; its id of 0 is what marks "no
     * timer saved yet" in obtainSmartTempItem.
     */
    private CommTimerExtHv commTimerExtHv;

    /**
     * Returns null unless a saved timer (nonzero id) is enabled, so the item then shows no detail
     * text.
     */
    private String getSmartTemp(Context context) {
        String desp = null;
        if (commTimerExtHv.id != 0 && commTimerExtHv.enable) {

            // Joins the whole part and the tenths digit, e.g. int 18 and dec 5 give 18.5.
            float min_temp = commTimerExtHv.min_tmp_int + commTimerExtHv.min_tmp_dec / 10f;
            float max_temp = commTimerExtHv.max_tmp_int + commTimerExtHv.max_tmp_dec / 10f;
            // Clamps both ends into the valve range, whose lower bound is one step above
            // HEATING_TEMP_MIN.
            min_temp = MyUtils.limitalue(HeatingValveStat.HEATING_TEMP_MIN + HeatingValveStat.HEATING_TEMP_STUP, HeatingValveStat.HEATING_TEMP_MAX, min_temp);
            max_temp = MyUtils.limitalue(HeatingValveStat.HEATING_TEMP_MIN + HeatingValveStat.HEATING_TEMP_STUP, HeatingValveStat.HEATING_TEMP_MAX, max_temp);

            desp = MyUtils.getFormat(MyUtils.getDisplayTemp(context, min_temp), 1).toString() + MyUtils.getTempUintString(context);

            // A single value is shown when both ends are equal after clamping; otherwise the text
            // is "min-max", each with one decimal and the unit.
            if (max_temp != min_temp) {
                desp += "-" + MyUtils.getFormat(MyUtils.getDisplayTemp(context, max_temp), 1).toString() + MyUtils.getTempUintString(context);
            }
        }
        return desp;
    }

    private void gotoDevTimeEditActivity() {
        Intent intent = new Intent(this, HeatingSetTimeActivity.class);
        Bundle localBundle = new Bundle();
        localBundle.putInt("handle", mHandle);
        intent.putExtras(localBundle);
        startActivity(intent);
    }

    private void gotoTempCurveActivity() {
        Intent intent = new Intent();
        intent.setClass(this, HeatingTimerEditActivity.class);
        Bundle localBundle = new Bundle();
        localBundle.putInt("handle", mHandle);
        // id is 0 when no curve timer exists yet; style 6 matches the timer type searched for in
        // initDevInfo.
        localBundle.putInt("id", commTimerExtHv.id);
        localBundle.putInt("style", 6);
        intent.putExtras(localBundle);
        // Started for a result so onActivityResult can refresh after the editor returns 1.
        startActivityForResult(intent, MODFIY_CONTECT_TEMP);
    }

    private void gotoTimerListActivity() {
        Intent intent = new Intent(this, HeatingNewTimerListActivity.class);
        Bundle localBundle = new Bundle();
        localBundle.putInt("handle", mHandle);
        intent.putExtras(localBundle);
        startActivity(intent);
    }

    private boolean initDevInfo() {
        // Re-reads the slave on each call, so the list reflects the latest device data.
        slaveInfo = MyUtils.getSlaveBySlaveHandle(mHandle, isPhoneUser);
        if (null != slaveInfo && null != slaveInfo.rfdev && null != slaveInfo.rfdev.dev_priv_data) {
            devInfo = slaveInfo.dev_info;

            // The stat is kept only when the private data is a HeatingValue; otherwise the field
            // keeps whatever it held before, and on the first call it is null.
            if (slaveInfo.rfdev.dev_priv_data instanceof HeatingValue) {
                HeatingValue heatingValue = (HeatingValue) slaveInfo.rfdev.dev_priv_data;
                if (null != heatingValue && null != heatingValue.stat) {
                    heatingValveStat = heatingValue.stat;
                }
            }
            setTitle(WuDev.getWuDevName(slaveInfo));
            if (null != slaveInfo.comm_timer) {
                ArrayList<CommTimer> timers = slaveInfo.comm_timer.timers;
                if (null != timers && 0 != timers.size()) {
                    // When several timers have type 6, the loop keeps the last one.
                    for (CommTimer timer : timers) {
                        // type 6 is the heating valve temperature curve timer
                        if (timer.type == 6) {
                            commTimerExtHv = (CommTimerExtHv) timer;
                        }
                    }
                }
            }
            // The placeholder keeps obtainSmartTempItem and getSmartTemp from reading a null
            // timer.
            if (null == commTimerExtHv) {
                commTimerExtHv = new CommTimerExtHv();
            }
        }
        // Items are built only when a stat is available; the timer lookup does not affect the
        // result.
        return null != heatingValveStat;
    }

    private SmartSettingsItem<Boolean> obtainChildlockItem() {
        boolean childLock = heatingValveStat.child_proof;
        SmartSettingsItem<Boolean> ssi = SmartSettingsItem.buildSingleChoiceItem(getString(R.string.childlock_title),
                null,
                childLock,
                new SmartSettingsItem.OnSelectedListener<Boolean>() {
                    @Override
                    public void onSelected(View v, Boolean oldValue, Boolean newValue) {

                        // Without permission 1901 no command is sent; a refresh is requested
                        // instead.
                        if (!PermissionManager.checkPermission(1901)) {
                            cmdHandler.doRefreshNow();
                            return;
                        }

                        // Re-fetched at tap time so an offline slave is caught before a command is
                        // queued.
                        slaveInfo = MyUtils.getSlaveBySlaveHandle(mHandle,isPhoneUser);

                        if (null == slaveInfo || null == heatingValveStat) {
                            AlertToast.showAlert(HeatingValveSmartSettingsActivity.this, getString(R.string.sys_dev_offline));
                            return;
                        }

                        // The stat must be updated before onHappened, because doSendCmd reads
                        // child_proof from it to choose the byte sent.
                        heatingValveStat.child_proof = newValue;
                        cmdHandler.onHappened(CMD_TYPE_CHILD_LOCK, 0);
                    }
                }
        );
        return ssi;
    }

    private SmartSettingsItem<Boolean> obtainWindowfunItem() {
        boolean windowFun = heatingValveStat.windowfun;
        SmartSettingsItem<Boolean> ssi = SmartSettingsItem.buildSingleChoiceItem(getString(R.string.open_window),
                getString(R.string.open_window_desc),
                windowFun,
                new SmartSettingsItem.OnSelectedListener<Boolean>() {
                    @Override
                    public void onSelected(View v, Boolean oldValue, Boolean newValue) {
                        // Unlike the child-lock item, no permission check happens before the
                        // command is queued.
                        slaveInfo = MyUtils.getSlaveBySlaveHandle(mHandle, isPhoneUser);
                        if (null == slaveInfo || null == heatingValveStat) {
                            AlertToast.showAlert(HeatingValveSmartSettingsActivity.this, getString(R.string.sys_dev_offline));
                            return;
                        }
                        heatingValveStat.windowfun = newValue;
                        cmdHandler.onHappened(CMD_TYPE_WINDOW_FUN, 0);
                    }
                }
        );

        return ssi;
    }

    protected SmartSettingsItem<String> obtainTimerItem() {
        SmartSettingsItem<String> ssi = SmartSettingsItem.buildRightMoreItem(getString(R.string.common_timer),
                null,
                null,
                new SmartSettingsItem.OnSelectedListener<String>() {
                    @Override
                    public void onSelected(View v, String oldValue, String newValue) {
                        gotoTimerListActivity();
                    }
                }
        );
        return ssi;
    }

    protected SmartSettingsItem<String> obtainSetDevTimeItem() {
        SmartSettingsItem<String> ssi = SmartSettingsItem.buildRightMoreItem(getString(R.string.heating_dev_time),
                null,
                null,
                new SmartSettingsItem.OnSelectedListener<String>() {
                    @Override
                    public void onSelected(View v, String oldValue, String newValue) {
                        gotoDevTimeEditActivity();
                    }
                }
        );
        return ssi;
    }

    protected SmartSettingsItem<Boolean> obtainSmartTempItem() {

        // Two listeners: tapping the detail text opens the curve editor, and the switch toggles
        // the saved timer.
        SmartSettingsItem<Boolean> ssi = SmartSettingsItem.buildProSingleChoiceItem(getString(R.string.smart_tempe),
                null,
                commTimerExtHv.enable,
                getSmartTemp(mActivity),
                new SmartSettingsItem.OnSelectedListener<String>() {
                    @Override
                    public void onSelected(View v, String oldValue, String newValue) {
                        gotoTempCurveActivity();
                    }
                },
                new SmartSettingsItem.OnSelectedListener<Boolean>() {
                    @Override
                    public void onSelected(View v, Boolean oldValue, Boolean newValue) {
                        // With no saved timer there is nothing to enable, so the switch opens the
                        // editor to create one.
                        if (commTimerExtHv.id == 0) {
                            gotoTempCurveActivity();
                        } else {
                            if (!PermissionManager.checkPermission(1901)) {
                                cmdHandler.doRefreshNow();
                                return;
                            }
                            // enable is set on the shared timer object that doSendCmd passes to
                            // ClRfTimerSet.
                            commTimerExtHv.enable = newValue;
                            cmdHandler.onHappened(CMD_TYPE_SMART_TEMP, 0);
                            getSmartTemp(mActivity);
                        }
                    }
                }
        );
        return ssi;
    }

    @Override
    protected void initUIParams() {
        setTitleVisibility(true);
    }

    @Override
    protected boolean isAddCommItems() {
        return true;
    }

    @Override
    protected boolean obtainDevFlag() {
        return false;
    }

    @Override
    protected void obtainExtrasData(Bundle bundle) {
    }

    @Override
    protected UIType obtainUIType() {
        return null;
    }

    @Override
    protected void doSendCmd(int cmdType, Object magic, final boolean isFromSelf) {
        // Each case sends the value currently held in the shared stat or timer, set by the
        // listener before onHappened.
        switch (cmdType) {
            case CMD_TYPE_WINDOW_FUN:
                if (heatingValveStat.windowfun) {
                    CLib.ClHeatingValveCtrl(mHandle, 134, (byte) 1);
                } else {
                    CLib.ClHeatingValveCtrl(mHandle, 134, (byte) 0);
                }
                break;

            case CMD_TYPE_CHILD_LOCK:
                if (heatingValveStat.child_proof) {
                    CLib.ClHeatingValveCtrl(mHandle, 133, (byte) 1);
                } else {
                    CLib.ClHeatingValveCtrl(mHandle, 133, (byte) 0);
                }
                break;

            case CMD_TYPE_SMART_TEMP:
                // A nonzero return from ClRfTimerSet is treated as failure and only shown as a
                // toast.
                if (CLib.ClRfTimerSet(mHandle, commTimerExtHv, 0) != 0) {
                    AlertToast.showAlert(HeatingValveSmartSettingsActivity.this, getString(R.string.common_fail));
                }
                break;
        }
    }

    @Override
    protected void CallbackHandler(int what, int wParam, int lParam) {
        // The base class handles the event first; only event 1298 gets the failure toast and a
        // command refresh here.
        super.CallbackHandler(what, wParam, lParam);
        switch (what) {
            case 1298:
                AlertToast.showAlert(HeatingValveSmartSettingsActivity.this, getString(R.string.common_fail));
                cmdHandler.doCmdRefresh();
                break;
        }
    }

    @Override
    protected ArrayList<SmartSettingsItem> onProvideItems() {
        // Stays empty when initDevInfo finds no stat.
        ArrayList<SmartSettingsItem> items = new ArrayList<SmartSettingsItem>();
        boolean isInit = initDevInfo();
        if (isInit) {
            SmartSettingsItem<Boolean> ssi_1 = obtainWindowfunItem();
            // The title on the first item opens the device-control group.
            ssi_1.setTitleMsg(getString(R.string.device_control), null, true, false, null);
            items.add(ssi_1);
            SmartSettingsItem<String> ssi_2 = obtainSetDevTimeItem();
            items.add(ssi_2);
            if(Config.getInstance().is_support_desk_short_cut)
            {
                // ssi_2 is reassigned so setLastItem below marks whichever item actually ends the
                // group: the shortcut row when it is added, else the device-time row.
                ssi_2 = obtainDeskShortcutItem();
                items.add(ssi_2);
            }

            ssi_2.setLastItem(true);


            // The manual-mode group is built only when mode is false.
            boolean mode = heatingValveStat.mode;
            if (!mode) {
                boolean isSupportChildLock = ConfigUtils.is_support_child_lock;
                // The group title goes on the child-lock item when it is shown, otherwise on the
                // smart-temperature item, so exactly one item carries it.
                if (isSupportChildLock) {
                    SmartSettingsItem<Boolean> ssi_2_1 = obtainChildlockItem();
                    ssi_2_1.setTitleMsg(getString(R.string.heating_manual_mode), null, true, false, null);
                    items.add(ssi_2_1);
                }
                SmartSettingsItem<Boolean> ssi_3 = obtainSmartTempItem();
                if (!isSupportChildLock) {
                    ssi_3.setTitleMsg(getString(R.string.heating_manual_mode), null, true, false, null);
                }
                items.add(ssi_3);
                SmartSettingsItem<String> ssi_4 = obtainTimerItem();
                items.add(ssi_4);
                ssi_4.setLastItem(true);
            }
        }

        return items;
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a result of 1 from the curve editor triggers an immediate refresh.
		if(requestCode == MODFIY_CONTECT_TEMP && resultCode == 1){
			cmdHandler.doRefreshNow();
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
}
