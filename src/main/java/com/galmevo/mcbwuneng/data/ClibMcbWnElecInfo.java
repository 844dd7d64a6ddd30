/*
 * Holds an electricity snapshot filled through JNI: current readings plus monthly and daily
 * history arrays of ClibMcbWnElecItem. memberSequence fixes which fields are copied and in what
 * order. clone deep-copies both arrays, so a copy shares no item objects with the original.
 */
package com.galmevo.mcbwuneng.data;

public class ClibMcbWnElecInfo implements Cloneable {
    public static final int MAX_MONTH = 12;// 最多保存12个月的用电记录
    public static final int MAX_DAY = 122; // 最多保存四个月的每天用电记录

    public int mCurEle;
    public int mCurVal;
    public int mCurPower;

    /**
     * Left out of memberSequence, unlike the fields above; its value comes only from
     * setSupportPower and is false by default.
     */
    private boolean mSupportPower;// 库无提供该项

    public ClibMcbWnElecItem[] mMonthEle;
    public ClibMcbWnElecItem[] mDayEle;

    /**
     * Each entry names one of the public fields above; mSupportPower is the one field not listed.
     */
    public static String[] memberSequence() {
        return new String[] {
                "mCurEle",
                "mCurVal",
                "mCurPower",
                "mMonthEle",
                "mDayEle",
        };
    }

    @Override
    protected ClibMcbWnElecInfo clone() throws CloneNotSupportedException {
        ClibMcbWnElecInfo copy = (ClibMcbWnElecInfo) super.clone();
        // super.clone copies only the array references, so each array is cloned and then every
        // element is cloned. A null element would throw NullPointerException at this step.
        if (null != mMonthEle) {
            copy.mMonthEle = mMonthEle.clone();
            for (int i = 0; i < mMonthEle.length; i++) {
                copy.mMonthEle[i] = mMonthEle[i].clone();
            }
        }

        if (null != mDayEle) {
            copy.mDayEle = mDayEle.clone();
            for (int i = 0; i < mDayEle.length; i++) {
                copy.mDayEle[i] = mDayEle[i].clone();
            }
        }

        return copy;
    }

    public int getCurEle() {
        return mCurEle;
    }

    public int getCurVal() {
        return mCurVal;
    }

    public int getCurPower() {
        return mCurPower;
    }

    public ClibMcbWnElecItem[] getMonthEle() {
        return mMonthEle;
    }

    public ClibMcbWnElecItem[] getDayEle() {
        return mDayEle;
    }

    public boolean isSupportPower() {
        return mSupportPower;
    }

    public void setSupportPower(boolean isSupportPower) {
        mSupportPower = isSupportPower;
    }
}
