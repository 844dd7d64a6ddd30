/*
 * Turns linkage history records into list rows for the shared history screen. It checks the
 * timestamp, picks a manual-or-automatic label and badge colour, and builds an extra multi-line
 * text naming the triggering and the executing devices. parseHisItemLv builds the row from
 * parseHisItemDesc and buildExtraHisItem, and stores the extra text in the row's Bundle. Device
 * names are looked up through UiShareData.sApiFactory, skipping Master devices and falling back to
 * the serial number when no name is found.
 */
package com.galmevo.lnkg.ui.history;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.Master;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.history.api.IHisRecdParser;
import com.galmevo.history.data.ClibLnkgHisRecdItem;
import com.galmevo.history.data.HisRecordLvItemData;
import com.galmevo.history.data.HisRecordLvItemData.DrawableColor;
import com.galmevo.lnkg.R;
import com.galmevo.wukit.tools.system.SysUtils;

public class LnkgHisRecdParser implements IHisRecdParser<ClibLnkgHisRecdItem> {

    /**
     * Upper limit of device names listed per group; once a further non-Master device appears, a
     * line of dots replaces the rest. With five such executors, three names are shown, then
     * "......".
     */
    private static final int MAX_ITEM_GROUP_SHOW = 3;

    @Override
    public ClibLnkgHisRecdItem checkHisItem(ClibLnkgHisRecdItem hisItem) {
        // Records at or after the cutoff are returned unchanged; earlier ones keep their data but
        // get -1 as their timestamp, and the same object is modified and returned.
        if (hisItem.mTimeStamp < 946656000) { // 2000-1-1 之前的时间戳视为无效
            hisItem.mTimeStamp = -1;
        }
        return hisItem;
    }

    @Override
    public int getBgColor(ClibLnkgHisRecdItem item) {
        return Color.WHITE;
    }

    @Override
    public String parseHisItemDesc(ClibLnkgHisRecdItem hisItem) {
        return ThemeManager.getString(hisItem.mIsTest ? R.string.lnkg_hisrecd_manual_trigger :
                R.string.lnkg_hisrecd_auto_trigger);
    }

    @Override
    public HisRecordLvItemData parseHisItemLv(ClibLnkgHisRecdItem hisItem) {
        // mIsTest selects both the description and the badge: test records show the manual text
        // with a yellow drawable, the rest the automatic text with a blue one.
        HisRecordLvItemData itemLv = new HisRecordLvItemData(hisItem.mTimeStamp);
        itemLv.itemExtras = new Bundle();
        itemLv.itemDesc = new SpannableString(parseHisItemDesc(hisItem));
        if (hisItem.mIsTest) {
            itemLv.itemTypeDesc = ThemeManager.getString(R.string.lnkg_hisrecd_state_manual);
            itemLv.itemTypeDrawable = HisRecordLvItemData.getDrawableId(DrawableColor.YELLOW);
        } else {
            itemLv.itemTypeDesc = ThemeManager.getString(R.string.lnkg_hisrecd_state_auto);
            itemLv.itemTypeDrawable = HisRecordLvItemData.getDrawableId(DrawableColor.BLUE);
        }
        itemLv.itemExtras.putCharSequence("k.his.extra", buildExtraHisItem(hisItem));
        return itemLv;
    }

    /**
     * Builds an optional trigger section followed by an always-present executor section, each a
     * title in comm_white followed by device lines in comm_white_60.
     */
    private CharSequence buildExtraHisItem(ClibLnkgHisRecdItem hisItem) {
        // 主动触发方+被控制设备组
        SpannableStringBuilder builder = new SpannableStringBuilder();
        int colorWhite = ThemeManager.getColor(R.color.comm_white);
        int colorWhite60 = ThemeManager.getColor(R.color.comm_white_60);

        if (!hisItem.mIsTest) { // 非手动联动时有发起联动的主控设备
            builder.append(ThemeManager.getString(R.string.lnkg_hisrecd_trigger_dev));
            int titleEnd = builder.length();
            builder.setSpan(new ForegroundColorSpan(colorWhite), 0, titleEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            if (hisItem.mIsTimer) { // 定时联动
                builder.append("\n");
                int start = builder.length();
                builder.append(ThemeManager.getString(R.string.lnkg_hisrecd_timer));
                int end = builder.length();
                builder.setSpan(new ForegroundColorSpan(colorWhite60), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else { // 普通控制设备联动
                // The +1 skips the newline appended before the first name, so the dimmer span
                // starts at the name itself.
                int start = builder.length() + 1;
                int count = 0; // 判断是否有设备添加
                if (!SysUtils.Arrays.isEmpty(hisItem.mTriggerSns)) {
                    for (Long sn : hisItem.mTriggerSns) {
                        BaseDev dev = UiShareData.sApiFactory.getDev(sn);
                        if (dev instanceof Master) {
                            continue;
                        }

                        // 过滤子设备
                        builder.append("\n");
                        if (++count > MAX_ITEM_GROUP_SHOW) {
                            builder.append("......");
                            break;
                        }
                        String name = null;
                        if (dev != null) {
                            name = UiUtils.Dev.getDevShowName(dev);
                        }
                        if (SysUtils.Text.isEmpty(name)) {
                            name = String.valueOf(sn);
                        }
                        builder.append(name);
                    }
                }
                if (count > 0) { // 添加过设备，设置设备组颜色
                    int end = builder.length();
                    builder.setSpan(new ForegroundColorSpan(colorWhite60), start, end,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {// 没有可显示的触发方设备时直接清除
                    builder.clear();
                    builder.clearSpans();
                }
            }
        }

        // Separates the trigger section from the executor title only when a trigger section
        // remains.
        if (builder.length() > 0) {
            builder.append("\n");
        }
        // 被控制设备组
        int start = builder.length();
        builder.append(ThemeManager.getString(R.string.lnkg_hisrecd_executor_dev));
        int end = builder.length();
        builder.setSpan(new ForegroundColorSpan(colorWhite), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Unlike the trigger section, this span starts at the newline before the first executor
        // name.
        start = builder.length();
        if (!SysUtils.Arrays.isEmpty(hisItem.mExecutorSns)) {
            int count = 0;
            for (Long sn : hisItem.mExecutorSns) {
                BaseDev dev = UiShareData.sApiFactory.getDev(sn);
                if (dev instanceof Master) {
                    continue;
                }
                // Counts only non-Master devices, so skipped Master entries never use up one of
                // the three slots.
                count++;
                builder.append("\n");
                if (count > MAX_ITEM_GROUP_SHOW) {
                    builder.append("......");
                    break;
                }
                String name = null;
                if (dev != null) {
                    name = UiUtils.Dev.getDevShowName(dev);
                }
                if (SysUtils.Text.isEmpty(name)) {
                    builder.append(String.valueOf(sn));
                } else {
                    builder.append(name);
                }
            }
        }
        end = builder.length();
        builder.setSpan(new ForegroundColorSpan(colorWhite60), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }
}
