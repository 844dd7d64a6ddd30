/*
 * Page for choosing a start and end time, stored as minutes since midnight in the shared int
 * array, plus a repeat week value when opened in week style. Clicks on the start or end rows open
 * a two-column wheel dialog, and the week row opens a week chooser. Each positive button writes
 * straight into mTimeData and refreshes the matching text. Because mTimeData is the same array as
 * mData, the base save button returns these edits once checkData has rejected equal start and end
 * times.
 */
package com.galmevo.lnkg.ui.module.data.uitype.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.lnkg.R;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.WeekChoseDialogFragment;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.Locale;

public class CmtyTpTimeSelectFragment extends CmtyTpBaseFragment {
    /**
     * Required array lengths: start and end only, or start, end and week in week style; initDatas
     * rejects any other length.
     */
    private static final int MIN_DATA_LENGTH = 2;
    private static final int MIN_WEEK_DATA_LENGTH = 3;

    private static final String KEY_WEEK_STYLE = "key.tp.select.week";

    private static final int IDX_START_TIME = 0;
    private static final int IDX_END_TIME = 1;
    private static final int IDX_WEEK = 2;

    /**
     * Same array object as mData, not a copy, so writes here end up in the saved result.
     */
    private int[] mTimeData;
    private boolean mWeekStyle;

    private TextView mTvTimeStartDesc;
    private TextView mTvTimeStopDesc;
    private TextView mTvTimeWeekDesc;

    private View mWeekContainer;

    public static void showThisPage(@NonNull BaseFragment from, int[] data, int requestCode,
            boolean isWeekStyle) {
        Bundle args = new Bundle();
        args.putIntArray(KEY_TP_DATA, data);
        args.putBoolean(KEY_WEEK_STYLE, isWeekStyle);
        SimpleActivity.startFragmentForResult(from, CmtyTpTimeSelectFragment.class,
                args, requestCode);
    }

    /**
     *  @desc 选择开始时间和结束时间
     */
    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        // Start and end rows share the time dialog and differ only by isStartTime; the week row
        // opens its own selector and leaves showDialog false.
        boolean showDialog = false;
        boolean isStartTime = true;
        int id = v.getId();
        if (id == R.id.cmty_rel_tp_time_start) {
            showDialog = true;
        } else if (id == R.id.cmty_rel_tp_time_end) {
            isStartTime = false;
            showDialog = true;
        } else if (id == R.id.cmty_rel_tp_time_week) {
            showWeekSelector(this);
        }

        if (showDialog) {
            showTimeDialog(isStartTime);
        }
    }

    @Override
    protected boolean checkData() {
        // Only exact equality is refused; an end time earlier than the start, such as 22:00 to
        // 06:00, is accepted.
        if (mTimeData[IDX_START_TIME] == mTimeData[IDX_END_TIME]) {
            showAlert(ThemeManager.getString(R.string.lnkg_modl_set_none_same_time));
            return false;
        }
        return true;
    }

    @Override
    protected int getCorrectDataLength() {
        return mWeekStyle ? MIN_WEEK_DATA_LENGTH : MIN_DATA_LENGTH;
    }

    @Override
    protected void initField() {
        super.initField();
        mTimeData = mData;
        // Defaults to false, giving the two-entry layout without the week row.
        mWeekStyle = mExtra.getBoolean(KEY_WEEK_STYLE, false);
    }

    @Override
    protected void initView() {
        super.initView();

        // Registers the three rows whose ids baseViewOnClickListerCallBack switches on.
        setOnClickListener(findViewById(R.id.cmty_rel_tp_time_start));
        setOnClickListener(findViewById(R.id.cmty_rel_tp_time_end));
        setOnClickListener(findViewById(R.id.cmty_rel_tp_time_week));

        mTvTimeStartDesc = (TextView) findViewById(R.id.cmty_tp_item_ui_type_desc_start);
        mTvTimeStopDesc = (TextView) findViewById(R.id.cmty_tp_item_ui_type_desc_end);
        mTvTimeWeekDesc = (TextView) findViewById(R.id.cmty_tp_item_ui_type_desc_week);

        mWeekContainer = findViewById(R.id.cmty_lil_container_week);
        // The week row is hidden unless in week style, matching the shorter array used then.
        mWeekContainer.setVisibility(mWeekStyle ? View.VISIBLE : View.GONE);

        refreshStartTimeDesc();
        refreshEndTimeDesc();
        refreshWeekDesc();
        setTitle(R.string.lnkg_modl_set_period_time);
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.lnkg_layout_tp_select_time);
    }

    /**
     *  @desc 将数字转换为时间字符串
     *  @param  input 输入数字
     *  @return 时间字符串
     */
    private static String getFormatTime(int input) {
        // Zero-pads to two digits, so 5 becomes "05" and 12 stays "12".
        return String.format(Locale.getDefault(), "%02d", input);
    }

    /**
     *  @desc 将时间分割为format hh:mm
     *  @param  time输入时间
     *  @return hh:mm
     */
    public String formatTimeDesc(int time) {
        // Example: 510 minutes gives hour 8 and minute 30, shown as "08:30".
        int hour = time / 60;
        int minute = time % 60;
        return getFormatTime(hour) + ":" + getFormatTime(minute);
    }

    private void refreshStartTimeDesc() {
        mTvTimeStartDesc.setText(formatTimeDesc(mTimeData[IDX_START_TIME]));
    }

    private void refreshEndTimeDesc() {
        mTvTimeStopDesc.setText(formatTimeDesc(mTimeData[IDX_END_TIME]));
    }

    private void refreshWeekDesc() {
        // Without week style the array may have only two entries, so index 2 must not be read.
        if (!mWeekStyle) {
            return;
        }
        mTvTimeWeekDesc.setText(getWeekDesc(mTimeData[IDX_WEEK]));
    }

    private String getWeekDesc(int weekValue) {
        String shortWeek = UiUtils.TimeEnh.getShortWeek(weekValue);
        // When the helper returns an empty text for this value, the execute-once string is shown
        // instead.
        shortWeek = SysUtils.Text.isEmpty(shortWeek) ?
                ThemeManager.getString(R.string.lnkg_execute_once) : shortWeek;
        return shortWeek;
    }

    /**
     *  @desc 选择时间格式
     *  @param  isStartTime判断是否为  起始时间
     */
    private void showTimeDialog(final boolean isStartTime) {
        String title = getStringSafely(isStartTime ?
                R.string.lnkg_modl_set_time_start : R.string.lnkg_modl_set_time_end);
        int timeValue = isStartTime ? mTimeData[IDX_START_TIME] : mTimeData[IDX_END_TIME];

        final WheelDialogFragment dialogFragment = DialogFactory.buildWheelDialog(title, null);
        WheelDialogFragment.Item hItem = WheelDialogFragment.buildItem(1);
        hItem.label(ThemeManager.getString(com.galmevo.base.R.string.fmwk_timeformat_hour))
                .setDataSource(UiUtils.TimeEnh.getHours(true));
        // The wheels are positioned using the hour and minute values directly as indices, so 510
        // selects index 8 and index 30.
        hItem.currentIndex(timeValue / 60);

        dialogFragment.addItems(hItem);

        WheelDialogFragment.Item item = WheelDialogFragment.buildItem(2);
        item.label(ThemeManager.getString(com.galmevo.base.R.string.fmwk_timeformat_min))
                .setDataSource(UiUtils.TimeEnh.getMinutes(true));
        item.currentIndex(timeValue % 60);

        dialogFragment.addItems(item);
        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Item ids 1 and 2 given to buildItem are the keys used here to read the hour and
                // minute back.
                String hour = dialogFragment.getSelectedValue(1);
                String min = dialogFragment.getSelectedValue(2);
                // Example: "08" and "30" give 8 * 60 + 30 = 510; a value that fails to parse
                // counts as 0.
                int time = parse(hour) * 60 + parse(min);
                if (isStartTime) {
                    mTimeData[IDX_START_TIME] = time;
                    refreshStartTimeDesc();
                }
                else {
                    mTimeData[IDX_END_TIME] = time;
                    refreshEndTimeDesc();
                }
            }
        });

        // Cancelling leaves mTimeData unchanged.
        dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel);
        dialogFragment.show(this);
    }

    /**
     *  @desc 选择重复的星期
     *  @param  from跳转的页面对象
     */
    private void showWeekSelector(final BaseFragment from) {
        final WeekChoseDialogFragment weekChoseDialogFragment =
                DialogFactory.buildWeekChoseDialog(mTimeData[IDX_WEEK]);
        weekChoseDialogFragment.setTitle(ThemeManager.getString(R.string.lnkg_repeat_week));
        weekChoseDialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen week value replaces index 2 as is; this dialog opens from the week
                // row, which is visible only in week style.
                mTimeData[IDX_WEEK] = weekChoseDialogFragment.getWeekValue();
                refreshWeekDesc();
            }
        });
        weekChoseDialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel);
        weekChoseDialogFragment.show(from);
    }

    private int parse(String num) {
        // Integer.valueOf throws NumberFormatException for null or non-numeric text; that is
        // caught and 0 is returned.
        try{
            return Integer.valueOf(num);
        }catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
}
