/*
 * Shows a device's power statistics and a daily power curve for the last 122 days, and polls the
 * device for fresh data while the page is visible. initDatas resolves the McbWunengSlave and its
 * ClibMcbWnElecInfo, and refreshPageUi reads that info into text views and into mValidEleItems.
 * initOrRefreshCurve maps those items onto day slots for the chart, and initYAxisData scales the y
 * labels to the largest value. onCompatResume registers for kit events and starts the repeating
 * query task, and onCompatPause undoes both. Event 4 reloads the info and redraws, while events 1
 * to 3 only recheck whether the device is offline.
 */
package com.galmevo.mcbwuneng.ui;

import android.graphics.PorterDuff;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbwuneng.R;
import com.galmevo.mcbwuneng.data.ClibMcbWnElecInfo;
import com.galmevo.mcbwuneng.data.ClibMcbWnElecItem;
import com.galmevo.mcbwuneng.dev.McbWunengSlave;
import com.ixnezo.view.CustomCurveChartView;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class McbWnElecStatFragment extends BaseFragment implements KitEventHandler {
    // 总电量格式化样式
    private static final String FORMAT_ELE_TOTAL = "0.###";
    // 功率格式化样式
    private static final String FORMAT_ELE_POWER = "0";
    // 电压电流格式化样式
    private static final String FORMAT_ELE_A_V = "0.#";
    // 电量查询延时
    private static final int DELAY_TIMER_QUERY = 5 * 1000;
    private static final String FORMAT_CURVE_X_UNIT = "M.d";
    private static final String FORMAT_CURVE_Y_UNIT = "0.###";
    /**
     * Five x labels: four dates stepping 30 days forward from 122 days ago, then today's date.
     */
    private static final int X_COUNT = 5;
    /**
     * Four y labels, evenly spaced from 0 up to the largest plotted day value.
     */
    private static final int Y_COUNT = 4;

    private McbWunengSlave mWunengSlave = null;
    private ClibMcbWnElecInfo mClibWnElecInfo = null;
    private Handler mHandler = new Handler();

    private TextView mTxtTotal;
    private TextView mTxtPower;
    private TextView mTxtEle;
    private TextView mTxtVal;
    private ImageView mImgVDetail;
    private CustomCurveChartView mCcvElec;
    /**
     * refreshPageUi fills this with the valid daily items in sorted order, and initOrRefreshCurve
     * reads it to build the chart.
     */
    private List<ClibMcbWnElecItem> mValidEleItems = new ArrayList<>();
    private LinearLayout mLlPower;
    private View mViewLineLeft;

    @Override
    protected boolean initDatas() {
        BaseDev localDev = UiShareData.sApiFactory.getDev(mHandle);
        // Returning false makes refreshPageUi(true) skip the whole redraw, so the page keeps
        // whatever it last showed.
        if (localDev == null || !(localDev instanceof McbWunengSlave)) {
            return false;
        }
        mWunengSlave = (McbWunengSlave) localDev;
        // The info object is fetched again on every reload, so later reads in refreshPageUi see
        // the slave's current data.
        mClibWnElecInfo = mWunengSlave.getWnElecInfo();
        if (mClibWnElecInfo == null) {
            return false;
        }

        return true;
    }

    @Override
    protected void initField() {
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.mbpg_elec_wuneng_fragment);
    }

    @Override
    protected void initView() {
        mTxtTotal = (TextView) findViewById(R.id.txt_elec_total);
        mTxtPower = (TextView) findViewById(R.id.txt_elec_w);
        mTxtVal = (TextView) findViewById(R.id.txt_elec_v);
        mTxtEle = (TextView) findViewById(R.id.txt_elec_a);
        mImgVDetail = (ImageView) findViewById(R.id.imgv_elec_detail);
        mCcvElec = (CustomCurveChartView) findViewById(R.id.cccv_elec_month);
        mLlPower = (LinearLayout) findViewById(R.id.ll_elec_w);
        mViewLineLeft = findViewById(R.id.view_elec_line_left);

        mImgVDetail.setColorFilter(ThemeManager.getColor(R.color.comm_black_40), PorterDuff.Mode.SRC_IN);
        mCcvElec.setBackgroundColor(ThemeManager.getColor(R.color.comm_white));
        setOnClickListener(mImgVDetail);
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        int id = v.getId();
        if (id == R.id.imgv_elec_detail) {
            // Opens the list page for the same device handle.
            McbWnElecListFragment.showThisPage(this, mHandle);
        }
    }

    @Override
    public void onStart() {
        // The x labels depend on today's date, so they are rebuilt on every start rather than
        // once.
        super.onStart();
        // 刷新x轴
        initXAxisData();
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // Unregistering and stopping the query task together means no events or polling reach the
        // page while it is paused.
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
        prepareToQueryEle(false);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Events are taken both from the device itself and from its master handle, with the same
        // range arguments.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
        ShareData.sKitEventDispatcher.registerEvent(this, mWunengSlave.getMasterHandle(),
                0, 99);
        // Starts polling right away; the task then reposts itself every DELAY_TIMER_QUERY
        // milliseconds.
        prepareToQueryEle(true);
        checkDevOffline();
    }

    @Override
    public void onKitEventReceived(int eventId, int kitHandle, int errCode) {
        UiUtils.Dev.logKitEvent(this, eventId, kitHandle, errCode);
        switch (eventId) {
            // Events 1 to 3 only recheck the offline state and do not reload the data.
            case 1:
            case 2:
            case 3:
                checkDevOffline();
                break;
            case 4:
                // Event 4 reloads the slave and its info before redrawing.
                refreshPageUi(true);
                break;
        }
    }

    @Override
    protected void refreshPageUi(boolean reloadDevInfo) {
        if (reloadDevInfo) {
            // If the device or its info can no longer be resolved, super.refreshPageUi is not
            // called and the views are left unchanged.
            if (!initDatas()) {
                // 数据有误, 不刷新UI
                return;
            }
        }
        super.refreshPageUi(reloadDevInfo);
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        checkDevOffline(mWunengSlave);

        // 设置总电量
        int ele = 0;
        // Only items whose isValid is true are summed, and an empty or missing month array leaves
        // the total at 0.
        ClibMcbWnElecItem[] monthEles = mClibWnElecInfo.getMonthEle();
        if (!SysUtils.Arrays.isEmpty(monthEles)) {
            for (ClibMcbWnElecItem item : monthEles) {
                if (item.isValid()) {
                    ele += item.getEle();
                }
            }
        }
        // The integer sum is divided by 1000 before formatting, so a sum of 12345 becomes 12.345
        // under the 0.### pattern.
        mTxtTotal.setText(SysUtils.Format.formatFloat(FORMAT_ELE_TOTAL, (float) ele / 1000));

        // 检测右边瓦数相关控件是否需要显示
        if (mClibWnElecInfo.isSupportPower()) {
            // The divider line is shown or hidden together with the power block.
            mLlPower.setVisibility(View.VISIBLE);
            mViewLineLeft.setVisibility(View.VISIBLE);
            // 当前功率
            mTxtPower.setText(SysUtils.Format.formatFloat(FORMAT_ELE_POWER, mClibWnElecInfo.getCurPower()));
        } else {
            mLlPower.setVisibility(View.GONE);
            mViewLineLeft.setVisibility(View.GONE);
        }

        // 当前电流
        mTxtEle.setText(SysUtils.Format.formatFloat(FORMAT_ELE_A_V, (float) mClibWnElecInfo.getCurEle() / 1000));
        // 当前电压
        mTxtVal.setText(SysUtils.Format.formatFloat(FORMAT_ELE_A_V, (float) mClibWnElecInfo.getCurVal() / 1000));

        // 日电量存在有效值时，更新电量统计图
        ClibMcbWnElecItem[] dayEles = mClibWnElecInfo.getDayEle();
        // When the daily array is empty, mValidEleItems is not cleared, so the curve is drawn
        // again from the items kept from the last refresh.
        if (!SysUtils.Arrays.isEmpty(dayEles)) {
            mValidEleItems.clear();
            // 获取有效的日电量
            int len = dayEles.length;
            for (int i = 0; i < len; i++) {
                // Invalid items are dropped here, so they never take a day slot or affect the
                // y-axis maximum.
                if (dayEles[i].isValid()) {
                    mValidEleItems.add(dayEles[i]);
                }
            }
            // 从小到大排序
            Collections.sort(mValidEleItems);
        }
        // Called even when no new daily data arrived; it returns early if the list is empty.
        initOrRefreshCurve();
    }

    /**
     * 初始化曲线图
     */
    private void initOrRefreshCurve() {
        // With no valid items the chart is left as it was, and no y axis is set.
        if (SysUtils.Arrays.isEmpty(mValidEleItems)) {
            return;
        }
        // Today and every item are aligned to 8:00:00 local time, so their difference is a whole
        // number of days apart from calendar shifts.
        Calendar calendar = Calendar.getInstance();
        // 设置时间到8点
        calendar.set(Calendar.HOUR_OF_DAY, 8);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        // 今天8:00
        int dBase8EndSec = (int) (calendar.getTimeInMillis() / 1000);

        // 122 day slots, with index 121 being today; days that have no item stay at 0.
        int len = 122;
        float[] dates = new float[len];
        // 获取本地电量的最大值
        int tempEleX = 0;
        for (ClibMcbWnElecItem item : mValidEleItems) {
            // Timestamps are in seconds, so they are widened to long before being multiplied into
            // milliseconds.
            calendar.setTimeInMillis(item.getTimestamp() * 1000L);
            calendar.set(Calendar.HOUR_OF_DAY, 8);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);

            // Index is len minus the rounded day difference minus 1. An item 3 days old gives
            // 259200 s, then 3 days, so index 122 - 3 - 1 = 118. Rounding maps a difference such
            // as 23 hours to 1 day. Items older than 121 days or in the future fall outside 0 to
            // 121 and are skipped.
            int base8Sec = (int) (calendar.getTimeInMillis() / 1000);
            // 时间差
            int difSec = dBase8EndSec - base8Sec;
            // 日期index
            int dateIndex = len - Math.round((float) difSec / 86400) - 1;
            // 有效值进行赋值，避免越界
            if (dateIndex >= 0 && dateIndex < dates.length) {
                // If two items land on the same day, the later one in sorted order overwrites the
                // slot, but tempEleX still keeps the larger of the two.
                dates[dateIndex] = item.getEle();
                // 保存基准值
                tempEleX = Math.max(tempEleX, item.getEle());
            }
        }

        // 初始化y轴,刷新y轴刻度
        float baseEleX = (float) tempEleX;
        // The y labels use the maximum divided by 1000, while the chart receives the raw maximum
        // as its base value to scale the raw slot values.
        initYAxisData(baseEleX/1000);
        mCcvElec.setDataBaseValue(baseEleX);
        mCcvElec.setChartData(dates);
        mCcvElec.prepareToDraw();
    }

    /**
     * 初始化X轴刻度
     */
    private void initXAxisData() {
        List<String> xAxisList = new ArrayList<>();
        // 当前时间
        Calendar calendar = Calendar.getInstance();
        // Starts 122 days back so the labels cover the same span as the 122 chart slots.
        calendar.add(Calendar.DATE, -122);
        // 从122天前起, 每隔30天取一个刻度日期
        for (int i = 0; i < X_COUNT - 1; i++) {
            xAxisList.add(SysUtils.Time.getFormatTime(FORMAT_CURVE_X_UNIT, calendar.getTime()));
            calendar.add(Calendar.DATE, 30);
        }

        // The last label is today's date itself rather than another 30-day step; 122 days ago plus
        // 90 days would stop 32 days short.
        calendar.setTimeInMillis(System.currentTimeMillis());
        xAxisList.add(SysUtils.Time.getFormatTime(FORMAT_CURVE_X_UNIT, calendar.getTime()));
        mCcvElec.setXAxis(SysUtils.Arrays.toArray(xAxisList));
    }

    /**
     * 初始化Y轴刻度
     */
    private void initYAxisData(float baseEleValue) {
        List<String> yAxisList = new ArrayList<>();
        // With a maximum of 0, only a single 0 label is set.
        if (baseEleValue >0 ){
            float eleValue = baseEleValue / (Y_COUNT - 1);
            for (int i = 0; i < Y_COUNT; i++) {
                // For a maximum of 3.0 the step is 1.0, giving 3, 2, 1, 0. Math.max stops float
                // subtraction from producing a tiny negative last label.
                yAxisList.add(SysUtils.Format.formatFloat(FORMAT_CURVE_Y_UNIT, Math.max(0f, baseEleValue)));
                baseEleValue -= eleValue;
            }
            // Reversed so the labels run from 0 up to the maximum.
            Collections.reverse(yAxisList);
        } else {
            yAxisList.add("0");
        }
        mCcvElec.setYAxisUnit(ThemeManager.getString(R.string.mbpg_elec_curve_unit));
        mCcvElec.setYAxis(SysUtils.Arrays.toArray(yAxisList));
    }

    /**
     * The task repeats until it is removed by prepareToQueryEle(false), and it stops rescheduling
     * itself if mWunengSlave is null.
     */
    private Runnable mQueryPowerTask = new Runnable() {
        @Override
        public void run() {
            if (mWunengSlave != null) {
                int ret = mWunengSlave.ctrlQueryElec();
                Log.Tools.i("query the macbee wuneng elec : " + ret);
                // Reposts itself whatever the query's return code is.
                mHandler.postDelayed(mQueryPowerTask, DELAY_TIMER_QUERY);
            }
        }

    };

    /**
     * 设置是否进行查询电量
     * @param queryEle 是否查询
     */
    private void prepareToQueryEle(boolean queryEle) {
        // Removing first ensures at most one posted instance exists, so resuming twice does not
        // start two polling chains.
        mHandler.removeCallbacks(mQueryPowerTask);
        if (queryEle) {
            mHandler.post(mQueryPowerTask);
        }
    }
}
