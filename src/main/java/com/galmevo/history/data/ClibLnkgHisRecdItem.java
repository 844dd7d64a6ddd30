/*
 * One linkage history record, mapped to table t_his_recd_lnkg, holding the rule id, test and timer
 * flags, and the serial lists of its triggers and executors.
 */
package com.galmevo.history.data;

import com.ixnezo.xutils.annotation.Table;
import com.galmevo.history.api.BaseHisRecdItem;

/**
 *
 * 设备联动的历史记录,包含一条联动包含的所有子设备/按钮/组
 */
@Table(name = "t_his_recd_lnkg")
public class ClibLnkgHisRecdItem extends BaseHisRecdItem {
	/** 关联规则id */
	public int mRuleId;
	/** 是否测试 */
	public boolean mIsTest;
	/** 是否定时触发 */
	public boolean mIsTimer;
	/** 触发条件(设备/组/按钮) */
	public long[] mTriggerSns;
	/** 执行动作(设备/组/按钮) */
	public long[] mExecutorSns;

	public ClibLnkgHisRecdItem() {}

	@Override
	protected ClibLnkgHisRecdItem clone() throws CloneNotSupportedException {
		// Shallow clone: the mTriggerSns and mExecutorSns arrays are shared with the original.
		return (ClibLnkgHisRecdItem) super.clone();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) { return true; }
		if (!(o instanceof ClibLnkgHisRecdItem)) { return false; }
		ClibLnkgHisRecdItem that = (ClibLnkgHisRecdItem) o;
		// Equality uses serial, index, timestamp, rule id and the two flags only; mValid and both
		// serial arrays are ignored, so records that differ only there compare equal.
		if (mSn != that.mSn) { return false; }
		if (mIndex != that.mIndex) { return false; }
		if (mTimeStamp != that.mTimeStamp) { return false; }
		if (mRuleId != that.mRuleId) { return false; }
		if (mIsTest != that.mIsTest) { return false; }
		if (mIsTimer != that.mIsTimer) { return false; }

		return true;
	}

	@Override
	public int hashCode() {
		// Folds the 64-bit mSn into an int by XOR of its two halves, then mixes in the same fields
		// equals compares, so equal items hash alike.
		int result = (int) (mSn ^ (mSn >>> 32));
		result = 31 * result + mIndex;
		result = 31 * result + mTimeStamp;
		result = 31 * result + (mRuleId);
		result = 31 * result + (mIsTest ? 1 : 0);
		result = 31 * result + (mIsTimer ? 1 : 0);
		return result;
	}

	public static String[] memberSequence() {
		// Base fields come before this class's own fields, mValid included, in the order used on
		// the JNI side.
		return new String[]{ "mSn", "mIndex", "mTimeStamp", "mValid", "mRuleId", "mIsTest", "mIsTimer", "mTriggerSns", "mExecutorSns" };
	}
}
