/*
 * Timer row that keeps two values in one data object: slot 0 is a time of day in minutes and slot
 * 1 is a week value. Tapping the time view opens a two-wheel hour and minute dialog, and tapping
 * the week view opens a weekday dialog. Both dialogs are shown through the fragment held by the
 * data. Confirming either dialog writes the result into its slot of the data bound at that moment
 * and refreshes only the matching label.
 */
package com.galmevo.lnkg.ui.module.data.uitype;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.lnkg.R;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.WeekChoseDialogFragment;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.Locale;

public class CmtyTpUiTypeTimerData extends CmtyTpBaseUiTypeData{
    /**
     * These are slot indices into the data's value array, used for both reading and writing.
     */
    private static final int IDX_TIMER = 0;
    private static final int IDX_WEEK = 1;

    public CmtyTpUiTypeTimerData(@NonNull BaseFragment bsFragment) {
        super(bsFragment);
    }

    @Override
    public int getLayoutId() {
        return R.layout.lnkg_item_tp_ui_type_timer;
    }

    public static class CmtyTpUiTypeTimerHolder extends CmtyTpBaseUiTypeHolder<CmtyTpUiTypeTimerData> implements View.OnClickListener{
        private View mViewTimer = findViewById(R.id.cmty_tp_item_timer);
        private View mViewWeek = findViewById(R.id.cmty_tp_item_week);
        private TextView mTvTimerDesc = findViewById(R.id.cmty_tp_item_ui_type_desc_time);
        private TextView mTvWeekDesc = findViewById(R.id.cmty_tp_item_ui_type_desc_week);

        public CmtyTpUiTypeTimerHolder(View itemView) {
            super(itemView);
            mViewTimer.setOnClickListener(this);
            mViewWeek.setOnClickListener(this);
        }

        /**
         * Wheel item ids 1 and 2 are the keys the confirm handler later uses to read the chosen
         * hour and minute. The stored minutes are split into wheel indices; for example, 510 gives
         * hour index 8 and minute index 30.
         */
        private WheelDialogFragment buildTimeDialog(String title, int currentTimeVal) {
            WheelDialogFragment timeSelectorDialog = DialogFactory.buildWheelDialog(title, null);

            WheelDialogFragment.Item hourItem = WheelDialogFragment.buildItem(1);
            hourItem.label(ThemeManager.getString(com.galmevo.base.R.string.fmwk_timeformat_hour))
                    .setDataSource(UiUtils.TimeEnh.getHours(true));
            hourItem.currentIndex(currentTimeVal / 60);
            timeSelectorDialog.addItems(hourItem);

            WheelDialogFragment.Item minItem = WheelDialogFragment.buildItem(2);
            minItem.label(ThemeManager.getString(com.galmevo.base.R.string.fmwk_timeformat_min))
                    .setDataSource(UiUtils.TimeEnh.getMinutes(true));
            minItem.currentIndex(currentTimeVal % 60);
            timeSelectorDialog.addItems(minItem);
            return timeSelectorDialog;
        }

        /**
         * Produces zero-padded hours and minutes. For example, 510 becomes "08:30" and 65 becomes
         * "01:05".
         */
        private String getTimeDesc(int time) {
            String hour = String.format(Locale.getDefault(), "%02d", (time / 60));
            String mins = String.format(Locale.getDefault(), "%02d", (time % 60));
            return hour + ":" + mins;
        }

        /**
         * An empty short-week description falls back to the execute-once text.
         */
        private String getWeekDesc(int weeks) {
            String weekDesc = UiUtils.TimeEnh.getShortWeek(weeks);
            return SysUtils.Text.isEmpty(weekDesc) ? ThemeManager.getString(R.string.lnkg_execute_once) : weekDesc;
        }

        /**
         * Returns 0 when the text is not an integer, after printing the error, so an unreadable
         * wheel value counts as zero.
         */
        private int parse(String val) {
            int v = 0;
            try {
                v = Integer.valueOf(val);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return v;
        }

        private void showTimeSelector(BaseFragment bsFragment, int currentTimeValue) {
            final WheelDialogFragment wheelDialogFragment = buildTimeDialog(
                    ThemeManager.getString(R.string.fmwk_timeformat_time), currentTimeValue);
            wheelDialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Bound data is read at confirm time rather than captured, so the result goes
                    // to the item bound when OK is pressed. If none is bound, nothing is saved.
                    CmtyTpUiTypeTimerData data = getBindData();
                    if (data == null) {
                        return;
                    }

                    String hours = wheelDialogFragment.getSelectedValue(1);
                    String mins = wheelDialogFragment.getSelectedValue(2);
                    // For example, hours "08" and minutes "30" give 8 * 60 + 30 = 510.
                    int selectedTimeInt = parse(hours) * 60 + parse(mins);
                    data.setValueByIdx(IDX_TIMER, selectedTimeInt);
                    mTvTimerDesc.setText(getTimeDesc(selectedTimeInt));
                }
            });
            wheelDialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel);
            wheelDialogFragment.show(bsFragment);
        }

        private void showWeekSelector(BaseFragment bsFragment, int currentWeekValue) {
            // 显示星期选择
            final WeekChoseDialogFragment weekChoseDialogFragment = DialogFactory.buildWeekChoseDialog(currentWeekValue);
            weekChoseDialogFragment.setTitle(ThemeManager.getString(R.string.lnkg_repeat_week));
            weekChoseDialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CmtyTpUiTypeTimerData data = getBindData();
                    if (data == null) {
                        return;
                    }
                    // The value is stored as returned by the dialog and described with the same
                    // getWeekDesc used on bind.
                    int selectedWeek = weekChoseDialogFragment.getWeekValue();
                    data.setValueByIdx(IDX_WEEK, selectedWeek);
                    mTvWeekDesc.setText(getWeekDesc(selectedWeek));
                }
            });
            weekChoseDialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel);
            weekChoseDialogFragment.show(bsFragment);
        }

        @Override
        public void onBindView(CmtyTpUiTypeTimerData data, int position) {
            super.onBindView(data, position);
            // Clears any click listener on the whole row, so only the time and week views react to
            // taps.
            itemView.setOnClickListener(null);

            // Both labels are filled from the stored slots on every bind; after a confirmation the
            // dialogs update them directly.
            mTvTimerDesc.setText(getTimeDesc(data.getValueById(IDX_TIMER)));
            mTvWeekDesc.setText(getWeekDesc(data.getValueById(IDX_WEEK)));
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();

            CmtyTpUiTypeTimerData data = getBindData();
            if (data == null) {
                return;
            }

            // Dispatches on the clicked view's id, and the current slot value seeds each dialog.
            if (id == R.id.cmty_tp_item_timer) {
                // 弹滚轮选择时间的对话框
                showTimeSelector(data.mBsFragment, data.getValueById(IDX_TIMER));

            } else if (id == R.id.cmty_tp_item_week) {
                // 显示星期选择
                showWeekSelector(data.mBsFragment, data.getValueById(IDX_WEEK));
            }
        }
    }
}
