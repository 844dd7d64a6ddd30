/*
 * Describes one smart box slave. It carries the box state and timer info, builds its device object
 * through a replaceable generator, and reports an open flag and a dictionary key for the appliance
 * view.
 */
package com.galmevo.smartbox.data;

import android.support.annotation.NonNull;

import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbgw.data.McbSlaveInfo;
import com.galmevo.smartbox.dev.SmartBoxSlave;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevAppliType;
import com.galmevo.wukit.dev.DevAppliTypeData;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;
import com.galmevo.wukit.protocol.dict.DictInterface;
import com.galmevo.wukit.protocol.dict.DictUtils;

public class SmartBoxInfo extends McbSlaveInfo implements DictInterface {
	/**
	 * Static and shared by all instances, so setDevGenerator swaps it for every later
	 * createDevInterface call; the default wraps this info in a SmartBoxSlave.
	 */
	private static DevGenerator sDevGenerator = new DevGenerator() {
		@Override
		public DevInterface createDevInterface(DevInfoInterface info) {
			return new SmartBoxSlave((SmartBoxInfo) info);
		}
	};

	public static void setDevGenerator(DevGenerator devGenerator) {
		SmartBoxInfo.sDevGenerator = devGenerator;
	}
	public ClibSmartBox mSmartBox;
	public ClibSmartBoxTimerInfo mSmartBoxTimer;

	public static String[] memberSequence(){
		return new String[]{
			"mDigest",
			"mCommonInfo",
			"mSmartBox",
			"mSmartBoxTimer"
		};
	}

	@Override
	public SmartBoxInfo clone() {
		final SmartBoxInfo info = (SmartBoxInfo) super.clone();
		try {
			// mSmartBox is deep-cloned through ClibSmartBox.clone, and a null box stays null.
			info.mSmartBox = mSmartBox == null ? null : mSmartBox.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return info;
	}

	@Override
	public DevInterface createDevInterface() {
		return sDevGenerator.createDevInterface(this);
	}

	@NonNull
	@Override
	public DevAppliType getDevAppliType() {
		return DevAppliType.APPLIANCE;
	}

	@Override
	public void getDevAppliTypeData(@NonNull DevAppliTypeData data) {
		// An unbound device leaves data untouched.
		if (isUnbindStat()) {
			return;
		}

		// && binds tighter than ?:, so the flag is true only when the device is online, the box
		// exists and its switch byte is nonzero.
		boolean isOpen = isOnline() && mSmartBox != null ? mSmartBox.getSwitchStat() != 0 : false;
		data.setData(isOpen);
	}

	@Override
	public String[] getDictKeys() {
		return new String[] { DictUtils.getDefaultKey(getSn()) };
	}

	@Override
	public int getDictValidNum() {
		return UiUtils.Dev.getDevResetNum(getHandle());
	}
}
