/*
 * Describes the USB model of the WunengDev plug, with USB icons and device type 6. Everything
 * else, including status text, power control and navigation, comes from WunengDev.
 */
package com.ixnezo.devtype;

import android.text.TextUtils;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.typeapis.ElecApi;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.eplug.EplugBindEqipmentHelper;

import java.util.ArrayList;

public class WunengUsbDev extends WunengDev {

	public WunengUsbDev(int[] types, int[][] extTypes,
                        ArrayList<String> headers) {
		super(types, extTypes, headers);
	}
	
	@Override
	public int getDevIconRid() {
		return R.drawable.dev_wuneng_usb;
	}
	@Override
	public int getDevBigIconNewRid() {
		return R.drawable.dev_icon_wuneng_usb1;
	}

	/**
	 * Same bound-appliance check as WunengDev, but the fallback is the USB large icon.
	 */
	@Override
	public int getDevBigIconNewRid(DevInfo dev) {
		// Prefer the image of the appliance bound to this plug, if any
		String eqipName = EplugBindEqipmentHelper.getEqipNamebyHandle(dev.handle);
		if(!TextUtils.isEmpty(eqipName) && !CLibApplication.getAppContext().getString(R.string.slave_101).equals(eqipName)){
			int drawId = EplugBindEqipmentHelper.getEqipImgIdbySn(dev.sn);
			if(drawId != 0){
				return drawId;
			}
		}
		return R.drawable.dev_icon_wuneng_usb1;
	}
	@Override
	public boolean isSupportGroup() {
		return true;
	}
	
	@Override
	public int getRealDeviceType() {
		return 6;
	}
	/**
	 * Returns eplug.elec_info only when its support flag is set, and null otherwise.
	 */
	@Override
	public ElecApi getElecApi(DevInfo dev)
	{
		if(dev.eplug != null && dev.eplug.elec_info != null && dev.eplug.elec_info.is_support_elec_info) 
			return dev.eplug.elec_info;
		
		return null;
	}

}
