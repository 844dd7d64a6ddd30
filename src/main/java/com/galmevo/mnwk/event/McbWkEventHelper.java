/*
 * Static helper that registers a handler with the shared dispatcher for the adjust events of one
 * source, and removes that handler again.
 */
package com.galmevo.mnwk.event;

import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;

/**
 * <p>Description: 一体机Mini W系列事件帮助类</p>
 */
public final class McbWkEventHelper {
    /**
     * 注册对准事件
     * @param handler   事件处理器
     * @param evtReg    事件源
     */
    public static void registerAdjustEvent(KitEventHandler handler, int evtReg) {
        // Event 4 is registered next to the mapper's 1620–1640 range, so one handler gets both.
        ShareData.sKitEventDispatcher.registerEvent(handler, evtReg, 4);
        ShareData.sKitEventDispatcher.registerEvent(handler, evtReg, McbWkAdjustEventMapper.MIN_EVENT, McbWkAdjustEventMapper.MAX_EVENT);
    }

    /**
     * 反注册对准事件。
     * @param recver 事件处理器
     */
    public static void unRegisterAdjustEvent(KitEventHandler recver) {
        // A single call removes the handler; no source is given.
        ShareData.sKitEventDispatcher.unRegisterEvent(recver);
    }


}
