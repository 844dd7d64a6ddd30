/*
 * Turns device history records into list rows and one-line text for the shared history module.
 * checkHisItem keeps only known record types and sets too-early timestamps to -1. parseHisItemLv
 * then builds a row from four parts: the record time with the type message from getDevTypeMsg, an
 * on/off label, a coloured icon from getDevTypeDrawableRid, and the state text from getStateDesc.
 * parseHisItemDesc joins the same state text and type message into plain text. The two static
 * helpers are public, so other code can reuse the type and state wording.
 */
package com.galmevo.wukong.impl;

import android.text.SpannableString;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.history.api.IHisRecdParser;
import com.galmevo.history.data.HisRecordLvItemData;
import com.galmevo.wukit.tools.system.SysUtils;
import com.galmevo.wukong.R;
import com.galmevo.wukong.data.ClibWukongHisRecdItem;

/**
 * 悟空历史记录解析器
 * @see #parseHisItemLv(ClibWukongHisRecdItem)
 */
public class WukongHisRecdParser implements IHisRecdParser<ClibWukongHisRecdItem> {

    /**
     * 根据悟空设备历史记录格式进行解析
     */
    @Override
    public HisRecordLvItemData parseHisItemLv(ClibWukongHisRecdItem item) {
        // The record timestamp is passed to the row unchanged; checkHisItem may already have
        // replaced it with -1.
        HisRecordLvItemData lvItemData = new HisRecordLvItemData(item.mTimeStamp);
        //小时分请左边的自定义文字
        String leftDesc = SysUtils.Time.getFormatTime("HH:mm:ss", item.mTimeStamp) + " " + getDevTypeMsg(item.mType);
        lvItemData.itemTimeStamp = new SpannableString(leftDesc);
        // The label depends only on mOnOff; mode and temperature play no part in it.
        lvItemData.itemTypeDesc = ThemeManager.getString(item.mOnOff ? R.string.hsry_desc_on : R.string.hsry_desc_off);
        lvItemData.itemTypeDrawable = getDevTypeDrawableRid(item);
        // This is the same text parseHisItemDesc starts with, without the type message appended.
        lvItemData.itemDesc = new SpannableString(getStateDesc(item.mOnOff, item.mMode, item.mTemp));
        return lvItemData;
    }

    @Override
    public String parseHisItemDesc(ClibWukongHisRecdItem item) {
        // Two spaces separate the state from the type message; for an unknown type the result ends
        // in those two spaces.
        return getStateDesc(item.mOnOff, item.mMode, item.mTemp) + "  " + getDevTypeMsg(item.mType);
    }

    @Override
    public int getBgColor(ClibWukongHisRecdItem item) {
        // Every record gets this same fixed value, and the item is never read.
        return -1;
    }

    @Override
    public ClibWukongHisRecdItem checkHisItem(ClibWukongHisRecdItem item) {
        // Acts as a filter: a record of any type listed here is changed in place and returned as
        // the same object, while any other type gives null.
        switch (item.mType) {
            case ClibWukongHisRecdItem.TYPE_TIMER:
            case ClibWukongHisRecdItem.TYPE_SYNC_CONTROLLER:
            case ClibWukongHisRecdItem.TYPE_SMART_TEMP:
            case ClibWukongHisRecdItem.TYPE_TEMP_CURVE:
            case ClibWukongHisRecdItem.TYPE_SMART_SLEEP:
            case ClibWukongHisRecdItem.TYPE_SMART_ONOFF:
            case ClibWukongHisRecdItem.TYPE_RECOVER_STATE:
            case ClibWukongHisRecdItem.TYPE_CLIENT:
            case ClibWukongHisRecdItem.TYPE_LINKAGE:
            case ClibWukongHisRecdItem.TYPE_CURRENT_DETECTION:
            case ClibWukongHisRecdItem.TYPE_OTHER:
            case ClibWukongHisRecdItem.TYPE_LAN_LINKAGE:
                // 过早的时间戳视为无效
                if (item.mTimeStamp < 946656000) {
                    item.mTimeStamp = -1;
                }
                return item;

            default:
                return null;
        }
    }
    /**
     * 不同的设备类型变化引起的，用户应答提示语
     */
    public static String getDevTypeMsg(byte type){
        // For a type with no case, rid stays 0, and the check below then yields "" instead of
        // looking up resource 0.
        int rid = 0;
        switch (type) {
        case ClibWukongHisRecdItem.TYPE_CLIENT:
            rid = R.string.wukg_alarm_client_phone;
            break;

        case ClibWukongHisRecdItem.TYPE_RECOVER_STATE:
            rid = R.string.wukg_alarm_recover_state;
            break;

        case ClibWukongHisRecdItem.TYPE_SMART_TEMP:
            rid = R.string.wukg_alarm_smart_temp;
            break;

        case ClibWukongHisRecdItem.TYPE_TEMP_CURVE:
            rid = R.string.wukg_alarm_smart_curve;
            break;

        case ClibWukongHisRecdItem.TYPE_SMART_ONOFF:
            rid = R.string.wukg_alarm_smart_on;
            break;

        case ClibWukongHisRecdItem.TYPE_SMART_SLEEP:
            rid = R.string.wukg_alarm_smart_off;
            break;

        case ClibWukongHisRecdItem.TYPE_TIMER:
            rid = R.string.wukg_alarm_timer;
            break;
        case ClibWukongHisRecdItem.TYPE_SYNC_CONTROLLER:
            rid = R.string.wukg_alarm_remote;
            break;
        case ClibWukongHisRecdItem.TYPE_LINKAGE:
        // TYPE_LINKAGE and TYPE_LAN_LINKAGE share one message here and one icon colour in
        // getDevTypeDrawableRid.
        case ClibWukongHisRecdItem.TYPE_LAN_LINKAGE:
            rid = R.string.wukg_alarm_linkage;
            break;
        case ClibWukongHisRecdItem.TYPE_CURRENT_DETECTION:
            rid = R.string.wukg_alarm_current_detect;
            break;
        case ClibWukongHisRecdItem.TYPE_OTHER:
            rid = R.string.wukg_alarm_cloud;
            break;
        default:
            break;
        }
        if(rid > 0){
            return ThemeManager.getString(rid);
        }

        return "";
    }

    /**
     * When on, builds power-on text, separator, mode, separator, temperature; when off, only the
     * power-off text, ignoring mode and temperature.
     */
    public static String getStateDesc(boolean snOnOff, byte mode, byte temperature){
        StringBuilder builder = new StringBuilder();
        if(snOnOff){
            //第一段，开关描述
            builder.append(ThemeManager.getString(R.string.cmac_power_on));
            builder.append(ThemeManager.getString(R.string.wukg_alarm_separate));

            //第二段，加入模式显示
            switch (mode) {
                case 0:
                    builder.append(ThemeManager.getString(R.string.cmac_mode_auto));
                    break;

                case 1:
                    builder.append(ThemeManager.getString(R.string.cmac_mode_cold));
                    break;

                case 4:
                    builder.append(ThemeManager.getString(R.string.cmac_mode_hot));
                    break;

                case 3:
                    builder.append(ThemeManager.getString(R.string.cmac_mode_wind));
                    break;

                case 2:
                    builder.append(ThemeManager.getString(R.string.cmac_mode_hum));
                    break;

                default:
                    break;
            }

            builder.append(ThemeManager.getString(R.string.wukg_alarm_separate));
            //第三段，加入温度
            builder.append(UiUtils.TempHum.getCentTempDesc(temperature));
        }else{
            builder.append(ThemeManager.getString(R.string.cmac_power_off));
        }
        return builder.toString();
    }

    /**
     * 根据记录类型获取图标资源id
     */
    public int getDevTypeDrawableRid(ClibWukongHisRecdItem item) {
        // BLACK is the fallback for any type without a case, so every record still gets an icon.
        HisRecordLvItemData.DrawableColor drawableColor = HisRecordLvItemData.DrawableColor.BLACK;
        switch (item.mType) {

            case ClibWukongHisRecdItem.TYPE_TIMER:
                drawableColor = HisRecordLvItemData.DrawableColor.YELLOW;
                break;
            case ClibWukongHisRecdItem.TYPE_SYNC_CONTROLLER:
            // TYPE_SYNC_CONTROLLER and TYPE_SMART_TEMP share violet, just as
            // TYPE_CURRENT_DETECTION and TYPE_OTHER share light green below.
            case ClibWukongHisRecdItem.TYPE_SMART_TEMP:
                drawableColor = HisRecordLvItemData.DrawableColor.VIOLET;
                break;
            case ClibWukongHisRecdItem.TYPE_TEMP_CURVE:
                drawableColor = HisRecordLvItemData.DrawableColor.GREEN;
                break;
            case ClibWukongHisRecdItem.TYPE_SMART_SLEEP:
                drawableColor = HisRecordLvItemData.DrawableColor.LIGHT_YELLOW;
                break;
            case ClibWukongHisRecdItem.TYPE_SMART_ONOFF:
                drawableColor = HisRecordLvItemData.DrawableColor.WHITE;
                break;
            case ClibWukongHisRecdItem.TYPE_RECOVER_STATE:
                drawableColor = HisRecordLvItemData.DrawableColor.BROWN;
                break;
            case ClibWukongHisRecdItem.TYPE_CLIENT:
                drawableColor = HisRecordLvItemData.DrawableColor.BLUE;
                break;
            case ClibWukongHisRecdItem.TYPE_LINKAGE:
            case ClibWukongHisRecdItem.TYPE_LAN_LINKAGE:
                drawableColor = HisRecordLvItemData.DrawableColor.DEEP_BLUE;
                break; 
            case ClibWukongHisRecdItem.TYPE_CURRENT_DETECTION:
            case ClibWukongHisRecdItem.TYPE_OTHER:
                drawableColor = HisRecordLvItemData.DrawableColor.LIGHT_GREEN;
                break;         
            default:
                break;
        }
        // HisRecordLvItemData maps the colour to a drawable resource; this method only chooses the
        // colour.
        return HisRecordLvItemData.getDrawableId(drawableColor);
    }


}
