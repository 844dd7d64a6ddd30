package com.galmevo.wukit.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Ordering is by priority value only, ascending. Hooks with equal priority compare as 0.
 */
public abstract class ClibEventHook implements Comparable<ClibEventHook> {
	/** 关键优先级 */
	public static final int PRIORITY_CRITICAL = -2;
	/** 高优先级 */
	public static final int PRIORITY_HIGH = -1;
	/** 普通优先级 */
	public static final int PRIORITY_NORMAL = 0;
	/** 低优先级 */
	public static final int PRIORITY_LOW = 1;
	/** 空闲优先级 */
	public static final int PRIORITY_IDEL = 2;

	private int mPriority = PRIORITY_NORMAL;
	private String mName;
	private List<EventCareItem> mCareEvent;

	/**
	 * 构造一个事件处理钩子
	 * 
	 * @param name
	 *            触发器名称
	 */
	public ClibEventHook(String name) {
		mName = name;
		// Copy-on-write lets registration change while a processor thread is iterating in
		// isCareEvent.
		mCareEvent = new CopyOnWriteArrayList<>();
	}

	private EventCareItem findCareItem(int handle) {
		for (EventCareItem item : mCareEvent) {
			if (item.isSameHandle(handle)) {
				return item;
			}
		}

		return null;
	}

	/**
	 * 阻断事件
	 * 
	 * @return 是否阻断该事件
	 */
	public boolean blockEvent(int event, int handle, int error) {
		// 默认只处理不中断
		// 若需要中断事件, 重写此方法
		return false;
	}

	@Override
	public int compareTo(ClibEventHook another) {
		if (mPriority < another.mPriority) {
			return -1;
		} else if (mPriority > another.mPriority) {
			return 1;
		} else {
			return 0;
		}
	}

	/**
	 * 是否需要处理该事件
	 * 
	 * @param event
	 *            事件号
	 * @param handle
	 *            事件关联的kitHandle
	 * @param error
	 *            事件错误码
	 * @return 是否处理
	 */
	public boolean isCareEvent(int event, int handle, int error) {
		for (EventCareItem item : mCareEvent) {
			// Only event and handle are matched; the error code never affects interest.
			if (item.isCare(event, handle)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * 处理事件
	 * 
	 * @param event
	 *            事件号
	 * @param handle
	 *            关联的kitHandle
	 * @param error
	 *            错误码
	 */
	public abstract boolean procEvent(int event, int handle, int error);

	/**
	 * 获取钩子器的名称
	 * 
	 * @return 钩子器的名称
	 */
	public String name() {
		return mName;
	}

	/**
	 * 注册感兴趣的事件, 如果范围值则 <= value < (value + 1)
	 * 
	 * @param handle
	 *            所关心的设备kitHandle
	 * @param value
	 *            最小的事件值
	 */
	public void registerCareEvent(int handle, int value) {
		// A single event is stored as the half-open range [value, value + 1).
		registerCareEvent(handle, value, value + 1);
	}

	/**
	 * 注册感兴趣的范围事件, 如果范围值则 min <= value < max
	 * 
	 * @param handle
	 *            所关心的设备kitHandle
	 * @param min
	 *            最小的事件值
	 * @param max
	 *            最大的事件值
	 */
	public void registerCareEvent(int handle, int min, int max) {
		EventCareItem item = findCareItem(handle);

		// Each handle has one item, and further ranges for that handle accumulate in it.
		if (item != null) {
			item.addEventRange(min, max);
		} else {
			item = new EventCareItem(handle);
			item.addEventRange(min, max);
			mCareEvent.add(item);
		}
	}

	/**
	 * 反注册感兴趣的事件
	 * 
	 * @param handle
	 *            所关心的设备kitHandle
	 */
	public void unRegisterCareEvent(int handle) {
		EventCareItem item = findCareItem(handle);

		if (item == null) {
			return;
		}

		// Drops every range registered for this handle.
		mCareEvent.remove(item);
	}

	/**
	 * 移除感兴趣的事件
	 * 
	 * @param handle
	 *            感兴趣的设备句柄
	 * @param min
	 *            事件的最小值
	 * @param max
	 *            事件的最大值（不包含关系）
	 */
	public void unRegisterCareEvent(int handle, int min, int max) {
		EventCareItem item = findCareItem(handle);
		if (item == null) {
			return;
		}

		item.removeEventRange(min, max);
		// The empty item is removed, so the hook stops caring about this handle entirely.
		if (item.isEmpty()) {
			mCareEvent.remove(item);
		}
	}
}
