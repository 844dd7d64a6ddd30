/*
 * Registers the central-controller module with the host framework. init runs the native module
 * setup and then fills mClassCopyInfos with copy descriptions for eight data classes, which
 * getJniClass returns as-is. run registers the air-conditioner branch type, the gateway device
 * type and a cleanup interceptor that removes stored branch data for this module's devices. If
 * getJniClass is called before init, it returns an empty list.
 */
package com.galmevo.centercontroller;

import android.support.annotation.NonNull;

import com.galmevo.base.api.UiShareData;
import com.galmevo.centercontroller.data.ClibAcCtrlDev;
import com.galmevo.centercontroller.data.ClibAcCtrlStat;
import com.galmevo.centercontroller.data.ClibAcCtrlTimer;
import com.galmevo.centercontroller.data.ClibAcCtrlTimerInfo;
import com.galmevo.centercontroller.data.ClibAcDevTimerInfo;
import com.galmevo.centercontroller.data.ClibAcShortcutPower;
import com.galmevo.centercontroller.data.McbAcCtrlInfo;
import com.galmevo.centercontroller.data.WifiAcCtrlInfo;
import com.galmevo.centercontroller.dev.AbsAcCtrlDev;
import com.galmevo.centercontroller.dev.AcCtrlBranchDev;
import com.galmevo.centercontroller.dev.McbAcCtrlDevType;
import com.galmevo.centercontroller.help.SubCtrlDevDataHelper;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.dev.DevCleanInterceptor;
import com.galmevo.wukit.dev.DevInterface;
import com.galmevo.wukit.tools.JniUtil;

import java.util.ArrayList;

/**
 * 中控模块
 */
public class CenterControllerModule implements ModuleInterface {
	private final static String NAME = "module_center_controller";
	private static native int jniInitModule();

	/**
	 * Filled only by init, and each init call appends another eight entries.
	 */
	private ArrayList<ClassCopyInfo> mClassCopyInfos = new ArrayList<ClassCopyInfo>();

	@Override
	public void release() {
	}

	@Override
	public void run() {
		// 注册空调支路设备
		UiShareData.sApiFactory.addBranchType("branch.AcCtrlDev", new AcCtrlBranchDev());
		// 添加空调控制网关设备
		McbAcCtrlDevType mcbType = new McbAcCtrlDevType(
				new int[] { McbAcCtrlDevType.SUBTYPE_MCB_AC_CTRL },
				new int[][] { { McbAcCtrlDevType.EXTTYPE_MCB_AC_CTRL } });
		// The gateway type is registered with one subtype paired with a single ext-type list.
		ShareData.sDataManager.addSupportDev(mcbType);

		// 供全局清理设备的拦截器
		ShareData.sExtDataManager.addCleanDevInterceptor(new DevCleanInterceptor() {
			@Override
			public boolean cleanupDev(@NonNull DevInterface devInterface) {
				// Only AbsAcCtrlDev devices with a serial above zero reach the helper; every other
				// device returns false and leaves the helper's data untouched.
				if (devInterface instanceof AbsAcCtrlDev && devInterface.getSn() > 0) {
					return SubCtrlDevDataHelper.getHelper().deleteItem(devInterface.getSn());
				}
				return false;
			}

			@Override
			public @NonNull String type() {
				return "type.SubCtrl";
			}
		});
	}

	@Override
	public ArrayList<ClassCopyInfo> getJniClass() {
		return mClassCopyInfos;
	}

	@Override
	public void procCompatible(String extApp) {
	}

	@Override
	public int init() {
		// The native result is ignored, so init reports 0 either way.
		jniInitModule();

		// The list order here is the order getJniClass hands back.
		mClassCopyInfos.add(JniUtil.getCopyInfo(ClibAcCtrlStat.class));
		mClassCopyInfos.add(JniUtil.getCopyInfo(ClibAcCtrlDev.class));
		mClassCopyInfos.add(JniUtil.getCopyInfo(ClibAcShortcutPower.class));
		mClassCopyInfos.add(JniUtil.getCopyInfo(McbAcCtrlInfo.class));
		mClassCopyInfos.add(JniUtil.getCopyInfo(WifiAcCtrlInfo.class));
		mClassCopyInfos.add(JniUtil.getCopyInfo(ClibAcCtrlTimer.class));
		mClassCopyInfos.add(JniUtil.getCopyInfo(ClibAcCtrlTimerInfo.class));
		mClassCopyInfos.add(JniUtil.getCopyInfo(ClibAcDevTimerInfo.class));
		return 0;
	}

	@Override
	public String moduleName() {
		return NAME;
	}
}
