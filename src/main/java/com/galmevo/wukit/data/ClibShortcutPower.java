/*
 * Plain holder for a one-key all-on or all-off request or query result: success flag, on/off
 * choice, duration and remaining time. Every field is primitive, so clone gives an independent
 * copy.
 */
package com.galmevo.wukit.data;

/**
 * 一键全开/一键全关控制/查询
 */
public class ClibShortcutPower implements Cloneable {
	//是否查询成功
	public boolean mEnable;
	//控制请求是全开还是全关 false:全关 true:全开
	public boolean mOnOff;
	//控制请求全开还是全关的时长
	public int mTime;
	//该操作的剩余时长
	public int mRemainTime;


    public ClibShortcutPower() {}

	public static String[] memberSequence() {
		return new String[]{
				"mEnable", "mOnOff", "mTime",
				"mRemainTime"
		};
	}

    @Override
    public ClibShortcutPower clone() throws CloneNotSupportedException {
        return (ClibShortcutPower) super.clone();
    }
}
