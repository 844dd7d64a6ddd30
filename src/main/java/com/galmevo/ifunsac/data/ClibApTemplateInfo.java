/*
 * Groups the template entries with the limit on how many there may be. clone copies the array and
 * each entry, so the copy can be edited without touching the original.
 */
package com.galmevo.ifunsac.data;

import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 无风系列空调 wifi信号资源模板
 */

public class ClibApTemplateInfo implements Cloneable {
	public static String[] memberSequence() {
		return new String[]{"mMaxCount", "mItems"};
	}

	public byte mMaxCount;
	public ClibApTemplateItem[] mItems;

	@Override
	protected ClibApTemplateInfo clone() throws CloneNotSupportedException {
		ClibApTemplateInfo cloned = (ClibApTemplateInfo) super.clone();
		if (mItems != null) {
			cloned.mItems = mItems.clone();
			for (int i = 0; i < mItems.length; i++) {
				cloned.mItems[i] = mItems[i].clone();
			}
		}
		return cloned;
	}

	public ClibApTemplateItem[] getItems() {
		return mItems;
	}

	public byte getMaxCount() {
		return mMaxCount;
	}

	/**
	 * Null or empty items count as zero used, so a limit of 8 with 3 items leaves 5; more items
	 * than the limit gives a negative result.
	 */
	public int getRemainCount() {
		if (SysUtils.Arrays.isEmpty(mItems)) {
			return mMaxCount;
		} else {
			return mMaxCount - mItems.length;
		}
	}

	public void setItems(ClibApTemplateItem[] items) {
		mItems = items;
	}

	public void setMaxCount(byte maxCount) {
		mMaxCount = maxCount;
	}
}
