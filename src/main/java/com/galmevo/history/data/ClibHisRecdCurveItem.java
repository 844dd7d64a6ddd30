/*
 * Describes one history curve type: its type id, a valid flag, a flag byte, its storage capacity
 * and the index reached so far, with checks built on those fields.
 */
package com.galmevo.history.data;

/**
 *
 * 曲线类型定义
 */
public class ClibHisRecdCurveItem implements Cloneable {

	/** 曲线类型 */
	public int mType;
	/** 是否有效(需结合mMaxCount一起使用) */
	public boolean mValid;
	/** 数据标记 */
	public byte mFlag;
	/** 最大存储节点数 */
	public short mMaxCount;
	/** 当前查询到的数据序号(即历史记录对应的index) */
	public int mCurrentIndex;

	public ClibHisRecdCurveItem() {}

	@Override
	protected ClibHisRecdCurveItem clone() throws CloneNotSupportedException {
		return (ClibHisRecdCurveItem) super.clone();
	}

	/**
	 *
	 * 是否是从服务器查询的数据
	 * @return true-是
	 */
	public boolean isQueryFromServer() {
		// Bit 0 of mFlag marks server data and counts only when mValid is set; e.g. mFlag 0x03
		// gives true and 0x02 gives false.
		return mValid && (mFlag & 0x01) == 1;
	}

	/**
	 *
	 * 是否是有效的曲线类型
	 * @return true-是
	 */
	public boolean isValid() {
		// Also needs a positive capacity, so an item with mValid set and mMaxCount 0 is not a
		// usable curve.
		return mValid && mMaxCount > 0;
	}

	public static String[] memberSequence() {
		return new String[]{ "mType", "mValid", "mFlag", "mMaxCount", "mCurrentIndex" };
	}

	@Override
	public String toString() {
		return "ClibHisRecdCurveItem{" +
				"mType=" + mType +
				", mValid=" + mValid +
				", mFlag=" + mFlag +
				", mMaxCount=" + mMaxCount +
				", mCurrentIndex=" + mCurrentIndex +
				'}';
	}
}
