/*
 * Varies WunengDev for one more device type: real type 6, the generic icon, linkage type 0 and
 * group support turned on.
 */
package com.ixnezo.devtype;

import com.galmevo.airplug.R;

import java.util.ArrayList;

@Deprecated
public class FoxconnPlugDev extends WunengDev{

	public FoxconnPlugDev(int[] types, int[][] extTypes, ArrayList<String> headers) {
		super(types, extTypes, headers);
	}

	@Override
	public int getRealDeviceType() {
		return 6;
	}


	@Override
	public int getDevIconNewRid() {
		return R.drawable.dev_icon_wuneng;
	}
	
	@Override
	public int getLnkgType() {
		return 0;
	}

	@Override
	public boolean isSupportGroup() {
		return true;
	}

}
