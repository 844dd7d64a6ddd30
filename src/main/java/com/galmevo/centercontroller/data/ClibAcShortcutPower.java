/*
 * Shortcut power data for the controller that names four inherited fields in memberSequence and
 * narrows the return type of clone.
 */
package com.galmevo.centercontroller.data;

import com.galmevo.wukit.data.ClibShortcutPower;

/**
 * 中控一键开关信息(一键关闭空调)
 */
public class ClibAcShortcutPower extends ClibShortcutPower{
	public static String[] memberSequence() {
		String[] memberList = {"mEnable", "mOnOff", "mTime",  "mRemainTime"};
		return memberList;
	}

	@Override
	public ClibAcShortcutPower clone() throws CloneNotSupportedException {
		return (ClibAcShortcutPower) super.clone();
	}

}
