/*
 * Customizes shared RF history filtering for body detection. Only type 0 and type 3 items are
 * valid, and each type has its own title string and color. Other types get a null title and color
 * 0.
 */
package com.galmevo.rf.induction;

import android.content.Context;

import com.ixnezo.clib.RfCommHistoryItem;
import com.galmevo.airplug.R;
import com.galmevo.history.CommRfFilterHistoryHelper;

public class InductionHistoryHelper extends CommRfFilterHistoryHelper {

    public InductionHistoryHelper(Context context, int handle) {
        super(context, handle);
    }

    @Override
    public boolean isSameType(int type, RfCommHistoryItem nextItem) {
        // Reports a match for every argument pair.
        return true;
    }

    @Override
    public String getHistoryItemTitle(RfCommHistoryItem item) {
        if (item.type == 3) {
            return mContext.getString(R.string.guard_title_low_title_battery);
        } else if (item.type == 0) {
            return mContext.getString(R.string.rf_induct_his_short);
        }
        return null;
    }

    @Override
    public int getHistoryItemTitleBgColor(RfCommHistoryItem item) {
        if (item.type == 3) {
            return 0xFFFB8797;
        } else if (item.type == 0) {
            return 0xFF28EDFF;
        }
        return 0;
    }

    @Override
    public String getHistoryItemDesc(RfCommHistoryItem item) {
        // The description passes the fixed values (byte) 3 and 0 for every item.
        return RfCommHistoryItem.getHistoryDesc(mContext, item, (byte) 3, 0);
    }

    @Override
    protected boolean isValidHisInfo(RfCommHistoryItem item) {
        boolean isContaine = false;
        switch (item.type) {
            case 3:
            case 0:
                isContaine = true;
                break;
            default:
                isContaine = false;
                break;
        }
        return isContaine;
    }
}
