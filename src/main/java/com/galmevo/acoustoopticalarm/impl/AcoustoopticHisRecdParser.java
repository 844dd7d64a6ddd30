/*
 * Turns history records of the alarm device into descriptions, background colours and list-row
 * data. checkHisItem keeps only records of type 1 (alarm) and type 2 (light). In those two types,
 * value 1 means started or on and value 0 means stopped or off, and each value maps to its own
 * string and colour. A type 1 or 2 record with any other value falls back: getBgColor gives it the
 * alarm start colour, while parseHisItemDesc and parseHisItemLv hand it to the parent parser.
 * Records of any other type go to the parent in all three methods.
 */
package com.galmevo.acoustoopticalarm.impl;

import android.text.SpannableString;

import com.galmevo.acoustoopticalarm.R;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.history.api.impl.CommMcbHisRecdParser;
import com.galmevo.history.data.ClibMcbHisRecdItem;
import com.galmevo.history.data.HisRecordLvItemData;

/**
 * <p>声光报警器设备的历史记录具体项内容解析类。
 * 用于历史记录页面本项内容的细化解析</p>
 *
 */

public class AcoustoopticHisRecdParser extends CommMcbHisRecdParser {

    /**
     * 检查设备类型和事件值是否合法
     * @param recdItem 历史记录数据项
     * @return 类型为报警(1)或灯光(2)时交由父类检查，否则返回null
     */
    @Override
    public ClibMcbHisRecdItem checkHisItem(ClibMcbHisRecdItem recdItem) {
        // Types 1 and 2 still go through the parent's check; every other type is dropped here with
        // null.
        switch (recdItem.mType) {
            case 1:
            case 2:
                return super.checkHisItem(recdItem);
            default:
                return null;
        }
    }

    /**
     * 微调背景颜色
     * @param recdItem 历史记录数据项
     * @return 具体的背景色颜色值
     */
    @Override
    public int getBgColor(ClibMcbHisRecdItem recdItem) {
        // Also the result for type 1 or 2 with a value other than 0 or 1, e.g. type 2 with value 3
        // gets the alarm start colour rather than a light colour.
        int retColor = ThemeManager.getColor(R.color.atal_his_alarm_start_color);
        int colorId;
        switch (recdItem.mType) {
            case 1:
                if (1 == recdItem.mValue) {
                    colorId = R.color.atal_his_alarm_start_color; // 报警开启
                } else if (0 == recdItem.mValue) {
                    colorId = R.color.atal_his_alarm_stop_color; // 报警关闭
                } else {
                    return retColor;
                }
                // Resolved only after the value has picked one of the two colour ids.
                retColor = ThemeManager.getColor(colorId);
                break;
            case 2:
                if (1 == recdItem.mValue) {
                    colorId = R.color.atal_his_light_on_color; // 灯光开启
                } else if (0 == recdItem.mValue) {
                    colorId = R.color.atal_his_light_off_color; // 灯光关闭
                } else {
                    return retColor;
                }
                retColor = ThemeManager.getColor(colorId);
                break;
            default:
                // Types other than 1 and 2 keep the parent's colour.
                retColor = super.getBgColor(recdItem);
                break;
        }
        return retColor;
    }

    /**
     * 给出具体的描述
     * @param recdItem 历史记录数据项
     * @return 具体描述
     */
    @Override
    public String parseHisItemDesc(ClibMcbHisRecdItem recdItem) {
        // A break inside the value checks leaves the switch and falls to the parent call at the
        // end, e.g. type 1 with value 2.
        int descId;
        switch (recdItem.mType) {
            case 1:
                if (1 == recdItem.mValue) {
                    descId = R.string.atal_history_alarm_start_desc;
                } else if (0 == recdItem.mValue) {
                    descId = R.string.atal_history_alarm_stop_desc;
                } else {
                    break;
                }
                return ThemeManager.getString(descId);
            case 2:
                if (1 == recdItem.mValue) {
                    descId = R.string.atal_history_light_on_desc;
                } else if (0 == recdItem.mValue) {
                    descId = R.string.atal_history_light_off_desc;
                } else {
                    break;
                }
                return ThemeManager.getString(descId);
            default:
                break;
        }
        // Reached for unknown types and for types 1 and 2 whose value is neither 0 nor 1.
        return super.parseHisItemDesc(recdItem);
    }

    /**
     * 解析历史记录数据项到记录列表View所需数据格式
     * @param recdItem 历史记录数据项
     * @return HisRecordLvItemData 记录列表View所需数据格式对象
     */
    @Override
    public HisRecordLvItemData parseHisItemLv(ClibMcbHisRecdItem recdItem) {
        // Assigned only in the value 0 and 1 branches; the else branches break out to the parent
        // call without reading it.
        HisRecordLvItemData lvItemData;
        int colorId;
        switch (recdItem.mType) {
            case 1:
                if (1 == recdItem.mValue) {
                    // The row keeps the record's timestamp; the title, description and colour all
                    // come from the alarm-start resources.
                    lvItemData = new HisRecordLvItemData(recdItem.mTimeStamp);
                    lvItemData.itemTypeDesc = ThemeManager.getString(R.string.atal_history_alarm_start_title);
                    lvItemData.itemDesc = new SpannableString(ThemeManager.getString(R.string.atal_history_alarm_start_desc));
                    colorId = R.color.atal_his_alarm_start_color;
                } else if (0 == recdItem.mValue) {
                    lvItemData = new HisRecordLvItemData(recdItem.mTimeStamp);
                    lvItemData.itemTypeDesc = ThemeManager.getString(R.string.atal_history_alarm_stop_title);
                    lvItemData.itemDesc = new SpannableString(ThemeManager.getString(R.string.atal_history_alarm_stop_desc));
                    colorId = R.color.atal_his_alarm_stop_color;
                } else {
                    break;
                }
                // The colour is set after the branch so one line serves both values of the type.
                lvItemData.itemTypeColor = ThemeManager.getColor(colorId);
                return lvItemData;

            case 2:
                if (1 == recdItem.mValue) {
                    lvItemData = new HisRecordLvItemData(recdItem.mTimeStamp);
                    lvItemData.itemTypeDesc = ThemeManager.getString(R.string.atal_history_light_on_title);
                    lvItemData.itemDesc = new SpannableString(ThemeManager.getString(R.string.atal_history_light_on_desc));
                    colorId = R.color.atal_his_light_on_color;
                } else if (0 == recdItem.mValue) {
                    lvItemData = new HisRecordLvItemData(recdItem.mTimeStamp);
                    lvItemData.itemTypeDesc = ThemeManager.getString(R.string.atal_history_light_off_title);
                    lvItemData.itemDesc = new SpannableString(ThemeManager.getString(R.string.atal_history_light_off_desc));
                    colorId = R.color.atal_his_light_off_color;
                } else {
                    break;
                }
                // Same pattern as the alarm case, using the light on and off resources.
                lvItemData.itemTypeColor = ThemeManager.getColor(colorId);
                return lvItemData;
            default:
                break;
        }
        // Unknown types and out-of-range values get the parent's row format.
        return super.parseHisItemLv(recdItem);
    }
}
