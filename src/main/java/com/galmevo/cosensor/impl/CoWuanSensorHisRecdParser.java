/*
 * Specializes the inherited history parser for records whose type is 5 (TYPE_CO_INSPECT) and
 * passes every other type to the parent unchanged. Each override checks the type first, so the
 * parent's handling of all other records is untouched. Inspection records get these overrides: a
 * stamp set to -1 when it is too early, a fixed pause-cancel colour, and a text chosen by mValue.
 * Zero or less reads as normal, and above zero as an alarm carrying the value. The time shown is a
 * range built by parseTimeStamp from the record's stamp.
 */
package com.galmevo.cosensor.impl;

import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.text.SpannableString;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.cosensor.R;
import com.galmevo.history.data.ClibMcbHisRecdItem;
import com.galmevo.history.data.HisRecordLvItemData;
import com.galmevo.hmsensor.impl.HmSensorHisRecdParser;
import com.galmevo.wukit.tools.system.SysUtils;

public class CoWuanSensorHisRecdParser extends HmSensorHisRecdParser {

    private static final byte TYPE_CO_INSPECT = 5;

    @NonNull
    @Override
    public ClibMcbHisRecdItem checkHisItem(ClibMcbHisRecdItem item) {
        // The caller's own item is changed in place and then returned, so any later reader of that
        // object sees -1 instead of the early stamp.
        if (item.mType != TYPE_CO_INSPECT) {
            return super.checkHisItem(item);
        }
        // 时间早于 946656000 视为无效, 置为 -1
        if (item.mTimeStamp < 946656000) {
            item.mTimeStamp = -1;
        }
        return item;
    }

    @ColorInt
    @Override
    public int getBgColor(ClibMcbHisRecdItem item) {
        if (item.mType != TYPE_CO_INSPECT) {
            return super.getBgColor(item);
        }
        return ThemeManager.getColor(R.color.hmsr_his_alarm_pause_cancel_color);
    }

    @Override
    public String parseHisItemDesc(@NonNull ClibMcbHisRecdItem item) {
        if (item.mType != TYPE_CO_INSPECT) {
            return super.parseHisItemDesc(item);
        }

        // Items from the history set fill the time-range placeholder. Other items pass an empty
        // string for it, so both cases share the same two format resources.
        if (item.isFromHistorySet()) {
            if (item.mValue <= 0) {
                return ThemeManager.getString(R.string.cosr_history_inspect_normal,
                        parseTimeStamp(item.mTimeStamp));
            }
            return ThemeManager.getString(R.string.cosr_history_inspect_alarm,
                    parseTimeStamp(item.mTimeStamp), item.mValue);
        }

        if (item.mValue <= 0) {
            return ThemeManager.getString(R.string.cosr_history_inspect_normal, "");
        }
        return ThemeManager.getString(R.string.cosr_history_inspect_alarm, "", item.mValue);
    }

    @NonNull
    @Override
    public HisRecordLvItemData parseHisItemLv(@NonNull ClibMcbHisRecdItem item) {
        if (item.mType != TYPE_CO_INSPECT) {
            return super.parseHisItemLv(item);
        }

        HisRecordLvItemData itemData = new HisRecordLvItemData(item.mTimeStamp);
        itemData.itemTypeDesc = ThemeManager.getString(R.string.hsry_desc_inspect);
        itemData.itemTypeColor = ThemeManager.getColor(R.color.hmsr_his_alarm_pause_cancel_color);
        // Uses the same normal/alarm split as parseHisItemDesc, but always includes the time
        // range, wrapped as a SpannableString for the list row.
        itemData.itemDesc = (item.mValue <= 0) ?
                new SpannableString(ThemeManager.getString(R.string.cosr_history_inspect_normal, parseTimeStamp(item.mTimeStamp))) :
                new SpannableString(ThemeManager.getString(R.string.cosr_history_inspect_alarm, parseTimeStamp(item.mTimeStamp), item.mValue));
        return itemData;
    }

    // 格式化为 "起始时间-结束时间", 起始时间为结束时间往前 8 小时
    private String parseTimeStamp(int tsStart) {
        // 28800 is 8 × 3600 seconds, and the earlier time is printed first. For example, a stamp
        // that formats as 08:00 yields "00:00-08:00".
        int tsStop = tsStart - 28800;
        String start = SysUtils.Time.getFormatTime("HH:mm", tsStop);
        String stop = SysUtils.Time.getFormatTime("HH:mm", tsStart);
        return start + "-" + stop;
    }

}
