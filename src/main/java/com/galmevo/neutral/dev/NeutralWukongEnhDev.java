/*
 * Variant of WukongENHDev whose UI list holds only the device itself and which reports no
 * WukongRcPanelDev; NeutralApplication installs it as a generator when its flag is set.
 */
package com.galmevo.neutral.dev;

import android.support.annotation.Nullable;

import com.galmevo.base.api.DevUiInterface;
import com.galmevo.wukong.data.WukongEnhInfo;
import com.galmevo.wukong.dev.WukongENHDev;
import com.galmevo.wukong.dev.WukongRcPanelDev;

import java.util.ArrayList;
import java.util.List;

public class NeutralWukongEnhDev extends WukongENHDev {

	public NeutralWukongEnhDev(WukongEnhInfo devInfo) {
		super(devInfo);
	}

	@Override
	public List<DevUiInterface> getDevUIInterface() {
		List<DevUiInterface> result = new ArrayList<>(1);
		result.add(this);
		return result;
	}

	@Nullable
	@Override
	public WukongRcPanelDev getRcPanelDev() {
		return null;
	}
}
