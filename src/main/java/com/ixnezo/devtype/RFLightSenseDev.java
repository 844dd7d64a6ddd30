/*
 * Describes a radio light-sensor slave device for the device list. It looks up the sensor's
 * current state from the device handle and turns that state into status text, a warning colour,
 * battery checks and alarm flags. Every state-reading method goes through getState, which returns
 * null whenever a link in the lookup is missing. Each caller treats that null as offline or
 * unknown. Control calls send nothing to the device; opening the device brings up the G1 panel
 * activity for its handle.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.LightSense;
import com.ixnezo.clib.LightSenseState;
import com.ixnezo.clib.RFDevStatu;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Config;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.rf.g1.G1PanelActivity;
import com.galmevo.rf.sc.SensorTab;
import com.galmevo.useranalysis.UserAnalysisAgent;

import java.util.ArrayList;

public class RFLightSenseDev extends RFSlaveDev {

    public RFLightSenseDev(int[] types, ArrayList<String> headers) {
        super(types, headers);
    }

    public RFLightSenseDev(int[] types, int[][] extTypes, ArrayList<String> headers) {
        super(types, extTypes, headers);
    }

    @Override
    public boolean isPowerFull(DevInfo info) {
        // When there is no state or the device is offline, the battery counts as full so no
        // low-power hint appears. Readings above 100 are full unless exactly 103, and lower
        // readings are full from 15 up. For example, 120 is full, 103 is not, and 10 is not.
        LightSenseState state = getState(info);
        return state == null || !info.isDevOnline()
                || (state.battery > 100 ? 103 != state.battery : 15 <= state.battery);
    }

    @Override
    public String getDevDescText(Context context, DevInfo info) {
        // The parent's text wins; the sensor reading is built only when the parent returns null.
        String ret = super.getDevDescText(context, info);
        if (ret == null) {
            LightSenseState state = getState(info);
            if (state != null) {
                StringBuffer stringBuffer = new StringBuffer();
                // Produces "<level label> <light_level>", e.g. a level of 3 gives the label
                // followed by " 3".
                stringBuffer.append(context.getString(R.string.rf_g1_level)).append(" ").append(state.light_level);
                ret = stringBuffer.toString();
            } else {
                ret = context.getString(R.string.sys_dev_state_offline);
            }
        }
        return ret;
    }

    @Override
    public int getDevDescColor(Context context, DevInfo info) {
        LightSenseState state = getState(info);
        // A missing state (lookup failed or wrong type) is shown in the warning colour instead of
        // the parent's colour.
        if (state == null) {
            return context.getResources().getColor(R.color.air_plug_list_statu_warn);
        }
        return super.getDevDescColor(context, info);
    }

    @Override
    public Class<?> getHistoryActivity() {
        return SensorTab.class;
    }

    @Override
    public int getLnkgType() {
        return 1;
    }

    @Override
    public WuGroup getDevGroup() {
        return WuGroup.GROUP_G1;
    }

    @Override
    public int getPowerStat(DevInfo dev) {
        return 0;
    }

    private LightSenseState getState(DevInfo info) {
        // Resolves the handle through UserManager, passing the phone-user flag from Config so the
        // lookup uses the current login mode.
        Slave s = (Slave) UserManager.getObjByHandle(info.handle, Config.getInstance(CLibApplication.getAppContext()).getAirPlugIsPhoneUser());
        if (s == null || s.rfdev == null || s.rfdev.dev_priv_data == null) {
            return null;
        }
        // only G1 light sensors (type 38) carry LightSense data
        if (s.rfdev.dev_type != RFDevStatu.D_T_LIGHT_SENSE) {
            return null;
        }
        // The cast is reached only after the type check above, so dev_priv_data is expected to
        // hold LightSense here.
        LightSense sense = (LightSense) s.rfdev.dev_priv_data;
        return sense != null ? sense.stat : null;
    }

    @Override
    public int hasAlarm(DevInfo info) {
        if (info != null) {
            LightSenseState state = getState(info);
            // Raises an alarm only when obj_status is 2 and the battery reads 1–14 or exactly 103.
            // For example, 8 alarms, 0 does not, and 103 does.
            if (state != null && info.obj_status == 2
                    && (0 < state.battery && 15 > state.battery
                    || 103 == state.battery)) {
                return 1;
            }
        }
        return 0;
    }

    @Override
    public boolean setDevOpen(DevInfo info, boolean open) {
        // Nothing is sent to the device: the request reports success exactly when the device is
        // online.
        if (info != null && info.isDevOnline()) {
            return true;
        }
        return false;
    }


    @Override
    public boolean setPower(DevInfo info, boolean power) {
        return false;
    }

    @Override
    public int getCategoryColor(Context context) {
        return context.getResources().getColor(R.color.main_color);
    }

    @Override
    public int getAppliType() {
        return 3;
    }

    @Override
    public boolean isDevOpen(DevInfo info) {
        // Mirrors setDevOpen: a sensor counts as open whenever it is online.
        return info != null && info.isDevOnline();
    }

    @Override
    public int getDevAttribute() {
        return 0;
    }

    @Override
    public boolean isSupportGroup() {
        return true;
    }

    @Override
    public boolean hasPushAlarm() {
        return true;
    }

    @Override
    public int getLauncherDrawableRes(int position) {
        return R.drawable.ic_launcher_lighter_drawable;
    }

    @Override
    public boolean gotoGroupControlPage(BaseActivity curActivity, DevInfo devInfo, Bundle bd) {

        return false;
    }

    @Override
    public void gotoControlPage(BaseActivity curActivity, Bundle bd) {
        UserAnalysisAgent.Dev.mcbLightSensor(curActivity);
        Intent intent = new Intent(curActivity, G1PanelActivity.class);
        intent.putExtra("isShowHistory", false);
        // Bundle.getInt yields 0 when "handle" is absent; bd must be non-null or this line throws.
        int handle = bd.getInt("handle");
        intent.putExtra("handle", handle);
        curActivity.startActivity(intent);
    }

    @Override
    public int getDevInRFPageIconRid() {
        return R.drawable.dev_g1;
    }

    @Override
    public int getGroupNameRid() {
        return R.string.rf_g1_name;
    }

    @Override
    public int getGroupTitleRid() {
        return R.string.rf_g1_name;
    }

    @Override
    public int getGroupIconRid() {
        return R.drawable.group_icon_g1;
    }

    @Override
    public int getDevIconNewRid() {
        return R.drawable.dev_icon_g1;
    }

    @Override
    public int getDevBigIconNewRid() {
        return R.drawable.dev_icon_g11;
    }

    @Override
    public int getDevIconRid() {
        return R.drawable.dev_g1;
    }

    @Override
    public int getLnkgModuleType() {
        return 2;
    }

}
