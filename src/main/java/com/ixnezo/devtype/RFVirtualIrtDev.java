/*
 * Describes the virtual infrared transponder on top of RFJdIrtDev: its icons, names, group, pages
 * and status. It has no power control or alarms and counts as open and running whenever it is
 * online. Its status text comes from getSlaveStatuString, with online as the fallback. Type codes
 * 63 and 119 map to each other, and the swipe actions depend on the slave found by serial number.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.rf.irt.RFIrtPanelActivity;
import com.galmevo.rf.irt.RFIrtTabActivity;

import java.util.ArrayList;
import java.util.BitSet;

public class RFVirtualIrtDev extends RFJdIrtDev {

	public RFVirtualIrtDev(int[] types, ArrayList<String> headers) {
		super(types, headers);
	}

	public RFVirtualIrtDev(int[] types, int[][] extTypes, ArrayList<String> headers) {
		super(types, extTypes, headers);
	}

    @Override
    public int getDevIconRid() {
        return R.drawable.irt_ic_gw;
    }

	@Override
	public int getDevInRFPageIconRid() {
		return R.drawable.irt_ic_gw;
	}

	@Override
	public int getDevIconNewRid() {
		return R.drawable.irt_ic_small;
	}

	@Override
	public int getDevBigIconNewRid() {
		return R.drawable.irt_ic_big;
	}

	@Override
	public int getGroupIconRid() {
		return R.drawable.irt_ic_group;
	}

	@Override
	public int getGroupNameRid() {
		return R.string.rf_irt_name;
	}

	@Override
	public int getGroupTitleRid() {
		return R.string.rf_irt_name;
	}

	@Override
	public int getLnkgType(){
		return 0;
	}

    @Override
	public BitSet getSlideActions(DevInfo obj){
		// When the slave found by serial number is an IJ_RFGW device with ext_type 125, an empty
		// set is returned. Every other case, a null DevInfo included, gets a set with only bit 10.
		if (obj != null){
			Slave slave = UserManager.sharedUserManager().findPriorSlaveBySn(obj.sn);
			if(slave != null && Slave.IJ_RFGW == slave.dev_type && 
					(125 == slave.ext_type)){
				return new BitSet();
			}
		}
		
		BitSet set = new BitSet();
		set.set(10);
		return set;
	}

	@Override
	public SpannableString getLabelDevDesc(Context context, DevInfo dev) {
		// The label text is the main description, unchanged.
		return getDevMainDesc(dev);
	}

	@Override
	public SpannableString getDevMoreDesc(DevInfo info) {
		return null;
	}



	@Override
	public int dttype2Exttype(int dttype){
		int exttype = 0;
		// 63 and 119 map to each other here and in exttype2DtType. Other codes go to RFJdIrtDev.
		if (dttype == 63) {
			exttype = 119;
		} else {
			exttype = super.dttype2Exttype(dttype);
		}
		return exttype;
	}

	@Override
	public int exttype2DtType(int exttype){
		int dtytype = 0;
		if (exttype == 119) {
			dtytype = 63;
		} else {
			dtytype = super.exttype2DtType(exttype);
		}
		return dtytype;
	}

	@Override
	public WuGroup getDevGroup(){
		return WuGroup.GROUP_JD_RIT;
	}

	@Override
	public boolean isDevOpen(DevInfo obj){
		//设备开关状态同在线状态
		return obj != null && obj.isDevOnline();
	}

	@Override
	public boolean isDevRunning(DevInfo obj){
		//设备运行状态同在线状态
		return obj != null && obj.isDevOnline();
	}

	@Override
	public boolean isPowerFull(DevInfo obj){
		return true;
	}

	@Override
	public boolean isSupportSetPower() {
		return false;
	}

	@Override
	public int getDevAttribute(){
		return 0;
	}

	@Override
	public String getDevDescText(Context context, DevInfo obj) {
		String msg = getSlaveStatuString(context, obj);
		// When getSlaveStatuString gives null, the online string is shown.
		if (msg == null) {
			return context.getString(R.string.sys_dev_state_online);
		}
		return msg;
	}

	@Override
	public int getDevDescColor(Context context, DevInfo obj) {
		// Online devices with obj_status 2 are green. All others use the parent's color.
		if (obj.is_online && obj.obj_status == 2) {
			return context.getResources().getColor(R.color.green);
		}
		return super.getDevDescColor(context, obj);
	}

	@Override
    public void gotoControlPage(BaseActivity activity, Bundle bd){
		Intent ctrl = new Intent(activity, RFIrtTabActivity.class);
		// Unlike the other device types here, the whole bundle is forwarded to RFIrtTabActivity,
		// not only the handle.
		ctrl.putExtras(bd);
		activity.startActivity(ctrl);
    }

	@Override
	public boolean gotoGroupControlPage(BaseActivity activity, DevInfo info, Bundle bd) {
		// Group control opens RFIrtPanelActivity through gotoSpecificPage and always returns true.
		gotoSpecificPage(activity, bd, RFIrtPanelActivity.class);
		return true;
	}


	@Override
	public int hasAlarm(DevInfo obj){
		return 0;
	}

	@Override
	public int getLauncherDrawableRes(int exttype) {
		return R.drawable.ic_launcher_irt_drawable;
	}

}
