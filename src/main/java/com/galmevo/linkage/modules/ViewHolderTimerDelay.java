/*
 * Binds one linkage config item holding a delay in seconds to a list row and lets the user change
 * it with a wheel dialog. setViewHolder sets the title and writes the current value as text
 * through setShowTime. When the item has a range and at least one value, it also makes the bar
 * open showTimeSelecDialog. That dialog derives hour, minute and second wheels from the range's
 * start, end and step, and leaves out any unit whose wheel would hold one label. On confirm, the
 * chosen parts are summed back to seconds and stored in the first element of setValue if they fall
 * inside the range, and then the row text is rebuilt.
 */
package com.galmevo.linkage.modules;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.common.CustomWheelViewHelper;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LnkgConfigItemExport;
import com.galmevo.linkage.datas.LnkgRangeExport;
import com.galmevo.linkagecustom.datas.LnkgCustomUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class ViewHolderTimerDelay extends CommViewHolder {

    /**
     * Clickable row area; it gets the listener that opens the wheel dialog.
     */
    public RelativeLayout bar;
    /**
     * Shows the stored delay formatted by setShowTime.
     */
    public TextView txvTime;

    public ViewHolderTimerDelay(LayoutInflater inflater) {
        // Inflated without a parent; itemRoot, txvTitle, imvDown and viewBottom are fields
        // inherited from CommViewHolder.
        this.itemRoot = inflater.inflate(R.layout.list_item_module_timer_delay, null);
        this.bar = (RelativeLayout) this.itemRoot.findViewById(R.id.bar);
        this.txvTitle = (TextView) this.itemRoot.findViewById(R.id.txv_title);
        this.txvTime = (TextView) this.itemRoot.findViewById(R.id.txv_time);
        this.imvDown = (ImageView) this.itemRoot.findViewById(R.id.imv_down_direction);
        this.viewBottom = this.itemRoot.findViewById(R.id.view_bottom);
    }


    // Returns null when the range yields a single value, so no wheel is shown for it
    private ArrayList<String> getHourDescs(LnkgRangeExport msg) {
        HashSet<String> descs = new HashSet<String>();
        // With a step of at least an hour the loop walks the real steps from start; otherwise
        // start is rounded down to its hour and every hour up to end is visited. For example,
        // start 0, end 5400 and step 60 give the labels 00 and 01.
        for (int i = msg.step >= 3600 ? msg.start : msg.start - msg.start % 3600; i <= msg.end; i += msg.step >= 3600 ? msg.step : 3600) {
            descs.add(String.format("%02d", i / 3600));
            // Stops once 24 distinct labels exist, so long ranges are not walked to the end.
            if (descs.size() == 24) {
                break;
            }
        }
        ArrayList<String> descList = null;
        // If start exceeds end, no label is added and an empty list, not null, is returned.
        if (descs.size() != 1){
            descList = new ArrayList<String>(descs);
            Collections.sort(descList);
        }
        return descList;
    }

    private ArrayList<String> getMinDescs(LnkgRangeExport msg) {
        HashSet<String> descs = new HashSet<String>();
        // Same scheme at minute grain: i % 3600 / 60 keeps only the minute part, so the same
        // minute in different hours collapses into one label. For example, start 0, end 5400 and
        // step 60 fill all 60 minutes.
        for (int i = msg.step >= 60 ? msg.start : msg.start - msg.start % 60; i <= msg.end; i += msg.step >= 60 ? msg.step : 60) {
            descs.add(String.format("%02d", i % 3600 / 60));
            // A full set of 60 ends the walk early, here at i = 3540 in the example above.
            if (descs.size() == 60) {
                break;
            }
        }
        ArrayList<String> descList = null;
        if (descs.size() != 1) {
            descList = new ArrayList<String>(descs);
            Collections.sort(descList);
        }
        return descList;
    }

    private ArrayList<String> getSecDescs(LnkgRangeExport msg) {
        HashSet<String> descs = new HashSet<String>();
        // Walks every step from start without rounding; a step of 0 is treated as 1 so the loop
        // advances. With step 60 and start 0, every i % 60 is 0, the set holds one label and null
        // is returned, so no seconds wheel is built.
        for (int i = msg.start; i <= msg.end; i += msg.step == 0 ? 1 : msg.step) {
            descs.add(String.format("%02d", i % 60));
            if (descs.size() == 60) {
                break;
            }
        }
        ArrayList<String> descList = null;
        if (descs.size() != 1) {
            descList = new ArrayList<String>(descs);
            Collections.sort(descList);
        }
        return descList;
    }

    /**
     * Builds the text from the nonzero parts only, e.g. 3725 gives 1 hour, 2 min, 5 s. A time of 0
     * gives 0 s.
     */
    private String getShowTime(int time){
        // Only used to print the range bounds in the dialog's out-of-range alert.
        String hourFormat = CLibApplication.getAppContext().getString(R.string.timeformat_hours);
        String minFormat = CLibApplication.getAppContext().getString(R.string.timeformat_mins);
        String secondsFormat = CLibApplication.getAppContext().getString(R.string.timeformat_seconds);
        int hour = time / 3600;
        int min = time / 60 % 60;
        int sec = time % 60;

        StringBuilder timeText = new StringBuilder();
        if (hour > 0) {
            timeText.append(hour).append(hourFormat);
        }
        if (min > 0) {
            timeText.append(timeText.length() > 0 ? " " : "").append(min).append(minFormat);
        }
        if (sec > 0 || timeText.length() == 0) {
            timeText.append(timeText.length() > 0 ? " " : "").append(sec).append(secondsFormat);
        }

        return timeText.toString();
    }

    private void setShowTime(LnkgConfigItemExport msg){
        String noShowText = CLibApplication.getAppContext().getString(R.string.linkag_time_no_delay);
        String hourFormat = CLibApplication.getAppContext().getString(R.string.timeformat_hours);
        String minFormat = CLibApplication.getAppContext().getString(R.string.timeformat_mins);
        String secondsFormat = CLibApplication.getAppContext().getString(R.string.timeformat_seconds);
        // setValue must hold at least one element; setViewHolder checks this before the first
        // call.
        int time = msg.setValue.get(0);
        int hour = time / 3600;
        int min = time / 60 % 60;
        int sec = time % 60;

        StringBuilder timeText = new StringBuilder();
        // Text is built only for a TYPE_ENDS range; for any other type the row ends up with empty
        // text.
        if (msg.range != null &&
                msg.range.rangeType == LnkgRangeExport.RANGE_TYPE.TYPE_ENDS) {
            // The step decides the shown precision: a step of 0, or one not in whole minutes,
            // shows hours, minutes and seconds, with the no-delay text for 0.
            if (msg.range.step == 0 || msg.range.step % 60 != 0) {
                if (hour == 0 && min == 0 && sec == 0) {
                    timeText.append(noShowText);
                } else {
                    if (hour > 0) {
                        timeText.append(hour).append(hourFormat);
                    }
                    if (min > 0) {
                        timeText.append(timeText.length() > 0 ? " " : "").append(min).append(minFormat);
                    }
                    if (sec > 0) {
                        timeText.append(timeText.length() > 0 ? " " : "").append(sec).append(secondsFormat);
                    }
                }
            } else if (msg.range.step % 3600 == 0) {
                if (hour > 0) {
                    timeText.append(hour).append(hourFormat);
                } else {
                    timeText.append(noShowText);
                }
            } else {
                if (hour == 0 && min == 0) {
                    timeText.append(noShowText);
                } else {
                    if (hour > 0) {
                        timeText.append(hour).append(hourFormat);
                    }
                    if (min > 0) {
                        timeText.append(timeText.length() > 0 ? " " : "").append(min).append(minFormat);
                    }
                }
            }
        }

        // A missing range logs the item's UI type and clears the text.
        if (msg.range != null){
            txvTime.setText(timeText.toString());
        } else {
            Log.Activity.e("linkage module error, ui id = " + msg.getUiType());
            txvTime.setText("");
        }
    }

    @Override
    public void setViewHolder(Object msg, final Context ctx, int pos, int isShowBottom) {
        // msg must be an LnkgConfigItemExport; a null item leaves the row untouched.
        final LnkgConfigItemExport msg_tmp = (LnkgConfigItemExport) msg;
        if (msg_tmp == null) {
            return;
        }
        setCommHolderTitle(msg_tmp.title);
        setImvIsShow(isShowBottom);
        // Title and indicator are set before this check, so an item lacking range or values still
        // shows its title, but its time text is not set and no click listener is attached here.
        if (msg_tmp.range == null || msg_tmp.setValue == null || msg_tmp.setValue.size() <= 0 ) {
            return;
        }

        setShowTime(msg_tmp);

        this.bar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // ctx must be a BaseActivity, because the click casts it.
                showTimeSelecDialog((BaseActivity) ctx, msg_tmp);
            }
        });
    }

    public void showTimeSelecDialog(final BaseActivity activity, final LnkgConfigItemExport msg) {

        // setValue is read below without a check, so it must be non-empty whenever a wheel is
        // built.
        if (msg.range == null) {
            return;
        }

        List<CustomWheelViewHelper.CustomWheelItem> list = new ArrayList<>();
        ArrayList<String> hourDescList = getHourDescs(msg.range);
        if (hourDescList != null) {
            // Index 0 is kept when the stored hour has no label in the list, so the wheel then
            // starts at its first entry.
            int index = 0;
            int time = msg.setValue.get(0);
            int hour = time / 3600;
            String hourDesc = String.format("%02d", hour);
            for (int i = 0; i < hourDescList.size(); i++) {
                if (hourDescList.get(i).equals(hourDesc)) {
                    index = i;
                    break;
                }
            }
            // Hours use wheel index 0, which onSure reads back as values[0]; minutes and seconds
            // follow as 1 and 2.
            list.add(CustomWheelViewHelper.buildWheelItem()
                    .addDataSource(hourDescList)
                    .label(activity.getString(R.string.timeformat_hour))
                    .currentValue(index)
                    .wheelIndex(0));
        }

        ArrayList<String> minDescList = getMinDescs(msg.range);
        if (minDescList != null) {
            int index = 0;
            int time = msg.setValue.get(0);
            // time / 60 % 60 keeps only the minute part, the same way getMinDescs builds its
            // labels, so the preselected label can be found.
            int min = time / 60 % 60;
            String minDesc = String.format("%02d", min);
            for (int i = 0; i < minDescList.size(); i++) {
                if (minDescList.get(i).equals(minDesc)) {
                    index = i;
                    break;
                }
            }
            list.add(CustomWheelViewHelper.buildWheelItem()
                    .addDataSource(minDescList)
                    .label(activity.getString(R.string.timeformat_min))
                    .currentValue(index)
                    .wheelIndex(1));
        }

        ArrayList<String> secDescList = getSecDescs(msg.range);
        if (secDescList != null) {
            int index = 0;
            int time = msg.setValue.get(0);
            // time % 60 matches the seconds labels from getSecDescs.
            int sec = time % 60;
            String secDesc = String.format("%02d", sec);
            for (int i = 0; i < secDescList.size(); i++) {
                if (secDescList.get(i).equals(secDesc)) {
                    index = i;
                    break;
                }
            }
            list.add(CustomWheelViewHelper.buildWheelItem()
                    .addDataSource(secDescList)
                    .label(activity.getString(R.string.timeformat_seconds))
                    .currentValue(index)
                    .wheelIndex(2));
        }

        CustomWheelViewHelper.OnCustomWheelDialogDefaultListener dialogListener
                = new CustomWheelViewHelper.OnCustomWheelDialogDefaultListener() {
            @Override
            public void onSure(String... values) {
                // Only a three-part result is used. An empty part comes from an omitted wheel and
                // takes that unit from the range start, e.g. "01", "", "15" with start 0 gives 3615 s.
                if (null != values && values.length == 3){
                    int time = 0;
                    if (!TextUtils.isEmpty(values[0])) {
                        time += LnkgCustomUtils.parseInt(values[0]) * 60 * 60;
                    } else {
                        // start / 3600 * 60 * 60 truncates start to whole hours, e.g. start 5430
                        // contributes 3600.
                        time += msg.range.start / 3600 * 60 * 60;
                    }
                    if (!TextUtils.isEmpty(values[1])) {
                        time += LnkgCustomUtils.parseInt(values[1]) * 60;
                    } else {
                        // start % 3600 / 60 * 60 keeps only the minute part of start in seconds,
                        // e.g. 5430 contributes 1800.
                        time += msg.range.start % 3600 / 60 * 60;
                    }
                    if (!TextUtils.isEmpty(values[2])) {
                        time += LnkgCustomUtils.parseInt(values[2]);
                    } else {
                        time += msg.range.start % 60;
                    }

                    // Both bounds are inclusive. Out of range, the stored value stays as it was,
                    // and the alert puts start and end, formatted by getShowTime, in place of [@]
                    // and [%]. For example, range 60 to 3600 with "01", "30", "00" gives 5400 and
                    // shows the alert.
                    if ((time <= msg.range.end) && (time >= msg.range.start)) {
                        // Writes into the item's own list, so the new value stays on the item
                        // bound to this row.
                        msg.setValue.set(0, time);
                    } else {
                        AlertToast.showAlert(activity, activity.getString(R.string.linage_delay_limit)
                                .replace("[@]", getShowTime(msg.range.start))
                                .replace("[%]", getShowTime(msg.range.end)));
                    }
                    // Runs in both cases so the row text matches the stored value.
                    setShowTime(msg);
                }
            }
        };

        CustomWheelViewHelper.showCustomWheelDialog(activity, msg.title, list, dialogListener);
    }
}
