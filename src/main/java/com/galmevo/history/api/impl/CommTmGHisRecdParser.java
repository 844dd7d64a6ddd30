/*
 * Turns history items of types 1 and 3 into display data drawn from theme resources: a background
 * color, a short description, and a list-row model with an icon, a category label and a text. Any
 * other type gets 0 or null from each of these methods, so callers must handle those results.
 * checkHisItem only screens the timestamp. The class is abstract and keeps the handle passed to
 * its constructor for subclasses.
 */
package com.galmevo.history.api.impl;

import android.text.SpannableString;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.history.R;
import com.galmevo.history.api.IHisRecdTmGParser;
import com.galmevo.history.data.ClibTmGHisRecdItem;
import com.galmevo.history.data.HisRecordLvItemData;

public abstract class CommTmGHisRecdParser implements IHisRecdTmGParser {

    public final static byte HC_TYPE_ALL = 0;
    /**
     * Device handle given at construction, for use by subclasses.
     */
    protected int mHandle = 0;

    public CommTmGHisRecdParser(int handle) {
        mHandle = handle;
    }

    @Override
    public ClibTmGHisRecdItem checkHisItem(ClibTmGHisRecdItem curItem) {
        // 早于2000年的时间戳视为无效
        if (curItem.mTimeStamp < 946656000) {
            // The item is changed in place and the same instance is returned, so the caller's own
            // reference also sees -1.
            curItem.mTimeStamp = -1;
        }
        return curItem;
    }

    @Override
    public int getBgColor(ClibTmGHisRecdItem curItem) {
        switch (curItem.mType) {
        case 1:
            return ThemeManager.getColor(R.color.comm_yellow);
        case 3:
            return ThemeManager.getColor(R.color.comm_rose_red);
        }

        // 0 is returned for every type other than 1 and 3.
        return 0;
    }

    @Override
    public String parseHisItemDesc(ClibTmGHisRecdItem curItem) {
        switch (curItem.mType) {
        case 1:
            return ThemeManager.getString(R.string.hsry_comm_vibrate);

        case 3:
            return ThemeManager.getString(R.string.hsry_comm_low_power);
        }
        // Types other than 1 and 3 have no description and give null.
        return null;
    }

    @Override
    public HisRecordLvItemData parseHisItemLv(ClibTmGHisRecdItem curItem) {
        // Stays null for any type not handled below, so callers must null-check the row model.
        HisRecordLvItemData data = null;
        switch (curItem.mType) {
            case 1: {
                // The row carries the item's timestamp as it stands, which is -1 if checkHisItem
                // has already rejected it.
                data = new HisRecordLvItemData(curItem.mTimeStamp);

                data.itemTypeDrawable = HisRecordLvItemData.getDrawableId(HisRecordLvItemData.DrawableColor.YELLOW);
                data.itemTypeDesc = ThemeManager.getString(R.string.hsry_desc_danger);
                data.itemDesc = new SpannableString(ThemeManager.getString(R.string.hsry_comm_vibrate));
                break;
            }
            case 3: {
                data = new HisRecordLvItemData(curItem.mTimeStamp);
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

}
