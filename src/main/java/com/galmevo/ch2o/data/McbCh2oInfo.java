/*
 * Gateway slave record for a formaldehyde sensor, adding its state, alarm records and two support
 * flags to McbSlaveInfo; memberSequence gives the native field order. createDevInterface delegates
 * to a static, replaceable DevGenerator, which by default wraps the record in an McbCh2oSlave. The
 * record reports itself as a security device and supplies its online status as appliance-type data
 * unless it is unbound. It raises an emergency warning from its battery level.
 */
package com.galmevo.ch2o.data;

import android.support.annotation.NonNull;

import com.galmevo.alarm.data.ClibMcbCommAlarmInfo;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.ch2o.dev.McbCh2oSlave;
import com.galmevo.mcbgw.data.McbSlaveInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevAppliType;
import com.galmevo.wukit.dev.DevAppliTypeData;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;

/**
 * 甲醛子设备信息.
 */
public class McbCh2oInfo extends McbSlaveInfo {
	/** 甲醛状态信息 */
	public ClibCh2oInfo mCh2oInfo;
	/** 该设备上发生的告警记录 */
	public ClibMcbCommAlarmInfo mCommAlarmInfo;
	/** 设备是否支持历史记录查询 */
	public boolean mSupportHisIndex;
	/** 设备是否支持MacbeeV2 */
	public boolean mSupportMacbeeV2;

	/**
	 * Shared by all instances; setDevGenerator changes what every later createDevInterface call
	 * builds.
	 */
	private static DevGenerator sDevGenerator = new DevGenerator() {
		@Override
		public DevInterface createDevInterface(DevInfoInterface info) {
			return new McbCh2oSlave((McbCh2oInfo) info);
		}
	};

	public static void setDevGenerator(DevGenerator generator) {
		sDevGenerator = generator;
	}
	
	/**
	 * 成员变量按照JNI数据结构排列顺序返回.
	 * @return 排列好的成员名字.
	 */
	public static String[] memberSequence() {
		return new String[]{"mDigest", "mCommonInfo", "mCh2oInfo",
							"mCommAlarmInfo", "mSupportHisIndex",
							"mSupportMacbeeV2"};
	}

	@Override
	public McbCh2oInfo clone() {
		// Clones the nested state and alarm info so edits to the copy do not reach this record. If
		// cloning fails, the trace is printed and null or a partial copy is returned.
		McbCh2oInfo info = null;
        try
        {
            info = (McbCh2oInfo) super.clone();
            info.mCh2oInfo = mCh2oInfo == null ? null : mCh2oInfo.clone();
            info.mCommAlarmInfo = mCommAlarmInfo == null ? null : mCommAlarmInfo.clone();
        }
        catch (CloneNotSupportedException e)
        {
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
		return DevAppliType.SECURITY;
	}

	@Override
	public void getDevAppliTypeData(@NonNull DevAppliTypeData data) {
		if (isUnbindStat()) {
			return;
		}

		// 直接取在线状态
		data.setData(isOnline());
	}

	@Override
	public boolean hasEmergencyInfo() {
		return true;
	}

	@Override
	public boolean isEmergencyWarning() {
		// With no state or stat, a battery level of 0 is passed to isLowPowerAlarm.
		return UiUtils.Dev.isLowPowerAlarm(mCh2oInfo != null
				&& mCh2oInfo.mStat != null ? mCh2oInfo.mStat.mBattery : 0);
	}

	/**
	 * 获取历史记录是否支持, true-支持 false-不支持
	 * 
	 * @return true - 支持 false-不支持
	 */
	public boolean isSupportHisIndex() {
		return mSupportHisIndex;
	}
	
	public boolean isSupportMacbeeV2() {
		return mSupportMacbeeV2;
	}
}
