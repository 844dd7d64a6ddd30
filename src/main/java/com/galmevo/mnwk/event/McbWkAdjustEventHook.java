/*
 * Hook that subscribes to raw events 68, 70 and 79 from source 0, and whose procEvent returns true
 * for every event without reading its arguments.
 */
package com.galmevo.mnwk.event;

import com.galmevo.wukit.event.ClibEventHook;

/**
 * <p>Description: 一体机Mini W系列Hook事件</p>
 */
public class McbWkAdjustEventHook extends ClibEventHook {
    public McbWkAdjustEventHook(String hookName) {
        super(hookName);
        // 底层原始事件ID: 检测结果、红外自动检测、新协议红外自动检测
        registerCareEvent(0, 68);
        registerCareEvent(0, 70);
        registerCareEvent(0, 79);
    }

    @Override
    public boolean procEvent(int evtId, int err, int param) {
        return true;
    }
}
