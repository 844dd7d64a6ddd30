/*
 * Lets device data classes expose their timers: they report the timer styles they support, build
 * new one-off or period timers, list existing ones, open the edit page and describe the next
 * action.
 */
package com.ixnezo.typeapis;

import android.app.Activity;
import android.content.Context;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.DevTimer;
import com.ixnezo.clib.PeriodTimer;

/**
 * 设备的定时器接口: 由设备数据类(插座、灯、通用udp设备等)实现。
 */
public interface TimerApi {

    /** 支持的定时样式 */
    int[] getSupportTimerSytle();

    boolean isLedTimer();

    /** 是否为周期定时 */
    boolean isPeriodTimer();

    PeriodTimer generatePeriodTimer();

    PeriodTimer[] getPeriodTimers();

    DevTimer generateTimer();

    DevTimer[] getTimers();

    void gotoTimerEditPage(Activity act, int handle, int timerId, int timerStyle);

    /** 下一次定时动作的描述 */
    String getTimerNextAction(Context ctx, DevInfo dev);

    int refreshTimer(int handle);
}
