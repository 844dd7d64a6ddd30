/*
 * Turns door-magnet history records into colors, text and list-row data, on top of the shared
 * controller parser. checkHisItem admits only types 0, 1 and 3. Type 0 (door open when mValue is
 * 1, closed otherwise) and type 3 get their own handling, and every other case uses the parent's
 * output.
 */
package com.galmevo.mcbdoormagnet.impl;

import android.text.SpannableString;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.history.api.impl.CommMcbHisRecdParser;
import com.galmevo.history.data.ClibMcbHisRecdItem;
import com.galmevo.history.data.HisRecordLvItemData;
import com.galmevo.mcbdoormagnet.R;

public class DoorMagnetHisRecdParser extends CommMcbHisRecdParser {
    @Override
    public ClibMcbHisRecdItem checkHisItem(ClibMcbHisRecdItem itemData) {
        // Types other than 0, 1 and 3 return null, so the history list in
        // DoorMagnetControlFragment skips them.
        switch (itemData.mType) {
            // 门磁类型
            case 0:
            case 1:
            case 3:
                return super.checkHisItem(itemData);
        }
        return null;
    }

    @Override
    public int getBgColor(ClibMcbHisRecdItem itemData) {
        switch (itemData.mType) {
            // 门磁类型
            case 0:
                // An mValue of 1 gives red. Any other value, not just 0, gives blue.
                return ThemeManager.getColor(itemData.mValue == 1
                        ? R.color.drmg_his_recd_red : R.color.drmg_his_recd_blue);
            default:
                return super.getBgColor(itemData);
        }
    }

    @Override
    public String parseHisItemDesc(ClibMcbHisRecdItem itemData) {
        // Starts at 0 but is always replaced before use, because the default case returns early.
        int resId = 0;
        switch (itemData.mType) {
            // 门磁类型
            case 0:
                resId = itemData.mValue == 1
                        ? R.string.drmg_his_door_open : R.string.drmg_his_door_close;
                break;
            // Type 1 passes checkHisItem but has no case here, so the parent describes it.
            case 3:
                resId = R.string.drmg_his_power_low;
                break;
            default:
                return super.parseHisItemDesc(itemData);
        }
        return ThemeManager.getString(resId);
    }

    @Override
    public HisRecordLvItemData parseHisItemLv(ClibMcbHisRecdItem item) {
        // Created from the timestamp only for type 0; for other types it is thrown away and
        // replaced by the parent's result.
        HisRecordLvItemData data = new HisRecordLvItemData(item.mTimeStamp);
        switch (item.mType) {
            // 门磁类型
            case 0:
                if (item.mValue == 1) {
                    data.itemTypeDrawable = HisRecordLvItemData.getDrawableId(HisRecordLvItemData.DrawableColor.LIGHT_RED);
                    data.itemTypeDesc = ThemeManager.getString(R.string.hsry_desc_on);
                    data.itemDesc = new SpannableString(ThemeManager.getString(R.string.drmg_door_open));
                } else {
                    data.itemTypeDrawable = HisRecordLvItemData.getDrawableId(HisRecordLvItemData.DrawableColor.BLUE);
                    data.itemTypeDesc = ThemeManager.getString(R.string.hsry_desc_off);
                    data.itemDesc = new SpannableString(ThemeManager.getString(R.string.drmg_door_close));
                }
                break;
            default:
                data = super.parseHisItemLv(item);
                break;
        }
        return data;
    }
}
