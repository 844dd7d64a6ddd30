/*
 * One sub-controller history record stored in table t_mcb_his_recd, holding a record type and its
 * value, an extra type and value pair, and an optional curve byte array kept in column c_curve.
 */
package com.galmevo.history.data;

import com.ixnezo.xutils.annotation.Column;
import com.ixnezo.xutils.annotation.Table;
import com.galmevo.history.api.BaseHisRecdItem;

import java.util.Arrays;

/**
 *
 * 分控历史记录的封装类
 */
@Table(name = "t_mcb_his_recd")
public class ClibMcbHisRecdItem extends BaseHisRecdItem {
	/**
	 * Values for mType; that field is an int, so these bytes widen when compared with it.
	 */
	public static final byte TYPE_DOOR_ONOFF = 0; // 门开关记录
	public static final byte TYPE_FORCE_DOOR = 1; // 强行开门记录
	public static final byte TYPE_FORCE_LOCK = 2; // 强行上锁记录
	public static final byte TYPE_LOW_POWER = 3; // 低电量记录
	public static final byte TYPE_LOCK_ONOFF = 4; // 车锁记录

	public static final byte VALUE_FALSE = 0;
	public static final byte VALUE_TRUE = 1;

	public int mType;
	public int mValue = 0;
	public int mExType = 0;
	public int mExValue = 0;

	@Column(column = "c_curve")
	public byte[] mCurve;

	public ClibMcbHisRecdItem() { }

	@Override
	protected ClibMcbHisRecdItem clone() throws CloneNotSupportedException {
		// Shallow clone: the mCurve array is shared with the original.
		return (ClibMcbHisRecdItem) super.clone();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof ClibMcbHisRecdItem)) {
			return false;
		}
		// The superclass compares the base fields first, then this class's own fields are checked;
		// mCurve compares by content, so two null curves are equal.
		if (!super.equals(o)) {
			return false;
		}

		ClibMcbHisRecdItem that = (ClibMcbHisRecdItem) o;

		if (mType != that.mType) {
			return false;
		}
		if (mValue != that.mValue) {
			return false;
		}
		if (mExType != that.mExType) {
			return false;
		}
		if (mExValue != that.mExValue) {
			return false;
		}
		return Arrays.equals(mCurve, that.mCurve);

	}

	@Override
	public int hashCode() {
		// Starts from the base hash and mixes in the same fields equals uses; Arrays.hashCode
		// gives 0 for a null curve.
		int result = super.hashCode();
		result = 31 * result + mType;
		result = 31 * result + mValue;
		result = 31 * result + mExType;
		result = 31 * result + mExValue;
		result = 31 * result + Arrays.hashCode(mCurve);
		return result;
	}

	public static String[] memberSequence() {
		return new String[]{ "mSn", "mIndex", "mTimeStamp", "mValid", "mType", "mValue", "mExType", "mExValue", "mCurve" };
	}
}
