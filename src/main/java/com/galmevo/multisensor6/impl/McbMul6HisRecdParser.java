/*
 * Decides how each history record from the six-in-one sensor is shown in the history list: whether
 * it is kept, whether it matches a filter, which colours it gets and what text describes it. A
 * record carries mType (one of the TYPE_6IN1_ALARM_* codes), mValue (1 selects the alarm or
 * detected branch, any other value the other branch) and mHisRecdType (one of the HC_TYPE_*
 * codes). checkHisItem drops records before display, and isFilterType tests a record against a
 * chosen filter, where filter 0 means all records. parseHisItemLv builds the list row and takes
 * its text from parseHisItemDesc, while getItemDesc gives the label for each filter choice.
 * Unknown codes keep the yellow default colour or get an empty string.
 */
package com.galmevo.multisensor6.impl;

import android.text.SpannableString;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.history.api.impl.CommTmGHisRecdParser;
import com.galmevo.history.data.ClibTmGHisRecdItem;
import com.galmevo.history.data.HisRecordLvItemData;
import com.galmevo.multisensor6.R;

/**
 * 6合1历史记录解析器
 *
 */
public class McbMul6HisRecdParser extends CommTmGHisRecdParser {
    // 红外检测
    public static final byte HC_TYPE_BODY_DETECTOR = 1;
    /**
     * No method in this class has a case for this code, so as a filter it reaches the default
     * branch of isFilterType and gets an empty label from getItemDesc.
     */
    public static final byte HC_TYPE_TEMP_HUMIDITY = 2;
    // 水滴检测
    public static final byte HC_TYPE_WATER = 3;
    // 震动检测
    public static final byte HC_TYPE_VIBRATE = 4;
    // 甲醛检测
    public static final byte HC_TYPE_CH2O_CUR = 5;
    /**
     * The *_CUR codes have no case anywhere in this class; only the *_HIS codes and the three
     * plain detector codes are matched in isFilterType and labelled in getItemDesc.
     */
    public static final byte HC_TYPE_CH2O_HIS = 6;
    // PM2.5检测
    public static final byte HC_TYPE_PM25_CUR = 7;
    public static final byte HC_TYPE_PM25_HIS = 8;
    // 二氧化碳
    public static final byte HC_TYPE_CO2_CUR = 9;
    public static final byte HC_TYPE_CO2_HIS = 10;
    // TVOC
    public static final byte HC_TYPE_TVOC_CUR = 11;
    public static final byte HC_TYPE_TVOC_HIS = 12;
    // 烟雾报警
    public static final byte HC_TYPE_MCZ_HIS = 13;
    // 可燃气体报警
    public static final byte HC_TYPE_MP4_HIS = 14;
    // 噪声测量
    public static final byte HC_TYPE_NOISE_CUR = 15;
    public static final byte HC_TYPE_NOISE_HIS = 16;
    // 一氧化碳测量
    public static final byte HC_TYPE_CO_HIS = 17;

    // 红外感应报警
    public static final int TYPE_6IN1_ALARM_INDUCTION = 1;
    // 震动传感报警
    public static final int TYPE_6IN1_ALARM_VIBRATE = 2;
    // 水滴报警
    public static final int TYPE_6IN1_ALARM_WATER = 3;
    // 甲醛报警
    public static final int TYPE_6IN1_ALARM_CH2O = 4;
    // PM2.5报警
    public static final int TYPE_6IN1_ALARM_PM25 = 5;
    // 二氧化碳报警
    public static final int TYPE_6IN1_ALARM_CO2 = 6;
    // TVOC报警
    public static final int TYPE_6IN1_ALARM_TVOC = 7;
    // 烟雾报警
    public static final int TYPE_6IN1_ALARM_SMOKE = 8;
    // 可燃气体报警
    public static final int TYPE_6IN1_ALARM_BURNING_GAS = 9;
    // 噪声报警
    public static final int TYPE_6IN1_ALARM_NOISE = 10;
    // 一氧化碳报警
    public static final int TYPE_6IN1_ALARM_CO = 11;

    public McbMul6HisRecdParser(int hisRecdType){
        super(hisRecdType);
    }

    /**
     * Starts from the theme's yellow and replaces it only for known alarm types; for example,
     * mType 4 with mValue 0 gives -10505, mType 4 with mValue 1 gives -12168203, and mType 1 with
     * mValue 0 keeps the yellow.
     */
    @Override
    public int getBgColor(ClibTmGHisRecdItem hisItem) {
        int color = ThemeManager.getColor(R.color.comm_yellow);
        switch (hisItem.mType) {
            case TYPE_6IN1_ALARM_INDUCTION:
                // 检测到人体用蓝色
                if (1 == hisItem.mValue) {
                    color = -12168203;
                }
                break;
            case TYPE_6IN1_ALARM_VIBRATE:
            case TYPE_6IN1_ALARM_WATER:
            case TYPE_6IN1_ALARM_CH2O:
            case TYPE_6IN1_ALARM_PM25:
            case TYPE_6IN1_ALARM_CO2:
            case TYPE_6IN1_ALARM_TVOC:
            case TYPE_6IN1_ALARM_SMOKE:
            case TYPE_6IN1_ALARM_BURNING_GAS:
            case TYPE_6IN1_ALARM_NOISE:
            case TYPE_6IN1_ALARM_CO:
                // Unlike induction, these ten types never keep the yellow default, because each
                // branch of this test assigns a colour.
                if (1 != hisItem.mValue) {
                    color = -10505;
                } else {
                    color = -12168203;
                }
                break;
            default:
                break;
        }

        return color;
    }


    /**
     * Returns true when the item should stay visible under the filter value chosen in the list.
     */
    @Override
    public boolean isFilterType(int filterType, ClibTmGHisRecdItem item) {
        // 仅过滤[全部][本项历史]
        if (filterType != 0 && filterType != item.mHisRecdType) {
            // A specific filter rejects any item whose record type differs from it; for example,
            // filter 3 against an item with mHisRecdType 8 returns false here, before the switch
            // runs.
            return false;
        }

        // After the check above, a specific filter also needs the matching mType; for example,
        // filter HC_TYPE_WATER (3) passes an item with mType 3 and rejects one with mType 2 even
        // when its record type is 3.
        switch (filterType) {
            case HC_TYPE_BODY_DETECTOR:
                return TYPE_6IN1_ALARM_INDUCTION == item.mType;

            case HC_TYPE_WATER:
                return TYPE_6IN1_ALARM_WATER == item.mType;

            case HC_TYPE_VIBRATE:
                return TYPE_6IN1_ALARM_VIBRATE == item.mType;

            case HC_TYPE_CH2O_HIS:
                return TYPE_6IN1_ALARM_CH2O == item.mType;

            case HC_TYPE_PM25_HIS:
                return TYPE_6IN1_ALARM_PM25 == item.mType;

            case HC_TYPE_CO2_HIS:
                return TYPE_6IN1_ALARM_CO2 == item.mType;

            case HC_TYPE_TVOC_HIS:
                return TYPE_6IN1_ALARM_TVOC == item.mType;

            case HC_TYPE_MCZ_HIS:
                return TYPE_6IN1_ALARM_SMOKE == item.mType;

            case HC_TYPE_MP4_HIS:
                return TYPE_6IN1_ALARM_BURNING_GAS == item.mType;

            case HC_TYPE_NOISE_HIS:
                return TYPE_6IN1_ALARM_NOISE == item.mType;

            case HC_TYPE_CO_HIS:
                return TYPE_6IN1_ALARM_CO == item.mType;

            // Reached for filter 0 and for filter codes with no case, such as 2 or any *_CUR code,
            // when the item's record type equals that filter. The item passes only if its record
            // type and mType form one of these eleven pairs; for example, record type 13 with
            // mType 8 passes, but record type 13 with mType 9 does not.
            default:
                boolean isFilterLocalType = (false
                        || (item.mHisRecdType == HC_TYPE_BODY_DETECTOR && TYPE_6IN1_ALARM_INDUCTION == item.mType))
                        || (item.mHisRecdType == HC_TYPE_WATER && TYPE_6IN1_ALARM_WATER == item.mType)
                        || (item.mHisRecdType == HC_TYPE_VIBRATE && TYPE_6IN1_ALARM_VIBRATE == item.mType)
                        || (item.mHisRecdType == HC_TYPE_NOISE_HIS && TYPE_6IN1_ALARM_NOISE == item.mType)
                        || (item.mHisRecdType == HC_TYPE_MCZ_HIS && TYPE_6IN1_ALARM_SMOKE == item.mType)
                        || (item.mHisRecdType == HC_TYPE_MP4_HIS && TYPE_6IN1_ALARM_BURNING_GAS == item.mType)
                        || (item.mHisRecdType == HC_TYPE_CO_HIS && TYPE_6IN1_ALARM_CO == item.mType)
                        || (item.mHisRecdType == HC_TYPE_CH2O_HIS && TYPE_6IN1_ALARM_CH2O == item.mType)
                        || (item.mHisRecdType == HC_TYPE_CO2_HIS && TYPE_6IN1_ALARM_CO2 == item.mType)
                        || (item.mHisRecdType == HC_TYPE_TVOC_HIS && TYPE_6IN1_ALARM_TVOC == item.mType)
                        || (item.mHisRecdType == HC_TYPE_PM25_HIS && TYPE_6IN1_ALARM_PM25 == item.mType);
                return isFilterLocalType;
        }
    }

    /**
     * Returning null drops the record; any other result comes from the base class.
     */
    @Override
    public ClibTmGHisRecdItem checkHisItem(ClibTmGHisRecdItem hisItem) {
        switch (hisItem.mType) {
            case TYPE_6IN1_ALARM_INDUCTION:
            case TYPE_6IN1_ALARM_VIBRATE:
                // 红外感应, 震动仅显示报警历史
                if (1 == hisItem.mValue) {
                    return super.checkHisItem(hisItem);
                }
                // For these two types, a value other than 1 breaks out of the switch and reaches
                // the null return.
                break;

            case TYPE_6IN1_ALARM_WATER:
            case TYPE_6IN1_ALARM_CH2O:
            case TYPE_6IN1_ALARM_PM25:
            case TYPE_6IN1_ALARM_CO2:
            case TYPE_6IN1_ALARM_TVOC:
            case TYPE_6IN1_ALARM_SMOKE:
            case TYPE_6IN1_ALARM_BURNING_GAS:
            case TYPE_6IN1_ALARM_NOISE:
            case TYPE_6IN1_ALARM_CO:
                // 其余历史
                return super.checkHisItem(hisItem);

            default:
                break;

        }
        // Also reached for any mType outside the eleven known codes, so unknown records are
        // dropped.
        return null;
    }

    /**
     * Builds one list row, timestamped from the record, that starts as "danger" with a yellow
     * drawable before the switch adjusts it.
     */
    @Override
    public HisRecordLvItemData parseHisItemLv(ClibTmGHisRecdItem hisRecdItem) {
        HisRecordLvItemData data = new HisRecordLvItemData(hisRecdItem.mTimeStamp);

        // 默认值
        data.itemTypeDesc = ThemeManager.getString(R.string.hsry_desc_danger);
        data.itemTypeDrawable = HisRecordLvItemData.getDrawableId(HisRecordLvItemData.DrawableColor.YELLOW);

        switch (hisRecdItem.mType) {
            case TYPE_6IN1_ALARM_INDUCTION:
                if (1 == hisRecdItem.mValue) {
                    // 检测到人体用蓝色
                    data.itemTypeDesc = ThemeManager.getString(R.string.hsry_desc_detect);
                    // Induction never sets itemTypeColor, and a value other than 1 keeps the
                    // danger text and yellow drawable.
                    data.itemTypeDrawable = HisRecordLvItemData.getDrawableId(HisRecordLvItemData.DrawableColor.BLUE);
                }
                break;

            case TYPE_6IN1_ALARM_WATER:
            case TYPE_6IN1_ALARM_VIBRATE:
            case TYPE_6IN1_ALARM_BURNING_GAS:
            case TYPE_6IN1_ALARM_SMOKE:
            case TYPE_6IN1_ALARM_NOISE:
            case TYPE_6IN1_ALARM_CO:
            case TYPE_6IN1_ALARM_CH2O:
            case TYPE_6IN1_ALARM_PM25:
            case TYPE_6IN1_ALARM_CO2:
            case TYPE_6IN1_ALARM_TVOC:
                // These ten types keep the yellow drawable and differ only in text colour; value 1
                // keeps the danger text with -12168203, and any other value switches to the safe
                // text with -10505.
                int color = -12168203;
                if (1 != hisRecdItem.mValue) {
                    color = -10505;
                    data.itemTypeDesc = ThemeManager.getString(R.string.hsry_desc_safe);
                }
                data.itemTypeColor = color;
                break;

            default:
                break;
        }

        // Unknown mType values get an empty description here, because parseHisItemDesc returns ""
        // for them.
        data.itemDesc = new SpannableString(parseHisItemDesc(hisRecdItem));


        return data;
    }


    @Override
    public String parseHisItemDesc(ClibTmGHisRecdItem item) {
        // Zero marks "no resource chosen", and the final line turns it into an empty string
        // instead of a lookup.
        int strRes = 0;

        switch (item.mType) {
            case TYPE_6IN1_ALARM_INDUCTION:
                if (1 == item.mValue) {
                    strRes = R.string.mul6_history_item_induction_alarm;
                    break;
                }
                // fall through
            case TYPE_6IN1_ALARM_WATER:
                // Each two-state type picks its alarm string when mValue is 1 and its safe string
                // for any other value; for example, mType 10 with mValue 0 gives the noise safe
                // text.
                strRes = (1 == item.mValue) 
                        ? R.string.mul6_history_item_water_alarm 
                                : R.string.mul6_history_item_water_safe;
                break;

            case TYPE_6IN1_ALARM_VIBRATE:
                if (1 == item.mValue) {
                    strRes = R.string.mul6_history_item_vibrate_alarm;
                    break;
                }
                // fall through
            case TYPE_6IN1_ALARM_CH2O:
                strRes = (1 == item.mValue) 
                        ? R.string.mul6_history_item_ch2o_alarm 
                                : R.string.mul6_history_item_ch2o_safe;
                break;

            case TYPE_6IN1_ALARM_PM25:
                strRes = (1 == item.mValue) 
                        ? R.string.mul6_history_item_pm25_alarm 
                                : R.string.mul6_history_item_pm25_safe;
                break;


            case TYPE_6IN1_ALARM_BURNING_GAS:
                strRes = (1 == item.mValue) 
                        ? R.string.mul6_history_item_burning_gas_alarm 
                                : R.string.mul6_history_item_burning_gas_safe;
                break;

            case TYPE_6IN1_ALARM_SMOKE:
                strRes = (1 == item.mValue) 
                        ? R.string.mul6_history_item_smoke_alarm 
                                : R.string.mul6_history_item_smoke_safe;
                break;

            case TYPE_6IN1_ALARM_NOISE:
                strRes = (1 == item.mValue) 
                        ? R.string.mul6_history_item_noise_alarm 
                                : R.string.mul6_history_item_noise_safe;
                break;

            case TYPE_6IN1_ALARM_CO:
                strRes = (1 == item.mValue) 
                        ? R.string.mul6_history_item_co_alarm 
                                : R.string.mul6_history_item_co_safe;
                break;

            case TYPE_6IN1_ALARM_CO2:
                strRes = (1 == item.mValue) 
                        ? R.string.mul6_history_item_co2_alarm 
                                : R.string.mul6_history_item_co2_safe;
                break;

            case TYPE_6IN1_ALARM_TVOC:
                strRes = (1 == item.mValue) 
                        ? R.string.mul6_history_item_tvoc_alarm 
                                : R.string.mul6_history_item_tvoc_safe;
                break;

            default:
                break;
        }

        // For example, mType 12 matches no case, so strRes stays 0 and the result is "".
        return (0 != strRes) ? ThemeManager.getString(strRes) : "";
    }

    /**
     * Gives the text shown for each filter choice that isFilterType understands, with 0 meaning
     * the "all" entry.
     */
    @Override
    public String getItemDesc(int hisRecdType) {
        int strRes = 0;

        switch (hisRecdType){
            case 0:
                strRes = R.string.mul6_history_filter_item_all;
                break;

            case HC_TYPE_BODY_DETECTOR:
                strRes = R.string.mul6_history_filter_item_induction;
                break;

            case HC_TYPE_VIBRATE:
                strRes = R.string.mul6_history_filter_item_vibrate;
                break;

            case HC_TYPE_WATER:
                strRes = R.string.mul6_history_filter_item_water;
                break;

            case HC_TYPE_CH2O_HIS:
                strRes = R.string.mul6_history_filter_item_ch2o;
                break;

            case HC_TYPE_PM25_HIS:
                strRes = R.string.mul6_history_filter_item_pm25;
                break;

            case HC_TYPE_MP4_HIS:
                strRes = R.string.mul6_history_filter_item_burning_gas;
                break;

            case HC_TYPE_MCZ_HIS:
                strRes = R.string.mul6_history_filter_item_smoke;
                break;

            case HC_TYPE_NOISE_HIS:
                strRes = R.string.mul6_history_filter_item_noise;
                break;

            case HC_TYPE_CO_HIS:
                strRes = R.string.mul6_history_filter_item_co;
                break;

            case HC_TYPE_CO2_HIS:
                strRes = R.string.mul6_history_filter_item_co2;
                break;

            case HC_TYPE_TVOC_HIS:
                strRes = R.string.mul6_history_filter_item_tvoc;
                break;

            // Codes 2 and the *_CUR values fall here, so their filter label is empty.
            default:
                break;
        }

        return (0 != strRes) ? ThemeManager.getString(strRes) : "";
    }

}
