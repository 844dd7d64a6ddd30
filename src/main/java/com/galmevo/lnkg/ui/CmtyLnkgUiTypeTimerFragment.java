/*
 * Edits one time of day, a start–end period with repeat days, or a start–end period without
 * repeat, and hands the edited numbers back to the caller. A TimerPageParam from buildPageParam
 * carries start and end as minutes of the day, a week value and a style. showThisPage passes it
 * with a config name, and initField reads both back. refreshPageUi rebuilds all rows from the
 * param each time it runs. Tapping a time row opens an hour/minute wheel dialog, and changing
 * repeat days goes through weekItemClickListener; both write into the param and then refresh. Save
 * packs only the fields the style uses into an integer list.
 */
package com.galmevo.lnkg.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.view.View;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.lnkg.R;
import com.galmevo.view.custom.CommWeekSetAttacher;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.data.SimpleLineData;
import com.galmevo.view.recyview.data.SimpleNextData;
import com.galmevo.view.recyview.data.SimpleRepeatData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.tools.system.SysUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 时间点与时间段页面
 */
public class CmtyLnkgUiTypeTimerFragment extends BaseListFragment {

    /**
     * The page style picks which rows are shown and which fields the save button returns.
     */
    public static final int STYLE_POINT_TIMER = 1;              //定时点
    public static final int STYLE_PERIOD_TIMER = 2;             //时间段
    public static final int STYLE_NO_REPEAT_TIMER = 3;          //时间段-不重复

    /**
     * The dialog style picks which field the wheel dialog reads and writes; TIME and START both
     * map to startTime.
     */
    private static final int STYLE_DIALOG_TIME = 1;             //定时点弹窗
    private static final int STYLE_DIALOG_START = 2;            //开始时间弹窗
    private static final int STYLE_DIALOG_END = 3;              //结束时间弹窗

    private static final String KEY_PAGE_PARAM = "utf.k.param";

    private TimerPageParam mPageParam;
    private String mConfigName;

    public static TimerPageParam buildPageParam(int startTime, int endTime, int week, int style) {
        TimerPageParam timerParam = new TimerPageParam();
        timerParam.startTime = startTime;
        timerParam.endTime = endTime;
        timerParam.week = week;
        timerParam.style = style;
        return timerParam;
    }

    /**
     * Built anew on every refresh so it shows the current week value, and it shares the one week
     * listener.
     */
    private SimpleRepeatData buildRepeatData() {
        SimpleRepeatData rData = new SimpleRepeatData();
        rData.week = mPageParam.week;
        rData.title = ThemeManager.getString(R.string.bsvw_comm_repeat);
        rData.weekItemClickListener = weekItemClickListener;
        rData.styleWhite = true;
        return rData;
    }

    private CommWeekSetAttacher.OnWeekItemClickListener weekItemClickListener = new
            CommWeekSetAttacher.OnWeekItemClickListener() {
                @Override
                public void itemClick(int week) {
                    // This stores the new week value and rebuilds the rows so the week summary
                    // shows it. It is read again when saving.
                    mPageParam.week = week;
                    refreshPageUi();
                }
            };

    /**
     * 该界面需要结果返回
     */
    public static void showThisPage(@NonNull BaseFragment curr, TimerPageParam pageParam,
                                    String config, int requestCode) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("bf.k.st", true);
        bundle.putString("k.ui_type.config", config);
        bundle.putSerializable(KEY_PAGE_PARAM, pageParam);
        SimpleActivity.startFragmentForResult(curr, CmtyLnkgUiTypeTimerFragment.class, bundle, requestCode);
    }

    @Override
    protected void initField() {
        mConfigName = mExtra.getString("k.ui_type.config");
        mPageParam = (TimerPageParam) mExtra.getSerializable(KEY_PAGE_PARAM);

        // The period and no-repeat styles share the period title; every other style gets the point
        // title. No title is set when the param is missing.
        if (mPageParam != null && mShowTitle) {
            if (mPageParam.style == STYLE_PERIOD_TIMER
                    || mPageParam.style == STYLE_NO_REPEAT_TIMER) {
                mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.lnkg_period_time_title));
            } else {
                mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.lnkg_point_time_title));
            }
        }

        mCtrlBarHelper.addRightTextButton(R.string.bsvw_comm_save, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order of the result list: point gives [start, week], period gives [start, end,
                // week], and no-repeat gives [start, end]. For example, a period from 8:30 to
                // 17:00 gives [510, 1020, week]. An unknown style returns an empty list.
                ArrayList<Integer> arrayList = new ArrayList<>(3);
                switch (mPageParam.style) {
                    case STYLE_POINT_TIMER:
                        arrayList.add(mPageParam.startTime);
                        arrayList.add(mPageParam.week);
                        break;
                    case STYLE_PERIOD_TIMER:
                        arrayList.add(mPageParam.startTime);
                        arrayList.add(mPageParam.endTime);
                        arrayList.add(mPageParam.week);
                        break;
                    case STYLE_NO_REPEAT_TIMER:
                        arrayList.add(mPageParam.startTime);
                        arrayList.add(mPageParam.endTime);
                        break;
                }
                Intent intent = new Intent();
                intent.putIntegerArrayListExtra("k.ui_type.list", arrayList);
                intent.putExtra("k.ui_type.config", mConfigName);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    protected boolean initDatas() {
        // There is nothing to load, so the page always continues.
        return true;
    }

    @Override
    protected void initView() {
        super.initView();
        // Draws divider lines between rows in the given colour.
        SimpleItemDecoration decoration = new SimpleItemDecoration(getContext());
        decoration.setLineColor(ThemeManager.getColor(R.color.comm_black_20));
        setItemDecoration(decoration);
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();

        List<BaseHolderData> holderDatas = new ArrayList<>();
        SimpleNextData nextData = null;
        // The point style gives a time row, a white spacer and the repeat row; period gives start
        // and end rows, a spacer and the repeat row; no-repeat gives only start and end rows. An
        // unknown style empties the list.
        switch (mPageParam.style) {
            case STYLE_POINT_TIMER:
                nextData = new SimpleNextData();
                nextData.title = ThemeManager.getString(R.string.lnkg_point_time);

                String week = UiUtils.TimeEnh.getShortWeek(mPageParam.week);
                // An empty short-week text falls back to the no-repeat label.
                if (SysUtils.Text.isEmpty(week)) {
                    week = ThemeManager.getString(R.string.lnkg_no_repeat);
                }

                nextData.richDesc = new SpannableString(week);
                nextData.rightDesc = SysUtils.Time.getFormatTime(mPageParam.startTime);
                // Every time row uses the same listener, which tells the rows apart by their title
                // text.
                nextData.mItemClickListener = mItemClickListener;
                holderDatas.add(nextData);
                SimpleLineData lineData = new SimpleLineData();
                lineData.setBgColorRid(R.color.comm_white);
                holderDatas.add(lineData);
                SimpleRepeatData rData = buildRepeatData();
                holderDatas.add(rData);
                break;
            case STYLE_PERIOD_TIMER:
                nextData = new SimpleNextData();
                nextData.title = ThemeManager.getString(R.string.lnkg_start_time);
                nextData.rightDesc = SysUtils.Time.getFormatTime(mPageParam.startTime);
                nextData.mItemClickListener = mItemClickListener;
                holderDatas.add(nextData);
                nextData = new SimpleNextData();
                nextData.title = ThemeManager.getString(R.string.lnkg_end_time);
                nextData.rightDesc = SysUtils.Time.getFormatTime(mPageParam.endTime);
                nextData.mItemClickListener = mItemClickListener;
                holderDatas.add(nextData);
                // lineData and rData were declared in the point case; a switch block shares one
                // scope, so here they are assigned, not declared again.
                lineData = new SimpleLineData();
                lineData.setBgColorRid(R.color.comm_white);
                holderDatas.add(lineData);
                rData = buildRepeatData();
                holderDatas.add(rData);
                break;
            case STYLE_NO_REPEAT_TIMER:
                nextData = new SimpleNextData();
                nextData.title = ThemeManager.getString(R.string.lnkg_start_time);
                nextData.rightDesc = SysUtils.Time.getFormatTime(mPageParam.startTime);
                nextData.mItemClickListener = mItemClickListener;
                holderDatas.add(nextData);
                nextData = new SimpleNextData();
                nextData.title = ThemeManager.getString(R.string.lnkg_end_time);
                nextData.rightDesc = SysUtils.Time.getFormatTime(mPageParam.endTime);
                nextData.mItemClickListener = mItemClickListener;
                holderDatas.add(nextData);
                break;
        }
        updateListDatas(holderDatas);
    }

    private IItemClickListener<BaseHolderData> mItemClickListener = new IItemClickListener<BaseHolderData>() {
        @Override
        public void onItemClick(View v, BaseHolderData holderData) {
            // The row to edit is found by comparing its title with the three label strings, so row
            // titles must stay exactly those strings; a row with any other title does nothing.
            if (holderData instanceof SimpleNextData) {
                CharSequence title = ((SimpleNextData) holderData).title;
                if (ThemeManager.getString(R.string.lnkg_point_time).equals(title)) {
                    showTimerDialog(ThemeManager.getString(R.string.lnkg_point_time), STYLE_DIALOG_TIME);
                } else if (ThemeManager.getString(R.string.lnkg_start_time).equals(title)) {
                    showTimerDialog(ThemeManager.getString(R.string.lnkg_start_time), STYLE_DIALOG_START);
                } else if (ThemeManager.getString(R.string.lnkg_end_time).equals(title)) {
                    showTimerDialog(ThemeManager.getString(R.string.lnkg_end_time), STYLE_DIALOG_END);
                }
            }
        }
    };

    private void showTimerDialog(String title, final int style) {
        // Minutes of the day are split into wheel positions: 510 becomes hour index 8 and minute
        // index 30.
        int currTime = 0;
        if (style == STYLE_DIALOG_TIME || style == STYLE_DIALOG_START) {
            currTime = mPageParam.startTime;
        } else if (style == STYLE_DIALOG_END) {
            currTime = mPageParam.endTime;
        }
        // The ids 1 and 3 are the keys later passed to getSelectedIndex to read the hour and
        // minute columns.
        WheelDialogFragment.Item item = WheelDialogFragment.buildItem(1);
        item.setDataSource(UiUtils.TimeEnh.getHours(true))
                .label(ThemeManager.getString(R.string.fmwk_timeformat_hour))
                .currentIndex(currTime / 60);
        WheelDialogFragment.Item minuteItem = WheelDialogFragment.buildItem(3);
        minuteItem.setDataSource(UiUtils.TimeEnh.getMinutes(true))
                .label(ThemeManager.getString(R.string.fmwk_timeformat_min))
                .currentIndex(currTime % 60);
        final WheelDialogFragment dialogFragment = DialogFactory.buildWheelDialog(title, null);
        dialogFragment.addItems(item, minuteItem);
        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Assumes the wheel index equals the hour or minute, so indexes 8 and 30 give 60 *
                // 8 + 30 = 510.
                int time = 60*dialogFragment.getSelectedIndex(1)+
                        dialogFragment.getSelectedIndex(3);

                if (style == STYLE_DIALOG_START || style == STYLE_DIALOG_TIME) {
                    mPageParam.startTime = time;
                } else if (style == STYLE_DIALOG_END) {
                    mPageParam.endTime = time;
                }
                refreshPageUi();
            }
        });
        // Cancel only closes the dialog and leaves the param unchanged.
        dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel);
        dialogFragment.show(this);
    }

    /**
     * 页面参数定义
     */
    public static final class TimerPageParam implements Serializable {
        /**
         * Start and end are minutes since midnight, as split and rebuilt by showTimerDialog. week
         * is shown in the repeat row and returned as is, and style holds one of the STYLE_*_TIMER
         * values.
         */
        private int startTime;
        private int endTime;
        private int week;
        private int style;

        private TimerPageParam() {
        }
    }
}
