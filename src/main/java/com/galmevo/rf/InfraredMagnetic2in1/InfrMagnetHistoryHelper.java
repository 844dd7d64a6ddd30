/*
 * Adapts the common RF history filter helper to a 2-in-1 sensor. It turns each RfCommHistoryItem
 * into a title, a title background color and a description, and decides which records count as
 * valid. Title and color both switch on the item's type and then its value, and the two mappings
 * pair up case by case. For example, type 4 with any value other than 0 or 1 gets the same
 * low-battery title and the same color as type 3.
 */
package com.galmevo.rf.InfraredMagnetic2in1;

import android.content.Context;

import com.ixnezo.clib.RfCommHistoryItem;
import com.galmevo.airplug.R;
import com.galmevo.history.CommRfFilterHistoryHelper;

public class InfrMagnetHistoryHelper extends CommRfFilterHistoryHelper {
	public static final int UI_TYPE_INDUCTION = 1;

	public InfrMagnetHistoryHelper(Context context, int handle) {
		super(context, handle);
	}

	// 产生历史显示item的描述
	@Override
	public String getHistoryItemDesc(RfCommHistoryItem infoItem) {
		return RfCommHistoryItem.getInfrMagnet2in1HistoryDesc(mContext, infoItem);
	}

	// 产生历史显示item的名称
	@Override
	public String getHistoryItemTitle(RfCommHistoryItem infoItem) {
		// Types and values not matched below fall back to guard_title_nonnormal_vibrate; only type
		// 4 uses the low-battery title for its other values.
		String name = "";
		switch (infoItem.type) {
		case 3:
			name = mContext.getString(R.string.guard_title_low_title_battery);
			break;
		case 0:
			if (infoItem.value == 1) {
				name = mContext.getString(R.string.rf_6in1_history_item_title_induction);
			} else {
				name = mContext.getString(R.string.guard_title_nonnormal_vibrate);
			}
			break;
		case 2:
			if (infoItem.value == 1) {
				name = mContext.getString(R.string.guard_title_closeed);
			} else if (infoItem.value == 0) {
				name = mContext.getString(R.string.guard_title_opened);
			} else {
				name = mContext.getString(R.string.guard_title_nonnormal_vibrate);
			}
			break;
		case 4:
			if (infoItem.value == 1) {
				name = mContext.getString(R.string.guard_title_on);
			} else if (infoItem.value == 0) {
				name = mContext.getString(R.string.guard_title_off);
			} else {
				name = mContext.getString(R.string.guard_title_low_title_battery);
			}
			break;
		default:
			name = mContext.getString(R.string.guard_title_nonnormal_vibrate);
			break;
		}
		return name;
	}

	// 产生历史显示item的名称的背景颜色
	@Override
	public int getHistoryItemTitleBgColor(RfCommHistoryItem infoItem) {
		// 默认黄色
		int bgColor = 0xffffff00;
		// Type 0 with a value other than 1, type 2 with a value other than 0 or 1, and any
		// unlisted type keep the default color.
		switch (infoItem.type) {
		case 3:
			bgColor = 0xfffb8797;
			break;
		case 0:
			if (infoItem.value == 1) {
				bgColor = 0xffffaddf;
			}
			break;
		case 2:
			if (infoItem.value == 1) {
				bgColor = 0xff684fe9;
			} else if (infoItem.value == 0) {
				bgColor = 0xfffe0770;
			}
			break;
		case 4:
			if (infoItem.value == 1) {
				bgColor = 0xff51ff5c;
			} else if (infoItem.value == 0) {
				bgColor = 0xff28edff;
			} else {
				bgColor = 0xfffb8797;
			}
			break;
		default:
			break;
		}
		return bgColor;
	}

	@Override
	public boolean isSameType(int type, RfCommHistoryItem item) {
		/* 2in1是同一个sub_type派发所有的类型, 不区分type, type跟图标显示也无关*/
		return true;
	}

	@Override
	protected boolean isValidHisInfo(RfCommHistoryItem infoItem) {
		// Records are rejected only for type 0 with value 0, type 2 with a value other than 0 or
		// 1, or a type outside 0, 2, 3 and 4. Types 3 and 4 pass with any value, and type 0 passes
		// with any value but 0.
		boolean isValid = true;
		switch (infoItem.type) {
		case 0:
			if (infoItem.value == 1) {
				/* 感应有效 */
			} else if (infoItem.value == 0) {
				/* 感应消除 */
				isValid = false;
			}
			break;

		case 2:
			if (infoItem.value == 1) {
				/* 关闭 */
			} else if (infoItem.value == 0) {
				/* 打开 */
			} else {
				isValid = false;
			}
			break;
		case 3:
			/* 门磁的电池状态不可是false */
			break;
		case 4:
			if (infoItem.value == 1) {
				/* 继电器打开 */
			} else if (infoItem.value == 0) {
				/* 关闭 */
			}
			break;
		default:
			isValid = false;
			break;
		}

		return isValid;
	}
}
