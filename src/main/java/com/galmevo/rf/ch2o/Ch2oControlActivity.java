/*
 * Shows a detector's live density reading against a chosen standard, its battery level and a
 * date-grouped history curve, and loops an alarm sound while the device reports an alarm. onCreate
 * reads the slave handle from the intent and loads the state with RFCh2oDev.getState; if the state
 * is missing or invalid, the activity finishes. onResume and the device events routed through
 * CallbackHandler reload that state and call refreshUI, which redraws the circle, power and
 * history views and then starts or stops the alarm loop. The fields mCh2oStat, isEventRefresh,
 * isStartAlarmSound and isDemoSign are shared by these paths and decide what each refresh draws.
 */
package com.galmevo.rf.ch2o;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommDetectorAlarmTime;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFCh2oStat;
import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.clib.Slave;
import com.ixnezo.devtype.RFCh2oDev;
import com.ixnezo.utils.CommHistoryUtils;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.SlashBatteryView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.CommSoundHelper;
import com.galmevo.history.HistoryRecordAgent;
import com.galmevo.rf.magnetic.CurveScroll;
import com.galmevo.view.custom.circleflowview.CircleFlowView;

import java.io.InputStream;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Ch2oControlActivity extends BaseActivity {

    /**
     * One formatter is shared by every instance, and getFormatTime applies a new pattern to it on
     * each call, so any code that uses it directly must set its own pattern first.
     */
    private static SimpleDateFormat sDateFormat = new SimpleDateFormat("", Locale.getDefault());

    private SlashBatteryView mIvPowerSlash;
    private TextView mTvPower;
    private boolean mShowTitle;
    private CircleFlowView mCircleFlowView;

    private TextView mTvExceedTips;// 提示语，超时tips
    private TextView mTvDensity; //甲醛含量
    private TextView mTvStandard; //超标值

    private TextView mTvTimer; //倒计时
    private ImageButton mBtnRefresh; //刷新按钮

    private CurveScroll mCurveScroll;

    /**
     * Set by startAlarmSound and cleared by stopAlarmSound; the sound runnable checks it on every
     * tick, so clearing it ends the loop even if a tick is already queued.
     */
    private boolean isStartAlarmSound;

    //数据集合
    private DevInfo mDev;
    private Obj mObj;
    private long mSn;
    private int mHandle;
    private RFCh2oStat mCh2oStat;
    private int mDevType;
    //闹铃时间
    private CommDetectorAlarmTime mAlarmtime;

    private TextView mTvLastDetect; // 最后一次采集时间

    private Bitmap mBitmap;// 展示的位图
    private List<CommHistoryUtils.CommHistory> mLocalHis; // 本地记录
    private List<CommHistoryUtils.CommHistory> mTotalHis = new ArrayList<CommHistoryUtils.CommHistory>(100); // 可显示的记录（全部）
    private Calendar mLocCalendar;

    private long ONE_DAY_MINS = 86400000L;
    private int MAX_DEC_NUM = 365;
    /**
     * Used in milliseconds, both as the toast duration and as the length of the demo animation
     * started by tapping the circle.
     */
    private int SHOW_TIME = 2000;
    private int REFRESH_INTERVAL = 10000;

    private int mLastTime = 0;
    /**
     * Refilled from HistoryRecordAgent on every refreshNewHistory call, so it only ever holds the
     * latest snapshot.
     */
    private List<RfCommHistoryItem> mHistoryList = new ArrayList<RfCommHistoryItem>();

    /**
     * The adapter reads mCurvList at draw time, so refreshNewHistory must finish rebuilding that
     * list before it calls notifyDataSetChanged.
     */
    private CurveScroll.CurveScrollDataAdapter mCurveAdapter = new CurveScroll.CurveScrollDataAdapter() {
        @Override
        public int getCount() {
            return mCurvList.size();
        }

        @Override
        public CurveScroll.CurveScrollData getItemData(int position) {
            return mCurvList.get(position);
        }
    };

    private ArrayList<CurveScroll.CurveScrollData> mCurvList = new ArrayList<CurveScroll.CurveScrollData>();
    private SimpleDateFormat mSimpleDateFormat;
    private SimpleDateFormat mSimpleDateFormatYear; // 有动作时的年份格式
    private SimpleDateFormat mSimpleDateFormatDay;// 有动作时的月日格式

    //是否响应事件刷新界面
    private boolean isEventRefresh = true;

    /**
     * Holds only the runnable that ends the demo animation; onDestroy removes all of its
     * callbacks.
     */
    private Handler mPostHandler = new Handler();
    private boolean isDemoSign = false;  //是否处于演示状态

    /** 是否支持电量显示 */
    private boolean checkSupportBattery() {
        // Returns false when the object is missing, its rfdev is null, no state is loaded, or
        // battery equals 101; mObj must be a Slave, or the cast throws.
        return mObj != null && ((Slave) mObj).rfdev != null && mCh2oStat != null && mCh2oStat.battery != 101;
    }

    /***
     * @description 生成曲线中的日期标题项
     */
    private CurveScroll.CurveScrollData buildTimeTitle(long timeSec) {
        CurveScroll.CurveScrollData scrollData = new CurveScroll.CurveScrollData();
        // A negative time yields the unsynchronized placeholder strings; otherwise the year
        // becomes the action text and the month and day become the time text, for example "2023"
        // and "05" + the month string + "17".
        if(timeSec < 0) {
            scrollData.mAction = getString(R.string.lock_time);
            scrollData.mTime = getString(R.string.lock_unsynchronous);
        } else {
            scrollData.mAction = getFormatTime("yyyy", timeSec);
            scrollData.mTime = getFormatTime("MM" + getString(R.string.rf_ds_month) + "dd", timeSec);
        }
        scrollData.mPointColor = -1;
        return scrollData;
    }

    /***
     * @description 设备离线时停止警笛
     */
    private void doErrorStatus() {
        // getVisibility() == 0 is View.VISIBLE, so the alarm stops whenever the base class's
        // offline view is showing.
        if ((view_dev_offline != null)
                && (view_dev_offline.getVisibility() == 0)) {
            Log.Activity.d("view_dev_offline.getVisibility() = "
                    + view_dev_offline.getVisibility());
            stopAlarmSound();
        }
    }

    private final int SOUND_PLAY_SPACE = 2000; // 警笛声间隔
    private final Handler mSoundPlayHandler = new Handler();

    /** 重复播放声音的延时 */
    private Runnable mSoundPlayRunnable = new Runnable() {
        @Override
        public void run() {
            // The runnable re-posts itself every 2000 ms while the flag is set, then checks the
            // offline view, which can clear the flag and end the loop after this tick.
            if (isStartAlarmSound) {
                CommSoundHelper.getInstance().playSound(12);
                mSoundPlayHandler.postDelayed(this, SOUND_PLAY_SPACE);
                doErrorStatus();
            }
        }
    };

    /***
     * @description 获取上个页面传递的数据
     */
    private void getExtraData() {
        Bundle extras = getIntent().getExtras();
        // With no extras, mHandle and mDevType stay 0 and mShowTitle stays false.
        if (extras != null) {
            mHandle = extras.getInt("handle");
            mDevType = extras.getInt("devType", 0);
            mShowTitle = extras.getBoolean("isShowTitle");
        }
    }

    /**
     * 按 pattern 格式化毫秒时间 timeMs，负值返回空串
     */
    private String getFormatTime(String pattern, long timeMs) {
        String str;
        // Negative times give an empty string; the pattern is applied to the shared static
        // formatter before formatting.
        if (timeMs < 0) {
            str = "";
        } else {
            Date date = new Date(timeMs);
            sDateFormat.applyPattern(pattern);
            str = sDateFormat.format(date);
        }
        return str;
    }

    /***
     * @description  获取历史记录action
     */
    private String getHistoryAction(RfCommHistoryItem rfCommHistoryItem) {
        // Any type other than 3, 7 or 8 falls back to the alarm label; for type 3, a value of 1
        // gives the low-power label and any other value gives the normal-power label.
        String str = getString(R.string.hcho_history_ctrl_alrm);
        switch (rfCommHistoryItem.type) {
            case 8:// 报警恢复
                str = getString(R.string.hcho_history_ctrl_normal);
                break;
            case 7:// 报警
                str = getString(R.string.hcho_history_ctrl_alrm);
                break;
            case 3:// 电池
                str = rfCommHistoryItem.value == 1 ? getString(R.string.guard_desp_low_power)
                        : getString(R.string.guard_desp_normal_power);
                break;
        }
        return str;
    }

    /***
     * @description  获取历史记录标识颜色
     */
    private int getHistoryColor(RfCommHistoryItem rfCommHistoryItem) {
        int str = 0;
        Resources rs = getResources();
        // Follows the same type mapping as getHistoryAction, so a history row's label and point
        // color always agree.
        str = rs.getColor(R.color.ch2o_alarm_alarm);
        switch (rfCommHistoryItem.type) {
            case 8:// 报警恢复
                str = rs.getColor(R.color.ch2o_alarm_safe);
                break;
            case 7:// 报警
                str = rs.getColor(R.color.ch2o_alarm_alarm);
                break;
            case 3:// 电池
                str = rfCommHistoryItem.value == 1 ? rs.getColor(R.color.ch2o_alarm_battery_low)
                        : rs.getColor(R.color.ch2o_alarm_safe);
                break;
        }

        return str;
    }

    /***
     * @description 初始化设备数据
     *
     * @return   设备是否有效 */
    private boolean initDevInfo() {
        // When the lookup fails, mSn and mDev keep their earlier values and only mCh2oStat is
        // reset to null, so callers must rely on the return value rather than on mDev.
        mObj = MyUtils.getSlaveBySlaveHandle(mHandle, isPhoneUser);
        if (mObj == null || mObj.dev_info == null) {
            mCh2oStat = null;
        } else {
            mSn = mObj.sn;
            mDev = mObj.dev_info;
            mCh2oStat = RFCh2oDev.getState(mHandle);
        }

        return mCh2oStat != null && mCh2oStat.valid;
    }

    private void initFlowView() {
        // The bitmap is kept in mBitmap and handed to the flow view along with the count 4.
        mBitmap = readBitMap(getApplicationContext(), R.drawable.rf_ch2o_alarm_ic);
        mCircleFlowView.initFlowView(mBitmap, 4);
    }

    /**
     * 指定id 返回 Bitmap
     * @param mContext 传如 Context
     * @param resId    传如 资源id
     * @return
     */
    public static Bitmap readBitMap(Context mContext, int resId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // RGB_565 drops the alpha channel and halves memory per pixel compared with ARGB_8888.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        InputStream is = mContext.getResources().openRawResource(resId);
        // The stream is closed in the finally block even if decoding throws; decodeStream returns
        // null when the data cannot be decoded.
        try {
            return BitmapFactory.decodeStream(is, null, opt);
        } finally {
            MyUtils.closeIO(is);
        }
    }

    /** 刷新圆等状态显示 */
    private void refreshCircleUI() {
        boolean isOpenStatus = true; // 圆是否更新状态显示
        boolean isOpen = true; // 圆开关
        // Demo mode forces the circle into its alarm look without reading mCh2oStat, so the text
        // fields keep whatever they showed before.
        if (isDemoSign) {
            isOpenStatus = true;
            isOpen = true;
        } else {
            // 获取最后一次采集时间文字
            if (mCh2oStat.isLastRecordTimeValid()) {
                String preStr = getString(R.string.hcho_last_gathering_time); // 上次采集时间：
                String pattern = "HH:mm, MMM dd";// 默认时间格式
                // With Chinese selected, the date drops to "MM-dd HH:mm", such as "05-17 14:30";
                // other languages get "HH:mm, MMM dd".
                if (LanguageManager.getInstance().isLanguage(LanguageManager.LanguageId.LANG_ZH)) {
                    pattern = "MM-dd HH:mm";// 中文时，显示时间时去掉年
                }
                mTvLastDetect.setText(String.format(preStr,
                        TimeUtils.getDateBySec(mCh2oStat.last_time, pattern)));
            } else {
                mTvLastDetect.setText("");
            }

            // 甲醛浓度，或收集中文字
            if (mCh2oStat.getDensityMgPerStereF() == 0) {
                mTvExceedTips.setVisibility(View.INVISIBLE);
                mTvDensity.setText(R.string.hcho_density_gathering);
                if (LanguageManager.getInstance().isLanguage(LanguageManager.LanguageId.LANG_PL)) { // 波兰语，设置字体大小为30，长度过大
                    mTvDensity.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30F);
                }
            } else {
                mTvExceedTips.setVisibility(View.VISIBLE);
                mTvDensity.setText(RFCh2oStat
                        .getDensityMgPerStere(mCh2oStat.cur_ch2o));
            }
            refreshExceedAndStd();
            if (mCh2oStat.isAlarm()) {
                isOpenStatus = true;
                isOpen = true;
                // The integer exceed multiple from the state sets the flow view's number while the
                // device reports an alarm.
                int num = mCh2oStat.getExceedTimesInt(); // 甲醛超标倍数
                mCircleFlowView.setCh2oFlowNum(num);
            } else {
                isOpenStatus = false;
                isOpen = false;
            }
        }
        // The view is only updated when the wanted status differs from its current one, so
        // repeated refreshes in the same state leave the view alone.
        if (isOpenStatus != mCircleFlowView.getStatus()) {
            mCircleFlowView.setStatus(isOpenStatus);
            mCircleFlowView.setFlowStatus(isOpen);
        }
    }

    private void eventUpdate(int event, int arg1, int arg2) {
        // The views are redrawn only when events are enabled and the state reloads as valid, but
        // checkStatus and doErrorStatus still run, using whatever mDev holds.
        if (isEventRefresh && initDevInfo()) {
            refreshUI();
        }
        checkStatus(event, arg1, mDev);
        doErrorStatus();
    }

    /***
     * @description 刷新倒计时文字
     *
     * @param remainTimeSec 剩余秒数 */
    private void refreshCountDownTxt(int remainTimeSec) {
        // For example, 125 seconds gives minute 2 and second 5, and each is padded to two digits,
        // giving "02:05".
        int startMin = remainTimeSec / 60;
        int startSec = remainTimeSec % 60;
        StringBuffer sb = new StringBuffer();
        //  分:秒  分
        if (startMin < 10) {
            sb.append("0");
        }
        sb.append(startMin).append(":");

        //  分:秒  秒
        if (startSec < 10) {
            sb.append("0");
        }

        sb.append(startSec);
        mTvTimer.setText(sb.toString());
    }

    /** 倒计时剩余秒数 */
    private int mRemainTime = 0;

    /** 倒计时递减并刷新倒计时显示 */
    private Handler mTimeRefreshHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            // Each message counts down one second; once the count reaches 0, the timer is hidden
            // instead.
            if (mRemainTime > 0) {
                mRemainTime--;
            } else {
                mTvTimer.setVisibility(View.INVISIBLE);
            }

            int timeSec = mRemainTime;
            // Values outside 0 to 3599 are shown as 00:00, which keeps the display to two minute
            // digits.
            if (timeSec < 0 || timeSec >= 3600) {
                timeSec = 0;
            }
            refreshCountDownTxt(timeSec);
            return true;
        }
    });

    private void refreshExceedTips(float densityValue, float stdValue,
                                   TextView tv) {
        String preStr = getString(R.string.hcho_density_exceed_times); // 甲醛浓度超出标准值的倍数,两位小数显示
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(2);
        // The excess over the standard as a fraction of it, with at most two decimals: a density
        // of 0.12 against 0.08 gives (0.12 - 0.08) / 0.08 = 0.5.
        String disValue = nf.format((densityValue - stdValue) / stdValue);
        tv.setText(String.format(Locale.CHINA, preStr, disValue));
    }

    private void refreshExceedView(float densityValue, float stdValue,
                                   TextView tv) {
        // Below the standard shows the not-exceeded text, exactly equal shows the exceeded text,
        // and only values above it show the computed multiple.
        if (densityValue < stdValue) {
            tv.setText(getString(R.string.hcho_density_not_exceed));
        } else if (densityValue == stdValue) {
            tv.setText(getString(R.string.hcho_density_exceeded));
        } else {
            refreshExceedTips(densityValue, stdValue, tv);
        }
    }

    /** 刷新标准字符串 */
    private void refreshExceedAndStd() {
        float densityValue = mCh2oStat.getDensityMgPerStereF();
        // Standard 0 compares against 0.08 and standard 1 against 0.05, while 2 uses the device's
        // custom value; any other value leaves both text views unchanged.
        switch (mCh2oStat.std) {
            case 0:
                refreshExceedView(densityValue, 0.08F, mTvExceedTips);
                // 中标准，标准值超标0.08mg/m3
                mTvStandard.setText(getString(R.string.hcho_circle_standard_cn));
                break;
            case 1:
                refreshExceedView(densityValue, 0.05F, mTvExceedTips);
                // 欧盟标准，标准值超标0.05mg/m3
                mTvStandard.setText(getString(R.string.hcho_circle_standard_eu));
                break;
            case 2:
                refreshExceedView(densityValue,
                        mCh2oStat.getCusStdMgPerStereF(), mTvExceedTips);
                // 自定义标准
                String preStr = getString(R.string.hcho_circle_standard_custom);
                String stdValueStr = mCh2oStat.getCusStdMgPerStere();
                mTvStandard.setText(String.format(Locale.getDefault(), preStr,
                        stdValueStr));
                break;
        }
    }

    /** 刷新历史数据 */
    private void refreshNewHistory() {
        // "#" never equals a yyyy-MM-dd string, so the first record that passes the checks always
        // gets a date title row.
        String lastTimeStr = "#";
        mHistoryList.clear();
        mHistoryList.addAll(HistoryRecordAgent.getInstance().getAllHistories(mHandle));
        mCurvList.clear();
        for (RfCommHistoryItem rfCommHistoryItem : mHistoryList) {
            // Records with a zero timestamp, or ones rejected by Ch2oTabActivity.isValidHisInfo,
            // are left out of the curve entirely.
            if (rfCommHistoryItem.timestamp == 0
                    || !Ch2oTabActivity.isValidHisInfo(rfCommHistoryItem))
                continue;
            // The timestamp is in seconds and is scaled to milliseconds for Date, so 1700000000
            // becomes 1700000000000.
            long timeSec = rfCommHistoryItem.timestamp * 1000L;// 历史记录时间
            String curTimeStr = getFormatTime("yyyy-MM-dd", timeSec);
            // A title row is added only when the date differs from the previous record's, so
            // grouping relies on the agent's order; two same-day records with another day between
            // them get two titles.
            if (!lastTimeStr.equals(curTimeStr)) { // 此次记录与上次记录不在同一日期
                mCurvList.add(buildTimeTitle(timeSec));
                lastTimeStr = curTimeStr;
            }

            CurveScroll.CurveScrollData item = new CurveScroll.CurveScrollData();
            item.mAction = getHistoryAction(rfCommHistoryItem);
            item.mTime = getFormatTime("HH:mm", timeSec);
            item.mPointColor = getHistoryColor(rfCommHistoryItem);
            mCurvList.add(item);
        }
        mCurveAdapter.notifyDataSetChanged();
    }

    /***
     * @description 刷新UI电量显示
     *
     * @param battery 电量 */
    private void refreshPowerStatus(int battery) {
        Log.Activity.d("error abc_battery=" + battery);
        mTvPower.setVisibility(View.GONE);
        // The text view is always hidden; the slash icon shows only when the battery is supported
        // and setMacbeeV2Power accepts the value.
        if (!checkSupportBattery()) {
            mIvPowerSlash.setVisibility(View.INVISIBLE);
        } else {
            if (mIvPowerSlash.setMacbeeV2Power(battery)) {
                mIvPowerSlash.setVisibility(View.VISIBLE);
            } else {
                mIvPowerSlash.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void refreshUI() {
        if (isEventRefresh) { // 设备更新事件
            refreshCircleUI();
            refreshPowerStatus(mCh2oStat.battery);
            refreshNewHistory();

            // The countdown timer is hidden on every event-driven refresh.
            mTvTimer.setVisibility(View.GONE);
            // 播放与关闭警笛喇叭声音
            if (mCh2oStat.isAlarm()) {
                startAlarmSound();
            } else {
                stopAlarmSound();
            }
        }
    }

    /** 开始循环播放警笛 */
    private void startAlarmSound() {
        // Removing any pending runnable before posting keeps a single copy queued, and the first
        // sound plays 2000 ms after the alarm starts.
        if (!isStartAlarmSound) {
            mSoundPlayHandler.removeCallbacks(mSoundPlayRunnable);
            mSoundPlayHandler.postDelayed(mSoundPlayRunnable, SOUND_PLAY_SPACE);
            isStartAlarmSound = true;
        }
    }

    /** 停止播放警笛 */
    private void stopAlarmSound() {
        mSoundPlayHandler.removeCallbacks(mSoundPlayRunnable);
        isStartAlarmSound = false;
    }

    @Override
    protected void CallbackHandler(int event, int arg1, int arg2) {
        super.CallbackHandler(event, arg1, arg2);

        // Events whose arg1 does not belong to this activity's object are dropped, after the base
        // class has already handled them.
        if (!MyUtils.isMyCareHandle(arg1, mObj)) {
            return;
        }
        switch (event) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 11:
                eventUpdate(event, arg1, arg2);
                break;

            case 1285:
                // 开始进行查询
                HistoryRecordAgent.getInstance().startQueryHistory(mHandle);
                break;

            case 1286:
                if (HistoryRecordAgent.getInstance().obtainHisFromSDK(mHandle)) {
                    refreshNewHistory();
                }
                break;

            case 1291:
                // This event refreshes the device state and then pulls history as well.
                eventUpdate(event, arg1, arg2);
                if (HistoryRecordAgent.getInstance().obtainHisFromSDK(mHandle)) {
                    refreshNewHistory();
                }
                break;
            default:
                break;
        }
    }

    /***
     * @description 子View的点击事件
     *
     */
    @Override
    protected void baseViewOnClickListerCallBack(View view) {
        super.baseViewOnClickListerCallBack(view);
        // Until a state has loaded, every click is ignored, which also covers the clicks handled
        // by the base class.
        if (mCh2oStat == null) {
            return;
        }

        switch (view.getId()) {
            case R.id.hcho_btn_refresh:
                // 防止快速重复点击
                if (!MyUtils.isFastDoubleClick()) {
                    CommSoundHelper.getInstance().playSound(7);
                    int ret = CLib.ClRfJqFlushCh2o(mHandle);
                    if (ret == 0) {
                        AlertToast.showCenterTips(this, getString(R.string.hcho_refresh_ok),
                                SHOW_TIME);
                    } else {
                        AlertToast.showCenterTips(this, getString(R.string.common_fail),
                                SHOW_TIME);
                    }
                }
                break;

            case R.id.hcho_circleflowview:
                // The demo runs only when no demo is running and the device is not alarming: the
                // sound plays once now and again after SHOW_TIME, when the flag clears and the
                // circle is redrawn from the real state.
                if (!isDemoSign) {
                    if (!mCh2oStat.isAlarm()) { // 正常状态
                        AlertToast.showShortAlertCenter(this, getString(R.string.slave_rf_demo_desp));
                        isDemoSign = true;
                        refreshCircleUI();
                        CommSoundHelper.getInstance().playSound(12);
                        mPostHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                CommSoundHelper.getInstance().playSound(12);
                                isDemoSign = false;
                                refreshCircleUI();
                            }
                        }, SHOW_TIME);
                    }
                }
                break;
        }
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        mCircleFlowView = (CircleFlowView) findViewById(R.id.hcho_circleflowview);

        mTvLastDetect  = (TextView) findViewById(R.id.hcho_tv_last_collect);
        mTvExceedTips = (TextView) findViewById(R.id.hcho_tv_exceed_tips);
        mTvDensity = (TextView) findViewById(R.id.hcho_tv_hcho_density);
        mTvStandard = (TextView) findViewById(R.id.hcho_tv_hcho_standard);

        mTvTimer =  (TextView) findViewById(R.id.hcho_tv_countdown_timer);
        mIvPowerSlash =  (SlashBatteryView) findViewById(R.id.hcho_imgv_ws_power_slash);
        mTvPower =   (TextView) findViewById(R.id.hcho_tv_ws_power);

        mCurveScroll = (CurveScroll) findViewById(R.id.hcho_cs_ws_his);
        mBtnRefresh = (ImageButton) findViewById(R.id.hcho_btn_refresh);
        mBtnRefresh.setColorFilter(getResources().getColor(R.color.white));
        setSubViewOnClickListener(mBtnRefresh);
        setSubViewOnClickListener(mCircleFlowView);

        // Attaching the adapter here lets the curve read mCurvList, which refreshNewHistory fills
        // later.
        mCurveScroll.setCurveScrollAdapter(mCurveAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras must be read first, because initDevInfo looks up the object by mHandle.
        getExtraData();
        if (!this.initDevInfo()) {
            // On an invalid state the activity finishes before any layout is set, so no view field
            // is assigned on that path.
            AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
            finish();
        } else {
            Log.Activity.d("--debug mCh2oStat:" + mCh2oStat.toString());
            // When the state asks for a reading right away, a flush is requested before the screen
            // is built, and its return value is not checked.
            if(mCh2oStat.needToCollectNow()) {
                CLib.ClRfJqFlushCh2o(mHandle);
            }
            mSimpleDateFormat = new SimpleDateFormat("HH:mm",Locale.getDefault());
            mSimpleDateFormatYear = new SimpleDateFormat("yyyy", Locale.getDefault());
            mSimpleDateFormatDay = new SimpleDateFormat("MM" + getString(R.string.rf_ds_month) + "dd",
                    Locale.getDefault());
            setContentView(R.layout.activity_hcho_control);
            // initFlowView uses mCircleFlowView, which is assigned in initSubView, so the layout
            // and its sub-views must be in place before this call.
            this.initFlowView();
            this.setTitleVisibility(mShowTitle);
        }
    }

    @Override
    protected void onDestroy() {
        // Events are disabled and both handlers are cleared before super.onDestroy, so no queued
        // sound or demo callback runs against a destroyed screen.
        isEventRefresh = false;
        stopAlarmSound();
        mPostHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
        if (mCircleFlowView != null) {
            mCircleFlowView.recly();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing always silences the alarm loop; onResume turns it back on through refreshUI if
        // the device is still alarming.
        stopAlarmSound();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The history page is marked as open and a query starts on each resume; the later history
        // events fill in the curve.
        HistoryRecordAgent.getInstance().setLeaveHistoryPage(mHandle, false);
        HistoryRecordAgent.getInstance().startQueryHistory(mHandle);
        // An invalid state leaves the earlier views and the isEventRefresh flag as they were;
        // checkStatus is called with event 0 and this screen's handle.
        if (initDevInfo()) {
            isEventRefresh = true;
            refreshUI();
            checkStatus(0, mHandle, mDev);
            doErrorStatus();
        }

    }

}
