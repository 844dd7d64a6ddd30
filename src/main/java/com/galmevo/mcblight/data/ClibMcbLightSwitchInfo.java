/*
 * Describes an MCB light switch record that carries a BaseLight for its light state. It turns
 * itself into a device object through a static, replaceable generator, which by default builds a
 * McbSmartSwitchSlave. memberSequence returns the field names in a fixed order that ends with
 * mLight.
 */
package com.galmevo.mcblight.data;

import android.support.annotation.NonNull;

import com.galmevo.comm.light.data.BaseLight;
import com.galmevo.mcblight.dev.McbSmartSwitchSlave;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;

/**
 * MCB灯光开关信息描述.<br>
 */
public class ClibMcbLightSwitchInfo extends ClibMcbLight {
	/**
	 * 开关类型衍生类创建器
	 */
	private static DevGenerator sDevGenerator;
	static {
		sDevGenerator = new DevGenerator() {
			/**
			 * 创建辅助器方法
			 * @param devInfo - 开关对象
			 * @return 开关衍生的子类对象
			 */
			@Override
			public DevInterface createDevInterface(DevInfoInterface devInfo) {
				// The cast means the default generator must only be given ClibMcbLightSwitchInfo
				// instances; any other record type throws ClassCastException here.
				return new McbSmartSwitchSlave((ClibMcbLightSwitchInfo) devInfo);
			}
		};
	}

	/** 灯光信息实体, view可以表达为该对象, 包含明暗值或冷暖值等 */
	public BaseLight mLight;

	/**
	 * The generator is static, so replacing it changes what every instance returns from later
	 * createDevInterface calls, not just one record's.
	 */
	public static void setDevGenerator(DevGenerator generator) {
		sDevGenerator = generator;
	}

	public static String[] memberSequence()
	{
		String [] outMbrs = new String[]{"mDigest", "mCommonInfo", "mRemotes", "mSupportNewScene",
				"mSupportNewFd", "mSupportNewLightLock", "mLight",};
		return outMbrs;
	}

	/**
	 * 创建子类设备接口
	 */
	@Override
	public DevInterface createDevInterface() {
		return sDevGenerator.createDevInterface(this);
	}

	@NonNull
	@Override
	public BaseLight getBaseLight() {
		// The field is read once into a local, so the null check and the return see the same
		// reference. When it is null, a fresh default BaseLight is returned but never stored in
		// mLight, so changes made to that object are not kept.
		BaseLight light = mLight;
		if (light == null) {
			return new BaseLight();
		}
		return light;
	}

	@Override
	public ClibMcbLight clone() {
		// After super.clone, the copy's mLight is replaced with its own clone so the two records
		// do not share a light object. If that clone throws, the stack trace is printed and the
		// copy keeps the mLight that super.clone left.
		ClibMcbLightSwitchInfo info = (ClibMcbLightSwitchInfo) super.clone();
		BaseLight light = mLight;
		if (light != null) {
			try {
				info.mLight = light.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
		}
		return info;
	}
}
