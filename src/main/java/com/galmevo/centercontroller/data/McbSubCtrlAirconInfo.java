/*
 * Gateway slave record for a single air-conditioner branch, holding brand code, mode code and one
 * ClibAcCtrlDev. It uses the same replaceable generator, bound check and TEMP_CONTROL type as
 * McbAcCtrlInfo. clone also copies the branch.
 */
package com.galmevo.centercontroller.data;

import android.support.annotation.NonNull;

import com.galmevo.centercontroller.dev.McbSubCtrlAirconSlave;
import com.galmevo.mcbgw.data.McbSlaveInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevAppliType;
import com.galmevo.wukit.dev.DevAppliTypeData;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;

/**
 * 网关子设备信息
 */
public class McbSubCtrlAirconInfo extends McbSlaveInfo {

	// 品牌类型
	public byte mBrandCode;

	// 模式代码
	public byte mModeCode;

	// 支路控制信息
	public ClibAcCtrlDev mDev;

	/**
	 * This generator is separate from McbAcCtrlInfo's, so replacing one does not change the other.
	 */
	private static DevGenerator sDevGenerator = new DevGenerator() {
		@Override
		public DevInterface createDevInterface(DevInfoInterface info) {
			return new McbSubCtrlAirconSlave((McbSubCtrlAirconInfo) info);
		}
	};

	/**
	 * 设置设备对象生成器
	 * @param generator 生成器
	 */
	public static void setDevGenerator(DevGenerator generator) {
		sDevGenerator = generator;
	}

	@Override
	public DevInterface createDevInterface() {
		return sDevGenerator.createDevInterface(this);
	}

	@Override
	public void getDevAppliTypeData(@NonNull DevAppliTypeData data) {
		// Unbound records leave data untouched; otherwise the online flag is set.
		if (isUnbindStat()) {
			return;
		}
		data.setData(isOnline());
	}
	@NonNull
	@Override
	public DevAppliType getDevAppliType() {
		return DevAppliType.TEMP_CONTROL;
	}

	@Override
	public McbSubCtrlAirconInfo clone() {
		McbSubCtrlAirconInfo info = (McbSubCtrlAirconInfo) super.clone();
		try {
			// The branch copy still shares its timer info with the original. If cloning fails, the
			// trace is printed and info keeps the original mDev.
			info.mDev = mDev == null ? null : mDev.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return info;
	}
}
