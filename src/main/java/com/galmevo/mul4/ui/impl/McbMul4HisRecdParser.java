/*
 * Filters and formats device history records for the four-in-one sensor: only CO2, noise,
 * temperature and humidity alarm records are accepted. Each accepted record becomes a list entry
 * labelled as an alarm, with a per-sensor color and a description text. checkHisItem decides which
 * records survive, parseHisItemLv builds the entry by calling parseHisItemDesc and getColor, and
 * any other record type falls back to the common parser.
 */
package com.galmevo.mul4.ui.impl;

import android.text.SpannableString;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.history.api.impl.CommMcbHisRecdParser;
import com.galmevo.history.data.ClibMcbHisRecdItem;
import com.galmevo.history.data.HisRecordLvItemData;
import com.galmevo.mul4.R;

/**
 * 4合1 解析和转换历史记录
 *
 */
public class McbMul4HisRecdParser extends CommMcbHisRecdParser {
    /** 低告警 */
    public static final int TYPE_JD_4IN1_ALARM_LOW      = 1;
    /** 高告警 */
    public static final int TYPE_JD_4IN1_ALARM_HIGH     = 2;
    /** 噪音告警 */
    public static final int TYPE_JD_4IN1_ALARM_NOISE    = 2;
    /** 温度告警 */
    public static final int TYPE_JD_4IN1_ALARM_TEMP     = 3;
    /** CO2告警 */
    public static final int TYPE_JD_4IN1_ALARM_CO2      = 1;
    /** 湿度告警 */
    public static final int TYPE_JD_4IN1_ALARM_HUMIDITY = 4;

    @Override
    public ClibMcbHisRecdItem checkHisItem(ClibMcbHisRecdItem item) {
        // Types 1 to 4 fall through to the superclass check; any other type yields null, dropping
        // the record.
        switch (item.mType) {
            case TYPE_JD_4IN1_ALARM_CO2:
                // CO2告警
            case TYPE_JD_4IN1_ALARM_NOISE:
                // 噪音告警
            case TYPE_JD_4IN1_ALARM_TEMP:
                // 温度告警
            case TYPE_JD_4IN1_ALARM_HUMIDITY:
                // 湿度告警
                break;
            default:
                return null;
        }
        return super.checkHisItem(item);
    }

    public int getColor(ClibMcbHisRecdItem item){
        // Temperature records, and any type without its own case, keep the temperature color.
        int colorId = R.color.mul4_his_temp;
        switch (item.mType){
            case TYPE_JD_4IN1_ALARM_NOISE:
                colorId = R.color.mul4_his_noise;
                break;
            case TYPE_JD_4IN1_ALARM_CO2:
                colorId  = R.color.mul4_his_co2;
                break;
            case TYPE_JD_4IN1_ALARM_HUMIDITY:
                colorId  = R.color.mul4_his_hum;
                break;
        }
        return ThemeManager.getColor(colorId);
    }

    @Override
    public String parseHisItemDesc(ClibMcbHisRecdItem item) {
        // Each known type maps to a string resource; an unknown type returns null before any
        // lookup.
        int descId = 0;
        switch (item.mType) {
            case TYPE_JD_4IN1_ALARM_NOISE:
                // 噪音告警
                descId = R.string.mul4_alarm_noise;
                break;
            case TYPE_JD_4IN1_ALARM_CO2:
                // CO2告警
                descId = R.string.mul4_alarm_co2;
                break;
            case TYPE_JD_4IN1_ALARM_TEMP:
                // 温度告警
                if(item.mExType == TYPE_JD_4IN1_ALARM_HIGH) {
                    descId = R.string.mul4_alarm_temp_high;
                }else{
                    descId = R.string.mul4_alarm_temp_low;
                }

                break;
            case TYPE_JD_4IN1_ALARM_HUMIDITY:
                // 湿度告警
                if(item.mExType == TYPE_JD_4IN1_ALARM_HIGH) {
                    descId = R.string.mul4_alarm_hum_high;
                }else{
                    descId = R.string.mul4_alarm_hum_low;
                }
                break;
            default:
                return null;
        }
        return ThemeManager.getString(descId);
    }

    @Override
    public HisRecordLvItemData parseHisItemLv(ClibMcbHisRecdItem item) {
        // parseHisItemDesc always picks a string resource for these four types, so the description
        // is built from a real message.
        switch (item.mType) {
            case TYPE_JD_4IN1_ALARM_NOISE:
                // 噪音告警
            case TYPE_JD_4IN1_ALARM_CO2:
                // CO2告警
            case TYPE_JD_4IN1_ALARM_TEMP:
                // 温度告警
            case TYPE_JD_4IN1_ALARM_HUMIDITY:
                // 湿度告警
                HisRecordLvItemData itemData = new HisRecordLvItemData(item.mTimeStamp);
                // All alarm types share the same type label; only the description and color differ
                // per sensor.
                itemData.itemTypeDesc = ThemeManager.getString(R.string.mul4_alarm_dang);
                itemData.itemDesc = new SpannableString(parseHisItemDesc(item));
                itemData.itemTypeColor = getColor(item);
                return itemData;
        }
        // Types other than the four alarms are left to the common parser.
        return super.parseHisItemLv(item);
    }
}
