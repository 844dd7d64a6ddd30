/*
 * Presents a thermostat whose state lives in a KxmThermost record at dev.com_udp_info.device_info,
 * reached through getKxmThermostInfo. That record drives the power status, the green or gray
 * description color, and the mode and temperature text. buildDescText builds that text for
 * getDevDescText, getLabelDevDesc and getDevMainDesc, which leaves out the room temperature, and
 * an empty result makes each of them fall back to the superclass text. Power commands go through
 * CLib.ClKxmTherCtrl, where 0 means success. When buildDeviceData runs on a device with UDP info
 * but no record, it installs a default one, so these getters see data instead of null.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.KxmThermost;
import com.ixnezo.clib.Slave;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.common.CommSoundHelper;
import com.galmevo.eplug.EplugModInfoActivity;
import com.galmevo.thermost.ThermostTabActivity;
import com.galmevo.thermost.VRVCtrlActivity;
import com.galmevo.thermost.VRVTimerEditActivity;
import com.galmevo.useranalysis.UserAnalysisAgent;

import java.util.ArrayList;
import java.util.BitSet;

public class ThermostDev extends WuDev {
    public ThermostDev(int[] types, ArrayList<String> headers) {
        super(types, headers);
    }

    public ThermostDev(int[] types, int[][] extTypes, ArrayList<String> headers) {
        super(types, extTypes, headers);
    }

    @Override
    public int getDevIconRid() {
        return R.drawable.img_list_kochem_therm;
    }

    @Override
    public int getDevIconNewRid() {
        return R.drawable.dev_icon_thermost;
    }

    @Override
    public int getDevBigIconNewRid() {
        return R.drawable.dev_icon_thermost1;
    }

    @Override
    public int getLnkgType() {
        return 0;
    }

    @Override
    public int getAppliType() {
        return 2;
    }

    @Override
    public int getDevAttribute() {
        return 1;
    }

    @Override
    public int getCategory() {
        return 1;
    }

    @Override
    public int getGroupNameRid() {
        return R.string.slave_gwcd_thermost;
    }

    @Override
    public int getGroupTitleRid() {
        return R.string.slave_gwcd_thermost;
    }

    @Override
    public int getGroupIconRid() {
        return R.drawable.group_icon_thermost;
    }

    @Override
    public int getDevListTabColorRid() {
        return R.color.tab_color_wukong;
    }

    @Override
    public int getCategoryColor(Context ctx) {
        return ctx.getResources().getColor(R.color.thermost_green);
    }

    @Override
    public boolean isSupportGroup() {
        return true;
    }

    @Override
    public WuGroup getDevGroup() {
        return WuGroup.GROUP_THERMOST;
    }

    @Override
    public boolean checkData(DevInfo dev) {
        if (getSubDevInfo(dev) == null)
            return false;
        return true;
    }

    @Override
    public boolean isSubDevInfoValid(DevInfo dev) {
        // Valid means only that a device_info object exists; its type is not checked here.
        return dev != null && dev.com_udp_info != null && dev.com_udp_info.device_info != null;
    }

    @Override
    public boolean isSupportSetPower() {
        return true;
    }

    @Override
    public int getPowerStat(DevInfo dev) {
        // Returns 0 for on and 1 for off, and 2 when no thermostat record is available yet.
        KxmThermost kxm_thermost_inf = getKxmThermostInfo(dev);
        if (kxm_thermost_inf != null) {
            if (kxm_thermost_inf.onoff) {
                return 0;
            } else {
                return 1;
            }
        }
        return 2;
    }

    @Override
    public boolean setDevOpen(DevInfo dev, boolean op) {
        if (null == dev || !dev.isDevOnline())
            return false;
        // Command byte 1 carries the power value, 1 for on and 0 for off. Only a return of 0 from
        // the library counts as success.
        int ret = CLib.ClKxmTherCtrl(dev.handle, (byte) 1,
                (byte) (op ? 1 : 0));
        return (ret == 0);
    }

    @Override
    public boolean isDevOpen(DevInfo dev) {
        // Reads the last reported onoff flag without checking whether the device is online, unlike
        // setDevOpen.
        if (dev != null) {
            KxmThermost kxm_thermost_inf = getKxmThermostInfo(dev);
            if (kxm_thermost_inf != null)
                return kxm_thermost_inf.onoff;
        }
        return false;
    }

    /**
     * Returns an empty string for a null, offline or unreported device, and callers treat empty as
     * the cue to use the superclass text. A mode outside the switch adds no mode text, so the
     * result is also empty when withRoomTemp is false.
     */
    private String buildDescText(Context ctx, DevInfo dev, boolean withRoomTemp) {
        String desc = "";
        KxmThermost kxm_thermost_inf = getKxmThermostInfo(dev);
        if (dev != null && dev.is_online && kxm_thermost_inf != null) {
            if (kxm_thermost_inf.onoff) {
                // mode: 1 cooling, 2 fan heating, 3 water heating, 4 heating
                switch (kxm_thermost_inf.mode) {
                    case 1: {
                        StringBuffer strBuffer = new StringBuffer(ctx.getResources().getString(
                                R.string.eq_air_btn_cold));
                        strBuffer.append(" " + MyUtils.getDisplayTemp(ctx, kxm_thermost_inf.setting_temp)).append(MyUtils.getTempUintString(ctx));
                        desc = strBuffer.toString();
                    }
                    break;
                    case 4: {
                        StringBuffer strBuffer = new StringBuffer(ctx.getResources().getString(
                                R.string.thermost_btn_hot));
                        strBuffer.append(" " + MyUtils.getDisplayTemp(ctx, kxm_thermost_inf.setting_temp)).append(MyUtils.getTempUintString(ctx));
                        desc = strBuffer.toString();
                    }
                    break;
                    case 3: {
                        StringBuffer strBuffer = new StringBuffer(ctx.getResources().getString(
                                R.string.thermost_btn_water_hot));
                        strBuffer.append(" " + MyUtils.getDisplayTemp(ctx, kxm_thermost_inf.setting_temp)).append(MyUtils.getTempUintString(ctx));
                        desc = strBuffer.toString();
                    }
                    break;
                    case 2: {
                        StringBuffer strBuffer = new StringBuffer(ctx.getResources().getString(
                                R.string.thermost_btn_fan_hot));
                        strBuffer.append(" " + MyUtils.getDisplayTemp(ctx, kxm_thermost_inf.setting_temp)).append(MyUtils.getTempUintString(ctx));
                        desc = strBuffer.toString();
                    }
                    break;
                    default:
                        break;
                }
            } else {
                desc = ctx.getString(R.string.v3_board_power_down);
            }

            // The indoor-temperature string plus the unit forms the format pattern, and the
            // display room temperature fills it. It is appended even when the device is off, so an
            // off device reads as the power-down text followed by the room temperature.
            if (withRoomTemp) {
                desc += String.format(ctx.getString(R.string.v3_list_indoor_temp)
                        + MyUtils.getTempUintString(ctx), MyUtils.getDisplayTemp(ctx, kxm_thermost_inf.room_temp));
            }
        }
        return desc;
    }

    @Override
    public String getDevDescText(Context ctx, DevInfo dev) {
        // Includes the room temperature, and falls back to the superclass only when no thermostat
        // text could be built.
        String descText = buildDescText(ctx,dev,true);
        return TextUtils.isEmpty(descText) ? super.getDevDescText(ctx, dev) : descText;
    }

    @Override
    public BitSet getSlideActions(DevInfo dev) {
        BitSet res = super.getSlideActions(dev);
        // Keeps the superclass bits and adds bit 5 only for an online device whose version is not
        // flagged low.
        if (dev != null && dev.isDevOnline() && !dev.isDevVersionLow()) {
            res.set(5);
        }
        return res;
    }

    @Override
    public SpannableStringBuilder getDevDescTextAndColor(Context ctx, DevInfo dev) {
        // A non-null superclass result wins. Otherwise the whole text gets one span in the color
        // from getDevDescColor.
        SpannableStringBuilder res = super.getDevDescTextAndColor(ctx, dev);
        if (res == null) {
            StringBuffer sb = new StringBuffer();
            sb.append(getDevDescText(ctx, dev));
            int start = 0;
            int end = sb.length();
            res = new SpannableStringBuilder(sb);
            ForegroundColorSpan blueSpan = new ForegroundColorSpan(getDevDescColor(ctx, dev));
            res.setSpan(blueSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return res;
    }

    @Override
    public int getDevDescColor(Context ctx, DevInfo dev) {
        int res_id = 0;
        // Green for on and gray for off, chosen only when the device is logged in, online and has
        // a thermostat record. Otherwise res_id stays 0 and the communication-status color is
        // used.
        if (dev != null && dev.is_login && dev.is_online) {
            KxmThermost kxm_thermost_inf = getKxmThermostInfo(dev);
            if (kxm_thermost_inf != null && kxm_thermost_inf.onoff) {
                res_id = R.color.green;
            } else if (kxm_thermost_inf != null && !kxm_thermost_inf.onoff) {
                res_id = R.color.read_gray;
            }
        }
        if (0 == res_id)
            res_id = getDevCommStatusColor(dev);
        return ctx.getResources().getColor(res_id);
    }

    /**
     * 获取设备具体设置信息
     */
    public static KxmThermost getKxmThermostInfo(DevInfo dev) {
        // Each link of the chain is null-checked, so a device that has not reported gives null
        // instead of an exception. The cast expects device_info to hold a KxmThermost.
        if (dev == null || dev.com_udp_info == null || dev.com_udp_info.device_info == null)
            return null;
        return (KxmThermost) dev.com_udp_info.device_info;
    }


    @Override
    public int getScanDevDescRid() {
        return R.string.slave_gwcd_thermost;
    }

    @Override
    public void gotoControlPage(BaseActivity ctx, Bundle b) {
        // Records the visit through UserAnalysisAgent before opening ThermostTabActivity with the
        // caller's bundle.
        UserAnalysisAgent.Dev.kxmThermost(ctx);
        Intent newdevIntent = new Intent();
        newdevIntent.setClass(ctx, ThermostTabActivity.class);
        newdevIntent.putExtras(b);
        ctx.startActivity(newdevIntent);
    }

    @Override
    public boolean gotoGroupControlPage(BaseActivity ctx, DevInfo dev, Bundle b) {
        UserAnalysisAgent.Dev.kxmThermost(ctx);
        // Group control opens VRVCtrlActivity instead of the tab page used for a single device.
        gotoSpecificPage(ctx, b, VRVCtrlActivity.class);
        return true;
    }

    @Override
    public void gotoSmartconfigNextPage(BaseActivity ctx, Bundle b) {
        Intent newdevIntent = new Intent();
        newdevIntent.putExtras(b);
        newdevIntent.setClass(ctx, EplugModInfoActivity.class);
        ctx.startActivity(newdevIntent);
    }

    @Override
    public int getUpgradeTipRid() {
        return R.string.v3_dev_upgrate_desc;
    }

    @Override
    public boolean setPower(DevInfo dev, boolean op) {
        int ret;
        // Sends the same power command as setDevOpen but without its null and online checks, so
        // dev must be non-null.
        if (op) {
            ret = CLib.ClKxmTherCtrl(dev.handle, (byte) 1,
                    (byte) 1);
        } else {
            ret = CLib.ClKxmTherCtrl(dev.handle, (byte) 1,
                    (byte) 0);
        }
        return (ret == 0);
    }

    @Override
    public void setPowerEffect(SoundUtls sound, boolean onoff) {
        if (onoff) {
            CommSoundHelper.getInstance().playSound(3);
        } else {
            CommSoundHelper.getInstance().playSound(2);
        }
    }

    @Override
    public Class<?> getControlPageClass(@NonNull Bundle bd) {
        // Always returns ThermostTabActivity whatever the bundle holds, which is the page
        // gotoControlPage opens.
        return ThermostTabActivity.class;
    }

    @Override
    public SpannableString getDevMainDesc(DevInfo dev) {
        // The room temperature is left out here and shown by getDevMoreDesc instead. The
        // application context is used because no context is passed in.
        String descText = buildDescText(CLibApplication.getAppContext(), dev, false);
        String text = TextUtils.isEmpty(descText) ? super.getDevDescText(CLibApplication.getAppContext(), dev) : descText;
        return new SpannableString(text);
    }

    @Override
    public SpannableString getDevMoreDesc(DevInfo dev) {
        SpannableString spannableString;
        Context ctx = CLibApplication.getAppContext();
        if (dev != null && dev.is_online) {
            KxmThermost kxm_thermost_inf = getKxmThermostInfo(dev);
            if (kxm_thermost_inf != null) {
                // The text is the placeholder, a space, the display room temperature and its unit.
                // The icon is tinted with the black_20 color and sized to 14 dp square through
                // dip2px.
                String iconText = "room";
                int color = ctx.getResources().getColor(R.color.black_20);
                String tempDescString = iconText + " " + MyUtils.getDisplayTemp(ctx, kxm_thermost_inf.room_temp) + MyUtils.getTempUintString(ctx);
                spannableString = new SpannableString(tempDescString);
                Drawable drawable = ctx.getResources().getDrawable(
                        R.drawable.list_roomteper_icon);
                drawable = DrawableCompat.wrap(drawable);
                DrawableCompat.setTintList(drawable, ColorStateList.valueOf(color));
                drawable.setBounds(0, 0, MyUtils.dip2px(ctx, 14), MyUtils.dip2px(ctx, 14));
                // the icon replaces the "room" placeholder text
                ImageSpan tempDescImageSpan = new ImageSpan(drawable);
                spannableString.setSpan(tempDescImageSpan, 0, iconText.length(),
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                return spannableString;
            }
        }
        // Offline devices and devices without a thermostat record get an empty string instead of
        // null.
        spannableString = new SpannableString("");
        return spannableString;
    }

    @Override
    public SpannableString getLabelDevDesc(Context ctx, DevInfo dev) {
        // Gives the same text as getDevDescText, room temperature included, wrapped as a plain
        // SpannableString.
        String descText = buildDescText(ctx,dev,true);
        String text = TextUtils.isEmpty(descText) ? super.getDevDescText(ctx, dev) : descText;
        return new SpannableString(text);
    }

    @Override
    public int getLauncherDrawableRes(int onlineDevCount) {
        // Returns the same drawable for any online device count.
        return R.drawable.ic_launcher_aircon_center_drawable;
    }

    @Override
    public TimerApi getTimerApi(DevInfo dev) {
        // The device's com_udp_info serves as the timer interface, or null when the device has
        // none. dev itself must be non-null.
        return dev.com_udp_info != null ? dev.com_udp_info : null;
    }

    @Override
    @Nullable
    public Class<?> getTimerEditPageClass(){
        return VRVTimerEditActivity.class;
    }

    @Override
    public void buildDeviceData(@Nullable DevInfo dev, @Nullable Slave subDev) {
        super.buildDeviceData(dev, subDev);
        // fill in default thermostat data when the device has not reported any
        KxmThermost thermost = getKxmThermostInfo(dev);
        // Only a device with UDP info but no device_info gets the default record, with a setting
        // temperature of 16. An existing record is never replaced, and afterwards
        // getKxmThermostInfo returns the new object.
        if (dev != null && dev.com_udp_info != null && thermost == null) {
            thermost = new KxmThermost();
            thermost.setting_temp = 16;
            dev.com_udp_info.device_info = thermost;
        }
    }
}
