/*
 * Drives the panel for one RF water-alarm slave device: an alarm or guard circle, a battery icon,
 * a pause countdown and a scrolling history chart. initDevInfo pulls the device's commStat and
 * alarm_time out of the slave object, and refreshUI redraws from them on resume, on device
 * callbacks in CallbackHandler, and ten seconds after a pause command. The pause button goes
 * through sendCmd, which briefly blocks event-driven redraws. History comes either from the slave
 * object plus a local JSON cache (refreshHistory) or from HistoryRecordAgent (refreshNewHistory),
 * chosen by commStat.is_support_new_history. Both fill curvList, which the chart reads through
 * adapter, while the alarm sound and countdown run on Handlers that onPause and onStop halt.
 */
package com.galmevo.rf.watersensor;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommDetector;
import com.ixnezo.clib.CommDetectorAlarmTime;
import com.ixnezo.clib.CommDetectorHistory;
import com.ixnezo.clib.CommDetectorStat;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.CustomWheelViewHelper;
import com.ixnezo.utils.CommHistoryUtils;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.utils.TimeTriggerUtils;
import com.ixnezo.utils.permission.PermissionManager;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.SlashBatteryView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.immersionsensor.ui.view.ImsnView;
import com.galmevo.history.HistoryRecordAgent;
import com.galmevo.rf.magnetic.CurveScroll;
import com.galmevo.rf.sc.SensorHistoryActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class WaterSensorPanelActivity extends BaseActivity {
    //日期转换格式化
    private static SimpleDateFormat sDateFormat = new SimpleDateFormat("", Locale.getDefault());

    private TextView tvAlarmMsg,tvAlarmTime,tvAlarmTitle,tvPower;
    private SlashBatteryView imgvPower;
    private ImageButton ibCheck;
    private long sn;
    private ImsnView wsvPanel;
    private int handle;
    private Obj obj;
    private DevInfo dev;
    private CommDetectorStat commStat;
    private CommDetectorAlarmTime alarm_time;
    private CurveScroll dCurveScroll;//数据曲线绘制工具

    /**
     * 24 * 60 * 60 * 1000 milliseconds, the width of each day window that refreshHistory steps
     * back through.
     */
    private long oneDayM = 86400000;//1天时间
    private Calendar loCalendar;
    /**
     * Upper bound on how many day windows refreshHistory steps back for one point; a point older
     * than that ends the chart.
     */
    private int maxDecNum = 356;//最多回溯的天数
    private int SHOW_TIME = 2000;
    /**
     * Delay in milliseconds before refreshRunnable re-enables event refreshes after a pause
     * command.
     */
    private int refreshSpace = 10000;//两次刷新的间隔时间,10秒刷新一次
    private int querySpace = 5;
    /**
     * Merged old-path history that the chart is built from; onStop saves at most its first 200
     * entries to the local JSON cache.
     */
    private List<CommHistoryUtils.CommHistory> totalHis = new ArrayList<CommHistoryUtils.CommHistory>(100);//历史数据缓存
    private List<CommHistoryUtils.CommHistory> localHis;//从本地获取的历史数据
    /**
     * time_stamp of the first entry after sorting in refreshHistory; it is stored with the cache
     * and passed as the starting point of ClRFDevQueryHistory on resume.
     */
    private int lastTime = 0;//记录最新一次查询的数据
    private CommHistoryUtils commHistoryUtils;//操作历史数据的工具

    private SimpleDateFormat simpleDateFormat;//用于修改item的时间显示格式
    private SimpleDateFormat simpleDateFormatYear;//用于修改item的年份显示格式
    private SimpleDateFormat simpleDateFormatDay;//用于修改item的月日显示格式

    /**
     * Copied from commStat by initDevInfo; picks HistoryRecordAgent and refreshNewHistory over the
     * JSON cache and refreshHistory.
     */
    private boolean isSupportNewHistory=false;

    private List<RfCommHistoryItem> mHistoryList=new ArrayList<>();
    /**
     * Rows shown by the chart: date title rows interleaved with one row per history point, rebuilt
     * from scratch by each history refresh.
     */
    private ArrayList<CurveScroll.CurveScrollData> curvList = new ArrayList<CurveScroll.CurveScrollData>();

    //adapter用于给CurveScroll提供历史数据
    private CurveScroll.CurveScrollDataAdapter adapter = new CurveScroll.CurveScrollDataAdapter() {

        // The chart reads curvList live through this adapter, so after curvList changes it must be
        // followed by adapter.notifyDataSetChanged().
        @Override
        public int getCount() {
            return curvList.size();
        }

        @Override
        public CurveScroll.CurveScrollData getItemData(int position) {
            return curvList.get(position);
        }
    };
    /**
     * While false, refreshUI returns at once and CallbackHandler skips its reload; sendCmd clears
     * it for refreshSpace, and onDestroy clears it for good.
     */
    private boolean isEventRefresh = true;
    private Handler postHandler = new Handler();
    /**
     * Ends the quiet period started by sendCmd: turns event refreshes back on and redraws from the
     * device state, if it can still be loaded.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            isEventRefresh = true;
            if (initDevInfo()) {
                refreshUI();
            }
        }
    };
    /**
     * Set for SHOW_TIME milliseconds after a tap on the panel, forcing refreshCircleUI to draw the
     * alarm state as a demonstration.
     */
    private boolean demonstraSign = false;
    private TimeTriggerUtils timeTriggerUtils;
    /**
     * Seconds left in the alarm pause; set by sendCmd or from alarm_time in refreshUI, and counted
     * down by TimeRefreshHandler.
     */
    private int remainTime = 0;
    private boolean mIsDestroy = false;

    private final int SOUND_PLAY_SPACE = 2000;
    private final Handler soundPlayHandler = new Handler();
    /**
     * Repeats the alarm sound every SOUND_PLAY_SPACE milliseconds until stopAlarmSound clears
     * isStartAlarmSound or the activity is destroyed.
     */
    private Runnable mSoundPlayRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isStartAlarmSound || mIsDestroy) {
                return;
            }

            // Reposts itself before checking the offline state, so doErrorStatus can cancel the
            // post it just made.
            soundUtls.playSound(4);
            soundPlayHandler.postDelayed(this, SOUND_PLAY_SPACE);

            doErrorStatus();
        }
    };
    private SoundUtls soundUtls;
    private boolean showTitle;
    private boolean isStartAlarmSound;

    private int mSelIndex = 0;

    /**
     * Picks the panel text and animation state. The demo flag overrides a quiet device; otherwise
     * commStat.is_alarm chooses between the water-alarm strings and the guard-open strings. Needs
     * commStat to be non-null.
     */
    private void refreshCircleUI() {
        boolean tmpStatus = commStat.is_alarm;
        String title,msg;

        if (demonstraSign) {
            tmpStatus = true;
            title = getString(R.string.slave_rf_water_alarm);
            msg = getString(R.string.slave_rf_water_detect);
        } else {
            if (commStat.is_alarm) {
                title = getString(R.string.slave_rf_water_alarm);
                msg = getString(R.string.slave_rf_water_detect);
            } else {
                title = getString(R.string.is_guard_open);
                msg = getString(R.string.slave_rf_detect_nothing);
                tmpStatus = commStat.is_alarm;
            }
        }
        tvAlarmTitle.setText(title);
        tvAlarmMsg.setText(msg);

        wsvPanel.setStatus(tmpStatus);
        wsvPanel.setWaveStatus(tmpStatus);
    }

    /**
     * Looks the slave up by handle and, only when it is of the expected device and extension type
     * with private data present, takes its stat and alarm_time. If no object is found commStat
     * becomes null and the method returns false. If an object is found but fails the type check,
     * commStat keeps whatever it held before. Every refresh path calls this first and stops on
     * false.
     */
    private boolean initDevInfo() {
        obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
        if (null != obj) {
            sn = obj.sn;
            dev = obj.dev_info;
            Slave s = (Slave)obj;
            // The cast to CommDetector relies on this type check; getHistories repeats the same
            // check before reading the history array.
            if (s.dev_type == Slave.IJ_RFGW && s.ext_type == Slave.RF_EXT_TYPE_QSJC && s.rfdev.dev_priv_data!=null) {
                commStat =((CommDetector)s.rfdev.dev_priv_data).stat;
                alarm_time =((CommDetector)s.rfdev.dev_priv_data).alarm_time;
                isSupportNewHistory=commStat.is_support_new_history;
            }
        } else {
            commStat = null;
        }

        return (null != commStat);
    }

    /**
     * Formats seconds as zero-padded mm:ss, e.g. 125 gives 2 minutes and 5 seconds, shown as
     * 02:05; zero or less hides the text instead.
     */
    private void refreshCountDownTxt(int second) {
        if (second <= 0) {
            tvAlarmTime.setVisibility(View.GONE);
            return;
        }

        int minute = second / 60;
        int realSecond = second % 60;

        StringBuffer sb = new StringBuffer();
        if (minute < 10) {
            sb.append("0");
        }
        sb.append(minute).append(":");

        if (realSecond < 10) {
            sb.append("0");
        }
        sb.append(realSecond);

        tvAlarmTime.setVisibility(View.VISIBLE);
        tvAlarmTime.setText(sb.toString());
    }

    /**
     * Runs once per tick of the timer built on it in onCreate: counts remainTime down by one and
     * redraws the countdown text.
     */
    private Handler TimeRefreshHandler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message message) {
                    if (remainTime > 0) {
                        remainTime--;
                    }

                    // After the decrement, a value of 3600 or more, or a negative one, resets to
                    // zero and stops the timer; a 60-minute pause set as 3600 reads 3599 after its
                    // first tick and keeps running.
                    if (remainTime < 0 || remainTime >= 3600) {
                        remainTime = 0;
                        stopCountDown();
                    }

                    refreshCountDownTxt(remainTime);
                    return true;
                }
            });

    /**
     * The button shows while a countdown runs or the device alarms; the start icon appears when
     * the alarm is paused and the pause icon otherwise.
     */
    private void refreshStopButton() {
        if (null == commStat) {
            return;
        }

        if (remainTime > 0 || commStat.is_alarm) {
            ibCheck.setVisibility(View.VISIBLE);

            if (commStat.is_pause_alarm) {
                ibCheck.setImageResource(R.drawable.btn_start);

            } else {
                ibCheck.setImageResource(R.drawable.btn_pause);
            }

        } else {
            ibCheck.setVisibility(View.GONE);
        }
    }

    /**
     * Full redraw in a fixed order: circle, battery, history chart, then the pause and alarm-sound
     * state, and finally the button, which depends on remainTime set in the step before it.
     */
    private void refreshUI() {
        if (!isEventRefresh) {
            return;
        }
        refreshCircleUI();
        refreshPowerStatus(commStat.abc_battery);

        if (isSupportNewHistory) {
            refreshNewHistory();
        } else {
            refreshHistory();
        }

        // A paused alarm takes its remaining time from the first entry of alarm_time.time, read as
        // an absolute deadline in seconds since the epoch. For example, a deadline 900 seconds
        // ahead starts a 15:00 countdown, and one already in the past leaves remainTime untouched.
        if (commStat.is_pause_alarm) {
            if (null != alarm_time
                    && null != alarm_time.time
                    && alarm_time.time.length >= 3) {
                int now = (int)(System.currentTimeMillis()/1000);
                int remain = alarm_time.time[0] - now;
                if (remain > 0) {
                    remainTime = remain;
                    startCountDown();
                    tvAlarmTime.setVisibility(View.VISIBLE);
                }
            }

            stopAlarmSound();

        } else {
            tvAlarmTime.setVisibility(View.GONE);
            stopCountDown();

            // Unpaused: the sound loop follows is_alarm, and startAlarmSound ignores repeat calls
            // while the loop already runs.
            if (commStat.is_alarm) {
                startAlarmSound();

            } else {
                stopAlarmSound();
            }
        }

        refreshStopButton();
    }

    /**
     * Stops the countdown and the sound while the inherited view_dev_offline view is showing;
     * called after every device callback, on resume and on each sound repeat.
     */
    private void doErrorStatus() {
        if (view_dev_offline != null && view_dev_offline.getVisibility() == View.VISIBLE) {
            stopCountDown();
            stopAlarmSound();
        }
    }

    /**
     * Device callback entry point. Status callbacks reload and redraw only while isEventRefresh is
     * on, but still pass to checkStatus and doErrorStatus.
     */
    @Override
    protected void CallbackHandler(int cb_type, int cb_val, int data) {
        super.CallbackHandler(cb_type, cb_val, data);
        switch (cb_type) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 11:
                if (isEventRefresh && initDevInfo()) {
                    refreshUI();
                }
                checkStatus(cb_type, cb_val, dev);
                doErrorStatus();
                break;

            // Starts the agent's history query for this device's handle.
            case 1285:
                Log.Activity.d("SAE_RF_DEV_COMM_HISTORY_SUMMARY");
                 HistoryRecordAgent.getInstance().startQueryHistory(handle);
                break;

            // Rebuilds the chart only when the agent reports that it took new records from the
            // SDK.
            case 1286:
                Log.Activity.d("SAE_RF_DEV_COMM_HISTORY_ITEM");
                if (HistoryRecordAgent.getInstance().obtainHisFromSDK(handle)) {
                    refreshNewHistory();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Reads the slave handle used in every CLib call and the title flag from the launching intent;
     * onCreate calls this before initDevInfo because the lookup needs the handle.
     */
    private void getExtraData() {
        Bundle mBundle = getIntent().getExtras();
        handle = mBundle.getInt("handle");
        showTitle = mBundle.getBoolean("isShowTitle");
    }

    /**
     * Sends a pause of rTime seconds, where 0 resumes the alarm. A return code of 0 counts as
     * success and updates local state at once: remainTime, is_pause_alarm = rTime > 0, and a
     * 10-second block on event redraws ended by refreshRunnable. Any earlier pending
     * refreshRunnable is removed so the block restarts from this command. On failure the error is
     * logged and shown, and false leaves the callers' UI unchanged.
     */
    private boolean sendCmd(int rTime) {
        if (null == commStat) {
            return false;
        }

        boolean result = false;
        int ret = CLib.ClRfSetAlarmTime(handle, (byte)1, rTime);
        if (0 == ret) {
            result = true;
            remainTime = rTime;
            isEventRefresh = false;
            commStat.is_pause_alarm = rTime > 0;

            postHandler.removeCallbacks(refreshRunnable);
            postHandler.postDelayed(refreshRunnable, refreshSpace);
        } else {
            Log.Activity.e("send cmd failed, ret = " + ret);
            CLib.showRSErro(this.getApplicationContext(), ret);
        }

        return result;
    }

    /**
     * Handles the two clickable views; with no device state loaded, clicks do nothing.
     */
    @Override
    protected void baseViewOnClickListerCallBack(View v){
        super.baseViewOnClickListerCallBack(v);
        if (null == commStat) {
            return;
        }

        switch (v.getId()) {
            case R.id.btn_check:
                // The check button acts only when PermissionManager allows code 603; a paused
                // alarm is resumed directly, otherwise the pause-length dialog opens.
                if (PermissionManager.checkPermission(603)) {
                    soundUtls.playSound(1);

                    if (commStat.is_pause_alarm) {
                        if (sendCmd(0)) {
                            AlertToast.showShortAlertCenter(this, getString(R.string.slave_rf_recovery));
                            stopCountDown();
                            refreshCountDownTxt(0);
                            refreshStopButton();

                            // After resuming, an alarm still active on the device restarts the
                            // repeating sound, because pausing had stopped it.
                            if (commStat.is_alarm) {
                                startAlarmSound();
                            }
                        }

                    } else {
                        showTimeDialog();
                    }
                }
                break;

            case R.id.wsv_panel:
                // The demo is refused while a real, unpaused alarm is showing, so it cannot mask
                // that alarm.
                if (commStat.is_alarm && !commStat.is_pause_alarm) {
                    return;
                }

                AlertToast.showShortAlertCenter(this, getString(R.string.slave_rf_demo_desp));
                demonstraSign = true;
                refreshCircleUI();
                soundUtls.playSound(4);
                // Ends the demo after SHOW_TIME milliseconds with a second sound and a redraw from
                // the real state; postHandler is cleared in onDestroy, so it cannot fire later.
                postHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        soundUtls.playSound(4);
                        demonstraSign = false;
                        refreshCircleUI();
                    }
                }, SHOW_TIME);
                break;

            default:
                break;
        }
    }

    /**
     * Binds the views, registers the two click targets and attaches the chart adapter before the
     * first refreshUI, which needs all of them.
     */
    @Override
    protected void initSubView() {
        super.initSubView();
        wsvPanel = (ImsnView) findViewById(R.id.wsv_panel);
        imgvPower = (SlashBatteryView)findViewById(R.id.imgv_ws_power);
        tvPower = (TextView)findViewById(R.id.tv_ws_power);
        dCurveScroll = (CurveScroll) findViewById(R.id.cs_ws_his);

        tvAlarmTime = (TextView)findViewById(R.id.txtv_ws_alarm_time);
        tvAlarmTitle = (TextView)findViewById(R.id.txtv_ws_alarm_title);
        tvAlarmMsg = (TextView)findViewById(R.id.txtv_ws_alarm_msg);
        ibCheck = (ImageButton)findViewById(R.id.btn_check);

        setSubViewOnClickListener(ibCheck);
        setSubViewOnClickListener(wsvPanel);

        dCurveScroll.setCurveScrollAdapter(adapter);
        refreshUI();
    }

    /**
     * Zeroing remainTime also hides the stop button on its next refresh unless the device is
     * alarming.
     */
    private void stopCountDown() {
        remainTime = 0;
        timeTriggerUtils.stop();
    }

    /**
     * Does nothing while the timer runs, so repeated refreshUI calls during a pause do not restart
     * it.
     */
    private void startCountDown() {
        if (timeTriggerUtils.isRunning()) {
            return;
        }

        timeTriggerUtils.reset();
        timeTriggerUtils.startSecondTimer();
    }

    /**
     * Order matters: the handle must be read before the device lookup, and the countdown timer
     * exists before anything reaches start/stopCountDown. An unknown or wrong-type device shows
     * the offline alert and finishes without building the screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getExtraData();

        timeTriggerUtils = new TimeTriggerUtils(TimeRefreshHandler);
        if (initDevInfo() != true) {
            AlertToast.showAlert(WaterSensorPanelActivity.this, getString(R.string.sys_dev_offline));
            finish();
            return;
        }

        // The JSON cache helper is created only for the old history path; onResume uses it only on
        // that path, and onStop checks for null.
        if(!isSupportNewHistory){
            commHistoryUtils = new CommHistoryUtils(this);
        }
        //时间格式
        simpleDateFormat = new SimpleDateFormat("HH:mm",Locale.getDefault());
        simpleDateFormatYear = new SimpleDateFormat("yyyy",Locale.getDefault());
        // Month-day pattern with the localized month word between MM and dd, used for chart title
        // rows in refreshHistory.
        simpleDateFormatDay = new SimpleDateFormat("MM"+getString(R.string.rf_ds_month)+"dd",Locale.getDefault());

        setContentView(R.layout.activity_water_sensor_page);
        setTitleVisibility(showTitle);

        soundUtls = new SoundUtls();
        soundUtls.initAlarmSoundPool(this);
        soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
    }

    /**
     * Flags destruction first so a pending sound repeat returns at once, and drops every pending
     * refresh and demo callback before the sound pool is released.
     */
    @Override
    protected void onDestroy() {
        mIsDestroy = true;
        isEventRefresh = false;
        postHandler.removeCallbacksAndMessages(null);
        super.onDestroy();

        if (null != soundUtls) {
            soundUtls.release();
        }
    }

    /**
     * Silences the alarm and stops the countdown while hidden; onResume calls refreshUI, which
     * restarts both from the device state.
     */
    @Override
    protected void onPause() {
        super.onPause();
        stopAlarmSound();
        stopCountDown();
    }

    /**
     * On the new path the agent is told the history view is shown again. On the old path the
     * cached history and its last time are loaded, the device history is queried from that time,
     * and a work query goes to the object's dev handle. Either way isEventRefresh is turned back
     * on before redrawing.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (initDevInfo()) {
            if(isSupportNewHistory){
                HistoryRecordAgent.getInstance().setLeaveHistoryPage(handle, false);
                isEventRefresh=true;
                refreshUI();
            }else {
                if (obj != null) {
                    localHis = commHistoryUtils.getHistoryJsonData(sn);
                    lastTime = commHistoryUtils.getHistoryLastTime(sn);
                    Log.Activity.d("read history data size = " + localHis.size() + " ,lastTime = " + lastTime);
                    int ret = CLib.ClRFDevQueryHistory(handle, lastTime);
                    CLib.ClRFGWDevWorkQuery(dev.handle, new int[]{handle});
                    Log.Activity.d("query history ret=" + ret);
                }
                isEventRefresh = true;
                refreshUI();
            }

            checkStatus(0, handle, dev);
            doErrorStatus();
        }
    }

    /**
     * Persists the old-path history when any exists, capped at the first 200 entries, together
     * with lastTime so the next resume queries only newer records.
     */
    @Override
    protected void onStop(){
        super.onStop();
        if(!isSupportNewHistory){
            if(commHistoryUtils != null && !totalHis.isEmpty()) {
                if(totalHis.size()>= 200) {
                    commHistoryUtils.saveHistoryToJSON(sn,totalHis.subList(0,200));
                }else {
                    commHistoryUtils.saveHistoryToJSON(sn,totalHis);
                }
                commHistoryUtils.saveLastTimeToJSON(sn, lastTime);
                Log.Activity.e("save datalist.size = " + totalHis.size() + " ,lastTime = " + lastTime);
            }
        }

        stopCountDown();
        stopAlarmSound();
    }

    /**
     * The text label is always hidden; the battery view's setter reports whether it could show the
     * value, and that decides whether the icon is visible.
     */
    private void refreshPowerStatus(int abc_battery){
            //默认先设置为不显示
        tvPower.setVisibility(View.INVISIBLE);
        if(imgvPower.setMacbeeV2Power(abc_battery)){
            imgvPower.setVisibility(View.VISIBLE);
        }else {//否则不显示
            imgvPower.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 获取构造某一时间点的时间标题的提供者数据实例
     * @return 返回构建好的实例
     */
    private  CurveScroll.CurveScrollData buildTimeTitle(long time){
        CurveScroll.CurveScrollData data = new CurveScroll.CurveScrollData();
        if(time < 0){
            data.mAction = getString(R.string.lock_time);
            data.mTime = getString(R.string.lock_unsynchronous);
        }else{
            data.mAction = getFormatTime("yyyy",time);
            data.mTime = getFormatTime( "MM"+getString(R.string.rf_ds_month)+"dd" ,time);
        }
        data.mPointColor = Color.WHITE;
        return data;
    }
    /**
     * Title row for a chart day: year as the action text, month and day as the time text.
     */
    private CurveScroll.CurveScrollData buildTimeTitle(Date date) {
        CurveScroll.CurveScrollData data = new CurveScroll.CurveScrollData();
        data.mAction = simpleDateFormatYear.format(date);
        data.mTime = simpleDateFormatDay.format(date);
        data.mPointColor = Color.WHITE;
        return data;
    }
    /**
     * Negative times give an empty string; otherwise the shared formatter is switched to formatStr
     * and the millisecond time is formatted.
     */
    private String getFormatTime(String formatStr, long time){
        if(time < 0){
            return "";
        }else {
            sDateFormat.applyPattern(formatStr);
            return sDateFormat.format(new Date(time));
        }
    }

    //刷新历史数据的方法
    private void refreshHistory() {
        // Old-path chart build. It takes the valid entries from the device object, orders them,
        // combines them with the locally loaded list, then walks them through day windows to
        // insert a title row wherever a new day starts.
        List<CommHistoryUtils.CommHistory> newHis = new ArrayList<CommHistoryUtils.CommHistory>();
        CommDetectorHistory[] hiss = getHistories();
        if (hiss != null) {
            for (CommDetectorHistory his : hiss) {
                if (his.is_valid) {
                    newHis.add(new CommHistoryUtils.CommHistory(his));
                }
            }
        }

        // Reversed, then sorted by CommHistory's own ordering; the first element after sorting
        // supplies lastTime.
        if (newHis.size() > 0) {
            Collections.reverse(newHis);
            Collections.sort(newHis);
            lastTime = newHis.get(0).time_stamp;
        }

        // totalHis receives newHis after the combine call with localHis, so it holds whatever that
        // call leaves in newHis.
        totalHis.clear();
        SensorHistoryActivity.combineHistoryList(localHis, newHis);
        totalHis.addAll(newHis);

        // Clearing loCalendar makes initCalendar rebuild today's end, so the first window is (end
        // of today minus one day, end of today].
        loCalendar = null;
        initCalendar();
        Date toDate = loCalendar.getTime();
        long toTime = toDate.getTime();
        long fromTime = toTime - oneDayM;
        Date fromDate = new Date(fromTime);

        Date tmpDate = new Date();
        curvList.clear();
        // Windows only move backward and persist between points, so this relies on totalHis
        // running from newest to oldest. A later point newer than the current window never matches
        // and, after maxDecNum steps, ends the loop.
        for (int i = 0; i < totalHis.size(); ++i) {
            CommHistoryUtils.CommHistory his = totalHis.get(i);
            //该点是否有效
            if (!WaterSensorTab.isValidHisInfo(his)) {
                continue;
            }
            tmpDate.setTime(his.time_stamp * 1000L);

            // Only the very first point starts with a title request; later points get one only if
            // their search had to move the window.
            boolean needTitle = i == 0;
            boolean newItem = true;

            int j = 0;
            for (; j < maxDecNum; ++j) {
                // Example: with the window on today, a point from yesterday 10:00 fails the first
                // test, the window shifts back one day and needTitle is set, so the second pass
                // adds yesterday's title and then the point.
                if (tmpDate.compareTo(toDate) < 1 && tmpDate.compareTo(fromDate) > 0) {//时间在自然天内
                    if (needTitle) {
                        curvList.add(buildTimeTitle(tmpDate));
                        needTitle = false;
                    }
                    break;
                }

                // A first point later than the end of today is removed from totalHis; i-- makes
                // the next point index 0, so it is treated as the first and gets a title.
                if (i == 0 && tmpDate.compareTo(toDate) > 0) {//最近一天的数据,有可能会有未来的数据出现
                    totalHis.remove(i--);
                    newItem = false;
                    break;
                }

                toTime -= oneDayM;
                fromTime -= oneDayM;
                toDate.setTime(toTime);
                fromDate.setTime(fromTime);

                needTitle = true;
            }

            // Reached only when no window within maxDecNum days held the point; it and every later
            // point are left out of the chart.
            if (j == maxDecNum) {// 避免获取的历史记录时间过老
                break;
            }

            if (newItem) {
                CurveScroll.CurveScrollData data = new CurveScroll.CurveScrollData();
                data.mAction = getHistoryAction(his);
                data.mTime = simpleDateFormat.format(tmpDate);
                data.mPointColor = getHistoryColor(his);
                curvList.add(data);
            }
        }

        // Tells the chart that curvList was rebuilt.
        adapter.notifyDataSetChanged();
    }

    /**
     * The end of today, 23:59:59, is built when loCalendar is null; refreshHistory clears it first,
     * so every refresh takes the current day.
     */
    private void initCalendar() {
        if (null == loCalendar) {
            loCalendar = Calendar.getInstance();
            //恢复他的时间到当天的23:59:59
            loCalendar.set(Calendar.HOUR_OF_DAY, 23);
            loCalendar.set(Calendar.MINUTE, 59);
            loCalendar.set(Calendar.SECOND, 59);
        }
    }

    /**
     * New-path labels: type 0 is detection, 3 is battery and 1 is pause or restart, with value 0
     * or 1 picking the string; anything else shows the alarm string.
     */
    private String getHistoryAction(RfCommHistoryItem hiss){
        String str = getString(R.string.slave_rf_alarminfo_alarm);
        if (hiss.type == 0) {//检测信息
            if (hiss.value == 0) {
                str = getString(R.string.slave_rf_alarminfo_realarm);
            } else if (hiss.value == 1) {
                str = getString(R.string.slave_rf_alarminfo_alarm);
            }
        }else if (hiss.type == 3) {//电池更换
            if (hiss.value == 0) {
                str = getString(R.string.slave_rf_alarminfo_rebattery);
            } else if (hiss.value == 1) {
                str = getString(R.string.slave_rf_alarminfo_battery_low);
            }
        } else if (hiss.type == 1) {//暂停报警
            if (hiss.value == 0) {
                str = getString(R.string.slave_rf_alarminfo_restart);
            } else if (hiss.value == 1) {
                str = getString(R.string.slave_rf_alarminfo_pause);
            }
        }
        return  str;
    }
    /**
     * Old-path labels keep the same three categories numbered 0, 1 and 2, and default to the
     * re-alarm string.
     */
    private String getHistoryAction(CommHistoryUtils.CommHistory hiss) {
        String str = getString(R.string.slave_rf_alarminfo_realarm);
        if (hiss.info_type == 0) {//检测信息
            if (hiss.value == 0) {
                str = getString(R.string.slave_rf_alarminfo_realarm);
            } else if (hiss.value == 1) {
                str = getString(R.string.slave_rf_alarminfo_alarm);
            }
        } else if (hiss.info_type == 1) {//电池更换
            if (hiss.value == 0) {
                str = getString(R.string.slave_rf_alarminfo_rebattery);
            } else if (hiss.value == 1) {
                str = getString(R.string.slave_rf_alarminfo_battery_low);
            }
        } else if (hiss.info_type == 2) {//暂停报警
            if (hiss.value == 0) {
                str = getString(R.string.slave_rf_alarminfo_restart);
            } else if (hiss.value == 1) {
                str = getString(R.string.slave_rf_alarminfo_pause);
            }
        }

        return str;
    }

    //数据曲线点颜色
    private int getHistoryColor(RfCommHistoryItem hiss){
        // Point colour follows the same type and value mapping as the new-path labels, defaulting
        // to the alarm colour.
        Resources r = getResources();
        int result = r.getColor(R.color.rf_alarm_alarm);//默认颜色
        if (hiss.type == 0) {//检测信息
            if (hiss.value == 0) {
                result = r.getColor(R.color.rf_alarm_realarm);
            } else if (hiss.value == 1) {
                result = r.getColor(R.color.rf_alarm_alarm);
            }
        }else if (hiss.type == 3) {//电池更换
            if (hiss.value == 0) {
                result = r.getColor(R.color.rf_alarm_rebattery);
            } else if (hiss.value == 1) {
                result = r.getColor(R.color.rf_alarm_battery_low);
            }
        } else if (hiss.type == 1) {//暂停报警
            if (hiss.value == 0) {
                result = r.getColor(R.color.rf_alarm_restart);
            } else if (hiss.value == 1) {
                result = r.getColor(R.color.rf_alarm_pause);
            }
        }

        return result;
    }
    /**
     * Same mapping for old-path records, but unmatched entries are drawn black.
     */
    private int getHistoryColor(CommHistoryUtils.CommHistory hiss) {
        int result = Color.BLACK;//默认颜色
        Resources r = getResources();
        if (hiss.info_type == 0) {//检测信息
            if (hiss.value == 0) {
                result = r.getColor(R.color.rf_alarm_realarm);
            } else if (hiss.value == 1) {
                result = r.getColor(R.color.rf_alarm_alarm);
            }
        } else if (hiss.info_type == 1) {//电池更换
            if (hiss.value == 0) {
                result = r.getColor(R.color.rf_alarm_rebattery);
            } else if (hiss.value == 1) {
                result = r.getColor(R.color.rf_alarm_battery_low);
            }
        } else if (hiss.info_type == 2) {//暂停报警
            if (hiss.value == 0) {
                result = r.getColor(R.color.rf_alarm_restart);
            } else if (hiss.value == 1) {
                result = r.getColor(R.color.rf_alarm_pause);
            }
        }

        return result;
    }

    /**
     * Pause-length picker. Its wheel lists 5, 10 and 15 minutes, then 30, 45 and 60.
     */
    private void showTimeDialog() {
        //暂停时长选项（分钟）：5、10、15、30、45、60
        List<String> wheel2 = new ArrayList<String>();
        for (int i=1; i<=3; i++) {
            wheel2.add(i*5 + "");
        }
        for (int i=2; i<=4; i++) {
            wheel2.add(i*15 + "");
        }

        // Index 2 is the 15-minute entry, matching the initial "15" description.
        mSelIndex = 2;
        CustomWheelViewHelper.CustomWheelItem com = CustomWheelViewHelper.buildWheelItem()
                .wheelDesc("15" + getString(R.string.slave_rf_pause_desp))
                .addDataSource(wheel2)
                .label(getString(R.string.lock_alert_time_label))
                .currentValue(mSelIndex);

        List<CustomWheelViewHelper.CustomWheelItem> dailyCruiseList = new ArrayList<CustomWheelViewHelper.CustomWheelItem>();
        dailyCruiseList.add(com);
        CustomWheelViewHelper.OnCustomWheelDialogDefaultListener clickListener = new CustomWheelViewHelper.OnCustomWheelDialogDefaultListener() {
            @Override
            public void onScrollFinish(CustomWheelViewHelper.CustomWheelViewDialogAttach attach, int wheelIndex, String curVal, int selIndex) {
                mSelIndex = selIndex;
                int remindTime = 0;
                // Turns a wheel index into minutes: indexes 0 to 2 give 5, 10 and 15 via (i + 1) *
                // 5, indexes 3 to 5 give 30, 45 and 60 via (i - 1) * 15; anything else gives 0.
                if (mSelIndex < 3) {
                    remindTime = (mSelIndex + 1) * 5;
                } else if (mSelIndex < 6) {
                    remindTime = (mSelIndex - 1) * 15;
                }
                attach.wheel1Desp.setText(remindTime + getString(R.string.slave_rf_pause_desp));
            }

            @Override
            public void onSure(String... text) {
                if (null == text || text.length <= 0) {
                    return;
                }

                int remindTime = 0;
                if (mSelIndex < 3) {
                    remindTime = (mSelIndex + 1) * 5;
                } else if (mSelIndex < 6) {
                    remindTime = (mSelIndex - 1) * 15;
                }

                // Minutes become seconds for the device, e.g. index 3 sends 1800. Only on success
                // does the countdown start, the sound stop and the button switch to its start
                // icon.
                if (sendCmd(remindTime * 60)) {
                    startCountDown();
                    stopAlarmSound();
                    refreshStopButton();
                    // Shows one second less than sent, e.g. 1800 displays 29:59, the value the
                    // first tick will produce.
                    refreshCountDownTxt(remainTime - 1);
                }
            }
        };

        CustomWheelViewHelper.showCustomWheelDialog(this, getString(R.string.slave_rf_pause), dailyCruiseList, clickListener);
    }

    /**
     * New-path chart build from the agent's records in the order it returns them, adding a title
     * row whenever the formatted date changes between valid records.
     */
    private void refreshNewHistory() {
        mHistoryList.clear();
        mHistoryList.addAll(HistoryRecordAgent.getInstance().getAllHistories(handle));
        curvList.clear();
        // No formatted date equals "#", so the first valid record always gets a title row.
        String dateTag = "#";

        for (RfCommHistoryItem data : mHistoryList) {
            //该点是否有效
            if (!WaterSensorTab.isValidHisInfo(data)) {
                continue;
            }

          long timeStamp = data.timestamp * 1000L;
          String dateTagTemp = getFormatTime("yyyy-MM-dd", timeStamp);

          if (!dateTag.equals(dateTagTemp)) {
              curvList.add(buildTimeTitle(timeStamp));
              dateTag = dateTagTemp;
          }

          CurveScroll.CurveScrollData cData = new CurveScroll.CurveScrollData();
          cData.mAction = getHistoryAction(data);
          cData.mTime = getFormatTime("HH:mm", timeStamp);
          cData.mPointColor = getHistoryColor(data);
          curvList.add(cData);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Same type check as initDevInfo; returns the device's history array, or null when the object
     * is missing or of another type.
     */
    private CommDetectorHistory[] getHistories() {
        if (null != obj) {
            Slave s = (Slave) obj;
            if (s.dev_type == Slave.IJ_RFGW && s.ext_type == Slave.RF_EXT_TYPE_QSJC && s.rfdev.dev_priv_data != null) {
                    return ((CommDetector)s.rfdev.dev_priv_data).his;
            }
        }

        return null;
    }

    /**
     * Clears the flag and any pending repeat; a repeat already running checks the flag and stops
     * without rescheduling.
     */
    private void stopAlarmSound() {
        isStartAlarmSound = false;
        soundPlayHandler.removeCallbacks(mSoundPlayRunnable);
    }

    private void startAlarmSound() {
        if (isStartAlarmSound) {
            return;
        }

        isStartAlarmSound = true;
        soundPlayHandler.removeCallbacks(mSoundPlayRunnable);
        // The first sound plays SOUND_PLAY_SPACE milliseconds after the alarm is seen, and each
        // play schedules the next.
        soundPlayHandler.postDelayed(mSoundPlayRunnable, SOUND_PLAY_SPACE);
    }

}
