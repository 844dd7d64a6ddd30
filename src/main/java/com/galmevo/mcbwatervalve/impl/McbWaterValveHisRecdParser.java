/*
 * Turns the valve's history records into display text and list rows. Only switch records (ext type
 * 1 with value 0 or 1) pass isFilterType and checkHisItem. Each switch row gets an on or off label
 * and colour, a time stamp followed by the source of the switch (app, timer, button or finish),
 * taken from the record's ext value, and a description from parseHisItemDesc. Records of any other
 * ext type are handed to the parent.
 */
package com.galmevo.mcbwatervalve.impl;

import android.graphics.Color;
import android.text.SpannableString;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.history.api.impl.CommTmGHisRecdParser;
import com.galmevo.history.data.ClibTmGHisRecdItem;
import com.galmevo.history.data.HisRecordLvItemData;
import com.galmevo.mcbwatervalve.R;
import com.galmevo.wukit.tools.system.SysUtils;

public class McbWaterValveHisRecdParser extends CommTmGHisRecdParser {
    /**
     * Ext type that marks a switch-state record. The EXT_VALUE constants below are the possible
     * ext values of such a record, each naming what caused the switch.
     */
    private static final int EXT_TYPE_ONOFF = 1;
    private static final int EXT_VALUE_APP = 0;
    private static final int EXT_VALUE_TIMER = 1;
    private static final int EXT_VALUE_BUTTON = 2;
    private static final int EXT_VALUE_FINISH = 3;


    public McbWaterValveHisRecdParser(int type) {
        super(type);
    }

    @Override
    public boolean isFilterType(int hisType, ClibTmGHisRecdItem item) {
        // hisType is ignored; only the record's own ext type and value decide.
        return item.mExType == EXT_TYPE_ONOFF && (item.mValue == 1 || item.mValue == 0);
    }

    @Override
    public String getItemDesc(int valType) {
        // Returns an empty description for any valType.
        return "";
    }

    @Override
    public int getBgColor(ClibTmGHisRecdItem item) {
        return Color.WHITE;
    }

    @Override
    public ClibTmGHisRecdItem checkHisItem(ClibTmGHisRecdItem item) {
        // Applies the same test as isFilterType and rejects with null before the parent's own
        // check runs.
        if (item.mExType != EXT_TYPE_ONOFF || (item.mValue != 1 && item.mValue != 0)) {
            return null;
        }
        return super.checkHisItem(item);
    }

    /**
     * An ext value outside 0–3 gives an empty string, so appending it adds nothing.
     */
    private String getDevTypeMsg(int extValue) {
        String msg = "";
        switch (extValue) {
            case EXT_VALUE_APP:
                msg = ThemeManager.getString(R.string.mwvl_his_valve_type_app);
                break;
            case EXT_VALUE_TIMER:
                msg = ThemeManager.getString(R.string.mwvl_his_valve_type_timer);
                break;
            case EXT_VALUE_BUTTON:
                msg = ThemeManager.getString(R.string.mwvl_his_valve_type_button);
                break;
            case EXT_VALUE_FINISH:
                msg = ThemeManager.getString(R.string.mwvl_his_valve_type_finish);
                break;
            default:
        }
        return msg;
    }

    @Override
    public String parseHisItemDesc(ClibTmGHisRecdItem item) {
        if (item.mExType == EXT_TYPE_ONOFF) {
            String on = ThemeManager.getString(item.mValue == 1 ? R.string.mwvl_his_valve_on
                    : R.string.mwvl_his_valve_off);
            // Falls back to the parent's wording when the on/off string resource is empty.
            if (!SysUtils.Text.isEmpty(on)) {
                // The source suffix is appended only for records that report isFromHistorySet;
                // other records show just on or off.
                return item.isFromHistorySet() ? on + getDevTypeMsg(item.mExValue) : on;
            } else {
                return super.parseHisItemDesc(item);
            }
        } else {
            return super.parseHisItemDesc(item);
        }
    }

    @Override
    public HisRecordLvItemData parseHisItemLv(ClibTmGHisRecdItem item) {
        HisRecordLvItemData itemData = new HisRecordLvItemData(item.mTimeStamp);
        if (item.mExType == EXT_TYPE_ONOFF) {
            // Any value other than 1 or 0 sets neither a label nor a drawable.
            if (item.mValue == 1) {
                itemData.itemTypeDesc = ThemeManager.getString(R.string.hsry_desc_on);
                itemData.itemTypeDrawable = HisRecordLvItemData.getDrawableId(HisRecordLvItemData.DrawableColor.VIOLET);
            } else if (item.mValue == 0) {
                itemData.itemTypeDesc = ThemeManager.getString(R.string.hsry_desc_off);
                itemData.itemTypeDrawable = HisRecordLvItemData.getDrawableId(HisRecordLvItemData.DrawableColor.BLUE);
            }
            // Unlike the description, the time line always carries the source suffix, for example
            // the formatted time 08:15:30, a space, then the timer text.
            itemData.itemTimeStamp = new SpannableString
                    (SysUtils.Time.getFormatTime("HH:mm:ss", item.mTimeStamp) + " " + getDevTypeMsg(item.mExValue));
            itemData.itemDesc = new SpannableString(parseHisItemDesc(item));
        } else {
            // The parent builds the whole row, replacing the item created above.
            itemData = super.parseHisItemLv(item);
        }


        return itemData;
    }
}
