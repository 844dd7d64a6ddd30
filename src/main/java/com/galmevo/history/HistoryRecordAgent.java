package com.galmevo.history;

import android.support.annotation.NonNull;
import android.util.SparseArray;

import com.galmevo.base.api.BaseDev;
import com.galmevo.history.api.BaseHisRecdItem;
import com.galmevo.history.api.IHisRecdParser;
import com.galmevo.history.api.IHisRecdUI;
import com.galmevo.history.api.impl.DeleteDevHisRecdTmGCurveUI;
import com.galmevo.history.api.impl.DeleteDevHisRecdUI;

/**
 * 历史记录代理类, 存放历史记录相关的解析器和UI
 */
public final class HistoryRecordAgent {

	/**
	 * Process-wide registry of history UIs and parsers, keyed by device handle.
	 */
	private static HistoryRecordAgent sInstance;
	private SparseArray<IHisRecdUI> mHisRecdUIMaps;
	private SparseArray<IHisRecdParser> mHisRecdParserMaps;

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
	}
	
	/** 释放所有引用 */
	public void releaseAll() {
		// Queries are stopped before the maps are cleared; otherwise running UIs would no longer
		// be reachable to stop.
		stopAllQuery();
		mHisRecdUIMaps.clear();
		mHisRecdParserMaps.clear();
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
		// put replaces any UI already stored for the same handle.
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
		// indexOfKey is negative only when the key is absent. A handle stored with a null UI still
		// counts as present.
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
		// Any exception, or a device of another type, gives false. The parser map is left
		// untouched.
		try {
			if (dev instanceof HistoryRecordDev) {
				// The UI is dropped before deleting, so later lookups for this handle return null.
				mHisRecdUIMaps.remove(dev.getHandle());

				return new DeleteDevHisRecdUI<>(dev).clearHisItems();
			} else if (dev instanceof TmGHistoryRecordDev) {
				mHisRecdUIMaps.remove(dev.getHandle());
				// The result of the plain record delete is ignored. Only the curve delete decides
				// the return value.
				new DeleteDevHisRecdUI<>(dev).clearHisItems();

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
	
}
