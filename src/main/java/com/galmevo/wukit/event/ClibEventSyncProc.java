package com.galmevo.wukit.event;

import java.util.ArrayList;

/**
 * 同步事件处理体
 * */
public class ClibEventSyncProc extends BaseClibEventProc {

	/**
	 * 构造一个同步事件处理体
	 * 
	 * @param name
	 *            事件处理者名称
	 * @param begin
	 *            事件最小值
	 * @param end
	 *            事件最大值, 没有包含关系
	 */
	public ClibEventSyncProc(String name, int begin, int end) {
		super(name, begin, end);
	}

	/**
	 * 构造一个同步事件处理体
	 * 
	 * @param name
	 *            事件处理者名称
	 */
	public ClibEventSyncProc(String name) {
		super(name);

		// The base constructor left both lists null. Plain lists are used here because hooks run
		// inline on the caller's thread.
		mCareEvent = new ArrayList<>();
		mProcHooks = new ArrayList<>();
	}

	@Override
	public void procEvent(int event, int handle, int error) {
		// Hooks run immediately, on the dispatcher's handler thread.
		doProcEvent(event, handle, error);
	}
}
