/*
 * Filters and words the body sensor's history records for the shared MCB history list.
 * checkHisItem keeps record types 0, 2 and 3 and returns null for the rest, which hides them.
 * Detection records (0) and arm-change records (2) get their own text, type label and icon color.
 * Type 3 passes the filter but is worded by the parent class, because neither parse method has a
 * case for it.
 */
package com.galmevo.mcbbodysensor.impl;

import android.text.SpannableString;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.history.api.impl.CommMcbHisRecdParser;
import com.galmevo.history.data.ClibMcbHisRecdItem;
import com.galmevo.history.data.HisRecordLvItemData;
import com.galmevo.mcbbodysensor.R;

public class BodySensorHisRecdParser extends CommMcbHisRecdParser {

    // 人体传感器特有
    public static final int TYPE_DETECT_BODY = 0;		// 检测到人
    /**
     * Both constants are compared against the record's mType; the S6 parser reuses
     * TYPE_INFRE_DEFENSE.
     */
    public static final int TYPE_INFRE_DEFENSE = 2;		// 布撤防

    @Override
    public ClibMcbHisRecdItem checkHisItem(ClibMcbHisRecdItem hisItem) {
        // Types 0, 2 and 3 still pass through the parent's check, which decides their final
        // result.
        switch(hisItem.mType){
            case TYPE_DETECT_BODY:
            case TYPE_INFRE_DEFENSE:
            case 3:
                return super.checkHisItem(hisItem);
            default:
                break;
        }

        // 其他类型的记录不显示
        return null;
    }

    @Override
    public String parseHisItemDesc(ClibMcbHisRecdItem hisItem) {
        int value = 0;
        switch(hisItem.mType){
            case TYPE_DETECT_BODY:
                value = R.string.bdsr_his_body;
                break;
            case TYPE_INFRE_DEFENSE:
                // An mValue of 0 means disarmed; any other value means armed.
                value = (hisItem.mValue == 0) ?
                        R.string.bdsr_his_defense_no : R.string.bdsr_his_defense;
                break;

            default:
                return super.parseHisItemDesc(hisItem);
        }

        return ThemeManager.getString(value);
    }

    @Override
    public HisRecordLvItemData parseHisItemLv(ClibMcbHisRecdItem hisItem) {
        HisRecordLvItemData itemData;
        // Each row takes the record's timestamp; detection rows use brown, disarm rows red and arm
        // rows blue.
        switch(hisItem.mType){
            case TYPE_DETECT_BODY:
                itemData = new HisRecordLvItemData(hisItem.mTimeStamp);
                itemData.itemTypeDesc = ThemeManager.getString(R.string.hsry_desc_detect);
                itemData.itemDesc = new SpannableString
                        (ThemeManager.getString(R.string.bdsr_his_body));
                itemData.itemTypeDrawable = HisRecordLvItemData
                        .getDrawableId(HisRecordLvItemData.DrawableColor.BROWN);
                return itemData;

            case TYPE_INFRE_DEFENSE:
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
}
