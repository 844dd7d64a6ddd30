/*
 * Adapts the shared RF history filtering to a device whose history records carry types 1 to 4.
 * Only those types are kept, every record gets the same title string, each type gets its own title
 * background color, and the description text comes from RfCommHistoryItem. isSameType maps the
 * helper's UI category numbers onto record types, which are numbered differently.
 */
package com.galmevo.rf.jiade.jd4in1;

import android.content.Context;

import com.ixnezo.clib.RfCommHistoryItem;
import com.galmevo.airplug.R;
import com.galmevo.history.CommRfFilterHistoryHelper;

public class Jd4in1HistoryHelper extends CommRfFilterHistoryHelper {
    /**
     * UI category numbers used by isSameType; they are not the same values as the record types
     * they match.
     */
    private static final int UI_TYPE_TEMP             = 1;
    private static final int UI_TYPE_HUMIDITY         = 2;
    private static final int UI_TYPE_NOISE            = 3;
    private static final int UI_TYPE_CO2              = 4;

    public Jd4in1HistoryHelper(Context context, int handle) {
        super(context, handle);
    }

    @Override
    protected boolean isValidHisInfo(RfCommHistoryItem item) {
        // Records of any type other than 1 to 4 are rejected.
        switch(item.type) {
            case 1:
            case 2:
            case 3:
            case 4:
                return true;
            default:
                return false;
        }
    }

    @Override
    public String getHistoryItemTitle(RfCommHistoryItem item) {
        // Every type, known or not, falls through to the same title string.
        switch(item.type) {
            case 1:
            case 2:
            case 3:
            case 4:
            default:
                return mContext.getString(R.string.rf_jiade_3in1_his_alarm_on_short);
        }
    }

    @Override
    public int getHistoryItemTitleBgColor(RfCommHistoryItem item) {
        // Types 1 to 4 each get their own ARGB color, and any other type gets the default one.
        switch (item.type) {
            case 1:
                return 0xFFC83B24;

            case 2:
                return 0xFFFFDB96;

            case 3:
                return 0xFF684FE9;

            case 4:
                return 0xFF28EDFF;

            default:
                return 0xFFFFFF00;
        }
    }

    @Override
    public String getHistoryItemDesc(RfCommHistoryItem item) {
        return RfCommHistoryItem.getJiade4in1HistoryDesc(mContext, item);
    }

    @Override
    public boolean isSameType(int type, RfCommHistoryItem item) {
        // Starts true, so a category outside the four constants matches every record. Each known
        // category matches exactly one record type: UI_TYPE_TEMP (1) matches type 3,
        // UI_TYPE_HUMIDITY (2) matches 4, UI_TYPE_NOISE (3) matches 2 and UI_TYPE_CO2 (4) matches
        // 1. For example, isSameType(1, item of type 1) returns false.
        boolean ret = true;

        switch(type) {
            case UI_TYPE_NOISE:
                if(2 != item.type) {
                    ret = false;
                }
                break;

            case UI_TYPE_HUMIDITY:
                if(4 != item.type) {
                    ret = false;
                }
                break;

            case UI_TYPE_TEMP:
                if(3 != item.type) {
                    ret = false;
                }
                break;

            case UI_TYPE_CO2:
                if(1 != item.type) {
                    ret = false;
                }
                break;
        }

        return ret;
    }
}
