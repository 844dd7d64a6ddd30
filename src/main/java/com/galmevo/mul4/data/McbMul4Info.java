/*
 * Models one four-in-one sensor slave. It holds per-type alarm bytes, capability flags, and arrays
 * of current values, thresholds and hourly series, with each entry tagged by a JMDP type. The find
 * methods and getAlarmStatByType look entries up by that type. createDevInterface turns the info
 * into a device object through a static, replaceable generator. The device-category methods report
 * it as a security device that shows only its online state.
 */
package com.galmevo.mul4.data;

import android.support.annotation.NonNull;

import com.galmevo.alarm.data.ClibMcbCommAlarmInfo;
import com.galmevo.mcbgw.data.McbSlaveInfo;
import com.galmevo.mul4.dev.McbMul4Slave;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevAppliType;
import com.galmevo.wukit.dev.DevAppliTypeData;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * @描述: Macbee-Mul4 四合一设备的实体类
 *
 */
public class McbMul4Info extends McbSlaveInfo {
	// 标靶属性定义
	public static final int JMDP_TEMP = 0;
	public static final int JMDP_NOISE = 1;
	public static final int JMDP_HUMI = 2;
	public static final int JMDP_CO2 = 3;

	// 警报状态
	public static final byte ALARM_NA   = 0x00;
	public static final byte ALARM_HIGH = 0x01;
	public static final byte ALARM_LOW  = 0x02;

	// 各属性的警报状态
	public byte mDetectCo2;
	public byte mDetectNoise;
	public byte mDetectTemp;
	public byte mDetectHumi;

	public boolean mSupportHisIndex;
	public boolean mSupportMacbeeV2;
	public ClibMcbMul4Value[] mValue;
	public ClibMcbMul4Threshold[] mThreshold;
	public ClibMcbMul4HourPoint[] mHourPoint;
	public ClibMcbCommAlarmInfo mCommAlarmInfo;

	@Override
	public McbMul4Info clone() {
		// The three array fields are replaced by what SysUtils.Arrays.copy returns, so the clone
		// does not share those array references with this object.
		McbMul4Info shadow = (McbMul4Info) super.clone();
		// Shadow deep clone
		shadow.mValue = SysUtils.Arrays.copy(mValue);
		shadow.mThreshold = SysUtils.Arrays.copy(mThreshold);
		shadow.mHourPoint = SysUtils.Arrays.copy(mHourPoint);

		return shadow;
	}

	@Override
	public DevInterface createDevInterface() {
		return sDevGenerator.createDevInterface(this);
	}

	// 根据类型查询
	public ClibMcbMul4Value findValueByType(int type) {
		// Returns the first entry with a matching type, or null when the array is null or holds no
		// such entry. Entries must not be null; the same holds for the other two find methods.
		if (mValue != null) {
			for (ClibMcbMul4Value temp : mValue) {
				if (temp.getType() == type) {
					return temp;
				}
			}
		}
		return null;
	}

	// 根据类型查询
	public ClibMcbMul4Threshold findThresholdByType(int type) {
		if (mThreshold != null) {
			for (ClibMcbMul4Threshold temp : mThreshold) {
				if (temp.getType() == type) {
					return temp;
				}
			}
		}
		return null;
	}

	// 根据类型查询
	public ClibMcbMul4HourPoint findPointsByType(int type) {
		if (mHourPoint != null) {
			for (ClibMcbMul4HourPoint temp : mHourPoint) {
				if (temp.getType() == type) {
					return temp;
				}
			}
		}
		return null;
	}

	// 根据类型查找数据
	public byte getAlarmStatByType(int type){
		byte status;
		// Each JMDP type maps to its own alarm byte; any other type, such as 4, falls through to
		// ALARM_NA.
		switch (type) {
		case JMDP_CO2:
			status = mDetectCo2;
			break;
		case JMDP_NOISE:
			status = mDetectNoise;
			break;
		case JMDP_TEMP:
			status = mDetectTemp;
			break;
		case JMDP_HUMI:
			status = mDetectHumi;
			break;
		default:
			status = ALARM_NA;
			break;
		}

		return status;
	}

	@NonNull
	@Override
	public DevAppliType getDevAppliType() {
		// 分类为安全器件
		return DevAppliType.SECURITY;
	}

	@Override
	public void getDevAppliTypeData(@NonNull DevAppliTypeData data) {
		// 解绑界面不需要设置在线数据
		if (isUnbindStat()) {
			// While isUnbindStat is true, data is left untouched; otherwise only the online flag
			// is written to it.
			return;
		}

		// 获取在线状态即可
		data.setData(isOnline());
	}

	public boolean isSupportHisIndex() {
		return mSupportHisIndex;
	}

	public boolean isSupportMacbeeV2() {
		return mSupportMacbeeV2;
	}

	public static String[] memberSequence() {
		// Field names are given as strings, so renaming a field without updating this list puts
		// them out of step. mDigest and mCommonInfo are not declared in this class; the other
		// names follow their declaration order here.
		String[] sequence = {
				"mDigest",
				"mCommonInfo",

				"mDetectCo2",
				"mDetectNoise",
				"mDetectTemp",
				"mDetectHumi",

				"mSupportHisIndex",
				"mSupportMacbeeV2",
				"mValue",
				"mThreshold",
				"mHourPoint",
				"mCommAlarmInfo"
				};
		return sequence;
	}

	// 设备构造器
	private static DevGenerator sDevGenerator = new DevGenerator() {
		@Override
		public DevInterface createDevInterface(DevInfoInterface info) {
			return new McbMul4Slave((McbMul4Info) info);
		}
	};
	/**
	 * The field is static, so this replaces the generator for every McbMul4Info. By default the
	 * generator builds a McbMul4Slave from the info.
	 */
	public static void setDevGenerator(DevGenerator generator) {
		sDevGenerator = generator;
	}
}
