/*
 * Router status for the unit: an AP/AC status block plus two optional feature blocks, the template
 * info and the AP list, each guarded by its own support flag. The lookup and count methods check
 * the flag before the data, so data present while its flag is false is treated as absent. The
 * plain getters return the fields without that check.
 */
package com.galmevo.ifunsac.data;

import android.support.annotation.Nullable;

import com.galmevo.wukit.data.ClibApAcStat;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 无风系列空调 Router状态信息实体类
 */

public class ClibRouterStat implements Cloneable {

	public static String[] memberSequence() {
		return new String[]{"mApAcStat", "mSupportApTemplate", "mApTemplateInfo",
				"mSupportApList", "mApItems"};
	}

	public ClibApAcStat mApAcStat;

	public boolean mSupportApTemplate; // 是否支持模板ap信息
	public ClibApTemplateInfo mApTemplateInfo; // 模板ap资源信息

	public boolean mSupportApList; // 是否支持ap列表
	public ClibApItem[] mApItems; //当前支持的ap列表

	/**
	 * Nested objects and each array element are cloned as well, rather than shared.
	 */
	@Override
	protected ClibRouterStat clone() throws CloneNotSupportedException {
		ClibRouterStat cloned = (ClibRouterStat) super.clone();
		cloned.mApAcStat = mApAcStat == null ? null : mApAcStat.clone();
		cloned.mApTemplateInfo = mApTemplateInfo != null ? mApTemplateInfo.clone() : null;
		if (mApItems != null) {
			cloned.mApItems = mApItems.clone();
			for (int i = 0; i < mApItems.length; i++) {
				cloned.mApItems[i] = mApItems[i].clone();
			}
		}
		return cloned;
	}

	public boolean existApTemplateItems() {
		return mSupportApTemplate &&
				mApTemplateInfo != null && !SysUtils.Arrays.isEmpty(mApTemplateInfo.getItems());
	}

	@Nullable
	public ClibApItem findApItem(byte apId) {
		// Returns the first entry with a matching id, so with duplicate ids later entries are
		// never reached; null when unsupported or not found.
		if (mSupportApList && mApItems != null) {
			for (ClibApItem item : mApItems) {
				if (apId == item.getApId()) {
					return item;
				}
			}
		}

		return null;
	}

	@Nullable
	public ClibApTemplateItem findTemplateItem(byte index) {
		if (mSupportApTemplate && mApTemplateInfo != null) {
			ClibApTemplateItem[] items = mApTemplateInfo.getItems();
			if (!SysUtils.Arrays.isEmpty(items)) {
				for (ClibApTemplateItem item : items) {
					if (index == item.getIndex()) {
						return item;
					}
				}
			}
		}

		return null;
	}

	public ClibApAcStat getApAcStat() {
		return mApAcStat;
	}

	public int getApItemCount() {
		// Zero whenever the list is unsupported, even if mApItems holds entries.
		return mSupportApList && mApItems != null ? mApItems.length : 0;
	}

	public ClibApItem[] getApItems() {
		return mApItems;
	}

	public ClibApTemplateInfo getApTemplateInfo() {
		return mApTemplateInfo;
	}

	public boolean isSupportApList() {
		return mSupportApList;
	}

	public boolean isSupportApTemplate() {
		return mSupportApTemplate;
	}
}
