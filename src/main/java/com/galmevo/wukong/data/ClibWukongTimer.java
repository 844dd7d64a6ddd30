/*
 * Extends the generic timer with a work state that drives its on/off reading. checkTimerData then
 * adjusts mType for one-off timers so that it matches that reading. setWorkState clears wind and
 * wind direction on the state it stores.
 */
package com.galmevo.wukong.data;

import com.galmevo.timer.data.ClibTimer;

/**
 * 悟空定时器数据
 *
 */
public class ClibWukongTimer extends ClibTimer {

    /**悟空工作状态*/
    public ClibWukongWorkState mWorkState;

    public static String[] memberSequence() {
        return new String[] {"mId", "mEnable", "mType", "mHour", "mMin", "mWeek", "mDuration", "mWorkState"};
    }
    
    @Override
    public ClibWukongTimer clone() throws CloneNotSupportedException {
        ClibWukongTimer result = (ClibWukongTimer) super.clone();
        result.mWorkState = (mWorkState == null) ? null : mWorkState.clone();
        return result;
    }

    public ClibWukongWorkState getWorkState() {
        return mWorkState;
    }
    
    @Override
    public boolean isOpen() {
        return mWorkState != null && mWorkState.isOnoff();
    }
    public void setOnOff(boolean isOpen) {
        if (mWorkState != null) {
            mWorkState.setOnoff(isOpen);
        }
    }
    
    /** 周期定时强制为开，单次定时类型随开关状态调整 */
    void checkTimerData() {
        if (isPeriod()) {
            setOnOff(true);
        } else {
            // For example, a one-off timer of type 1 whose state is off becomes type 2, and type 2
            // with the state on goes back to 1; other types are left as they are.
            if (mType == 1 && !isOpen()) {
                mType = 2;
            } else if (mType == 2 && isOpen()) {
                mType = 1;
            }
        }
    }
    
    void setWorkState(ClibWukongWorkState wukongWorkState) {
        mWorkState = wukongWorkState;
        // The reference is stored, not copied, so these resets also change the caller's object; a
        // null argument fails here.
        mWorkState.setWind((byte) -1);
        mWorkState.setWindDirection((byte) -1);
    }
}
