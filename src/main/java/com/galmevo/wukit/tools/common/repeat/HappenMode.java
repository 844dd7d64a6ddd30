package com.galmevo.wukit.tools.common.repeat;

/**
 * 回调模式.<br/>
 */
public enum HappenMode {
    /**
     * 重复事件的第一次触发事件.<br/>
     */
    M_FIRST,
    /**
     * 重复事件的最后一次触发事件.<br/>
     */
    M_LAST,
    /**
     * 重复事件的所有触发事件.<br/>
     */
    M_ALL
}
