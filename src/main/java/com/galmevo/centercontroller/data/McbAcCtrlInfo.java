/*
 * Gateway slave record for the controller, holding its status, branch array and timer info. Device
 * objects come from a replaceable static generator. getDevAppliTypeData reports the online state
 * only when the record is bound. clone copies the status, each branch and the timer info.
 */
package com.galmevo.centercontroller.data;

import android.support.annotation.NonNull;

import com.galmevo.centercontroller.dev.McbAcCtrlSlave;
import com.galmevo.mcbgw.data.McbSlaveInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevAppliType;
import com.galmevo.wukit.dev.DevAppliTypeData;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;

/**
 * 控制器信息数据
 */
public class McbAcCtrlInfo extends McbSlaveInfo {
	public static String[] memberSequence() {
		String[] memberList = {"mDigest", "mCommonInfo", "mStat", "mDevs", "mTimerInfo"};
		return memberList;
	}

	public ClibAcCtrlStat mStat;
	public ClibAcCtrlDev[] mDevs;
	public ClibAcCtrlTimerInfo mTimerInfo;

	/**
	 * The default builds McbAcCtrlSlave. setDevGenerator replaces it for every instance, and
	 * createDevInterface uses whichever generator is set at the time of the call.
	 */
	private static DevGenerator sDevGenerator = new DevGenerator() {
		@Override
		public DevInterface createDevInterface(DevInfoInterface info) {
			return new McbAcCtrlSlave((McbAcCtrlInfo) info);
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
	public McbAcCtrlInfo clone() {
		McbAcCtrlInfo slaveInfo = (McbAcCtrlInfo) super.clone();
		// If a clone throws, the trace is printed and the partly copied object is returned, with
		// the remaining fields still pointing at the original's objects.
		try {
			slaveInfo.mStat = mStat == null ? null : mStat.clone();
			if (mDevs != null) {
				slaveInfo.mDevs = mDevs.clone();
				for (int i = 0; i < mDevs.length; ++i) {
					// Each branch is copied, but its timer info is still shared with the original
					// (see ClibAcCtrlDev.clone).
					slaveInfo.mDevs[i] = mDevs[i].clone();
				}
			}
			slaveInfo.mTimerInfo = mTimerInfo == null ? null:mTimerInfo.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return slaveInfo;
	}
}
