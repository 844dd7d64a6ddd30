/*
 * Plugs the history-record feature into the module framework. init starts the native side and
 * collects copy descriptors for the data classes passed over JNI, which getJniClass returns. run
 * registers the event mapper and a device-clean hook that deletes a device's history through
 * HistoryRecordAgent, and release removes the mapper by name. Static helpers wrap native calls
 * with default arguments and build the history tab configurations.
 */
package com.galmevo.history;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.cmpg.CmpgMainTabFragment;
import com.galmevo.base.cmpg.data.MainTabData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.BaseTabFragment;
import com.galmevo.history.api.BaseHisRecdInfo;
import com.galmevo.history.data.ClibHisRecdCurveItem;
import com.galmevo.history.data.ClibLnkgHisRecdInfo;
import com.galmevo.history.data.ClibLnkgHisRecdItem;
import com.galmevo.history.data.ClibMcbHisRecdInfo;
import com.galmevo.history.data.ClibMcbHisRecdItem;
import com.galmevo.history.data.ClibTmGDataInfo;
import com.galmevo.history.data.ClibTmGDataV2Info;
import com.galmevo.history.data.ClibTmGHisRecdInfo;
import com.galmevo.history.data.ClibTmGHisRecdItem;
import com.galmevo.history.data.ClibTmGMaxInfo;
import com.galmevo.history.data.ClibTmGMaxV2Info;
import com.galmevo.history.data.ClibTmGMcbHisRecdInfo;
import com.galmevo.history.data.ClibTmRDataParam;
import com.galmevo.history.data.ClibTmRDataV2Param;
import com.galmevo.history.data.ClibTmRMaxParam;
import com.galmevo.history.data.ClibTmRMaxV2Param;
import com.galmevo.history.event.HisRecdEventMapper;
import com.galmevo.history.ui.CommFilterableHisRecdFragment;
import com.galmevo.history.ui.CommHistoryRecordFragment;
import com.galmevo.history.ui.CommHistorySetsFragment;
import com.galmevo.history.ui.CommHistorySettingFragment;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.dev.DevCleanInterceptor;
import com.galmevo.wukit.dev.DevInterface;
import com.galmevo.wukit.storage.helper.CompatConfigHelper;
import com.galmevo.wukit.tools.JniUtil;

import java.util.ArrayList;

public class HistoryRecordModule implements ModuleInterface {

	/**
	 * Returned by moduleName as this module's identifier.
	 */
	private final static String NAME= "module_history_record";
	/**
	 * Filled by init, so a second init call appends every descriptor again.
	 */
	private ArrayList<ClassCopyInfo> mClassCopyInfos = new ArrayList<ClassCopyInfo>();

	public static native int jniInitModule();
	public static native int jniMacbeeV2HistoryShow(int handle, byte source, boolean show);
	public static native int jniCommQueryHistory(int handle, int source, int begin_idx, int max, byte res);
	public static native int jniUpdateHisRecdInfo(int handle, int source, String className, BaseHisRecdInfo info);

	@Deprecated
	public static native int jniQueryTmGData(int handle, String className, ClibTmRDataParam param);
	@Deprecated
	public static native int jniUpdateTmGMaxInfo(int handle, String className, ClibTmGMaxInfo info);
	@Deprecated
	public static native int jniUpdateTmGDataInfo(int handle, String className, ClibTmGDataInfo info);
	@Deprecated
	public static native int jniQueryTmGMax(int handle, String className, ClibTmRMaxParam param);

	public static int jniMacbeeV2HistoryShow(int handle, boolean show){
		// Supplies 0 as the source byte.
		return jniMacbeeV2HistoryShow(handle, (byte) 0, show);
	}

	public static int jniCommQueryHistory(int handle, int source, int beginIndex, int max) {
		// Supplies 0xFF as the res byte.
		return jniCommQueryHistory(handle, source, beginIndex, max, (byte)0xFF);
	}

	public static native int jniQueryTmGMaxV2(int handle, String className, ClibTmRMaxV2Param param);
	public static native int jniQueryTmGDataV2(int handle, String className, ClibTmRDataV2Param param);
	public static native int jniUpdateTmGMaxV2Info(int handle, String className, ClibTmGMaxV2Info info);
	public static native int jniUpdateTmGDataV2Info(int handle, String className, ClibTmGDataV2Info info);

	/**
	 * 更新厂商自定义历史纪录曲线数据，通过{@linkplain #jniUpdateHisRecdInfo}实现
 	 * @param handle 设备handle
	 * @param curveInfo 历史纪录曲线存储结构体，包括曲线数据和类型
	 * @return 调用结果
	 */
	public static int jniUpdateHisRecdCurve(int handle, ClibTmGHisRecdInfo curveInfo) {
		// The source sent to native code is the ordinal of the curve's data type, so reordering
		// that enum changes the values passed. The native result is mapped through
		// KitRs.clibRsMap.
		return KitRs.clibRsMap(jniUpdateHisRecdInfo(handle, curveInfo.getDataType().ordinal(),
				JniUtil.toJniClassName(ClibTmGHisRecdInfo.class), curveInfo));
	}

	/**
	 * 更新厂商自定设备定义历史纪录数据
	 * @param handle 设备handle
	 * @param hisTmgMcbBaseInfo 设置当前操作的设备属性
	 * @param eleInfo 往设备中添加的数据
	 * @return 调用结果
	 */
	public static native int jniUpdateTmgMcbHisRecdInfo(int handle, byte hisTmgMcbBaseInfo, String className, ClibTmGMcbHisRecdInfo eleInfo);

	/** 获取历史 Tab 的类名，用于创建 Fragment */
	public static String getHisTabClsName(boolean isFilterable){
		// Returns the fully qualified name of the filterable or the plain history fragment.
		Class<?> clazz = isFilterable ? CommFilterableHisRecdFragment.class : CommHistoryRecordFragment.class;
		return clazz.getName();
	}

	/** 获取历史 Tab 的配置项 */
	@NonNull
	public static BaseTabFragment.TabItemData buildTabItem() {
		return buildTabItem(false);
	}

	/** 获取历史 Tab 的配置项 */
	@NonNull
	public static BaseTabFragment.TabItemData buildTabItem(Class<? extends BaseListFragment> fragmentCls) {
		// Uses the same icon and title as the other overloads but lets the caller pick the
		// fragment class.
		return new BaseTabFragment.TabItemData(fragmentCls, R.drawable.bsvw_comm_tab_history_record,
				R.string.bsvw_tab_history_record);
	}

	@NonNull
	public static BaseTabFragment.TabItemData buildTabItem(boolean isFilterable) {
		if (isFilterable) {
			return new BaseTabFragment.TabItemData(CommFilterableHisRecdFragment.class,
					R.drawable.bsvw_comm_tab_history_record,
					R.string.bsvw_tab_history_record);
		}
		return new BaseTabFragment.TabItemData(CommHistoryRecordFragment.class,
				R.drawable.bsvw_comm_tab_history_record,
				R.string.bsvw_tab_history_record);
	}

	@Override
	public void procCompatible(String oldVerName) {
		// Runs only when the previous version name is exactly "0.0". It copies the stored history
		// term from the compat config into the app config.
		if ("0.0".equals(oldVerName)) {
			ShareData.sAppConfigHelper.setHistoryRecordTerm(CompatConfigHelper.getHelper().getHisStoreTerm());
		}
	}

	/** 注册通用的历史纪录设置页，放在底部Tab */
	public static void registerHistorySetPageTab() {
		// The tab pairs the history-sets fragment with a settings top item whose click opens the
		// history settings page; returning true marks the click as handled.
		MainTabData mainTabData = new MainTabData(
				new BaseTabFragment.TabItemData(CommHistorySetsFragment.class,
						R.drawable.hsry_tab_history, R.string.hsry_tab_history),
				new MainTabData.TopTitleItem(2, new MainTabData.OnItemClickListener() {
					@Override
					public boolean onClick(BaseFragment fragment, View view, int pos, @Nullable String tag) {
						CommHistorySettingFragment.showThisPage(fragment);
						return true;
					}
				}).buildDrawable(R.drawable.bsvw_comm_tab_setting));

		CmpgMainTabFragment.registerTabItem(mainTabData.buildWeight(128));
	}

	@Override
	public int init() {
		jniInitModule();
		// Each descriptor lets JniUtil copy that class across JNI. The method returns 0 whatever
		// jniInitModule returned.
		mClassCopyInfos.add(JniUtil.getCopyInfo(ClibMcbHisRecdInfo.class));
		mClassCopyInfos.add(JniUtil.getCopyInfo(ClibMcbHisRecdItem.class));
		mClassCopyInfos.add(JniUtil.getCopyInfo(ClibTmGHisRecdInfo.class));
		mClassCopyInfos.add(JniUtil.getCopyInfo(ClibTmGHisRecdItem.class));
		mClassCopyInfos.add(JniUtil.getCopyInfo(ClibLnkgHisRecdInfo.class));
		mClassCopyInfos.add(JniUtil.getCopyInfo(ClibLnkgHisRecdItem.class));
		mClassCopyInfos.add(JniUtil.getCopyInfo(ClibHisRecdCurveItem.class));
		mClassCopyInfos.add(JniUtil.getCopyInfo(ClibTmGHisRecdItem.class));
		mClassCopyInfos.add(JniUtil.getCopyInfo(ClibTmGMaxV2Info.class));
		mClassCopyInfos.add(JniUtil.getCopyInfo(ClibTmGDataV2Info.class));
		mClassCopyInfos.add(JniUtil.getCopyInfo(ClibTmRMaxV2Param.class));
		mClassCopyInfos.add(JniUtil.getCopyInfo(ClibTmRDataV2Param.class));
		mClassCopyInfos.add(JniUtil.getCopyInfo(ClibTmGMcbHisRecdInfo.class));
		return 0;
	}

	@Override
	public void run() {
		ShareData.sClibEventPump.addEventMapper(new HisRecdEventMapper());
		// The interceptor is registered under the type string "type.HisRecd".
		ShareData.sExtDataManager.addCleanDevInterceptor(new DevCleanInterceptor() {
			@Override
			public @NonNull
			String type() {
				return "type.HisRecd";
			}

			@Override
			public boolean cleanupDev(@NonNull DevInterface baseDev) {
				// Only devices implementing HisRecdDev with a positive serial number are cleaned.
				// The cast requires such a device to also be a BaseDev.
				if (baseDev instanceof HisRecdDev && baseDev.getSn() > 0) {
					return HistoryRecordAgent.getInstance().clearHisItems((BaseDev)baseDev);
				}
				return false;
			}
		});
	}

	@Override
	public ArrayList<ClassCopyInfo> getJniClass() {
		return mClassCopyInfos;
	}

	@Override
	public String moduleName() {
		return NAME;
	}

	@Override
	public void release() {
		// The mapper is removed by its name string, not by the instance that run added.
		ShareData.sClibEventPump.removeEventMapper("history_record_event_mapper");
	}

}
