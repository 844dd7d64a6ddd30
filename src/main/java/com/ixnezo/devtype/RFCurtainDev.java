/*
 * Describes an RF curtain motor reached through a gateway slave, whose state lives as a
 * ZhMotorInfo in the slave's rfdev.dev_priv_data. buildDeviceData creates that object when it is
 * missing and normalises its type. The other methods read it back, either by handle through
 * ZhCurtainDevUtils.getMotorInfo or from a Slave through getRFMotorInfo. The open percentage
 * drives the list text, the shortcut text, isDevOpen and the JSON snapshot, while the motor type
 * decides whether navigation opens a control page or the type selection page first.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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
import com.galmevo.rf.curtain.zhihuang.ZhCurtainCtrl2In1Activity;
import com.galmevo.rf.curtain.zhihuang.ZhCurtainDevUtils;
import com.galmevo.rf.curtain.zhihuang.ZhCurtainTabActivity;
import com.galmevo.rf.curtain.zhihuang.ZhCurtainTypeSelectActivity;
import com.galmevo.useranalysis.UserAnalysisAgent;

import java.util.ArrayList;

public class RFCurtainDev extends RFSlaveDev {
    @Override
    public int getDevIconRid() {
        return R.drawable.img_rf_curtain;
    }

    public RFCurtainDev(int[] types, ArrayList<String> headers) {
        super(types, headers);
    }

    public RFCurtainDev(int[] types, int[][] extTypes, ArrayList<String> headers) {
        super(types, extTypes, headers);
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
    public int getPowerStat(DevInfo dev) {
        // 不支持总电源相关
        return 0;
    }

    @Override
    public boolean setPower(DevInfo dev,boolean on) {
        return false;
    }


    @Override
    public int getDevInRFPageIconRid() {
        return R.drawable.img_rfgw_curtain;
    }

    @Override
    public int getDevBigIconNewRid() {
        return R.drawable.dev_icon_curtain1;
    }

    /**
     * Runs the parent build first, then makes sure the slave's private data holds a ZhMotorInfo so
     * later getMotorInfo lookups find one; the cast expects dev_priv_data to be null or already a
     * ZhMotorInfo, and any other type throws ClassCastException.
     */
    @Override
    public void buildDeviceData(@Nullable DevInfo dev, @Nullable Slave slave) {

        super.buildDeviceData(dev, slave);

        if (null == slave) {
            return;
        }

        ZhMotorInfo motor = (ZhMotorInfo) slave.rfdev.dev_priv_data;
        if (null == motor) {
            motor = new ZhMotorInfo();
            slave.rfdev.dev_priv_data = motor;
        }
        // 未设置类型时默认为 0
        if (-1 == motor.type) {
            // gotoControlPage treats types 0 and 1 as ready, so a fresh motor with type -1 becomes
            // 0 here and opens the tab page directly instead of the type selection page.
            motor.type = 0;
        }
    }

    @Override
    public boolean checkData(DevInfo dev) {
        return false;
    }


    @Override
    public int getDevIconNewRid() {
        return R.drawable.dev_icon_curtain;
    }


    @Override
    public int getLnkgType() {
        return 2;
    }

    @Override
    public int getLauncherDrawableRes(int index) {
        return R.drawable.ic_launcher_curtain_drawable;
    }

    /**
     * Reads the handle from the bundle and returns without navigating when no motor info exists
     * for it; otherwise it logs the analytics event and passes the same bundle on to the chosen
     * page.
     */
    @Override
    public void gotoControlPage(BaseActivity ctx, Bundle bundle) {
        int handle = bundle.getInt("handle");
        ZhMotorInfo zhInfo = ZhCurtainDevUtils.getMotorInfo(handle);
        if (null == zhInfo) {
            return;
        }

        UserAnalysisAgent.Dev.mcbCurtin(ctx);
        // 类型为 0 或 1 时直接进入控制页，否则先选择类型
        if ((zhInfo.type == 0) || (zhInfo.type == 1)) {
            UIHelper.showPage(ctx, ZhCurtainTabActivity.class, bundle);
        } else {
            UIHelper.showPage(ctx, ZhCurtainTypeSelectActivity.class, bundle);
        }
    }

    /**
     * Unlike gotoControlPage, this always names the tab page whatever the motor type is, so
     * callers that use this class skip type selection.
     */
    @Override
    public Class<?> getControlPageClass(@NonNull Bundle bundle) {
        return ZhCurtainTabActivity.class;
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
    public int getGroupTitleRid() {
        return R.string.curtain_dev_list_title;
    }

    @Override
    public int getGroupIconRid() {
        return R.drawable.group_icon_curtain;
    }

    @Override
    public int getCategoryColor(Context ctx) {
        return ctx.getResources().getColor(R.color.main_color);
    }


    @Override
    public int getUpgradeTipRid() {
        return R.string.v3_dev_upgrate_desc;
    }

    /**
     * Maps dt type 22 to ext type 66, and exttype2DtType maps 66 back to 22, so the pair
     * round-trips; every other value is handled by the parent class.
     */
    @Override
    public int dttype2Exttype(int dt_type) {
        if (dt_type == 22) // 窗帘控制器
            return 66;// 当作窗帘来显示
        return super.dttype2Exttype(dt_type);
    }

    @Override
    public int exttype2DtType(int ext_type) {
        if (ext_type == 66)
            return 22;
        return super.exttype2DtType(ext_type);
    }

    @Override
    public boolean isSupportGroup() {
        return true;
    }

    /**
     * Returns true on every path, including when the activity, device or motor info is missing and
     * nothing is opened; isTypeDataValid, rather than the 0/1 type check in gotoControlPage,
     * chooses between the two-in-one control page and type selection.
     */
    @Override
    public boolean gotoGroupControlPage(BaseActivity activity, DevInfo dev, Bundle bundle) {

        if ((null == activity) || (null == dev)) {
            return true;
        }

        ZhMotorInfo motor_info = ZhCurtainDevUtils.getMotorInfo(dev.handle);
        if (null == motor_info) {
            return true;
        }

        UserAnalysisAgent.Dev.mcbCurtin(activity);
        if (motor_info.isTypeDataValid()) {
            gotoSpecificPage(activity, bundle, ZhCurtainCtrl2In1Activity.class);
        } else {
            gotoSpecificPage(activity, bundle, ZhCurtainTypeSelectActivity.class);
        }

        return true;
    }

    /**
     * Chooses text by obj_status: status 2 shows the open percentage when motor info exists and
     * the parent text otherwise; status 3 and any other status show getSlaveStatuString, or the
     * offline string when that returns null.
     */
    @Override
    public String getDevDescText(Context ctx, DevInfo dev) {
        StringBuffer sb_desc = new StringBuffer();
        String strDesc;

        if (dev.obj_status == 2) {

            ZhMotorInfo motor_info = ZhCurtainDevUtils.getMotorInfo(dev.handle);
            if (null != motor_info) {
                int percent = motor_info.getPercent();

                // Percent 0 and 100 get fixed wording, and any value in between appends the
                // number, e.g. 45 gives the open string followed by 45%.
                if (percent == 0) {
                    strDesc = ctx.getString(R.string.curtain_dev_desc_close);
                    sb_desc.append(strDesc);
                } else if (percent == 100) {
                    strDesc = ctx.getString(R.string.curtain_dev_desc_full_open);
                    sb_desc.append(strDesc);
                } else {
                    strDesc = ctx.getString(R.string.curtain_dev_desc_open) + percent + "%";
                    sb_desc.append(strDesc);
                }

            } else {
                // zhmotor 为null时显示在线/离线
                strDesc = super.getDevDescText(ctx, dev);
                sb_desc.append(strDesc);
            }

        } else if (dev.obj_status == 3) {
            // 设备已离线时仍显示原版
            strDesc = getSlaveStatuString(ctx, dev);
            if (null == strDesc) {
                strDesc = ctx.getString(R.string.sys_dev_state_offline);
                sb_desc.append(strDesc);
            } else {
                sb_desc.append(strDesc);
            }

        } else {
            strDesc = getSlaveStatuString(ctx, dev);
            if (null == strDesc) {
                strDesc = ctx.getString(R.string.sys_dev_state_offline);
                sb_desc.append(strDesc);
            } else {
                sb_desc.append(strDesc);
            }
        }

        return sb_desc.toString();

    }

    /**
     * Makes the same text choice as getDevDescText but returns it with a ForegroundColorSpan over
     * the whole text; only the last branch differs in colour, where a null status string is shown
     * in the warning colour instead of getDevDescColor.
     */
    @Override
    public SpannableStringBuilder getDevDescTextAndColor(Context ctx, DevInfo dev) {

        SpannableStringBuilder builder = new SpannableStringBuilder();
        String strDesc;

        if (dev.obj_status == 2) {

            ZhMotorInfo motor_info = ZhCurtainDevUtils.getMotorInfo(dev.handle);
            if (null != motor_info) {

                // Debug logging of the motor fields before the percent is read; it has no effect
                // on the result.
                Log.Activity.d("sn:" + dev.sn);
                Log.Activity.d("motor.index:" + motor_info.index);
                Log.Activity.d("motor.type:" + motor_info.type);
                Log.Activity.d("motor.status" + motor_info.status);
                Log.Activity.d("motor.magic:" + motor_info.magic);
                Log.Activity.d("motor.percent:" + motor_info.percent);

                int percent = motor_info.getPercent();

                if (percent == 0) {
                    strDesc = ctx.getString(R.string.curtain_dev_desc_close);
                    builder.append(strDesc);
                } else if (percent == 100) {
                    strDesc = ctx.getString(R.string.curtain_dev_desc_full_open);
                    builder.append(strDesc);
                } else {
                    strDesc = ctx.getString(R.string.curtain_dev_desc_open) + percent + "%";
                    builder.append(strDesc);
                }

            } else {
                // zhmotor 为null时显示在线/离线
                builder = super.getDevDescTextAndColor(ctx, dev);
            }

            // The span is set after either sub-branch, so it also recolours, over its full length,
            // the text returned by the parent class.
            ForegroundColorSpan span = new ForegroundColorSpan(getDevDescColor(ctx, dev));
            builder.setSpan(span, 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        } else if (dev.obj_status == 3) {
            // 设备已离线时仍显示原版
            strDesc = getSlaveStatuString(ctx, dev);
            if (null == strDesc) {
                strDesc = ctx.getString(R.string.sys_dev_state_offline);
                builder.append(strDesc);
            } else {
                builder.append(strDesc);
            }

            ForegroundColorSpan span1 = new ForegroundColorSpan(getDevDescColor(ctx, dev));
            builder.setSpan(span1, 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        } else {

            strDesc = getSlaveStatuString(ctx, dev);
            if (null == strDesc) {
                strDesc = ctx.getString(R.string.sys_dev_state_offline);
                builder.append(strDesc);
                ForegroundColorSpan span1 = new ForegroundColorSpan(ctx.getResources().getColor(R.color.air_plug_list_statu_warn));
                builder.setSpan(span1, 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                builder.append(strDesc);
                ForegroundColorSpan span1 = new ForegroundColorSpan(getDevDescColor(ctx, dev));
                builder.setSpan(span1, 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        return builder;
    }

    /**
     * Keeps the close wording for a null or offline device, when motor info is missing, and when
     * percent is 0; any positive percent, including 100, uses the open string plus the number
     * rather than the full-open text used in the list.
     */
    @Override
    public SpannableString getShortcutDevDesc(Context ctx, DevInfo dev) {

        // 默认显示关闭状态
        String powerStatDesc = ctx.getString(R.string.curtain_dev_desc_close1);

        if ((null == dev) || (!dev.isDevOnline())) {
            return new SpannableString(powerStatDesc);
        }

        ZhMotorInfo motor_info = ZhCurtainDevUtils.getMotorInfo(dev.handle);
        if (null != motor_info) {
            int percent = motor_info.getPercent();
            if (percent > 0) {
                powerStatDesc = ctx.getString(R.string.curtain_dev_desc_open) + percent + "%";
            }
        }
        return new SpannableString(powerStatDesc);
    }

    /**
     * Open means online with a percent above 0; an online device with no motor info stays false.
     */
    @Override
    public boolean isDevOpen(DevInfo dev) {

        boolean isOnOff = false;

        // 非在线时为关状态
        if ((null == dev) || (!dev.isDevOnline())) {
            return false;
        }

        ZhMotorInfo motor_info = ZhCurtainDevUtils.getMotorInfo(dev.handle);
        if (null != motor_info) {
            if (motor_info.getPercent() > 0) {
                isOnOff = true;
            } else {
                isOnOff = false;
            }
        }
        return isOnOff;
    }

	/**
	 * Returns the percent unchanged; toJsonObject passes the snapshot value through it.
	 */
	private int getRealPercent(int percent) {
		return percent;
	}


    /**
     * Builds a scene snapshot only for a slave that getRFMotorInfo accepts and that has dev_info;
     * it puts the current percent under then_result and dev_info.sn with the slave's own sn under
     * then_sn, and any other slave is serialised by the parent.
     */
    @Override
    public JSONObject toJsonObject(Slave object) {

        JSONObject json = null;

        ZhMotorInfo zhMotorInfo = getRFMotorInfo(object);
        if ((null != zhMotorInfo) && (null != object.dev_info)) {
            json = new JSONObject();
            json.put("snapshot", Integer.valueOf(1));
            json.put("device", "ZH curtain");
            json.put("then_result", buildJsonArray(new JSONObject[]{buildConfig("percent", getRealPercent(zhMotorInfo.getPercent()))}));
            json.put("then_sn", buildSlaveSnJson(
                    object.dev_info.sn, object.sn));
        } else {
            json = super.toJsonObject(object);
        }

        return json;
    }


    /**
     * Returns motor info only for a non-null slave whose dev_type is Slave.IJ_RFGW, whose ext_type
     * is 66 and which has an rfdev, and returns null otherwise.
     */
    private static ZhMotorInfo getRFMotorInfo(Slave slave) {

        if ((null == slave) ||
                (slave.dev_type != Slave.IJ_RFGW) ||
                (slave.ext_type != 66) ||
                (null == slave.rfdev)) {
            return null;
        }

        return (ZhMotorInfo) slave.rfdev.dev_priv_data;
    }

    /**
     * Both arguments are cast to Slave; the result is true only when a yields motor info and
     * ZhMotorInfo.equals accepts b's, which may be null.
     */
    @Override
    public boolean compareTo(Object a, Object b) {

        if ((null != a) && (null != b)) {
            ZhMotorInfo info1 = getRFMotorInfo((Slave)a);
            ZhMotorInfo info2 = getRFMotorInfo((Slave)b);

            if (null != info1) {
                return info1.equals(info2);
            }
        }

        return false;
    }

    /**
     * Counts a handle as online when its object is binding-online or, failing that, when its
     * DevInfo is online, and returns true only when none is; a null or empty array returns false.
     */
    @Deprecated
    private boolean isAllGroupDevOffline(int[] devHandles) {

        boolean flag = false;
        if (null == devHandles || devHandles.length == 0) {
            return flag;
        }
        int online_devs = 0;
        for (Integer handle : devHandles) {
            Obj obj = UserManager.sharedUserManager().findObjectByHandle(handle);
            if (null != obj && obj.isBindingOnline()) {
                online_devs++;
            } else {
                DevInfo dev = MyUtils.getDevByHandle(handle, Config.getInstance().getAirPlugIsPhoneUser());
                if (null != dev && dev.isDevOnline()) {
                    online_devs++;
                }
            }
        }

        if (online_devs == 0) {
            flag = true;
        } else {
            flag = false;
        }
        return flag;
    }


	/**
	 * A percent above 50 maps to 0 and anything else to 1, e.g. 80 gives 0 and 50 gives 1; byte is
	 * signed, so stored values above 127 arrive negative and map to 1.
	 */
	private int mapPercentToJsonOnoff(byte percent) {
		if (percent > 50) {
			return 0;
		} else {
			return 1;
		}
	}

	/**
	 * Status 0 stays 0, and any non-zero status, negative bytes included, becomes 1.
	 */
	private int mapOnoffToJson(byte status) {
		if (status == 0) {
			return 0;
		} else {
			return 1;
		}
	}

    /**
     * Depends only on being online, not on the curtain position, so a closed but online curtain
     * still counts as running.
     */
    @Override
    public boolean isDevRunning(DevInfo dev) {

        if (dev == null) {
            return false;
        }
        return dev.isDevOnline();
    }

    /**
     * Sends a command only to an online device: open sends state 0 and close sends 1 through
     * ClZhMotorSetState, and a zero return from the library counts as success.
     */
    @Override
    public boolean setDevOpen(DevInfo dev, boolean is_on) {

        if (null == dev || !dev.isDevOnline()) {
            return false;
        }

        byte status = is_on ? (byte)0 : (byte)1;
        if (CLib.ClZhMotorSetState(dev.handle, status) == 0) {
            return true;
        } else {
            return false;
        }
    }
}
