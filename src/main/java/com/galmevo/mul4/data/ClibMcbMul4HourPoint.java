/*
 * Holds one series of hourly points for a single measurement type, along with a validity flag and
 * a count. Helpers give the highest and lowest value and look up a point by time, and
 * memberSequence lists the fields by name in declaration order.
 */
package com.galmevo.mul4.data;

import com.galmevo.wukit.tools.system.SysUtils;

public class ClibMcbMul4HourPoint implements Cloneable{
	public int mType;
	// 是否有效
	public boolean mValid;
	public int mNum;
	public ClibMcbMul4HourPointItem[] mValue;
	/**
	 * super.clone copies fields shallowly, so mValue is replaced with what SysUtils.Arrays.copy
	 * returns instead of keeping the original's array reference.
	 */
	@Override
	public ClibMcbMul4HourPoint clone() throws CloneNotSupportedException {
		ClibMcbMul4HourPoint pointInfo = (ClibMcbMul4HourPoint) super.clone();
		// 深度clone
		pointInfo.mValue = SysUtils.Arrays.copy(mValue);
		return pointInfo;
	}

	public int getMaxValue() {
		int max = Integer.MIN_VALUE;
		if (mValue != null) {
			for (ClibMcbMul4HourPointItem temp : mValue) {
				if (temp.getValue() > max) {
					max = temp.getValue();
				}
			}
		}
		// A null or empty array leaves the sentinel in place and yields 0. For values 3, 7 and -2
		// the loop ends at 7. Elements must not be null.
		return max == Integer.MIN_VALUE ? 0 : max;
	}

	public int getMinValue() {
		int min = Integer.MAX_VALUE;
		if (mValue != null) {
			for (ClibMcbMul4HourPointItem temp : mValue) {
				if (temp.getValue() < min) {
					min = temp.getValue();
				}
			}
		}
		return min == Integer.MAX_VALUE ? 0 : min;
	}
	public ClibMcbMul4HourPointItem findPointByTime(int pointTime) {
		if (mValue != null) {
			for (ClibMcbMul4HourPointItem temp : mValue) {
				if (temp.getTime() == pointTime) {
					return temp;
				}
			}
		}
		return null;
	}

	public int getOldPointTime() {
		// Reads the entry at mNum - 1, so mNum must not exceed the array length; with mNum of 24
		// this reads mValue[23]. A count of zero or less returns 0.
		if (mNum > 0) {
			return mValue[mNum - 1].getTime();
		}
		return 0;
	}

	public int getType() {
		return mType;
	}
	public boolean isValid() {
		return mValid;
	}
	public int getNum() {
		return mNum;
	}
	public ClibMcbMul4HourPointItem[] getValue() {
		return mValue;
	}
	public void setType(int type) {
		this.mType = type;
	}
	public void setValid(boolean valid) {
		this.mValid = valid;
	}
	public void setNum(int num) {
		this.mNum = num;
	}
	public void setValue(ClibMcbMul4HourPointItem[] value) {
		this.mValue = value;
	}


	public static String[] memberSequence() {
		String[] sequence = { "mType", "mValid", "mNum", "mValue" };
		return sequence;
	}

}
