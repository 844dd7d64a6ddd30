/*
 * Shows one measurement of a six-sensor device as its current reading plus a history curve, with
 * the measurement picked by the style type that showThisPage passes in. initDatas looks up the
 * device by handle and needs it to supply both the live status and the history UI. initField then
 * picks hourly or daily slots from the style type, and initView sets the title, unit text and
 * default Y ticks. On each refresh, history items are cut to at most mMaxCount, grouped by
 * formatted time and averaged per slot, with zeros for gaps. The chart then gets these points with
 * its X and Y labels rebuilt around them, and kit events registered between resume and pause
 * trigger these refreshes.
 */
package com.galmevo.multisensor6.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.history.TmGHistoryRecordDev;
import com.galmevo.history.api.IHisRecdTmGCurveUI;
import com.galmevo.history.data.ClibTmGHisRecdItem;
import com.galmevo.history.ui.BaseHisRecdFragment;
import com.galmevo.multisensor6.R;
import com.galmevo.multisensor6.data.McbMul6Stat;
import com.galmevo.multisensor6.dev.McbMul6Slave;
import com.galmevo.view.custom.CustomNoScrollChartView;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 曲线界面
 */
public class McbMul6CurveFragment extends BaseHisRecdFragment<ClibTmGHisRecdItem> implements KitEventHandler {
    /** 类型 1 温度，2 湿度，3 噪声，4 甲醛，5 二氧化碳，6 TVOC，7 PM2.5 */
    public static final int TYPE_TEMP = 1;
    public static final int TYPE_HUMIDITY = 2;
    public static final int TYPE_NOISE = 3;
    public static final int TYPE_CH2O = 4;
    public static final int TYPE_CO2 = 5;
    public static final int TYPE_TVOC = 6;
    public static final int TYPE_PM25 = 7;

    /**
     * Bundle key under which showThisPage stores the style type and initField reads it back.
     */
    private final static String KEY_STYLE_TYPE  = "mcf.k.type";

    /** 纵坐标值数量，刻度值数量 */
    private final static int DF_Y_DESC_COUNT = 5;
    /** 默认横坐标值数量，刻度值数量 */
    private final static int DF_24_X_DESC_COUNT = 20;
    private final static int DF_MONTH_X_DESC_COUNT = 30;
    /** 横坐标描述间隔，小时数据为4小时，月数据为6天 */
    private final static int DF_24_X_DESC_SPACE = 4;
    /**
     * refreshXCoordDesc divides the point count by these, so both ranges get 20/4 or 30/6, that is
     * 5 steps and 6 labels.
     */
    private final static int DF_MONTH_X_DESC_SPACE = 6;

    /**
     * Supplies the history items per curve type; initDatas also stores it into the base class's
     * mHisRecdUI.
     */
    private IHisRecdTmGCurveUI mHisRecdTmGCurveUI;
    /**
     * Live readings shown as the current value above the chart.
     */
    private McbMul6Stat mMcbMul6Stat;

    // 曲线图表
    private CustomNoScrollChartView mCsvChart;
    private TextView mTxtDesc;
    private TextView mTxtValue;
    /** 当前类型, 1 温度，2 湿度，3 噪声，4 甲醛，5 二氧化碳，6 TVOC，7 PM2.5 */
    private int mStyleType = TYPE_TEMP;
    /** 默认横坐标值数量，刻度值数量 */
    private int mMaxCount = 21;
    /** 默认横坐标值间隔，相同历史数据间隔为3600s */
    private int mSpace = 3600;
    /**
     * Time key used to bucket history items; it must match mSpace, so hour keys go with 3600 s and
     * day keys with 86400 s.
     */
    private String mFormat = "yyyy-MM-dd HH";
    /** 曲线HC类型 */
    private int mCurveHcType = 0;

    /**
     * Rebuilt on each X refresh, earliest label first.
     */
    private List<String> mXCoordValueList = new ArrayList<>();
    /**
     * Y tick values as integers in the raw units of the curve data; CH2O and TVOC ticks are
     * divided by 1000 when labelled.
     */
    private List<Integer> mYCoordValueList = new ArrayList<>();

    @Override
    protected void setContent() {
        setContentView(R.layout.mul6_fragment_curve);
    }

    @Override
    protected boolean initDatas() {
        // Both casts must succeed on the same device, otherwise false is returned and
        // refreshPageUi(true) stops before drawing.
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        if (dev instanceof McbMul6Slave) {
            mMcbMul6Stat = ((McbMul6Slave) dev).getMul6Stat();
        }
        if (dev instanceof TmGHistoryRecordDev) {
            mHisRecdTmGCurveUI = ((TmGHistoryRecordDev) dev).getHisRecdUiInterface();
            mHisRecdUI = mHisRecdTmGCurveUI;
        }
        return mMcbMul6Stat != null && mHisRecdTmGCurveUI != null;
    }

    @Override
    protected void initField() {
        // A value outside 1 to 7 falls through both branches and keeps the hourly defaults of 21
        // points every 3600 s.
        mStyleType = mExtra.getInt(KEY_STYLE_TYPE);
        if (mStyleType == TYPE_TEMP ||
                mStyleType == TYPE_HUMIDITY ||
                mStyleType == TYPE_NOISE) {
            // One more point than descriptions so both ends of the 20-hour span get a point,
            // matching setXMaxValue(21) in refreshXCoordDesc.
            mMaxCount = DF_24_X_DESC_COUNT + 1;
            mFormat = "yyyy-MM-dd HH";
            mSpace = 3600;
        } else if (mStyleType == TYPE_CH2O ||
                mStyleType == TYPE_CO2 ||
                mStyleType == TYPE_TVOC ||
                mStyleType == TYPE_PM25) {
            // 31 daily points, covering 30 days back from the newest one.
            mMaxCount = DF_MONTH_X_DESC_COUNT + 1;
            mFormat = "yyyy-MM-dd";
            mSpace = 86400;
        }
        // Computed once here; refreshCurve uses it to ask for this type's history.
        mCurveHcType = getCurveHcType();
    }

    @Override
    protected void initView() {
        mTxtDesc = (TextView) findViewById(R.id.txt_mul6_chart_desc);
        mTxtValue = (TextView) findViewById(R.id.txt_mul6_chart_value);
        mCsvChart = (CustomNoScrollChartView) findViewById(R.id.csv_mul6_chart);
        // 线条颜色和样式
        mCsvChart.setChartLineColor(ThemeManager.getColor(R.color.comm_white));
        mCsvChart.setLeftDrawSpread(false);
        mCsvChart.setRightDrawSpread(false);

        // Needs mTxtDesc and mCsvChart, so it must run after the views above are found.
        initTypeParams();

    }

    /**
     * Opens this fragment in a SimpleActivity; styleType should be one of the TYPE_ constants,
     * since initField and initTypeParams switch on it.
     */
    public static void showThisPage(BaseFragment fragment, int handle, int styleType) {
        Bundle bundle = new Bundle();
        bundle.putInt("bf.k.handle", handle);
        bundle.putBoolean("bf.k.st", true);
        bundle.putInt(KEY_STYLE_TYPE, styleType);
        SimpleActivity.startFragment(fragment.getContext(),
                McbMul6CurveFragment.class, bundle);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Listens on two event id ranges only while resumed; onCompatPause drops both
        // registrations at once.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 400, 499);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onKitEventReceived(int eventId, int errCode, int subId) {
        UiUtils.Dev.logKitEvent(this, eventId, errCode, subId);

        boolean needRefreshData;
        // Events 1 to 4 reload the device objects before redrawing, 402 only redraws, and every
        // other id in the registered ranges is ignored.
        switch (eventId) {
            case 1:
            case 2:
            case 3:
            case 4:
                needRefreshData = true;
                break;
            case 402: // 仅更新UI
                needRefreshData = false;
                break;
            default:
                return;
        }

        refreshPageUi(needRefreshData);
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        // Updates the text value first, then rebuilds the curve and both axes from history.
        refreshCurrentValue();
        refreshCurve();
    }

    @Override
    protected void refreshPageUi(boolean reloadData) {
        // 返回 false，无数据显示
        if (reloadData && !initDatas()) {
            return;
        }
        super.refreshPageUi(reloadData);
    }

    /**
     * 初始化类型对应的显示内容
     */
    private void initTypeParams() {
        // Each type sets five fixed Y ticks used before any history is drawn; refreshYCoordDesc
        // replaces them once data arrives.
        switch (mStyleType) {
            case TYPE_TEMP:
                mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.mul6_curve_title_24hour_temp));
                mTxtDesc.setText(SysUtils.Text.format(ThemeManager.getString(R.string.mul6_curve_desc_temp), UiUtils.TempHum.getTempUnit()));
                //6/12/18/24/30
                mYCoordValueList.add(6);
                mYCoordValueList.add(12);
                mYCoordValueList.add(18);
                mYCoordValueList.add(24);
                mYCoordValueList.add(30);
                break;
            case TYPE_HUMIDITY:
                mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.mul6_curve_title_24hour_humidity));
                mTxtDesc.setText(ThemeManager.getString(R.string.mul6_curve_desc_humidity));
                //20/40/60/80/100
                mYCoordValueList.add(20);
                mYCoordValueList.add(40);
                mYCoordValueList.add(60);
                mYCoordValueList.add(80);
                mYCoordValueList.add(100);
                break;
            case TYPE_NOISE:
                mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.mul6_curve_title_24hour_noise));
                mTxtDesc.setText(ThemeManager.getString(R.string.mul6_curve_desc_noise));
                //30/60/90/120/150
                mYCoordValueList.add(30);
                mYCoordValueList.add(60);
                mYCoordValueList.add(90);
                mYCoordValueList.add(120);
                mYCoordValueList.add(150);
                break;
            case TYPE_CH2O:
                mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.mul6_curve_title_month_ch2o));
                mTxtDesc.setText(ThemeManager.getString(R.string.mul6_curve_desc_ch2o));
                //400/800/1200/1600/2000
                mYCoordValueList.add(400);
                mYCoordValueList.add(800);
                mYCoordValueList.add(1200);
                mYCoordValueList.add(1600);
                mYCoordValueList.add(2000);
                break;
            case TYPE_CO2:
                mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.mul6_curve_title_month_co2));
                mTxtDesc.setText(ThemeManager.getString(R.string.mul6_curve_desc_co2));
                //800/1600/2400/3200/4000
                mYCoordValueList.add(800);
                mYCoordValueList.add(1600);
                mYCoordValueList.add(2400);
                mYCoordValueList.add(3200);
                mYCoordValueList.add(4000);
                break;
            case TYPE_TVOC:
                mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.mul6_curve_title_month_tvoc));
                mTxtDesc.setText(ThemeManager.getString(R.string.mul6_curve_desc_tvoc));
                //2000/4000/6000/8000/10000
                mYCoordValueList.add(2000);
                mYCoordValueList.add(4000);
                mYCoordValueList.add(6000);
                mYCoordValueList.add(8000);
                mYCoordValueList.add(10000);
                break;
            case TYPE_PM25:
                mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.mul6_curve_title_month_pm25));
                mTxtDesc.setText(ThemeManager.getString(R.string.mul6_curve_desc_pm25));
                //60/120/180/240/300
                mYCoordValueList.add(60);
                mYCoordValueList.add(120);
                mYCoordValueList.add(180);
                mYCoordValueList.add(240);
                mYCoordValueList.add(300);
                break;
            default:
                break;
        }

        // The last tick becomes the initial Y maximum, for example 30 for temperature or 4000 for
        // CO2.
        initChartYDesc();
        mCsvChart.setYMaxValue(mYCoordValueList.get(mYCoordValueList.size() - 1));
        // 从当前时间开始设置
        refreshXCoordDesc(0);
    }

    /**
     * Maps the style type to the curve type passed to getAllHisItems; temperature and humidity
     * share 2, and any other style gives 0.
     */
    private int getCurveHcType() {
        int hcType = 0;
        switch (mStyleType) {
            case TYPE_TEMP:
                hcType = 2;
                break;
            case TYPE_HUMIDITY:
                hcType = 2;
                break;
            case TYPE_NOISE:
                hcType = 15;
                break;
            case TYPE_CH2O:
                hcType = 5;
                break;
            case TYPE_CO2:
                hcType = 9;
                break;
            case TYPE_TVOC:
                hcType = 11;
                break;
            case TYPE_PM25:
                hcType = 7;
                break;
        }

        return hcType;
    }

    /**
     * 将数据按时间，重新组合
     *
     * @param list 返回的所有数据
     * @param timeFormat 时间格式
     * @return ClibTmGHisRecdItem list，按时间重新组合而得
     */
    private List<List<ClibTmGHisRecdItem>> margeByTime(@NonNull List<ClibTmGHisRecdItem> list, String timeFormat) {
        // Only neighbouring items with the same time key are merged, so keys A, A, B, A give [[A,
        // A], [B], [A]]; null items are skipped and the input order is kept.
        List<List<ClibTmGHisRecdItem>> margeList = new ArrayList<>();
        String compTimeStr = "";
        List<ClibTmGHisRecdItem> sameItem = null;
        for (ClibTmGHisRecdItem item : list) {
            if (null == item) {
                continue;
            }
            String timeStr = SysUtils.Time.getFormatTime(timeFormat, item.mTimeStamp);
            if (!compTimeStr.equals(timeStr)) {
                sameItem = new ArrayList<>();
                sameItem.add(item);
                margeList.add(sameItem);
                compTimeStr = timeStr;
            } else {
                if (sameItem != null) {
                    sameItem.add(item);
                }
            }
        }
        return margeList;
    }

    /**
     * 按时间，过滤数据
     * 补齐没有数据的时间点
     *
     * @param list 返回的所有数据
     * @param timeFormat 时间格式
     * @param space 间隔
     * @return 每个时间点的平均值，空缺的时间点为0
     */
    private List<Float> filterByTime(@NonNull List<List<ClibTmGHisRecdItem>> list, String timeFormat, int space) {
        // One averaged value per time slot, in the same order as the groups, with a 0 added for
        // each slot skipped between two groups.
        List<Float> filterList = new ArrayList<>();
        String compTimeStr = "";
        float compValue;
        int compTime = 0;
        for (int i = 0; i < list.size(); ++i) {
            compValue = 0;
            List<ClibTmGHisRecdItem> sameItem = list.get(i);
            // Groups whose first item is missing or has a non-positive timestamp are dropped
            // without any placeholder.
            if (sameItem == null || sameItem.isEmpty() ||
                    sameItem.get(0) == null || sameItem.get(0).mTimeStamp <= 0) {
                continue;
            }

            String timeStr = SysUtils.Time.getFormatTime(timeFormat, sameItem.get(0).mTimeStamp);
            // The first valid group seeds the comparison key, so no gap is filled before it.
            if (TextUtils.isEmpty(compTimeStr)) {
                compTimeStr = timeStr;
            }
            // compTime is parsed from the previous group's key on each pass, giving the start
            // point for stepping back.
            compTime = SysUtils.Time.getFormatTime(timeFormat, compTimeStr);
            Log.Activity.d("DEBUG valid time = %s.", timeStr);

            // Gaps are filled only backward in time: with hourly keys at hour 10 then hour 07,
            // compTime steps to 09 and 08, adding a 0 for each, then reaches 07 and stops; if the
            // next key is later, nothing is filled. String comparison orders these keys by time
            // because the format is fixed width.
            while (!compTimeStr.equals(timeStr) && compTimeStr.compareTo(timeStr) > 0) {
                // 加当时的数据没取到，导致后面的数据全乱了
                // 这里提供一个时间补偿机制，让它能正常显示曲线
                compTime -= space;
                compTimeStr = SysUtils.Time.getFormatTime(timeFormat, compTime);
                // Reaching the group's own key ends the loop without adding a placeholder for it.
                if (compTimeStr.equals(timeStr)) {
                    continue;
                }

                Log.Activity.d("DEBUG null timeStr = %s.", compTimeStr);
                // 对应时间的数据为空，添加默认值（0）
                filterList.add(0f);
            }

            // Styles 1 and 2 use their dedicated getters; every other type uses the general curve
            // value.
            for (ClibTmGHisRecdItem item : sameItem) {
                if (1 == mStyleType) {
                    compValue += item.getCurveTemp();
                } else if (2 == mStyleType) {
                    compValue += item.getCurveHumidity();
                } else {
                    compValue += item.getCurveData(); // 默认
                }
            }
            // sameItem has at least one item here, so this gives the mean of the slot.
            compValue /= sameItem.size();
            filterList.add(compValue);
        }
        return filterList;
    }

    /**
     * 刷新当前值
     */
    private void refreshCurrentValue() {
        switch (mStyleType) {
            case TYPE_TEMP:
                // Temperature is converted by getDisplayTemp before showing; CH2O and TVOC below
                // are shown with two decimals.
                mTxtValue.setText(String.valueOf(UiUtils.TempHum.getDisplayTemp(mMcbMul6Stat.getTemp())));
                break;
            case TYPE_HUMIDITY:
                mTxtValue.setText(String.valueOf(mMcbMul6Stat.getHumi()));
                break;
            case TYPE_NOISE:
                mTxtValue.setText(String.valueOf(mMcbMul6Stat.getNoiseValue()));
                break;
            case TYPE_CH2O:
                mTxtValue.setText(SysUtils.Format.formatFloat("0.00", mMcbMul6Stat.getCh2oValue()));
                break;
            case TYPE_CO2:
                mTxtValue.setText(String.valueOf(mMcbMul6Stat.getCo2Value()));
                break;
            case TYPE_TVOC:
                mTxtValue.setText(SysUtils.Format.formatFloat("0.00", mMcbMul6Stat.getTvocValue()));
                break;
            case TYPE_PM25:
                mTxtValue.setText(String.valueOf(mMcbMul6Stat.getPm25Value()));
                break;
            default:
                break;
        }
    }

    /**
     * 刷新线条
     */
    private void refreshCurve() {
        // Items of the curve type chosen in initField; the removals below act on this returned
        // list.
        List<ClibTmGHisRecdItem> list = mHisRecdTmGCurveUI.getAllHisItems(mCurveHcType);
        // 空列表、空数组都属于空
        if (SysUtils.Arrays.isEmpty(list)) {
            return;
        }

        // 去除坏数据，不显示
        Iterator<ClibTmGHisRecdItem> iterator = list.iterator();
        while (iterator.hasNext()) {
            ClibTmGHisRecdItem item = iterator.next();
            // 时间戳过早的数据视为无效，删除该项
            if (item.mTimeStamp < 946656000) {
                iterator.remove();
            }
        }

        // 过滤掉所有坏数据后，如果再无数据，则直接退出，不进行后续操作
        if (list.isEmpty()) {
            return;
        }

        // 取指定数量的数据
        int listDataCount = list.size() > mMaxCount ? mMaxCount : list.size();
        // Cuts by raw item count before grouping; index 0 is treated as the newest item, since its
        // timestamp also anchors the right end of the X axis.
        List<ClibTmGHisRecdItem> originList = list.subList(0, listDataCount);
        // 先大致重新组合，再过滤出有效数据
        List<List<ClibTmGHisRecdItem>> margeList = margeByTime(originList, mFormat);
        // Example for hourly data: 21 items falling into 15 hour keys with 3 missing hours between
        // them give 18 values.
        List<Float> filterList = filterByTime(margeList, mFormat, mSpace);

        // 取指定数量的数据
        listDataCount = filterList.size() > mMaxCount ? mMaxCount : filterList.size();
        // Gap zeros can push the count past mMaxCount, so the oldest extra values are cut here.
        filterList = filterList.subList(0, listDataCount);
        if (filterList.size() < mMaxCount) {
            // 空缺数据，添加默认值（0）
            for (int i = filterList.size(); i < mMaxCount; ++i) {
                // Padding goes at the end, the oldest side, so after the reverse the zeros appear
                // at the left of the curve.
                filterList.add(0f);
            }
        }

        // 目前数据左边为最早数据，右边为最新数据。曲线必须刚刚相反
        Collections.reverse(filterList);

        // 数组为空，就用当前的时间，不为空就用数据的第一个
        refreshXCoordDesc(SysUtils.Arrays.isEmpty(originList) ? SysUtils.Time.getUtcTime()
                : originList.get(0).mTimeStamp);
        // Y ticks are rescaled to the values about to be drawn, then the chart gets the 21 or 31
        // points, oldest on the left.
        refreshYCoordDesc(filterList);
        mCsvChart.setData(filterList);
    }

    /**
     * 刷新X坐标轴的值
     * @param objLastTime 相对的最新时间
     */
    private void refreshXCoordDesc(int objLastTime) {
        mXCoordValueList.clear();
        // Zero or negative times fall back to the current UTC time, which initTypeParams relies on
        // by passing 0.
        int lastTime = objLastTime > 0 ? objLastTime : SysUtils.Time.getUtcTime();
        switch (mStyleType) {
            case TYPE_TEMP:
            case TYPE_HUMIDITY:
            case TYPE_NOISE:
                // i runs from 0 to 5, giving labels 0, 4, 8, 12, 16 and 20 hours before lastTime;
                // the list is reversed afterwards so the earliest is on the left.
                for (int i = 0; i <= DF_24_X_DESC_COUNT / DF_24_X_DESC_SPACE; ++i) {
                    mXCoordValueList.add(SysUtils.Time.getFormatTime("HH",
                            lastTime - (i * 3600 * DF_24_X_DESC_SPACE)) + ":00");
                }
                // 21 X positions, matching mMaxCount for the hourly types.
                mCsvChart.setXMaxValue(DF_24_X_DESC_COUNT + 1);
                break;
            case TYPE_CH2O:
            case TYPE_CO2:
            case TYPE_TVOC:
            case TYPE_PM25:
                // Same pattern, with six labels from 0 to 30 days back in 6-day steps and 31 X
                // positions.
                for (int i = 0; i <= DF_MONTH_X_DESC_COUNT / DF_MONTH_X_DESC_SPACE; ++i) {
                    mXCoordValueList.add(SysUtils.Time.getFormatTime("MM-dd",
                            lastTime - (i * 86400 * DF_MONTH_X_DESC_SPACE)));
                }
                mCsvChart.setXMaxValue(DF_MONTH_X_DESC_COUNT + 1);
                break;
        }
        Collections.reverse(mXCoordValueList);
        mCsvChart.setXDescList(mXCoordValueList);
    }

    /**
     * 刷新Y坐标轴的值，曲线数据
     * @param list 曲线数据
     */
    private void refreshYCoordDesc(@NonNull List<Float> list) {
        // An empty list keeps the existing ticks; refreshCurve always passes exactly mMaxCount
        // values.
        if (list.isEmpty()) {
            return;
        }
        mYCoordValueList.clear();
        // 求出曲线最小值和最大值
        float min = list.get(0);
        float max = list.get(0);
        for (int i = 0; i < list.size(); i++) {
            float float_value = list.get(i);
            if (min > float_value) {
                min = float_value;
            }
            if (max < float_value) {
                max = float_value;
            }
        }

        // For negative data, ticks grow both ways from 0 in equal steps. Example min -7, max 23:
        // add = ceil(30/5) = 6; going down gives 0, -6 and stops because -7 is not below -12;
        // reversing gives -6, 0; going up adds 6, 12, 18, 24; the Y minimum is set to -12.
        if (0 > min) {
            // 存在负数时，从0开始向下添加刻度
            // 每一个坐标的增加值 = 可显示的高度五等分的值
            int add = (int) Math.ceil((max - min) / DF_Y_DESC_COUNT);
            // 所有值相同时至少间隔1，避免无限添加刻度
            if (add <= 0) {
                add = 1;
            }
            // 将刻度添加到列表中
            mYCoordValueList.add(0);
            // Adds a lower tick only while min lies below the next one down, so the lowest tick
            // may sit just above min; the extra step given to setYMinValue covers that.
            while (min < mYCoordValueList.get(mYCoordValueList.size() - 1) - add) {
                mYCoordValueList.add(mYCoordValueList.get(mYCoordValueList.size() - 1) - add);
            }

            // 增加刻度从大到小排，然后列表反转
            Collections.reverse(mYCoordValueList);

            while (max > mYCoordValueList.get(mYCoordValueList.size() - 1)) {
                mYCoordValueList.add(mYCoordValueList.get(mYCoordValueList.size() - 1) + add);
            }

            // 设置第一个刻度小到的最小值，否则曲线远点会显示在坐标轴上
            mCsvChart.setYMinValue(mYCoordValueList.get(0) - add);
        } else {
            // 每一个坐标的增加值 = 可显示的高度五等分的值
            int add = (int) Math.ceil(max / DF_Y_DESC_COUNT);
            // 将刻度添加到列表中
            mYCoordValueList.add(add);
            // For non-negative data, ticks start at one step. Example max 47: add = ceil(47/5) =
            // 10, giving ticks 10, 20, 30, 40, 50. With max 0, add is 0 and only a single 0 tick
            // is set.
            while (max > mYCoordValueList.get(mYCoordValueList.size() - 1)) {
                mYCoordValueList.add(mYCoordValueList.get(mYCoordValueList.size() - 1) + add);
            }
        }
        // The top tick becomes the chart maximum before the labels are rebuilt from the new ticks.
        mCsvChart.setYMaxValue(mYCoordValueList.get(mYCoordValueList.size() - 1));
        // 重新设置列表
        initChartYDesc();
    }

    /**
     * 设置图标Y轴信息
     */
    private void initChartYDesc() {
        // Only the top tick carries a unit suffix. Temperature labels go through the display
        // conversion, and CH2O and TVOC values are divided by 1000, so a top tick of 2000 reads
        // 2.0mg/m³ and a lower tick of 400 reads 0.4.
        ArrayList<String> yDesList = new ArrayList<>();
        for (int i = 0; i < mYCoordValueList.size(); ++i) {
            int value = mYCoordValueList.get(i);
            if (i == mYCoordValueList.size() - 1) {
                if (1 == mStyleType) {
                    yDesList.add(UiUtils.TempHum.getCentTempDesc(value));
                } else if (2 == mStyleType) {
                    yDesList.add(value + "%");
                } else if (3 == mStyleType) {
                    yDesList.add(value + "dB");
                } else if (4 == mStyleType) {
                    yDesList.add(value / 1000f + "mg/m³");
                } else if (5 == mStyleType) {
                    yDesList.add(value + "ppm");
                } else if (6 == mStyleType) {
                    yDesList.add(value / 1000f + "mg/m³");
                } else if (7 == mStyleType) {
                    yDesList.add(value + "ug/m³");
                }
            } else {
                if (1 == mStyleType) {
                    yDesList.add(String.valueOf(UiUtils.TempHum.getDisplayTemp(value)));
                } else if (4 == mStyleType ||
                        6 == mStyleType) {
                    yDesList.add(value / 1000f + "");
                } else {
                    yDesList.add(value + "");
                }
            }
        }
        mCsvChart.setYDescList(yDesList);
    }
}
