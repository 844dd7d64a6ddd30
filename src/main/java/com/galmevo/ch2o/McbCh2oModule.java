/*
 * Registers the formaldehyde sub-device module with the framework. init sets up the module's
 * native side and records JNI copy descriptors for the four data classes the native layer fills
 * in; getJniClass hands these back. run registers McbCh2oBranchDev as the UI branch
 * "branch.mcbch2odev". It also adds the formaldehyde subtype and ext type to the devices a gateway
 * can add. procCompatible and release do nothing.
 */
package com.galmevo.ch2o;

import com.galmevo.base.api.UiShareData;
import com.galmevo.ch2o.data.ClibCh2oHisItem;
import com.galmevo.ch2o.data.ClibCh2oInfo;
import com.galmevo.ch2o.data.ClibCh2oStat;
import com.galmevo.ch2o.data.McbCh2oInfo;
import com.galmevo.ch2o.dev.McbCh2oBranchDev;
import com.galmevo.ch2o.dev.McbCh2oDevType;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.tools.JniUtil;

import java.util.ArrayList;

/**
 * 甲醛模块, 注册网关下挂甲醛子设备的模块.
 */
public class McbCh2oModule implements ModuleInterface {
	// 注册的模块名
	private static final String NAME = "module_ch2o";

	/**
	 * Filled by init and returned as is by getJniClass, so it stays empty until init runs.
	 */
	private ArrayList<ClassCopyInfo> mClassCopyInfos;

	public McbCh2oModule() {
		mClassCopyInfos = new ArrayList<ClassCopyInfo>();
	}

	@Override
	public String moduleName() {
		return NAME;
	}

	@Override
	public int init() {
		// 初始化native JNI
		jniInitModule();

		// 网关和子设备数据结构, 按照JNI格式定义添加到模块内部
		mClassCopyInfos.add(JniUtil.getCopyInfo(ClibCh2oHisItem.class));
		mClassCopyInfos.add(JniUtil.getCopyInfo(ClibCh2oInfo.class));
		mClassCopyInfos.add(JniUtil.getCopyInfo(ClibCh2oStat.class));
		mClassCopyInfos.add(JniUtil.getCopyInfo(McbCh2oInfo.class));
		return 0;
	}

	@Override
	public void run() {
		// 注册UI接口
		UiShareData.sApiFactory.addBranchType("branch.mcbch2odev",
												new McbCh2oBranchDev());

		// 添加网关可以添加的子设备
		McbCh2oDevType mcbCh2oDevType = new McbCh2oDevType(
													new int[]{McbCh2oDevType.SUBTYPE_MCB_CH2O},
													new int[][]{{McbCh2oDevType.EXTTYPE_MCB_CH2O}});
		// Without this entry the gateway would not offer the formaldehyde sensor among the
		// sub-devices it can add.
		ShareData.sDataManager.addSupportDev(mcbCh2oDevType);
	}

	@Override
	public void procCompatible(String lastVersion) {
	}

	@Override
	public ArrayList<ClassCopyInfo> getJniClass() {
		return mClassCopyInfos;
	}

	@Override
	public void release() {
	}

	private static native int jniInitModule();	// 初始化本模块jni数据
}
