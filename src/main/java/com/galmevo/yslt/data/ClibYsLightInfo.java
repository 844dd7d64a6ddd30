/*
 * Default light record holding a plain BaseLight. Its default factory builds YsLightDefDev, and
 * jniUpdate reports -12 after any update that leaves a non-zero extra type.
 */
package com.galmevo.yslt.data;

import android.support.annotation.NonNull;

import com.galmevo.comm.light.data.BaseLight;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;
import com.galmevo.yslt.dev.YsLightDefDev;

/**
 * 灯控 数据类
 */
public class ClibYsLightInfo extends ClibYsLight {

	/**
	 * 基本信息
	 */
	public BaseLight mLight;

	//region 自定义字段方法
	/**
	 * 严禁删除或修改, 否则JNI层无法复制
	 * @return 该结构体中所有的成员名称列表, 按顺序排列
	 */
	public static String[] memberSequence() {
		String[] names = {"mDigest",
				"mCommonInfo",
				"mLight"};
		return names;
	}
	//endregion

	//region 原子方法
	// 克隆完整的内部成员
	@Override
	public ClibYsLightInfo clone(){
		// If mLight is null, the copy keeps whatever super.clone set. If mLight.clone throws, the
		// stack trace is printed and the copy is still returned.
		ClibYsLightInfo info = (ClibYsLightInfo) super.clone();
		if(null != this.mLight) {
			try {
				info.mLight = this.mLight.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
		}
		return info;
	}
	//endregion

	// region 自定义方法
	// 获取外部扩充设备的硬件复制工厂函数
	private static DevGenerator sDevGenerator = new DevGenerator() {

		@Override
		public DevInterface createDevInterface(DevInfoInterface clibDevInfo) {
			// 默认支持最基本的灯控
			return new YsLightDefDev(clibDevInfo);
		}
	};

	/**
	 * 建议子类通约调用此函数, 注册外部扩充子类
	 * @param devGenerator 函数接口实现者
	 */
	public static void setDevGenerator(DevGenerator devGenerator) {
		// The generator is static, so it applies to every later createDevInterface call on any
		// instance. It must not be null.
		sDevGenerator = devGenerator;
	}

	@Override
	public DevInterface createDevInterface() {
		return sDevGenerator.createDevInterface(ClibYsLightInfo.this);
	}

	@NonNull
	@Override
	public BaseLight getBaseLight() {
		// When mLight is null, a fresh default object is returned, so any changes made to it are
		// not kept.
		return null == mLight ? new BaseLight() : mLight;
	}

	@Override
	public int jniUpdate(int ctrlValMarks) {
		// The base update may already return -12 for a change from 0. Any non-zero extra type
		// afterwards then forces -12 here: extra type 4 gives -12 whatever the base returned,
		// while 0 or a null digest keeps the base result.
		int result = super.jniUpdate(ctrlValMarks);

		ClibDevDigest devDigest = getDigest();
		// 扩展类型不支持
		if(null != devDigest && devDigest.getExtratype() != 0) {
			// 返回错误码
			result = -12;
		}

		return result;
	}

	// endregion
}
