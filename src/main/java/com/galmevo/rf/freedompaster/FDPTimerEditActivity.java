package com.galmevo.rf.freedompaster;

import com.ixnezo.clib.CommTimer;
import com.ixnezo.clib.CommTimerExtRfwk;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RfWukongStat;
import com.ixnezo.clib.Slave;
import com.ixnezo.utils.MyUtils;
import com.galmevo.common.BaseCommTimerEditActivity;

import java.util.ArrayList;

/**
 * 随意贴定时器编辑: a timer of the paster switches the air conditioner on (or off) in a mode at a
 * temperature. A new timer starts from the air conditioner's current mode and temperature.
 */
public class FDPTimerEditActivity extends BaseCommTimerEditActivity {
	/** The air conditioner's modes: auto, cold, dehumidify, fan, heat. */
	private static final byte[] MODES = {0, 1, 2, 3, 4};
	private static final int MIN_TEMP = 16;
	private static final int MAX_TEMP = 30;

	private CommTimerExtRfwk getRfwkTimer() {
		return (CommTimerExtRfwk) commTimer;
	}

	@Override
	protected CommTimer findCommTimer(int handle, int id) {
		Slave slave = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
		if (slave == null || slave.comm_timer == null || slave.comm_timer.timers == null) {
			return null;
		}
		for (CommTimer timer : slave.comm_timer.timers) {
			if (timer.id == id && timer instanceof CommTimerExtRfwk) {
				// The page edits a copy; the device's list changes only once it is saved.
				return new CommTimerExtRfwk((CommTimerExtRfwk) timer);
			}
		}
		return null;
	}

	@Override
	protected CommTimer buildNewTimer(int subType, int extType, byte style) {
		CommTimerExtRfwk timer = new CommTimerExtRfwk(style);
		Slave slave = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
		RfWukongStat stat = RfWukongStat.getRFWukongStat(slave);
		if (stat != null) {
			timer.mode = stat.mode;
			if (stat.temp >= MIN_TEMP && stat.temp <= MAX_TEMP) {
				timer.tmp = stat.temp;
			}
		}
		return timer;
	}

	@Override
	protected void initModeValues(ArrayList<String> list, ArrayList<Byte> bytes) {
		for (byte mode : MODES) {
			list.add(getString(CommTimerExtRfwk.getStringIdByMode(mode)));
			bytes.add(mode);
		}
	}

	@Override
	protected int getMinTempVal() {
		return MIN_TEMP;
	}

	@Override
	protected int getMaxTempVal() {
		return MAX_TEMP;
	}

	@Override
	protected byte getTimerMode() {
		return getRfwkTimer().mode;
	}

	@Override
	protected void setTimerMode(byte mode) {
		getRfwkTimer().mode = mode;
	}

	@Override
	protected int getCurTempVal() {
		return getRfwkTimer().tmp;
	}

	@Override
	protected void setCurTempVal(int val) {
		getRfwkTimer().tmp = (byte) val;
	}

	/** The paster keeps mode and temperature on the timer itself, so a timer needs no extra. */
	@Override
	protected Object buildTimerExtra(DevInfo dev) {
		return null;
	}

	@Override
	protected void setTimerExtra(Object extra) {
	}
}
