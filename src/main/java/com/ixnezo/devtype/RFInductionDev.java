/*
 * Presents one kind of RF slave sensor whose state is an HmBodyInfo guard flag plus a battery
 * level. Each DevInfo-based method resolves the device handle to a Slave through UserManager,
 * unwraps the private data, and derives UI text, colour, alarm, battery and open state from it. If
 * the private data is missing or of another RF type, the lookups return null, and callers show the
 * device as offline or unguarded. Guard on/off is sent through CLib, and a linkage snapshot JSON
 * carrying the same guard flag is built for scene configuration.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.HmBodyInfo;
import com.ixnezo.clib.RFDevStatu;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Config;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.rf.induction.InductionControlActivity;
import com.galmevo.rf.induction.InductionTabActivity;
import com.galmevo.useranalysis.UserAnalysisAgent;

import java.util.ArrayList;

public class RFInductionDev extends RFSlaveDev {
    private static final int NUM_1000 = 1000;

    public RFInductionDev(int[] types, ArrayList<String> headers) {
        super(types, headers);
    }

    public RFInductionDev(int[] types, int[][] extTypes, ArrayList<String> headers) {
        super(types, extTypes, headers);
    }

    /**
     * Returns the slave's private data cast to HmBodyInfo only when the RF type is body-detect or
     * S6. A null slave, rfdev or private data, or any other RF type, gives null, so the cast
     * cannot meet a foreign payload type.
     */
    private HmBodyInfo getBodyInfo(Slave slave) {
        if (slave == null || slave.rfdev == null|| slave.rfdev.dev_priv_data == null) {
            return null;
        }

        if (slave.rfdev.dev_type == RFDevStatu.D_T_HM_BODY_DETECT || slave.rfdev.dev_type == RFDevStatu.D_T_WUAN_S6) {
            return (HmBodyInfo) slave.rfdev.dev_priv_data;
        }

        return null;
    }

    /**
     * Looks the handle up with the phone-user flag from Config, then unwraps it through
     * getBodyInfo. info itself must be non-null because its handle is read before any check.
     */
    private HmBodyInfo getDoorMagnetState(DevInfo info) {
        Slave slave = (Slave) UserManager.getObjByHandle(info.handle, Config.getInstance(CLibApplication.getAppContext()).getAirPlugIsPhoneUser());
        return getBodyInfo(slave);
    }

    /**
     * Encodes the guard flag as the integer value stored under the "garrison" config key in the
     * linkage JSON.
     */
    private int mapGuardStateToJson(boolean isGuard) {
        return isGuard ? 1 : 0;
    }

    @Override
    public JSONObject toJsonObject(Slave sla) {
        // Without body info or dev_info, the generic parent snapshot is used. Otherwise a snapshot
        // holds one "garrison" result and a then_sn array built from the device-info serial and
        // the slave's own serial.
        HmBodyInfo priv = getBodyInfo(sla);
        if (priv == null || sla.dev_info == null) {
            return super.toJsonObject(sla);
        }
        JSONObject jobj = new JSONObject();
        jobj.put("snapshot", 1);
        jobj.put("device", "body sensor");
        JSONObject then_result = buildConfig("garrison", mapGuardStateToJson(priv.is_guard));
        jobj.put("then_result", buildJsonArray(new JSONObject[]{then_result}));
        JSONArray then_sn = buildSlaveSnJson(sla.dev_info.sn, sla.sn);
        jobj.put("then_sn", then_sn);

        return jobj;

    }

    @Override
    public int getGroupNameRid() {
        return R.string.slave_rf_induction;
    }

    @Override
    public int getGroupTitleRid() {
        return R.string.slave_rf_induction;
    }

    @Override
    public int getGroupIconRid() {
        return R.drawable.group_icon_inducation;
    }

    @Override
    public int getDevIconRid() {
        return R.drawable.img_rf_induction;
    }

    @Override
    public WuGroup getDevGroup() {
        return WuGroup.GROUP_INDUCATION;
    }

    @Override
    public void gotoControlPage(BaseActivity activity, Bundle extra) {
        UserAnalysisAgent.Dev.mcbBodySensor(activity);
        UIHelper.showInductionControlPage(activity, extra);

    }

    /**
     * A non-null parent text takes priority. Otherwise the text is the guard-open or guard-closed
     * label, or the offline label when no body info can be found.
     */
    @Override
    public String getDevDescText(Context context, DevInfo di) {
        String ret = super.getDevDescText(context, di);
        if (ret == null) {
            HmBodyInfo info = getDoorMagnetState(di);
            if (info != null) {
                StringBuffer sb = new StringBuffer();
                if (info.is_guard) {
                    ret = sb.append(context.getString(R.string.guard_open)).toString();
                } else {
                    ret = sb.append(context.getString(R.string.guard_close)).toString();
                }

            } else {
                ret = context.getString(R.string.sys_dev_state_offline);
            }
        }
        return ret;
    }

    @Override
    public int getDevDescColor(Context context, DevInfo di) {
        // Missing body info is shown in the warning colour, which matches the offline text from
        // getDevDescText.
        if (getDoorMagnetState(di) == null) {
            return context.getResources().getColor(R.color.air_plug_list_statu_warn);
        }
        return super.getDevDescColor(context, di);
    }

    @Override
    public int getLauncherDrawableRes(int appliType) {
        return R.drawable.ic_launcher_body_sensor_drawable;
    }

    @Override
    public int getDevAttribute() {
        return 2;
    }


    @Override
    public SpannableString getShortcutDevDesc(Context context, DevInfo devinfo) {
        // Starts from the guard-closed label and switches to guard-open only when the device is
        // online, its state is found and its guard flag is set.
        CharSequence str = context.getString(R.string.guard_close);
        if (devinfo != null && devinfo.isDevOnline()) {
            HmBodyInfo info = getDoorMagnetState(devinfo);
            if (info != null && info.is_guard) {
                str = context.getString(R.string.guard_open);
            }
        }
        return new SpannableString(str);
    }

    @Override
    public boolean isDevOpen(DevInfo dev) {
        if (dev != null) {
            HmBodyInfo bodyState = getDoorMagnetState(dev);
            if (bodyState != null) {
                return bodyState.is_guard;
            }
        }
        return false;
    }


    /**
     * Flags an alarm (1) only when obj_status is 2 and battary is 1–14 or exactly 103. For
     * example, battary 10 gives 1, while 0, 15 or 50 give 0.
     */
    @Override
    public int hasAlarm(DevInfo info) {
        if (info != null) {
            HmBodyInfo doorMagnetState = getDoorMagnetState(info);
            if (doorMagnetState != null) {
                if(info.obj_status == 2 && ((doorMagnetState.battary > 0 && doorMagnetState.battary < 15)|| (doorMagnetState.battary == 103))) {
                    return 1;
                }
            }
        }
        return 0;
    }


    @Override
    public boolean setPower(DevInfo dev, boolean power) {
        return false;
    }

    @Override
    public int getPowerStat(DevInfo dev) {
        return 0;
    }

    @Override
    public boolean isPowerFull(DevInfo dev) {
        // dev must be non-null because it is dereferenced in the lookup. Offline or without body
        // info counts as full. Online, battary 14, 0 or 103 reads as not full, and 15 as full.
        HmBodyInfo info = getDoorMagnetState(dev);

        if(info != null && dev.isDevOnline()) {
            if(info.battary < 15 || info.battary == 103) {
                return false;
            } else {
                return true;
            }
        }
        return true;
    }

    @Override
    public boolean isSupportGroup() {
        return true;
    }

    /**
     * Records the analytics event, then opens the control activity itself through the shared
     * gotoSpecificPage helper.
     */
    @Override
    public boolean gotoGroupControlPage(BaseActivity activity, DevInfo devinfo, Bundle extra) {
        UserAnalysisAgent.Dev.mcbBodySensor(activity);
        gotoSpecificPage(activity, extra, InductionControlActivity.class);
        return true;
    }

    @Override
    public boolean isSupportSetPower() {
        return false;
    }


    @Override
    public Class<?> getHistoryActivity() {
        return InductionTabActivity.class;
    }

    /**
     * Both arguments are cast to Slave. The result is true only when the first has body info equal
     * to the second's, so a first device without body info never matches.
     */
    @Override
    public boolean compareTo(Object dev1, Object dev2) {
        if (dev1 == null || dev2 == null) {
            return false;
        }

        HmBodyInfo host1 = getBodyInfo((Slave)dev1);
        HmBodyInfo host2 = getBodyInfo((Slave)dev2);
        if (host1 != null) {
            return host1.equals(host2);
        }

        return false;
    }

    @Override
    public int getDevInRFPageIconRid() {
        return R.drawable.img_rf_induction_gate;
    }

    /**
     * Sends a common RF control with fixed bytes 0, 0, 1 and a mask of 1 for open or 0 for close.
     * A nonzero return code, a null device or an offline device gives false, and in the last two
     * cases CLib is not called.
     */
    @Override
    public boolean setDevOpen(DevInfo dev, boolean open) {
        boolean ret = true;
        if (dev != null && dev.isDevOnline()) {
            byte controlMask = 0;
            if (open) {
                controlMask = 1;
            }
            int reason = CLib.ClRFDevComCtrl(dev.handle, (byte)0, (byte)0, (byte)1, controlMask);
            if (reason != 0) {
                ret = false;
            }
        } else {
            ret = false;
        }

        return ret;
    }

    @Override
    public int getCategoryColor(Context context) {
        return context.getResources().getColor(R.color.main_color);
    }

    @Override
    public int getLnkgType() {
        return 3;
    }

    @Override
    public int getAppliType() {
        return 1;
    }

    @Override
    public int getDevBigIconNewRid() {
        return R.drawable.dev_icon_inducation1;
    }

    @Override
    public int getDevIconNewRid() {
        return R.drawable.dev_icon_inducation;
    }

    @Override
    public boolean hasPushAlarm() {
        return true;
    }

    @Override
    public int getLnkgModuleType() {
        return 1;
    }

}
