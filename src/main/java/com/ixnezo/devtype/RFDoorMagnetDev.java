/*
 * Adapts an RF door-magnet sensor slave to the RFSlaveDev interface. It reads the sensor's guard
 * and battery state from the slave's private data and shows it as guard text, alarm and battery
 * flags. It switches guard through CLib's generic RF control call and writes the guard flag out as
 * JSON. It also maps between four RF device types and their extended type codes. State lookups
 * resolve a DevInfo handle to a Slave and accept only RF device types 3, 6, 18 and 27, the same
 * four types handled by dttype2Exttype and exttype2DtType. Without readable state, the methods
 * fall back to fixed text, false flags or the superclass JSON.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.SpannableString;

import com.alibaba.fastjson.JSONObject;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFDoorMagnetInfo;
import com.ixnezo.clib.RFDoorMagnetState;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Config;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.rf.magnetic.DoorsensorActivity;
import com.galmevo.rf.magnetic.MagneticTabActivity;
import com.galmevo.useranalysis.UserAnalysisAgent;

import java.util.ArrayList;

public class RFDoorMagnetDev extends RFSlaveDev {

    public RFDoorMagnetDev(int[] types, ArrayList<String> headers) {
        super(types, headers);
    }

    public RFDoorMagnetDev(int[] types, int[][] extTypes, ArrayList<String> headers) {
        super(types, extTypes, headers);
    }

    /**
     * Returns the magnet state only for RF device types 3, 6, 18 and 27. Any other type, a missing
     * link on the way or a null stat gives null.
     */
    private RFDoorMagnetState getDoorMagnetState(Slave slave) {
        if (slave != null && slave.rfdev != null) {
            if (slave.rfdev.dev_priv_data != null) {
                if (slave.rfdev.dev_type == 3
                        || slave.rfdev.dev_type == 6
                        || slave.rfdev.dev_type == 18
                        || slave.rfdev.dev_type == 27) {
                    // The type check above guards this cast into the magnet info class.
                    RFDoorMagnetInfo doorMagnetInfo = (RFDoorMagnetInfo)slave.rfdev.dev_priv_data;
                    if (doorMagnetInfo != null) {
                        if (doorMagnetInfo.stat != null) {
                            return doorMagnetInfo.stat;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Looks the handle up through UserManager with the phone-user flag from Config; a null lookup
     * result gives null state through the overload above.
     */
    private RFDoorMagnetState getDoorMagnetState(DevInfo devInfo) {
        Slave slave = (Slave)UserManager.getObjByHandle(devInfo.handle, Config.getInstance(CLibApplication.getAppContext()).getAirPlugIsPhoneUser());
        return getDoorMagnetState(slave);
    }
    /**
     * Encodes the guard flag as 1 or 0 for the single "garrison" entry of toJsonObject.
     */
    private int mapGuardStateToJson(boolean isGuard) {
        int state = 0;
        if (isGuard) {
            state = 1;
        }
        return state;
    }

    @Override
    public String getDevDescText(Context context, DevInfo devInfo) {
        // A non-null text from the superclass is returned unchanged; only a null result leads to
        // the guard text below.
        String descText = super.getDevDescText(context, devInfo);
        if (descText == null) {
            RFDoorMagnetState state = getDoorMagnetState(devInfo);
            if (state != null) {
                StringBuffer strBuffer = new StringBuffer();
                // The description holds only the guard part, either guard_open or guard_close.
                if (state.is_guard) {
                    strBuffer.append(context.getString(R.string.guard_open));
                } else {
                    strBuffer.append(context.getString(R.string.guard_close));
                }
                descText = strBuffer.toString();
            } else {
                // A sensor with no readable state shows the sys_dev_state_logining string, where
                // the door lock shows its offline string instead.
                descText = context.getString(R.string.sys_dev_state_logining);
            }
        }
        return descText;
    }

    @Override
    public boolean hasPushAlarm() {
        return true;
    }

    @Override
    public boolean isSupportSetPower() {
        return false;
    }

    @Override
    public int getPowerStat(DevInfo devInfo) {
        return 0;
    }

    @Override
    public boolean isDevOpen(DevInfo devInfo) {
        if (devInfo != null) {
            if (devInfo.isDevOnline()) {
                RFDoorMagnetState state = getDoorMagnetState(devInfo);
                if (state != null) {
                    // The open state reported here is the guard flag, so isDevOpen and setDevOpen
                    // both act on guard.
                    return state.is_guard;
                }
            }
        }
        return false;
    }

    @Override
    public boolean setDevOpen(DevInfo devInfo, boolean enable) {
        if (devInfo != null) {
            if (devInfo.isDevOnline()) {
                // Uses the generic RF control call with 2 as the action byte and 1 or 0 for
                // enable. Only a return code of 0 counts as success, and no cached state is
                // changed here.
                int ret = CLib.ClRFDevComCtrl(devInfo.handle, (byte)0, (byte)0, (byte)2, enable ? (byte)1 : (byte)0);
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
        // Defaults to guard_close, so an offline device or missing state reads as guard off rather
        // than as empty text.
        String desc = context.getString(R.string.guard_close);
        if (devInfo != null) {
            if (devInfo.isDevOnline()) {
                RFDoorMagnetState state = getDoorMagnetState(devInfo);
                if (state != null) {
                    if (state.is_guard) {
                        desc = context.getString(R.string.guard_open);
                    }
                }
            }
        }

        return new SpannableString(desc);

    }

    @Override
    public boolean isPowerFull(DevInfo devInfo) {
        // Missing state or an offline device counts as full, so no low-battery hint is shown. The
        // threshold of 15 and the low-battery code 103 match hasAlarm.
        RFDoorMagnetState state = getDoorMagnetState(devInfo);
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
            RFDoorMagnetState state = getDoorMagnetState(devInfo);
            if (null != state) {
                // Returns 1 only when obj_status is 2 and the battery value is from 1 to 14 or
                // exactly 103. For example, 5 gives 1, while 0 or 20 gives 0.
                if (devInfo.obj_status == 2 && ((state.battary > 0 && state.battary < 15) || (state.battary == 103))) {
                    return 1;
                }
            }
        }

        return 0;
    }

    @Override
    public boolean compareTo(Object obj1, Object obj2) {
        if (obj1 != null && obj2 != null) {
            // Both arguments are cast to Slave. A first object without magnet state gives false
            // even when the second also lacks state; otherwise the result follows
            // RFDoorMagnetState.equals.
            RFDoorMagnetState s1 = getDoorMagnetState((Slave)obj1);
            RFDoorMagnetState s2 = getDoorMagnetState((Slave)obj2);
            if (s1 != null) {
                return s1.equals(s2);
            }
        }
        return false;
    }

    @Override
    public void gotoControlPage(BaseActivity activity, Bundle bundle) {
        // Records the analytics event before opening the magnet control page.
        UserAnalysisAgent.Dev.mcbDoorMagnet(activity);
        UIHelper.showMagneticControlPage(activity, bundle);
    }

    @Override
    public boolean isSupportGroup() {
        return true;
    }

    @Override
    public WuGroup getDevGroup() {
        return WuGroup.GROUP_MEGNETIC;
    }

    @Override
    public int getGroupIconRid() {
        return R.drawable.group_icon_magnetic;
    }

    @Override
    public int getGroupTitleRid() {
        return R.string.slave_magnet;
    }

    @Override
    public int getGroupNameRid() {
        return R.string.slave_magnet;
    }

    @Override
    public boolean gotoGroupControlPage(BaseActivity activity, DevInfo dev, Bundle bundle) {
        if (bundle != null && dev != null) {
            // Converts the device's extended type back to its dt type, so ext_type 43 gives
            // devType 18, and unknown ext types take the superclass mapping. A null bundle or
            // device skips this extra, but the page still opens.
            bundle.putInt("devType", exttype2DtType(dev.ext_type));
        }
        UserAnalysisAgent.Dev.mcbDoorMagnet(activity);
        gotoSpecificPage(activity, bundle, DoorsensorActivity.class);
        return true;
    }

    @Override
    public Class<?> getHistoryActivity() {
        return MagneticTabActivity.class;
    }

    @Override
    public int getGroupType() {
        return 3;
    }

    @Override
    public int getLauncherDrawableRes(int pos) {
        return R.drawable.ic_launcher_door_sensor_drawable;
    }

    @Override
    public int getCategoryColor(Context context) {
        Resources res = context.getResources();
        return res.getColor(R.color.main_color);
    }

    @Override
    public JSONObject toJsonObject(Slave dev) {
        RFDoorMagnetState state = getDoorMagnetState(dev);
        // Needs both the magnet state and dev_info, because then_sn is built from dev_info.sn and
        // the slave's sn; otherwise the superclass builds the JSON.
        if (state != null && dev.dev_info != null) {
            JSONObject slaveObj = new JSONObject();
            slaveObj.put("snapshot", Integer.valueOf(1));
            slaveObj.put("device", "magnetometer");
            // Holds a single garrison entry under device "magnetometer". For example, guard on
            // gives garrison 1.
            JSONObject[] then_result = new JSONObject[1];

            int stateJson = mapGuardStateToJson(state.is_guard);
            then_result[0] = buildConfig("garrison", stateJson);
            slaveObj.put("then_result", buildJsonArray(then_result));
            slaveObj.put("then_sn", buildSlaveSnJson(dev.dev_info.sn, dev.sn));
            return slaveObj;
        } else {
            return super.toJsonObject(dev);
        }
    }

    @Override
    public int getDevAttribute() {
        return 2;
    }

    @Override
    public int getAppliType() {
        return 1;
    }

    @Override
    public int getDevIconRid() {
        return R.drawable.img_rf_door_magnet;
    }

    @Override
    public int getDevInRFPageIconRid() {
        return R.drawable.img_new_rfgwd_magnet;
    }

    @Override
    public int getDevIconNewRid() { return R.drawable.dev_icon_magnetic; }

    @Override
    public int getDevBigIconNewRid() { return R.drawable.dev_icon_magnetic1;}

    @Override
    public int getLnkgModuleType() {
        return 1;
    }

    @Override
    public int dttype2Exttype(int dt_type) {
        // Maps dt types 3, 6, 18 and 27 to ext types 36, 39, 43 and 67, and any other value goes
        // to the superclass. exttype2DtType undoes these four pairs, so 18 gives 43 and 43 gives
        // 18 again.
        int ext_type = 0;
        switch (dt_type) {
            case 3:
                ext_type = 36;
                break;
            case 6:
                ext_type = 39;
                break;
            case 18:
                ext_type = 43;
                break;
            case 27:
                ext_type = 67;
                break;
            default:
                ext_type = super.dttype2Exttype(dt_type);
                break;
        }
        return ext_type;
    }
    @Override
    public int exttype2DtType(int ext_type) {
        // The exact inverse of dttype2Exttype for the four pairs; any other ext type takes the
        // superclass result.
        int dt_type = 0;
        switch (ext_type) {
            case 36:
                dt_type = 3;
                break;
            case 39:
                dt_type = 6;
                break;
            case 43:
                dt_type = 18;
                break;
            case 67:
                dt_type = 27;
                break;

            default:
                dt_type = super.exttype2DtType(ext_type);
                break;
        }
        return dt_type;
    }

    @Override
    public int getLnkgType() {
        return 3;
    }

}
