/*
 * Describes a thermostat-type device to the device list, shortcuts and control screens. It reads a
 * LinkonThermostatInfo from a DevInfo's com_udp_info.device_info and turns its stat fields into
 * description text, colours, power state and slide actions. It sends power changes through
 * CLib.ClLinkonCtrl and opens the Linkon activities. getLinkonThermostInfo is the shared accessor
 * every reader goes through. buildDevDescText holds the mode-and-temperature text that the list,
 * label and main descriptions reuse.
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
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.LinkonThermostatInfo;
import com.ixnezo.clib.LinkonThermostatStat;
import com.ixnezo.clib.Slave;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.common.CommSoundHelper;
import com.galmevo.eplug.EplugModInfoActivity;
import com.galmevo.linkon.LinkonControlActivity;
import com.galmevo.linkon.LinkonTabActivity;
import com.galmevo.useranalysis.UserAnalysisAgent;

import java.util.ArrayList;
import java.util.BitSet;

/**
 * Most getters return fixed resource ids or fixed codes. The behaviour that depends on data is in
 * the description, power and navigation methods below.
 */
public class LinkonDev extends WuDev {


    public LinkonDev(int[] types, int[][] extTypes, ArrayList<String> headers) {
        super(types, extTypes, headers);
    }

    public LinkonDev(int[] types, ArrayList<String> headers) {
        super(types, headers);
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
    public int getAppliType() {
        return 2;
    }

    @Override
    public int getLnkgType() {
        return 0;
    }

    @Override
    public int getDevBigIconNewRid() {
        return R.drawable.dev_icon_linkon1;
    }

    @Override
    public int getLauncherDrawableRes(int index) {
        return R.drawable.ic_launcher_linkon_drawable;
    }

    @Override
    public int getDevIconNewRid() {
        return R.drawable.dev_icon_linkon;
    }

    @Override
    public int getDevListTabColorRid() {
        return R.color.tab_color_wukong;
    }

    public int getDevIconRid() {
        return R.drawable.linkon_dev;
    }


    @Override
    public int getGroupIconRid() {
        return R.drawable.group_icon_linkon;
    }

    /**
     * 组件服务详情页中的标题
     */
    public int getGroupTitleRid() {
        return R.string.slave_gwcd_linkon;
    }

    @Override
    public int getGroupNameRid() {
        return R.string.slave_gwcd_linkon;
    }

    @Override
    public WuGroup getDevGroup() {
        return WuGroup.GROUP_LINKON;
    }

    @Override
    public boolean isSupportGroup() {
        return true;
    }

    @Override
    public boolean checkData(DevInfo devInfo) {
        return getSubDevInfo(devInfo) != null;
    }

    @Override
    public boolean isSubDevInfoValid(DevInfo devInfo) {
        if (devInfo == null || devInfo.com_udp_info == null || devInfo.com_udp_info.device_info == null) {
            return false;
        }
        return true;
    }

    @Override
    public void buildDeviceData(@Nullable DevInfo devInfo, @Nullable Slave slave) {
        super.buildDeviceData(devInfo, slave);
        if (devInfo != null && devInfo.com_udp_info.device_info == null) {
            LinkonThermostatInfo subInfo = new LinkonThermostatInfo();
            subInfo.stat = new LinkonThermostatStat();
            subInfo.stat.house_temp = 260;
            subInfo.stat.humidity = 50;
            devInfo.com_udp_info.device_info = subInfo;
        }
    }

    public static
    @Nullable
    LinkonThermostatInfo getLinkonThermostInfo(@Nullable DevInfo devInfo) {
        if (devInfo == null || devInfo.com_udp_info == null || devInfo.com_udp_info.device_info == null) {
            return null;
        }
        return (LinkonThermostatInfo) devInfo.com_udp_info.device_info;
    }

    /**
     * 根据工作模式获取设定温度，设备上报值的单位为0.1度
     */
    public static float getSettingTemp(LinkonThermostatInfo info) {
        short temp = info.stat.const_temp;
        switch (info.stat.work_mode) {
            case 1:
                temp = info.stat.save_temp;
                break;
            case 2:
                temp = info.stat.go_out_temp;
                break;
            case 0:
            default:
                break;
        }

        return temp / 10f;
    }

    /**
     * 获取设备描述，[模式 + 温度 +室内温度]
     *
     * @param context            上下文
     * @param info               设备信息
     * @param isShowHouseTemperature 是否需要拼接室内温度描述
     */
    private String buildDevDescText(Context context, DevInfo info, boolean isShowHouseTemperature) {
        String descText = "";
        LinkonThermostatInfo linkonThermostInfo = getLinkonThermostInfo(info);
        if (info != null && info.is_online && linkonThermostInfo != null) {
            StringBuffer strBuffer = new StringBuffer();
            // When powered, running_mode 0 and 1 give the hot or cold label followed by the
            // setting temperature and unit, mode 2 gives only the aeration label, and any other
            // mode leaves the text empty.
            if (linkonThermostInfo.stat.power) {
                float settingTemp = getSettingTemp(linkonThermostInfo);
                switch (linkonThermostInfo.stat.running_mode) {
                    case 0:
                        strBuffer.append(context.getResources().getString(R.string.eq_air_btn_hot));
                        strBuffer.append(" ").append(MyUtils.getDisplayTemp(context, settingTemp)).append(MyUtils.getTempUintString(context));
                        break;
                    case 1:
                        strBuffer.append(context.getResources().getString(R.string.eq_air_btn_cold));
                        strBuffer.append(" ").append(MyUtils.getDisplayTemp(context, settingTemp)).append(MyUtils.getTempUintString(context));
                        break;
                    case 2:
                        strBuffer.append(context.getResources().getString(R.string.eq_air_btn_aeration));
                        break;
                    default:
                        break;
                }
            } else {
                // When powered off, the buffer is replaced with the power-down string, so the
                // indoor-temperature part below can still be appended to it.
                strBuffer = new StringBuffer(context.getString(R.string.v3_board_power_down));
            }

            // 室内温度，根据情况可以决定是否显示.
            if (isShowHouseTemperature) {
                strBuffer.append("     " + context.getResources().getString(R.string.v3_list_indoor_temp_no_int));
                // The raw house_temp is in tenths, so 235 is shown as 23.5 before the unit string
                // is added.
                strBuffer.append(" ").append(MyUtils.getDisplayTemp(context, linkonThermostInfo.stat.house_temp / 10f)).append(MyUtils.getTempUintString(context));
            }
            descText = strBuffer.toString();
        } else {
            descText = super.getDevDescText(context, info);
        }
        return descText;
    }

    @Override
    public String getDevDescText(Context context, DevInfo info) {
        return buildDevDescText(context, info, true);
    }

    public SpannableString getLabelDevDesc(Context context, DevInfo info) {
        return new SpannableString(buildDevDescText(context, info, true));
    }

    @Override
    public SpannableString getDevMainDesc(DevInfo devInfo) {
        Context context = CLibApplication.getAppContext();
        if (devInfo != null && devInfo.isDevOnline()) {
            String devDescTextAndColor = buildDevDescText(context, devInfo, false);
            return new SpannableString(devDescTextAndColor);
        }
        return super.getDevMainDesc(devInfo);
    }

    @Override
    public SpannableStringBuilder getDevDescTextAndColor(Context context, DevInfo info) {
        SpannableStringBuilder out = super.getDevDescTextAndColor(context, info);
        if (out == null) {
            StringBuffer descText = new StringBuffer();
            String text = getDevDescText(context, info);
            descText.append(text);
            int textLength = descText.length();
            out = new SpannableStringBuilder(descText);
            int colorRes = getDevDescColor(context, info);
            out.setSpan(new ForegroundColorSpan(colorRes), 0, textLength,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return out;
    }

    @Override
    public SpannableString getDevMoreDesc(DevInfo info) {
        Context context = CLibApplication.getAppContext();
        LinkonThermostatInfo linkonThermostInfo = getLinkonThermostInfo(info);
        if (info != null && info.is_online && linkonThermostInfo != null) {
            int tintColor = context.getResources().getColor(R.color.black_20);
            String rawDesc = "room " + MyUtils.getDisplayTemp(context, linkonThermostInfo.stat.house_temp / 10f) + MyUtils.getTempUintString(context);
            SpannableString moreDesc = new SpannableString(rawDesc);
            Drawable icon = context.getResources().getDrawable(R.drawable.list_roomteper_icon);
            icon = DrawableCompat.wrap(icon);
            DrawableCompat.setTintList(icon, ColorStateList.valueOf(tintColor));
            icon.setBounds(0, 0, MyUtils.dip2px(context, 14), MyUtils.dip2px(context, 14));
            ImageSpan image = new ImageSpan(icon);
            moreDesc.setSpan(image, 0, "room".length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            return moreDesc;
        }
        return new SpannableString("");
    }

    @Override
    public int getDevDescColor(Context context, DevInfo info) {
        // colorRes holds a resource id until the last line, where it is resolved to a colour int.
        int colorRes = 0;
        if (info != null && info.is_login && info.is_online) {
            // Requires both is_login and is_online. Powered devices are green and unpowered ones
            // read_gray.
            LinkonThermostatInfo linkonThermostInfo = getLinkonThermostInfo(info);
            if (linkonThermostInfo != null && linkonThermostInfo.stat.power)
                colorRes = R.color.green;
            else if (linkonThermostInfo != null && !linkonThermostInfo.stat.power)
                colorRes = R.color.read_gray;
        }

        // Any other case, including missing thermostat info, falls back to the common status
        // colour id.
        if (colorRes == 0)
            colorRes = getDevCommStatusColor(info);
        return context.getResources().getColor(colorRes);
    }

    @Override
    public int getPowerStat(DevInfo info) {
        LinkonThermostatInfo linkonThermostInfo = getLinkonThermostInfo(info);
        return linkonThermostInfo == null ? 2 : (linkonThermostInfo.stat.power ? 0 : 1);
    }

    @Override
    public boolean setPower(DevInfo info, boolean open) {
        if (open) return CLib.ClLinkonCtrl(info.handle, (byte) 0, 1) == 0;
        return CLib.ClLinkonCtrl(info.handle, (byte) 0, 0) == 0;
    }

    @Override
    public void setPowerEffect(SoundUtls sound, boolean open) {
        if (open) {
            CommSoundHelper.getInstance().playSound(3);
        } else {
            CommSoundHelper.getInstance().playSound(2);
        }
    }

    @Override
    public int getCategoryColor(Context context) {
        return context.getResources().getColor(R.color.main_blue);
    }

    @Override
    public boolean gotoGroupControlPage(BaseActivity owner, DevInfo devInfo, Bundle extras) {
        UserAnalysisAgent.Dev.linkon(owner);
        gotoSpecificPage(owner, extras, LinkonControlActivity.class);
        return true;
    }

    @Override
    public SpannableString getShortcutDevDesc(Context ctx, DevInfo info) {
        String description = ctx.getString(R.string.v3_board_power_down);
        if (info != null && info.isDevOnline()) {
            LinkonThermostatInfo linkonThermostInfo = getLinkonThermostInfo(info);
            if (linkonThermostInfo != null) {
                StringBuffer descriptionBuffer = new StringBuffer();
                if (linkonThermostInfo.stat.power) {
                    float settingTemp = getSettingTemp(linkonThermostInfo);
                    switch (linkonThermostInfo.stat.running_mode) {
                        case 0:
                            descriptionBuffer.append(ctx.getResources().getString(R.string.eq_air_btn_hot));
                            descriptionBuffer.append(" ").append(MyUtils.getDisplayTemp(ctx, settingTemp)).append(MyUtils.getTempUintString(ctx));
                            break;
                        case 1:
                            descriptionBuffer.append(ctx.getResources().getString(R.string.eq_air_btn_cold));
                            descriptionBuffer.append(" ").append(MyUtils.getDisplayTemp(ctx, settingTemp)).append(MyUtils.getTempUintString(ctx));
                            break;
                        case 2:
                            descriptionBuffer.append(ctx.getResources().getString(R.string.eq_air_btn_aeration));
                            break;
                        default:
                            break;
                    }
                } else {
                    descriptionBuffer = new StringBuffer(ctx.getString(R.string.v3_board_power_down));
                }
                description = descriptionBuffer.toString();
            }
        }
        return new SpannableString(description);
    }

    @Override
    public Class<?> getControlPageClass(@NonNull Bundle extras) {
        return LinkonTabActivity.class;
    }

    @Override
    public void gotoControlPage(BaseActivity owner, Bundle extras) {
        UserAnalysisAgent.Dev.linkon(owner);
        Intent intent = new Intent();
        intent.setClass(owner, LinkonTabActivity.class);
        intent.putExtras(extras);
        owner.startActivity(intent);
    }

    @Override
    public int getUpgradeTipRid() {
        return R.string.v3_dev_upgrate_desc;
    }

    @Override
    public void gotoSmartconfigNextPage(BaseActivity owner, Bundle extras) {
        Intent intent = new Intent();
        intent.putExtras(extras);
        intent.setClass(owner, EplugModInfoActivity.class);
        owner.startActivity(intent);
    }

    @Override
    public boolean isDevOpen(DevInfo devInfo) {
        boolean open = false;
        if (devInfo != null && devInfo.isDevOnline()) {
            LinkonThermostatInfo linkonInfo = getLinkonThermostInfo(devInfo);
            if (linkonInfo != null && linkonInfo.stat != null) {
                open = linkonInfo.stat.power;
            }
        }
        return open;
    }

    @Override
    public boolean setDevOpen(DevInfo devInfo, boolean open) {
        if (devInfo == null || !devInfo.isDevOnline()) {
            return false;
        }
        if (CLib.ClLinkonCtrl(devInfo.handle, (byte) 0,
                open ? (byte) 0x01 : (byte) 0x00) != 0) {
            return false;
        }
        return true;
    }

    @Override
    public BitSet getSlideActions(DevInfo info) {
        BitSet actions = super.getSlideActions(info);
        if (info != null && info.isDevOnline() && !info.isDevVersionLow()) {
            actions.set(5);
        }
        return actions;
    }
}
