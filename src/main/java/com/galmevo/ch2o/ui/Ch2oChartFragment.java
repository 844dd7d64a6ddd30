/*
 * Shows a chart of past formaldehyde density, with its maximum and minimum and how far each one
 * exceeds the selected standard. On resume, and on each kit event of type 4, refreshData loads the
 * device's stat and history into the shared fields mXAxis, mData, mMaxDensity and mMinDensity.
 * refreshPageUi then only reads those fields, so it must run after a successful refreshData. The
 * event registration lasts only from resume until pause.
 */
package com.galmevo.ch2o.ui;

import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.ch2o.R;
import com.galmevo.ch2o.data.ClibCh2oHisItem;
import com.galmevo.ch2o.data.ClibCh2oStat;
import com.galmevo.ch2o.dev.McbCh2oSlave;
import com.galmevo.ch2o.ui.view.Ch2oDensityChartView;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * <p> 浓度折线图Fragment
 */
public class Ch2oChartFragment extends BaseFragment implements KitEventHandler {

    private Ch2oDensityChartView mCh2oChart;

    private String []mXAxis;
    /**
     * Holds one chart value per valid history item after a refresh. It is replaced by an array of
     * exactly that length each time history is present.
     */
    private float []mData = new float[MAX_DATA_SIZE];
    private ClibCh2oHisItem []mAvgDensityHistory;

    private McbCh2oSlave mCh2oDev;
    private ClibCh2oStat mCh2oStat;

    private TextView mTvDensityMax;
    private TextView mTvDensityMin;
    private TextView mTvMaxExceedTip;
    private TextView mTvMinExceedTip;

    /**
     * These are starting values for the running max/min search. refreshData resets both before it
     * scans history.
     */
    private float mMaxDensity = INIT_MAX;
    private float mMinDensity = 0f;

    private final static float INIT_MIN = 255f;
    private final static float INIT_MAX = 0f;
    private final static int MAX_DATA_SIZE      = 30;   //数据大小

    /** 统计有效的历史数据个数 */
    private int getValidCount(ClibCh2oHisItem []item) {
        int count = 0;
        if (item == null)
            return count;

        for (int i = 0; i < item.length; i++) {
            // Only items with a positive raw mCh2o are counted. This count sets the size of both
            // chart arrays, so a null array gives zero-length arrays.
            if (item[i].mCh2o > 0)
                count++;
        }

        return count;
    }

    /** 是否为当天 */
    private boolean isCurrentDate(Calendar calendar) {
        Calendar now = Calendar.getInstance();
        // Compares year, month and day against the device's current local date, so the time of day
        // is ignored.
        return (calendar.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && calendar.get(Calendar.MONTH) == now.get(Calendar.MONTH)
                && calendar.get(Calendar.DAY_OF_MONTH) == now.get(Calendar.DAY_OF_MONTH));
    }

    /** 刷新数据 */
    private boolean refreshData() {
        // This fails when the device is not a McbCh2oSlave or no stat has ever been obtained. In
        // that case every chart field keeps its previous value.
        if (!initDatas()) {
            return false;
        }
        mAvgDensityHistory = mCh2oDev.getHistoryItems();

        if (!SysUtils.Arrays.isEmpty(mAvgDensityHistory)) {
            Calendar cal = Calendar.getInstance();
            int validCound = getValidCount(mAvgDensityHistory);
            mXAxis = new String[validCound];
            mData = new float[validCound];

            // Resetting here stops the extremes of a previous refresh from carrying over. For
            // example, densities 0.03, 0.07 and 0.05 give a max of 0.07 and a min of 0.03.
            mMaxDensity = INIT_MAX;
            mMinDensity = INIT_MIN;

            int index = 0;
            int validIndex = 0;
            for (; index < mAvgDensityHistory.length; index++) {
                // mTime is in seconds; the long literal makes the product a long millisecond value
                // for Date and Calendar.
                long time = mAvgDensityHistory[index].mTime * 1000l;
                float density = ClibCh2oStat.getDensityMgPerStereF(mAvgDensityHistory[index].mCh2o);
                Date date = new Date(time);
                Log.Activity.d("time:" + date.toGMTString() + ", density=" + density);
                if (density > 0) {
                    cal.setTimeInMillis(time);
                    // The x label is the day of month, e.g. "17".
                    mXAxis[validIndex] = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
                    mData[validIndex] = density;
                    mMaxDensity = density > mMaxDensity ? density :mMaxDensity;
                    mMinDensity = density < mMinDensity ? density : mMinDensity;
                    // 最后一个已经获取到的数据 && 数据的时间是当天 就改成 “今” 备注时间
                    if (validIndex == validCound - 1 && isCurrentDate(cal)) {
                        mXAxis[validIndex] = ThemeManager.getString(R.string.fmwk_time_day_today);
                    }
                    validIndex++;
                }
            }
            // If no item had a positive density, both extremes fall back to the current reading so
            // the max/min labels still show a number.
            if (validIndex == 0) {
                mMaxDensity = mCh2oStat.getDensityMgPerStereF();
                mMinDensity = mCh2oStat.getDensityMgPerStereF();
            }

        } else {
            mMinDensity = mCh2oStat.getDensityMgPerStereF();
            mMaxDensity = mCh2oStat.getDensityMgPerStereF();
        }

        // Returns true only with a valid stat and non-empty history. On false, the fields may
        // already be updated but callers skip the redraw.
        return mCh2oStat != null && mCh2oStat.isDataValid() && !SysUtils.Arrays.isEmpty(mAvgDensityHistory);
    }

    /** 刷新超标信息 */
    private void refreshExceed() {
        if (mCh2oStat == null)
            return;

        // mStd 0 and 1 use fixed thresholds of 0.08 and 0.05, and 2 uses the custom standard. Any
        // other value leaves both tip texts as they were.
        switch (mCh2oStat.mStd) {
            case 0:
                refreshExceedView(mMaxDensity, 0.08f, mTvMaxExceedTip);
                refreshExceedView(mMinDensity, 0.08f, mTvMinExceedTip);
                break;
            case 1:
                refreshExceedView(mMaxDensity, 0.05f, mTvMaxExceedTip);
                refreshExceedView(mMinDensity, 0.05f, mTvMinExceedTip);
                break;
            case 2:
                // 自定义标准
                float standardValue = mCh2oStat.getCusStdMgPerStereF();
                refreshExceedView(mMaxDensity, standardValue, mTvMaxExceedTip);
                refreshExceedView(mMinDensity, standardValue, mTvMinExceedTip);

                break;
            default:
                break;
        }
    }

    /** 刷新超标的数据 */
    private void refreshExceedTips(float value, float density, TextView textView) {
        final String msg = ThemeManager.getString(R.string.ch2o_density_exceed_times);
        NumberFormat format = NumberFormat.getInstance();
        format.setMaximumFractionDigits(2);
        // This is the excess ratio over the standard. For example, 0.12 against 0.08 gives (0.12 -
        // 0.08) / 0.08 = 0.5, formatted with at most two decimals in the default locale.
        String times = format.format((value - density) / density);
        textView.setText(String.format(Locale.getDefault(), msg, times));
    }

    /** 刷新超标视图 */
    private void refreshExceedView(float value, float density, TextView textView) {
        // A value equal to the standard counts as not exceeded, so the ratio is only computed for
        // a positive excess.
        if (value <= density) {
            textView.setText(ThemeManager.getString(R.string.ch2o_density_not_exceed));
        } else {
            refreshExceedTips(value, density, textView);
        }
    }

    @Override
    protected boolean initDatas() {
        BaseDev baseDev = getBaseDev();

        if (!(baseDev instanceof McbCh2oSlave)) {
            return false;
        }

        mCh2oDev = (McbCh2oSlave) baseDev ;
        ClibCh2oStat ch2oStat = mCh2oDev.getCh2oStat();
        // A null stat from the device keeps the last known stat instead of clearing it.
        mCh2oStat = ch2oStat != null ? ch2oStat : mCh2oStat;

        return mCh2oStat != null;
    }

    @Override
    protected void initField() {

    }

    @Override
    protected void initView() {
        mTvDensityMax = (TextView) findViewById(R.id.ch2o_tv_hcho_density_max);
        mTvDensityMin = (TextView) findViewById(R.id.ch2o_tv_hcho_density_min);
        mTvMaxExceedTip = (TextView) findViewById(R.id.ch2o_tv_density_max_exceed_tips);
        mTvMinExceedTip = (TextView) findViewById(R.id.ch2o_tv_density_min_exceed_tips);
        mCh2oChart = (Ch2oDensityChartView) findViewById(R.id.ch2o_density_chart);
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.ch2o_chart_fragment);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Event type 4 is delivered to onKitEventReceived until onCompatPause unregisters this
        // fragment.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 4);
        if (refreshData()) {
            refreshPageUi();
        } else {
            // When the refresh fails, the old chart stays as it is and only a toast is shown.
            AlertToast.showAlert(this, ThemeManager.getString(R.string.ch2o_refreshing_data));
        }
    }

    @Override
    public void onKitEventReceived(int evtType, int evtId, int hid) {
        switch (evtType) {
            case 4:
                // Other event types are ignored, and a failed refresh here silently leaves the
                // previous drawing.
                if (refreshData()) {
                    refreshPageUi();
                }
                break;
        }
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        // 绘制标准值
        if (mCh2oStat.mStd == 2) {
            mCh2oChart.setCustomLineVisible(true);
            mCh2oChart.setCustomStandard(mCh2oStat.getCusStdMgPerStereF());
        } else {
            mCh2oChart.setCustomLineVisible(false);
        }
        //最值
        DecimalFormat decimalFormat = new DecimalFormat("0.000");
        mTvDensityMax.setText(decimalFormat.format(mMaxDensity));
        mTvDensityMin.setText(decimalFormat.format(mMinDensity));
        // 超标提醒
        refreshExceed();
        //图表
        mCh2oChart.setFullXAxisDesc(mXAxis);
        mCh2oChart.setData(mData);
    }
}
