package com.galmevo.wukit.event;

import com.galmevo.wukit.ShareData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A processor owns event ranges and a list of hooks. The dispatcher hands each event to the first
 * processor whose ranges and hooks both accept it.
 */
public abstract class BaseClibEventProc {

// Bundle的键，用于获取值
	public static final String KEY_EVENT = "event";
	/**
	 * These keys are shared by the dispatcher, the pump and the thread processor to pack events
	 * into a Bundle.
	 */
	public static final String KEY_HANDLE = "handle";
	public static final String KEY_ERRNO = "errno";
	/** 处理所有的消息 */
	public static final int HANDLE_ALL = 0;

	protected String mName;
	protected List<ClibEventHook> mProcHooks;
	protected List<IntRange> mCareEvent;

	/**
	 * 构造一个事件处理器
	 * 
	 * @param name
	 *            处理者的名称
	 * @param begin
	 *            值最小的感兴趣的事件
	 * @param end
	 *            值最大的（无包含关系）感兴趣的事件
	 */
	protected BaseClibEventProc(String name, int begin, int end) {
		mName = name;
		mCareEvent = new ArrayList<>();
		mProcHooks = new ArrayList<>();
		addEventRange(begin, end);
	}

	/**
	 * 构造一个事件处理器
	 * 
	 * @param name
	 *            处理者的名称
	 */
	protected BaseClibEventProc(String name) {
		// Leaves mCareEvent and mProcHooks null. Subclasses using this constructor must assign
		// both before any other call.
		mName = name;
	}

	/**
	 * 添加一个事件处理钩子
	 * 
	 * @param hook	事件处理钩子
	 */
	public void addEventHook(ClibEventHook hook) {
		mProcHooks.add(hook);
		// Re-sorting keeps lower priority values first, so critical hooks run first.
		// Collections.sort is stable, so hooks of equal priority keep their insertion order.
		Collections.sort(mProcHooks);
	}

	/**
	 * 添加一个感兴趣的事件
	 * 
	 * @param begin	事件最小值
	 * @param end	事件最大值（无包含关系）
	 */
	public void addEventRange(int begin, int end) {
		// 是否添加过
		for (IntRange item : mCareEvent) {
			if (item.isSameRange(begin, end)) {
				return;
			}
		}

		IntRange range = new IntRange(begin, end);
		mCareEvent.add(range);
	}

	/**
	 * 处理事件
	 * 
	 * @param event	事件
	 * @param handle 与事件相关的 kitHandle
	 * @param error 错误码
	 */
	protected void doProcEvent(int event, int handle, int error) {
		// Every hook that cares runs, even after an earlier one has blocked. Blocking only stops
		// the forward to the pump.
		boolean needPump = false;
		boolean isBlock = false;
		for (ClibEventHook item : mProcHooks) {
			if (item.isCareEvent(event, handle, error)) {
				// 只要有一个处理了, 那就是要处理
				if (item.procEvent(event, handle, error)) {
					needPump = true;
				}

				// 只要有一个阻断了, 那就是要阻断
				if (item.blockEvent(event, handle, error)) {
					isBlock = true;
				}
			}
		}

		// 需要处理并且不阻断
		if (!isBlock && needPump) {
			// The raw event and error are forwarded; the pump's mappers translate them.
			ShareData.sClibEventPump.pumpMessage(event, handle, error);
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null)
			return false;

		if (obj == this)
			return true;

		if (obj instanceof BaseClibEventProc) {
			BaseClibEventProc other = (BaseClibEventProc) obj;
			return other.procName().equals(procName());
		}

		return false;
	}

	/**
	 * 事件处理者是否对此事件感兴趣
	 * 
	 * @param event		事件号
	 * @param handle	事件关联的 kitHandle
	 * @param error		错误码
	 * @return 是否对此事件感兴趣
	 */
	public boolean isCareEvent(int event, int handle, int error) {
		boolean isCareEvent = false;
		for (IntRange item : mCareEvent) {
			if (item.isInRange(event)) {
				isCareEvent = true;
				break;
			}
		}

		if (!isCareEvent) {
			return false;
		}

		// The event must be in range and also wanted by at least one hook. Otherwise the
		// dispatcher moves on to the next processor.
		for (ClibEventHook item : mProcHooks) {
			if (item.isCareEvent(event, handle, error)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * 感兴趣的事件范围是否交叉
	 * 
	 * @param proc 另外一个事件处理器
	 * @return 是否相交
	 */
	public boolean isCareEventIntersect(BaseClibEventProc proc) {
		for (IntRange item1 : mCareEvent) {
			for (IntRange item2 : proc.mCareEvent) {
				if (item1.isIntersect(item2)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * 开始事件处理
	 * 
	 * @param event
	 *            事件号
	 * @param handle
	 *            关联的kitHandle
	 * @param error
	 *            错误码
	 */
	public abstract void procEvent(int event, int handle, int error);

	/**
	 * 获取处理者的名称
	 * 
	 * @return 处理者的名称
	 */
	public String procName() {
		return mName;
	}

	/**
	 * 退出事件处理器，清空钩子与事件范围
	 */
	public void quit() {
		mProcHooks.clear();
		mCareEvent.clear();
	}

	/**
	 * 移除一个事件处理钩子
	 * @param name 事件处理钩子名称
	 */
	public void removeEventHook(String name) {
		for (ClibEventHook item : mProcHooks) {
			if (item.name().equals(name)) {
				// The break must follow the remove. Continuing a for-each over an ArrayList after
				// removing from it throws ConcurrentModificationException. Only the first hook
				// with this name is removed.
				mProcHooks.remove(item);
				break;
			}
		}
	}

	/**
	 * 移除一个事件
	 * 
	 * @param begin	需要移除的事件最小值
	 * @param end	需要移除的事件最大值（无包含关系）
	 */
	public void removeEventRange(int begin, int end) {
		for (int i=0 ; i<mCareEvent.size() ; i++) {
			if (!mCareEvent.get(i).isSameRange(begin, end)) {
				continue;
			}

			// i-- re-checks the element shifted into slot i, so every exact match is removed.
			mCareEvent.remove(i--);
		}
	}

	/** 启动事件处理器 */
	public void start() {
		// 等待子类实现
	}
}
