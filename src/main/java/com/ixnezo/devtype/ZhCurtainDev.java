/*
 * Defines the device type for a curtain motor whose state is a ZhMotorInfo. That state is read two
 * ways: directly from the device's com_udp_info.device_info for comparison and JSON export, and by
 * handle through ZhCurtainDevUtils for status text, open state and navigation. Opening and closing
 * go through CLib.ClZhclSetStatus, while setPower is unsupported. buildDeviceData makes sure a
 * motor info object is attached and rewrites a type of -1 to 0. That rewrite matters to
 * gotoControlPage, where types 0 and 1 open the tab page directly.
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

import com.alibaba.fastjson.JSONObject;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.ZhMotorInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.eplug.EplugModInfoActivity;
import com.galmevo.rf.curtain.zhihuang.ZhCurtainCtrl2In1Activity;
import com.galmevo.rf.curtain.zhihuang.ZhCurtainDevUtils;
import com.galmevo.rf.curtain.zhihuang.ZhCurtainTabActivity;
import com.galmevo.rf.curtain.zhihuang.ZhCurtainTypeSelectActivity;
import com.galmevo.useranalysis.UserAnalysisAgent;

import java.util.ArrayList;

public class ZhCurtainDev
        extends WuDev {

    protected ZhCurtainDev(int[] types, ArrayList<String> headers) {
        super(types, headers);
    }

    public ZhCurtainDev(int[] types, int[][] extTypes, ArrayList<String> headers) {
        super(types, extTypes, headers);
    }


    /**
     * The method returns null if the device, com_udp_info or device_info is null. The cast
     * requires device_info to be a ZhMotorInfo.
     */
    private static ZhMotorInfo getWifiMotorInfo(DevInfo dev) {
        if (dev != null && dev.com_udp_info != null && dev.com_udp_info.device_info != null) {
            return (ZhMotorInfo) dev.com_udp_info.device_info;
        }
        return null;
    }

    @Override
    public boolean compareTo(Object ownerInfo, Object info) {
        if (null == ownerInfo || null == info) {
            return false;
        }
        DevInfo own = (DevInfo) ownerInfo;
        DevInfo dev = (DevInfo) info;
        ZhMotorInfo ownMotorInfo = getWifiMotorInfo(own);
        ZhMotorInfo motorInfo = getWifiMotorInfo(dev);
        // Equality is delegated to ZhMotorInfo.equals. An owner without motor info never matches,
        // even when the other device also has none.
        if (ownMotorInfo != null) {
            return ownMotorInfo.equals(motorInfo);
        } else {
            return false;
        }
    }

    @Override
    public int getDevIconRid() {
        return R.drawable.img_rf_curtain;
    }

    @Override
    public int getDevIconNewRid() {
        return R.drawable.dev_icon_curtain;
    }

    @Override
    public int getDevBigIconNewRid() {
        return R.drawable.dev_icon_curtain1;
    }

    @Override
    public int getDevListTabColorRid() {
        return R.color.tab_color_def;
    }

    @Override
    public int getAppliType() {
        return 4;
    }

    @Override
    public WuGroup getDevGroup() {
        return WuGroup.GROUP_ZHCURTAIN;
    }

    @Override
    public int getLnkgType() {
        return 2;
    }

    @Override
    public int getPowerStat(DevInfo dev) {
        // The power state is reported as 0 for every device.
        return 0;
    }

    @Override
    public boolean setDevOpen(DevInfo dev, boolean open) {
        if (null == dev || !dev.isDevOnline()) {
            return false;
        }
        // Open maps to byte 0 and close to byte 1. Success means the library returned 0. A null or
        // offline device returns false without calling the library.
        int on = open ? 0 : 1;
        int ret = CLib.ClZhclSetStatus(dev.handle, (byte) on);
        return ret == 0;
    }

    @Override
    public boolean isDevOpen(DevInfo dev) {
        if (null != dev) {
            ZhMotorInfo motorInfo = ZhCurtainDevUtils.getMotorInfo(dev.handle);
            // Any percent above zero counts as open, so 1% is open and 0% is closed.
            return motorInfo != null && motorInfo.getPercent() > 0;
        }
        return false;
    }

    @Override
    public int getDevAttribute() {
        return 1;
    }

    @Override
    public int getGroupNameRid() {
        return R.string.curtain_dev_list_title;
    }

    @Override
    public int getGroupIconRid() {
        return R.drawable.group_icon_curtain;
    }

    @Override
    public int getGroupTitleRid() {
        return R.string.curtain_dev_list_title;
    }

    @Override
    public boolean isDevRunning(DevInfo dev) {
        // Running is the same as being online here.
        return (null != dev && dev.isDevOnline());
    }

    @Override
    public int getDevDescColor(Context context, DevInfo dev) {
        return context.getResources().getColor(getDevCommStatusColor(dev));
    }

    @Override
    public String getDevDescText(Context context, DevInfo dev) {
        StringBuffer devDesc = new StringBuffer();
        // dev is dereferenced without a null check. Percent 0 gives the closed text, 100 gives
        // fully open, and a value such as 45 gives the open text followed by "45%".
        if (dev.isDevOnline()) {
            ZhMotorInfo motorInfo = ZhCurtainDevUtils.getMotorInfo(dev.handle);
            if (motorInfo != null) {
                int percent = motorInfo.getPercent();
                if (percent == 0) {
                    devDesc.append(context.getString(R.string.curtain_dev_desc_close));
                } else if (percent == 100) {
                    devDesc.append(context.getString(R.string.curtain_dev_desc_full_open));
                } else {
                    devDesc.append(context.getString(R.string.curtain_dev_desc_open) + percent + "%");
                }
            } else {
                devDesc.append(super.getDevDescText(context,dev));
            }
        }else {
            devDesc.append(super.getDevDescText(context,dev));
        }
        return devDesc.toString();
    }

    @Override
    public SpannableString getShortcutDevDesc(Context ctx, DevInfo dev) {
        // Unlike the long description, 100% also shows as the open text plus "100%". The closed
        // text is the default for null, offline or unknown motors.
        String desc = ctx.getString(R.string.curtain_dev_desc_close1);
        if (dev != null && dev.isDevOnline()) {
            ZhMotorInfo motorInfo = ZhCurtainDevUtils.getMotorInfo(dev.handle);
            if (motorInfo != null) {
                int percent = motorInfo.getPercent();
                if (percent > 0) {
                    desc = ctx.getString(R.string.curtain_dev_desc_open) + percent + "%";
                }
            }
        }
        return new SpannableString(desc);
    }

    @Override
    public int getUpgradeTipRid() {
        return R.string.v3_dev_upgrate_desc;
    }

    @Override
    public int getCategoryColor(Context context) {
        return context.getResources().getColor(R.color.main_color);
    }

    @Override
    public SpannableStringBuilder getDevDescTextAndColor(Context context, DevInfo devInfo) {
        // This builds the same text as getDevDescText, but logs the motor fields while online.
        // Both branches colour the full text from offset 0 to its length with getDevDescColor.
        SpannableStringBuilder devDesc = super.getDevDescTextAndColor(context, devInfo);
        if (devDesc == null) {
            devDesc = new SpannableStringBuilder();
            if (devInfo.is_online) {
                ZhMotorInfo motorInfo = ZhCurtainDevUtils.getMotorInfo(devInfo.handle);
                if (motorInfo != null) {
                    Log.Activity.d("sn:" + devInfo.sn);
                    Log.Activity.d("motor.index:" + motorInfo.index);
                    Log.Activity.d("motor.type:" + motorInfo.type);
                    Log.Activity.d("motor.status" + motorInfo.status);
                    Log.Activity.d("motor.magic:" + motorInfo.magic);
                    Log.Activity.d("motor.percent:" + motorInfo.percent);
                    int percent = motorInfo.getPercent();
                    if (percent == 0) {
                        devDesc.append(context.getString(R.string.curtain_dev_desc_close));
                    } else if (percent == 100) {
                        devDesc.append(context.getString(R.string.curtain_dev_desc_full_open));
                    } else {
                        devDesc.append(context.getString(R.string.curtain_dev_desc_open) + percent + "%");
                    }
                } else {
                    devDesc.append(super.getDevDescText(context,devInfo));
                }
                devDesc.setSpan(new ForegroundColorSpan(getDevDescColor(context, devInfo)), 0, devDesc.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                devDesc.append(super.getDevDescText(context,devInfo));
                devDesc.setSpan(new ForegroundColorSpan(getDevDescColor(context, devInfo)), 0, devDesc.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return devDesc;
    }


    @Override
    public int getLauncherDrawableRes(int bgRes) {
        return R.drawable.ic_launcher_curtain_drawable;
    }

    @Override
    public boolean gotoGroupControlPage(BaseActivity activity, DevInfo devInfo, Bundle data) {
        // The method reports true even when it opens no page, as it does for a null argument or
        // missing motor info.
        if (null == activity || null == devInfo) {
            return true;
        }
        ZhMotorInfo motorInfo = ZhCurtainDevUtils.getMotorInfo(devInfo.handle);
        if (motorInfo != null) {
            UserAnalysisAgent.Dev.curtain(activity);
            // Valid type data leads to the two-in-one control page. Otherwise the user is sent to
            // choose the curtain type.
            if (motorInfo.isTypeDataValid()) {
                gotoSpecificPage(activity, data, ZhCurtainCtrl2In1Activity.class);
            } else {
                gotoSpecificPage(activity, data, ZhCurtainTypeSelectActivity.class);
            }
        }
        return true;
    }

    @Override
    public Class<?> getControlPageClass(@NonNull Bundle bundle) {
        // The bundle is ignored, and the tab page is always returned.
        return ZhCurtainTabActivity.class;
    }
    @Override
    public void gotoControlPage(BaseActivity activity, Bundle data) {
        Class<?> targetPageCalss = null;
        ZhMotorInfo motorInfo = ZhCurtainDevUtils.getMotorInfo(data.getInt("handle"));
        if (motorInfo != null) {
            UserAnalysisAgent.Dev.curtain(activity);
            // 窗帘类型未设置时先进入类型选择页
            if (motorInfo.type == 0 || motorInfo.type == 1) {
                targetPageCalss = ZhCurtainTabActivity.class;
            } else {
                targetPageCalss = ZhCurtainTypeSelectActivity.class;
            }
            // No page opens and no analytics event is sent when no motor info exists for the
            // handle.
            UIHelper.showPage(activity, targetPageCalss, data);
        }

    }

    @Override
    public void gotoSmartconfigNextPage(BaseActivity activity, Bundle data) {
        // The curtain list title is passed as the slave device name before the module info page is
        // started.
        data.putString("slave_dev_name", activity.getString(R.string.curtain_dev_list_title));
        Intent intent = new Intent(activity, EplugModInfoActivity.class);
        intent.putExtras(data);
        activity.startActivity(intent);
    }

    @Override
    public boolean isSupportGroup() {
        return true;
    }

    @Override
    public boolean setPower(DevInfo dev, boolean open) {
        return false;
    }

    @Override
    public boolean isSupportSetPower() {
        return false;
    }

    @Override
    public void buildDeviceData(@Nullable DevInfo devInfo, @Nullable Slave slave) {
        super.buildDeviceData(devInfo, slave);
        if (devInfo == null) {
            return;
        }

        // Unlike getWifiMotorInfo, this line assumes com_udp_info is non-null and device_info is a
        // ZhMotorInfo or null.
        ZhMotorInfo subDevInfo = (ZhMotorInfo) devInfo.com_udp_info.device_info;
        if (subDevInfo == null) {
            subDevInfo = new ZhMotorInfo();
            devInfo.com_udp_info.device_info = subDevInfo;
        }

        // Type -1 is normalised to 0, which gotoControlPage routes to the tab page.
        if (subDevInfo.type == -1) {
            subDevInfo.type = 0;
        }
    }

    @Override
    public boolean checkData(DevInfo dev){
       return super.isSubDevInfoValid(dev);
    }

    @Override
    public JSONObject toJsonObject(DevInfo dev) {
        ZhMotorInfo action_info = getWifiMotorInfo(dev);
        if (action_info != null) {
            // The snapshot holds one then_result, a percent config, and one then_sn entry with the
            // device serial. For example, 40% yields buildConfig("percent", 40), because
            // getRealPercent returns its input unchanged.
            JSONObject json_obj = new JSONObject();
            json_obj.put("snapshot", 1);
            json_obj.put("device", "ZH curtain");
            JSONObject[] then_results = new JSONObject[1];
            then_results[0] = buildConfig("percent", getRealPercent(action_info.getPercent()));
            json_obj.put("then_result", buildJsonArray(then_results));
            long[] then_sn = new long[1];
            then_sn[0] = dev.sn;
            json_obj.put("then_sn", buildJsonArray(then_sn));
            return json_obj;
        } else {
            return super.toJsonObject(dev);
        }
    }

    private int getRealPercent(int percent) {
        return percent;
    }

    private int mapOnoffToJson(byte onoff) {
        // Zero maps to 0, and any other value maps to 1.
        return onoff == 0 ? 0 : 1;
    }

    private int mapPercentToJsonOnoff(byte percent) {
        // Above 50 maps to 0 and 50 or less maps to 1, so 51 gives 0 and 50 gives 1.
        return percent > 50 ? 0 : 1;
    }

    @Deprecated
    private boolean isAllGroupDevOffline(int[] handles) {
        // A null or empty handle list returns false.
        if (handles == null || handles.length == 0) {
            return false;
        }
        int onCount = 0;
        for (int handle : handles) {
            Obj obj = UserManager.sharedUserManager().findObjectByHandle(handle);
            // A handle counts as online if its object is binding-online, or else if its DevInfo is
            // online. The result is true only when none count, so three offline handles give true.
            if (obj != null && obj.isBindingOnline()) {
                onCount++;
            } else {
                DevInfo dev = MyUtils.getDevByHandle(handle, Config.getInstance().getAirPlugIsPhoneUser());
                if (dev != null && dev.isDevOnline()) {
                    onCount++;
                }
            }
        }
        return onCount == 0;
    }

}
