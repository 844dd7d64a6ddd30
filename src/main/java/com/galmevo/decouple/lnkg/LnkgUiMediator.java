/*
 * Routes linkage UI requests from the UI side to data generators registered per integer UI type.
 * Generators are held in a process-wide singleton, grouped in lists keyed by type, and consulted
 * in registration order. Each request walks the list for its type and stops at the first generator
 * that answers: a true click result, a non-null data object or a non-empty parsed string.
 * Overloads that take an LnkgUiBunder only unwrap its type and delegate to the int versions.
 */
package com.galmevo.decouple.lnkg;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.SparseArray;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.LinkedList;
import java.util.List;

public class LnkgUiMediator {
	/**
	 * Maps a UI type to its generators; a type may hold several, and registering the same
	 * generator twice stores it twice.
	 */
	private SparseArray<List<LnkgUiDataGenerator>> mLnkgUiDataGeneratorMaps = new SparseArray<>();
	/**
	 * Volatile so the double-checked locking in getInstance never hands another thread a partly
	 * constructed instance.
	 */
	private static volatile LnkgUiMediator sInstance;
	
	private List<LnkgUiDataGenerator> getGenerator(int typeId) {
		// SparseArray.get yields null for a type that was never registered, and callers treat that
		// like an empty list.
		return mLnkgUiDataGeneratorMaps.get(typeId);
	}
	
	public static LnkgUiMediator getInstance() {
		if(sInstance == null) {
			synchronized(LnkgUiMediator.class) {
				// Checked again inside the lock because another thread may have created the
				// instance between the first check and acquiring the lock.
				if(sInstance == null) {
					sInstance = new LnkgUiMediator();
				}
			}
		}
		return sInstance;
	}
	
	private void putGenerator(int typeId, @NonNull LnkgUiDataGenerator generator) {
		List<LnkgUiDataGenerator> list = mLnkgUiDataGeneratorMaps.get(typeId);
		if(list == null) {
			list = new LinkedList<>();
			mLnkgUiDataGeneratorMaps.put(typeId, list);
		}
		list.add(generator);
	}
	
	/**
	 * 联动UI的item被点击了，跳转处理
	 * @param fragment 需要跳转的fragment
	 * @param bundle   传递fragment参数
	 * @param itemId   被点击的item id
	 * @param typeId   对应的item type
	 * @return 是否处理了点击事件，true处理了，false没有处理
	 */
	public boolean onItemClick(int typeId, BaseFragment fragment, Bundle bundle, int itemId) {
		List<LnkgUiDataGenerator> generators = getGenerator(typeId);
		if(!SysUtils.Arrays.isEmpty(generators)) {
			for (LnkgUiDataGenerator generator : generators) {
				// The first generator that claims the click ends the loop, so later generators for
				// the same type never see it.
				if(generator.onClickUiItem(fragment, bundle, itemId)) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * 联动UI的item被点击了，跳转处理
	 * @param uiType 联动UI类型，一般一个联动UI类型代表一个具体的框架UI类型，如UI列表
	 * @param fragment 需要跳转的fragment
	 * @param bundle   传递fragment参数
	 * @param itemId   被点击的item id
	 * @return 是否处理了点击事件，true处理了，false没有处理
	 */
	public boolean onItemClick(LnkgUiBunder uiType, BaseFragment fragment, Bundle bundle, int itemId) {
		return onItemClick(uiType.getUiType(), fragment, bundle, itemId);
	}
	
	/**
	 * 注册一个联动UI的数据生产者，这里的类型一般一个类型对应一个联动页面
	 *
	 * @param uiType    联动UI的类型，一般一个联动UI类型代表一个具体的框架UI类型，如UI列表
	 * @param generator 对应的数据生成器
	 */
	public void registerDataGenerator(int uiType, LnkgUiDataGenerator generator) {
		putGenerator(uiType, generator);
	}
	
	/** 获取联动中不同UI类型的值 */
	public String uiDataParse(List<Long> linkedIds, int uiType, Integer... uiValues) {
		List<LnkgUiDataGenerator> generators = getGenerator(uiType);
		String ret = null;
		if(!SysUtils.Arrays.isEmpty(generators)) {
			for (LnkgUiDataGenerator generator : generators) {
				// If every generator returns empty text, ret ends up holding the last generator's
				// result rather than the first.
				ret = generator.parseUiValue(linkedIds, uiValues);
				if(!SysUtils.Text.isEmpty(ret)) {
					break;
				}
			}
		}
		return SysUtils.Text.stringNotNull(ret);
	}
	
	/**
	 * 通过联动的ID，查询对应的上下文，进行联动UI的构建
	 * @param linkedIds 联动涉及到的所有的本地和远程ID
	 * @param uiType    联动UI的类型，一般一个联动UI类型代表一个具体的框架UI类型，如UI列表
	 * @return 底层模块对应的UI上下文结构体，返回null代表数据尚不成熟，
	 */
	public LnkgUiDataBase uiDataRequest(List<Long> linkedIds, int uiType) {
		List<LnkgUiDataGenerator> generators = getGenerator(uiType);
		LnkgUiDataBase ret = null;
		if(!SysUtils.Arrays.isEmpty(generators)) {
			for (LnkgUiDataGenerator generator : generators) {
				// Called with no extra arguments, so the generator receives an empty params array.
				ret = generator.generatUiData(linkedIds);
				if(ret != null) {
					break;
				}
			}
		}
		return ret;
	}
	
	/**
	 * 通过联动的ID，查询对应的上下文，进行联动UI的构建
	 * @param linkedIds 联动涉及到的所有的本地和远程ID
	 * @param uiType    联动UI的类型，一般一个联动UI类型代表一个具体的框架UI类型，如UI列表
	 * @param params    额外的附带参数，不同的类型有不同的意义
	 * @return 底层模块对应的UI上下文结构体，返回null代表数据尚不成熟
	 */
	public LnkgUiDataBase uiDataRequest(List<Long> linkedIds, int uiType, Object... params) {
		List<LnkgUiDataGenerator> generators = getGenerator(uiType);
		LnkgUiDataBase ret = null;
		if(!SysUtils.Arrays.isEmpty(generators)) {
			for (LnkgUiDataGenerator generator : generators) {
				ret = generator.generatUiData(linkedIds, params);
				if(ret != null) {
					break;
				}
			}
		}
		return ret;
	}
	
	/**
	 * 通过联动的ID，查询对应的上下文，进行联动UI的构建
	 * @param linkedIds 联动涉及到的所有的本地和远程ID
	 * @param uiType    联动UI的类型，一般一个联动UI类型代表一个具体的框架UI类型，如UI列表
	 * @return 底层模块对应的UI上下文结构体
	 */
	public LnkgUiDataBase uiDataRequest(List<Long> linkedIds, LnkgUiBunder uiType) {
		return uiDataRequest(linkedIds, uiType.getUiType());
	}
	
	/**
	 * 通过联动的ID，查询对应的上下文，进行联动UI的构建
	 * @param linkedIds 联动涉及到的所有的本地和远程ID
	 * @param uiType    联动UI的类型，一般一个联动UI类型代表一个具体的框架UI类型，如UI列表
	 * @param params    额外的附带参数，不同的类型有不同的意义
	 * @return 底层模块对应的UI上下文结构体
	 */
	public LnkgUiDataBase uiDataRequest(List<Long> linkedIds, LnkgUiBunder uiType, Object... params) {
		return uiDataRequest(linkedIds, uiType.getUiType(), params);
	}
	
	public void unregisterDataGenerator(int uiType) {
		// Drops every generator registered for this type at once; a single generator cannot be
		// removed on its own.
		mLnkgUiDataGeneratorMaps.remove(uiType);
	}
}
