/*
 * Filters and renders stored history records for this device. checkHisItem keeps record types 3,
 * 7, 8 and 9, passing them to the base check, and returns null for all others. For each kept type
 * the other methods choose a background colour, a text description and a list row (drawable, type
 * label, description). For types 7 and 9 the density comes from a 16-bit value, with mExValue as
 * the high byte and mValue as the low byte, passed to ClibCh2oStat.getDensityMgPerStere. Types not
 * handled here are passed to the base class in the display methods.
 */
package com.galmevo.ch2o.impl;

import android.text.SpannableString;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.ch2o.R;
import com.galmevo.ch2o.data.ClibCh2oStat;
import com.galmevo.history.api.impl.CommMcbHisRecdParser;
import com.galmevo.history.data.ClibMcbHisRecdItem;
import com.galmevo.history.data.HisRecordLvItemData;
import com.galmevo.wukit.tools.system.SysUtils;

public class Ch2oHisRecdParser extends CommMcbHisRecdParser {

    /** 快检数据 */
    private static final byte TYPE_CH2O_INSPECT = (byte) 0x09;
    /** 超标 */
    private static final byte TYPE_CH2O_EXCEED = (byte) 0x07;
    /** 正常 */
    private static final byte TYPE_CH2O_SAFE = (byte) 0x08;

    @Override
    public ClibMcbHisRecdItem checkHisItem(ClibMcbHisRecdItem item) {
        switch (item.mType) {
            // power (battery) event
            case 3:
            case TYPE_CH2O_INSPECT:
            case TYPE_CH2O_EXCEED:
            case TYPE_CH2O_SAFE:
                return super.checkHisItem(item);
        }
        return null;
    }

    @Override
    public int getBgColor(ClibMcbHisRecdItem item) {
        int colorId;
        switch (item.mType) {
            case 3:
                // 1 means low battery
                if (item.mValue == 1) {
                    colorId = R.color.comm_rose_red;
                } else {
                    colorId = R.color.ch2o_alarm_safe;
                }

                break;
            case TYPE_CH2O_EXCEED:
                colorId = R.color.comm_yellow;
                break;
            case TYPE_CH2O_SAFE:
                colorId = R.color.ch2o_alarm_safe;
                break;
            case TYPE_CH2O_INSPECT:
                colorId = R.color.comm_light_blue;
                break;
            default:
                return super.getBgColor(item);
        }

        return ThemeManager.getColor(colorId);
    }

    @Override
    public String parseHisItemDesc(ClibMcbHisRecdItem item) {
        String desc;
        switch (item.mType) {
            case 3:
                if (item.mValue == 1) {
                    desc = SysUtils.Text.format(ThemeManager.getString(R.string.aicm_com_alarm_low_power), "");
                } else {
                    desc = SysUtils.Text.format(ThemeManager.getString(R.string.aicm_com_alarm_full_power), "");
                }
                break;
            case TYPE_CH2O_EXCEED:
                desc = SysUtils.Text.format(ThemeManager.getString(R.string.aicm_com_alarm), "");
                break;
            case TYPE_CH2O_SAFE:
                desc = ThemeManager.getString(R.string.ch2o_history_ctrl_normal);
                break;
            case TYPE_CH2O_INSPECT:
                // Only records from a history set include the density. With mExValue 0x01 and
                // mValue 0x2C the value is 0x100 | 0x2C = 300, and the masks keep each part to 8
                // bits so a sign-extended low byte cannot set the high bits.
                if (item.isFromHistorySet()) {
                    return ThemeManager.getString(R.string.ch2o_history_desc_inspect,
                            ClibCh2oStat.getDensityMgPerStere(((item.mExValue << 8) & 0xff00) | (item.mValue & 0xff)));
                }

                desc = ThemeManager.getString(R.string.ch2o_history_ctrl_inspect);
                break;
            default:
                return super.parseHisItemDesc(item);
        }
        return desc;
    }

    @Override
    public HisRecordLvItemData parseHisItemLv(ClibMcbHisRecdItem item) {
        HisRecordLvItemData historyItem = new HisRecordLvItemData(item.mTimeStamp);
        switch (item.mType) {
            case 3:
                historyItem.itemTypeDesc = ThemeManager.getString(R.string.hsry_desc_power);
                if (item.mValue == 1) {
                    historyItem.itemTypeDrawable = HisRecordLvItemData.
                            getDrawableId(HisRecordLvItemData.DrawableColor.LIGHT_RED);
                    historyItem.itemDesc = new SpannableString(parseHisItemDesc(item));
                } else {
                    historyItem.itemTypeDrawable = HisRecordLvItemData.
                            getDrawableId(HisRecordLvItemData.DrawableColor.VIOLET);
                }
                break;
            case TYPE_CH2O_EXCEED:
                historyItem.itemTypeDrawable = HisRecordLvItemData.
                        getDrawableId(HisRecordLvItemData.DrawableColor.YELLOW);
                historyItem.itemTypeDesc = ThemeManager.getString(R.string.hsry_desc_danger);
                // Same 16-bit density as in parseHisItemDesc, formatted into the alarm
                // description.
                String desc = SysUtils.Text.format(ThemeManager.getString(R.string.ch2o_history_desc_alrm),
                        ClibCh2oStat.getDensityMgPerStere(((item.mExValue << 8) & 0xff00) | (item.mValue & 0xff)));
                historyItem.itemDesc = new SpannableString(desc);
                break;
            case TYPE_CH2O_SAFE:
                historyItem.itemTypeDrawable = HisRecordLvItemData.
                        getDrawableId(HisRecordLvItemData.DrawableColor.VIOLET);
                historyItem.itemTypeDesc = ThemeManager.getString(R.string.hsry_desc_recover);
                historyItem.itemDesc = new SpannableString(
                        ThemeManager.getString(R.string.ch2o_history_desc_normal));
                break;
            case TYPE_CH2O_INSPECT:
                historyItem.itemTypeDrawable = HisRecordLvItemData.
                        getDrawableId(HisRecordLvItemData.DrawableColor.BLUE);
                historyItem.itemTypeDesc = ThemeManager.getString(R.string.hsry_desc_inspect);
                String descItem = ThemeManager.getString(R.string.ch2o_history_desc_inspect,
                        ClibCh2oStat.getDensityMgPerStere(((item.mExValue << 8) & 0xff00) | (item.mValue & 0xff)));
                historyItem.itemDesc = new SpannableString(descItem);
                break;
            default:
                return super.parseHisItemLv(item);
        }

        return historyItem;
    }
}
