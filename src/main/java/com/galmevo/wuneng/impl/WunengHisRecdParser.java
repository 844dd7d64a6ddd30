/*
 * Turns raw device history items into row data for the shared history list and screens items
 * before they are kept. checkHisItem keeps only type codes that checkTypeValid lists and replaces
 * timestamps below a fixed threshold with -1. parseHisItemLv then splits on the type code. Codes
 * below 50 are switch events, labelled on or off, and their time line names the trigger source
 * from getDevTypeMsg. Codes 50 and up are alarm or threshold events, labelled by mAction. Both
 * paths take the row description from getDevTypeDesc through parseHisItemDesc, all text comes from
 * ThemeManager resources, and every row background is white.
 */
package com.galmevo.wuneng.impl;

import android.graphics.Color;
import android.text.SpannableString;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.history.api.IHisRecdParser;
import com.galmevo.history.data.HisRecordLvItemData;
import com.galmevo.wukit.tools.system.SysUtils;
import com.galmevo.wuneng.R;
import com.galmevo.wuneng.data.ClibWunengHisRecdItem;

/**
 * 悟能历史记录解析器
 */

public class WunengHisRecdParser implements IHisRecdParser<ClibWunengHisRecdItem> {

    @Override
    public int getBgColor(ClibWunengHisRecdItem item) {
        return Color.WHITE;
    }

    @Override
    public HisRecordLvItemData parseHisItemLv(ClibWunengHisRecdItem item) {
        // The constructor receives the raw timestamp, but itemTimeStamp is overwritten below with
        // the formatted time line.
        HisRecordLvItemData lvItemData = new HisRecordLvItemData(item.mTimeStamp);
        SpannableString span;
        // 开关
        if (item.mType < 50) {
            lvItemData.itemTypeDesc = ThemeManager.getString(item.mOnOff ? R.string.hsry_desc_on : R.string.hsry_desc_off);
            // Switch rows mark the state with a drawable, violet for on and blue for off, while
            // alarm rows set itemTypeColor instead.
            lvItemData.itemTypeDrawable = HisRecordLvItemData.getDrawableId(item.mOnOff
                    ? HisRecordLvItemData.DrawableColor.VIOLET : HisRecordLvItemData.DrawableColor.BLUE);
            // For example, type 12 logged at 14:05:09 gives "14:05:09 " followed by the
            // remote-source label. Codes with no source label leave a trailing space.
            span = new SpannableString(SysUtils.Time.getFormatTime("HH:mm:ss", item.mTimeStamp) + " " + getDevTypeMsg(item.mType));
        } else {
            // 危险解除
            lvItemData.itemTypeDesc = ThemeManager.getString(item.mAction == 1 ?
                    R.string.hsry_desc_danger : R.string.hsry_desc_relieve);
            // Only an mAction of 1 selects the danger text and colour. Any other value, 0
            // included, selects the relieve variants.
            lvItemData.itemTypeColor = ThemeManager.getColor(item.mAction == 1 ?
                    R.color.wung_his_item_danger : R.color.wung_his_item_relieve);
            // Alarm rows show a single fixed smart-protect label after the time, whatever their
            // type code.
            span = new SpannableString(SysUtils.Time.getFormatTime("HH:mm:ss", item.mTimeStamp) + " " + ThemeManager.getString(R.string.wung_alarm_smart_protect));
        }
        lvItemData.itemTimeStamp = span;
        lvItemData.itemDesc = new SpannableString(parseHisItemDesc(item));
        return lvItemData;
    }

    @Override
    public ClibWunengHisRecdItem checkHisItem(ClibWunengHisRecdItem item) {
        // A null return drops the item. Accepted items are changed in place and returned as the
        // same object.
        if (checkTypeValid(item.mType)) {
            // Timestamps below this bound, including 0 and negative values, become -1, but the
            // item is still kept.
            if (item.mTimeStamp < 946656000) {
                item.mTimeStamp = -1;
            }
            return item;
        }
        return null;
    }

    @Override
    public String parseHisItemDesc(ClibWunengHisRecdItem item) {
        return getDevTypeDesc(item.mType, item.mAction, item.mOnOff);
    }

    /**
     * Maps a type code to its description. Below 50, action is ignored and only onoff matters. For
     * codes 51–54 and 61–64, action 1 gives the alarm text and any other value gives its relieve
     * text; for example, 52 with action 1 gives the low-voltage alarm. Codes 65–67 ignore action.
     */
    public static String getDevTypeDesc(int type, byte action, boolean onoff){
        String text = "";
        // Any code below 50 takes this branch, negative codes included.
        if(type < 50) {
            int resId = onoff ? R.string.wung_device_on : R.string.wung_device_off;
            text = ThemeManager.getString(resId);
        } else {
            int resId = 0;
            switch (type){
                case 52:
                    resId = action == 1 ? R.string.wung_alarm_volt_low : R.string.wung_alarm_volt_low_relieve;
                    break;
                case 51:
                    resId = action == 1 ? R.string.wung_alarm_power_low : R.string.wung_alarm_power_low_relieve;
                    break;
                case 54:
                    resId = action == 1 ? R.string.wung_alarm_temp_low : R.string.wung_alarm_temp_low_relieve;
                    break;
                case 53:
                    resId = action == 1 ? R.string.wung_alarm_humi_low : R.string.wung_alarm_humi_low_relieve;
                    break;
                case 62:
                    resId = action == 1 ? R.string.wung_alarm_volt_high : R.string.wung_alarm_volt_high_relieve;
                    break;
                case 61:
                    resId = action == 1 ? R.string.wung_alarm_power_high : R.string.wung_alarm_power_high_relieve;
                    break;
                case 64:
                    resId = action == 1 ? R.string.wung_alarm_temp_high : R.string.wung_alarm_temp_high_relieve;
                    break;
                case 63:
                    resId = action == 1 ? R.string.wung_alarm_humi_high : R.string.wung_alarm_humi_high_relieve;
                    break;
                case 65:
                    resId = R.string.wung_power_threshold_desc;
                    break;
                case 66:
                    resId = R.string.wung_load_threshold_desc;
                    break;
                case 67:
                    resId = R.string.wung_current_threshold_desc;
                    break;
                default:
                    // Codes of 50 or more that have no case, such as 55, return the empty string,
                    // so getString is never called with a resId of 0.
                    return text;
            }
            text = ThemeManager.getString(resId);
        }
        return text;
    }

    /**
     * Codes 19 and 23 share the linkage label. Code 20 and every unlisted code return the empty
     * string.
     */
    public static String getDevTypeMsg(int type) {
        String text = "";
        switch (type) {
            case 11:
                text = ThemeManager.getString(R.string.wung_alarm_timer);
                break;
            case 12:
                text = ThemeManager.getString(R.string.wung_alarm_remote);
                break;
            case 13:
                text = ThemeManager.getString(R.string.wung_alarm_smart_temp);
                break;
            case 14:
                text = ThemeManager.getString(R.string.wung_alarm_smart_curve);
                break;
            case 15:
                text = ThemeManager.getString(R.string.wung_alarm_smart_off);
                break;
            case 16:
                text = ThemeManager.getString(R.string.wung_alarm_smart_on);
                break;
            case 17:
                text = ThemeManager.getString(R.string.wung_alarm_recover_state);
                break;
            case 18:
                text = ThemeManager.getString(R.string.wung_alarm_client_phone);
                break;
            case 19:
            case 23:
                text = ThemeManager.getString(R.string.wung_alarm_linkage);
                break;
            case 20:
                break;
            case 21:
                text = ThemeManager.getString(R.string.wung_alarm_cloud);
                break;
            case 22:
                text = ThemeManager.getString(R.string.wung_alarm_hard);
                break;
        }
        return text;
    }

    /**
     * Accepts exactly 11–23, 51–54 and 61–67. Codes such as 50, 55 or 60 return false, which makes
     * checkHisItem drop the item.
     */
    public static boolean checkTypeValid(int type){
        switch (type){
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
                return true;
        }
        switch (type){
            case 51:
            case 52:
            case 53:
            case 54:
                return true;
        }
        switch (type){
            case 61:
            case 62:
            case 63:
            case 64:
            case 65:
            case 66:
            case 67:
                return true;
        }
        return false;
    }
}
