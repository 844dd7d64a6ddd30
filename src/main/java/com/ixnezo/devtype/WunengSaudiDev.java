/*
 * Describes a plug whose state is held in com_udp_info.device_info, cast to EplugOEMInfo, instead
 * of DevInfo.eplug. Power state, the open check, status text and colour all read info.onoff.
 * Switching goes through CLib.ClEoSetOnoff, while setPower and group control return false. Energy
 * and timer APIs are com_udp_info itself, each gated by a support flag. Two static helpers find a
 * DevInfo by handle, either through the native lookup or through the user manager, and pull the
 * OEM info from it.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.EplugOEMInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.typeapis.ElecApi;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.SystemInfo;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.eplug.EplugModInfoActivity;
import com.galmevo.eplug.saudi.SaudiEplugControlActivity;
import com.galmevo.pdc.jcx.PdcJCXExceptions;

import java.util.ArrayList;

/**
 * 沙特插座
 */
@Deprecated
public class WunengSaudiDev extends WuDev {

    public WunengSaudiDev(int[] types, ArrayList<String> headers) {
        super(types, headers);
    }

    public WunengSaudiDev(int[] types, int[][] extTypes, ArrayList<String> headers) {
        super(types, extTypes, headers);
    }


    @Override
    public int getDevIconRid() {
        return R.drawable.dev_eplug;
    }

    @Override
    public int getDevBigIconNewRid() {
        return R.drawable.dev_icon_wuneng1;
    }

    public int getSwitchImage(boolean isOn) {
        return isOn ? R.drawable.eplug_btn_power_on : R.drawable.eplug_btn_power_off;
    }

    @Override
    public int getDevIconNewRid() {
        return R.drawable.dev_icon_wuneng;
    }

    @Override
    public int getDevListTabColorRid() {
        return R.color.tab_color_wuneng;
    }

    @Override
    public int getLnkgType() {
        return 0;
    }

    @Override
    public boolean isSupportGroup() {
        return false;
    }

    @Override
    public int getAppliType() {
        return 4;
    }

    @Override
    public int getCategory() {
        return 2;
    }

    @Override
    public int getCategoryColor(Context context) {
        return context.getResources().getColor(R.color.dev_category_wuneng);
    }

    @Override
    public int getDevAttribute() {
        return 1;
    }

    @Override
    public int getUpgradeTipRid() {
        return R.string.v3_dev_upgrate_desc;
    }

    /**
     * Valid exactly when getSubDevInfo returns non-null for this device.
     */
    @Override
    public boolean checkData(DevInfo dev) {
        if (getSubDevInfo(dev) != null) {
            return true;
        }
        return false;
    }

    /**
     * Needs the whole chain dev, com_udp_info and device_info to be non-null.
     */
    @Override
    public boolean isSubDevInfoValid(DevInfo dev) {
        if (dev != null && dev.com_udp_info != null && dev.com_udp_info.device_info != null) {
            return true;
        }
        return false;
    }

    /**
     * Returns 0 for on, 1 for off and 2 when the info chain is missing. The cast expects
     * device_info to be an EplugOEMInfo.
     */
    @Override
    public int getPowerStat(DevInfo dev) {
        if (dev != null && dev.com_udp_info != null && dev.com_udp_info.device_info != null) {
            EplugOEMInfo info = (EplugOEMInfo) dev.com_udp_info.device_info;
            return info.onoff ? 0 : 1;
        } else {
            return 2;
        }
    }

    /**
     * Uses the is_online field directly. A missing info chain reads as not open.
     */
    @Override
    public boolean isDevOpen(DevInfo dev) {
        if (dev != null && (dev.com_udp_info != null) && dev.com_udp_info.device_info != null) {
            EplugOEMInfo info = (EplugOEMInfo) dev.com_udp_info.device_info;
            return dev.is_online && info.onoff;
        }
        return false;
    }

    /**
     * Success means the device is online and ClEoSetOnoff returned 0.
     */
    @Override
    public boolean setDevOpen(DevInfo dev, boolean open) {
        return dev != null && dev.isDevOnline() && CLib.ClEoSetOnoff(dev.handle, open) == 0;
    }

    /**
     * Power setting is not offered for this type; see isSupportSetPower.
     */
    @Override
    public boolean setPower(DevInfo dev, boolean power) {
        return false;
    }

    /**
     * Warn colour is used when the network state is -1, dev is null, or last_err is non-zero and
     * at most 14. Example: last_err 3 gives warn, while 0 or 20 goes on to the next check. There,
     * a logged-in, online device whose OEM info reports on is green, and anything else is gray.
     */
    @Override
    public int getDevDescColor(Context context, DevInfo dev) {
        int grayColor = context.getResources().getColor(R.color.read_gray);
        int warnColor = context.getResources().getColor(R.color.air_plug_list_statu_warn);
        int greenColor = context.getResources().getColor(R.color.green);
        if (SystemInfo.getInstance().netState != -1
                && dev != null
                && (dev.last_err == 0 || dev.last_err > 14)
                ) {
            if (dev.is_login && dev.is_online) {
                EplugOEMInfo info = (EplugOEMInfo) getSubDevInfo(dev);
                if (info != null && info.onoff) {
                    return greenColor;
                }
            }
            return grayColor;
        }

        return warnColor;
    }

    /**
     * Same fallback as WunengDev: the whole text gets a single colour span when the base class
     * returns null.
     */
    @Override
    public SpannableStringBuilder getDevDescTextAndColor(Context context, DevInfo dev) {
        SpannableStringBuilder builder = super.getDevDescTextAndColor(context, dev);
        if (builder == null) {
            StringBuffer sb = new StringBuffer();
            String text = getDevDescText(context, dev);
            sb.append(text);
            int textLength = sb.length();
            builder = new SpannableStringBuilder(sb);
            builder.setSpan(new ForegroundColorSpan(getDevDescColor(context, dev)), 0, textLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    /**
     * With OEM info present, an online device shows on or off and an offline one shows the offline
     * string. Without the info it falls back to the base text.
     */
    @Override
    public String getDevDescText(Context context, DevInfo dev) {
        String text;
        if (dev != null && (dev.com_udp_info != null) && dev.com_udp_info.device_info != null) {
            EplugOEMInfo info = (EplugOEMInfo) dev.com_udp_info.device_info;
            if (dev.is_online) {
                if (info.onoff) {
                    text = context.getString(R.string.eplug_power_on);
                } else {
                    text = context.getString(R.string.eplug_power_off);
                }
            } else {
                text = context.getString(R.string.sys_dev_state_offline);
            }
        } else {
            text = super.getDevDescText(context, dev);
        }
        return text;
    }

    /**
     * Returns com_udp_info as the energy API only when is_suppport_elec_stat is set, and null
     * otherwise.
     */
    @Override
    public ElecApi getElecApi(DevInfo dev) {
        if (dev.com_udp_info != null && dev.com_udp_info.is_suppport_elec_stat) return dev.com_udp_info;

        return null;
    }

    /**
     * Timer access is given only when is_support_period_timer is set on com_udp_info.
     */
    @Override
    public TimerApi getTimerApi(DevInfo dev) {
        if (dev.com_udp_info != null && dev.com_udp_info.is_support_period_timer)
            return dev.com_udp_info;

        return null;
    }

    @Override
    public WuGroup getDevGroup() {
        return WuGroup.GROUP_WUNENG;
    }

    @Override
    public int getGroupNameRid() {
        return R.string.slave_101;
    }

    /**
     * Returns 0, meaning no group icon resource.
     */
    @Override
    public int getGroupIconRid() {
        return 0;
    }

    @Override
    public int getGroupTitleRid() {
        return R.string.equipment_type_plug;
    }

    /**
     * Returns false and opens no page.
     */
    @Override
    public boolean gotoGroupControlPage(BaseActivity context, DevInfo dev, Bundle bundle) {
        return false;
    }

    @Override
    public void gotoSmartconfigNextPage(BaseActivity context, Bundle bundle) {
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setClass(context, EplugModInfoActivity.class);
        context.startActivity(intent);
    }

    @Override
    public Class<?> getHistoryActivity() {
        return PdcJCXExceptions.class;
    }

    /**
     * Opens the Saudi control page with the caller's extras. Unlike WunengDev, it records no
     * analytics.
     */
    @Override
    public void gotoControlPage(BaseActivity context, Bundle bundle) {
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setClass(context, SaudiEplugControlActivity.class);
        context.startActivity(intent);
    }

    @Override
    public boolean isSupportSetPower() {
        return false;
    }

    /**
     * With isCurDev true, the handle is looked up in the native library. Otherwise the user owning
     * the handle is found and its master device is returned, or null when no user matches.
     */
    public static DevInfo getDevInfo(boolean isCurDev, int handle) {
        DevInfo info = null;
        if (isCurDev) {
            info = CLib.DevLookup(handle);
        } else {
            UserInfo userInfo = UserManager.sharedUserManager().findUserByHandle(handle);
            if (userInfo != null) {
                info = userInfo.getMasterDeviceInfo();
            }
        }
        return info;
    }

    /**
     * Returns null when no device is found or its com_udp_info or device_info is missing.
     * Otherwise it returns device_info cast to EplugOEMInfo.
     */
    public static EplugOEMInfo getEplugOEMInfo(boolean isCurDev, int handle) {
        DevInfo info = getDevInfo(isCurDev, handle);
        if (info != null && info.com_udp_info != null && info.com_udp_info.device_info != null) {
            return (EplugOEMInfo) info.com_udp_info.device_info;
        }
        return null;
    }

}
