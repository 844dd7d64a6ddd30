/*
 * Shows one month's daily electricity use for an RF slave whose private data is an
 * RFWuneng86BoxInfo, as a curve chart plus the month total. onCreate reads handle, a 1-based
 * month, the year and the total from the extras, then computes the month's start and end
 * timestamps in seconds and its day count before setting the layout. initSubView binds the chart
 * and total views. onStart looks up the slave and spreads its in-range day_ele items into one slot
 * per day. mCalendar is shared by initSpecialMonthTime and getDayIndex.
 */
package com.galmevo.eplug;

import android.os.Bundle;
import android.widget.TextView;

import com.ixnezo.clib.RFWuneng86BoxElecItem;
import com.ixnezo.clib.RFWuneng86BoxInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.CustomCurveChartView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * 对应月份耗电详情页
 */
public class Wuneng86EachMonthElecDetailActivity extends BaseActivity {
    /**
     * X轴标记
     */
    private static final String CURVE_X_AXIS[] = { "01", "07", "15", "23", "30" };
    /**
     * Number of y-axis labels; 6 labels give 5 equal steps from 0 to the maximum.
     */
    private static final int Y_COUNT = 6;
    /**
     * Locale.CHINA symbols use '.' as the decimal separator whatever the device locale.
     */
    private static final DecimalFormat mFormat = new DecimalFormat("0.###",
            new DecimalFormatSymbols(Locale.CHINA)); // 最多保留三位小数

    /**
     * Month bounds in seconds: start is inclusive, end is the first second of the next month and
     * exclusive.
     */
    private int mStartTime, mEndTime; // 起始时间

    /** 当前设备箱handle、 对应月份、年份、 该月的耗电量 **/
    private int handle = 0, month = 0, year = 0;
    private float curMonthEle = 0; //该月对应的耗电量

    private Slave mSlave = null;
    private CustomCurveChartView mCccvDetail = null; // 曲线易用控件
    private TextView mTxtTotalElec = null; // 总耗电TextView

    private RFWuneng86BoxInfo box86Info = null;
    private float[] mElecData = null; // 具体每天的数据
    /**
     * Replaced by the real length of the month in initSpecialMonthTime.
     */
    private int currentMonthDay = 30;
    /** 时间实例对象 **/
    private Calendar mCalendar = Calendar.getInstance();

    /**
     * 获取指定月指定天中 下标索引为 0开始 比如30天 0~29 比如31天 0~30
     * 
     * @param time 秒级时间戳
     * @return 天的下标，超出范围时为0
     */
    private int getDayIndex(int time) {
        // A timestamp on the 15th gives index 14; a day outside 1..currentMonthDay falls back to
        // index 0.
        int index = 0;
        // Multiplies as long, so second timestamps convert to milliseconds without int overflow.
        mCalendar.setTimeInMillis(1000L * time);
        int tmpDay = mCalendar.get(Calendar.DAY_OF_MONTH);
        if (tmpDay > 0 && tmpDay <= currentMonthDay) {
            index = tmpDay - 1;
        }
        return index;
    }

    private void getExtraDatas() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            handle = bundle.getInt("handle");
            month = bundle.getInt("month");
            year = bundle.getInt("year");
            curMonthEle = bundle.getFloat("ele");
        }
    }

    /**
     * Refreshes box86Info on each call, so a refresh draws from the slave's latest data; false
     * when the slave is missing or is not a Wuneng 86 box.
     */
    private boolean initDevInfo() {
        boolean isOk = false;
        mSlave = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
        if(mSlave != null && mSlave.rfdev != null && mSlave.rfdev.dev_priv_data instanceof RFWuneng86BoxInfo) {
            box86Info = (RFWuneng86BoxInfo) mSlave.rfdev.dev_priv_data;
            isOk = true;
        }
        return isOk;
    }

    private void initOrRefreshCurve() {
        // Rebuilds the day array on each refresh; days without a valid item stay 0, and a later
        // item for the same day overwrites an earlier one. With a largest raw value of 2500, the
        // y-axis tops out at 2.5 while the chart base value stays 2500.
        if (box86Info != null && box86Info.ele != null && box86Info.ele.day_ele != null && box86Info.ele.day_ele.length > 0) {
            mElecData = new float[currentMonthDay];
            int maxEle = 0;
            for (final RFWuneng86BoxElecItem item : box86Info.ele.day_ele) {
                if (item.timestamp >= mStartTime && item.timestamp < mEndTime) {
                    if(item.isValid()) {
                        mElecData[getDayIndex(item.timestamp)] = item.ele;
                        if(maxEle <= item.ele) maxEle = item.ele;
                    }
                }
            }
            
	        initYAxisData(maxEle / 1000f); // 做y轴数据
            mCccvDetail.setDataBaseValue(maxEle);
            mCccvDetail.setChartData(mElecData);
	        mCccvDetail.prepareToDraw();
        }
    }
    
    /**
     * 初始化指定月份的开始时间和结束时间
     */
    private void initSpecialMonthTime() {
        // month is 1-based while Calendar.MONTH counts from 0, hence month - 1.
        mCalendar.set(Calendar.YEAR, year);
        mCalendar.set(Calendar.MONTH, month - 1);
        mCalendar.set(Calendar.DATE, 1);
        mCalendar.set(Calendar.HOUR_OF_DAY, 0);
        mCalendar.set(Calendar.MINUTE, 0);
        mCalendar.set(Calendar.SECOND, 0);
        currentMonthDay = mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // The last x label becomes the month's length, e.g. 28 for a non-leap February; the array
        // is static, so the label carries over to later instances until it is overwritten.
        CURVE_X_AXIS[CURVE_X_AXIS.length - 1] = String.valueOf(currentMonthDay);
        mStartTime = (int) (mCalendar.getTimeInMillis() / 1000);
        mCalendar.add(Calendar.MONTH, 1);
        mEndTime = (int) (mCalendar.getTimeInMillis() / 1000);
    }

    /**
     * 每个月的耗电Y轴标记
     * 
     * @param originValue
     */
    private void initYAxisData(float originValue) {
        List<String> yAxis = new ArrayList<String>();
        if (originValue != 0) {
            float v = originValue / (Y_COUNT - 1);
            for (int i = 0; i < Y_COUNT; i++) {
                yAxis.add(mFormat.format(Math.max(0f, originValue)));
                originValue -= v;
            }
            Collections.reverse(yAxis);
        } else {
            yAxis.add("0");
        }
        mCccvDetail.setYAxisUnit(getString(R.string.wuneng_86_curve_unit));
        mCccvDetail.setYAxis(yAxis.toArray(new String[yAxis.size()]));
    }

    private void refreshUI() {
        if(initDevInfo()) {
            initOrRefreshCurve();
        }
    }
    
    @Override
    protected void CallbackHandler(int what, int arg1, int arg2) {
        super.CallbackHandler(what, arg1, arg2);
        switch (what) {
        case 1:
        case 2:
        case 3:
        case 4:
        case 11:
            // For these event codes, checkStatus runs only when the slave still resolves to a
            // Wuneng 86 box.
            if(initDevInfo()) checkStatus(what, arg1, mSlave);
            break;
        default:
            break;
        }
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        mCccvDetail = (CustomCurveChartView) subFindViewById(R.id.cccv_elec_detail);
        mTxtTotalElec = (TextView) subFindViewById(R.id.txt_elec_detail_total);

        mCccvDetail.setBackgroundColor(getResources().getColor(R.color.white));
        // Uses CURVE_X_AXIS, whose last label onCreate has already set through
        // initSpecialMonthTime before setContentView.
        mCccvDetail.setXAxis(CURVE_X_AXIS); // 设置X轴标识
        mTxtTotalElec.setText(MyUtils.getPower(curMonthEle));
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getExtraDatas();
        // Month bounds are computed before the layout is set and before any curve is built from
        // them.
        initSpecialMonthTime();
        setContentView(R.layout.activity_wuneng_86_each_month_elec);
        setTitleVisibility(true);

        setTitle(String.format(getString(R.string.wuneng_86_title_month_detail), MyUtils.getMonthDesc(this, month - 1)));
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        // Redraws the curve each time the screen becomes visible.
        refreshUI();
    }
}
