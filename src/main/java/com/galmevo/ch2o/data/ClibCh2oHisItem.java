/*
 * One formaldehyde history sample: a time in seconds since 1970 and a concentration in thousandths
 * of mg per cubic metre. memberSequence fixes the field order for the native copy.
 */
package com.galmevo.ch2o.data;

/**
 * 甲醛曲线历史记录.
 */
public class ClibCh2oHisItem implements Cloneable {
	/**时间 相对于1970-1-1的秒数*/
	public int	mTime;
	/**甲醛含量, 1 = 1/1000 mg.m^-3*/
	public short mCh2o;
	
	/**
	 * 成员变量按照JNI数据结构排列顺序返回.
	 * @return 排列好的成员名字.
	 */
	public static String[] memberSequence() {
		return new String[]{"mTime", "mCh2o"};
	}

	@Override
	protected ClibCh2oHisItem clone() throws CloneNotSupportedException {
		return (ClibCh2oHisItem) super.clone();
	}
}
