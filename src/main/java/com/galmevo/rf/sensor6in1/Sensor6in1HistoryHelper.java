/*
 * Supplies multi-sensor rules to the shared RF filtered-history helper: which stored records to
 * list, how to title and color each record, which record types count as valid, and how a filter id
 * from the activity's menu maps to a record type. Types 1 to 11 are valid. A type 1 record with
 * value 1 gets the induction title, a value of 1 on types 2 to 11 gets the danger title, and any
 * other value on a valid type gets the safe title. mCurrHcType, set by the activity when the
 * filter changes, chooses which records getAllHistories loads from the shared HistoryRecordAgent.
 */
package com.galmevo.rf.sensor6in1;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;

import com.ixnezo.clib.RfCommHistoryItem;
import com.galmevo.airplug.R;
import com.galmevo.history.CommRfFilterHistoryHelper;
import com.galmevo.history.HistoryRecordAgent;

import java.util.List;

public class Sensor6in1HistoryHelper extends CommRfFilterHistoryHelper {
    /** 当前查询的历史类型 */
    private int mCurrHcType = 0;

    /**
     * 构造方法
     */
    public Sensor6in1HistoryHelper(Context context, int handle) {
        super(context, handle);
    }

    @NonNull
    @Override
    public List<RfCommHistoryItem> getAllHistories() {
        // Asks the shared agent for this handle's records of the current filter id.
        return HistoryRecordAgent.getInstance().getAllHistories(mHandle, mCurrHcType);
    }

    @Override
    public String getHistoryItemDesc(RfCommHistoryItem historyItem) {
        return RfCommHistoryItem.getSensor6in1HistoryDesc(mContext, historyItem);
    }

    @Override
    public String getHistoryItemTitle(RfCommHistoryItem historyItem) {
        String title;
        // Any type outside 1 to 11 falls to the default and gets the danger title whatever its
        // value. For example, type 12 with value 0 is titled danger.
        switch(historyItem.type) {
            case 1:
                if (1 == historyItem.value) {
                    title = mContext.getString(R.string.rf_6in1_history_item_title_induction);
                } else {
                    title = mContext.getString(R.string.rf_6in1_history_item_title_safe);
                }
                break;
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
                if (1 == historyItem.value) {
                    title = mContext.getString(R.string.rf_6in1_history_item_title_danger);
                } else {
                    title = mContext.getString(R.string.rf_6in1_history_item_title_safe);
                }
                break;
            default:
                title = mContext.getString(R.string.rf_6in1_history_item_title_danger);
                break;
        }
        return title;
    }

    @Override
    public int getHistoryItemTitleBgColor(RfCommHistoryItem historyItem) {
        int color;
        switch(historyItem.type) {
            case 1:
                if (1 == historyItem.value) {
                    // Every valid type with value 1 gets the same alarm color, and every other
                    // value gets the same safe color. Only types outside 1 to 11 reach the default
                    // branch, which uses yellow.
                    color = 0xFF4653F5;
                } else {
                    // 安全状态颜色一致
                    color = 0xFFFFD6F7;
                }
                break;
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
                if (1 == historyItem.value) {
                    color = 0xFF4653F5;
                } else {
                    color = 0xFFFFD6F7;
                }
                break;
            default:
                color = Color.YELLOW;
                break;
        }

        return color;
    }

    @Override
    public boolean isSameType(int hcType, RfCommHistoryItem item) {
        boolean ret = true;
        // Filter ids are not record types: for example, filter 4 keeps items of type 2 and filter
        // 16 keeps type 10. Filter 0, and any id not listed below, leaves ret true, so every item
        // passes.
        if(hcType != 0) {
            // 如果不是显示所有类别，需要匹配项
            switch(hcType) {
                case 1:
                    ret = (1 == item.type);
                    break;
                case 3:
                    ret = (3 == item.type);
                    break;
                case 4:
                    ret = (2 == item.type);
                    break;
                case 6:
                    ret = (4 == item.type);
                    break;
                case 8:
                    ret = (5 == item.type);
                    break;
                case 10:
                    ret = (6 == item.type);
                    break;
                case 12:
                    ret = (7 == item.type);
                    break;
                case 13:
                    ret = (8 == item.type);
                    break;
                case 14:
                    ret = (9 == item.type);
                    break;
                case 16:
                    ret = (10 == item.type);
                    break;
                case 17:
                    ret = (11 == item.type);
                    break;
                default:
                    break;
            }
        }
        return ret;
    }

    @Override
    protected boolean isValidHisInfo(RfCommHistoryItem info) {
        boolean ret;
        // Only types 1 to 11 are accepted. Others, such as 0 or 12, are reported as invalid.
        switch(info.type) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
                ret = true;
                break;
            default:
                ret = false;
                break;
        }
        return ret;
    }

    /**
     * Called after a filter change. It takes effect on the next getAllHistories call.
     */
    public void setCurrHcType(int hcType) {
        mCurrHcType = hcType;
    }
}
