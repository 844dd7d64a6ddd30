/*
 * Turns stored history records of a sensor device into display data. checkHisItem admits only
 * record types 0, 1 and 3. Three lookups then map each record's type and its 0/1 value to a
 * background color, a description string and a list row, all read through ThemeManager resources.
 * The lookups share no state, so they can be called in any order. A pair the switches don't match
 * is handed to the base class, except in getBgColor, where an unmatched value for a known type
 * keeps the alarm color.
 */
package com.galmevo.hmsensor.impl;

import android.text.SpannableString;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.history.api.impl.CommMcbHisRecdParser;
import com.galmevo.history.data.ClibMcbHisRecdItem;
import com.galmevo.history.data.HisRecordLvItemData;
import com.galmevo.hmsensor.R;

/**
 * Record types: 0 = alarm / safe, 1 = alarm pause / pause cancel, 3 = battery low / normal.
 */
public class HmSensorHisRecdParser extends CommMcbHisRecdParser {
    /**
     * Returns null for any type other than 1, 0 or 3, which drops those records. The three
     * accepted types still go through the base class check, and its result is returned unchanged.
     */
    @Override
    public ClibMcbHisRecdItem checkHisItem(ClibMcbHisRecdItem item) {
        switch (item.mType) {
            case 1:
            case 0:
            case 3:
                return super.checkHisItem(item);
        }
        return null;
    }

    /**
     * Starts from the alarm color, so a type 0, 1 or 3 record whose value is neither 1 nor 0 still
     * gets a color. For example, type 3 with value 2 matches neither branch and returns the alarm
     * color. Only types outside the switch ask the base class.
     */
    @Override
    public int getBgColor(ClibMcbHisRecdItem item) {
        int color = ThemeManager.getColor(R.color.hmsr_his_alarm_color);
        switch (item.mType) {
            case 1:
                if (1 == item.mValue) {
                    color = ThemeManager.getColor(R.color.hmsr_his_alarm_pause_color);
                } else if (0 == item.mValue) {
                    color = ThemeManager.getColor(R.color.hmsr_his_alarm_pause_cancel_color);
                }
                break;

            case 0:
                // Value 1 sets the same alarm color that the method started with, and value 0
                // switches to the safe color.
                if (1 == item.mValue) {
                    color = ThemeManager.getColor(R.color.hmsr_his_alarm_color);
                } else if (0 == item.mValue) {
                    color = ThemeManager.getColor(R.color.hmsr_his_safe_color);
                }
                break;

            case 3:
                if (1 == item.mValue) {
                    color = ThemeManager.getColor(R.color.hmsr_his_battery_low_color);
                } else if (0 == item.mValue) {
                    color = ThemeManager.getColor(R.color.hmsr_his_battery_normal_color);
                }
                break;
            // Reached only for types other than 1, 0 and 3.
            default:
                color = super.getBgColor(item);
                break;
        }

        return color;
    }

    /**
     * Returns the string directly when both type and value match. An unmatched value inside a
     * known type breaks out of its case and, like an unknown type, falls through to the base
     * class. For example, type 1 with value 0 yields hmsr_history_pause_alarm_cancel_desc, while
     * type 1 with value 5 gets the base class text.
     */
    @Override
    public String parseHisItemDesc(ClibMcbHisRecdItem item) {
        switch (item.mType) {
            case 1:
                if (1 == item.mValue) {
                    return ThemeManager.getString(R.string.hmsr_history_pause_alarm_desc);
                } else if (0 == item.mValue) {
                    return ThemeManager.getString(R.string.hmsr_history_pause_alarm_cancel_desc);
                }
                break;

            case 0:
                if (1 == item.mValue) {
                    return ThemeManager.getString(R.string.hmsr_history_alarm_desc);
                } else if (0 == item.mValue) {
                    return ThemeManager.getString(R.string.hmsr_history_safe_desc);
                }
                break;

            case 3:
                if (1 == item.mValue) {
                    return ThemeManager.getString(R.string.hmsr_history_pause_battery_low_desc);
                } else if (0 == item.mValue) {
                    return ThemeManager.getString(R.string.hmsr_history_pause_battery_normal_desc);
                }
                break;
        }
        return super.parseHisItemDesc(item);
    }

    /**
     * Each matched pair builds a new row keyed by the record's timestamp. The row holds a title,
     * the same text parseHisItemDesc returns wrapped in a SpannableString, and the same color
     * getBgColor picks, so the three switches agree only if they are edited together.
     */
    @Override
    public HisRecordLvItemData parseHisItemLv(ClibMcbHisRecdItem item) {
        HisRecordLvItemData itemData;
        switch (item.mType) {
            case 1:
                if (1 == item.mValue) {
                    itemData = new HisRecordLvItemData(item.mTimeStamp);
                    itemData.itemTypeDesc = ThemeManager.getString(R.string.hmsr_history_pause_alarm_title);
                    itemData.itemDesc = new SpannableString(ThemeManager.getString(R.string.hmsr_history_pause_alarm_desc));
                    itemData.itemTypeColor = ThemeManager.getColor(R.color.hmsr_his_alarm_pause_color);
                    return itemData;
                } else if (0 == item.mValue) {
                    itemData = new HisRecordLvItemData(item.mTimeStamp);
                    itemData.itemTypeDesc = ThemeManager.getString(R.string.hmsr_history_pause_alarm_cancel_title);
                    itemData.itemDesc = new SpannableString(ThemeManager.getString(R.string.hmsr_history_pause_alarm_cancel_desc));
                    itemData.itemTypeColor = ThemeManager.getColor(R.color.hmsr_his_alarm_pause_cancel_color);
                    return itemData;
                }
                // A value other than 1 or 0 leaves the case here and reaches the base class call
                // at the end.
                break;

            case 0:
                if (1 == item.mValue) {
                    itemData = new HisRecordLvItemData(item.mTimeStamp);
                    itemData.itemTypeDesc = ThemeManager.getString(R.string.hmsr_history_alarm_title);
                    itemData.itemDesc = new SpannableString(ThemeManager.getString(R.string.hmsr_history_alarm_desc));
                    itemData.itemTypeColor = ThemeManager.getColor(R.color.hmsr_his_alarm_color);
                    return itemData;
                } else if (0 == item.mValue) {
                    itemData = new HisRecordLvItemData(item.mTimeStamp);
                    itemData.itemTypeDesc = ThemeManager.getString(R.string.hmsr_history_safe_title);
                    itemData.itemDesc = new SpannableString(ThemeManager.getString(R.string.hmsr_history_safe_desc));
                    itemData.itemTypeColor = ThemeManager.getColor(R.color.hmsr_his_safe_color);
                    return itemData;
                }
                break;

            case 3:
                if (1 == item.mValue) {
                    itemData = new HisRecordLvItemData(item.mTimeStamp);
                    itemData.itemTypeDesc = ThemeManager.getString(R.string.hmsr_history_pause_battery_low_title);
                    itemData.itemDesc = new SpannableString(ThemeManager.getString(R.string.hmsr_history_pause_battery_low_desc));
                    itemData.itemTypeColor = ThemeManager.getColor(R.color.hmsr_his_battery_low_color);
                    return itemData;
                } else if (0 == item.mValue) {
                    itemData = new HisRecordLvItemData(item.mTimeStamp);
                    itemData.itemTypeDesc = ThemeManager.getString(R.string.hmsr_history_pause_battery_normal_title);
                    itemData.itemDesc = new SpannableString(ThemeManager.getString(R.string.hmsr_history_pause_battery_normal_desc));
                    itemData.itemTypeColor = ThemeManager.getColor(R.color.hmsr_his_battery_normal_color);
                    return itemData;
                }
                break;

        }

        // Reached for unknown types and for unmatched values of known types; the base class builds
        // the row.
        return super.parseHisItemLv(item);
    }
}
