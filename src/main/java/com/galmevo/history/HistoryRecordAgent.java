/*
 * Process-wide registry keyed by device handle, with three sparse maps: history UIs, history
 * parsers and per-device HistoryHelpers. Callers store UIs and parsers through the save methods.
 * Query start and stop go through the stored UI. checkInitHistoryHelper creates helpers on demand.
 * Each per-handle helper method does nothing, or returns false or an empty list, when the handle
 * has no helper. releaseAll stops queries, releases every helper and empties all three maps.
 */
package com.galmevo.history;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.SparseArray;

import com.galmevo.base.api.BaseDev;
import com.galmevo.history.api.BaseHisRecdItem;
import com.galmevo.history.api.IHisRecdParser;
import com.galmevo.history.api.IHisRecdUI;
import com.galmevo.history.api.impl.DeleteDevHisRecdTmGCurveUI;
import com.galmevo.history.api.impl.DeleteDevHisRecdUI;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史记录代理类, 存放历史记录相关的解析器和UI
 */
public final class HistoryRecordAgent {

	private static HistoryRecordAgent sInstance;
	private SparseArray<IHisRecdUI> mHisRecdUIMaps;
	private SparseArray<IHisRecdParser> mHisRecdParserMaps;

	/** P2: 历史记录调试模式, 查询的每一步都提示出来 */
	public static boolean sDebugHistoryQuery = false;
	/**
	 * P2's history helper of one RF slave, made by name (as ModuleManager makes the modules), since
	 * the agent is built without P2.
	 */
	private SparseArray<HistoryHelper> mHistoryHelpers;

	/**
	 * The outer null check skips locking once the instance exists. The inner check stops a second
	 * instance being created when two threads pass the outer check together.
	 */
	public static HistoryRecordAgent getInstance(){
		if(sInstance == null){
			synchronized(HistoryRecordAgent.class){
				if(sInstance == null){
					sInstance = new HistoryRecordAgent();
				}
			}
		}
		return sInstance;
	}
	
	private HistoryRecordAgent() {
		mHisRecdUIMaps = new SparseArray<IHisRecdUI>();
		mHisRecdParserMaps = new SparseArray<IHisRecdParser>();
		mHistoryHelpers = new SparseArray<HistoryHelper>();
	}
	
	/** 释放所有引用 */
	public void releaseAll() {
		// Queries are stopped before the UI map is cleared, because stopAllQuery finds the UIs
		// through that map and would find none afterwards.
		stopAllQuery();
		mHisRecdUIMaps.clear();
		mHisRecdParserMaps.clear();
		// Each helper is released before the map is cleared, so no helper is dropped while still
		// holding its resources.
		for (int i = 0; i < mHistoryHelpers.size(); i++) {
			mHistoryHelpers.valueAt(i).release();
		}
		mHistoryHelpers.clear();
	}

	///////////////////////////////////////////////////////////////////////////
	// History record user interface
	///////////////////////////////////////////////////////////////////////////
	/**
	 * 保存对应的历史记录UI, 使用设备的handle做关联
	 * @param handle 对应的设备handle
	 * @param hisRecdUI 对应的UI实例
	 * @return true 保存成功
	 */
	public <T extends BaseHisRecdItem> boolean saveHisRecdUI(int handle, IHisRecdUI<T> hisRecdUI){
		// put replaces any UI already stored under the same handle, so the latest registration
		// wins; the result is always true.
		mHisRecdUIMaps.put(handle, hisRecdUI);
		return true;
	}
	
	/**
	 * 根据key查询一个历史记录UI
	 * @param handle 对应的设备handle
	 * @return 对应的UI实例
	 */
	public <T extends BaseHisRecdItem> IHisRecdUI<T> getHisRecdUI(int handle){
		return mHisRecdUIMaps.get(handle);
	}
	
	/**
	 * 根据key查询是否存在一个历史记录UI
	 * @param handle 对应的设备handle
	 * @return true 存在, false 不存在
	 */
	public boolean containHisRecdUI(int handle){
		int index = mHisRecdUIMaps.indexOfKey(handle);
		// indexOfKey is negative only when the key is absent, so a handle stored with a null UI
		// still counts as present.
		return index < 0 ? false: true;
	}
	
	/**
	 * 根据key查询一个历史记录UI, 执行强制查询
	 * @param handle 对应的设备handle
	 * @return 是否开始查询
	 */
	public boolean startQuery(int handle){
		IHisRecdUI hisRecdUI = mHisRecdUIMaps.get(handle);
		if(hisRecdUI != null){
			return hisRecdUI.startForceQuery();
		}
		return false;
	}
	
	/** 停止全部查询 */
	public void stopAllQuery(){
		int size = mHisRecdUIMaps.size();
		for(int i = 0; i<size; i++){
			IHisRecdUI hisRecdUI = mHisRecdUIMaps.valueAt(i);
			if(hisRecdUI != null){
				hisRecdUI.stopQuery();
			}
		}
	}
	
	/**
	 * 根据key查询一个历史记录UI, 停止查询
	 * @param handle 对应的设备handle
	 * @return UI停止查询的结果, 没有对应UI时为false
	 */
	public boolean stopQuery(int handle){
		IHisRecdUI hisRecdUI = mHisRecdUIMaps.get(handle);
		if(hisRecdUI != null) {
			return hisRecdUI.stopQuery();
		}
		return false;
	}

	/**
	 * 清理掉该设备所包含的历史记录
	 * @param dev 历史记录设备
	 * @return 是否清理成功
	 */
	public boolean clearHisItems(@NonNull BaseDev dev) {
		try {
			// The HistoryRecordDev check comes first, so a device implementing both interfaces
			// takes the first branch. Any exception in either branch is printed and the method
			// returns false.
			if (dev instanceof HistoryRecordDev) {
				// Removing the UI first means later startQuery or stopQuery calls for this handle
				// return false.
				mHisRecdUIMaps.remove(dev.getHandle());

				return new DeleteDevHisRecdUI<>(dev).clearHisItems();
			} else if (dev instanceof TmGHistoryRecordDev) {
				mHisRecdUIMaps.remove(dev.getHandle());
				new DeleteDevHisRecdUI<>(dev).clearHisItems();

				// Both plain and curve records are deleted, but only the result of the curve
				// deletion is returned.
				return new DeleteDevHisRecdTmGCurveUI(dev).clearHisItems();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	///////////////////////////////////////////////////////////////////////////
	// History record parser
	///////////////////////////////////////////////////////////////////////////
	/**
	 * 保存对应的历史记录解析器, 使用设备的handle做关联
	 * @param handle 对应的设备handle
	 * @param hisRecdParser 对应的解析器实例
	 * @return true 保存成功
	 */
	public <T extends BaseHisRecdItem> boolean saveHisRecdParser(int handle, IHisRecdParser<T> hisRecdParser){
		// Replaces any parser already stored under the same handle and always returns true.
		mHisRecdParserMaps.put(handle, hisRecdParser);
		return true;
	}
	
	/**
	 * 根据key查询一个历史记录解析器
	 * @param handle 对应的设备handle
	 * @return 对应的解析器实例
	 */
	public <T extends BaseHisRecdItem> IHisRecdParser<T> getHisRecdParser(int handle){
		return mHisRecdParserMaps.get(handle);
	}
	
	/**
	 * 根据key查询是否存在一个历史记录解析器
	 * @param handle 对应的设备handle
	 * @return true 存在, false 不存在
	 */
	public boolean containHisRecdParser(int handle){
		int index = mHisRecdParserMaps.indexOfKey(handle);
		return index < 0 ? false: true;
	}
	
	///////////////////////////////////////////////////////////////////////////
	// P2: history helpers of the RF slaves (V1 history, queried from the gateway by index)
	///////////////////////////////////////////////////////////////////////////
	/** 设备是否支持V1历史记录 */
	public interface OnSupportV1Listener {
		/**
		 * Decides, per handle, whether checkInitHistoryHelper may create a new helper.
		 */
		boolean isSupport(int handle);
	}

	/** 固定回答是否支持V1历史记录 */
	public static class OnDefaultSupportV1Listener implements OnSupportV1Listener {
		private final boolean mSupport;

		public OnDefaultSupportV1Listener(boolean support) {
			mSupport = support;
		}

		@Override
		public boolean isSupport(int handle) {
			return mSupport;
		}
	}

	/** 一个子设备的历史记录助手, 在本地保存并从网关查询历史记录 */
	public interface HistoryHelper {
		boolean startQueryHistory();
		boolean obtainHisFromSDK();
		List<?> getAllHistories();
		/** 调用方筛选类别的历史记录(V1的助手返回全部, 由调用方按类别过滤) */
		List<?> getAllHistories(int type);
		boolean saveAllHistories();
		/** 清除未读数, 并广播通知 */
		boolean clearRemainCount();
		/** 仅清除未读数 */
		boolean clearRemainCountOnly();
		void setLeaveHistoryPage(boolean isLeave);
		void doControlCmd();
		void setOnlyQueryNewestStatus(boolean onlyNewest);
		void setDelete3MonthEnable(boolean isDelete3Month);
		void setCheckTimeStamp(boolean isCheckTimeStamp);
		void setMaxSaveCount(int count);
		void setMaxSaveTerm(int term);
		void deleteHistory();
		void release();
		boolean supportMacbeeV2();
	}

	/**
	 * 检查并初始化设备的历史记录助手
	 * @return true 设备有历史记录助手(已有的, 或支持V1而新建的)
	 */
	public boolean checkInitHistoryHelper(int handle, OnSupportV1Listener listener) {
		// An existing helper short-circuits the check, so the listener is only asked for handles
		// that have no helper yet.
		if (mHistoryHelpers.get(handle) != null) {
			return true;
		}
		if (listener == null || !listener.isSupport(handle)) {
			return false;
		}
		try {
			// If the constructor throws, nothing is stored and the method returns false, so a
			// later call will try again.
			HistoryHelper helper = new RfHistoryQueryHelper(handle);
			mHistoryHelpers.put(handle, helper);
			return true;
		} catch (Exception e) {
			// no slave for the handle
			e.printStackTrace();
		}
		return false;
	}

	/** 释放并移除设备的历史记录助手 */
	public void clearHistoryHelper(int handle) {
		HistoryHelper helper = mHistoryHelpers.get(handle);
		if (helper != null) {
			// The helper is released before it leaves the map, so no unreleased helper is dropped.
			helper.release();
			mHistoryHelpers.remove(handle);
		}
	}

	public boolean supportMacbeeV2(int handle) {
		HistoryHelper helper = mHistoryHelpers.get(handle);
		return helper != null && helper.supportMacbeeV2();
	}

	public boolean startQueryHistory(int handle) {
		HistoryHelper helper = mHistoryHelpers.get(handle);
		return helper != null && helper.startQueryHistory();
	}

	/** 查询某类历史记录: V1的记录含所有类型, 按类型的过滤在读取时进行 */
	public boolean startQueryHistory(int handle, int type) {
		// The type is ignored, and both this overload and the next behave exactly like
		// startQueryHistory(handle).
		return startQueryHistory(handle);
	}

	public boolean startQueryHistory(int handle, int type, boolean isHistory) {
		return startQueryHistory(handle);
	}

	/** 只查询最新的历史记录 */
	public void queryAllNewestHistoryItem(int handle, int type, boolean isForce) {
		HistoryHelper helper = mHistoryHelpers.get(handle);
		if (helper != null) {
			// Sets the only-newest flag on the helper before querying; type and isForce are not
			// used. setQueryNewestState can change the flag again.
			helper.setOnlyQueryNewestStatus(true);
			helper.startQueryHistory();
		}
	}

	public boolean obtainHisFromSDK(int handle) {
		HistoryHelper helper = mHistoryHelpers.get(handle);
		return helper != null && helper.obtainHisFromSDK();
	}

	public boolean obtainHisFromSDK(int handle, int splitType) {
		// splitType is ignored.
		return obtainHisFromSDK(handle);
	}

	/** @return 设备的所有历史记录, 没有助手时为空 */
	@SuppressWarnings("unchecked")
	public <T> List<T> getAllHistories(int handle) {
		HistoryHelper helper = mHistoryHelpers.get(handle);
		// With no helper, a new empty ArrayList is returned rather than null. The cast is
		// unchecked, so a wrong element type only shows up as a ClassCastException when elements
		// are read.
		return helper != null ? (List<T>) helper.getAllHistories() : new ArrayList<T>();
	}

	@SuppressWarnings("unchecked")
	public <T> List<T> getAllHistories(int handle, int type) {
		HistoryHelper helper = mHistoryHelpers.get(handle);
		return helper != null ? (List<T>) helper.getAllHistories(type) : new ArrayList<T>();
	}

	public boolean saveAllHistories(int handle) {
		HistoryHelper helper = mHistoryHelpers.get(handle);
		return helper != null && helper.saveAllHistories();
	}

	/**
	 * 清除未读数
	 * @param notify true 同时广播通知
	 */
	public boolean clearRemainCount(int handle, boolean notify) {
		HistoryHelper helper = mHistoryHelpers.get(handle);
		if (helper == null) {
			return false;
		}
		// notify chooses between clearing the unread count with a broadcast and clearing it
		// silently.
		return notify ? helper.clearRemainCount() : helper.clearRemainCountOnly();
	}

	/**
	 * 设置是否离开历史记录页面
	 * @return true 设备有历史记录助手
	 */
	public boolean setLeaveHistoryPage(int handle, boolean isLeave) {
		HistoryHelper helper = mHistoryHelpers.get(handle);
		if (helper == null) {
			return false;
		}
		helper.setLeaveHistoryPage(isLeave);
		return true;
	}

	/** 执行了控制命令, 稍后再查询 */
	public void doControlCmd(int handle) {
		HistoryHelper helper = mHistoryHelpers.get(handle);
		if (helper != null) {
			helper.doControlCmd();
		}
	}

	/** 设置是否只查询最新的历史记录 */
	public void setQueryNewestState(int handle, boolean onlyNewest) {
		HistoryHelper helper = mHistoryHelpers.get(handle);
		if (helper != null) {
			helper.setOnlyQueryNewestStatus(onlyNewest);
		}
	}

	public void setDelete3MonthEnable(int handle, boolean isDelete3Month) {
		HistoryHelper helper = mHistoryHelpers.get(handle);
		if (helper != null) {
			helper.setDelete3MonthEnable(isDelete3Month);
		}
	}

	public void setCheckTimeStamp(int handle, boolean isCheckTimeStamp) {
		HistoryHelper helper = mHistoryHelpers.get(handle);
		if (helper != null) {
			helper.setCheckTimeStamp(isCheckTimeStamp);
		}
	}

	public void setMaxSaveCount(int handle, int count) {
		HistoryHelper helper = mHistoryHelpers.get(handle);
		if (helper != null) {
			helper.setMaxSaveCount(count);
		}
	}

	/** 设置所有助手保存历史记录的天数 (新建的助手读取配置中的天数) */
	public void setHistorySaveTerm(int term) {
		for (int i = 0; i < mHistoryHelpers.size(); i++) {
			// Only helpers that exist at the time of the call are updated.
			mHistoryHelpers.valueAt(i).setMaxSaveTerm(term);
		}
	}

	/**
	 * 删除设备下所有子设备(isHideDel 时也包括设备本身)在本地的历史记录
	 * @param dev 设备 (com.ixnezo.clib.DevInfo)
	 */
	public void deleteLocalHistory(Context context, Object dev, boolean isHideDel) {
		// A static call, so it works without a helper for the handle and leaves the helper map
		// untouched.
		RfHistoryQueryHelper.deleteLocalHistory(context, dev, isHideDel);
	}

	/** 删除设备在本地的历史记录 */
	public void deleteLocalHistory(int handle) {
		HistoryHelper helper = mHistoryHelpers.get(handle);
		if (helper != null) {
			helper.deleteHistory();
		}
	}

}
