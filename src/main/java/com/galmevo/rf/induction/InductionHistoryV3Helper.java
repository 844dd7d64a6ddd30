/*
 * Maps an induction device's RF history records to a title, title colour, validity flag and
 * description for the shared filter-history base class. Titles and colours branch the same way:
 * types 0 and 2 pick by value, type 3 is fixed, and other types fall back to the vibration title
 * and yellow.
 */
package com.galmevo.rf.induction;

import android.content.Context;
import android.graphics.Color;

import com.ixnezo.clib.RfCommHistoryItem;
import com.galmevo.airplug.R;
import com.galmevo.history.CommRfFilterHistoryHelper;

public class InductionHistoryV3Helper extends CommRfFilterHistoryHelper {

	public InductionHistoryV3Helper(Context context, int handle) {
		super(context, handle);
	}
	
	@Override
	public String getHistoryItemDesc(RfCommHistoryItem item) {
		// The description is built by the static helper in RfCommHistoryItem, not by this class.
		return RfCommHistoryItem.getInfrHistoryDesc(mContext, item);
	}

	@Override
	public String getHistoryItemTitle(RfCommHistoryItem item) {
		String ret = "";
		switch (item.type) {
		case 0:
			// For type 0, a value of 1 gives the induction title and any other value gives the
			// vibration title.
			ret = (item.value == 1) 
					? mContext.getString(R.string.rf_6in1_history_item_title_induction) 
					: mContext.getString(R.string.guard_title_nonnormal_vibrate);
			break;
		case 2:
			// For type 2, 1 gives closed, 0 gives opened, and any other value, for example 5,
			// gives the vibration title.
			ret = (item.value == 1) 
					? mContext.getString(R.string.guard_title_closeed)
					: ((item.value == 0) ? 
							mContext.getString(R.string.guard_title_opened):
							mContext.getString(R.string.guard_title_nonnormal_vibrate));
			break;
		case 3:
			ret = mContext.getString(R.string.guard_title_low_title_battery);
			break;
		default:
			ret = mContext.getString(R.string.guard_title_nonnormal_vibrate);
			break;
		}
		return ret;
	}

	@Override
	public boolean isSameType(int type, RfCommHistoryItem item) {
		// Every record matches, whatever type is requested, so filtering by type keeps everything.
		return true;
	}

	@Override
	protected boolean isValidHisInfo(RfCommHistoryItem item) {
		boolean ret = false;
		switch (item.type) {
			case 0 : {
				ret = true;
				if (item.value != 1 && item.value == 0) {
					ret = false;
				}
			}
			break;
			case 2 : {
				ret = true;
				if (item.value != 1 && item.value != 0) {
					ret = false;
				}
			}
			break;
			case 3 : {
				ret = true;
			}
			break;
		}
		return ret;
	}

	@Override
	public int getHistoryItemTitleBgColor(RfCommHistoryItem item) {
		// The colours follow the title branches, and yellow is used for every case that gets the
		// vibration title.
		int ret = Color.YELLOW;
		switch (item.type) {
			case 0 : {
				ret = item.value == 1 ? 0xFFFFADDF : Color.YELLOW;
			}
			break;
			case 2 : {
				ret = (item.value == 1) 
						? 0xFF684FE9 
						: ((item.value == 0) 
								? 0xFFFE0770 
								: Color.YELLOW);
			}
			break;
			case 3 : {
				ret = 0xFFFB8797;
			}
			break;
		}
		return ret;
	}
}
