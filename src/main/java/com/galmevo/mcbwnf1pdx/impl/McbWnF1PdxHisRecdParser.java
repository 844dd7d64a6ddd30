/*
 * Filters a device's history records down to one record type and four extended types. It turns
 * each kept record into a list row or a one-line text that ends with how the switch was triggered.
 * checkHisItem and isFilterType decide which records survive, while getBgColor, parseHisItemLv and
 * parseHisItemDesc render them, and in those renderers any other extended type falls through to
 * the superclass. getF1PdxOnOffType maps a trigger code to its label and is shared with
 * WnF1PdxAlarm, which uses it for switch alarms.
 */
package com.galmevo.mcbwnf1pdx.impl;

import android.text.SpannableString;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.history.api.impl.CommTmGHisRecdParser;
import com.galmevo.history.data.ClibTmGHisRecdItem;
import com.galmevo.history.data.HisRecordLvItemData;
import com.galmevo.mcbwnf1pdx.R;
import com.galmevo.wukit.tools.system.SysUtils;

public class McbWnF1PdxHisRecdParser extends CommTmGHisRecdParser {
    /**
     * Extended record types handled here; type 2 has no constant, so checkHisItem and isFilterType
     * reject it.
     */
    private static final byte EX_TYPE_F1_PDX_SWITCH = 1;
    private static final byte EX_TYPE_F1_PDX_PROTECT_LOAD = 3;
    private static final byte EX_TYPE_F1_PDX_DETECT_POWER = 4;
    private static final byte EX_TYPE_F1_PDX_DETECT_CURRENT = 5;
    /**
     * Trigger-source codes come from a switch record's mExValue or an alarm's mValue, and
     * getF1PdxOnOffType turns them into labels; the three threshold record types always use the
     * protect code.
     */
    private static final byte EX_VALUE_F1_PDX_APP = 0; // 上位机触发
    private static final byte EX_VALUE_F1_PDX_TIMER = 1; // 定时触发
    private static final byte EX_VALUE_F1_PDX_BUTTON = 2; // 本地按钮触发
    private static final byte EX_VALUE_F1_PDX_PROTECT = 15; // 智能保护开关触发


    public McbWnF1PdxHisRecdParser(int handle) {
        super(handle);
    }

    @Override
    public ClibTmGHisRecdItem checkHisItem(ClibTmGHisRecdItem item) {
        // Records of any other mHisRecdType return null before the extended type is examined, so a
        // record with mHisRecdType 2 is dropped even if its extended type is a switch change.
        if (item.mHisRecdType != 1) {
            // 过滤其他类型的历史记录
            return null;
        }
        switch (item.mExType) {
            // 开关状态
            case EX_TYPE_F1_PDX_SWITCH:
            case EX_TYPE_F1_PDX_PROTECT_LOAD:
            case EX_TYPE_F1_PDX_DETECT_POWER:
            case EX_TYPE_F1_PDX_DETECT_CURRENT:
                // The superclass gets the final say on these four types; any other extended type,
                // e.g. 2, returns null.
                return super.checkHisItem(item);
            default:
                break;
        }
        // 过滤之外
        return null;
    }

    @Override
    public String getItemDesc(int type) {
        // Every type yields an empty description; row text is built in parseHisItemLv and
        // parseHisItemDesc instead.
        return "";
    }

    @Override
    public boolean isFilterType(int filterType, ClibTmGHisRecdItem item) {
        // 0 表示不限类型
        if (filterType != 0 && filterType != item.mHisRecdType) {
            // 判断数据项
            return false;
        }
        // Once the record-type check passes, switch records are kept only when mValue is 0 or 1,
        // so a value such as 2 is filtered out; the three threshold types are kept whatever their
        // value.
        switch (item.mExType) {
            // 开关状态
            case EX_TYPE_F1_PDX_SWITCH:
                return item.mValue == 1 || item.mValue == 0;
            case EX_TYPE_F1_PDX_PROTECT_LOAD:
            case EX_TYPE_F1_PDX_DETECT_POWER:
            case EX_TYPE_F1_PDX_DETECT_CURRENT:
                return true;
            default:
                break;
        }
        return false;
    }

    /**
     * 得到开关触发方式的文字显示
     * @param exValue: 触发方式
     * @return String: 文字
     */
    static String getF1PdxOnOffType(int exValue) {
        // Starts empty, so any code without a case, such as the 255 used for unknown extended
        // types, yields "" and adds nothing to the caller's text.
        String onOffStr = "";
        int strId;
        switch (exValue) {
            case EX_VALUE_F1_PDX_APP:
                // 上位机触发, 使用APP手动控制触发
                strId = R.string.wnf1_type_onoff_app;
                onOffStr = ThemeManager.getString(strId);
                break;
            case EX_VALUE_F1_PDX_TIMER:
                // 定时触发, 使用WN-F1 PDX上设置的开关定时触发
                strId = R.string.wnf1_type_onoff_timer;
                onOffStr = ThemeManager.getString(strId);
                break;
            case EX_VALUE_F1_PDX_BUTTON:
                // 本地按钮触发, 使用WN-F1 PDX上按钮控制触发
                strId = R.string.wnf1_type_onoff_button;
                onOffStr = ThemeManager.getString(strId);
                break;
            case EX_VALUE_F1_PDX_PROTECT:
                // 智能保护触发, 使用WN-F1 PDX超出阈值的智能保护开关触发
                strId = R.string.wnf1_type_smart_protect;
                onOffStr = ThemeManager.getString(strId);
                break;
            default:
                break;
        }
        return onOffStr;
    }

    @Override
    public int getBgColor(ClibTmGHisRecdItem item) {
        int colorId;
        switch (item.mExType) {
            // 开关状态
            case EX_TYPE_F1_PDX_SWITCH:
                // Only mValue 1 counts as on; 0 and any other value get the off color.
                if (1 == item.mValue) {
                    // 上电状态, On
                    colorId = R.color.wnf1_his_switch_on;
                }
                else {
                    // 断电状态, Off
                    colorId = R.color.wnf1_his_switch_off;
                }
                return ThemeManager.getColor(colorId);
            case EX_TYPE_F1_PDX_PROTECT_LOAD:
            case EX_TYPE_F1_PDX_DETECT_POWER:
            case EX_TYPE_F1_PDX_DETECT_CURRENT:
                // 阈值触发情况
                colorId = R.color.wnf1_his_alarm_threshold;
                return ThemeManager.getColor(colorId);
            default:
                // Other extended types keep the superclass color.
                return super.getBgColor(item);
        }
    }

    @Override
    public HisRecordLvItemData parseHisItemLv(ClibTmGHisRecdItem item) {
        HisRecordLvItemData itemData;
        int exValueDesc;
        String typeDesc;
        // Each case fills the row's color, short type label and main description, and sets
        // exValueDesc to pick the trigger label that is appended to the time afterwards.
        switch (item.mExType) {
            // 开关状态
            case EX_TYPE_F1_PDX_SWITCH:
                // Switch rows take their trigger source from the record's own mExValue, while the
                // three threshold cases below force the protect code 15 so they always read as
                // smart-protection triggers.
                itemData = new HisRecordLvItemData(item.mTimeStamp);
                // 使用精确的颜色值
                itemData.itemTypeColor = getBgColor(item);
                // The main text and the short on/off label both hinge on mValue == 1, so any other
                // value renders as off, matching getBgColor.
                typeDesc = item.mValue == 1 ?
                        ThemeManager.getString(R.string.wnf1_power_on) :
                        ThemeManager.getString(R.string.wnf1_power_off);
                itemData.itemDesc = new SpannableString(typeDesc);
                typeDesc = item.mValue == 1 ?
                        ThemeManager.getString(R.string.hsry_desc_on) :
                        ThemeManager.getString(R.string.hsry_desc_off);
                itemData.itemTypeDesc = typeDesc;
                exValueDesc = item.mExValue;
                break;
            case EX_TYPE_F1_PDX_PROTECT_LOAD:
                itemData = new HisRecordLvItemData(item.mTimeStamp);
                itemData.itemTypeColor = getBgColor(item);// 超过阈值
                typeDesc = ThemeManager.getString(R.string.hsry_desc_danger);
                itemData.itemTypeDesc = typeDesc;
                itemData.itemDesc = new SpannableString(ThemeManager.getString(R.string.wnf1_power_threshold_desc));
                // Threshold records carry no trigger code of their own, so the smart-protect label
                // is used.
                exValueDesc = EX_VALUE_F1_PDX_PROTECT;
                break;
            case EX_TYPE_F1_PDX_DETECT_POWER:
                itemData = new HisRecordLvItemData(item.mTimeStamp);
                itemData.itemTypeColor = getBgColor(item);// 超过阈值
                typeDesc = ThemeManager.getString(R.string.hsry_desc_danger);
                itemData.itemTypeDesc = typeDesc;
                itemData.itemDesc = new SpannableString(ThemeManager.getString(R.string.wnf1_load_threshold_desc));
                exValueDesc = EX_VALUE_F1_PDX_PROTECT;
                break;
            case EX_TYPE_F1_PDX_DETECT_CURRENT:
                itemData = new HisRecordLvItemData(item.mTimeStamp);
                itemData.itemTypeColor = getBgColor(item);// 超过阈值
                typeDesc = ThemeManager.getString(R.string.hsry_desc_danger);
                itemData.itemTypeDesc = typeDesc;
                itemData.itemDesc = new SpannableString(ThemeManager.getString(R.string.wnf1_current_threshold_desc));
                exValueDesc = EX_VALUE_F1_PDX_PROTECT;
                break;
            default:
                // 255 matches no trigger code, so rows from the superclass get an empty trigger
                // label.
                exValueDesc = 255; // 不在范围内
                itemData = super.parseHisItemLv(item);
                break;
        }
        // Runs for every case and replaces itemTimeStamp even on rows built by the superclass. For
        // example, a switch record with mValue 1 and mExValue 2 stamped at 08:15:30 shows
        // "08:15:30 " followed by the local-button label, while an unknown type shows the time and
        // a trailing space.
        SpannableString spDesc = new SpannableString(SysUtils.Time.getFormatTime("HH:mm:ss", item.mTimeStamp)+" "+
                getF1PdxOnOffType(exValueDesc));
        itemData.itemTimeStamp = spDesc;
        return itemData;
    }

    @Override
    public String parseHisItemDesc(ClibTmGHisRecdItem item) {
        String itemDesc;
        int resId;
        int exValueDesc;
        switch (item.mExType) {
            // 开关状态
            case EX_TYPE_F1_PDX_SWITCH:
                itemDesc = item.mValue == 1 ?
                        ThemeManager.getString(R.string.wnf1_power_on) :
                        ThemeManager.getString(R.string.wnf1_power_off);
                // Uses the same trigger selection as parseHisItemLv: the switch record's own code,
                // or the protect code for threshold records.
                exValueDesc = item.mExValue;
                break;
            case EX_TYPE_F1_PDX_PROTECT_LOAD:
                resId = R.string.wnf1_power_threshold_desc;
                itemDesc = ThemeManager.getString(resId);
                exValueDesc = EX_VALUE_F1_PDX_PROTECT;
                break;
            case EX_TYPE_F1_PDX_DETECT_POWER:
                resId = R.string.wnf1_load_threshold_desc;
                itemDesc = ThemeManager.getString(resId);
                exValueDesc = EX_VALUE_F1_PDX_PROTECT;
                break;
            case EX_TYPE_F1_PDX_DETECT_CURRENT:
                resId = R.string.wnf1_current_threshold_desc;
                itemDesc = ThemeManager.getString(resId);
                exValueDesc = EX_VALUE_F1_PDX_PROTECT;
                break;
            default:
                exValueDesc = 255; // 不在范围内
                itemDesc = super.parseHisItemDesc(item);
                break;
        }
        // The trigger label is appended with no separator, e.g. the power-off text directly
        // followed by the timer label; for unknown types "" is appended, leaving the superclass
        // text unchanged.
        return itemDesc + getF1PdxOnOffType(exValueDesc);
    }
}
