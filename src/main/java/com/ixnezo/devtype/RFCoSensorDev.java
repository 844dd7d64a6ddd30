/*
 * Describes an RF sensor slave for the device list. Its status text, colour, alarm level and
 * battery check all read a CommDetector, which getState takes from the Slave's rfdev private data
 * only when the device type is D_T_HMCO or D_T_WUAN_CO. The control page opens SensorTab with the
 * handle from the bundle, and group control is refused. There is no power switch: setPower returns
 * false, and open only means the device is online.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixnezo.clib.CommDetector;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFDevStatu;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Config;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.rf.sc.SensorTab;
import com.galmevo.useranalysis.UserAnalysisAgent;

import java.util.ArrayList;

public class RFCoSensorDev extends RFSlaveDev {

    public RFCoSensorDev(int[] types, ArrayList<String> headers) {
        super(types, headers);
    }

    public RFCoSensorDev(int[] types, int[][] extTypes, ArrayList<String> headers) {
        super(types, extTypes, headers);
    }

    @Override
    public int getLnkgType() {
        return 1;
    }

    @Override
    public int getLnkgModuleType() {
        return 1;
    }

    @Override
    public Class<?> getHistoryActivity() {
        return SensorTab.class;
    }

    @Override
    public int getGroupTitleRid() {
        return R.string.rf_smart_co_sensor;
    }

    @Override
    public int getDevIconRid() {
        return R.drawable.img_rf_co_sensor;
    }

    @Override
    public int getDevIconNewRid() {
        return R.drawable.dev_icon_co;
    }

    @Override
    public int getDevBigIconNewRid() {
        return R.drawable.dev_icon_co1;
    }

    @Override
    public int getDevInRFPageIconRid() {
        return R.drawable.img_new_rfgwd_cosensor;
    }

    @Override
    public int getGroupNameRid() {
        return R.string.rf_smart_co_sensor;
    }

    @Override
    public int getGroupIconRid() {
        return R.drawable.group_icon_co;
    }

    @Override
    public WuGroup getDevGroup() {
        return WuGroup.GROUP_CO;
    }

    @Override
    public int getAppliType() {
        return 1;
    }

    @Override
    public boolean isSupportGroup() {
        return true;
    }

    @Override
    public int getCategoryColor(Context context) {
        return context.getResources().getColor(R.color.main_color);
    }

    @Override
    public int getDevDescColor(Context context, DevInfo dev) {
        CommDetector subc = getState(dev);
        // Shows the warning colour when no detector state is available; otherwise the parent
        // decides.
        if (subc == null)
            return context.getResources().getColor(R.color.air_plug_list_statu_warn);
        return super.getDevDescColor(context, dev);
    }

    @Override
    public String getDevDescText(Context context, DevInfo dev) {
        // Text from the parent takes priority; the alarm text is built only when it returns null.
        String ret = super.getDevDescText(context, dev);
        if (ret == null) {
            CommDetector subc = getState(dev);
            // Missing state or stat is shown as connecting.
            if (subc == null || subc.stat == null) {
                ret = context.getString(R.string.sys_connecting);
            } else {
                final StringBuffer devDesc = new StringBuffer();
                // The pause flag is checked first, so there are four outcomes: paused with an
                // alarm, paused without one, an active alarm, or guarding.
                if (subc.stat.is_pause_alarm) {
                    if(subc.stat.is_alarm){
                        devDesc.append(context.getString(R.string.slave_rf_alarminfo_paused));
                    }else {
                        devDesc.append(context.getString(R.string.guard_desp_pause));
                    }
                } else {
                    if(subc.stat.is_alarm){
                        devDesc.append(context.getString(R.string.slave_rf_water_alarm));
                    }else {
                        devDesc.append(context.getString(R.string.guard_open));
                    }
                }
                ret = devDesc.toString();
            }
        }
        return ret;
    }

    @Override
    public void gotoControlPage(BaseActivity act, Bundle b) {
        // The analytics event is recorded before the page is started.
        UserAnalysisAgent.Dev.mcbCo(act);
        Intent it = new Intent(act, SensorTab.class);
        it.putExtra("isShowHistory", false);
        // Only the handle is forwarded; if the bundle has no "handle" key, Bundle.getInt gives 0.
        it.putExtra("handle", b.getInt("handle"));
        act.startActivity(it);
    }

    @Override
    public boolean gotoGroupControlPage(BaseActivity comact, DevInfo grpinfo, Bundle b) {
        return false;
    }

    @Override
    public int getPowerStat(DevInfo dev) {
        return 0;
    }

    @Override
    public boolean isDevOpen(DevInfo dev) {
        return dev != null && dev.isDevOnline();
    }

    @Override
    public boolean setDevOpen(DevInfo dev, boolean bOpen) {
        return dev != null && dev.isDevOnline();
    }

    @Override
    public boolean setPower(DevInfo dev, boolean bPowerOn) {
        return false;
    }

    @Override
    public int hasAlarm(DevInfo dev) {
        // Codes returned: 0 for none, 1 for low battery, 3 for an alarm and 4 for a paused alarm.
        // They are set only when state exists and obj_status is 2.
        int statu = 0;
        if (dev != null) {
            CommDetector subc = getState(dev);
            if (subc != null && subc.stat != null && dev.obj_status == 2) {
                // An alarm outranks battery, so an alarming sensor with a low battery still
                // returns 3 or 4.
                if (subc.stat.is_alarm) {
                    if (subc.stat.is_pause_alarm) {
                        statu = 4;
                    } else {
                        statu = 3;
                    }
                } else if (subc.stat.abc_battery == 103 || subc.stat.abc_battery > 0 && subc.stat.abc_battery < 15) {
                    statu = 1;
                }
            }
        }
        return statu;
    }

    @Override
    public boolean hasPushAlarm() {
        return true;
    }

    @Override
    public boolean isPowerFull(DevInfo dev) {
        // getState reads dev.handle, so dev must not be null here.
        CommDetector subc = getState(dev);
        if (subc == null || subc.stat == null) {
            return true;
        }
        // An offline sensor, or one with no state, counts as full. Online, a reading of exactly
        // 103 or below 15 counts as not full: 50 gives true and 10 gives false.
        if (dev.isDevOnline()) {
            return !(subc.stat.abc_battery == 103 ||
                    subc.stat.abc_battery < 15);
        } else {
            return true;
        }
    }

    @Override
    public int getDevAttribute() {
        return 0;
    }

    private CommDetector getState(DevInfo dev) {
        // The lookup is made with the phone-user flag from Config, and the result is cast to
        // Slave.
        Slave sub_info = (Slave) UserManager.getObjByHandle(dev.handle, Config.getInstance(CLibApplication.getAppContext()).getAirPlugIsPhoneUser());
        if (sub_info == null || sub_info.rfdev == null || sub_info.rfdev.dev_priv_data == null) {
            return null;
        }
        // The type check protects the cast: for any other device type the private data is not read
        // as a CommDetector, and null is returned.
        if (sub_info.rfdev.dev_type == RFDevStatu.D_T_HMCO || sub_info.rfdev.dev_type == RFDevStatu.D_T_WUAN_CO) {
            return (CommDetector) sub_info.rfdev.dev_priv_data;
        }
        return null;
    }

    @Override
    public int getLauncherDrawableRes(int nType) {
        return R.drawable.ic_launcher_co1_drawable;
    }
}
