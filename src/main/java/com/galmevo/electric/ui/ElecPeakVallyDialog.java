/*
 * Dialog with four wheel pickers for the start and end time of day of one power period. The
 * builder stores the initial hours and minutes and the button handlers. getContentView later
 * creates the wheels and preselects them from those stored values. Each finished wheel change
 * writes its value back into the matching field. getStartTime and getEndTime combine the fields
 * into minutes since midnight for the confirm handler to read. The setters must run before the
 * view is built to affect the initial selection.
 */
package com.galmevo.electric.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.electric.R;
import com.galmevo.view.custom.CustomWheelView;
import com.galmevo.view.dialog.fragment.BaseDialogFragment;

import java.util.List;

public class ElecPeakVallyDialog extends BaseDialogFragment
        implements CustomWheelView.OnValueChangeFinishListener {
    /**
     * Wheels exist only after getContentView has run; onValueChange compares incoming wheels
     * against them.
     */
    private CustomWheelView mCwvStartHour = null;
    private CustomWheelView mCwvStartMinute = null;
    private CustomWheelView mCwvEndHour = null;
    private CustomWheelView mCwvEndMinute = null;
    // 开始小时
    private int mStartHour = 0;
    // 开始分钟
    private int mStartMinute = 0;
    // 结束小时
    private int mEndHour = 0;
    // 结束分钟
    private int mEndMinute = 0;
    // Wheel控件显示的item数
    private int mVisibleItemCount = 5;

    /**
     * Builds the dialog with the given start and end preselected and five visible rows. The cancel
     * button has no handler, and the confirm button runs positiveListener.
     */
    public static ElecPeakVallyDialog buildElecPeakValleyDialog(@NonNull BaseFragment bsPage,
                                                                @NonNull String title,
                                                                int startHour, int startMinute,
                                                                int endHour, int endMinute,
                                                                View.OnClickListener positiveListener) {
        ElecPeakVallyDialog dialog = new ElecPeakVallyDialog();
        dialog.setStartTime(startHour, startMinute);
        dialog.setEndTime(endHour, endMinute);
        dialog.setTitle(title);
        dialog.setVisibleItemCount(5);
        dialog.setNegativeMsg(R.string.bsvw_comm_cancel, null);
        dialog.setPositiveMsg(R.string.bsvw_comm_ok, positiveListener);
        return dialog;
    }

    /**
     * 初始化CustomWheelView界面和数据
     */
    private void initCustomWheelViewData() {
        // Hour and minute lists fill the wheels, and the max value is the list size minus one, so
        // every entry is reachable.
        List<String> hourDatas = UiUtils.TimeEnh.getHours(false);
        mCwvStartHour.setDisplayedValues(hourDatas.toArray(new String[hourDatas.size()]));
        mCwvStartHour.setMaxValue(hourDatas.size() - 1);
        // Preselection passes the decimal text of the stored value, for example "7" for hour 7.
        mCwvStartHour.setContentValue(String.valueOf(mStartHour));
        mCwvStartHour.setItemLabel(ThemeManager.getString(R.string.fmwk_timeformat_hour));
        mCwvStartHour.setMiddSignEnable(true);
        // This dialog listens on every wheel, so each finished change lands in onValueChange.
        mCwvStartHour.setOnValueChangeFinishListener(this);
        mCwvStartHour.setVisibility(View.VISIBLE);
        mCwvStartHour.setNormalLineColor(Color.GRAY);
        mCwvStartHour.setNormalTextColor(Color.BLACK);
        mCwvStartHour.setNormalLabelColor(Color.BLACK);

        List<String> minuteData = UiUtils.TimeEnh.getMinutes(false);
        mCwvStartMinute.setDisplayedValues(minuteData.toArray(new String[minuteData.size()]));
        mCwvStartMinute.setMaxValue(minuteData.size() - 1);
        mCwvStartMinute.setContentValue(String.valueOf(mStartMinute));
        mCwvStartMinute.setItemLabel(ThemeManager.getString(R.string.fmwk_timeformat_min));
        mCwvStartMinute.setMiddSignEnable(true);
        mCwvStartMinute.setOnValueChangeFinishListener(this);
        mCwvStartMinute.setVisibility(View.VISIBLE);
        mCwvStartMinute.setNormalLineColor(Color.GRAY);
        mCwvStartMinute.setNormalTextColor(Color.BLACK);
        mCwvStartMinute.setNormalLabelColor(Color.BLACK);

        // The end wheels repeat the start setup with their own lists and stored values.
        hourDatas = UiUtils.TimeEnh.getHours(false);
        mCwvEndHour.setDisplayedValues(hourDatas.toArray(new String[hourDatas.size()]));
        mCwvEndHour.setMaxValue(hourDatas.size() - 1);
        mCwvEndHour.setContentValue(String.valueOf(mEndHour));
        mCwvEndHour.setItemLabel(ThemeManager.getString(R.string.fmwk_timeformat_hour));
        mCwvEndHour.setMiddSignEnable(true);
        mCwvEndHour.setOnValueChangeFinishListener(this);
        mCwvEndHour.setVisibility(View.VISIBLE);
        mCwvEndHour.setNormalLineColor(Color.GRAY);
        mCwvEndHour.setNormalTextColor(Color.BLACK);
        mCwvEndHour.setNormalLabelColor(Color.BLACK);

        minuteData = UiUtils.TimeEnh.getMinutes(false);
        mCwvEndMinute.setDisplayedValues(minuteData.toArray(new String[minuteData.size()]));
        mCwvEndMinute.setMaxValue(minuteData.size() - 1);
        mCwvEndMinute.setContentValue(String.valueOf(mEndMinute));
        mCwvEndMinute.setItemLabel(ThemeManager.getString(R.string.fmwk_timeformat_min));
        mCwvEndMinute.setMiddSignEnable(true);
        mCwvEndMinute.setOnValueChangeFinishListener(this);
        mCwvEndMinute.setVisibility(View.VISIBLE);
        mCwvEndMinute.setNormalLineColor(Color.GRAY);
        mCwvEndMinute.setNormalTextColor(Color.BLACK);
        mCwvEndMinute.setNormalLabelColor(Color.BLACK);
    }

    /**
     * 初始化CustomWheelView的属性
     */
    private void initSelfCustomWheelView(CustomWheelView wheelView) {
        // Shared look for all four wheels: the row count comes from mVisibleItemCount, and the row
        // height is 1.5 times the text size, so a size of 40 gives rows of 60.
        int textSize = ThemeManager.getDimens(R.dimen.bsvw_font_biggest);
        wheelView.setWheelStyle(true);
        wheelView.setWrapSelectorWheel(false);
        wheelView.setEnableItemOffset(true);
        wheelView.setWheelItemCount(mVisibleItemCount);
        wheelView.setNormalTextSize(textSize);
        wheelView.setItemHeight((int)(textSize * 1.5f));
        wheelView.setBackgroundColor(ThemeManager.getColor(mColorBgRid));
    }

    @Override
    protected View getContentView(LayoutInflater inflsater, ViewGroup container) {
        LinearLayout view = (LinearLayout) inflsater.inflate(R.layout.elec_dialog_peak_valley, null);
        view.setBackgroundColor(ThemeManager.getColor(mColorBgRid));
        view.setClickable(true);
        // Each wheel is looked up by id and used without a null check, so all four ids must exist
        // in this layout.
        mCwvStartHour = (CustomWheelView) view.findViewById(R.id.cwv_elec_start_hour);
        mCwvStartMinute = (CustomWheelView) view.findViewById(R.id.cwv_elec_start_minute);
        mCwvEndHour = (CustomWheelView) view.findViewById(R.id.cwv_elec_end_hour);
        mCwvEndMinute = (CustomWheelView) view.findViewById(R.id.cwv_elec_end_minute);

        // Style is applied to each wheel before its data, so setVisibleItemCount must be called
        // before the view is built.
        initSelfCustomWheelView(mCwvStartHour);
        initSelfCustomWheelView(mCwvStartMinute);
        initSelfCustomWheelView(mCwvEndHour);
        initSelfCustomWheelView(mCwvEndMinute);
        initCustomWheelViewData();
        return view;
    }

    /**
     * 获取选择时结束的时间（分钟）
     *
     * @return 结束时间，单位为分钟
     */
    public int getEndTime() {
        // Combines the end fields into minutes since midnight: 6 and 30 give 390.
        return mEndHour * 60 + mEndMinute;
    }

    /**
     * 设置选择的结束时间
     *
     * @param endHour 结束时
     * @param endMinute 结束分
     */
    public void setEndTime(int endHour, int endMinute) {
        // Only stores the values; wheels that are already built do not move.
        mEndHour = endHour;
        mEndMinute = endMinute;
    }

    /**
     * 获取选择时开始的时间（分钟）
     *
     * @return 开始时间，单位为分钟
     */
    public int getStartTime() {
        // Same for the start: 22 and 5 give 1325.
        return mStartHour * 60 + mStartMinute;
    }

    /**
     * 设置选择的开始时间
     *
     * @param startHour 开始时
     * @param startMinute 开始分
     */
    public void setStartTime(int startHour, int startMinute) {
        mStartHour = startHour;
        mStartMinute = startMinute;
    }

    /**
     * 设置Wheel控件显示的数据条数
     *
     * @param count 显示数
     */
    public void setVisibleItemCount(int count) {
        mVisibleItemCount = count;
    }

    @Override
    protected boolean initArguments(@NonNull Bundle bundle) {
        // Nothing is read from the bundle; all state comes from the setters.
        return true;
    }

    @Override
    public void onValueChange(CustomWheelView wheelView, int value) {
        // The wheel value is stored directly as the hour or minute, so position n in each list
        // must stand for n; a wheel not among the four is ignored.
        if(mCwvStartHour.equals(wheelView)) {
            mStartHour = value;
        } else if(mCwvStartMinute.equals(wheelView)) {
            mStartMinute = value;
        } else if(mCwvEndHour.equals(wheelView)) {
            mEndHour = value;
        } else if(mCwvEndMinute.equals(wheelView)) {
            mEndMinute = value;
        }
    }
}
