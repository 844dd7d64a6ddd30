/*
 * TmG data in a layout where one block lists several type bytes in mType next to mTypeCount, a
 * direction byte, a long index and the history records. It offers a type lookup, a clone over the
 * records and a short string form.
 */
package com.galmevo.history.data;

import com.galmevo.wukit.tools.system.SysUtils;

/**
 *
 * 通用冰箱插座数据信息
 *
 */
public class ClibTmGDataV2Info implements Cloneable {
	public short mTypeCount;  // mType的数量

	public byte mDir;

	public long mIndex;

	public byte[] mType;

	public ClibTmGHisRecdItem[] mItems;

	public ClibTmGDataV2Info() { }

	@Override
	protected ClibTmGDataV2Info clone() throws CloneNotSupportedException {
		// The mType byte array is not copied, so the clone shares it with the original.
		ClibTmGDataV2Info newInfo = (ClibTmGDataV2Info) super.clone();
		if (mItems != null) {
			newInfo.mItems = mItems.clone();
			for (int i = 0; i < mItems.length; i++) {
				newInfo.mItems[i] = mItems[i].clone();
			}
		}
		return newInfo;
	}

	public boolean containType(byte type) {
		// A null or empty mType means no type matches.
		if (SysUtils.Arrays.isEmpty(mType)) {
			return false;
		}
		// A linear scan; e.g. mType {2, 5} with type 5 returns true at the second byte.
		for (byte dataType : mType) {
			if (dataType == type) {
				return true;
			}
		}
		return false;
	}

	/**
	 *
	 * 成员变量的顺序,用于JNI使用
	 */
	public static String[] memberSequence() {
		return new String[]{ "mTypeCount", "mDir", "mIndex", "mType", "mItems" };
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("ClibTmGDataV2Info{");
		sb.append("mTypeCount=").append(mTypeCount);
		sb.append(", mDir=").append(mDir);
		sb.append(", mIndex=").append(mIndex);
		// Prints only the first type byte, or 0 when there is none, and shows mItems by its length
		// alone.
		int firstType = SysUtils.Arrays.isEmpty(mType) ? 0 : mType[0];
		sb.append(", mType=").append(firstType);
		sb.append(", mItems=").append(mItems != null ? mItems.length : 0);
		sb.append('}');
		return sb.toString();
	}
}
