/*
 * Hook that, on events 3 or 10001 only, refreshes status for the event's handle and returns true
 * so the processor pumps it.
 */
package com.galmevo.wukit.event;

import com.galmevo.wukit.ShareData;

public class ClibStateEventHook extends ClibEventHook {

	public ClibStateEventHook(String name) {
		super(name);
	}

	@Override
	public boolean procEvent(int event, int handle, int error) {
		// 仅处理 3 与 10001 事件, 更新设备状态信息
		if (event != 3
				&& event != 10001) {
			return false;
		}

		ShareData.sDataManager.updateDevStatInfo(handle);
		return true;
	}
}
