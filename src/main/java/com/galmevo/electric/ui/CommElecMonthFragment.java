/*
 * Shows a device's live electricity status and its last twelve months of use. refreshPageUi
 * reloads the device, checks whether it is offline, runs a 5-second timer that asks the device to
 * refresh only while it is online, and then redraws the current power, the peak share dial, the
 * period and total use, and the month list. Kit events for the device, or for its master when it
 * is a Slave, lead to an offline check or a full redraw. When the language is Chinese and the
 * device supports peak and valley data, the dial rotates to the peak share; otherwise it spins
 * without stopping. Tapping the top area opens a statistics dialog that can clear stats, and
 * tapping a month opens CommElecDetailFragment for that month.
 */
package com.galmevo.electric.ui;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.Slave;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.electric.ElecCtrlInterface;
import com.galmevo.electric.ElectricDev;
import com.galmevo.electric.R;
import com.galmevo.electric.data.ClibElecConsume;
import com.galmevo.electric.data.ClibElecDayPeriod;
import com.galmevo.electric.data.ElectricInfo;
import com.galmevo.electric.ui.data.ElecMonthData;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.BaseRecyclerAdapter;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.LanguageManager;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * <p>
 * 用电功率界面.
 * </p>
 */
public class CommElecMonthFragment extends BaseFragment implements IItemClickListener<BaseHolderData>, KitEventHandler {
    // 用电信息定时刷新间隔
    private static final int SPACE_REFRESH_POWER = 5000;
    // 动画时间
    private static final int ANIM_TOTAL_TIME = 5000;
    /**
     * The list always shows this many months, counting back from the current one.
     */
    private static final int MAX_MONTH_NUM = 12;

    // 界面元素
    private RelativeLayout mRlElecTop = null;
    private LinearLayout mLlPower = null;
    private LinearLayout mLlPeriod = null;
    private TextView mTxtPower = null;
    private TextView mTxtPeriod = null;
    private TextView mTxtElcAmount = null;
    private ImageView mImgvRound = null;
    private TextView mTxtElcCapacity = null;

    private BaseRecyclerAdapter mRecyclerAdapter;

    private ElectricInfo mElectricInfo = null;
    private ElecCtrlInterface mElecCtrl = null;
    private BaseDev mBaseDev = null;

    /**
     * Bar height per list row: index 0 is the current month, index 1 the month before it, and so
     * on.
     */
    private int[] mEachMonthHeight = null;
    private int mChartMaxH = 0;
    private boolean mIsLanguageChinese = true;
    private Animation mRoundAnimation = null;
    private ValueAnimator mValueAnimator = null;
    private String[] mMonthDesc = null;

    /**
     * mCurPercent follows the dial as it animates, and mDestPercent is the last target, so a
     * refresh with an unchanged share does not restart the animation.
     */
    private int mCurPercent = 0;
    private int mDestPercent = 0;

    /**
     * Exists only between a start and a stop, and is cancelled while the device is offline.
     */
    private Timer mElecTimer = null;

    /**
     * Returns the leading digit by dividing by 10 until one digit is left, so 3456 gives 3; values
     * under 10, including 0, come back unchanged.
     */
    private int getHighDigit(int power) {
        while ((power/10) >= 1) {
            power = (power/10);
        }
        return power;
    }

    /**
     * 初始化当前用电量
     */
    private void initCurrentAmount() {
        ClibElecConsume total = mElectricInfo.getTotal();
        int elec = 0;
        if (total != null) {
            elec = total.getElec();
        }
        String power = BsLogicUtils.Business.formatKwh(elec);
        // The length is taken before the unit is added, so the number gets the largest font and
        // the unit one third of that size.
        int len = power.length();
        power = power + ThemeManager.getString(R.string.elec_unit_kwh);
        int textSize = ThemeManager.getDimens(R.dimen.bsvw_font_largest);

        SpannableString textSpan = new SpannableString(power);
        textSpan.setSpan(new AbsoluteSizeSpan(textSize), 0, len, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        textSpan.setSpan(new AbsoluteSizeSpan(textSize / 3), len, power.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        mTxtElcAmount.setText(textSpan);
    }

    /**
     * 初始化当前的周期用电量
     */
    private void initCurrentPeriod() {
        // Unlike the power row, the period row is always made visible.
        mLlPeriod.setVisibility(View.VISIBLE);
        ClibElecConsume period = mElectricInfo.getPeriod();
        int elec = 0;
        if (period != null) {
            elec = period.getElec();
        }
        String periodElec = BsLogicUtils.Business.formatKwh(elec);
        StringBuilder stringBuilder = new StringBuilder(periodElec).append(ThemeManager.getString(R.string.elec_unit_kwh))
                .append(">>");
        mTxtPeriod.setText(stringBuilder.toString());
    }

    /**
     * 获取当前功率
     */
    private void initCurrentPower() {
        int curPower = mElectricInfo.getCurPower();

        // Stays 0 outside the peak-valley case; initRoundAnimation then takes its spinning branch
        // and does not use the value.
        float value = 0;
        StringBuilder stringBuilder = new StringBuilder();
        // 支持峰谷信息才支持当前功率
        if (mIsLanguageChinese && mElectricInfo.isSupportPeakValley()) {
            // 支持功率查询
            if (mElectricInfo.isSupportPower()) {
                mLlPower.setVisibility(View.VISIBLE);
                stringBuilder.append(BsLogicUtils.Business.formatPowerW(curPower));
                stringBuilder.append(ThemeManager.getString(R.string.elec_unit_w));
                mTxtPower.setText(stringBuilder.toString());
            } else {
                mLlPower.setVisibility(View.INVISIBLE);
            }

            // The builder is cleared and reused for the dial caption once the power row text is
            // set.
            stringBuilder.setLength(0);
            stringBuilder.append(ThemeManager.getString(R.string.elec_peak_power));
            ClibElecDayPeriod peak = mElectricInfo.getPeak();
            int peakAmount = (peak == null ? 0 : peak.getMonthTotal());
            ClibElecDayPeriod valley = mElectricInfo.getValley();
            int valleyAmount = (valley == null ? 0 : valley.getMonthTotal());
            // The dial shows peak use as a share of peak plus valley monthly totals; peak 300 and
            // valley 100 give 300*100/400 = 75%.
            int allAmount = peakAmount + valleyAmount;

            String peakPercent = "50%";
            if (allAmount > 0) {
                float percent = peakAmount * 100.0f / allAmount;
                value = percent;
                peakPercent = BsLogicUtils.Business.formatPercentUnit(percent);
            } else {
                // With no peak or valley usage the dial sits halfway, matching the 50% text.
                value = 50.0f;
            }
            stringBuilder.append(peakPercent);
        } else {
            mLlPower.setVisibility(View.INVISIBLE);
            if (mElectricInfo.isSupportPower()) {
                stringBuilder.append(ThemeManager.getString(R.string.elec_current_power));
                stringBuilder.append("\n");
                stringBuilder.append(BsLogicUtils.Business.formatPowerW(curPower));
                stringBuilder.append(ThemeManager.getString(R.string.elec_unit_w));
            }
        }
        mTxtElcCapacity.setText(stringBuilder.toString());
        // The cast truncates, so 66.7% turns the dial to 66.
        initRoundAnimation((int)value);
    }

    private void initEachMonthHeight() {
        // Starts at the current month and steps back one month per row, so Calendar handles the
        // move into the previous year.
        Calendar calendar = Calendar.getInstance();
        for (int i = 0; i < mEachMonthHeight.length; i++) {
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int power = mElectricInfo.getMonthTotalPower(year, month);
            // Maps the leading digit to a scale from 1.0 to 1.9; 3456 gives 1 + 3/10 = 1.3.
            float percent = getHighDigit(power)/10.0f + 1.0f; // [1-2)

            // Each power decade gets its own base share of the chart height, scaled by the leading
            // digit: 3456 with mChartMaxH 200 gives 0.2*1.3*200 = 52. Anything from 100000 up is
            // fixed at 0.9 of the height.
            float height = 0.0f;
            if (power == 0) { // 为0的情况
                height = 0.0f;
            } else if (power < 1000) { // [0.1-0.2)
                height = 0.1f*percent*mChartMaxH;
            } else if (power < 10000) { // [0.2-0.4)
                height = 0.2f*percent*mChartMaxH;
            } else if (power < 100000) { // [0.4-0.8)
                height = 0.4f*percent*mChartMaxH;
            } else { // [0.9]
                height = 0.9f*mChartMaxH;
            }
            mEachMonthHeight[i] = BsLogicUtils.Business.formatPercent(height);
            calendar.add(Calendar.MONTH, -1);
        }
    }

    private void initMonthItems() {
        // The adapter is null when the layout has no RecyclerView, and then the list is skipped.
        if (null == mRecyclerAdapter) {
            return;
        }
        List<BaseHolderData> datas = new ArrayList<>(MAX_MONTH_NUM);
        int curMonth = SysUtils.Time.getCalendarField(Calendar.MONTH);
        int year = SysUtils.Time.getCalendarField(Calendar.YEAR);
        for (int i = 0; i < MAX_MONTH_NUM; i++) {
            // Walks back from the current month with wraparound: with curMonth 1 (February) and i
            // = 2, (1-2+12)%12 = 11 gives December.
            int month = (curMonth-i+MAX_MONTH_NUM)%MAX_MONTH_NUM;
            ElecMonthData monthData = new ElecMonthData(mMonthDesc[month]);
            monthData.month = month;
            monthData.year = year;
            monthData.showPeakValley = mIsLanguageChinese && mElectricInfo.isSupportPeakValley();
            // The heights were computed once in onCreate, so they are not refreshed here.
            monthData.monthHeight = mEachMonthHeight[i];
            monthData.weekPower = mElectricInfo.getWeekPower(year, month);
            monthData.power = mElectricInfo.getMonthTotalPower(year, month);
            monthData.monthPower = new ElecMonthData.MonthPower(mElectricInfo, month);
            monthData.mItemClickListener = this;
            // 一月之前的月份属于上一年
            if (month == 0) {
                year--;
            }
            datas.add(monthData);
        }
        mRecyclerAdapter.updateAndNotifyData(datas);
    }

    private void initRoundAnimation(int percent) {
        // 支持峰谷信息才支持动画
        if (mIsLanguageChinese && mElectricInfo.isSupportPeakValley()) {
            // Skipping an unchanged target keeps the dial from restarting on every 5-second
            // refresh.
            if (mDestPercent == percent) {
                return;
            }
            // 线性变化,所以需要取消之后的动画,计算现在动画区间结束到新动画区间的时间间隔
            if (mValueAnimator != null) {
                mValueAnimator.cancel();
            }
            // Starting from mCurPercent lets a cancelled animation carry on from where the dial
            // stopped.
            int startValue = mCurPercent;
            int endValue = percent;
            mDestPercent = percent;
            // The duration grows with the distance travelled, so a full 0 to 100 sweep takes
            // ANIM_TOTAL_TIME, and 0 to 75 takes 3750 ms.
            long elapsedTime = (long) Math.abs(((endValue - startValue) / 100.0f) * ANIM_TOTAL_TIME);
            mValueAnimator = ValueAnimator.ofFloat(
                    ((startValue / 100.0f) * 360.0f), ((endValue / 100.0f) * 360.0f));
            mValueAnimator.setRepeatCount(0);
            mValueAnimator.setDuration(elapsedTime);
            mValueAnimator.setInterpolator(new LinearInterpolator());
            mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    Float degress = (Float) valueAnimator.getAnimatedValue();
                    // Converts degrees back to a percent, so the caption counts along with the
                    // rotation.
                    mCurPercent = Math.round(degress*100.0f/360.0f);
                    mImgvRound.setRotation(degress);
                    String text = ThemeManager.getString(R.string.elec_peak_power);
                    mTxtElcCapacity.setText(text + " " + mCurPercent + "%");
                }
            });
            mValueAnimator.start();
        } else {
            // 忽略已经存在的动画
            if (null != mRoundAnimation) {
                return;
            }
            mRoundAnimation = new RotateAnimation(0.0f, 360.0f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            mRoundAnimation.setDuration(ANIM_TOTAL_TIME);
            mRoundAnimation.setRepeatCount(Animation.INFINITE);
            mRoundAnimation.setInterpolator(new LinearInterpolator());
            mRoundAnimation.setFillAfter(true);
            mImgvRound.startAnimation(mRoundAnimation);
        }
    }

    /**
     * 准备用电状态定时器
     * @param cancel true停止定时器，false开始定时器
     */
    private void prepareElecTimer(boolean cancel) {
        if (cancel) {
            if (null != mElecTimer) {
                // A cancelled Timer cannot schedule again, so the field is cleared and the next
                // start builds a new one.
                mElecTimer.cancel();
            }
            mElecTimer = null;
        } else {
            if (null != mElecTimer) {
                return;
            }
            // The daemon timer asks for a refresh at once and then every SPACE_REFRESH_POWER ms on
            // its own thread, not the UI thread.
            mElecTimer = new Timer(true);
            mElecTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (null != mElecCtrl) {
                        mElecCtrl.refreshElecInfo();
                    }
                }
            }, 0, SPACE_REFRESH_POWER);
        }
    }

    @Override
    protected void baseViewOnClickListerCallBack(View view) {
        super.baseViewOnClickListerCallBack(view);
        // The dialog's clear action calls clearStatInfo with period 0.
        ElecStaticDialog dialog = ElecStaticDialog.buildElecStaticDialog(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mElecCtrl.clearStatInfo(0);
            }
        });

        // Each section of the dialog is filled only when the device reports that consumption.
        ClibElecConsume period = mElectricInfo.getPeriod();
        if (period != null) {
            dialog.setPeriodData(period.getElec(), period.getBeginTime());
        }

        ClibElecConsume last = mElectricInfo.getLast();
        if (last != null) {
            dialog.setSingleData(last.getElec(), last.getBeginTime());
        }

        dialog.show(this);
    }

    @Override
    protected boolean initDatas() {
        mBaseDev = UiShareData.sApiFactory.getDev(mHandle);
        // On failure the fields set earlier keep their old values, and refreshPageUi stops without
        // redrawing.
        if (mBaseDev == null || !(mBaseDev instanceof ElectricDev)) return false;

        ElectricDev electricDev = (ElectricDev) mBaseDev;
        mElectricInfo = electricDev.getElectricInterface();
        if (mElectricInfo == null) return false;

        mElecCtrl = electricDev.getElecCtrlInterface();
        if (mElecCtrl == null) return false;

        return true;
    }

    @Override
    protected void initField() {
        // Decides, with device support, whether peak and valley data and the rotating dial are
        // shown.
        mIsLanguageChinese = ShareData.sLanguageManager.currentSameLanguage(LanguageManager.LanguageId.LANG_ZH);
        mMonthDesc = ThemeManager.getStringArray(R.array.elec_month_list);
        mEachMonthHeight = new int[MAX_MONTH_NUM];
        // Bar heights are fractions of this size.
        mChartMaxH = ThemeManager.getDimens(R.dimen.elec_item_chart_max_h);
    }

    @Override
    protected void initView() {
        mRlElecTop = (RelativeLayout)findViewById(R.id.rl_elec_month_top);
        mLlPower = (LinearLayout) findViewById(R.id.ll_elec_month_power);
        mLlPeriod = (LinearLayout) findViewById(R.id.ll_elec_month_period);
        mTxtPower = (TextView) findViewById(R.id.txt_elec_month_power);
        mTxtPeriod = (TextView) findViewById(R.id.txt_elec_month_period);
        mTxtElcAmount = (TextView) findViewById(R.id.txt_elec_month_amount);
        mTxtElcCapacity = (TextView) findViewById(R.id.txt_elec_month_capacity);
        mImgvRound = (ImageView)findViewById(R.id.imgv_elec_month_round);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recv_elec_month);
        if (null != recyclerView) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.addItemDecoration(new SimpleItemDecoration(getContext()));

            DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
            itemAnimator.setSupportsChangeAnimations(false);
            recyclerView.setItemAnimator(itemAnimator);
            mRecyclerAdapter = SimpleAdapterHelper.recyclerAdapter();
            recyclerView.setAdapter(mRecyclerAdapter);
        }
        // 点击顶部区域弹出用电统计对话框
        setOnClickListener(mRlElecTop);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // Paired with the registration in onCompatResume, so events only arrive while the page is
        // resumed.
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
        if (mBaseDev instanceof Slave) {
            // A Slave's events may also come through its master's handle, so both are listened to.
            ShareData.sKitEventDispatcher.registerEvent(this, ((Slave)mBaseDev).getMasterHandle(), 0, 99);
        }
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.elec_fragment_month_list);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mShowTitle) {
            mCtrlBarHelper.setTitle(UiUtils.Dev.getDevShowName(mBaseDev));
        }
        // Needs mElectricInfo, mEachMonthHeight and mChartMaxH already set by initDatas and
        // initField.
        initEachMonthHeight();
    }

    @Override
    public void onItemClick(View view, BaseHolderData itemData) {
        if (!(itemData instanceof ElecMonthData)) {
            return;
        }
        ElecMonthData monthData = (ElecMonthData) itemData;
        // The current extras are passed on, so the detail page gets the same device handle along
        // with the chosen year and month.
        Bundle bundle = CommElecDetailFragment.requestPageBundle(mExtra,
                monthData.year, monthData.month, monthData.monthDesc);
        SimpleActivity.startFragment(getContext(), CommElecDetailFragment.class.getName(), bundle);
    }

    @Override
    public void onKitEventReceived(int event, int handle, int arg) {
        UiUtils.Dev.logKitEvent(this, event, handle, arg);
        switch (event) {
            case 1:
            case 2:
            case 3:
                checkDevOffline();
                break;
            case 4:
                refreshPageUi();
                break;
            default:
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The timer starts with the page being visible, and onStop cancels it.
        prepareElecTimer(false);
    }

    @Override
    public void onStop() {
        super.onStop();
        prepareElecTimer(true);
    }

    @Override
    public void refreshPageUi(){
        super.refreshPageUi();
        // The device is looked up again on each refresh, so a removed device, or one without its
        // data or control interface, stops the redraw.
        if (!initDatas()) return; // 执行数据初始化

        checkDevOffline(mBaseDev);
        // Refresh requests run only while the device is online; going offline cancels the timer.
        prepareElecTimer(!mBaseDev.isOnline());

        // All four sections use the mElectricInfo that initDatas just reloaded.
        initCurrentPower();
        initCurrentPeriod();
        initCurrentAmount();
        initMonthItems();
    }
}
