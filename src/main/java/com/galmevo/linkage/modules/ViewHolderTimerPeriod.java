/*
 * Binds one linkage configuration item to a list row that shows a time setting and lets the user
 * change it. setViewHolder uses the item's UI type to decide how to read setValue: timer and
 * period rows hold clock times in minutes of the day plus a weekday bit mask, and other rows hold
 * a duration in seconds, which setShowTime formats by the range step. Tapping the row either
 * starts SetTimeActivity with a style code and the value list, or, for the last-timer type, opens
 * a wheel dialog whose hour, minute and second columns are built from the range. A confirmed wheel
 * choice is written into the shared msg only when it lies inside the range, and the row text is
 * then rebuilt from that same object.
 */
package com.galmevo.linkage.modules;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.common.CustomWheelViewHelper;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.wheel.StringWheelAdapter;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LnkgConfigItemExport;
import com.galmevo.linkage.datas.LnkgRangeExport;
import com.galmevo.linkagecustom.datas.LnkgCustomUtils;
import com.galmevo.linkagecustom.uis.view.ViewType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * 联动定时、时段与时长设置项
 *
 */
public class ViewHolderTimerPeriod extends CommViewHolder {

    /**
     * Whole-row container; setViewHolder attaches the click listener here, not to itemRoot.
     */
    public RelativeLayout bar;
    public TextView txvTime;
    public TextView txvDate;

    /**
     * Inflates the row without a parent and caches the child views, including the inherited title,
     * arrow and bottom-divider fields, so later binds only set text and visibility.
     */
    public ViewHolderTimerPeriod(LayoutInflater inflater) {
            itemRoot = inflater.inflate(
            R.layout.list_item_module_timer_period, null);
            bar = (RelativeLayout) itemRoot.findViewById(R.id.bar);
            txvTitle = (TextView) itemRoot.findViewById(R.id.txv_title);
            txvTime = (TextView) itemRoot.findViewById(R.id.txv_time);
            txvDate = (TextView) itemRoot.findViewById(R.id.txv_date);
            imvDown = (ImageView) itemRoot.findViewById(R.id.imv_down_direction);
            viewBottom = itemRoot.findViewById(R.id.view_bottom);
    }

    /**
     * 从对应的range信息，获取小时列表
     * @param range 时间段范围
     * @return 时间列表
     */
    private StringWheelAdapter getHourAdapter(LnkgRangeExport range){
        StringWheelAdapter adapter;
        HashSet<String> hours = new HashSet<>();
        // With a step finer than an hour, the walk starts at the hour containing start and moves
        // one hour at a time, so each hour touched appears once. For example, start=3660, end=7200
        // and step=60 gives i=3600 and then 7200, which yields "01" and "02". Coarser steps are
        // walked as they are.
        for (int i = range.step < 3600 ? range.start - range.start % 3600 : range.start; i <= range.end; i += range.step < 3600 ? 3600 : range.step) {
            hours.add(String.format("%02d",  i / 3600));//数字转字符串
            if (hours.size() == 24) {//一天最多24小时
                break;
            }
        }
        // A single distinct hour means there is nothing to choose, so no adapter is returned and
        // the caller gets null.
        if (hours.size() == 1) {
            adapter = null;
        } else {
            ArrayList<String> dataSource = new ArrayList<>(hours);
            // The two-digit padding makes string order match numeric order for values below 100.
            Collections.sort(dataSource);
            adapter = new StringWheelAdapter(dataSource, 0);
        }
        return adapter;
    }

    /**
     * 从对应的range信息，获取小时列表
     * @param range 时间段范围
     * @return 时间列表
     */
    private ArrayList<String> getHourDescs(LnkgRangeExport range){
        // Same walk as getHourAdapter, but it returns the raw sorted strings for the wheel dialog.
        // The result is null when exactly one hour exists, and that wheel is then left out.
        ArrayList<String> dataSource = null;
        HashSet<String> hours = new HashSet<String>();
        for (int i = range.step < 3600 ? range.start - range.start % 3600 : range.start; i <= range.end; i += range.step < 3600 ? 3600 : range.step) {
            hours.add(String.format("%02d", i / 3600));//数字转字符串
            if (hours.size() == 24) {//一天最多24小时
                break;
            }
        }
        if (hours.size() != 1) {
            dataSource = new ArrayList<>(hours);
            Collections.sort(dataSource);
        }
        return dataSource;
    }

    /**
     * 从对应的range信息，获取分钟列表
     * @param range 时间段范围
     * @return 时间列表
     */
    private StringWheelAdapter getMinAdapter(LnkgRangeExport range){
        HashSet<String> mins = new HashSet<>();
        StringWheelAdapter adapter;
        // Steps finer than a minute are rounded to whole minutes from the minute containing start.
        // The minute of each point is taken within its hour, so start=0, end=300 and step=60 gives
        // "00" through "05".
        for (int i = range.step < 60 ? range.start - range.start % 60 : range.start; i <= range.end; i += range.step < 60 ? 60 : range.step) {
            mins.add(String.format("%02d",  (i % 3600) / 60));
            if (mins.size() == 60) {
                break;
            }
        }
        // One distinct minute gives null, meaning that no minute wheel is needed.
        if (mins.size() == 1) {
            adapter = null;
        } else {
            ArrayList<String> dataSource = new ArrayList<>(mins);
            Collections.sort(dataSource);
            adapter = new StringWheelAdapter(dataSource, 0);
        }
        return adapter;
    }

    /**
     * 从对应的range信息，获取分钟列表
     * @param range 时间段范围
     * @return 时间列表
     */
    private ArrayList<String> getMinDescs(LnkgRangeExport range){
        ArrayList<String> dataSource = null;
        HashSet<String> mins = new HashSet<String>();
        // Same minute walk as getMinAdapter. It returns the sorted list for the dialog, or null
        // for a single value.
        for (int i = range.step < 60 ? range.start - range.start % 60 : range.start; i <= range.end; i += range.step < 60 ? 60 : range.step) {
            mins.add(String.format("%02d", (i % 3600) / 60));
            if (mins.size() == 60) {
                break;
            }
        }
        if (mins.size() != 1) {
            dataSource = new ArrayList<>(mins);
            Collections.sort(dataSource);
        }
        return dataSource;
    }

    /**
     * 从对应的range信息，获取秒列表
     * @param range 时间段范围
     * @return 时间列表
     */
    private StringWheelAdapter getSecAdapter(LnkgRangeExport range){
        // Seconds are walked at the range's own step, and a step of 0 is treated as 1 so the loop
        // still advances.
        HashSet<String> secs = new HashSet<>();
        StringWheelAdapter adapter;
		/* 时间格式为秒 */
        for (int i = range.start; i <= range.end; i += range.step == 0 ? 1 : range.step) {
            // Only the second within the minute is kept. The set stops growing at 60 entries,
            // which covers every possible value.
            secs.add(String.format("%02d", i % 60));
            if (secs.size() == 60) {
                break;
            }
        }
        if (secs.size() == 1) {
            adapter = null;
        } else {
            ArrayList<String> dataSource = new ArrayList<>(secs);
            Collections.sort(dataSource);
            adapter = new StringWheelAdapter(dataSource, 0);
        }
        return adapter;
    }

    /**
     * 从对应的range信息，获取秒列表
     * @param range 时间段范围
     * @return 时间列表
     */
    private ArrayList<String> getSecDescs(LnkgRangeExport range){
        ArrayList<String> dataSource = null;
        HashSet<String> secs = new HashSet<String>();
        // Same second walk as getSecAdapter, producing the dialog list, or null when only one
        // second value exists.
        for (int i = range.start; i <= range.end; i += range.step == 0 ? 1 : range.step) {
            secs.add(String.format("%02d", i % 60));
            if (secs.size() == 60) {
                break;
            }
        }
        if (secs.size() != 1) {
            dataSource = new ArrayList<>(secs);
            Collections.sort(dataSource);
        }
        return dataSource;
    }

    /**
     * Formats a duration in seconds with the localized unit words and leaves out zero parts. For
     * example, 3725 gives 1 hour, 2 minutes and 5 seconds, while 0 gives an empty string.
     */
    private String getShowTime(int time) {
        String hour = CLibApplication.getAppContext().getString(R.string.timeformat_hours);
        String min = CLibApplication.getAppContext().getString(R.string.timeformat_mins);
        String sec = CLibApplication.getAppContext().getString(R.string.timeformat_seconds);
        int hours = time / 3600;
        int minutes = (time / 60) % 60;
        int seconds = time % 60;
        StringBuilder builder = new StringBuilder();
        if (hours > 0) {
            builder.append(hours).append(hour);
        }
        if (minutes > 0) {
            builder.append(minutes).append(min);
        }
        if (seconds > 0) {
            builder.append(seconds).append(sec);
        }
        return builder.toString();
    }

    /**
     *  星期重复信息的描述
     * @param timer 星期重复的位掩码
     * @return 星期重复的描述文字
     */
    private String getWeekRepeatDesc(Context context, int timer){
        // Indexed by bit position: bit 0 is Sunday and bit 6 is Saturday.
        String[] weekDateNames = new String[] {
                context.getString(R.string.week_sun),
                context.getString(R.string.week_mon),
                context.getString(R.string.week_tues),
                context.getString(R.string.week_wedn),
                context.getString(R.string.week_thur),
                context.getString(R.string.week_fri),
                context.getString(R.string.week_sat),
        };
        String showList = "";
        String title = context.getString(R.string.week);
        // A mask of 0 means a one-shot timer, and 0x7F means all seven bits are set.
        if(0 == timer) {
            showList = context.getString(R.string.timer_desp_no_repeat);
        } else if(0x7F == timer){
            showList = context.getString(R.string.timer_week_every_day);
        } else if((1 << 1 | 1 << 2 | 1 << 3 | 1 << 4 | 1 << 5) == timer){
            showList = context.getString(R.string.timer_week_workday);
        } else if((1 << 0 | 1 << 6) == timer){
            showList = context.getString(R.string.timer_week_weekend);
        } else {
            showList = title;
            for(int i = 0; i < 7; i++) {
                // Days are listed from Monday to Sunday by mapping loop index 6 to day 0. A mask
                // of 0x03 therefore lists Monday before Sunday.
                int day = i + 1;
                if(day == 7) {
                    day = 0;
                }
				/*
				 * 比如: 要获取1111001,即周日、周六、周五、周四、周三
				 * 根据上面数组对应的顺序,周日是day = 0，周一是day = 1，周二是day = 2
				 * 周六是day = 6;
				 */
                if((1 << day & timer) > 0) {
                    showList += weekDateNames[day] +" ";
                }
            }
            // Drops the trailing space that was appended after the last day name.
            showList = showList.substring(0, showList.length() - 1);
        }
        return showList;
    }

    /**
     * Writes a duration row's text. setValue[0] is read as seconds, and the units shown follow the
     * range step.
     */
    private void setShowTime(LnkgConfigItemExport msg) {
        String hour = CLibApplication.getAppContext().getString(R.string.timeformat_hours);
        String min = CLibApplication.getAppContext().getString(R.string.timeformat_mins);
        String sec = CLibApplication.getAppContext().getString(R.string.timeformat_seconds);
        int time = msg.setValue.get(0);
        int hours = time / 3600;
        int minutes = (time / 60) % 60;
        int seconds = time % 60;

        // Without a range the step cannot be known, so the text is cleared and the missing range
        // is logged.
        if (null == msg.range) {
            Log.Activity.e("linkage module error, ui id = " + msg.getUiType());
            this.txvTime.setText("");
            return;
        }
        // Only TYPE_ENDS ranges build text. For any other range type the builder stays empty and
        // the label is cleared.
        LnkgRangeExport.RANGE_TYPE type = msg.range.rangeType;
        StringBuilder builder = new StringBuilder();
        if (type == LnkgRangeExport.RANGE_TYPE.TYPE_ENDS) {
            // A nonzero step that divides by 60 means the value moves in whole minutes, so seconds
            // are never shown.
            if (msg.range.step != 0 && msg.range.step % 60 == 0) {
                // Minute steps show hours only when nonzero, and they show minutes when nonzero or
                // when the whole value is zero. A value of 0 therefore reads as 0 minutes rather
                // than blank, and 3600 reads as just 1 hour.
                if (msg.range.step % 3600 != 0) {
                    if (hours > 0) {
                        builder.append(hours).append(hour);
                    }
                    if (minutes > 0 || hours == 0 && minutes == 0) {
                        builder.append(minutes).append(min);
                    }
                } else {
                    // Hour steps always show the hour count, even when it is 0.
                    builder.append(hours).append(hour);
                }
            } else {
                // For a step of 0 or one that is not a whole minute, all three parts are
                // candidates. Seconds act as the fallback for zero, so 90 reads as 1 minute 30
                // seconds and 0 reads as 0 seconds.
                if (hours > 0) {
                    builder.append(hours).append(hour);
                }
                if (minutes > 0) {
                    builder.append(minutes).append(min);
                }
                if (seconds > 0 || hours == 0 && minutes == 0 && seconds == 0) {
                    builder.append(seconds).append(sec);
                }
            }
        }
        this.txvTime.setText(builder.toString());
    }

    /**
     * Converts minutes since midnight to "HH:MM", so 545 gives "09:05". Unlike getShowTime, the
     * input here is in minutes, not seconds.
     */
    public String getTimeDesc(int time) {
        int hour = time / 60;
        int min = time % 60;
        String shour = String.format("%02d", hour);
        String smin = String.format("%02d", min);
        return shour + ":" + smin;
            }

    @Override
    public void setViewHolder(Object item, final Context ctx,
            final int groupPosition, final int childPosition) {
        // The title and arrow are set before the range and value checks, so an incomplete item
        // still shows its title. The early returns below also skip attaching the click listener.
        final LnkgConfigItemExport msg = (LnkgConfigItemExport) item;

        if (msg == null) {
            return;
        }

        setCommHolderTitle(msg.title);
        setImvIsShow(childPosition);

        if (null == msg.range) {
            return;
        }

        if(msg.setValue == null || msg.setValue.size() <= 0) {
            return;
        }

        // For a single timer, setValue holds [minutes of day, weekday mask].
        if (msg.getUiType() == ViewType.VIEW_TYPE_TIMER.ordinal()) {
            if (msg.setValue.size() < 2) {
                return;
            }
            this.txvTime.setText(getTimeDesc(msg.setValue.get(0)));
            this.txvDate.setVisibility(View.VISIBLE);
            this.txvDate.setText(getWeekRepeatDesc(ctx, msg.setValue.get(1)));
        } else if (msg.getUiType() == ViewType.VIEW_TYPE_TIMER_PERIOD.ordinal()) {
            // For a repeating period, setValue holds [start minute, end minute, weekday mask].
            if (msg.setValue.size() < 3) {
                return;
            }
            this.txvTime.setText(getTimeDesc(msg.setValue.get(0)) + " - " + getTimeDesc(msg.setValue.get(1)));
            this.txvDate.setVisibility(View.VISIBLE);
            this.txvDate.setText(getWeekRepeatDesc(ctx, msg.setValue.get(2)));
        } else if (msg.getUiType() == ViewType.VIEW_TYPE_TIMER_PERIOD_NOREAPT.ordinal()) {
            if (msg.setValue.size() < 2) {
                return;
            }
            int start = msg.setValue.get(0);
            int end = msg.setValue.get(1);
            // The period counts as all day either when the end is the minute just before the
            // start, as with 600 and 599, or when it runs from 0 to 1439, which is 23:59.
            if ((start == end + 1) || (start == 0 && end == 1439)) {
                this.txvTime.setText(ctx.getString(R.string.all_day));
            } else {
                this.txvTime.setText(getTimeDesc(msg.setValue.get(0)) + " - " + getTimeDesc(msg.setValue.get(1)));
            }
            this.txvDate.setVisibility(View.GONE);
        } else {
            this.txvDate.setVisibility(View.GONE);
            // Every other type is shown as a duration through setShowTime, without a date line.
            setShowTime(msg);
        }
        bar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The last-timer type is edited in place with a wheel dialog. All other types open
                // SetTimeActivity.
                if (msg.getUiType() == ViewType.VIEW_TYPE_TIMER_LAST.ordinal()) {
                    showTimeSelecDialog((BaseActivity)ctx, msg);
                } else {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    intent.setClass(ctx, SetTimeActivity.class);
                    // The style code is 0 for a timer, 1 for a repeating period and 2 for a
                    // non-repeating period. Other types send no style key.
                    if (msg.getUiType() == ViewType.VIEW_TYPE_TIMER.ordinal()) {
                        bundle.putInt("style", 0);
                    } else if (msg.getUiType() == ViewType.VIEW_TYPE_TIMER_PERIOD.ordinal()) {
                        bundle.putInt("style", 1);
                    }
                    else if(msg.getUiType() == ViewType.VIEW_TYPE_TIMER_PERIOD_NOREAPT.ordinal()){
                        bundle.putInt("style", 2);
                    }
                    // The list positions and the current values go with the intent, and the
                    // activity is started with request code 0 so it can return a result.
                    bundle.putInt("groupPosition", groupPosition);
                    bundle.putInt("childPosition", childPosition);
                    bundle.putIntegerArrayList("value", msg.setValue);
                    intent.putExtras(bundle);
                    ((BaseActivity) ctx).startActivityForResult(intent, 0);
                }
            }
        });
    }

    /**
     * 创建时间选择弹框
     * @param activity activity
     * @param msg 配置信息
     */
    public void showTimeSelecDialog(final BaseActivity activity, final LnkgConfigItemExport msg) {
        // The range supplies both the wheel contents and the bounds that onSure checks.
        final LnkgRangeExport range = msg.range;
        if (null == range) {
            return;
        }

        List<CustomWheelViewHelper.CustomWheelItem> items = new ArrayList<>();
        CustomWheelViewHelper.OnCustomWheelDialogDefaultListener callback = null;

        ArrayList<String> hours = getHourDescs(range);
        if (null != hours) {
            // Preselects the wheel entry that matches the hour of setValue[0] in seconds. If no
            // entry matches, the first entry stays selected.
            String curTime = String.format("%02d", msg.setValue.get(0) / 3600);
            int selected = 0;
            for (int i = 0; i < hours.size(); i++) {
                if (hours.get(i).equals(curTime)) {
                    selected = i;
                    break;
                }
            }
            items.add(CustomWheelViewHelper.buildWheelItem()
                                           .addDataSource(hours)
                                           .label(activity.getString(R.string.timeformat_hour))
                                           .currentValue(selected)
                                           .wheelIndex(0));
        }

        ArrayList<String> mins = getMinDescs(range);
        if (null != mins) {
            // Matches the minute within the hour of the current value, falling back to index 0 in
            // the same way.
            String curTime = String.format("%02d", (msg.setValue.get(0) / 60) % 60);
            int selected = 0;
            for (int i = 0; i < mins.size(); i++) {
                if (mins.get(i).equals(curTime)) {
                    selected = i;
                    break;
                }
            }
            items.add(CustomWheelViewHelper.buildWheelItem()
                                           .addDataSource(mins)
                                           .label(activity.getString(R.string.timeformat_min))
                                           .currentValue(selected)
                                           .wheelIndex(1));
        }

        ArrayList<String> secs = getSecDescs(range);
        if (null != secs) {
            // Matches the second within the minute of the current value.
            String curTime = String.format("%02d", msg.setValue.get(0) % 60);
            int selected = 0;
            for (int i = 0; i < secs.size(); i++) {
                if (secs.get(i).equals(curTime)) {
                    selected = i;
                    break;
                }
            }
            // The wheel indexes stay fixed at 0, 1 and 2 even when another wheel is left out,
            // keeping each column tied to its unit.
            items.add(CustomWheelViewHelper.buildWheelItem()
                                           .addDataSource(secs)
                                           .label(activity.getString(R.string.timeformat_seconds))
                                           .currentValue(selected)
                                           .wheelIndex(2));
        }

        callback = new CustomWheelViewHelper.OnCustomWheelDialogDefaultListener() {
                @Override
                public void onSure(String... currentText) {
                    // 时、分、秒转换成秒
                    if (null == currentText || currentText.length != 3) {
                        return;
                    }

                    // Rebuilds seconds from the three texts, and an empty entry adds nothing. For
                    // example, "01", "30" and "15" give 3600 + 1800 + 15 = 5415.
                    int time = 0;
                    if (!TextUtils.isEmpty(currentText[0])) {
                      time += LnkgCustomUtils.parseInt(currentText[0]) * 60 * 60;
                    }
                    if (!TextUtils.isEmpty(currentText[1])) {
                      time += LnkgCustomUtils.parseInt(currentText[1]) * 60;
                    }
                    if (!TextUtils.isEmpty(currentText[2])) {
                      time += LnkgCustomUtils.parseInt(currentText[2]);
                    }

                    // 延时时间需要在范围内
                    if ((time <= msg.range.end) && (time >= msg.range.start)) {
                        // The bounds check is inclusive at both ends. Only a value inside it
                        // replaces setValue[0] in the shared msg.
                        msg.setValue.set(0, time);
                    } else {
                        // The message placeholders "[@]" and "[%]" are replaced with the range's
                        // start and end, formatted as durations.
                        String limit = activity.getString(R.string.linage_delay_limit);
                        limit = limit.replace("[@]", getShowTime(msg.range.start));
                        limit = limit.replace("[%]", getShowTime(msg.range.end));
                        AlertToast.showAlert(activity, limit);
                    }
                    // Runs whether or not the value was accepted, so the row always reflects what
                    // is stored in msg.
                    setShowTime(msg);
                }
        };

        // 创建弹窗
        CustomWheelViewHelper.showCustomWheelDialog(activity, msg.title, items, callback);
    }
}
