/*
 * Maps raw three-in-one detector history records onto the list UI of CommRfFilterHistoryHelper.
 * Each record carries a type code from 1 to 6 for gas, smoke or CO alarms and faults. The helper
 * decides which records are kept and which match a filter, and it supplies each record's title,
 * title background color and description. The UI_TYPE constants are filter values and do not share
 * numbering with the record codes.
 */
package com.galmevo.rf.jiade.jd3in1;

import android.content.Context;

import com.ixnezo.clib.RfCommHistoryItem;
import com.galmevo.airplug.R;
import com.galmevo.history.CommRfFilterHistoryHelper;

public class Jd3in1HistoryHelper extends CommRfFilterHistoryHelper {
    /**
     * Filter values offered by the history screen; 0, which that screen uses for "all", falls to
     * the default branch of isSameType and matches every record.
     */
    public static final int UI_TYPE_CO = 1;
    public static final int UI_TYPE_GAS = 2;
    public static final int UI_TYPE_SMOKE = 3;

    // 历史记录类型
    private static final int HISTORY_ALARM_GAS_ON = 1;
    private static final int HISTORY_ALARM_SMOKE_ON = 2;
    private static final int HISTORY_ALARM_CO_ON = 3;
    private static final int HISTORY_FAULT_GAS_ON = 4;
    private static final int HISTORY_FAULT_SMOKE_ON = 5;
    private static final int HISTORY_FAULT_CO_ON = 6;

    public Jd3in1HistoryHelper(Context context, int hostHandle) {
        super(context, hostHandle);
    }

    @Override
    protected boolean isValidHisInfo(RfCommHistoryItem old) {
        boolean flag = false;
        // Only the six known record codes are kept; any other type is dropped before filtering.
        switch (old.type){
            case HISTORY_ALARM_CO_ON:
            case HISTORY_ALARM_GAS_ON:
            case HISTORY_ALARM_SMOKE_ON:
            case HISTORY_FAULT_CO_ON:
            case HISTORY_FAULT_GAS_ON:
            case HISTORY_FAULT_SMOKE_ON:
                flag = true;
                break;
            default:
                flag = false;
                break;
        }

        return flag;
    }

    @Override
    protected boolean isSameType(int filterType, RfCommHistoryItem old) {
        boolean flag = false;

        // Each filter pairs an alarm code with a fault code. For example, UI_TYPE_GAS (2) matches
        // record types 1 and 4, while a record of type 2 is a smoke alarm and matches only
        // UI_TYPE_SMOKE (3).
        switch (filterType) {
            case UI_TYPE_CO:
                if (HISTORY_ALARM_CO_ON == old.type
                        || HISTORY_FAULT_CO_ON == old.type) {
                    flag = true;
                }
                break;
            case UI_TYPE_GAS:
                if (HISTORY_ALARM_GAS_ON == old.type
                        || HISTORY_FAULT_GAS_ON == old.type) {
                    flag = true;
                }
                break;
            case UI_TYPE_SMOKE:
                if (HISTORY_ALARM_SMOKE_ON == old.type
                        || HISTORY_FAULT_SMOKE_ON == old.type) {
                    flag = true;
                }
                break;
            default:
                flag = true;
                break;
        }

        return flag;
    }

    /**
     * Every record type gets the same short title; types are told apart by the title color and the
     * description.
     */
    @Override
    protected String getHistoryItemTitle(RfCommHistoryItem old) {
        // 所有类型都使用简短标题
        return mContext.getString(R.string.rf_jiade_3in1_his_alarm_on_short);
    }

    @Override
    protected int getHistoryItemTitleBgColor(RfCommHistoryItem old) {
        // Records of an unknown type keep this starting value; each alarm type gets its own color,
        // and the three fault types share one.
        int bgColor = -256;
        switch (old.type) {
            case HISTORY_ALARM_CO_ON:
                bgColor = -9941015;
                break;
            case HISTORY_ALARM_GAS_ON:
                bgColor = -14094849;
                break;
            case HISTORY_ALARM_SMOKE_ON:
                bgColor = -9322;
                break;
            case HISTORY_FAULT_CO_ON:
            case HISTORY_FAULT_GAS_ON:
            case HISTORY_FAULT_SMOKE_ON:
                bgColor = -3654876;
                break;
            default:
                break;
        }
        return bgColor;
    }

    @Override
    protected String getHistoryItemDesc(RfCommHistoryItem old) {
        // The error text is the fallback for any type outside the six handled cases.
        String description = mContext.getString(R.string.guard_desp_error);

        switch (old.type) {
            case HISTORY_ALARM_CO_ON:
                description = mContext.getString(R.string.rf_jiade_3in1_his_alarm_on_co);
                break;
            case HISTORY_ALARM_GAS_ON:
                description = mContext.getString(R.string.rf_jiade_3in1_his_alarm_on_gas);
                break;
            case HISTORY_ALARM_SMOKE_ON:
                description = mContext.getString(R.string.rf_jiade_3in1_his_alarm_on_smoke);
                break;
            case HISTORY_FAULT_CO_ON:
                description = mContext.getString(R.string.rf_jiade_3in1_his_fault_on_co);
                break;
            case HISTORY_FAULT_GAS_ON:
                description = mContext.getString(R.string.rf_jiade_3in1_his_fault_on_gas);
                break;
            case HISTORY_FAULT_SMOKE_ON:
                description = mContext.getString(R.string.rf_jiade_3in1_his_fault_on_smoke);
                break;
            default:
                break;
        }

        return description;
    }
}
