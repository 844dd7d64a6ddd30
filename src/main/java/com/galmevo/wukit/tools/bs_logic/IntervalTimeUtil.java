/*
 * Throttles four separate kinds of action (press, click, space and refresh), each with its own
 * last-accepted timestamp. Each xxxInTime check returns true while the current time is within the
 * interval of that timestamp. Otherwise it records the current time and returns false. The
 * matching refresh method stamps the current time without checking. The timestamps belong to the
 * instance, so all users of the shared BsLogicUtils.IntervalTime instance throttle together.
 */
package com.galmevo.wukit.tools.bs_logic;

/**
 * 操作间隔判断功能，能够判断 点击，refresh等操作是否在间隔时间内。从而做相关对应的操作。
 *
 */
public class IntervalTimeUtil {
    private IntervalTimeUtil() {}
    static IntervalTimeUtil newInstance() {
        return new IntervalTimeUtil();
    }

    /**
     * 默认的间隔时间
     */
    public static final long INTERVAL_DEFAULT_SHORT = 1000L;
    /**
     * Longer default interval, in milliseconds.
     */
    public static final long INTERVAL_DEFAULT_LONG = 3000L;
    // 局域网控制命令最小时间间隔
    public static final long INTERVAL_LAN_CTRL = 100L;
    // 互联网控制命令的最小时间间隔
    public static final long INTERVAL_WAN_CTRL = 1000L;

    /**
     * All timestamps start at 0, so the first check of each kind is far outside any interval and
     * passes.
     */
    private long mLastPressMs = 0L;
    private long mLastClickMs = 0L;
    private long mLastSpaceMs = 0L;
    private long mLastRefreshMs = 0L;

    /**
     * 检测long按键是否在间隔时间内,如果不在，强制刷新时间戳
     *
     * @return      false表示可以执行操作，true表示不可以操作
     */
    public boolean pressInTime(long intervalMs) {
        long currentMs = System.currentTimeMillis();

        // Example: last 10,000, now 10,400 and interval 1000 give 400 < 1000, so true and no
        // update. At 11,000 it returns false and stores 11,000. Math.abs also blocks while the
        // stored time lies in the future.
        if (Math.abs(currentMs - this.mLastPressMs) < intervalMs) {
            return true;
        } else {
            this.mLastPressMs = currentMs;
            return false;
        }
    }

    public void refreshPressTime() {
        // Stamps the current time so pressInTime calls within the interval are blocked, even
        // without a preceding check.
        this.mLastPressMs = System.currentTimeMillis();
    }

    /**
     * 判断点击是否在间隔范围内，如果不在，则刷新当前时间。
     *
     * @param intervalMs        间隔时间
     * @return                  如果可以触发点击事件，则返回false。否则返回true。
     */
    public boolean clickInTime(long intervalMs) {
        long currentMs = System.currentTimeMillis();

        // Rejected clicks do not move the timestamp, so the window counts from the last accepted
        // click.
        if (Math.abs(currentMs - this.mLastClickMs) < intervalMs) {
            return true;
        } else {
            this.mLastClickMs = currentMs;
            return false;
        }
    }

    public void refreshClickTime() {
        // Restarts the click window from now.
        this.mLastClickMs = System.currentTimeMillis();
    }

    public void refreshSpaceTime() {
        // Restarts the space window from now.
        this.mLastSpaceMs = System.currentTimeMillis();
    }

    public boolean spaceInTime(long intervalMs) {
        long currentMs = System.currentTimeMillis();
        // Same check-and-stamp rule as the other kinds, using its own timestamp.
        if (Math.abs(currentMs - this.mLastSpaceMs) < intervalMs) {
            return true;
        } else {
            this.mLastSpaceMs = currentMs;
            return false;
        }
    }

    /**
     * 检测refresh是否在指定间隔内，如果不在则刷新时间戳
     *
     * @param intervalMs        间隔时间
     * @return                  true表示在间隔范围内，不能刷新。false表示可以刷新
     */
    public boolean refreshInTime(long intervalMs) {
        long currentMs = System.currentTimeMillis();
        // A refresh inside the interval returns true, and the caller should skip it.
        if (Math.abs(currentMs - this.mLastRefreshMs) < intervalMs) {
            return true;
        } else {
            this.mLastRefreshMs = currentMs;
            return false;
        }
    }

    public void refreshRefreshTime() {
        // Restarts the refresh window from now.
        this.mLastRefreshMs = System.currentTimeMillis();
    }
}
