/*
 * Represents a radio-linked smart plug that hangs off a gateway as a slave device. Its live state
 * lives in a KateRfEPlug object stored as the slave's rfdev.dev_priv_data. buildDeviceData
 * attaches an empty one when none exists. Every state reader fetches it again by handle through
 * getRfKateDev and treats a missing object as offline or unknown. On/off commands go out through
 * CLib.ClKaiteRfCtrl, and control pages open WunengTabActivity or EPlugCtrlNewActivity.
 * toJsonObject turns the cached on/off into a linkage snapshot.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.KateRfEPlug;
import com.ixnezo.clib.KateRfEplugStat;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.common.CommSoundHelper;
import com.galmevo.eplug.EPlugCtrlNewActivity;
import com.galmevo.eplug.EplugBindEqipmentHelper;
import com.galmevo.eplug.WunengTabActivity;
import com.galmevo.useranalysis.UserAnalysisAgent;

import java.util.ArrayList;
import java.util.BitSet;

public class RfWunengDev extends RFSlaveDev {

    public RfWunengDev(int[] types, ArrayList<String> headers) {
        super(types, headers);
    }

    public RfWunengDev(int[] types, int[][] extTypes, ArrayList<String> headers) {
        super(types, extTypes, headers);
    }

    @Override
    public void buildDeviceData(@Nullable DevInfo devinfo, @Nullable Slave slave) {
        super.buildDeviceData(devinfo, slave);
        // A placeholder is created only when a slave is given and has no private data yet, so
        // existing state is never replaced. Filling stat as well matters because getPowerStat and
        // getDevDescText read priv.stat.onoff without checking stat.
        if(slave != null && slave.rfdev.dev_priv_data == null){
            KateRfEPlug priv = new KateRfEPlug();
            priv.stat  = new KateRfEplugStat();
            slave.rfdev.dev_priv_data  = priv;
        }
    }

    /**
     * Looks the slave up by handle, using the phone-user flag from Config. It returns null when
     * the slave, its rfdev or its private data is missing. The cast expects dev_priv_data to be a
     * KateRfEPlug.
     */
    private KateRfEPlug getRfKateDev(int handle){
        Slave s = MyUtils.getSlaveBySlaveHandle(handle, Config.getInstance(CLibApplication.getAppContext()).getAirPlugIsPhoneUser());
        KateRfEPlug priv = null;
        if(s != null && s.rfdev != null && s.rfdev.dev_priv_data != null){
            priv = (KateRfEPlug) s.rfdev.dev_priv_data;
        }
        return priv;
    }
    @Override
    public  boolean isDevOpen(DevInfo info){
        // The answer comes from the cached stat.onoff, with no query to the device. A null or
        // offline info, missing private data or missing stat all give false.
        if(info == null || info.isDevOnline() == false
        ){
            return false;
        }
        KateRfEPlug kate = getRfKateDev(info.handle);
        if(kate == null || kate.stat == null){
            return false;
        }
        return kate.stat.onoff;
    }
    @Override
    public  boolean setDevOpen(DevInfo info ,boolean open) {
        // Sends command code 67 with value 1 to open and 0 to close. True means only that CLib
        // returned 0, not that the plug has switched. Null or offline info returns false without
        // sending anything.
        if (info != null && info.isDevOnline()) {
            byte onoff = open ? (byte) 1 : (byte) 0;
            int err = CLib.ClKaiteRfCtrl(info.handle, (byte) 67, onoff);
            return err == 0 ? true : false;
        }
        return false;
    }

    @Override
    public int getDevAttribute() {
        return 1;
    }

    @Override
    public int getGroupTitleRid() {
        return R.string.rf_smart_plug_dev;
    }

    @Override
    public int getDevIconNewRid() {
        return R.drawable.dev_icon_wuneng;
    }

    @Override
    public int getDevBigIconNewRid() {
        return R.drawable.dev_icon_wuneng1;
    }

    @Override
    public int getDevBigIconNewRid(DevInfo dev) {
        //获取子设备名称
        String eqipName = EplugBindEqipmentHelper.getEqipNamebyHandle(dev.handle);
        Context context = CLibApplication.getAppContext();
        // An empty bound name, or a name equal to the default slave_101 string, counts as no bound
        // appliance and keeps the plug icon. An iconId of 0 from the helper also falls back.
        if (!TextUtils.isEmpty(eqipName) && !context.getString(R.string.slave_101).equals(eqipName)) {
            //绑定了子设备，设置子设备icon
            int iconId = EplugBindEqipmentHelper.getEqipImgIdbySn(dev.sn);
            if (iconId != 0) {
                return iconId;
            }
        }
        return R.drawable.dev_icon_wuneng1;
    }
    @Override
    public int getGroupIconRid() {
        return R.drawable.group_icon_wuneng;
    }
    @Override
    public int getGroupNameRid() {
        return R.string.slave_101;
    }
    @Override
    public WuGroup getDevGroup() {
        return WuGroup.GROUP_WUNENG;
    }

    @Override
    public int getDevIconRid() {
        return R.drawable.dev_kate_rf;
    }

    @Override
    public int getDevInRFPageIconRid() {
        return R.drawable.dev_kate_rf_gw;
    }

    @Override
    public int getUpgradeTipRid() {
        return R.string.v3_dev_upgrate_desc;
    }

    @Override
    public boolean isSupportGroup() {
        return true;
    }

    @Override
    public boolean isSupportSetPower() {
        return true;
    }

    @Override
    public int getLnkgType() {
        return 2;
    }

    @Override
    public int getPowerStat(DevInfo dev) {
        // 0: on, 1: off, 2: no power state available
        int pwrStat = 2;
        KateRfEPlug kate = getRfKateDev(dev.handle);
        if(kate != null) {
            // Once private data is found, the result is 0 or 1. The value 2 remains only when the
            // lookup returns null.
            pwrStat = kate.stat.onoff ? 0 : 1;
        }
        return pwrStat;
    }

    @Override
    public BitSet getSlideActions(DevInfo dev) {
        BitSet b = super.getSlideActions(dev);
        // Bit 5 is added on top of the base set only when the device is online, its private data
        // is found and its version is not low. Otherwise the base set is returned unchanged.
        if(dev != null && dev.isDevOnline() && getRfKateDev(dev.handle) != null && !dev.isDevVersionLow()) {
            b.set(5);
        }
        return b;
    }

    public int getSwitchImage(boolean on) {
        return on ? R.drawable.eplug_btn_power_on : R.drawable.eplug_btn_power_off;
    }

    @Override
    public boolean gotoGroupControlPage(BaseActivity ctx, DevInfo dev, Bundle args) {
        // The rfSlave flag is added only when args exists and its "handle" entry is a slave
        // handle. A null args is passed on unchanged.
        if(args != null
                && MyUtils.isSlaveHandle(args.getInt("handle"))) {
            args.putBoolean("rfSlave", true);
        }
        UserAnalysisAgent.Dev.mcbWuneng(ctx);
        gotoSpecificPage(ctx, args, EPlugCtrlNewActivity.class);
        return true;
    }

    @Override
    public void gotoControlPage(BaseActivity ctx, Bundle args) {
        UserAnalysisAgent.Dev.mcbWuneng(ctx);
        Intent intent = new Intent();
        // Unlike gotoGroupControlPage, the flag is set here on every call, so args must be
        // non-null.
        args.putBoolean("rfSlave",true);//rf 弄个标识
        intent.putExtras(args);
        intent.setClass(ctx, WunengTabActivity.class);
        ctx.startActivity(intent);
    }

    @Override
    public String getDevDescText(Context ctx, DevInfo dev) {
        // A non-null description from the base class always wins. Only null falls through to the
        // on/off text, and to the offline text when no private data is found.
        String desc = super.getDevDescText(ctx, dev);
        if(desc == null){
            KateRfEPlug priv = getRfKateDev(dev.handle);
            if (priv != null) {
                if (priv.stat.onoff) {
                    desc = ctx.getString(R.string.state_on);
                } else {
                    desc = ctx.getString(R.string.state_off);
                }

            } else {
                desc = ctx.getString(R.string.sys_dev_state_offline);
            }
        }
        return desc;
    }
    @Override
    public int getDevDescColor(Context ctx, DevInfo dev) {
        int color = 0;
        KateRfEPlug priv = getRfKateDev(dev.handle);

        // Missing private data gives the warning colour, matching the offline text from
        // getDevDescText. Otherwise the base colour is used.
        if (priv == null) {
            color = ctx.getResources().getColor(R.color.air_plug_list_statu_warn);
        }else{
            color = super.getDevDescColor(ctx,dev);
        }

        return color;

    }
    @Override
    public int exttype2DtType(int exttype){
        // 118 and 59 map to each other here and in dttype2Exttype, so the two conversions stay
        // inverse for this pair. Every other value goes to the base class.
        if (exttype == 118) {
            return 59;
        }
        return super.exttype2DtType(exttype);
    }

    @Override
    public int dttype2Exttype(int dtype) {
        if (dtype == 59) {
            return 118;
        }
        return super.dttype2Exttype(dtype);
    }

    @Override
    public TimerApi getTimerApi(DevInfo devinfo) {
        return super.getTimerApi(devinfo);
    }

    @Override
    public boolean setPower(DevInfo dev, boolean on) {
        // Uses the same command code 67 as setDevOpen but skips the online check, so dev must be
        // non-null.
        int err = CLib.ClKaiteRfCtrl(dev.handle, (byte) 67, on ? (byte)1 : (byte)0);
        return (err == 0);
    }
    @Override
    public void	setPowerEffect(SoundUtls sound,boolean on){
        // Plays sound 7 for both on and off and ignores the passed SoundUtls.
        CommSoundHelper.getInstance().playSound(7);
    }

    @Override
    public int getCategoryColor(Context ctx) {
        return ctx.getResources().getColor(R.color.main_color);
    }

    @Override
    public int getLauncherDrawableRes(int idx) {
        return R.drawable.ic_launcher_wuneng_drawable;
    }
	
	private int mapOnoffToJson(boolean on){
		// On maps to 0 and off to 1, the same convention as getPowerStat.
		return on ? 0 : 1;
	}
	@Override
	public int getAppliType() {
		return 4;
	}
	public boolean isNotSupportPeriodTimer(int handle) {
		KateRfEPlug priv = getRfKateDev(handle);
		// With no private data the plug is assumed to support period timers, so the result is
		// false.
		if(priv != null) {
			return priv.not_support_period_timer;
		}
		return false;
	}
	@Override
	public Class<?> getControlPageClass(@NonNull Bundle bundle) {
		return WunengTabActivity.class;
	}

	@Override
	public JSONObject toJsonObject(@NonNull Slave slave) {
        KateRfEPlug priv = null;
        // A snapshot is built only when the private data is a KateRfEPlug with stat and a master
        // SN above 0 is found. Otherwise the base class serialises the slave. For example, a plug
        // that is on yields snapshot 1, device "wuneng" and then_result holding one onoff config
        // with value 0. then_sn is built from the master SN and the slave's own SN.
        if(slave != null && slave.rfdev != null && slave.rfdev.dev_priv_data instanceof KateRfEPlug) {
            priv = (KateRfEPlug)slave.rfdev.dev_priv_data;
            long f_s_sn = UserManager.sharedUserManager().findMasterSnBySn(slave.sn);
            if(priv != null && priv.stat != null && f_s_sn > 0) {
                JSONObject object = new JSONObject();
                object.put("snapshot", Integer.valueOf(1));
                object.put("device", "wuneng");

				JSONObject[] items = new JSONObject[]{
						buildConfig("onoff", mapOnoffToJson(priv.stat.onoff))
				};
                object.put("then_result", buildJsonArray(items));
				object.put("then_sn", buildSlaveSnJson(f_s_sn, slave.sn) );
                return object;
            }
        }
		return super.toJsonObject(slave);
	}
}
