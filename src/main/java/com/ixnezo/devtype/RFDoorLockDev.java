/*
 * Adapts an RF door-lock slave to the shared device-type interface of RFSlaveDev. It reads the
 * lock's door, lock, guard and battery state from the slave's private data and turns it into list
 * and shortcut text, alarm and battery flags. It sends lock and guard commands through CLib and
 * writes the state out as JSON. Each state-reading method resolves a DevInfo handle to a Slave
 * through UserManager, then checks the RF device type before casting the private data. A slave of
 * another type therefore yields null state, and the methods fall back to fixed text, false flags
 * or the superclass JSON. The remaining overrides return fixed resources, group identifiers and
 * codes.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.SpannableString;

import com.alibaba.fastjson.JSONObject;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFDoorLockInfo;
import com.ixnezo.clib.RFDoorLockState;
import com.ixnezo.clib.RFDevStatu;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Config;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.rf.lock.DoorLockControlActivity;
import com.galmevo.rf.lock.DoorLockTabActivity;
import com.galmevo.useranalysis.UserAnalysisAgent;

import java.util.ArrayList;

public class RFDoorLockDev extends RFSlaveDev {

    public RFDoorLockDev(int[] types, ArrayList<String> headers) {
        super(types, headers);
    }
    public RFDoorLockDev(int[] types, int[][] extTypes, ArrayList<String> headers) {
        super(types, extTypes, headers);
    }

    /**
     * Walks slave, rfdev, dev_priv_data and stat in turn and returns the lock state only when the
     * RF device type is D_T_DOOR_LOCK. Any null link or any other type gives null, which every
     * caller treats as no state.
     */
    private RFDoorLockState getDoorLockState(Slave slave) {
        if (slave != null && slave.rfdev != null) {
            if (slave.rfdev.dev_priv_data != null) {
                // The type check guards the cast below; without it, private data of another RF
                // device class would fail the cast at run time.
                if (slave.rfdev.dev_type == RFDevStatu.D_T_DOOR_LOCK) {
                    RFDoorLockInfo lockInfo = (RFDoorLockInfo)slave.rfdev.dev_priv_data;
                    if (lockInfo.stat != null) {
                        return lockInfo.stat;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Looks the handle up through UserManager, passing the phone-user flag read from Config. If
     * the lookup gives null, the overload above returns null state.
     */
    private RFDoorLockState getDoorLockState(DevInfo devInfo) {
        Slave slave = (Slave)UserManager.getObjByHandle(devInfo.handle, Config.getInstance(CLibApplication.getAppContext()).getAirPlugIsPhoneUser());
        return getDoorLockState(slave);
    }
    /**
     * Encodes the guard flag as 1 or 0 for the "garrison" entry written by toJsonObject.
     */
    private int mapGuardStateToJson(boolean isGuard) {
        int state = 0;
        if (isGuard) {
            state = 1;
        }
        return state;
    }
    /**
     * Encodes the lock flag as 1 or 0 for the "onoff" entry written by toJsonObject.
     */
    private int mapLockOpenStateToJson(boolean isLockOpen) {
        int state = 0;
        if (isLockOpen) {
            state = 1;
        }
        return state;
    }

    @Override
    public String getDevDescText(Context context, DevInfo devInfo) {
        // A non-null text from the superclass takes precedence and is returned unchanged; only a
        // null result leads to the lock-specific text below.
        String descText = super.getDevDescText(context, devInfo);
        if (descText == null) {
            RFDoorLockState state = getDoorLockState(devInfo);
            if (state != null) {
                // Joins three parts with single spaces in the order door, lock, guard. For
                // example, door closed, lock open and guard off gives the door_close, lock_open1
                // and guard_close strings separated by spaces.
                StringBuffer strBuffer = new StringBuffer();
                if (state.is_door_open) {
                    strBuffer.append(context.getString(R.string.door_open));
                } else {
                    strBuffer.append(context.getString(R.string.door_close));
                }
                if (state.is_look_open) {
                    strBuffer.append(" ").append(context.getString(R.string.lock_open1));
                } else {
                    strBuffer.append(" ").append(context.getString(R.string.lock_close1));
                }
                if (state.is_guard) {
                    strBuffer.append(" ").append(context.getString(R.string.guard_open));
                } else {
                    strBuffer.append(" ").append(context.getString(R.string.guard_close));
                }
                descText = strBuffer.toString();
            } else {
                // A lock with no readable state is described with the offline string.
                descText = context.getString(R.string.sys_dev_state_offline);
            }
        }
        return descText;
    }

    @Override
    public boolean hasPushAlarm() {
        return true;
    }

    @Override
    public int getPowerStat(DevInfo devInfo) {
        return 0;
    }

    @Override
    public boolean isDevDefence(DevInfo devInfo) {
        // Null, offline and stateless devices all return false, so callers cannot tell those cases
        // apart from guard off.
        if (devInfo != null) {
            if (devInfo.isDevOnline()) {
                RFDoorLockState state = getDoorLockState(devInfo);
                if (state != null) {
                    return state.is_guard;
                }
            }
        }
        return false;
    }
    @Override
    public boolean setDevDefence(DevInfo devInfo, boolean enable) {
        if (devInfo != null) {
            if (devInfo.isDevOnline()) {
                // Sends the guard command with action byte 2, while setDevOpen uses action byte 1.
                // Only a return code of 0 counts as success, and this method does not touch the
                // cached state read by isDevDefence.
                int ret = CLib.ClRFDoorLockCtrl(devInfo.handle, (byte)0, (byte)2, enable);
                if (ret == 0) {
                    return true;
                }
            }
        }

        return false;
    }
    @Override
    public boolean isDevOpen(DevInfo devInfo) {
        if (devInfo != null) {
            if (devInfo.isDevOnline()) {
                RFDoorLockState state = getDoorLockState(devInfo);
                if (state != null) {
                    // Reports the lock flag, not the door flag, as the device's open state.
                    return state.is_look_open;
                }
            }
        }
        return false;
    }
    @Override
    public boolean setDevOpen(DevInfo devInfo, boolean enable) {
        if (devInfo != null) {
            if (devInfo.isDevOnline()) {
                // Same call as setDevDefence but with action byte 1, so it switches the lock
                // rather than the guard; only 0 is success.
                int ret = CLib.ClRFDoorLockCtrl(devInfo.handle, (byte)0, (byte)1, enable);
                if (ret == 0) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public boolean setPower(DevInfo devInfo, boolean on) {
        return false;
    }

    @Override
    public SpannableString getShortcutDevDesc(Context context, DevInfo devInfo) {
        // Starts empty, so an offline device or missing state yields an empty SpannableString
        // rather than null.
        String desc = "";
        if (devInfo != null) {
            if (devInfo.isDevOnline()) {
                StringBuilder sBuilder = new StringBuilder();
                RFDoorLockState state = getDoorLockState(devInfo);
                if (state != null) {
                    if (state.is_guard) {
                        // The guard part comes first, followed by four spaces and then the lock
                        // part. The door flag used in getDevDescText is left out here.
                        sBuilder.append(context.getString(R.string.guard_open)).append("    ");
                    } else {
                        sBuilder.append(context.getString(R.string.guard_close)).append("    ");
                    }
                    if (state.is_look_open) {
                        sBuilder.append(context.getString(R.string.lock_open1));
                    } else {
                        sBuilder.append(context.getString(R.string.lock_close1));
                    }
                    desc = sBuilder.toString();
                }
            }
        }

        return new SpannableString(desc);

    }

    @Override
    public boolean isPowerFull(DevInfo devInfo) {
        // Missing state or an offline device counts as full, so no low-battery hint is shown. The
        // threshold of 15 and the low-battery code 103 match hasAlarm.
        RFDoorLockState state = getDoorLockState(devInfo);
        if (state == null)
            return true;
        if (!devInfo.isDevOnline())
            return true;
        // For example, a battery value of 14 or 103 gives false, while 15 or 100 gives true.
        return state.battary >= 15 && state.battary != 103;
    }
    @Override
    public int hasAlarm(DevInfo devInfo) {
        if (devInfo != null) {
            RFDoorLockState state = getDoorLockState(devInfo);
            if (null != state) {
                // Returns 1 only when obj_status is 2 and the battery value is 103 or from 1 to
                // 14. For example, 10 gives 1, while 0 or 15 gives 0. The status is read from
                // obj_status directly, not through isDevOnline.
                if (devInfo.obj_status == 2 && (state.battary == 103 || (state.battary > 0 && state.battary < 15))) {
                    return 1;
                }
            }
        }
        return 0;
    }

    @Override
    public boolean compareTo(Object obj1, Object obj2) {
        // Both arguments are cast to Slave, and the result is true only when the first has lock
        // state equal to the second's by RFDoorLockState.equals. If the first object has no lock
        // state, the result is false even when neither has state.
        if (obj1 != null && obj2 != null) {
            RFDoorLockState s1 = getDoorLockState((Slave)obj1);
            RFDoorLockState s2 = getDoorLockState((Slave)obj2);
            if (s1 != null) {
                return s1.equals(s2);
            }
        }
        return false;
    }

    @Override
    public void gotoControlPage(BaseActivity activity, Bundle bundle) {
        // Records the analytics event before opening the control page.
        UserAnalysisAgent.Dev.mcbDoorLock(activity);
        UIHelper.showGatelockControlPage(activity, bundle);
    }

    @Override
    public boolean isSupportGroup() {
        return true;
    }

    @Override
    public WuGroup getDevGroup() {
        return WuGroup.GROUP_DOORLOCK;
    }

    @Override
    public int getGroupIconRid() {
        return R.drawable.group_icon_doorlock;
    }

    @Override
    public int getGroupTitleRid() {
        return R.string.slave_bolt;
    }

    @Override
    public int getGroupNameRid() {
        return R.string.slave_bolt;
    }

    @Override
    public boolean gotoGroupControlPage(BaseActivity activity, DevInfo dev, Bundle bundle) {
        if (bundle != null) {
            // Puts a fixed devType of 2, the same value getGroupType returns. A null bundle skips
            // this extra but still opens the page.
            bundle.putInt("devType", 2);
        }
        UserAnalysisAgent.Dev.mcbDoorLock(activity);
        gotoSpecificPage(activity, bundle, DoorLockControlActivity.class);
        return true;
    }

    @Override
    public Class<?> getHistoryActivity() {
        return DoorLockTabActivity.class;
    }

    @Override
    public int getGroupType() {
        return 2;
    }

    @Override
    public int getLauncherDrawableRes(int pos) {
        return R.drawable.ic_launcher_door_lock_drawable;
    }

    @Override
    public int getCategoryColor(Context context) {
        Resources res = context.getResources();
        return res.getColor(R.color.main_color);
    }

    @Override
    public JSONObject toJsonObject(Slave dev) {
        RFDoorLockState state = getDoorLockState(dev);
        // Needs both the lock state and dev_info, because then_sn is built from dev_info.sn and
        // the slave's own sn. Without either, the superclass builds the JSON.
        if (state != null && dev.dev_info != null) {
            JSONObject slaveObj = new JSONObject();
            slaveObj.put("snapshot", Integer.valueOf(1));
            slaveObj.put("device", "bolt");
            // Builds then_result as onoff followed by garrison, and always writes snapshot 1 and
            // device "bolt". For example, lock open and guard off gives onoff 1 and garrison 0.
            JSONObject[] then_result = new JSONObject[2];
            int state2Json = mapLockOpenStateToJson(state.is_look_open);
            then_result[0] = buildConfig("onoff", state2Json);
            state2Json = mapGuardStateToJson(state.is_guard);
            then_result[1] = buildConfig("garrison", state2Json);
            slaveObj.put("then_result", buildJsonArray(then_result));
            slaveObj.put("then_sn", buildSlaveSnJson(dev.dev_info.sn, dev.sn));
            return slaveObj;
        } else {
            return super.toJsonObject(dev);
        }
    }

    @Override
    public int getDevAttribute() {
        return 4;
    }

    @Override
    public int getAppliType() {
        return 1;
    }

    @Override
    public int getDevIconRid() {
        return R.drawable.img_gate_lock;
    }

    @Override
    public int getDevInRFPageIconRid() {
        return R.drawable.img_new_rfgwd_door_lock;
    }

    @Override
    public int getDevIconNewRid() { return R.drawable.dev_icon_doorlock; }

    @Override
    public int getDevBigIconNewRid() { return R.drawable.dev_icon_doorlock1;}

    @Override
    public int getLnkgModuleType() {
        return 1;
    }

    @Override
    public int getLnkgType() {
        return 3;
    }

}
