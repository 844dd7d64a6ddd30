/*
 * Models an RF slave combining a door-open flag and an infrared defence flag, held in
 * InductionS6Info. Each DevInfo method resolves the handle to a Slave via UserManager and unwraps
 * that data, and a missing state is treated as offline or not armed. Description text, the alarm
 * and battery checks, defence control through CLib, and a "garrison" linkage snapshot all derive
 * from is_defence, is_door_open and battery. History is taken from the server with a single pipe
 * type, and isValidHisInfo filters each item by its ex_type and value.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.InductionS6Info;
import com.ixnezo.clib.RFDevStatu;
import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Config;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.rf.InfraredMagnetic2in1.InfrMagnetControlActivity;
import com.galmevo.rf.InfraredMagnetic2in1.InfrMagnetTabActivity;
import com.galmevo.useranalysis.UserAnalysisAgent;

import java.util.ArrayList;
import java.util.List;

public class RFInfrMagnet2in1Dev extends RFSlaveDev {
    private static final int NUM_1000 = 1000;

    public RFInfrMagnet2in1Dev(int[] types, ArrayList<String> headers) {
        super(types, headers);
    }

    public RFInfrMagnet2in1Dev(int[] types, int[][] extTypes, ArrayList<String> headers) {
        super(types, extTypes, headers);
    }

    /**
     * Unwraps the private data only when the RF type is the S6 2-in-1 type. Any null link or other
     * type gives null, so the cast is guarded.
     */
    private InductionS6Info getInfrMagnetInfo(Slave slave) {
        if (slave == null || slave.rfdev == null || slave.rfdev.dev_priv_data == null) {
            return null;
        }

        if (slave.rfdev.dev_type == RFDevStatu.D_T_S6_2IN1) {
            return (InductionS6Info) slave.rfdev.dev_priv_data;
        }
        return null;
    }

    /**
     * Resolves the handle with the phone-user flag from Config. info must be non-null because its
     * handle is dereferenced first.
     */
    private InductionS6Info getInfrMagnetState(DevInfo info) {
        Slave slave = (Slave) UserManager.getObjByHandle(info.handle, Config.getInstance(CLibApplication.getAppContext()).getAirPlugIsPhoneUser());
        return getInfrMagnetInfo(slave);
    }

    /**
     * Turns the defence flag into 1 or 0 for the "garrison" value of the linkage snapshot.
     */
    private int mapGuardStateToJson(boolean isGuard) {
        return isGuard ? 1 : 0;

    }

    @Override
    public JSONObject toJsonObject(Slave sla) {
        // Falls back to the parent snapshot when the state or dev_info is missing. Otherwise it
        // emits one "garrison" result from is_defence and a then_sn array built from the two
        // serials.
        InductionS6Info priv = getInfrMagnetInfo(sla);
        if (priv == null || sla.dev_info == null) {
            return super.toJsonObject(sla);
        }
        JSONObject jobj = new JSONObject();
        jobj.put("snapshot", 1);
        jobj.put("device", "door_sensor_v2");

        JSONObject then_result = buildConfig("garrison", mapGuardStateToJson(priv.is_defence));
        jobj.put("then_result", buildJsonArray(new JSONObject[]{then_result}));
        JSONArray then_sn = buildSlaveSnJson(sla.dev_info.sn, sla.sn);
        jobj.put("then_sn", then_sn);

        return jobj;
    }

    @Override
    public int getGroupNameRid() {
        return R.string.rf_infrmagnet_name;
    }

    @Override
    public int getGroupTitleRid() {
        return R.string.rf_infrmagnet_name;
    }

    @Override
    public int getGroupIconRid() {
        return R.drawable.group_icon_infrmagnet;
    }

    @Override
    public int getDevIconRid() {
        return R.drawable.img_rf_infrmagnet;
    }

    @Override
    public int getDevInRFPageIconRid() {
        return R.drawable.img_rf_infrmagnet_260;
    }

    @Override
    public int getDevBigIconNewRid() {
        return R.drawable.dev_icon_infrmagnet1;
    }

    @Override
    public int getDevIconNewRid() {
        return R.drawable.group_icon_infrmagnet;
    }

    @Override
    public WuGroup getDevGroup() {
        return WuGroup.GROUP_INDUCATION;
    }

    /**
     * Opens the tab activity directly with the caller's extras, after recording the analytics
     * event.
     */
    @Override
    public void gotoControlPage(BaseActivity activity, Bundle extra) {
        UserAnalysisAgent.Dev.mcb2in1(activity);
        Intent intent = new Intent();
        intent.setClass(activity, InfrMagnetTabActivity.class);
        intent.putExtras(extra);
        activity.startActivity(intent);
    }

    @Override
    public String getDevDescText(Context context, DevInfo di) {
        // Order of precedence: non-null parent text, then the display-stat online label, then the
        // combined state text, then the offline label. For example, door open with defence off
        // reads as the door-open label, two spaces, the infrared label, then the guard-closed
        // label.
        String ret = super.getDevDescText(context, di);
        if (ret == null) {
            if (isVarOnline(di)) {
                ret = context.getString(R.string.sys_dev_state_online);
            } else {
                InductionS6Info info = getInfrMagnetState(di);
                if (info != null) {
                    StringBuffer sb = new StringBuffer();
                    if (info.is_door_open) {
                        sb.append(context.getString(R.string.rf_infrmagnet_door_open));
                    } else {
                        sb.append(context.getString(R.string.rf_infrmagnet_door_close));
                    }
                    sb.append("  ").append(context.getString(R.string.rf_infrmagnet_infr));
                    if (info.is_defence) {
                        sb.append(context.getString(R.string.guard_open));
                    } else {
                        sb.append(context.getString(R.string.guard_close));
                    }
                    ret = sb.toString();
                } else {
                    ret = context.getString(R.string.sys_dev_state_offline);
                }
            }
        }
        return ret;
    }

    @Override
    public int getDevDescColor(Context context, DevInfo di) {
        // A missing state is shown in the warning colour, consistent with the offline description.
        if (getInfrMagnetState(di) == null) {
            return context.getResources().getColor(R.color.air_plug_list_statu_warn);
        }
        return super.getDevDescColor(context, di);
    }

    @Override
    public int getLauncherDrawableRes(int appliType) {
        return R.drawable.ic_launcher_infremagnet2in1_drawable;
    }

    @Override
    public int getDevAttribute() {
        return 2;
    }

    @Override
    public SpannableString getShortcutDevDesc(Context context, DevInfo devinfo) {
        // Defaults to the guard-closed label, and shows guard-open only for an online device whose
        // state has is_defence set.
        CharSequence str = context.getString(R.string.guard_close);
        if (devinfo != null && devinfo.isDevOnline()) {
            InductionS6Info info = getInfrMagnetState(devinfo);
            if (info != null && info.is_defence) {
                str = context.getString(R.string.guard_open);
            }
        }
        return new SpannableString(str);
    }

    @Override
    public boolean isDevOpen(DevInfo dev) {
        if (dev != null) {
            InductionS6Info bodyState = getInfrMagnetState(dev);
            if (bodyState != null) {
                return bodyState.is_defence;
            }
        }
        return false;
    }

    @Override
    public int hasAlarm(DevInfo info) {
        if (info != null) {
            InductionS6Info doorMagnetState = getInfrMagnetState(info);
            if (doorMagnetState != null) {
                // An alarm (1) needs obj_status 2 and a battery value of 1–14 or exactly 103. For
                // example, battery 5 gives 1, and battery 0 or 20 gives 0.
                if (info.obj_status == 2 && ((doorMagnetState.battery > 0 && doorMagnetState.battery < 15) || (doorMagnetState.battery == 103))) {
                    return 1;
                }
            }
        }
        return 0;
    }

    @Override
    public boolean hasPushAlarm() {
        return true;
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
        // dev must be non-null because the lookup reads its handle. When the device is offline or
        // has no state, the battery counts as full. Online, a battery of 14, 0 or 103 is not full,
        // and 15 or 100 is full.
        InductionS6Info info = getInfrMagnetState(dev);
        if (info != null && dev.isDevOnline()) {
            if (info.battery < 15 || info.battery == 103) {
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
     * Records the analytics event, then opens the control activity through gotoSpecificPage and
     * reports that it handled the request.
     */
    @Override
    public boolean gotoGroupControlPage(BaseActivity activity, DevInfo devinfo, Bundle extra) {
        UserAnalysisAgent.Dev.mcb2in1(activity);
        gotoSpecificPage(activity, extra, InfrMagnetControlActivity.class);
        return true;
    }

    @Override
    public boolean isSupportSetPower() {
        return false;
    }

    @Override
    public Class<?> getHistoryActivity() {
        return InfrMagnetTabActivity.class;
    }

    @Override
    public boolean compareTo(Object dev1, Object dev2) {
        if (dev1 == null || dev2 == null) {
            return false;
        }

        // Casts both arguments to Slave. The result is true only when the first has 2-in-1 state
        // equal to the second's.
        InductionS6Info host1 = getInfrMagnetInfo((Slave) dev1);
        InductionS6Info host2 = getInfrMagnetInfo((Slave) dev2);
        if (host1 != null) {
            return host1.equals(host2);
        }

        return false;
    }

    @Override
    public boolean setDevOpen(DevInfo dev, boolean open) {
        // Sends the common RF control with fixed bytes 0, 0, 1 and a mask of 1 to arm or 0 to
        // disarm. A nonzero return code, a null device or an offline device gives false.
        boolean ret = true;
        if (dev != null && dev.isDevOnline()) {
            byte controlMask = 0;
            if (open) {
                controlMask = 1;
            }
            int reason = CLib.ClRFDevComCtrl(dev.handle, (byte) 0, (byte) 0, (byte) 1, controlMask);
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
    public int getLnkgModuleType() {
        return 1;
    }

    @Override
    public List<Integer> getHisFromServerValidPipeType(int sla_hd) {
        // Server history for this device is requested for pipe type 1 only, whatever the handle.
        List<Integer> list = new ArrayList<Integer>();
        list.add(1);
        return list;
    }

    @Override
    public boolean supportHisFromServer(int sla_hd) {
        return true;
    }

    @Override
    public boolean isValidHisInfo(int pipe_type, RfCommHistoryItem mRfCommHistoryItem) {
        // A null item is rejected. For example, ex_type 2 accepts value 0 or 1 but not 2, ex_type
        // 0 accepts value 5 but not 0, and ex_type 1 or any ex_type above 4 is rejected.
        boolean ret = false;
        if (mRfCommHistoryItem != null) {
            switch (mRfCommHistoryItem.ex_type) {
                case 4:
                case 3:
                    // every value is accepted
                    ret = true;
                    break;
                case 2:
                    if (mRfCommHistoryItem.value == 0) {
                        ret = true;
                    } else if (mRfCommHistoryItem.value == 1) {
                        return true;
                    }
                    break;
                case 0:
                    // only a value of 0 is rejected
                    if (mRfCommHistoryItem.value != 0) {
                        ret = true;
                    }
                    break;

                default:
                    break;
            }

        }
        return ret;
    }

    /**
     * 判断红外磁2in1设备是否按显示状态视为在线。
     * 开启显示状态功能时，display_stat = 1显示为在线
     * @param dv 调用接口的设备类
     * @return 是否显示为在线
     */
    public boolean isVarOnline(DevInfo dv) {
        if (!Config.getInstance().is_support_dev_display_stat) {
            /* 配置选项，是否打开当前功能 */
            return false;
        }

        // A master device is online when display_stat is 1. A slave also needs status_valid to be
        // false, so a slave with display_stat 1 and valid status gives false. dv must be non-null
        // once the feature is on.
        if (!dv.is_slave) {
            return dv.display_stat == 1;
        } else {
            return dv.display_stat == 1 && !dv.status_valid;
        }

    }
}
