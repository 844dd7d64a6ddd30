/*
 * Registers the body sensor module with the framework. init calls the native registration and
 * records copy info for the two data classes, and run then adds the branch and a device type that
 * maps one subtype and two exttypes to BodySensorInfo. getJniClass hands back the list filled in
 * init, so init must run before it is read, while procCompatible and release do nothing.
 */
package com.galmevo.mcbbodysensor;

import com.galmevo.base.api.UiShareData;
import com.galmevo.mcbbodysensor.data.BodySensorInfo;
import com.galmevo.mcbbodysensor.data.ClibBodySensor;
import com.galmevo.mcbbodysensor.dev.BodySensorBranch;
import com.galmevo.mcbbodysensor.dev.BodySensorDevType;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.tools.JniUtil;

import java.util.ArrayList;

/**
 * 人体感应模块
 * 
 */
public class BodySensorModule implements ModuleInterface {
	private static final String NAME = "module_body_sensor";
	private ArrayList<ClassCopyInfo> mClassCopyInfos = new ArrayList<ClassCopyInfo>();
	
	@Override
	public String moduleName() {
		return NAME;
	}

	@Override
	public int init() {
		jniInitModule();
		// The list is appended to and never reset, so it holds these two entries once for each
		// init call.
		mClassCopyInfos.add(JniUtil.getCopyInfo(BodySensorInfo.class));
		mClassCopyInfos.add(JniUtil.getCopyInfo(ClibBodySensor.class));
		return 0;
	}
	
	/**
	 * 注册模块
	 */
	private static native int jniInitModule();
	
	@Override
	public void run() {
		UiShareData.sApiFactory.addBranchType(BodySensorBranch.sBranchId, new BodySensorBranch());
		// 注册设备类型
		BodySensorDevType devType = new BodySensorDevType(
				// 设备的 subtype（BodySensorDevType.SUBTYPE_HUMAN_SENSOR）
				new int[] { BodySensorDevType.SUBTYPE_HUMAN_SENSOR },
				// 设备的 exttype（BodySensorDevType.EXTTYPE_HUMAN_SENSOR）
				new int[][] {
						{ BodySensorDevType.EXTTYPE_HUMAN_SENSOR, BodySensorDevType.EXTTYPE_HUMAN_SENSOR_S6 }
		});
		// 把数据加入设备类型管理
		ShareData.sDataManager.addSupportDev(devType);
	}

	@Override
	public ArrayList<ClassCopyInfo> getJniClass() {
		return mClassCopyInfos;
	}

	@Override
	public void procCompatible(String compatible) {
		// 兼容性处理，暂不实现
	}
	
	@Override
	public void release() {
		// 暂不实现
	}

}
