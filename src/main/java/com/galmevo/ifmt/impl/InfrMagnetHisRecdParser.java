/*
 * Turns history records from the infrared/magnet two-in-one device into list text, colours and
 * type icons. checkHisItem decides which records reach the superclass by checking mType and
 * mValue: infrared records pass only with value 1, guard and magnet records only with 0 or 1, type
 * 3 (low power) always, and every other record is dropped as null. getBgColor and parseHisItemDesc
 * map the same type/value pairs to theme colours and strings, and fall back to the superclass for
 * anything else. parseHisItemLv builds the list row from parseHisItemDesc plus a type label and a
 * coloured drawable.
 */
package com.galmevo.ifmt.impl;

import android.text.SpannableString;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.history.api.impl.CommTmGHisRecdParser;
import com.galmevo.history.data.ClibTmGHisRecdItem;
import com.galmevo.history.data.HisRecordLvItemData;
import com.galmevo.ifmt.R;

/**
 * 红外/磁门磁二合一设备 历史记录解析类
 */
public class InfrMagnetHisRecdParser extends CommTmGHisRecdParser {
    /** 红外 */
    public static final int EX_TYPE_INFREMAGNET2IN1_INFRE = 0;
    /** 布撤防 */
    private static final int EX_TYPE_INFREMAGNET2IN1_DEFENSE = 2;
    /** 磁力 */
    private static final int EX_TYPE_INFREMAGNET2IN1_MAGNET = 4;
    /**
     * The gpid goes straight to the superclass, and this class keeps no state of its own.
     */
    public InfrMagnetHisRecdParser(int gpid) {
        super(gpid);
    }

    @Override
    public ClibTmGHisRecdItem checkHisItem(ClibTmGHisRecdItem item) {
        switch (item.mType) {
            case EX_TYPE_INFREMAGNET2IN1_INFRE:
                if (item.mValue == 1) {
                    return super.checkHisItem(item); // 发现人体
                }
                break;

            case EX_TYPE_INFREMAGNET2IN1_DEFENSE:
            case EX_TYPE_INFREMAGNET2IN1_MAGNET:
                if (item.mValue == 0 || item.mValue == 1) {
                    return super.checkHisItem(item);
                }
                break;

            // Type 3 is accepted whatever its value, unlike the other three types; any type not
            // listed here, including 1, reaches the null return.
            case 3: // 低电量记录
                return super.checkHisItem(item);
            default:
                break;
        }
        // Returning null removes the record; for example, an infrared record with value 0 or a
        // magnet record with value 2 ends here.
        return null; // 过滤
    }

    @Override
    public boolean isFilterType(int filterType, ClibTmGHisRecdItem hisItem) {
        // Every record passes whatever filterType is given, so no filter narrows this device's
        // history.
        return true;
    }

    @Override
    public String getItemDesc(int filterType) {
        // No description text exists for any filter type; null is returned for all of them.
        return null;
    }

    @Override
    public int getBgColor(ClibTmGHisRecdItem item) {
        int colorId = 0;

        switch (item.mType) {
            case EX_TYPE_INFREMAGNET2IN1_INFRE:
                if (item.mValue == 1) { // 发现人体
                    colorId = R.color.ifmt_his_color_type_true;
                    return ThemeManager.getColor(colorId);
                }
                break;

            case EX_TYPE_INFREMAGNET2IN1_DEFENSE: // 布撤防记录
                if (item.mValue == 1) { // 布防
                    colorId = R.color.ifmt_his_color_defns_true;
                    return ThemeManager.getColor(colorId);
                } else if (item.mValue == 0) { // 撤防
                    colorId = R.color.ifmt_his_color_defns_false;
                    return ThemeManager.getColor(colorId);
                }
                break;

            case EX_TYPE_INFREMAGNET2IN1_MAGNET: // 磁力记录
                if (item.mValue == 1) { // 打开
                    colorId = R.color.ifmt_his_color_magnet_open;
                    return ThemeManager.getColor(colorId);
                } else if (item.mValue == 0) { // 关闭
                    colorId = R.color.ifmt_his_color_magnet_close;
                    return ThemeManager.getColor(colorId);
                }
                break;

            case 3: // 低电量记录需使用统一颜色
                colorId = R.color.ifmt_his_color_low_power;
                return ThemeManager.getColor(colorId);

            default:
                break;
        }
        // Unmatched values of known types end here, for example an infrared record with value 0 or
        // a guard record with value 2, so they take the superclass colour.
        return super.getBgColor(item);
    }

    @Override
    public String parseHisItemDesc(ClibTmGHisRecdItem item) { // 解析历史记录的描述
        int descId = 0;

        switch (item.mType) {
            case EX_TYPE_INFREMAGNET2IN1_INFRE:
                if (item.mValue == 1) { // 发现人体
                    descId = R.string.ifmt_his_body;
                    return ThemeManager.getString(descId);
                }
                break;

            case EX_TYPE_INFREMAGNET2IN1_DEFENSE: // 布撤防记录
                if (item.mValue == 1) { // 布防
                    descId = R.string.ifmt_his_defense;
                    return ThemeManager.getString(descId);
                } else if (item.mValue == 0) { // 撤防
                    descId = R.string.ifmt_his_defense_no;
                    return ThemeManager.getString(descId);
                }
                break;

            case EX_TYPE_INFREMAGNET2IN1_MAGNET: // 磁力记录
                if (item.mValue == 1) { // 打开
                    descId = R.string.ifmt_his_open;
                    return ThemeManager.getString(descId);
                } else if (item.mValue == 0) { // 关闭
                    descId = R.string.ifmt_his_close;
                    return ThemeManager.getString(descId);
                }
                break;

            case 3: // 低电量记录
                descId = R.string.hsry_comm_low_power;
                return ThemeManager.getString(descId);

            default:
                break;
        }
        // Same fallback as in getBgColor: unmatched type/value pairs get the superclass
        // description.
        return super.parseHisItemDesc(item);
    }

    @Override
    public HisRecordLvItemData parseHisItemLv(ClibTmGHisRecdItem item) {
        // The text comes from parseHisItemDesc, so it follows the same type/value mapping and
        // superclass fallback, and an override of that method also changes this row.
        String itemDesc = parseHisItemDesc(item);
        HisRecordLvItemData ret = new HisRecordLvItemData(item.mTimeStamp);
        ret.itemDesc = new SpannableString(itemDesc);
        HisRecordLvItemData.DrawableColor color;

        switch (item.mType) {
            case EX_TYPE_INFREMAGNET2IN1_INFRE:
                if (item.mValue != 1) {
                    // The early returns leave itemTypeDesc and itemTypeDrawable unset, so for
                    // unhandled values the row has only the timestamp and the description.
                    return ret;
                }
                // 发现人体
                ret.itemTypeDesc = ThemeManager.getString(R.string.hsry_desc_detect);
                color = HisRecordLvItemData.DrawableColor.BROWN;
                break;

            case EX_TYPE_INFREMAGNET2IN1_DEFENSE:
                if (item.mValue == 1) {
                    // 布防
                    ret.itemTypeDesc = ThemeManager.getString(R.string.hsry_desc_guard_on);
                    color = HisRecordLvItemData.DrawableColor.VIOLET;
                } else if (item.mValue == 0) {
                    // 撤防
                    ret.itemTypeDesc = ThemeManager.getString(R.string.hsry_desc_guard_off);
                    color = HisRecordLvItemData.DrawableColor.RED;
                } else {
                    return ret;
                }
                break;

            case EX_TYPE_INFREMAGNET2IN1_MAGNET:
                if (item.mValue == 1) {
                    // 打开
                    ret.itemTypeDesc = ThemeManager.getString(R.string.hsry_desc_on);
                    color = HisRecordLvItemData.DrawableColor.LIGHT_GREEN;
                } else if (item.mValue == 0) {
                    // 关闭
                    ret.itemTypeDesc = ThemeManager.getString(R.string.hsry_desc_off);
                    color = HisRecordLvItemData.DrawableColor.DEEP_BLUE;
                } else {
                    return ret;
                }
                break;

            case 3: // 低电量记录
                ret.itemTypeDesc = ThemeManager.getString(R.string.hsry_desc_power);
                color = HisRecordLvItemData.DrawableColor.YELLOW;
                break;

            default:
                // Unknown types get the danger label, unlike unknown values of known types, which
                // return early; their icon uses the same yellow as low power.
                ret.itemTypeDesc = ThemeManager.getString(R.string.hsry_desc_danger);
                color = HisRecordLvItemData.DrawableColor.YELLOW;
                break;
        }

        // This line is reached only through a break, so color has always been assigned here; the
        // early returns skip the icon lookup.
        ret.itemTypeDrawable = HisRecordLvItemData.getDrawableId(color);
        return ret;
    }

}
