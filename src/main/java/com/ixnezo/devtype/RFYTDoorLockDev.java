/*
 * Handles a door-lock RF slave device type. getDoorLockState pulls the RFDoorLockState out of a
 * slave's private data, but only when its dev_type is D_T_YT_DOOR_LOCK. The description text and
 * isDevOpen both read that state from a slave looked up by handle. setDevOpen sends a lock control
 * command through the native library. Power control always reports failure, and power stat is
 * always 0, so the device is switched only through setDevOpen.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.os.Bundle;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFDoorLockInfo;
import com.ixnezo.clib.RFDoorLockState;
import com.ixnezo.clib.RFDevStatu;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Config;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.rf.lock.youtai.YtLockControlActivity;
import com.galmevo.rf.lock.youtai.YtLockTabActivity;
import com.galmevo.useranalysis.UserAnalysisAgent;

import java.util.ArrayList;

public class RFYTDoorLockDev extends RFSlaveDev{
	
	public int getDevIconRid() {
		return R.drawable.img_yt_gate_lock;
	}

	public   int getDevBigIconNewRid() {
		return R.drawable.dev_icon_yt_doorlock1;
	}
	
	public int getGroupTitleRid() {
		return R.string.slave_yt_lock;
	}

	
	public int getAppliType() {
		return 1;
	}
	public int getDevAttribute() {
		return 2;
	}
	public WuGroup getDevGroup() {
		return WuGroup.GROUP_YT_DOORLOCK;
	}
	public boolean hasPushAlarm(){
		return true;
	}	
	public int getGroupIconRid() {
		return R.drawable.group_icon_yt_doorlock;
	}
	public int getGroupNameRid() {
		return R.string.slave_yt_lock;
	}
	public int getDevIconNewRid() {
		return R.drawable.dev_icon_yt_doorlock;
	}
	public int getDevInRFPageIconRid(){
	        return  R.drawable.img_new_rfgwd_door;
	}
	
	/**
	 * Returns 0 for every device, whatever its lock state.
	 */
	public int getPowerStat(DevInfo dev) {
		return 0;
	}

	public RFYTDoorLockDev(int[] types, ArrayList<String> headers) {
		super(types, headers);
	}

	public RFYTDoorLockDev(int[] types, int[][] extTypes, ArrayList<String> headers) {
		super(types, extTypes, headers);
	}

	/**
	 * Always reports failure; switching is done through setDevOpen with ClRFDoorLockCtrl instead.
	 */
	@Override
	public boolean setPower(DevInfo dev, boolean powerOn) {
		
		return false;
	}

	/**
	 * dev_type is checked before the cast, so private data from another device type is never cast
	 * to RFDoorLockInfo. The result is null when the slave, rfdev, data or stat is missing, or
	 * when the type differs.
	 */
	private RFDoorLockState getDoorLockState(Slave slave) {
		RFDoorLockState doorLockState = null;
		if (slave != null && slave.rfdev!=null && slave.rfdev.dev_priv_data != null && slave.rfdev.dev_type == RFDevStatu.D_T_YT_DOOR_LOCK) {
			RFDoorLockInfo rfDoorLockInfo = (RFDoorLockInfo) slave.rfdev.dev_priv_data;
			if (rfDoorLockInfo != null && rfDoorLockInfo.stat != null) {
				doorLockState = rfDoorLockInfo.stat;
			}
		}
		return doorLockState;
	}

	@Override
	public boolean isSupportGroup() {
		return true;
	}
	@Override
	public String getDevDescText(Context context, DevInfo dev) {
		String dev_des;
		dev_des = super.getDevDescText(context, dev);
		// Only a null parent text is replaced. A missing lock state reads as offline.
		if(dev_des==null) {
			Slave __dev = (Slave) UserManager.getObjByHandle(dev.handle, Config
				.getInstance(CLibApplication.getAppContext()).getAirPlugIsPhoneUser());
			RFDoorLockState doorLockState = getDoorLockState(__dev);
			if (doorLockState == null ) {
				dev_des = context.getString(R.string.sys_dev_state_offline);
			} else {
				// The guard text comes first, then four spaces, then the door text; for example,
				// guard_open + "    " + gatelock_close_state.
				StringBuffer sb = new StringBuffer();
				if (doorLockState.is_guard) {
					sb.append(context.getString(R.string.guard_open));
				} else {
					sb.append(context.getString(R.string.guard_close));
				}
				if (doorLockState.is_door_open) {
					sb.append("    ").append(context.getString(R.string.gatelock_open_state));
				} else {
					sb.append("    ").append(context.getString(R.string.gatelock_close_state));
				}
				dev_des = sb.toString();
			}
		}
		return  dev_des;
	}

	@Override
	public void gotoControlPage(BaseActivity context, Bundle bl) {
		UserAnalysisAgent.Dev.mcbYtLock(context);
		UIHelper.showYtlockControlPage(context, bl);
	}

	/**
	 * "Open" here means the guard flag is set, not that the door is physically open; an offline
	 * device or missing state gives false.
	 */
	@Override
	public boolean isDevOpen(DevInfo dev) {
		if (null != dev && dev.isDevOnline()) {
			Slave __dev = (Slave) UserManager.getObjByHandle(dev.handle, Config
				.getInstance(CLibApplication.getAppContext()).getAirPlugIsPhoneUser());
			RFDoorLockState doorLockState = getDoorLockState(__dev);
			if (null != doorLockState) {
				return doorLockState.is_guard;
			}
		}
		return false;
	}

	@Override
	public boolean setDevOpen(DevInfo dev, boolean open) {
		if (null != dev && dev.isDevOnline()) {
			int rst;
			// Sends bytes 0 and 2 together with open; only a result of 0 counts as success, and
			// null or offline devices are never sent a command.
			rst = CLib.ClRFDoorLockCtrl(dev.handle, (byte) 0, (byte) 2, open);
			if (rst == 0) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean gotoGroupControlPage(BaseActivity context, DevInfo dev, Bundle bl) {
		UserAnalysisAgent.Dev.mcbYtLock(context);
		gotoSpecificPage(context, bl, YtLockControlActivity.class);
		return true;
	}

	@Override
	public Class<?> getHistoryActivity() {
		return YtLockTabActivity.class;
	}

	@Override
	public int getCategoryColor(Context context) {
		return context.getResources().getColor(R.color.main_color);
	}

	@Override
	public int getLauncherDrawableRes(int color) {
		return R.drawable.ic_launcher_youtai_lock_drawable;
	}

	@Override
	public int getLnkgType() {
		return 0;
	}
}
