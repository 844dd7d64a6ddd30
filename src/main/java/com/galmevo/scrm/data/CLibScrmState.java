/*
 * Holds a remote's key array, lost flag and battery level, and clone gives the copy its own key
 * array and key objects.
 */
package com.galmevo.scrm.data;

import com.galmevo.wukit.tools.Log;

/**
 * 联动遥控器状态结构体
 */
public class CLibScrmState implements Cloneable{

	public static final int KEY_COUNT = 4;

	public CLibScrmKey[] mKeys;

	/** 丢失 */
	public boolean mIsLost;

	/** 电量 */
	public byte mBattery;

	/** 成员列表 */
	public static String[] memberSequence() { return new String[] { "mKeys", "mIsLost", "mBattery" }; }

	public CLibScrmState clone() throws CloneNotSupportedException {
		CLibScrmState clone = null;
		try {
			clone = (CLibScrmState) super.clone();
			if (mKeys != null) {
				// The array is copied first so the clone does not share it with the original, and
				// then each slot is replaced by a clone of its key.
				clone.mKeys = mKeys.clone();
				for (int i = 0; i < mKeys.length; ++i)
					clone.mKeys[i] = mKeys[i].clone();
			}
		} catch (CloneNotSupportedException e) {
			// The exception is logged and not rethrown; if the superclass clone failed, the method
			// returns null.
			Log.Clib.e("clone CLibScpnState fail, e = " + e.getMessage());
			e.printStackTrace();
		}
		return clone;
	}
}
