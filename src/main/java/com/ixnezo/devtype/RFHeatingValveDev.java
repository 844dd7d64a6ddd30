/*
 * Adapts RF heating valve slaves to the shared device-type interface by looking up each device's
 * HeatingValveStat through UserManager and turning it into list and shortcut text, an open state,
 * alarm and battery flags, and a close command. buildDeviceData seeds an empty HeatingValue so
 * that later lookups find a stat object. getHeatingValveStat is the single read path used by every
 * status method. Temperatures in the stat are held in tenths of a degree, so each comparison
 * multiplies the HeatingValveStat limits by 10 and each display divides by 10. Both navigation
 * methods record an analytics event before opening a heating page.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.HeatingValue;
import com.ixnezo.clib.HeatingValveStat;
import com.ixnezo.clib.HeatingValveTemp;
import com.ixnezo.clib.RFDevStatu;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.rf.heating.HeatingTimerEditActivity;
import com.galmevo.rf.heating.HeatingValveControlActivity;
import com.galmevo.rf.heating.HeatingValveTabActivity;
import com.galmevo.useranalysis.UserAnalysisAgent;

import java.util.ArrayList;

public class RFHeatingValveDev extends RFSlaveDev {

    protected RFHeatingValveDev(int[] types, @NonNull ArrayList<String> headers) {
        super(types,headers);
    }

    public RFHeatingValveDev (final int[] types, final int[][] extTypes, @NonNull final ArrayList<String> headers){
        super(types,extTypes,headers);
    }

    /**
     * Resolves the Slave for item.handle, using the phone-user setting from Config to pick the
     * object set, and returns its stat. It returns null when the slave, its RF data or its private
     * data is missing, or when the slave is not a heating valve type, and callers treat null as no
     * known status.
     */
    private HeatingValveStat getHeatingValveStat(DevInfo item){

        HeatingValveStat stat = null;

        Slave info = (Slave) UserManager.getObjByHandle(item.handle, Config.getInstance(CLibApplication.getAppContext()).getAirPlugIsPhoneUser());
        if (info == null || info.rfdev == null || info.rfdev.dev_priv_data == null )
            return stat;

        // only the heating valve device types carry HeatingValue data
        if (info.rfdev.dev_type != RFDevStatu.D_T_HEATING_VALVE && info.rfdev.dev_type != RFDevStatu.D_T_HEATING_VALVE_V2 && info.rfdev.dev_type != RFDevStatu.D_T_HEATING_VALVE_V3)
            return stat;

        HeatingValue data = (HeatingValue) info.rfdev.dev_priv_data;

        if(data != null && data.stat != null )
            stat = data.stat;

        return stat;
    }

    @Override
    public void buildDeviceData(@Nullable DevInfo devInfo, @Nullable Slave slave) {
        // The base build runs first. When the slave has no private data yet, a fresh HeatingValue
        // with an empty stat is attached so that getHeatingValveStat finds a non-null stat for
        // this slave.
        super.buildDeviceData(devInfo, slave);
        if (slave != null) {
            HeatingValue heat_valve_info = (HeatingValue) slave.rfdev.dev_priv_data;
            if (heat_valve_info == null) {
                heat_valve_info = new HeatingValue();
                heat_valve_info.stat = new HeatingValveStat();
                slave.rfdev.dev_priv_data = (Object) heat_valve_info;
            }
        }
    }

    @Override
    public int getPowerStat(DevInfo item) {
        return 0;
    }

    @Override
    public int getLnkgType() {
        return 0;
    }

    @Override
    public int getAppliType(){
        return 2;
    }

    @Override
    public int getDevAttribute() {
        return 0;
    }

    /**
     * The base text wins when it is non-null. Otherwise auto mode shows one label, manual mode
     * shows the manual label plus the set temperature or a min/max label, and a missing stat shows
     * offline.
     */
    @Override
    public String getDevDescText(Context ctx, DevInfo item) {
        String info = super.getDevDescText(ctx, item);

        if (info == null) {
            HeatingValveStat stat = getHeatingValveStat(item);
            if (stat != null){
                if(stat.mode) {
                    info = ctx.getString(R.string.heating_auto_mode);
                }else {
                    StringBuffer strbuf = new StringBuffer();
                    strbuf.append(ctx.getString(R.string.heating_manual));
                    strbuf.append(" ");
                    // manual_temp is in tenths, so the limits are scaled by 10. A value at or
                    // below the minimum, or at or above the maximum, shows a fixed label instead
                    // of a number.
                    if(stat.manual_temp<=HeatingValveStat.HEATING_TEMP_MIN*10) {
                        strbuf.append(ctx.getString(R.string.heating_temp_min));
                    }else if(stat.manual_temp>=HeatingValveStat.HEATING_TEMP_MAX*10) {
                        strbuf.append(ctx.getString(R.string.heating_temp_max));
                    }else {
                        // For example, manual_temp 215 becomes 21.5, is converted to the user's
                        // display unit by getDisplayTemp, and is rounded to one decimal before the
                        // unit string is appended.
                        float tmp= MyUtils.getFormat(MyUtils.getDisplayTemp(ctx, stat.manual_temp/10.0f),1).floatValue();
                        strbuf.append(tmp+MyUtils.getTempUintString(ctx));
                    }
                    info = strbuf.toString();
                }
            }else {
                info = ctx.getString(R.string.sys_dev_state_offline);
            }
        }

        return info;
    }

    @Override
    public int getDevIconRid() {
        return R.drawable.img_rf_heating;
    }

    @Override
    public int getDevBigIconNewRid() {
        return R.drawable.dev_icon_heating1;
    }

    @Override
    public int getDevIconNewRid() {
        return R.drawable.dev_icon_heating;
    }

    @Override
    public int getDevInRFPageIconRid() {
        return R.drawable.img_new_rfgwd_heating;
    }

    @Override
    public Class<?> getControlPageClass(@NonNull Bundle params) {
        return HeatingValveTabActivity.class;
    }

    /**
     * Uses the same wording as getDevDescText but never consults the base text. It defaults to the
     * power-down string and changes only for an online item with a stat, so an online item without
     * a stat still shows power-down.
     */
    @Override
    public SpannableString getShortcutDevDesc(Context ctx, DevInfo item) {
        HeatingValveStat stat = null;
        String info = ctx.getString(R.string.v3_board_power_down);

        if (item != null && item.isDevOnline()) {
            stat = getHeatingValveStat(item);
            if(stat != null) {
                if(stat.mode) {
                    info = ctx.getString(R.string.heating_auto_mode);
                }else {
                    StringBuffer strbuf = new StringBuffer();
                    strbuf.append(ctx.getString(R.string.heating_manual));
                    strbuf.append(" ");
                    if(stat.manual_temp<=HeatingValveStat.HEATING_TEMP_MIN*10) {
                        strbuf.append(ctx.getString(R.string.heating_temp_min));
                    }else if(stat.manual_temp>=HeatingValveStat.HEATING_TEMP_MAX*10) {
                        strbuf.append(ctx.getString(R.string.heating_temp_max));
                    }else {
                        float tmp=MyUtils.getFormat(MyUtils.getDisplayTemp(ctx, stat.manual_temp/10.0f),1).floatValue();
                        strbuf.append(tmp+MyUtils.getTempUintString(ctx));
                    }
                    info = strbuf.toString();
                }
            }
        }


        return new SpannableString(info);
    }

    @Override
    public int getGroupIconRid() {
        return R.drawable.group_icon_heating;
    }

    @Override
    public int getGroupNameRid() {
        return R.string.slave_heating;
    }

    @Override
    public int getGroupTitleRid() {
        return R.string.slave_heating;
    }

    /**
     * Open means online with a manual set temperature above the minimum. Mode is not checked, so
     * an auto-mode valve counts as open whenever its stored manual temperature is above the
     * minimum.
     */
    @Override
    public boolean isDevOpen(DevInfo item) {
        if(item == null) return false;

        if(item.isDevOnline() != true){
            return false;
        }
        HeatingValveStat stat = getHeatingValveStat(item);
        if(stat != null) {
            if (stat.manual_temp > HeatingValveStat.HEATING_TEMP_MIN * 10) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setDevOpen(DevInfo item, boolean isOpen) {
        boolean result = false;

        if(item == null) return false;

        if(item.isDevOnline() != true){
            return false;
        }
        HeatingValveStat stat = getHeatingValveStat(item);
        // Only closing is done here: opening would need a temperature to open to, so it reports
        // failure and sends nothing.
        if(stat == null || isOpen) return false;
        // Closing lowers the manual temperature to the minimum, scaled to tenths, and writes it
        // into the stat object. A value already at or below the minimum is kept as it is.
        if (stat.manual_temp > HeatingValveStat.HEATING_TEMP_MIN * 10) {
            stat.manual_temp = (short) (HeatingValveStat.HEATING_TEMP_MIN * 10.0F);
        }

        // The control call takes all three set points, so the heat and economy temperatures are
        // sent with their current values alongside the manual one.
        HeatingValveTemp temp = new HeatingValveTemp();
        temp.manual_temp = stat.manual_temp;
        temp.heat_temp = stat.heat_temp;
        temp.economy_temp = stat.economy_temp;

        // Success is reported only when the library call returns 0.
        if(CLib.ClHeatingValveTempCtrl(item.handle, temp)==0){
            result = true;
        }
        return result;
    }
    @Override
    public boolean setPower(DevInfo item, boolean isOn) {
        return false;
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
    public Class<?> getTimerEditPageClass() {
        return HeatingTimerEditActivity.class;
    }
    @Override
    public TimerApi getTimerApi(DevInfo devInfo) {
        return super.getTimerApi(devInfo);
    }

    /**
     * Returns an empty span unless the item is online, has a stat and has obj_status equal to 2.
     * In that case it shows a tinted 14dp room-temperature icon followed by current_temp in
     * display units; for example, 198 becomes 19.8 before unit conversion.
     */
    @Override
    public SpannableString getDevMoreDesc(DevInfo item)
    {
        Context ctx = CLibApplication.getAppContext();
        SpannableString temp_info = new SpannableString("");

        HeatingValveStat stat = item != null ? getHeatingValveStat(item) : null;
        if (item != null && item.is_online && stat != null && item.obj_status == 2) {
            int color = ctx.getResources().getColor(R.color.black_20);
            Float nowTemp = stat.current_temp/10.0f;
            String arg = "room"+MyUtils.getDisplayTemp(ctx, nowTemp)+MyUtils.getTempUintString(ctx);
            temp_info = new SpannableString(arg);
            Drawable rc = ctx.getResources().getDrawable(R.drawable.list_roomteper_icon);

            // The drawable is wrapped first so that DrawableCompat can apply the tint list.
            rc = DrawableCompat.wrap(rc);
            DrawableCompat.setTintList(rc, ColorStateList.valueOf(color));

            rc.setBounds(0, 0, MyUtils.dip2px(ctx, 14), MyUtils.dip2px(ctx, 14));
            // the "room" placeholder text is replaced by the room temperature icon
            ImageSpan imgspan = new ImageSpan(rc);
            temp_info.setSpan(imgspan,0,"room".length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return temp_info;
    }

    @Override
    public int getLauncherDrawableRes(int type) {
        return R.drawable.ic_launcher_steam_heat_drawable;
    }
    @Override
    public SpannableString getLabelDevDesc(Context ctx, DevInfo item) {
        SpannableString info = null;

        HeatingValveStat stat = item != null ? getHeatingValveStat(item) : null;
        if (item != null && item.isDevOnline() && stat != null) {
            SpannableStringBuilder strBD = new SpannableStringBuilder(super.getLabelDevDesc(ctx, item));
            // The indoor temperature is appended only when a stat is available for the online item.
            strBD.append(MyUtils.getDisplayIndoorTemp(ctx, stat.current_temp/10.0f));
            // toString keeps only the builder's text, so spans from the base label are not carried
            // into the result.
            info = new SpannableString(strBD.toString());
        }else {
            info = super.getLabelDevDesc(ctx, item);
        }
        return info;
    }
    @Override
    public WuGroup getDevGroup()
    {
        return WuGroup.GROUP_HEATING;
    }

    /**
     * Records the analytics event, then lets UIHelper open the heating control page with the given
     * params.
     */
    @Override
    public void gotoControlPage(BaseActivity ctx, Bundle params) {

        UserAnalysisAgent.Dev.mcbHeatingValve(ctx);

        UIHelper.showHeatingControlPage(ctx, params);
    }

    /**
     * Opens HeatingValveControlActivity through gotoSpecificPage and returns true to report that a
     * page was opened.
     */
    @Override
    public boolean gotoGroupControlPage(BaseActivity ctx, DevInfo devInfo, Bundle param) {

        UserAnalysisAgent.Dev.mcbHeatingValve(ctx);

        gotoSpecificPage(ctx, param, HeatingValveControlActivity.class);

        return true;
    }

    /**
     * Returns 1 when battery equals 103 or lies from 1 to 14. Any other value, including 0, or a
     * missing stat gives 0; for example, battery 10 warns and battery 0 does not.
     */
    @Override
    public int hasAlarm(DevInfo devInfo) {
        int warn_flag = 0;

        HeatingValveStat stat = getHeatingValveStat(devInfo);

        if (stat != null) {
            if (stat.battery == 103 || (stat.battery > 0 && stat.battery < 15)) {
                warn_flag = 1;
            }
        }


        return warn_flag;
    }

    /**
     * Reports not full only for an online device whose battery value is 103. A missing stat or an
     * offline device counts as full.
     */
    @Override
    public boolean isPowerFull(DevInfo devInfo) {
        boolean result = true;
        HeatingValveStat stat = getHeatingValveStat(devInfo);
        if (stat == null) return true;
        if(devInfo.isDevOnline() && stat.battery==103){
            result = false;
        }
        return result;
    }
}
