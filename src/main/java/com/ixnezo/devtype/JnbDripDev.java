/*
 * Describes a Wuneng-based drip device type: fixed real type 6, icons, group support, the eplug as
 * sub-device info, and electricity data only when supported. The large icon prefers an image bound
 * by serial number to named equipment.
 */
package com.ixnezo.devtype;

import android.text.TextUtils;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.typeapis.ElecApi;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.eplug.EplugBindEqipmentHelper;

import java.util.ArrayList;

public class JnbDripDev extends WunengDev 
{
	public JnbDripDev(int[] types,int[][] extTypes,
			ArrayList<String> headers) {
		super(types,extTypes, headers);
	}
	
	
	@Override
	public int getRealDeviceType()
	{
		return 6;
	}
	
	@Override
	public Object getSubDevInfo(DevInfo cldev) {
		return  cldev.eplug;
	}
	
	@Override
	public int getDevIconRid() {
		
		return R.drawable.dev_jnb_drip;
	}
	
	
	@Override
	public int getDevIconNewRid() {
			return R.drawable.dev_icon_wuneng;
	}
	
	@Override
	public ElecApi getElecApi(DevInfo cldev) {
		// Electricity data is returned only when an eplug exists and its info reports support;
		// otherwise null.
		if(cldev.eplug != null && cldev.eplug.elec_info.is_support_elec_info)
			return cldev.eplug.elec_info;
		
		return null;
	}
	
	
	@Override
	public boolean isSupportGroup()
	{
		return true;
	}
	
	@Override
	public int getDevBigIconNewRid(DevInfo cldev) {
		int rid = 0;
		String name = EplugBindEqipmentHelper.getEqipNamebyHandle(cldev.handle);
		// Uses a bound image only when the handle has a name other than the default slave_101
		// label and the serial maps to a nonzero image id; otherwise the drip icon.
		if(!(TextUtils.isEmpty(name))&&!(CLibApplication.getAppContext().getString(R.string.slave_101).equals(name))){
			int iconid = EplugBindEqipmentHelper.getEqipImgIdbySn(cldev.sn);
			if(iconid != 0){
				return iconid;
			}
		}
		rid = R.drawable.dev_icon_wunen_jnb1;
		return rid;
	}
}
