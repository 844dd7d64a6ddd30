/*
 * Shows one reading of a six-in-one RF sensor as a live value plus a history curve: temperature,
 * humidity and noise as hourly averages over 24 hours, and CH2O, CO2, TVOC and PM2.5 as daily
 * averages over a month. onCreate reads the handle and type extras and builds a
 * CommHistoryServerQueryHelper for the matching report type. onResume first draws from locally
 * held data and then asks the helper for the newest history. When a query succeeds, refreshCurve
 * groups the records into hour or day buckets, averages each bucket, fills gaps with zeros and
 * pads to mMaxCount points before rescaling both axes. Device events re-read the live value from
 * the locally held slave.
 */
package com.galmevo.rf.sensor6in1;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFMultiSensorInfo;
import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.Timer;
import com.ixnezo.devtype.RFSensor6in1Dev;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.NoScrollChartView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.CommHistoryServerQueryHelper;

import java.io.InvalidObjectException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 整合温湿度、噪音、CO2、TVOC、CH2O、PM2.5 的六合一曲线界面, 可查看 24 小时或一个月的平均曲线图
 */
public class Sensor6in1CurveActivity extends BaseActivity {

    /**
     * Intent extra key for the curve type; getExtraData reads it back with 0 as the default, and 0
     * matches none of the TYPE_ constants.
     */
    private static final String KEY_TYPE="Sensor6in1CurveActivity.type";
    /**
     * TYPE_TEMP, TYPE_HUMIDITY and TYPE_NOISE get the 24-hour hourly curve, and the other four get
     * the monthly daily curve, as chosen in initParam and refreshXCoordDesc.
     */
    public static final int TYPE_TEMP = 0x01;
    public static final int TYPE_HUMIDITY = 0x02;
    public static final int TYPE_NOISE = 0x03;
    public static final int TYPE_CH2O = 0x04;
    public static final int TYPE_CO2 = 0x05;
    public static final int TYPE_TVOC = 0x06;
    public static final int TYPE_PM25 = 0x07;

    private static final int DF_Y_DESC_COUNT = 5;   // 默认 Y 轴上的描述点的数量
    private static final int DF_24_X_DESC_COUNT = 20;    // 默认 24 小时 X 轴上的描述点的数量（查询出来的数据最大数）
    private static final int DF_24_X_DESC_SPACE = 4;    // 默认 24 小时 X 轴上每个描述点间隔的小时数
    private static final int DF_MONTH_X_DESC_COUNT = 30; // 默认一个月 X 轴上的描述点的数量（查询出来的数据最大数）
    private static final int DF_MONTH_X_DESC_SPACE = 6; // 默认一个月 X 轴上每个描述点间隔的天数

    // 曲线 x 轴字符串数组
    private List<String> mXCoordValueList = new ArrayList<>();
    // 曲线 y 轴数值数组
    private List<Integer> mYCoordValueList = new ArrayList<>();

    /**
     * Starts at the hourly value of 21, and initParam raises it to 31 for the monthly types.
     * refreshCurve uses it to cap both the raw records and the averaged points, and pads the
     * plotted data to this length.
     */
    private int mMaxCount = (DF_24_X_DESC_COUNT + 1);    // 接口查询最大个数
    private int mCurveType; // 曲线图类型

    // 数据查询帮助类
    private CommHistoryServerQueryHelper mCommHistoryServerQueryHelper;
    /**
     * Set once in onCreate by getHcType. The summary-changed event compares it with arg2 to decide
     * whether to re-query.
     */
    private byte mHcType;   // 查询的历史曲线报文类型

    // 展示所需的对象
    private DevInfo mMasterDev;
    /**
     * Kept from the last successful lookup in refreshDevInfo; mInfo is re-derived from it on every
     * refresh.
     */
    private Slave mSlave;
    private RFMultiSensorInfo mInfo;

    // 布局所需的各个控件
    private TextView mTvChartDesc;
    private TextView mTvCurrValue;
    private NoScrollChartView mNoScrollChartView;

    /**
     * Bucket format and step in seconds used by filterByTime. The defaults match the hourly view,
     * and initParam switches them to a day format and 86400 seconds for the monthly types.
     */
    private String mFormat = "yyyy-MM-dd HH";
    private int mSpace = 3600;

    /**
     * 供外部跳转到此界面的辅助函数
     *
     * @param act  要求跳转到此界面的 Activity
     * @param handle 设备handle
     * @param dataType 要查看的数据类型， 用以区分各个传感器， 以统计各自的历史记录
     */
    public static void showThisPage(Activity act, int handle, int dataType) {
        // dataType should be one of the TYPE_ constants, because it selects the report type, the
        // default axis ticks and the time window of the page.
        Intent intent= new Intent(act, Sensor6in1CurveActivity.class);
        intent.putExtra("handle", handle);
        intent.putExtra(KEY_TYPE, dataType);
        act.startActivity(intent);
    }
    
    /**
     * Builds ten fixed history items whose timestamps step back from the current time, some of
     * them only 100 or 200 seconds apart, so they can share an hour bucket in margeByTime.
     */
    private List<RfCommHistoryItem> testData24Hour(){
        List<RfCommHistoryItem> list = new ArrayList<>();
        RfCommHistoryItem object = new RfCommHistoryItem();
        object.timestamp = TimeUtils.getLocalUtcTime();
        object.curve = new byte[]{10,14,21,0};
        list.add(object);

        
        object = new RfCommHistoryItem();
        object.timestamp = TimeUtils.getLocalUtcTime() - 2000;
        object.curve = new byte[]{5,11,31,0};
        list.add(object);

        object = new RfCommHistoryItem();
        object.timestamp = TimeUtils.getLocalUtcTime() - 2200;
        object.curve = new byte[]{5,21,31,0};
        list.add(object);

        object = new RfCommHistoryItem();
        object.timestamp =  TimeUtils.getLocalUtcTime() - 4000;
        object.curve = new byte[]{15,19,11,0};
        list.add(object);

        object = new RfCommHistoryItem();
        object.timestamp =  TimeUtils.getLocalUtcTime() - 6000;
        object.curve = new byte[]{9,15,22,0};
        list.add(object);

        object = new RfCommHistoryItem();
        object.timestamp =  TimeUtils.getLocalUtcTime() - 8000;
        object.curve = new byte[]{19,25,20,0};
        list.add(object);

        object = new RfCommHistoryItem();
        object.timestamp =  TimeUtils.getLocalUtcTime() - 8100;
        object.curve = new byte[]{29,21,16,0};
        list.add(object);

        object = new RfCommHistoryItem();
        object.timestamp =  TimeUtils.getLocalUtcTime() - 10000;
        object.curve = new byte[]{24,11,26,0};
        list.add(object);

        object = new RfCommHistoryItem();
        object.timestamp =  TimeUtils.getLocalUtcTime() - 50000;
        object.curve = new byte[]{13,21,33,0};
        list.add(object);

        object = new RfCommHistoryItem();
        object.timestamp =  TimeUtils.getLocalUtcTime() - 50100;
        object.curve = new byte[]{18,11,33,0};
        list.add(object);

        
        return list;
    }
    
         
    @Override
    protected void CallbackHandler(int what, int arg1, int arg2) {
        super.CallbackHandler(what, arg1, arg2);
        int err_no = arg2;
        switch (what) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 11:
                // The live value is refreshed only when sensor info could be read; checkStatus
                // runs either way with the last known master device.
                if (refreshDevInfo()) {
                    refreshCurrentValue();
                }
                checkStatus(what, arg1, mMasterDev);
                break;
            case 1294:  // SAE_RF_DEV_HISCURVE_SUMMARY
                // 曲线报文摘要有变动，看看是不是自己关心的类型
                Log.Activity.d("DEBUG SAE_RF_DEV_HISCURVE_SUMMARY type摘要变化，err_no = " + err_no);
                // The helper is null when building it failed in onCreate.
                if (mCommHistoryServerQueryHelper != null) {
                    // For this event err_no carries the report type whose summary changed. The
                    // byte widens to int for the comparison, so only this page's own report type
                    // forces a new query.
                    if (mHcType == err_no) {
                        mCommHistoryServerQueryHelper.queryNewestHistoryItem(mHcType, true);
                    }
                }
                break;
            case 2409:  // TM_DATA_QUERY_SUCCESS
                // 数据查询成功
                Log.Activity.d("DEBUG TM_DATA_QUERY_SUCCESS 数据查询成功，err_no = " + err_no);
                if (mCommHistoryServerQueryHelper != null) {
                    // Pulls the arrived records into the helper before refreshCurve reads them
                    // back with getAllHistoriesByType.
                    mCommHistoryServerQueryHelper.obtainHisFromSDK();
                    refreshCurve();
                }
                break;
            default:
                break;
        }
    }


    @Override
    protected void initSubView() {
        super.initSubView();

        mTvChartDesc = (TextView) subFindViewById(R.id.rf_6in1_chart_desc);
        mTvCurrValue = (TextView) subFindViewById(R.id.rf_6in1_chart_value);
        mNoScrollChartView = (NoScrollChartView) subFindViewById(R.id.rf_6in1_chart_view);
        mNoScrollChartView.setChartLineColor(0);
        mNoScrollChartView.setLeftDrawSpread(false);
        mNoScrollChartView.setRightDrawSpread(false);
        // initView fills the default Y ticks and X labels, and initParam sets mMaxCount, mFormat
        // and mSpace for refreshCurve; both branch on mCurveType.
        initView();
        initParam();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before getHcType so that mCurveType is set, because the type decides which
        // report type the helper is built for.
        getExtraData();
        setContentView(R.layout.page_rf_6in1_chart);
        setTitleBackgroudColor(getResources().getColor(R.color.rf_6in1_curve_title_bg_color));

        mHcType = getHcType();

        try {
            // If the helper cannot be built, the page shows a connecting message and closes; every
            // later use of the field checks it for null.
            mCommHistoryServerQueryHelper = new CommHistoryServerQueryHelper(getApplicationContext(),
                    mHandle, mHcType);
            // Caps how many records the helper keeps at the current value of mMaxCount.
            mCommHistoryServerQueryHelper.setMaxSaveCount(mMaxCount);
        } catch (InvalidObjectException e) {
            e.printStackTrace();
            AlertToast.showAlert(getString(R.string.sys_connecting));
            finish();
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCommHistoryServerQueryHelper != null) {
            // Hands the records held by the helper to saveAllHistories when the page is destroyed.
            mCommHistoryServerQueryHelper.saveAllHistories();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mCommHistoryServerQueryHelper != null) {
            mCommHistoryServerQueryHelper.gotoHistoryPage(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(refreshDevInfo()) {// 可以先从手机本地拿，界面可以先用数据刷新，然后再发查询
            refreshCurrentValue();
            refreshCurve();
        }

        // Runs even when no sensor info was found, passing event 0 and the slave handle.
        checkStatus(0, mHandle, mMasterDev);

        if (mCommHistoryServerQueryHelper != null) {
            // 发送查询命令去查询最新的历史报文
            mCommHistoryServerQueryHelper.queryNewestHistoryItem(mHcType, false);
        }

    }

    /**
     * 获取跳转过来的附加数据：
     * 设备 handle
     * 要显示的传感器数据类型， 对应 TYPE_TEMP、 TYPE_HUMIDITY、 TYPE_NOISE、 TYPE_CO2、 TYPE_CH2O、 TYPE_TVOC、 TYPE_PM25
     */
    private void getExtraData() {
        Bundle bundle = getIntent().getExtras();
        // Without extras, mCurveType stays 0 and no type branch in this class matches.
        if (bundle != null) {
            mHandle = bundle.getInt("handle");
            mCurveType = bundle.getInt(KEY_TYPE, 0);
        }
    }

    /**
     * 获取对应类型的 报文类型
     */
    private byte getHcType() {
        // Temperature and humidity share one report type, so both curves read the same records,
        // and filterByTime tells them apart with getCurveTemp or getCurveHumidity. An unknown type
        // yields 0.
        byte temp = 0;
        if (TYPE_TEMP == mCurveType || TYPE_HUMIDITY == mCurveType) {
            temp = 0x02;
        } else if (TYPE_NOISE == mCurveType) {
            temp = 0x0f;
        } else if (TYPE_CH2O == mCurveType) {
            temp = 0x05;
        } else if (TYPE_CO2 == mCurveType) {
            temp = 0x09;
        } else if (TYPE_TVOC == mCurveType) {
            temp = 0x0b;
        } else if (TYPE_PM25 == mCurveType) {
            temp = 0x07;
        }
        return temp;
    }

    /**
     *  初始化界面数据
     */
    private void initView() {
        // Each branch sets the title, the unit text and five evenly spaced default Y ticks, which
        // stay in use until real data rescales the axis in refreshYCoordDesc.
        if (TYPE_TEMP == mCurveType) {    // 温度
            setTitle(getString(R.string.rf_6in1_curve_title_24hour_temp));
            mTvChartDesc.setText(getString(R.string.rf_6in1_curve_desc_temp).replace("unit",
                    MyUtils.getTempUintString(getApplicationContext())));
            mYCoordValueList.add(6);
            mYCoordValueList.add(12);
            mYCoordValueList.add(18);
            mYCoordValueList.add(24);
            mYCoordValueList.add(30);
        } else if (TYPE_HUMIDITY == mCurveType) {    // 湿度
            setTitle(getString(R.string.rf_6in1_curve_title_24hour_humidity));
            mTvChartDesc.setText(getString(R.string.rf_6in1_curve_desc_humidity));

            mYCoordValueList.add(20);
            mYCoordValueList.add(40);
            mYCoordValueList.add(60);
            mYCoordValueList.add(80);
            mYCoordValueList.add(100);
        } else if (TYPE_NOISE == mCurveType) {    // noise 噪音
            setTitle(getString(R.string.rf_6in1_curve_title_24hour_noise));
            mTvChartDesc.setText(getString(R.string.rf_6in1_curve_desc_noise));

            mYCoordValueList.add(30);
            mYCoordValueList.add(60);
            mYCoordValueList.add(90);
            mYCoordValueList.add(120);
            mYCoordValueList.add(150);
        } else if (TYPE_CH2O == mCurveType) {    // CH2O
            setTitle(getString(R.string.rf_6in1_curve_title_month_ch2o));
            mTvChartDesc.setText(getString(R.string.rf_6in1_curve_desc_ch2o));
            mYCoordValueList.add(400);
            mYCoordValueList.add(800);
            mYCoordValueList.add(1200);
            mYCoordValueList.add(1600);
            mYCoordValueList.add(2000);
        } else if (TYPE_CO2 == mCurveType) {    // CO2
            setTitle(getString(R.string.rf_6in1_curve_title_month_co2));
            mTvChartDesc.setText(getString(R.string.rf_6in1_curve_desc_co2));
            mYCoordValueList.add(800);
            mYCoordValueList.add(1600);
            mYCoordValueList.add(2400);
            mYCoordValueList.add(3200);
            mYCoordValueList.add(4000);
        } else if (TYPE_TVOC == mCurveType) {    // TVOC
            setTitle(getString(R.string.rf_6in1_curve_title_month_tvoc));
            mTvChartDesc.setText(getString(R.string.rf_6in1_curve_desc_tvoc));
            mYCoordValueList.add(2000);
            mYCoordValueList.add(4000);
            mYCoordValueList.add(6000);
            mYCoordValueList.add(8000);
            mYCoordValueList.add(10000);
        } else if (TYPE_PM25 == mCurveType) {    // PM 2.5
            setTitle(getString(R.string.rf_6in1_curve_title_month_pm25));
            mTvChartDesc.setText(getString(R.string.rf_6in1_curve_desc_pm25));
            mYCoordValueList.add(60);
            mYCoordValueList.add(120);
            mYCoordValueList.add(180);
            mYCoordValueList.add(240);
            mYCoordValueList.add(300);
        }

        initChartYDesc();
        // The last default tick becomes the Y maximum, which needs one of the seven branches above
        // to have filled the list.
        mNoScrollChartView.setYMaxValue(mYCoordValueList.get(mYCoordValueList.size() - 1));

        // With null, the X labels are anchored at the current time.
        refreshXCoordDesc(null);
    }

    /**
     * 初始化查询个数、时间格式和时间间隔
     */
    private void initParam() {
        // Hourly types allow 21 points, one more than the 20 X description slots, stepping 3600
        // seconds; monthly types allow 31 points in daily buckets of 86400 seconds.
        if (TYPE_TEMP == mCurveType || TYPE_HUMIDITY == mCurveType || TYPE_NOISE == mCurveType) {    // 温度 湿度 噪音
            mMaxCount = DF_24_X_DESC_COUNT + 1;
            mFormat = "yyyy-MM-dd HH";
            mSpace = 3600;
        } else if (TYPE_CH2O == mCurveType ||
                TYPE_CO2 == mCurveType ||
                TYPE_TVOC == mCurveType ||
                TYPE_PM25 == mCurveType) {    // CH2O CO2 TVOC PM2.5
            mMaxCount = DF_MONTH_X_DESC_COUNT + 1;
            mFormat = "yyyy-MM-dd";
            mSpace = 24*60*60;
        }
    }

    /**
     * Builds one label per tick, and only the topmost label carries the unit. CH2O and TVOC ticks
     * are divided by 1000, so tick 2000 gives "2.0mg/m³" at the top and tick 400 gives "0.4"
     * below. Temperature ticks go through getDisplayTemp so they show in the user's unit.
     */
    private void initChartYDesc() {
        List<String> yDescList = new ArrayList<>();
        for (int i = 0; i < mYCoordValueList.size(); i++) {
            if (i == (mYCoordValueList.size() - 1)) {
                if (TYPE_TEMP == mCurveType) {    // 温度
                    yDescList.add(MyUtils.getDisplayTemp(getApplicationContext(), mYCoordValueList.get(i)) + MyUtils.getTempUintString(getApplicationContext()));
                } else if (TYPE_HUMIDITY == mCurveType) {    // 湿度
                    yDescList.add(mYCoordValueList.get(i) + "%");
                } else if (TYPE_NOISE == mCurveType) {    // noise 噪音
                    yDescList.add(mYCoordValueList.get(i) + "dB");
                } else if (TYPE_CH2O == mCurveType) {    // CH2O
                    yDescList.add(mYCoordValueList.get(i)/1000.0f + "mg/m³");
                } else if (TYPE_CO2 == mCurveType) {    // CO2
                    yDescList.add(mYCoordValueList.get(i) + "ppm");
                } else if (TYPE_TVOC == mCurveType) {    // TVOC
                    yDescList.add(mYCoordValueList.get(i)/1000.0f + "mg/m³");
                } else if (TYPE_PM25 == mCurveType) {    // PM 2.5
                    yDescList.add(mYCoordValueList.get(i) + "ug/m³");
                }
            } else {
                if (TYPE_TEMP == mCurveType) {    // 温度
                    yDescList.add(MyUtils.getDisplayTemp(getApplicationContext(), mYCoordValueList.get(i)) + "");
                } else if (TYPE_CH2O == mCurveType ||
                        TYPE_TVOC == mCurveType) {    // CH2O TVOC
                    yDescList.add(mYCoordValueList.get(i)/1000.0f + "");
                } else {
                    yDescList.add(mYCoordValueList.get(i) + "");
                }
            }
        }
        mNoScrollChartView.setYDescList(yDescList);
    }

    /**
     * 从服务器获取到数据之后更新曲线图
     */
    private void refreshCurve() {
        // Records are taken from the front of the list and treated as newest first: filterByTime
        // back-fills gaps only when moving back in time, and refreshXCoordDesc anchors its labels
        // at the first record's timestamp.
        if (mCommHistoryServerQueryHelper !=null) {
            // 获取所有的历史数据
            List<RfCommHistoryItem> list =
                    mCommHistoryServerQueryHelper.getAllHistoriesByType(mHcType, false);

            // 过滤不合法的数据
            mCommHistoryServerQueryHelper.filterInvalidTimeData(list);
            Log.Activity.d("DEBUG list.size() = " + list.size());
            // An empty result leaves the current curve and axes unchanged.
            if (list.isEmpty()) return;
            // The cap counts raw records, not buckets, so several records in one hour or day yield
            // fewer plotted points.
            List<RfCommHistoryItem> tempList =
                    list.subList(0, list.size() > mMaxCount ? mMaxCount : list.size());	// 最多取前 mMaxCount 条记录
            Log.Activity.d("DEBUG tempList.size() = " + tempList.size());
            List<List<RfCommHistoryItem>> margeByTime= margeByTime(tempList, mFormat);
            List<Float> list_all = filterByTime(margeByTime, mFormat, mSpace);
            List<Float> tempList_all =
                    list_all.subList(0, list_all.size() > mMaxCount ? mMaxCount : list_all.size());	// 最多取前 mMaxCount 条记录
            
            // Pads with zeros up to mMaxCount; for example, 7 averaged hours plus 14 zeros give 21
            // points. Adding through the subList writes into list_all.
            if (tempList_all.size() < mMaxCount) {
                int length = tempList_all.size();
                for (int i = length ; i < mMaxCount; i++) {
                    tempList_all.add(0f);
                }
            }
            // The reversal puts the oldest point first, so the padding zeros lead and the newest
            // average ends the curve, in the same order as the reversed X labels.
            Collections.reverse(tempList_all);
            // 更新 x 轴
            refreshXCoordDesc(tempList);
            // 更新 y 轴
            refreshYCoordDesc(tempList_all);
            // 更新数据
            mNoScrollChartView.setData(tempList_all);
        }
    }

    /**
     * 刷新当前的传感器的数值显示
     */
    private void refreshCurrentValue() {
        // Reads from mInfo as set by refreshDevInfo; both callers invoke it only after
        // refreshDevInfo returned true.
        if (TYPE_TEMP == mCurveType) {    // 温度
            mTvCurrValue.setText(String.valueOf(MyUtils.getDisplayTemp(getApplicationContext(), RFSensor6in1Dev.getRoomTemp(mInfo))));
        } else if (TYPE_HUMIDITY == mCurveType) {    // 湿度
            mTvCurrValue.setText(String.valueOf(RFSensor6in1Dev.getRoomHumidity(mInfo)));
        } else if (TYPE_NOISE == mCurveType) {    // noise 噪音
            mTvCurrValue.setText(String.valueOf(RFSensor6in1Dev.getNoiseValue(mInfo)));
        } else if (TYPE_CH2O == mCurveType) {    // CH2O
            mTvCurrValue.setText(String.valueOf(RFSensor6in1Dev.getCh2oValue(mInfo)));
        } else if (TYPE_CO2 == mCurveType) {    // CO2
            mTvCurrValue.setText(String.valueOf(RFSensor6in1Dev.getCO2Value(mInfo)));
        } else if (TYPE_TVOC == mCurveType) {    // TVOC
            mTvCurrValue.setText(String.valueOf(RFSensor6in1Dev.getTvocValue(mInfo)));
        } else if (TYPE_PM25 == mCurveType) {    // PM 2.5
            mTvCurrValue.setText(String.valueOf(RFSensor6in1Dev.getPM25Value(mInfo)));
        }
    }

    /**
     * 从手机本地刷新从机及其传感器信息
     */
    private boolean refreshDevInfo() {
        // If the lookup fails or has no dev_info, the previous mMasterDev and mSlave are kept and
        // mInfo is re-derived from the old slave.
        Obj obj = MyUtils.getSlaveBySlaveHandle(mHandle, isPhoneUser);
        if (obj != null && obj.dev_info != null) {
            mMasterDev = obj.dev_info;
            mSlave = (Slave) obj;
        }
        mInfo = RFMultiSensorInfo.getDevInfo(mSlave);
        return mInfo != null;
    }

    /**
     * 刷新 x  轴显示的内容， 24 小时每 4 小时一个点，一个月， 每 6 天一个点
     */
    private void refreshXCoordDesc(List<RfCommHistoryItem> itemList) {
        // Builds six labels, oldest first, spaced 4 hours in the hourly view or 6 days in the
        // monthly view. For an anchor at hour 14, the loop yields 14, 10, 06, 02, 22, 18, and
        // after the reversal the labels run from 18:00 to 14:00.
        mXCoordValueList.clear();
        int time = TimeUtils.getLocalUtcTime();
        // Anchors at the first record's timestamp when it is positive, and otherwise at the
        // current time.
        if (itemList != null && !itemList.isEmpty() && itemList.get(0) != null &&
                itemList.get(0).timestamp > 0) {
            time = itemList.get(0).timestamp;
        }

        // 24小时的曲线显示
        if (TYPE_TEMP == mCurveType || TYPE_HUMIDITY == mCurveType || TYPE_NOISE == mCurveType) {
            final int DATE_FIELD = 4 * 60 * 60;   // 4 小时
            for (int i = 0; i <= 5; i++) {
                String timeStr = TimeUtils.getDateBySec(time - i * DATE_FIELD, "HH") + ":00";
                mXCoordValueList.add(timeStr);
            }
            // The X range is 21 or 31 point slots, matching the mMaxCount that initParam sets for
            // the same types.
            mNoScrollChartView.setXMaxValue(DF_24_X_DESC_COUNT + 1);
        } else {
            // 一个月的曲线显示
            final int DATE_FIELD = 6 * 24 * 60 * 60;    // 6 天
            for (int i = 0; i <= 5; i++) {
                String timeStr = TimeUtils.getDateBySec(time - i * DATE_FIELD, "MM-dd");
                mXCoordValueList.add(timeStr);
            }
            mNoScrollChartView.setXMaxValue(DF_MONTH_X_DESC_COUNT + 1);
        }

        Collections.reverse(mXCoordValueList);

        mNoScrollChartView.setXDescList(mXCoordValueList);
    }

    /**
     * 根据获取到的数据，自定义刷新 y 轴显示的内容
     */
    private void refreshYCoordDesc(@NonNull List<Float> itemList) {
        // An empty list keeps the current ticks and labels.
        if (itemList.isEmpty())
            return;

        mYCoordValueList.clear();

        // 获取最大值，最小值
        float min = itemList.get(0);
        float max = itemList.get(0);
        for (int i = 0; i < itemList.size(); i++) {
            float temp = itemList.get(i);
            if (min > temp)
                min = temp;
            if (max < temp)
                max = temp;
        }

        // With negative data, the ticks step down from 0 and stop one step short of min, and the
        // chart minimum sits one step below the lowest tick. For min -7 and max 13, divide is
        // ceil(20/5)=4, the ticks become -4, 0, 4, 8, 12, 16, and the Y range is -8 to 16.
        if (0 > min) {
            int divide = Math.max(1, (int) Math.ceil(((max - min)/DF_Y_DESC_COUNT)));
            mYCoordValueList.add(0);
            while (min < (mYCoordValueList.get(mYCoordValueList.size() - 1) - divide)) {
                mYCoordValueList.add(mYCoordValueList.get(mYCoordValueList.size() - 1) - divide);
            }

            Collections.reverse(mYCoordValueList);

            while (max > mYCoordValueList.get(mYCoordValueList.size() - 1)) {
                mYCoordValueList.add(mYCoordValueList.get(mYCoordValueList.size() - 1) + divide);
            }

            mNoScrollChartView.setYMinValue(mYCoordValueList.get(0) - divide);
            mNoScrollChartView.setYMaxValue(mYCoordValueList.get(mYCoordValueList.size() - 1));

        } else {
            // 根据最大值计算间隔，取整（向上取）
            int divide = (int) Math.ceil(max/DF_Y_DESC_COUNT);

            mYCoordValueList.add(divide);

            while (max > mYCoordValueList.get(mYCoordValueList.size() - 1)) {
                mYCoordValueList.add(mYCoordValueList.get(mYCoordValueList.size() - 1) + divide);
            }

            mNoScrollChartView.setYMaxValue(
                    mYCoordValueList.get(mYCoordValueList.size() - 1));

        }


        // Rebuilds the Y labels from the new ticks, so the unit again lands on the topmost one.
        initChartYDesc();
    }

    
    /**
     * Groups consecutive items whose timestamps format to the same string under format. An item
     * that returns to an earlier bucket after a different one starts a new group, so the input
     * must be sorted for each bucket to form a single group. Null items are skipped.
     */
    private List<List<RfCommHistoryItem>>  margeByTime(@NonNull List<RfCommHistoryItem> List, String format) {
        List<List<RfCommHistoryItem>> list = new ArrayList<>();
        String time = "";
        List<RfCommHistoryItem> childList= null;
        for (RfCommHistoryItem item: List) {
            if (item == null) {
                continue;
            }
            String itemTime = Timer.getTime(item.timestamp, format);
            if (!time.equals(itemTime)) {
                childList = new ArrayList<>();
                childList.add(item);
                list.add(childList);
                time = itemTime;
            } else {
                if (childList != null) {
                    childList.add(item);
                }
            }
        }
        
        return list;
    }


    /**
     * Turns each group into its average value and inserts a 0 for every missing bucket between it
     * and the previous group when going back in time. For example, groups for hour 10 and then
     * hour 07 with a space of 3600 give avg10, 0, 0, avg07.
     */
    private List<Float> filterByTime(@NonNull List<List<RfCommHistoryItem>> list, String format, int space) {
        List<Float> dataList = new ArrayList<>();
        String oldTimeStr = "";
        for (int i = 0; i < list.size(); i++) {
            List<RfCommHistoryItem> itemList = list.get(i);
            if (itemList == null || itemList.isEmpty() || itemList.get(0) == null || itemList.get(0).timestamp <= 0) {
                continue;
            }
            String timeStr = Timer.getTime(itemList.get(0).timestamp, format);
            if (TextUtils.isEmpty(oldTimeStr)) {
                oldTimeStr = timeStr;
            }
            // oldTime is the previous bucket in seconds; it is stepped back by space until it
            // formats to the current bucket.
            int oldTime = Timer.getTime(oldTimeStr, format);
            // DEBUG
            Log.Activity.d("DEBUG valid time = " + timeStr);
            // DEBUG
            while (!oldTimeStr.equals(timeStr)) {
                // String comparison orders the buckets because both formats are zero-padded from
                // year down to hour or day.
                if (oldTimeStr.compareTo(timeStr) > 0) {

                    oldTime = oldTime - space;
                    oldTimeStr = Timer.getTime(oldTime, format);
                    if (oldTimeStr.equals(timeStr)) {
                        break;
                    }

                    // DEBUG
                    Log.Activity.d("DEBUG null timeStr = " + oldTimeStr);
                    // DEBUG
                    dataList.add(0f);
                } else {

                    // A bucket newer than the previous one is not back-filled, and oldTimeStr is
                    // left unchanged.
                    break;
                }
            }
            
            float average = 0;
            int listSize = itemList.size();
            
            for (RfCommHistoryItem temp: itemList) {
                if (TYPE_TEMP == mCurveType) {    // 温度
                    average += temp.getCurveTemp();
                } else if (TYPE_HUMIDITY == mCurveType) {    // 湿度
                    average += temp.getCurveHumidity();
                } else {    //  噪音 CO2 CH2O TVOC PM2.5
                    average += temp.getCurveData();
                }
            }
            
            // listSize is at least 1 because empty groups were skipped above, and margeByTime puts
            // no null items into a group.
            dataList.add(average/(float)listSize);
        }

        return dataList;
    }
}
