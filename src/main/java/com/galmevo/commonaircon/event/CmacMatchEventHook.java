/*
 * Hook for the code-matching flow that returns true for every event. When a raw start-failure
 * event 1257–1259 arrives, it reloads the shared static match-state object from native code
 * through the event's handle. Readers get a clone of that object through getCmacPair.
 */
package com.galmevo.commonaircon.event;

import com.galmevo.commonaircon.CommAirconModule;
import com.galmevo.commonaircon.data.ClibCmacPair;
import com.galmevo.wukit.event.ClibEventHook;
import com.galmevo.wukit.tools.JniUtil;

/**
 * 定制红外库码匹配事件钩子
 *
 */
public class CmacMatchEventHook extends ClibEventHook {
    private static ClibCmacPair sCmacPair = new ClibCmacPair();

    public static ClibCmacPair getCmacPair() {
        synchronized (sCmacPair) {
            return sCmacPair.clone();
        }
    }

    /**
     * The native call fills the shared object in place under the same lock that getCmacPair clones
     * it under.
     */
    private void setCmacPair(int handle) {
        synchronized (sCmacPair) {
            CommAirconModule.jniGetCmacMatchStat(sCmacPair, JniUtil.toJniClassName(ClibCmacPair.class), handle);
        }
    }

    public CmacMatchEventHook(String hookName) {
        super(hookName);
    }

    /* 匹配失败时缓存匹配状态数据 */
    @Override
    public boolean procEvent(int evt, int handle, int err) {
        switch (evt) {
            case 1257:
            case 1258:
            case 1259:
                setCmacPair(handle);
                break;
        }

        return true;
    }
}
