/*
 * Adds a target opening percentage to the generic timer, and memberSequence lists the parent's
 * field names followed by mPercent. Whenever setType is called with type 1, the timer's duration
 * is cleared.
 */
package com.galmevo.curtain.data;

import com.galmevo.timer.data.ClibTimer;

public class ClibCurtainTimer extends ClibTimer {

    public byte mPercent;

    public static String[] memberSequence() {
        String[] seqs = {"mId", "mEnable", "mType", "mHour", "mMin", "mWeek",
                "mDuration", "mPercent"};
        return seqs;
    }


    /**
     * 设置百分比
     *
     * @param percent 百分比
     */
    public void setPercent(byte percent) {
        mPercent = percent;
    }

    @Override
    public ClibCurtainTimer clone() throws CloneNotSupportedException {
        return (ClibCurtainTimer) super.clone();
    }


    /*
     * 重写父类的setType方法
     */
    @Override
    public void setType(short type) {
        super.setType(type);

        // 类型为1时, mDuration置0
        if (type == 1) {
            // Runs after the parent's setType, so the zero is the last write to mDuration in this
            // call.
            mDuration = 0;
        }
    }

}
