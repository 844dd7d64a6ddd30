/*
 * Formaldehyde state that pairs the current statistics with optional history samples;
 * memberSequence fixes the field order for the native copy.
 */
package com.galmevo.ch2o.data;

/**
 * 甲醛状态信息.
 */
public class ClibCh2oInfo implements Cloneable {
	/** 甲醛当前统计数据 */
	public ClibCh2oStat mStat;
	/** 甲醛历史曲线数据, 可能为null */
	public ClibCh2oHisItem[] mItems;

	/**
	 * 成员变量按照JNI数据结构排列顺序返回.
	 * @return 排列好的成员名字.
	 */
	public static String[] memberSequence() {
		return new String[]{"mStat", "mItems"};
	}

	@Override
    protected ClibCh2oInfo clone() {
        // Deep copy: the stat and every history item are cloned, so changes to the copy's array or
        // its elements leave this object alone. A null stat or null array stays null. If cloning
        // fails, the trace is printed and ret is returned as far as it got, which may be null.
        ClibCh2oInfo ret = null;
        try
        {
            ret = (ClibCh2oInfo) super.clone();
            ret.mStat = mStat == null ? null : mStat.clone();
            if (mItems == null) {
                return ret;
            }
            ret.mItems = mItems.clone();
            for (int i = 0; i < mItems.length; i++) {
                ret.mItems[i] = mItems[i].clone();
            }
        }
        catch (CloneNotSupportedException e)
        {
            e.printStackTrace();
        }
        return ret;
    }
}
