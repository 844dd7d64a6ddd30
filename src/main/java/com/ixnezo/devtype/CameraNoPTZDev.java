/*
 * Camera variant that keeps all CameraDev behaviour and swaps in its own big icon, device icon and
 * launcher drawable. The group title, upgrade tip and group support it overrides return the same
 * values as CameraDev.
 */
package com.ixnezo.devtype;

import com.galmevo.airplug.R;

import java.util.ArrayList;

public class CameraNoPTZDev extends CameraDev {

	public CameraNoPTZDev(int[] types, ArrayList<String> headers) {
		super(types, headers);
	}

	public CameraNoPTZDev(int[] types, int[][] extTypes,
			ArrayList<String> headers) {
		super(types, extTypes, headers);
	}
	
	@Override
	public int getDevBigIconNewRid(){
		return R.drawable.dev_icon_camera_water1;
	}
	
	@Override
	public int getDevIconRid(){
		return R.drawable.slave_camera_noptz;
	}
	
	@Override
	public int getGroupTitleRid(){
		return R.string.slave_003;
	}
	
	@Override
	public int getUpgradeTipRid(){
		return R.string.v3_dev_upgrate_desc;
	}
	
	@Override
	public boolean isSupportGroup() {
		return true;
	}
	
	/**
	 * The type argument is ignored; every type gets the same launcher drawable.
	 */
	@Override
    public int getLauncherDrawableRes(int type){
    	return R.drawable.ic_launcher_camera_drawable;
    }
}
