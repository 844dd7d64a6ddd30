/*
 * Registers the smart box module with the surrounding framework. init starts the native side and
 * collects copy info for six data classes, and run registers a branch type and two supported
 * device types in shared registries. getJniClass hands back the list that init fills, so it is
 * empty until init has run.
 */
package com.galmevo.smartbox;

import com.galmevo.base.api.UiShareData;
import com.galmevo.smartbox.data.ClibBindGroup;
import com.galmevo.smartbox.data.ClibBindItem;
import com.galmevo.smartbox.data.ClibSmartBox;
import com.galmevo.smartbox.data.ClibSmartBoxTimer;
import com.galmevo.smartbox.data.ClibSmartBoxTimerInfo;
import com.galmevo.smartbox.data.SmartBoxInfo;
import com.galmevo.smartbox.dev.SmartBoxBranchSlave;
import com.galmevo.smartbox.dev.SmartBoxDevType;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.tools.JniUtil;

import java.util.ArrayList;

public class SmartBoxModule implements ModuleInterface {
	private static final String MODEL_NAME = "module_mcb_smart_box";
	/**
	 * Filled only by init, and each call to init appends the six entries again rather than
	 * replacing them.
	 */
	private ArrayList<ClassCopyInfo> mClassCopyInfos  =  new ArrayList<ClassCopyInfo>() ;
	private static native int jniInitModule();

	@Override
	public ArrayList<ClassCopyInfo> getJniClass() {
		// Returns the field's own list object, so later additions by init show up to callers
		// holding it.
		return mClassCopyInfos;
	}

	@Override
	public String moduleName() {
		return MODEL_NAME;
	}

	@Override
	public int init() {
		jniInitModule();

		mClassCopyInfos.add(JniUtil.getCopyInfo(ClibSmartBoxTimer.class));
		mClassCopyInfos.add(JniUtil.getCopyInfo(ClibSmartBoxTimerInfo.class));
		mClassCopyInfos.add(JniUtil.getCopyInfo(ClibBindItem.class));
		mClassCopyInfos.add(JniUtil.getCopyInfo(ClibBindGroup.class));
		mClassCopyInfos.add(JniUtil.getCopyInfo(ClibSmartBox.class));
		mClassCopyInfos.add(JniUtil.getCopyInfo(SmartBoxInfo.class));
		return 0;
	}


	@Override
	public void run() {
		UiShareData.sApiFactory.addBranchType("branch.SmartBoxSlave", new SmartBoxBranchSlave());

		// The two registered device types differ only in the value inside the nested array and
		// share the same leading value.
		SmartBoxDevType type = new SmartBoxDevType(new int[]{30}, new int[][] {{114}});
		ShareData.sDataManager.addSupportDev(type);
		SmartBoxDevType type1 = new SmartBoxDevType(new int[]{30}, new int[][] {{113}});
		ShareData.sDataManager.addSupportDev(type1);

	}

	@Override
	public void release() {
	}

	@Override
	public void procCompatible(String version_string) {
	}
}
