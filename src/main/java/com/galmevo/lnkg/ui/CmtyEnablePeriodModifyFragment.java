/*
 * Edits one execution period of a linkage rule using four wheels for start and end hour and
 * minute, with times kept as minutes since midnight. initField reads the rule uid, the
 * add-or-modify flag and a cache id. initDatas loads the period parked under that id in
 * LnkgCacheManager and seeds the start and end minutes, which initView splits across the wheels.
 * On OK the chosen times are checked against the rule's period schedule: in add mode the period is
 * attached only if it does not conflict, and in modify mode its old slot is removed first so it
 * cannot clash with itself. A successful OK and Back both drop the cached period.
 */
package com.galmevo.lnkg.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.lnkg.R;
import com.galmevo.lnkg.parse.LnkgCustomRule;
import com.galmevo.lnkg.parse.LnkgEnablePeriod;
import com.galmevo.lnkg.ui.helper.CommLnkgData;
import com.galmevo.lnkg.ui.helper.LnkgCacheManager;
import com.galmevo.lnkg.ui.helper.LnkgPeriodSchedule;
import com.galmevo.view.custom.CustomWheelView;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.List;

/**
 * 社区版联动执行时间段修改界面
 */
public class CmtyEnablePeriodModifyFragment extends BaseFragment {
    /**
     * 默认开始结束时间, 0 点到	23. 59
     */
    private static final int DEF_TIME_START_MINUTE = 0;
    /**
     * 23:59 as minutes: 24 * 60 - 1 = 1439; used when the cached period has no times.
     */
    private static final int DEF_TIME_END_MINUTE = 24 * 60 - 1;

    /**
     * Bundle key for the cache id, written by showThisPage and read in initField.
     */
    private static final String KEY_ENABLE_PERIOD_ID = "k.epf.pid";

    /**
     * 开始/结束的小时、分钟选择控件, 开始/结束时间显示文本, 确定按钮
     */
    private CustomWheelView mCwvStartHour;
    private CustomWheelView mCwvStartMinute;
    private CustomWheelView mCwvEndHour;
    private CustomWheelView mCwvEndMinute;
    private TextView mTxtStartTime;
    private TextView mTxtEndTime;
    private Button mBtnOk;

    /**
     * 开始时间: 分钟, 8 * 60 + 30 代表 08:30
     * 结束时间: 分钟
     */
    private int mTimeStart = DEF_TIME_START_MINUTE;
    /**
     * Replaced in initDatas when the cached period carries at least two values.
     */
    private int mTimeEnd = DEF_TIME_END_MINUTE;

    /**
     * 联动uid, 联动修改方式
     */
    private long mLnkgUid = 0;
    /**
     * Compared with CommLnkgData.ACTION_ADD on OK to choose between the add and modify branches;
     * the list page sends 1 to add and 2 to edit.
     */
    private int mLnkgAction = 1;

    /** 缓存的LnkgPeriod的id */
    private int mEnablePeriodId = 0;

    /**
     * Period taken from the cache; OK writes the new times into it, and in add mode also hands it
     * to the rule.
     */
    private LnkgEnablePeriod mLnkgEnablePeriod;

    /**
     * 创建设置执行时间段界面
     * @param fragment 要创建的fragment
     * @param lnkgUid 要新增或修改时间段的联动uid
     * @param enablePeriodId enablePeriod数据的缓存id
     * @param modifyFlag 联动修改的方式, 1为新增执行时间段, 2为修改执行时间段
     */
    public static void showThisPage(@NonNull BaseFragment fragment, long lnkgUid, int enablePeriodId, int modifyFlag) {
        Bundle bundle = new Bundle();
        // 设置界面, 一定需要带标题栏
        bundle.putBoolean("bf.k.st", true);
        // The cache id, uid and action are read back under these keys in initField.
        bundle.putInt(KEY_ENABLE_PERIOD_ID, enablePeriodId);
        bundle.putLong("key.linkage.uid", lnkgUid);
        bundle.putInt("key.linkage.action", modifyFlag);
        SimpleActivity.startFragment(fragment.getContext(), CmtyEnablePeriodModifyFragment.class, bundle);
    }

    /** 设置滚轮控件的ui效果 */
    private void initSelfCustomWheelView(CustomWheelView customWheelView) {
        int normalTextSize = ThemeManager.getDimens(R.dimen.bsvw_font_biggest);
        customWheelView.setWheelStyle(true);
        customWheelView.setWrapSelectorWheel(false);
        customWheelView.setEnableItemOffset(true);
        customWheelView.setWheelItemCount(5);
        // Row height is 1.5 times the text size, so a 40 px font gives 60 px rows.
        customWheelView.setNormalTextSize(normalTextSize);
        // 更改控件的高度, 在文字大小基础上有一定的偏移
        customWheelView.setItemHeight((int)(normalTextSize * 1.5F));
        customWheelView.setNormalTextColor(0xff000000);
        // 设置标签颜色为黑色
        customWheelView.setNormalLabelColor(0xFF000000);
        customWheelView.setNormalLineColor(ThemeManager.getColor(R.color.comm_black_20));
        // 设置背景颜色为白色
        customWheelView.setBackgroundColor(0xFFFFFFFF);
    }

    /**
     * 将时间格式化后显示到开始或结束时间文本
     * @param inputTime 输入时间, 以分钟计数
     * @param isStart true为开始时间, false为结束时间
     */
    private void setTimeDesc(int inputTime, boolean isStart) {
        // Formats a minute count, for example 510 for 08:30, and writes it to the start or end
        // label.
        String timeDesc = SysUtils.Time.getFormatTime(inputTime);
        (isStart ? mTxtStartTime : mTxtEndTime).setText(timeDesc);
    }

    /*************************************************************************
     * Base相关的覆写、回调、监听接口等等, 如baseViewOnClickListerCallBack
     ************************************************************************/
    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        if (v == mBtnOk) {
            // Minutes since midnight from the wheels: hour 8 and minute 30 give 60 * 8 + 30 = 510.
            final int startTime = 60 * mCwvStartHour.getValue() + mCwvStartMinute.getValue();
            final int endTime = 60 * mCwvEndHour.getValue() + mCwvEndMinute.getValue();
            // Equal start and end are refused; a start above the end is allowed and shows as a
            // next-day period on the list page.
            if (startTime == endTime) {
                showAlert(ThemeManager.getString(R.string.lnkg_time_start_end_equals));
            } else {
                // 先判断时段是否和已有的时段冲突
                LnkgCustomRule lnkgCustomRule = (LnkgCustomRule) LnkgCacheManager.getManager().peekLnkgRule(mLnkgUid);
                // If the rule is no longer cached, nothing is saved and the page stays open.
                if (lnkgCustomRule != null) {
                    LnkgPeriodSchedule periodSchedule = lnkgCustomRule.getPeriodSchedule();

                    // The add branch checks the new times against the schedule for this week
                    // before anything is changed.
                    if (mLnkgAction == CommLnkgData.ACTION_ADD) {
                        // 新增时段, 调用冲突检测检测是否冲突
                        int localWeek = mLnkgEnablePeriod.getLocalWeek();
                        if (periodSchedule.checkPeriodConflict(localWeek, startTime, endTime)) {
                            showAlert(ThemeManager.getString(R.string.lnkg_time_conflict));
                            return;
                        }

                        // 不冲突, 才会去设置新的时间
                        mLnkgEnablePeriod.setLocalPeriodV2(startTime, endTime);
                        // Only add mode attaches the period to the rule.
                        lnkgCustomRule.addEnablePeriodV2(mLnkgEnablePeriod);
                    } else {
                        // 先从已存的时段中删出此时段, 否则会和自身冲突
                        int[] oldPeriod = mLnkgEnablePeriod.getLocalPeriod();
                        // Without a stored start and end the old slot cannot be removed, so OK
                        // does nothing.
                        if (oldPeriod == null || oldPeriod.length < 2) {
                            return;
                        }
                        int oldStartTime = oldPeriod[0];
                        int oldEndTime = oldPeriod[1];
                        int localWeek = mLnkgEnablePeriod.getLocalWeek();
                        // Removal is keyed on the old start and end, so it has to run before
                        // setLocalPeriodV2 overwrites them.
                        periodSchedule.delWeekPeriod(localWeek, oldStartTime, oldEndTime);

                        // 再次检测是否冲突
                        if (periodSchedule.checkPeriodConflict(localWeek, startTime, endTime)) {
                            showAlert(ThemeManager.getString(R.string.lnkg_time_conflict));
                            return;
                        }

                        // 不冲突, 才会去设置新的时间
                        mLnkgEnablePeriod.setLocalPeriodV2(startTime, endTime);
                    }

                    // 清除缓存的时间段
                    LnkgCacheManager.getManager().removeEnablePeriod(mEnablePeriodId);
                    // 完成后关闭当前页面
                    finish();
                }
            }
        }
    }

    /**
     * 在加载页面UI之前加载一些数据
     * @return 取到缓存的时间段时返回true, 否则返回false
     */
    @Override
    protected boolean initDatas() {
        // 从缓存中取出执行时间段
        mLnkgEnablePeriod = LnkgCacheManager.getManager().peekEnablePeriod(mEnablePeriodId);
        // 取不到时间段时返回false
        if (mLnkgEnablePeriod != null) {
            int[] period = mLnkgEnablePeriod.getLocalPeriod();
            // A period with fewer than two values keeps the defaults 0 and 1439.
            if (period != null && period.length >= 2) {
                mTimeStart = period[0];
                mTimeEnd = period[1];
            }
        }
        // False when the cache holds nothing under this id.
        return (mLnkgEnablePeriod != null);
    }

    /**
     * 初始化成员相关内容
     */
    @Override
    protected void initField() {
        if (mShowTitle) {
            mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.lnkg_effect_period));
        }

        // 联动uid
        mLnkgUid = mExtra.getLong("key.linkage.uid");
        // 联动修改方式
        mLnkgAction = mExtra.getInt("key.linkage.action");
        // 时间段的缓存id
        mEnablePeriodId = mExtra.getInt(KEY_ENABLE_PERIOD_ID);
    }

    @Override
    protected void initView() {
        mTxtStartTime = (TextView) findViewById(R.id.txt_effect_period_start);
        mTxtEndTime = (TextView) findViewById(R.id.txt_effect_period_end);

        mCwvStartHour = (CustomWheelView) findViewById(R.id.cwv_start_hour);
        mCwvStartMinute = (CustomWheelView) findViewById(R.id.cwv_start_minute);
        mCwvEndHour = (CustomWheelView) findViewById(R.id.cwv_end_hour);
        mCwvEndMinute = (CustomWheelView) findViewById(R.id.cwv_end_minute);

        mBtnOk = (Button) findViewById(R.id.btn_effect_period_ok);
        // 注册确定按钮点击事件
        setOnClickListener(mBtnOk);

        // 设置开始小时选择控件ui
        initSelfCustomWheelView(mCwvStartHour);
        // 设置补0的小时描述
        List<String> zeroSortHours = UiUtils.TimeEnh.getHours(true);
        mCwvStartHour.setDisplayedValues(zeroSortHours.toArray(new String[zeroSortHours.size()]));
        // 最大值为选项数减一
        mCwvStartHour.setMaxValue(zeroSortHours.size() - 1);
        mCwvStartHour.setItemLabel(ThemeManager.getString(R.string.fmwk_timeformat_hour));
        // Wheels are seeded from initDatas' minutes: 510 gives hour 510 / 60 = 8 and minute 510 %
        // 60 = 30.
        int startHour = mTimeStart / 60;
        mCwvStartHour.setValue(startHour);
        // Each wheel listener rebuilds the full minute count from its own new value plus the
        // sibling wheel's current value, then updates only that side's label.
        mCwvStartHour.setOnValueChangeFinishListener(new CustomWheelView.OnValueChangeFinishListener() {
            @Override
            public void onValueChange(CustomWheelView agwView, int newValue) {
                int minute = 60 * newValue + mCwvStartMinute.getValue();
                setTimeDesc(minute, true);
            }
        });

        // 设置开始分钟选择控件ui
        initSelfCustomWheelView(mCwvStartMinute);
        List<String> zeroSortMinutes = UiUtils.TimeEnh.getMinutes(true);
        mCwvStartMinute.setDisplayedValues(zeroSortMinutes.toArray(new String[zeroSortMinutes.size()]));
        mCwvStartMinute.setMaxValue(zeroSortMinutes.size() - 1);
        mCwvStartMinute.setItemLabel(ThemeManager.getString(R.string.fmwk_timeformat_min));
        int startMinute = mTimeStart % 60;
        mCwvStartMinute.setValue(startMinute);
        mCwvStartMinute.setOnValueChangeFinishListener(new CustomWheelView.OnValueChangeFinishListener() {
            @Override
            public void onValueChange(CustomWheelView agwView, int newValue) {
                int minute = 60 * mCwvStartHour.getValue() + newValue;
                setTimeDesc(minute, true);
            }
        });

        // 设置结束小时选择控件ui
        initSelfCustomWheelView(mCwvEndHour);
        zeroSortHours = UiUtils.TimeEnh.getHours(true);
        mCwvEndHour.setDisplayedValues(zeroSortHours.toArray(new String[zeroSortHours.size()]));
        mCwvEndHour.setMaxValue(zeroSortHours.size() - 1);
        mCwvEndHour.setItemLabel(ThemeManager.getString(R.string.fmwk_timeformat_hour));
        // The default end of 1439 gives hour 23 and minute 59.
        int endHour = mTimeEnd / 60;
        mCwvEndHour.setValue(endHour);
        mCwvEndHour.setOnValueChangeFinishListener(new CustomWheelView.OnValueChangeFinishListener() {
            @Override
            public void onValueChange(CustomWheelView agwView, int newValue) {
                int minute = 60 * newValue + mCwvEndMinute.getValue();
                setTimeDesc(minute, false);
            }
        });

        // 设置结束分钟选择控件ui
        initSelfCustomWheelView(mCwvEndMinute);
        zeroSortMinutes = UiUtils.TimeEnh.getMinutes(true);
        mCwvEndMinute.setDisplayedValues(zeroSortMinutes.toArray(new String[zeroSortMinutes.size()]));
        mCwvEndMinute.setMaxValue(zeroSortMinutes.size() - 1);
        mCwvEndMinute.setItemLabel(ThemeManager.getString(R.string.fmwk_timeformat_min));
        int endMinute = mTimeEnd % 60;
        mCwvEndMinute.setValue(endMinute);
        mCwvEndMinute.setOnValueChangeFinishListener(new CustomWheelView.OnValueChangeFinishListener() {
            @Override
            public void onValueChange(CustomWheelView agwView, int newValue) {
                int minute = 60 * mCwvEndHour.getValue() + newValue;
                setTimeDesc(minute, false);
            }
        });

        // Labels get their first text here; after that, the listeners update them only when a
        // wheel changes.
        setTimeDesc(mTimeStart, true);
        setTimeDesc(mTimeEnd, false);
    }

    /*************************************************************************
     * Base相关的覆写、回调、监听接口等等, 如onClick
     ************************************************************************/
    @Override
    public boolean onBackPressed() {
        // 清除缓存的时间段
        LnkgCacheManager.getManager().removeEnablePeriod(mEnablePeriodId);
        // Backing out drops the cached period without touching the rule, so a new period from the
        // add row is discarded.
        return super.onBackPressed();
    }

    /**
     * 子类必须实现setContentView或者setContentViewWithActionBar
     */
    @Override
    protected void setContent() {
        setContentView(R.layout.lnkg_fragment_effect_period);
    }
}
