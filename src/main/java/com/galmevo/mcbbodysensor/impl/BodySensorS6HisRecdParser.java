/*
 * Words time-based body sensor records of type ClibTmGHisRecdItem the same way
 * BodySensorHisRecdParser does for MCB records, with the UTC offset handled by the parent class.
 * Types 0, 2 and 3 pass both isFilterType and checkHisItem; all other types are excluded. Type 0
 * is worded as a body detection, type 2 as arm or disarm by mValue, and type 3 falls through to
 * the parent's wording. getItemDesc always returns an empty string.
 */
package com.galmevo.mcbbodysensor.impl;

import android.text.SpannableString;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.history.api.impl.CommTmGHisRecdParser;
import com.galmevo.history.data.ClibTmGHisRecdItem;
import com.galmevo.history.data.HisRecordLvItemData;
import com.galmevo.mcbbodysensor.R;

public class BodySensorS6HisRecdParser extends CommTmGHisRecdParser {
    // 人体传感器特有
    public static final byte HC_TYPE_ALL = 0;					// 全部

    /**
     * The UTC offset is passed to the parent unchanged.
     */
    public BodySensorS6HisRecdParser(int offsetUTC) {
        super(offsetUTC);
    }

    @Override
    public boolean isFilterType(int filterIndex, ClibTmGHisRecdItem hisItem) {
        // filterIndex is not read, so the result depends only on the type: true for 0, 2 and 3.
        switch (hisItem.mType) {
            case HC_TYPE_ALL:
            case BodySensorHisRecdParser.TYPE_INFRE_DEFENSE:
            case 3:
                return true;
            default:
                break;
        }
        return false;
    }

    @Override
    public ClibTmGHisRecdItem checkHisItem(ClibTmGHisRecdItem hisItem) {
        // Uses the same type set as isFilterType, and the parent's check still applies to these
        // types.
        switch(hisItem.mType){
            case HC_TYPE_ALL:
            case BodySensorHisRecdParser.TYPE_INFRE_DEFENSE:
            case 3:
                return super.checkHisItem(hisItem);
            default:
                break;
        }

        // 其他类型的记录不显示
        return null;
    }

    @Override
    public String parseHisItemDesc(ClibTmGHisRecdItem hisItem) {
        int value = 0;
        // Type 0 is worded as a body detection; for type 2, an mValue of 0 means disarmed and any
        // other value means armed.
        switch(hisItem.mType){
            case HC_TYPE_ALL:
                value = R.string.bdsr_his_body;
                break;
            case BodySensorHisRecdParser.TYPE_INFRE_DEFENSE:
                value = (hisItem.mValue == 0) ?
                        R.string.bdsr_his_defense_no : R.string.bdsr_his_defense;
                break;

            default:
                return super.parseHisItemDesc(hisItem);
        }

        return ThemeManager.getString(value);
    }

    @Override
    public HisRecordLvItemData parseHisItemLv(ClibTmGHisRecdItem hisItem) {
        HisRecordLvItemData itemData;
        // Rows take the record's timestamp; detection rows use brown, disarm rows red and arm rows
        // blue, matching the MCB parser.
        switch(hisItem.mType){
            case HC_TYPE_ALL:
                itemData = new HisRecordLvItemData(hisItem.mTimeStamp);
                itemData.itemTypeDesc = ThemeManager.getString(R.string.hsry_desc_detect);
                itemData.itemDesc = new SpannableString
                        (ThemeManager.getString(R.string.bdsr_his_body));
                itemData.itemTypeDrawable = HisRecordLvItemData
                        .getDrawableId(HisRecordLvItemData.DrawableColor.BROWN);
                return itemData;

            case BodySensorHisRecdParser.TYPE_INFRE_DEFENSE:
                itemData = new HisRecordLvItemData(hisItem.mTimeStamp);
                HisRecordLvItemData.DrawableColor color;
                if (hisItem.mValue == 0) {
                    itemData.itemTypeDesc = ThemeManager.getString(R.string.hsry_desc_guard_off);
                    itemData.itemDesc = new SpannableString
                            (ThemeManager.getString(R.string.bdsr_his_defense_no));
                    color = HisRecordLvItemData.DrawableColor.RED;
                }else{
                    itemData.itemTypeDesc = ThemeManager.getString(R.string.hsry_desc_guard_on);
                    itemData.itemDesc = new SpannableString
                            (ThemeManager.getString(R.string.bdsr_his_defense));
                    color = HisRecordLvItemData.DrawableColor.BLUE;
                }
                itemData.itemTypeDrawable = HisRecordLvItemData.getDrawableId(color);
                return itemData;
            default:
                return super.parseHisItemLv(hisItem);
        }
    }

    @Override
    public String getItemDesc(int hisIndex) {
        // Always returns an empty string, whatever hisIndex is.
        return "";
    }
}
