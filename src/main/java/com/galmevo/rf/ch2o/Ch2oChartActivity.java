/*
 * Density history screen for the device handle passed in the intent. It reads the current state
 * and the average history and turns positive readings into chart points labelled by day of month.
 * It also shows the highest and lowest reading and how far each exceeds the active standard.
 * refreshData fills mXAxis, mData and the min and max fields, then refreshUI formats them and
 * pushes them to the chart. Both run on resume and when the base activity's callback reports
 * certain message types for this handle.
 */
package com.galmevo.rf.ch2o;

import android.os.Bundle;
import android.widget.TextView;

import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFCh2oHistoryItem;
import com.ixnezo.clib.RFCh2oStat;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.RFCh2oDev;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.history.HistoryRecordAgent;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Ch2oChartActivity extends BaseActivity {

    private static final int MAX_DATA_SIZE = 30;
    private static final float INIT_MAX = 0;
    private static final float INIT_MIN = 0xFF;

    private RFCh2oHistoryItem[] mAvgDensityHistory;
    private Obj mObj;
    private float mMaxDensity = 0.0f;
    private float mMinDensity = 0.0f;
    private Ch2oDensityChartView mCh2oChart;
    private String[] mXAxis;
    /**
     * Initial buffer of 30 slots, replaced by an array sized to the valid reading count whenever
     * history is read.
     */
    private float[] mData = new float[MAX_DATA_SIZE];
    private TextView mTvMaxExceedTip;
    private TextView mTvMinExceedTip;
    private TextView mTvDensityMax;
    private TextView mTvDensityMin;

    private RFCh2oStat mStat;

    private int mHandle;

    @Override
    protected void CallbackHandler(int msgType, int para1, int para2) {
        super.CallbackHandler(msgType, para1, para2);
        if (para1 != mHandle) {
            return;
        }

        switch (msgType) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 11:
                if (refreshData()) {
                    refreshUI();
                    checkStatus(msgType, para1, mObj.dev_info);
                }
                break;

            default:
        }
    }

    @Override
    protected void initSubView() {
        setTitleVisibility(false);
        mTvDensityMax = findViewById(R.id.hcho_tv_hcho_density_max);
        mTvDensityMin = findViewById(R.id.hcho_tv_hcho_density_min);
        mTvMaxExceedTip = findViewById(R.id.hcho_tv_density_max_exceed_tips);
        mTvMinExceedTip = findViewById(R.id.hcho_tv_density_min_exceed_tips);
        mCh2oChart = findViewById(R.id.hcho_density_chart);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the handle first, so mHandle is set before any refresh runs.
        getExtras();
        setContentView(R.layout.activity_hcho_chart);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If data is not ready, only a toast appears and the previous UI stays. On success, the
        // history agent's leave-history-page flag is set for this handle and the views repaint.
        if (!refreshData()) {
            AlertToast.showAlert(this, getString(R.string.hcho_refreshing_data));
        } else {
            HistoryRecordAgent.getInstance().setLeaveHistoryPage(mHandle, true);
            refreshUI();
        }
    }

    /**
     * 获取传递过来的数据
     */
    private void getExtras() {
        Bundle b = getIntent().getExtras();
        if (b != null) {
            // Defaults to 0 when the key is absent.
            mHandle = b.getInt("handle", 0);
        }
    }

    /**
     * 刷新数据
     * @return true-更新数据成功，false-更新数据失败
     */
    private boolean refreshData() {
        // Returns false early when no state exists. Otherwise it updates the custom standard line
        // (shown only for std 2) and the min and max. It reports success only when the object, a
        // valid state and the history are all present, so the chart may be updated even when false
        // is returned.
        mObj = UserManager.getObjByHandle(mHandle, isPhoneUser);
        mStat = RFCh2oDev.getState(mHandle);
        if (mStat == null) {
            return false;
        }

        if (mStat.std == 2) {//自定标准
            mCh2oChart.setCustomLineVisible(true);
            mCh2oChart.setCustomStandard(mStat.getCusStdMgPerStereF());
        } else {
            mCh2oChart.setCustomLineVisible(false);
        }

        mAvgDensityHistory = RFCh2oDev.getAvgHistory(mHandle);
        if (mAvgDensityHistory != null && mAvgDensityHistory.length > 0) {
            Calendar calendar = Calendar.getInstance();
            // The arrays are sized by the count of raw ch2o values above zero.
            int dataLen = getValidCount(mAvgDensityHistory);
            Log.Activity.d("dataLen:" + dataLen);
            mXAxis = new String[dataLen];
            mData = new float[dataLen];
            // Start values for the running max and min are 0 and 255. For readings 0.03 and 0.06,
            // max ends at 0.06 and min at 0.03.
            mMaxDensity = 0;
            mMinDensity = 0xFF;
            int index = 0, dataCount = 0;
            for (int i = 0; i < mAvgDensityHistory.length; i++) {
                // History times are in seconds and are widened to long before multiplying to
                // milliseconds, so the product cannot overflow int.
                long time = ((long) mAvgDensityHistory[i].time) * 1000;
                float curDensity = RFCh2oStat.getDensityMgPerStereF(mAvgDensityHistory[i].ch2o);
                Date date = new Date(time);

                Log.Activity.d("time:" + date.toGMTString() + ", density=" + curDensity);
                if (curDensity > 0) {
                    calendar.setTimeInMillis(time);
                    mXAxis[index] = String.valueOf(calendar.get(Calendar.DATE));
                    mData[index] = curDensity;
                    mMaxDensity = curDensity > mMaxDensity ? curDensity : mMaxDensity;
                    mMinDensity = curDensity < mMinDensity ? curDensity : mMinDensity;
                    // The last kept point is relabelled as today when its date is the current
                    // date. Other points show the day of month, such as 14.
                    if (index == dataLen - 1 && isCurrentDate(calendar)) {
                        mXAxis[index] = getResources().getString(R.string.v3_electric_today);
                    }
                    index++;
                    dataCount++;
                }
            }

            // No positive readings, so min and max both fall back to the current density.
            if (dataCount == 0) {
                mMaxDensity = mStat.getDensityMgPerStereF();
                mMinDensity = mStat.getDensityMgPerStereF();
            }
            mCh2oChart.setFullXAxisDesc(mXAxis);
            mCh2oChart.setData(mData);
        } else {
            // With no history at all, the chart data is left as it was and both values take the
            // current density.
            mMinDensity = mStat.getDensityMgPerStereF();
            mMaxDensity = mStat.getDensityMgPerStereF();
        }

        return mObj != null && mStat != null && mStat.valid && mAvgDensityHistory != null;
    }

    private int getValidCount(RFCh2oHistoryItem[] list) {
        int validCount = 0;
        if (list != null) {
            for (int i = 0; i < list.length; ++i) {
                if (list[i].ch2o > 0) {
                    ++validCount;
                }
            }
        }
        return validCount;
    }

    /**
     * Compares year, month and day in the default time zone, ignoring the time of day.
     */
    private boolean isCurrentDate(Calendar date) {
        Calendar now = Calendar.getInstance();

        return date.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && date.get(Calendar.MONTH) == now.get(Calendar.MONTH)
                && date.get(Calendar.DATE) == now.get(Calendar.DATE);
    }

    private void refreshUI() {

        // Three decimals with Chinese locale symbols, so 0.0456 displays as 0.046.
        DecimalFormat format = new DecimalFormat("0.000", new DecimalFormatSymbols(Locale.CHINA));
        mTvDensityMax.setText(format.format(mMaxDensity));
        mTvDensityMin.setText(format.format(mMinDensity));

        refreshExceed();

        mCh2oChart.setFullXAxisDesc(mXAxis);
        mCh2oChart.setData(mData);
    }

    private void refreshExceed() {
        if (mStat == null) {
            return;
        }

        // std 0 compares against 0.08, std 1 against 0.05 and std 2 against the device's custom
        // value. Any other std leaves both tips unchanged.
        switch (mStat.std) {
            case 0:
                refreshExceedView(mMaxDensity, 0.08f, mTvMaxExceedTip);
                refreshExceedView(mMinDensity, 0.08f, mTvMinExceedTip);
                break;

            case 1:
                refreshExceedView(mMaxDensity, 0.05f, mTvMaxExceedTip);
                refreshExceedView(mMinDensity, 0.05f, mTvMinExceedTip);
                break;

            case 2:
                float cusStdMgPerStereF = mStat.getCusStdMgPerStereF();
                refreshExceedView(mMaxDensity, cusStdMgPerStereF, mTvMaxExceedTip);
                refreshExceedView(mMinDensity, cusStdMgPerStereF, mTvMinExceedTip);
                break;

            default:
        }
    }

    private void refreshExceedView(float density, float threshold, TextView view) {
        // A density equal to the threshold counts as not exceeding it.
        if (density <= threshold) {
            view.setText(getString(R.string.hcho_density_not_exceed));
        } else {
            refreshExceedTips(density, threshold, view);
        }
    }

    private void refreshExceedTips(float density, float threshold, TextView view) {
        String resString = getString(R.string.hcho_density_exceed_times);
        NumberFormat numberFormat = NumberFormat.getInstance();
        // 设置精确到小数点后2位
        numberFormat.setMaximumFractionDigits(2);
        // The excess is shown as a fraction of the threshold with at most two decimals: density
        // 0.12 against 0.08 gives (0.12 - 0.08) / 0.08 = 0.5.
        String ratio = numberFormat.format((density - threshold) / threshold);
        view.setText(String.format(Locale.CHINA, resString, ratio));
    }
}
