/*
 * Shows one month's daily energy as a curve chart for a McbWunengSlave. showThisPage packs the
 * handle, year, month and month total into a bundle. initField reads them back, sets the title and
 * works out the month's length and its start and end in epoch seconds. refreshPageUi keeps the
 * device's daily items inside that window, places each in its day slot and scales the Y axis to
 * the largest value. While resumed the page listens on both the slave's and its master's handles.
 */
package com.galmevo.mcbwuneng.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbwuneng.R;
import com.galmevo.mcbwuneng.data.ClibMcbWnElecInfo;
import com.galmevo.mcbwuneng.data.ClibMcbWnElecItem;
import com.galmevo.mcbwuneng.dev.McbWunengSlave;
import com.ixnezo.view.CustomCurveChartView;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * 电量月详情
 */
public class McbWnElecDetailFragment extends BaseFragment implements KitEventHandler {

    /**
     * Format pattern used for the total label and every Y-axis label.
     */
    private static final String FORMAT_ELE = "0.###";
    /**
     * These keys are shared by showThisPage, which writes them, and initField, which reads them.
     */
    private static final String KEY_YEAR = "wf.k.year";
    private static final String KEY_MONTH = "wf.k.month";
    private static final String KEY_ELE = "wf.k.ele";

    private TextView mTxtTotalEle = null;
    private CustomCurveChartView mCcvDetail = null;
    private int mCurrentYear = 0;
    private int mCurrentMonth = 0;
    private float mCurrentEle = 0f;
    private String[] mMonthDesc = null;
    private McbWunengSlave mWunengSlave = null;
    private ClibMcbWnElecInfo mWnElecInfo = null;
    /**
     * Shared by initField and getDayIndex, each of which overwrites its time, so it holds no
     * lasting state between calls.
     */
    private Calendar mCalendar = Calendar.getInstance();

    /**
     * Stays 30 until initField replaces it with the real length of the shown month, which sizes
     * the chart array.
     */
    private int mCurrentMontMaxDay = 30;
    /**
     * Start and end are epoch seconds bounding the month as a half-open range, start included and
     * end excluded.
     */
    private int mStartTime = 0;
    private int mEndTime = 0;

    private static final int Y_COUNT = 6;
    /**
     * Because the array is static, the last label written by initField is seen by every instance.
     */
    private static final String[] CURVE_X_AXIS = {"01", "07", "15", "23", "30"};

    /**
     * Maps a timestamp in seconds to a zero-based day slot, e.g. the 15th gives 14; a day past the
     * month length gives slot 0.
     */
    private int getDayIndex(int timestamp) {
        // The long literal makes the multiplication happen in long, so timestamps times 1000 do
        // not overflow int.
        mCalendar.setTimeInMillis(timestamp * 1000L);
        int day = mCalendar.get(Calendar.DAY_OF_MONTH);
        return day <= 0 ? 0 : day > mCurrentMontMaxDay ? 0 : day - 1;
    }

    /**
     * Builds Y_COUNT labels stepping evenly from maxEle down to zero, then reverses them. For
     * example, 4.5 gives a step of 0.9 and the labels 0, 0.9, 1.8, 2.7, 3.6, 4.5. A zero or
     * negative maximum gives the single label "0".
     */
    private void initYAxisData(float maxEle) {
        List<String> yAxisList = new ArrayList<String>();
        float scaleTmp;
        if (maxEle > 0f) {
            scaleTmp = maxEle/(Y_COUNT -1);
            for (int i = 0; i < Y_COUNT; i++) {
                // Math.max keeps float rounding on the last step from showing a tiny negative
                // label.
                yAxisList.add(SysUtils.Format.formatFloat(FORMAT_ELE, Math.max(0f, maxEle)));
                maxEle -= scaleTmp;
            }
            Collections.reverse(yAxisList);
        } else {
            yAxisList.add("0");
        }

        mCcvDetail.setYAxisUnit(ThemeManager.getString(R.string.mbpg_elec_curve_unit));
        mCcvDetail.setYAxis(SysUtils.Arrays.toArray(yAxisList));
    }

    /**
     * The total passed in is shown as-is by initView and is not recomputed from the daily items.
     */
    public static void showThisPage(BaseFragment fragment, int handle, int year, int month, float ele) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("bf.k.st", true);
        bundle.putInt("bf.k.handle", handle);
        bundle.putInt(KEY_MONTH, month);
        bundle.putInt(KEY_YEAR, year);
        bundle.putFloat(KEY_ELE, ele);
        SimpleActivity.startFragment(fragment.getContext(), McbWnElecDetailFragment.class, bundle);
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.mbpg_elec_month_detail);
    }

    @Override
    protected boolean initDatas() {
        // Succeeds only when both the device and its energy info are present, and refreshPageUi
        // needs both.
        BaseDev baseDev = UiShareData.sApiFactory.getDev(mHandle);
        if (baseDev == null || !(baseDev instanceof McbWunengSlave)) {
            return false;
        }

        mWunengSlave = (McbWunengSlave) baseDev;
        mWnElecInfo = mWunengSlave.getWnElecInfo();
        return mWnElecInfo != null;
    }

    @Override
    protected void initField() {
        mCurrentYear = mExtra.getInt(KEY_YEAR);
        mCurrentMonth = mExtra.getInt(KEY_MONTH);
        mCurrentEle = mExtra.getFloat(KEY_ELE);
        mMonthDesc = ThemeManager.getStringArray(R.array.mbpg_month_list);

        int monthIndex = 0;
        // A month outside 1 to the number of month names falls back to the first name for the
        // title.
        if (mCurrentMonth >=1 && mCurrentMonth <= mMonthDesc.length ) {
            monthIndex = mCurrentMonth - 1;
        }
        String title = SysUtils.Text.format(
                ThemeManager.getString(R.string.mbpg_elec_title_month_detail),
                mMonthDesc[monthIndex]);
        mCtrlBarHelper.setTitle(title);
        // Calendar months are zero-based, hence month minus 1; this sets midnight on day 1 in the
        // default time zone.
        mCalendar.set(mCurrentYear, mCurrentMonth - 1, 1, 0, 0, 0);
        // For example, a leap-year February gives 29, which becomes both the array size and the
        // last X label.
        mCurrentMontMaxDay = mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        CURVE_X_AXIS[CURVE_X_AXIS.length - 1] = String.valueOf(mCurrentMontMaxDay);
        mStartTime = (int) (mCalendar.getTimeInMillis() / 1000);
        // Moving forward one month gives the first second of the next month, which is used as the
        // exclusive end.
        mCalendar.add(Calendar.MONTH, 1);
        mEndTime = (int) (mCalendar.getTimeInMillis() / 1000);
    }

    @Override
    protected void initView() {
        mTxtTotalEle = (TextView) findViewById(R.id.txt_elec_detail_total);
        mCcvDetail = (CustomCurveChartView) findViewById(R.id.ccv_elec_month_detail);
        mCcvDetail.setBackgroundColor(ThemeManager.getColor(R.color.comm_white));
        mCcvDetail.setXAxis(CURVE_X_AXIS);
        mTxtTotalEle.setText(SysUtils.Format.formatFloat(FORMAT_ELE, mCurrentEle));
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
        // Uses mWunengSlave, so initDatas must have resolved the device first; events from the
        // master handle also reach this page.
        ShareData.sKitEventDispatcher.registerEvent(this, mWunengSlave.getMasterHandle(), 0, 99);
    }

    @Override
    public void onKitEventReceived(int kwhat, int arg1, int arg2) {
        UiUtils.Dev.logKitEvent(this, kwhat, arg1, arg2);
        switch (kwhat) {
            case 1:
            case 2:
            case 3:
                // Events 1 to 3 only recheck the offline state and do not redraw the chart.
                checkDevOffline();
                break;

            case 4:
                refreshPageUi(true);
                break;

            default:
                break;
        }
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();

        checkDevOffline(mWunengSlave);

        ClibMcbWnElecItem[] items = mWnElecInfo.getDayEle();
        // With no daily items the chart and its axes are left as they were.
        if (SysUtils.Arrays.isEmpty(items)) {
            return;
        }

        // One slot per day; days with no valid item in the window stay 0.
        float[] chartDatas = new float[mCurrentMontMaxDay];
        int maxEle = 0;
        for (ClibMcbWnElecItem item : items) {
            // Skips invalid items and items outside the shown month, so getDayIndex only sees
            // in-range timestamps.
            if (!item.isValid() || item.getTimestamp() < mStartTime
                    || item.getTimestamp() >= mEndTime) {
                continue;
            }
            // If two items fall on the same day, the later one in the array overwrites the earlier
            // one.
            chartDatas[getDayIndex(item.getTimestamp())] = item.getEle();
            maxEle = Math.max(maxEle, item.getEle());
        }

        // The raw maximum drives the chart base while the labels are in thousandths, e.g. 4500
        // gives labels up to 4.5.
        initYAxisData(maxEle / 1000F);
        mCcvDetail.setDataBaseValue(maxEle);
        mCcvDetail.setChartData(chartDatas);
        mCcvDetail.prepareToDraw();
    }

    @Override
    protected void refreshPageUi(boolean fromRecv) {
        // Event-driven refreshes reload the device and its energy info first and give up if either
        // is missing.
        if (fromRecv) {
            if (!initDatas()) {
                return;
            }
        }
        super.refreshPageUi(fromRecv);
    }
}
