/*
 * Describes an MCB cold/warm white light record that holds a LightWcOnlyInfo. It produces its
 * device object through a static, replaceable generator, which by default builds a
 * McbLightWcOnlySlave. getBaseLight never returns null, and clone gives the copy its own light
 * object.
 */
package com.galmevo.mcblight.data;

import android.support.annotation.NonNull;

import com.galmevo.comm.light.data.LightWcOnlyInfo;
import com.galmevo.mcblight.dev.McbLightWcOnlySlave;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;

/**
 * MCB白光信息描述.<br>
 */
public class ClibMcbLightWcOnlyInfo extends ClibMcbLight {
	/**
	 * 冷暖灯类型衍生类创建器
	 */
	private static DevGenerator sDevGenerator;
	static {
		sDevGenerator = new DevGenerator() {
			/**
			 * 创建辅助器方法
			 * @param devInfo - 冷暖灯光对象
			 * @return 冷暖灯光衍生的子类对象
			 */
			@Override
			public DevInterface createDevInterface(DevInfoInterface devInfo) {
				return new McbLightWcOnlySlave((ClibMcbLightWcOnlyInfo) devInfo);
			}
		};
	}

	/** 冷暖灯光信息实体, view可以表达为该对象, 包含明暗值(色温)或冷暖色温等 */
	public LightWcOnlyInfo mMcbLightWc;

	/**
	 * Static, so a new generator applies to every instance's later createDevInterface call.
	 */
	public static void setDevGenerator(DevGenerator generator) {
		sDevGenerator = generator;
	}

	public static String[] memberSequence() {
		String[] outMbrs = new String[] { "mDigest", "mCommonInfo", "mRemotes", "mSupportNewScene",
				"mSupportNewFd", "mSupportNewLightLock", "mMcbLightWc", };
		return outMbrs;
	}

	/**
	 * 创建子类设备接口
	 */
	@Override
	public DevInterface createDevInterface() {
		// Uses whichever generator is current at call time, so a generator set after this record
		// was built still applies.
		return sDevGenerator.createDevInterface(this);
	}

	@NonNull
	@Override
	public LightWcOnlyInfo getBaseLight() {
		// When the field is null, a fresh default object is returned and not stored, so edits to
		// it are not kept on this record.
		LightWcOnlyInfo lightWc = mMcbLightWc;
		if (lightWc == null) {
			return new LightWcOnlyInfo();
		}
		return lightWc;
	}

	@Override
	public ClibMcbLightWcOnlyInfo clone() {
		ClibMcbLightWcOnlyInfo info = (ClibMcbLightWcOnlyInfo) super.clone();
		try {
			// A null light stays null in the copy; otherwise the copy gets its own clone. On
			// CloneNotSupportedException the trace is printed and the copy keeps the value
			// super.clone gave it.
			info.mMcbLightWc = mMcbLightWc == null ? null : mMcbLightWc.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return info;
	}
}
