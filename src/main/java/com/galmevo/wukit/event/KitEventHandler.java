/*
 * Callback run on the receiver's Handler thread for each matching event.
 */
package com.galmevo.wukit.event;

/**
 * <p>
 * 需要监听事件的模块, 请实现此接口
 *
 */
public interface KitEventHandler {
    void onKitEventReceived(int event, int handle, int errno);
}
