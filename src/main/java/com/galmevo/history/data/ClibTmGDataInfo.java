/*
 * Holds TmG data items for JNI use, with a deep clone and a check that at least one item is
 * present.
 */
package com.galmevo.history.data;

/**
 *
 * 通用冰箱插座数据信息
 */
@Deprecated
public class ClibTmGDataInfo implements Cloneable {
	/** @see ClibTmGDataItem */
	public ClibTmGDataItem[] mItems;

	public ClibTmGDataInfo() {
	}

	@Override
	protected ClibTmGDataInfo clone() throws CloneNotSupportedException {
		ClibTmGDataInfo newInfo = (ClibTmGDataInfo) super.clone();
		if (mItems != null) {
			// Copies the item array and each item, and each item's clone copies its own record
			// array in turn.
			newInfo.mItems = mItems.clone();
			for (int i = 0; i < mItems.length; i++) {
				newInfo.mItems[i] = mItems[i].clone();
			}
		}
		return newInfo;
	}

	/**
	 *
	 * 是否存在TmG数据
	 * @return true-存在
	 */
	public boolean existTmGData() {
		// False for a null or zero-length array.
		return mItems != null && mItems.length > 0;
	}

	/**
	 *
	 * 成员变量的顺序,用于JNI使用
	 */
	public static String[] memberSequence() {
		return new String[]{ "mItems" };
	}
}
