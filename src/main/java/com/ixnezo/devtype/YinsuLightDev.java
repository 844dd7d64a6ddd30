/*
 * Defines the device type for a lamp family whose per-device state is a YinsuLampState, built on
 * WuDev. Fixed resources come from simple getters. Icons, power status and description text and
 * colour are read from the lamp state returned by getSubDevInfo. Power changes are written into
 * that state and sent with setLightState on the device handle. The page type decides which control
 * activity opens. buildDeviceData attaches a default lamp state when none is present and registers
 * it with RFLightUtils under the device serial.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.clib.YinsuLampState;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.RFLightUtils;
import com.ixnezo.utils.SoundUtls;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.CommSoundHelper;
import com.galmevo.eplug.EplugModInfoActivity;
import com.galmevo.useranalysis.UserAnalysisAgent;
import com.galmevo.yinsulight.YinsuLightControlActivity;
import com.galmevo.yinsulight.YinsuLightSingleCModeActivity;
import com.galmevo.yinsulight.YinsuLightTabActivity;
import com.galmevo.yinsulight.YinsuSmartSwitchActivity;

import java.util.ArrayList;

public class YinsuLightDev
        extends WuDev {

    public YinsuLightDev(int[] types, ArrayList<String> headers) {
        super(types, headers);
    }

    public YinsuLightDev(int[] types, int[][] extTypes, ArrayList<String> headers) {
        super(types, extTypes, headers);
    }

    @Override
    public int getDevIconRid() {
        return R.drawable.yinsu_img_light;
    }

    @Override
    public int getDevIconNewRid() {
        return R.drawable.dev_icon_light_yinshu;
    }

    @Override
    public int getDevBigIconNewRid() {
        return R.drawable.dev_icon_light_yinshu;
    }

    @Override
    public int getDevListTabColorRid() {
        return R.color.orange_warm;
    }

    @Override
    public int getAppliType() {
        return 3;
    }

    @Override
    public WuGroup getDevGroup() {
        return WuGroup.GROUP_LIGHT;
    }

    @Override
    public int getDevIconRid(DevInfo devInfo) {
        int ret;
        // The cast requires getSubDevInfo to hand back a YinsuLampState or null. Any other object
        // type throws ClassCastException here and in the other methods that cast the same way.
        YinsuLampState info = (YinsuLampState) getSubDevInfo(devInfo);
        if (null != info) {
            // The lamp type picks the small icon. For example, type 5 gives the switch image and
            // types 1, 3 and 7 give the RGB image.
            ret = getRFLightIcon(info.lamp_type);
        } else {
            ret = super.getDevIconRid(devInfo);
        }
        return ret;
    }

    @Override
    public int getDevBigIconNewRid(DevInfo devInfo) {
        int ret;
        YinsuLampState info = (YinsuLampState) getSubDevInfo(devInfo);
        if (null != info) {
            ret = getRFLightNewIcon(info.lamp_type);
        } else {
            ret = super.getDevBigIconNewRid(devInfo);
        }
        return ret;
    }

    @Override
    public boolean isSupportGroup() {
        return true;
    }

    @Override
    public int getPowerStat(DevInfo dev) {
        // The code returns 2 when there is no lamp state. Otherwise it returns 0 for powered on
        // and 1 for off, so a lamp with power true yields 0.
        int ret = 2;
        YinsuLampState info = (YinsuLampState) getSubDevInfo(dev);
        if (null != info) {
            ret = info.power ? 0 : 1;
        }
        return ret;
    }

    @Override
    public boolean setPower(DevInfo dev, boolean open) {
        boolean ret = false;
        YinsuLampState info = (YinsuLampState) getSubDevInfo(dev);
        if (null != info) {
            // Power is written into the cached state before sending. The state keeps the requested
            // value even when setLightState returns non-zero and the method reports false.
            info.power = open;
            ret = (0 == info.setLightState(dev.handle));
        }
        return ret;
    }

    @Override
    public boolean setDevOpen(DevInfo dev, boolean open) {
        boolean ret = false;
        YinsuLampState info = (YinsuLampState) getSubDevInfo(dev);
        if (null != info) {
            info.power = open;
            // This differs from setPower only in forcing ctrl_mode to 0x0D before the state is
            // sent.
            info.ctrl_mode = 0x0D;
            ret = (0 == info.setLightState(dev.handle));
        }
        return ret;
    }

    @Override
    public boolean isDevOpen(DevInfo dev) {
        boolean ret = false;
        // A null or offline device always reports closed, whatever power is cached. The instanceof
        // check keeps a non-lamp sub-info from throwing.
        if (null != dev && dev.isDevOnline()) {
            Object info = getSubDevInfo(dev);
            if (info instanceof YinsuLampState) {
                ret = ((YinsuLampState) info).power;
            }
        }
        return ret;
    }

    @Override
    public void setPowerEffect(SoundUtls soundUtils, boolean open) {
        // The same sound, number 7, plays for both switching on and switching off.
        CommSoundHelper.getInstance().playSound(7);
    }

    @Override
    public SpannableStringBuilder getDevDescTextAndColor(Context context, DevInfo devInfo) {
        SpannableStringBuilder devDesc = super.getDevDescTextAndColor(context, devInfo);
        // The base class result wins when it is non-null. Otherwise the text is built from
        // getDevDescText and the whole length is coloured with getDevDescColor.
        if (devDesc == null) {
            StringBuffer strBuf = new StringBuffer();
            strBuf.append(getDevDescText(context, devInfo));
            final int len = strBuf.length();
            devDesc = new SpannableStringBuilder(strBuf);
            devDesc.setSpan(new ForegroundColorSpan(getDevDescColor(context, devInfo)), 0, len,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return devDesc;
    }

    @Override
    public String getDevDescText(Context context, DevInfo devInfo) {
        if (null != devInfo) {
            // Only an online device that has lamp state gets the power wording from RFLightDev.
            // Every other case falls back to the base text.
            if (true == devInfo.is_online) {
                final YinsuLampState info = (YinsuLampState) getSubDevInfo(devInfo);
                if (null != info) {
                    return context.getString(RFLightDev.getRFLightPowerStringRes(info));
                }
            }

        }
        return super.getDevDescText(context, devInfo);
    }

    @Override
    public int getDevDescColor(Context context, DevInfo devInfo) {
        // Zero marks "not logged in and online", which selects the common status colour below. A
        // logged-in, online device with no lamp state shows read_gray.
        int ret = 0;
        if (devInfo.is_login && devInfo.is_online) {
            YinsuLampState sub = (YinsuLampState) getSubDevInfo(devInfo);
            if (sub != null && sub.power) {
                ret = R.color.green;
            } else {
                ret = R.color.read_gray;
            }
        }
        if (ret == 0) {
            ret = getDevCommStatusColor(devInfo);
        }
        return context.getResources().getColor(ret);
    }

    @Override
    public int getUpgradeTipRid() {
        return R.string.v3_dev_upgrate_desc;
    }

    @Override
    public int getCategoryColor(Context context) {
        return context.getResources().getColor(R.color.orange_warm);
    }

    @Override
    public int getLnkgType() {
        return 0;
    }

    @Override
    public int getDevAttribute() {
        return 1;
    }

    @Override
    public int getGroupNameRid() {
        return R.string.rfgw_type_led;
    }

    @Override
    public int getGroupIconRid() {
        return R.drawable.group_icon_light;
    }

    @Override
    public int getGroupTitleRid() {
        return R.string.yinsu_light_name;
    }

    @Override
    public int getLauncherDrawableRes(int bgRes) {
        return R.drawable.ic_launcher_yinsu_light_drawable;
    }

    @Override
    public int getScanDevDescRid(DevInfo devInfo){
        int strId = 0;
        YinsuLampState info = (YinsuLampState) getSubDevInfo(devInfo);
        // A lamp of type 5 is described in scan results as a switch. Every other case, including
        // missing state, uses the base description.
        if (info != null && info.lamp_type == 5) {
            strId =  R.string.rfgw_type_dianwei_switch;
        } else {
            strId = super.getScanDevDescRid(devInfo);
        }

        return strId;
    }

    @Override
    public Class<?> getControlPageClass(@NonNull Bundle bundle) {
        Class<?> targetPageClass = null;
        int handle = bundle.getInt("handle");
        // Style 3 is preset so the bundle carries a style even on the early return and the
        // no-state branch. When lamp state exists, the page type overwrites it.
        bundle.putInt("light_page_stytle", 3);
        DevInfo devInfo = null;
        UserInfo userInfo = UserManager.sharedUserManager().findUserByHandle(handle);
        if (userInfo != null) {
            devInfo = userInfo.getMasterDeviceInfo();
            // When the user is found but has no master device, the tab page is returned at once.
            if(devInfo == null){
                return YinsuLightTabActivity.class;
            }
        }
        YinsuLampState lampState = (YinsuLampState) getSubDevInfo(devInfo);
        if (lampState != null){
            int appearanceType = lampState.getPageType();
            bundle.putBoolean("ShowTitle", true);
            // Checks run in order: exactly 16 gives the smart switch page, then any odd value
            // gives the tab page with its title hidden, then exactly 32 gives single C mode. For
            // example, 17 gives the tab page and 2 gives the control page.
            if ((appearanceType == 16)){
                targetPageClass = YinsuSmartSwitchActivity.class;
            } else if (( (appearanceType&1) == 1)){
                targetPageClass = YinsuLightTabActivity.class;
                bundle.putBoolean("ShowTitle", false);
            } else if (appearanceType == 32){
                targetPageClass = YinsuLightSingleCModeActivity.class;
            }
            else
                targetPageClass = YinsuLightControlActivity.class;
            //传递当前页面的样式
            bundle.putInt("light_page_stytle", appearanceType);
        }else {
            targetPageClass = YinsuLightTabActivity.class;
        }

       return  targetPageClass;
    }
    @Override
    public void gotoControlPage(BaseActivity activity, Bundle data) {
        Class<?> targetPageCalss = null;
        // getControlPageClass writes light_page_stytle and ShowTitle into data. It must run before
        // putExtras copies the bundle into the intent.
        targetPageCalss = getControlPageClass(data);
        UserAnalysisAgent.Dev.ysLight(activity);
        Intent intent = new Intent(activity, targetPageCalss);
        intent.putExtras(data);
        activity.startActivity(intent);
    }

    @Override
    public boolean gotoGroupControlPage(BaseActivity activity, DevInfo devInfo, Bundle data) {
        if (data != null) {
            // Style -1 marks the group page. A null bundle is tolerated here and passed on
            // unchanged.
            data.putInt("light_page_stytle", -1);
        }
        UserAnalysisAgent.Dev.ysLight(activity);
        gotoSpecificPage(activity, data, YinsuLightControlActivity.class);
        return true;
    }

    @Override
    public void gotoSmartconfigNextPage(BaseActivity activity, Bundle data) {
        // Resolving the class also fills the style keys in data. The chosen activity travels by
        // name to EplugModInfoActivity, and data must be non-null.
        Class<?> targetPageCalss = getControlPageClass(data);
        data.putString("class_name", targetPageCalss.getName());
        Intent intent = new Intent(activity, EplugModInfoActivity.class);
        intent.putExtras(data);
        activity.startActivity(intent);

    }


    @Override
    public void buildDeviceData(@Nullable DevInfo devInfo, @Nullable Slave slave) {
        // The base class runs first. A lamp state is created only when none is attached, so an
        // existing state and its values are kept.
        super.buildDeviceData(devInfo, slave);
        if (devInfo == null) {
            return;
        }
        YinsuLampState subDevInfo = (YinsuLampState) getSubDevInfo(devInfo);
        if (subDevInfo == null) {
            subDevInfo = new YinsuLampState(0);
            /* 保存射频灯状态 */
            RFLightUtils.getInstance().setRFLight(devInfo.sn, subDevInfo);
            devInfo.com_udp_info.device_info = subDevInfo;
        }
    }

    @Override
    public boolean checkData(DevInfo dev){
        // Any attached device_info counts as valid, whatever its type.
        if (dev.com_udp_info.device_info != null){
            return true;
        }else
            return false;
    }

    @Override
    public SpannableString getShortcutDevDesc(Context ctx, DevInfo dev) {
        // The online wording stays as the text when the device is null or offline, or has no lamp
        // state.
        String desc = ctx.getString(R.string.sys_dev_state_online);
        if (dev != null && dev.isDevOnline()) {
            YinsuLampState info = (YinsuLampState) getSubDevInfo(dev);
            if (info != null) {
                desc = ctx.getString(RFLightDev.getRFLightPowerStringRes(info));
            }
        }
        return new SpannableString(desc);
    }

    /***
     * 根据射频灯型号选择小图标
     * @param lampType 射频灯型号
     * @return R.drawable.xxx
     */
    private int getRFLightIcon(int lampType){
        if (lampType == 5){
            // Smart Switch
            return R.drawable.yinsu_img_sw;
        }
        // Types 1, 3 and 7 select the RGB image. Every other type except 5 selects the plain light
        // image.
        return (lampType == 3 || lampType == 1 || lampType == 7) ? R.drawable.yinsu_img_light_rgb : R.drawable.yinsu_img_light;
    }

    /***
     * 根据射频灯型号选择新版图标
     * @param lampType 射频灯型号
     * @return R.drawable.xxx
     */
    private int getRFLightNewIcon(int lampType){
        if (lampType == 5){
            // Smart Switch
            return R.drawable.dev_icon_light_dw1;
        }
        // Both branches give dev_icon_light_sy1, so among lamp types only 5 selects a different
        // new-style icon.
        return (lampType == 3 || lampType == 1 || lampType == 7) ? R.drawable.dev_icon_light_sy1 : R.drawable.dev_icon_light_sy1;
    }

}
