/*
 * Extends ClibTimer with a line count and a bitmask of line states for switch panel timers.
 * setType seeds the start time from the clock and picks a duration, and isPeriod reads that
 * duration.
 */
package com.galmevo.switchpanel.data;

import com.galmevo.timer.data.ClibTimer;
import com.galmevo.wukit.tools.system.SysUtils;

public class ClibSwitchTimer extends ClibTimer {
    public byte mLineNum;
    public int mOnOffStat;

    public static String[] memberSequence() {
        // Lists the inherited timer fields first, then mOnOffStat before mLineNum, which is the
        // reverse of their declaration order.
        return new String[] {
                "mId", "mEnable", "mType",
                "mHour", "mMin", "mWeek", "mDuration", "mOnOffStat", "mLineNum"
        };
    }

    @Override
    public ClibSwitchTimer clone() throws CloneNotSupportedException {
        final ClibSwitchTimer timer = (ClibSwitchTimer) super.clone();
        return timer;
    }

    @Override
    public boolean isPeriod() {
        return mDuration > 0;
    }

    @Override
    public void setType(short type) {
        this.mType = type;
        // Setting the type also resets the start to the current hour and minute, overwriting any
        // time set earlier.
        mHour = SysUtils.Time.getCurrentHour(true);
        mMin = SysUtils.Time.getCurrentMinute();

        switch (mType) {
            // Type 1 gets duration 0, so isPeriod() is false; any other type gets 60, so
            // isPeriod() is true.
            case 1:
                mDuration = 0;
                break;
            default:
                mDuration = 1 * 60;
                break;
        }
    }

    /**
     * 获取每一位对应的开关状态。</br>
     * 0b00000001   表示第一路</br>
     * 0b00000010   表示第二路</br>
     * 依次类推，高4位无效</br>
     * 为1表示对应的路是打开状态，为0表示是关闭状态
     *
     */
    public int getTimerOnOff() {
        return mOnOffStat;
    }

    /**
     * 设置每一位对应的开关状态。</br>
     * 0b00000001   表示第一路</br>
     * 0b00000010   表示第二路</br>
     * 依次类推，高4位无效</br>
     * 为1表示对应的路是打开状态，为0表示是关闭状态
     * @param onOffStat 每一位对应的开关状态，具体设置参考函数上述注释
     */
    public void setTimerOnOff(int onOffStat) {
        mOnOffStat = onOffStat;
    }

    /**
     * @return 返回回路数量
     */
    public byte getLineNum() {
        return mLineNum;
    }
}
