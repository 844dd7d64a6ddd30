/*
 * Plugs the alarm feature into the host module framework. init runs native setup and then collects
 * copy descriptors for the five alarm data classes, which getJniClass returns, while run and
 * release register and unregister the shared alarm event handler. Each init call appends to the
 * same list, so a second call leaves duplicate entries.
 */
package com.galmevo.alarm;

import com.galmevo.alarm.data.ClibDevErrInfo;
import com.galmevo.alarm.data.ClibDevErrItem;
import com.galmevo.alarm.data.ClibMcbAlarmInfo;
import com.galmevo.alarm.data.ClibMcbCommAlarmInfo;
import com.galmevo.alarm.data.ClibMcbDetectAlarmInfo;
import com.galmevo.alarm.event.AlarmEventHandler;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.tools.JniUtil;

import java.util.ArrayList;

public final class CommAlarmModule implements ModuleInterface {
	private static final String NAME = "module_notification_alarm";

	private ArrayList<ClassCopyInfo> mClassCopyInfos = new ArrayList<ClassCopyInfo>();

	@Override
	public ArrayList<ClassCopyInfo> getJniClass() {
		return mClassCopyInfos;
	}

	@Override
	public String moduleName() {
		return NAME;
	}

	@Override
	public int init() {
		// The native module is set up before any copy descriptor is added.
		jniInitModule();
		// 注册copy类
		mClassCopyInfos.add(JniUtil.getCopyInfo(ClibMcbAlarmInfo.class));
		mClassCopyInfos.add(JniUtil.getCopyInfo(ClibMcbCommAlarmInfo.class));
		mClassCopyInfos.add(JniUtil.getCopyInfo(ClibMcbDetectAlarmInfo.class));
		mClassCopyInfos.add(JniUtil.getCopyInfo(ClibDevErrInfo.class));
		mClassCopyInfos.add(JniUtil.getCopyInfo(ClibDevErrItem.class));
		return 0;
	}

	@Override
	public void procCompatible(String libVersion) {

	}

	@Override
	public void run() {
		AlarmEventHandler.getInstance().register();
	}

	@Override
	public void release() {
		AlarmEventHandler.getInstance().unregister();
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////
	// jni native函数
	// ////////////////////////////////////////////////////////////////////////////////////////////

	private static native int jniInitModule();
}
