/*
 * One TmG data block: a type byte, a direction byte, an index and the history records it carries,
 * with a clone that copies the record array and each record.
 */
package com.galmevo.history.data;

/**
 *
 * 通用冰箱插座数据信息
 */
@Deprecated
public class ClibTmGDataItem implements Cloneable {
	public byte mType;

	public byte mDir;

	public int mIndex;

	public ClibTmGHisRecdItem[ ] mItems;

	public ClibTmGDataItem(){

	}

	@Override
	protected ClibTmGDataItem clone() throws CloneNotSupportedException {
		ClibTmGDataItem newItem = (ClibTmGDataItem) super.clone();
		if (mItems != null) {
			// A null record array stays null in the copy.
			newItem.mItems = mItems.clone();
			for (int i = 0; i < mItems.length; i++) {
				newItem.mItems[i] = mItems[i].clone();
			}
		}
		return newItem;
	}

	/**
	 *
	 * 成员变量的顺序,用于JNI使用
	 */
	public static String[] memberSequence() {
		return new String[]{ "mType", "mDir", "mIndex", "mItems" };
	}
}
