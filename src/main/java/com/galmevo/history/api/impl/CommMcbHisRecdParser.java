/*
 * Turns MCB history items into display text, list-row data and a background color, keyed by item
 * type. Only vibrate (1) and low-power (3) are recognised. For any other type the description and
 * row data are null and the color is 0. checkHisItem marks timestamps before the cutoff as -1 in
 * place.
 */
package com.galmevo.history.api.impl;

import android.text.SpannableString;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.history.R;
import com.galmevo.history.api.IHisRecdParser;
import com.galmevo.history.data.ClibMcbHisRecdItem;
import com.galmevo.history.data.HisRecordLvItemData;

/**
 * MCB历史记录解析器
 * 
 */
public class CommMcbHisRecdParser implements IHisRecdParser<ClibMcbHisRecdItem> {
	// 震动报警
	private static final int TYPE_VIBRATE = 1;
	// 低电量报警
	private static final int TYPE_LOW_POWER = 3;
	/**
	 * Device handle stored by setHandle.
	 */
	protected int mHandle = 0;
	public CommMcbHisRecdParser() {
	}
	
	/**
	 * 校验历史记录时间
	 * <p>该方法返回校验后的历史记录，如果非法，则时间置为-1
	 * @param item 待检查的历史记录
	 * @return 返回校验后的历史记录，如果非法，则时间置为-1
	 */
	
	@Override
	public ClibMcbHisRecdItem checkHisItem(ClibMcbHisRecdItem item) {
	    // 更正 2000 年 1 月 1 日以前的时间，此前为无效时间
	    if (item.mTimeStamp < 946656000) {
	        // The item is changed in place and the same object is returned; -1 marks an invalid
	        // time.
	        item.mTimeStamp = -1;
	    }
	    return item;
    }

    @Override
	public String parseHisItemDesc(ClibMcbHisRecdItem item) {
		// Unknown types return null, not an empty string, so callers must check for it.
		int desId = 0;
		switch (item.mType) {
			case TYPE_VIBRATE: {
				desId = R.string.hsry_comm_vibrate;
				break;
			}
			case TYPE_LOW_POWER: {
				desId = R.string.hsry_comm_low_power;
				break;
			}

			default:
				return null;
		}

		return ThemeManager.getString(desId);
	}

	@Override
	public HisRecordLvItemData parseHisItemLv(ClibMcbHisRecdItem item) {
		// Stays null for unknown types, and callers receive that null.
		HisRecordLvItemData data = null;
		switch (item.mType) {
			case TYPE_VIBRATE: {
				// The row carries the item's timestamp: vibrate rows use yellow with the danger
				// label, low-power rows light red with the power label.
				data = new HisRecordLvItemData(item.mTimeStamp);
				data.itemTypeDrawable = HisRecordLvItemData.getDrawableId(HisRecordLvItemData.DrawableColor.YELLOW);
				data.itemTypeDesc = ThemeManager.getString(R.string.hsry_desc_danger);
				data.itemDesc = new SpannableString(ThemeManager.getString(R.string.hsry_comm_vibrate));
				break;
			}
			case TYPE_LOW_POWER: {
				data = new HisRecordLvItemData(item.mTimeStamp);
				data.itemTypeDrawable = HisRecordLvItemData.getDrawableId(HisRecordLvItemData.DrawableColor.LIGHT_RED);
				data.itemTypeDesc = ThemeManager.getString(R.string.hsry_desc_power);
				data.itemDesc = new SpannableString(ThemeManager.getString(R.string.hsry_comm_low_power));
				break;
			}

			default:
				break;
		}

		return data;
	}
	
	public void setHandle(int devHandle) {
		mHandle = devHandle;
	}
	@Override
	public int getBgColor(ClibMcbHisRecdItem item){
		// Unknown types give 0 rather than a theme color.
		int bgcolor = 0;
		switch (item.mType) {
			case TYPE_VIBRATE: {
				bgcolor = ThemeManager.getColor(R.color.comm_yellow);
				break;
			}
			case TYPE_LOW_POWER: {
				bgcolor = ThemeManager.getColor(R.color.comm_rose_red);
				break;
			}

			default:
				break;
		}
	    return bgcolor;
    }
}
