/*
 * Handles a slave RF device type whose private data is an RFWuneng86BoxInfo. getRfWuneng86BoxDev
 * resolves that data from the device handle. The description, power state, open state, shortcut
 * text, slide actions and JSON snapshot all read channel 0 through stat.isOpen(0). Power changes
 * go to the native library through setPower, and setDevOpen reaches it only for online devices.
 * buildDeviceData puts default box info on a slave that has no private data yet, so the readers
 * can find a stat.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFWuneng86BoxElec;
import com.ixnezo.clib.RFWuneng86BoxInfo;
import com.ixnezo.clib.RFWuneng86BoxStat;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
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

public class RFWuneng86BoxDev extends RFSlaveDev {
	
	public int getDevIconRid() {
		return R.drawable.img_86_wuneng;
	}

	/**
	 * Uses the image of the bound equipment only when a name is bound, that name is not the
	 * slave_101 string, and the image lookup by serial number returns a non-zero id; otherwise it
	 * uses the default large icon.
	 */
	@Override
	public int getDevBigIconNewRid(DevInfo dev) {
		String eqipName = EplugBindEqipmentHelper.getEqipNamebyHandle(dev.handle);
		if (!TextUtils.isEmpty(eqipName)
		&&!CLibApplication.getAppContext().getString(R.string.slave_101).equals(eqipName) ) {

			int img_id = EplugBindEqipmentHelper.getEqipImgIdbySn(dev.sn);
			if (img_id != 0) {
				return img_id;
			}
		}

		return R.drawable.dev_icon_86_wuneng1;
	}

	public   int getDevBigIconNewRid() {
		return R.drawable.dev_icon_86_wuneng1;
	}
	
	public int getGroupTitleRid() {
		return R.string.group_wuneng_86;
	}

	public int getGroupNameRid() {
		return R.string.group_wuneng_86;
	}

	public int getAppliType() {
		return 4;
	}
	public WuGroup getDevGroup() {
		return WuGroup.GROUP_WUNENG_86;
	}
	public int getGroupIconRid() {
		return R.drawable.group_icon_86_wuneng;
	}
	public int getDevIconNewRid() {
		return R.drawable.dev_icon_86_wuneng;
	}
	public int getDevInRFPageIconRid(){
	        return R.drawable.dev_wuneng_86_rf_gw;
	}

	public RFWuneng86BoxDev(int[] types, ArrayList<String> headers) {
		super(types, headers);
	}

	public RFWuneng86BoxDev(int[] types, int[][] extTypes, ArrayList<String> headers) {
		super(types, extTypes, headers);
	}

	/**
	 * Together with exttype2DtType this keeps a two-way mapping: dt_type 67 becomes ext_type 124,
	 * and 124 becomes 67. Any other value goes to the parent. Both methods must change together,
	 * or a round trip will no longer return the starting value.
	 */
	@Override
	public int dttype2Exttype(int dt_type) {
		if (dt_type == 67) {
			return 124;
		} else {
			return super.dttype2Exttype(dt_type);
		}
	}

	@Override
	public int exttype2DtType(int ext_type) {
		if (ext_type == 124) {
			return 67;
		} else {
			return super.exttype2DtType(ext_type);
		}
	}

	@Override
	public boolean setPower(DevInfo dev, boolean powerOn) {
		
		// powerOn is sent as byte 1 or 0; only a native result of 0 counts as success, and any
		// other code makes this return false.
		int rst = CLib.ClWuneng86BoxOnOff(dev.handle, (byte) (powerOn ? 1 : 0), (byte) 1 );
		if (rst == 0) {
			return true;
		}
		
		return false;
	}

	/**
	 * Finds the slave using the phone-user flag from Config. It returns null when there is no
	 * slave, no rfdev, or private data of a different type, so every caller treats null as "no
	 * state available".
	 */
	private RFWuneng86BoxInfo getRfWuneng86BoxDev(int devHandle) {
	    	Slave __dev = MyUtils.getSlaveBySlaveHandle(devHandle, Config.getInstance(CLibApplication.getAppContext()).getAirPlugIsPhoneUser());
		if (__dev == null || __dev.rfdev == null) {
			return null;
		}
		if(__dev.rfdev.dev_priv_data instanceof RFWuneng86BoxInfo)
        	{
        	        return (RFWuneng86BoxInfo)__dev.rfdev.dev_priv_data;
        	}
        	return null;
	}

	@Override
	public boolean isSupportGroup() {
		return true;
	}
	/**
	 * A device with no box info gets the warning color; a device with info keeps the parent's
	 * color logic.
	 */
	@Override
	public int getDevDescColor(Context context, DevInfo dev) {
		int colorid;
		RFWuneng86BoxInfo __dev = getRfWuneng86BoxDev(dev.handle);
		if (__dev == null) {
			colorid = context.getResources().getColor(R.color.air_plug_list_statu_warn);
			return colorid;
		}
		return super.getDevDescColor(context, dev);
	}

	/**
	 * Defaults are created only when dev_priv_data is null, so state already on the slave is kept.
	 * A new entry gets an empty stat with group_num 1 and an empty RFWuneng86BoxElec.
	 */
	@Override
	public void buildDeviceData(@Nullable DevInfo parentDev, @Nullable Slave slave) {
		super.buildDeviceData(parentDev, slave);
		if (slave != null) {
			if (slave.rfdev.dev_priv_data == null) {
				RFWuneng86BoxInfo rfWuneng86BoxInfo = new RFWuneng86BoxInfo();
				rfWuneng86BoxInfo.stat = new RFWuneng86BoxStat();
				rfWuneng86BoxInfo.stat.group_num = 1;
				rfWuneng86BoxInfo.ele = new RFWuneng86BoxElec();
				slave.rfdev.dev_priv_data = rfWuneng86BoxInfo;
			}
		}
	}

	@Override
	public String getDevDescText(Context context, DevInfo dev) {
		String dev_des;
		dev_des = super.getDevDescText(context, dev);
		// Only a null parent text is replaced. Missing info or stat reads as offline; otherwise
		// the text follows whether channel 0 is open.
		if(dev_des==null) {
			RFWuneng86BoxInfo __dev = getRfWuneng86BoxDev(dev.handle);
			if (__dev == null || __dev.stat == null) {
				dev_des = context.getString(R.string.sys_dev_state_offline);
				return dev_des;
			}
			if (__dev.stat.isOpen(0)) {
				dev_des = context.getString(R.string.state_on);
			} else {
				dev_des = context.getString(R.string.state_off);
			}
		}
		return dev_des;
	}

	@Override
	public void gotoControlPage(BaseActivity context, Bundle bl) {
		UserAnalysisAgent.Dev.mcb86wuneng(context);
		Intent intent = new Intent();
		bl.putBoolean("rfSlave", true);
		intent.putExtras(bl);
		intent.setClass(context, WunengTabActivity.class);
		context.startActivity(intent);
	}

	/**
	 * Returns 0 when channel 0 is open, 1 when it is closed, and 2 when no info or stat exists.
	 */
	@Override
	public int getPowerStat(DevInfo dev) {
		RFWuneng86BoxInfo __dev = getRfWuneng86BoxDev(dev.handle);
		if (__dev == null || __dev.stat == null) {
			return 2;
		}
		if (__dev.stat.isOpen(0)) {
			return 0;
		} else {
			return 1;
		}
	}

	@Override
	public boolean isDevOpen(DevInfo dev) {
		if (null != dev && dev.isDevOnline()) {
			RFWuneng86BoxInfo __dev = getRfWuneng86BoxDev(dev.handle);
			if (null != __dev && null != __dev.stat) {
				return __dev.stat.isOpen(0);
			}
		}
		return false;
	}

	@Override
	public SpannableString getShortcutDevDesc(Context context, DevInfo dev) {
		// Starts as "off", so a null or offline device reads off. Only an online device with an
		// open channel 0 reads "on".
		String dev_des = context.getString(R.string.state_off);
		if (null != dev && dev.isDevOnline()) {
			RFWuneng86BoxInfo __dev = getRfWuneng86BoxDev(dev.handle);
			if (null != __dev && null != __dev.stat && __dev.stat.isOpen(0)) {
				dev_des = context.getString(R.string.state_on);
			} else {
				dev_des = context.getString(R.string.state_off);
			}
		}
		return new SpannableString(dev_des);
	}

	@Override
	public BitSet getSlideActions(DevInfo dev) {
		// Bit 5 is added to the parent's actions only when the device is online, box info exists,
		// and the device version is not flagged low.
		BitSet actions = super.getSlideActions(dev);
		if (null != dev) {
			if (dev.isDevOnline() && getRfWuneng86BoxDev(dev.handle) != null) {
				if (!dev.isDevVersionLow()) {
					actions.set(5);
				}
			}
		}
		return actions;
	}

	@Override
	public boolean setDevOpen(DevInfo dev, boolean open) {
		if (null != dev && dev.isDevOnline()) {
			// Offline or null devices get no native call and report false.
			return setPower(dev, open);
		}
		return false;
	}

	@Override
	public void setPowerEffect(SoundUtls soundUtls, boolean openState) {
		// Plays the same sound, index 7, whether the device is turned on or off.
		CommSoundHelper.getInstance().playSound(7);
	}

	@Override
	public boolean gotoGroupControlPage(BaseActivity context, DevInfo dev, Bundle bl) {
		// The "rfSlave" flag is set only when a bundle is given; the page is then opened with
		// EPlugCtrlNewActivity, not the WunengTabActivity used by gotoControlPage.
		if (null != bl) {
			bl.putBoolean("rfSlave", true);
		}
		UserAnalysisAgent.Dev.mcb86wuneng(context);
		gotoSpecificPage(context, bl, EPlugCtrlNewActivity.class);
		return false;
	}

	@Override
	public JSONObject toJsonObject(@NonNull Slave slave) {
		JSONObject obj;
		// A snapshot is built only when the private data is box info with a stat and the gateway
		// serial found for this slave is positive; otherwise the parent's JSON is used. For
		// example, an open channel 0 gives an "onoff" value of 1, and then_sn pairs the gateway
		// serial with the slave serial.
		if (slave != null && slave.rfdev != null && slave.rfdev.dev_priv_data instanceof RFWuneng86BoxInfo) {
			RFWuneng86BoxInfo stat = (RFWuneng86BoxInfo) slave.rfdev.dev_priv_data;
			long snGw = UserManager.sharedUserManager().findMasterSnBySn(slave.sn);
			if (stat == null || stat.stat == null || snGw <= 0) {
				return super.toJsonObject(slave);
			}
			obj = new JSONObject();
			obj.put("snapshot", 1);
			obj.put("device", "mcb_86wuneng");
			JSONObject config = buildConfig("onoff", mapOnoffToJson(stat.stat.isOpen(0)));
			obj.put("then_result", buildJsonArray(config));
			obj.put("then_sn", buildSlaveSnJson(snGw, slave.sn));
			return obj;
		}
		return super.toJsonObject(slave);
	}
	private int mapOnoffToJson(boolean on) {
		return on ? 1 : 0;
	}

	@Override
	public int getCategoryColor(Context context) {
		return context.getResources().getColor(R.color.main_color);
	}

	@Override
	public int getDevAttribute() {
		return 1;
	}

	@Override
	public Class<?> getControlPageClass(@NonNull Bundle args) {
		return WunengTabActivity.class;
	}

	@Override
	public int getLauncherDrawableRes(int color) {
		return R.drawable.ic_launcher_86_wuneng_drawable;
	}

	@Override
	public int getLnkgType() {
		return 2;
	}
}
