/*
 * Debounces calls by comparing the current wall-clock time with a stored timestamp, using three
 * independent static timestamps for three separate checks. Each check returns true when called
 * inside the window of its last accepted call, and only moves the timestamp once the window has
 * passed, so a burst is measured from its first call. The two constants are intervals for callers
 * to pass in.
 */
package com.ixnezo.utils;

public class AppTimerManager {
    public static final long APP_EXIT_TIME_BETTWEEN = 2000; // 应用退出时间间隔
    public static final long IN_SHORT_TIME_CLICK = 300; // 在短时间连续点击
    /**
     * All start at 0, so the first call of each check returns false for any realistic window.
     */
    private static long lastPress = 0; // 上次按下时间
    private static long lastSpace = 0; // 上次轮询时间
    private static long lastAppear = 0; // 上次出现时间

    /**
     * 判断调用该函数的时刻相对于上次调用时刻的时间间隔是否小于某个时间
     *
     * @param timeSpace 时间的间隔
     * @return 时间间隔是否在期望的范围内
     */
    public static boolean appearInTime(long timeSpace) {
        boolean isFastAppear = false;
        long cur = System.currentTimeMillis();
        // Both values are made absolute, so a window of -300 behaves like 300, and a backward
        // clock jump is measured as a positive gap.
        if (Math.abs(cur - lastAppear) < Math.abs(timeSpace)) {
            isFastAppear = true;
        } else {
            lastAppear = cur;
            isFastAppear = false;
        }
        return isFastAppear;
    }

    /**
     * 判断调用该函数的时刻相对于上次调用时刻的时间间隔是否小于某个时间
     *
     * @param timeSpace 时间的间隔
     * @return 时间间隔是否在期望的范围内
     */
    public static boolean inTimeSpace(long timeSpace) {
        boolean isFastPressClick = false;
        long cur = System.currentTimeMillis();
        // Unlike appearInTime, a zero or negative window here never returns true.
        if (Math.abs(cur - lastSpace) < timeSpace) {
            isFastPressClick = true;
        } else {
            lastSpace = cur;
            isFastPressClick = false;
        }
        return isFastPressClick;
    }

    /**
     * 刷新时间
     */
    public static void refreshInTimeSpace() {
        // Restarts the window, so an inTimeSpace call shortly after returns true.
        lastSpace = System.currentTimeMillis();
    }

    /**
     * 判断click事件与上次点击时间的间隔
     *
     * @param timeSpace 判断依据的时间间隔
     */
    public static boolean clickInTime(long timeSpace) {
        boolean isFastPressClick = false;
        long cur = System.currentTimeMillis();
        // Example: lastPress 1000, call at 1200 with 300 gives 200 < 300, true, lastPress stays
        // 1000; at 1400 the gap is 400, false, and lastPress becomes 1400.
        if (Math.abs(cur - lastPress) < timeSpace) {
            isFastPressClick = true;
        } else {
            lastPress = cur;
            isFastPressClick = false;
        }
        return isFastPressClick;
    }
}
