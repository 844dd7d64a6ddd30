/*
 * Hook that, on event 901 only, refreshes probed-device info and returns true so the owning
 * processor pumps the event.
 */
package com.galmevo.wukit.event;

import com.galmevo.wukit.ShareData;

public class ClibProbeEventHook extends ClibEventHook {

	public ClibProbeEventHook(String name) {
		super(name);
	}

	@Override
	public boolean procEvent(int event, int handle, int error) {
		// 仅处理 901 事件, 更新探测到的设备信息
		if (event != 901) {
			return false;
		}

		ShareData.sDataManager.updateProbeDevInfo();
		return true;
	}
}
