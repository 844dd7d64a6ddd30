/*
 * Subscribes to SDK events 1275, 1284 and 2001 and forwards each one, with its device handle, to
 * the AlarmEventHandler singleton; the error code is not passed on.
 */
package com.galmevo.alarm.event;

import com.galmevo.wukit.event.ClibEventHook;

public final class AlarmEventHook extends ClibEventHook {
    public AlarmEventHook(String name) {
        super(name);
        // 注册需要对那些事件做hook
        this.registerCareEvent(0, 1275);
        this.registerCareEvent(0, 1284);
        this.registerCareEvent(0, 2001);
    }

    @Override
    public boolean procEvent(int event, int devHandle, int errCode) {
        AlarmEventHandler.getInstance().handleEvent(event, devHandle);
        return true;
    }
}
