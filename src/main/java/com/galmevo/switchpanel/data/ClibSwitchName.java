/*
 * Holds one switch name with a validity flag; memberSequence lists its two fields by name, and
 * clone makes a shallow copy.
 */
package com.galmevo.switchpanel.data;

public class ClibSwitchName implements Cloneable {
	/** 名称是否有效 */
	public boolean mIsValid;
	/** 名称 */
	public String mName;

	public static String[] memberSequence() {
		return new String[] {
				"mIsValid",
				"mName"
		};
	}

	@Override
	protected ClibSwitchName clone() throws CloneNotSupportedException {
		return (ClibSwitchName) super.clone();
	}
}
