/*
 * Shows the live state of a three-in-one gas, smoke and CO sensor along with its event history,
 * and plays a repeating alarm sound while the sensor reports beeping. initDatas takes the
 * controller, sensor info, history source and history parser from the bound device. refreshPageUi
 * then redraws the status circle and texts, the mute button, the sound loop and the history
 * timeline, all from the shared mSensorInfo. Kit events registered on resume trigger a data reload
 * through mCmdHandler, and pausing unregisters them and stops the sound.
 */
package com.galmevo.multisensor3.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.history.data.ClibTmGHisRecdItem;
import com.galmevo.history.ui.BaseHisRecdFragment;
import com.galmevo.history.ui.CommHisRecdCtrlAdapter;
import com.galmevo.multisensor3.R;
import com.galmevo.multisensor3.data.Clib3In1Sensor;
import com.galmevo.multisensor3.dev.IMulSensor3Ctrl;
import com.galmevo.multisensor3.dev.Mcb3In1SensorSlave;
import com.galmevo.view.custom.circleflowview.CircleFlowView;
import com.galmevo.view.custom.curvescroll.CurveScrollData;
import com.galmevo.view.custom.curvescroll.CurveScrollView;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.tools.common.CommCmdHandler;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 三合一传感器控制页
 */
public class Mul3SnesorControlFragment extends BaseHisRecdFragment<ClibTmGHisRecdItem> implements KitEventHandler {

    private CircleFlowView mCircleFlowView;
    private ImageView mIvErrorFlag;
    private TextView mTvAlarmTitle, mTvAlarmMsg1, mTvAlarmMsg2, mTvAlarmMsg3;

    private CurveScrollView mCurveScroll;
    private ImageButton mIbPasueAlarm;

    private Bitmap mAnimBitmap;

    private IMulSensor3Ctrl mSensor3Ctrl;
    private Clib3In1Sensor mSensorInfo;

    /**
     * Rows for the curve-scroll history view. The list is rebuilt from scratch on each
     * refreshHistory and handed to mHisRecdAdapter.
     */
    private List<CurveScrollData> mHisRecdList = new ArrayList<>();
    private CommHisRecdCtrlAdapter mHisRecdAdapter = new CommHisRecdCtrlAdapter();

    // 页面是否暂停
    private boolean isPagePause = false;

    // 报警声播放相关-----------------------------------------------
    // 报警声播放间隔
    protected final int SOUND_PLAY_SPACE = 2 * 1000;
    // 是否需要播放报警声
    private boolean isStartAlarmSound = false;
    // 报警声播放的循环线程
    protected final Handler mSoundPlayHandler = new Handler();
    // 报警声播放的线程的具体内容
    protected Runnable mSoundPlayRunnable = new Runnable() {
        @Override
        public void run() {
            // Returns without re-posting when the sound was stopped or the page is paused, which
            // ends the loop. Otherwise it plays once and schedules itself again 2 s later.
            if(!isStartAlarmSound || isPagePause) {
                return;
            }

            CommSoundHelper.getInstance().playSound(12);
            mSoundPlayHandler.postDelayed(this, SOUND_PLAY_SPACE);
        }
    };
    // --------------------------------------------------------------

    protected CommCmdHandler mCmdHandler = new CommCmdHandler() {
        @Override
        public void doRefresh() {
            // Redraws only when fresh data was loaded and the page is active, so events arriving
            // in the background update the data without touching views.
            if(initDatas() && isPageActive()) {
                refreshPageUi();
            }
        }

        @Override
        public void doAction(int errCode, boolean asyncCall, Object userData) {
            // The local isBibi flag is flipped only when stopAlarm returns true. If isBibi was
            // true, refreshPageUi then hides the mute button and stops the sound loop.
            if(null != mSensor3Ctrl && mSensor3Ctrl.stopAlarm()) {
                mSensorInfo.isBibi = !mSensorInfo.isBibi;
                refreshPageUi();
            }
        }
    };

    private CurveScrollData buildHisRecdTitle(int time) {
        CurveScrollData currentTitleData = new CurveScrollData();
        // A negative timestamp marks a record without synced time. Such a record gets a fixed
        // unsync header instead of a formatted date.
        if (time < 0) {
            currentTitleData.mAction = ThemeManager.getString(R.string.hsry_item_time);
            currentTitleData.mTime = ThemeManager.getString(R.string.hsry_item_unsync);
        } else {
            currentTitleData.mAction = SysUtils.Time.getFormatTime("yyyy", time);
            currentTitleData.setTimeDesc(time);
        }
        currentTitleData.mPointColor = Color.WHITE;
        return currentTitleData;
    }

    private void initFlowView() {
        Bitmap animBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.mul3_alarm_anim_pic);
        mCircleFlowView.initFlowView(animBitmap, 2);
        mCircleFlowView.initGasInnerImg(R.drawable.mul3_alarm_anim_bg);
        // Color values are passed to the flow view as they stand: two rows for the inner colors
        // and two rows of three for the outer colors.
        mCircleFlowView.setInnerColors(new int[][] { { -128656, -43417 }, { -5679114, -2412038 } });
        mCircleFlowView.setOuterColors(new int[][] { { -511, -852925, -1836408 },
                { -3934051, -3216760, -152790 } });
    }

    /**
     * 刷新报警声
     */
    private void refreshAlarmSound(){
        // This method and refreshMuteButton are driven by the same isBibi flag, so the sound loop
        // and the mute button switch on and off from one source.
        if(mSensorInfo != null && mSensorInfo.isBibi) {
            startAlarmSound();
        }else{
            stopAlarmSound();
        }
    }

    /**
     * 刷新历史记录
     */
    private void refreshHistory() {
        if (mHisRecdParser == null)
            return;

        mHisRecdList.clear();

        List<ClibTmGHisRecdItem> hisList = mHisRecdUI.getAllHisItems();

        boolean updateTitle;
        String lastYearTitle = "#";
        String currentYearTitle;

        for(ClibTmGHisRecdItem item : hisList) {
            // Each record is first run through the parser's checkHisItem. It is skipped when the
            // result is null or not mValid.
            ClibTmGHisRecdItem hisItem = mHisRecdParser.checkHisItem(item);
            if (hisItem != null && hisItem.mValid) {
                // Compares the record's calendar day ("yyyy-MM-dd") with the previous valid
                // record's day. The "#" seed never equals a formatted date, so the first valid
                // record always gets a header. Example: two records on one day followed by one on
                // the next day yield header, row, row, header, row.
                if(!lastYearTitle.equals(currentYearTitle = SysUtils.Time.getFormatTime("yyyy-MM-dd", hisItem.mTimeStamp))) {
                    updateTitle = true;
                    lastYearTitle = currentYearTitle;
                }else {
                    updateTitle = false;
                }

                if(updateTitle) {
                    CurveScrollData curveScrollData = buildHisRecdTitle(hisItem.mTimeStamp);
                    mHisRecdList.add(curveScrollData);
                }

                CurveScrollData curveScrollData = new CurveScrollData();
                curveScrollData.mAction = mHisRecdParser.parseHisItemDesc(hisItem);
                curveScrollData.mTime = SysUtils.Time.getFormatTime("HH:mm", hisItem.mTimeStamp);
                // The point color comes from getBgColor, so the six sensor types use their sensor
                // or fault color and other types use the base parser's color.
                curveScrollData.mPointColor = mHisRecdParser.getBgColor(hisItem);

                mHisRecdList.add(curveScrollData);
            }
        }

        mHisRecdAdapter.updateDatas(mHisRecdList);
    }

    /**
     * 当报警时静音按钮才显示
     */
    private void refreshMuteButton() {
        boolean needShow = false;
        if(mSensorInfo != null && mSensorInfo.isBibi) {
            needShow = true;
        }
        mIbPasueAlarm.setVisibility(needShow ? View.VISIBLE : View.GONE);
    }

    /**
     * 开始播放报警声
     */
    private void startAlarmSound(){
        // Returning early when the loop is already running keeps repeated refreshes from pushing
        // back the next beep. removeCallbacks leaves at most one pending runnable. The first beep
        // comes after SOUND_PLAY_SPACE, not immediately.
        if(isStartAlarmSound) {
            return;
        }
        isStartAlarmSound = true;
        mSoundPlayHandler.removeCallbacks(mSoundPlayRunnable);
        mSoundPlayHandler.postDelayed(mSoundPlayRunnable, SOUND_PLAY_SPACE);
    }

    /**
     * 停止播放报警声
     */
    private void stopAlarmSound() {
        isStartAlarmSound = false;
        mSoundPlayHandler.removeCallbacks(mSoundPlayRunnable);
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        // 静音
        if (v.getId() == R.id.mul3_btn_mute) {
            // The mute click goes through mCmdHandler with the device handle rather than calling
            // stopAlarm directly here.
            mCmdHandler.onHappened(mHandle, null);
        }
    }

    @Override
    protected boolean initDatas() {
        boolean isInited = false;
        do {
            BaseDev dev = getBaseDev();
            // A device that is not an IMulSensor3Ctrl leaves the page uninitialised. The next line
            // also casts it to Mcb3In1SensorSlave to reach the history accessors.
            if (!(dev instanceof IMulSensor3Ctrl)) {
                break;
            }

            Mcb3In1SensorSlave slave = (Mcb3In1SensorSlave) dev;
            mSensor3Ctrl = slave;
            Clib3In1Sensor sensorInfo = mSensor3Ctrl.getSensorInfo();

            // A null sensor info keeps the previous snapshot, so a momentary miss does not blank
            // the page. isInited stays false while no snapshot has ever been obtained.
            mSensorInfo = (sensorInfo != null) ? sensorInfo : mSensorInfo;
            mHisRecdUI = slave.getHisRecdUiInterface();
            mHisRecdParser = slave.getHisRecdItemParser();

            isInited = mSensorInfo != null;
        } while(false);
        return isInited;
    }

    @Override
    protected void initField() {
    }

    @Override
    protected void initView() {
        mCircleFlowView = (CircleFlowView) findViewById(R.id.mul3_ctrl_cfv);
        mIvErrorFlag = (ImageView) findViewById(R.id.mul3_iv_error);
        mTvAlarmTitle = (TextView) findViewById(R.id.mul3_tv_ws_alarm_title);
        mTvAlarmMsg1 = (TextView) findViewById(R.id.mul3_tv_ws_alarm_msg);
        mTvAlarmMsg2 = (TextView) findViewById(R.id.mul3_tv_ws_alarm_msg1);
        mTvAlarmMsg3 = (TextView) findViewById(R.id.mul3_tv_ws_alarm_msg2);
        mCurveScroll = (CurveScrollView) findViewById(R.id.mul3_csv_his);
        mIbPasueAlarm = (ImageButton) findViewById(R.id.mul3_btn_mute);
        mIbPasueAlarm.setTag(R.id.bsvw_id_intercept_permission,
                PermissionLevel.ADMIN);
        setOnClickListener(mIbPasueAlarm);
        initFlowView();
        mCurveScroll.setCurveScrollAdapter(mHisRecdAdapter);
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.mul3_control_fragment);
    }

    @Override
    public void onCompatPause() {
        // The pause flag is set before the sound is stopped, so the runnable also bails out if it
        // runs before the callbacks are removed.
        isPagePause = true;
        // 在页面不可见时，直接停止播放报警声
        stopAlarmSound();
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onCompatResume() {
        isPagePause = false;
        super.onCompatResume();
        // Two event ranges, 0–99 and 400–499, are registered for this device handle on each resume
        // and dropped together on pause.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 400, 499);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(null != mAnimBitmap) {
            mAnimBitmap.recycle();
            mAnimBitmap = null;
        }
        if(null != mCircleFlowView) {
            mCircleFlowView.recly();
        }
    }

    @Override
    public void onKitEventReceived(int eventType, int errCode, int handle) {
        // Events 1–4 only reload the data. Event 402 also rebuilds the history list. All other
        // registered events are ignored.
        switch (eventType) {
            case 1:
            case 2:
            case 3:
            case 4:
                mCmdHandler.doCmdRefresh();
                break;
            case 402:
                mCmdHandler.doCmdRefresh();
                refreshHistory();
                break;
            default:
                break;
        }
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();

        refreshUiCircleAlarm();
        refreshMuteButton();
        refreshAlarmSound();
        refreshHistory();
        checkDevOffline();
    }

    protected void refreshUiCircleAlarm() {
        if (mSensorInfo == null) {
            return;
        }

        // The circle shows the alarming state only when the sensor alarms without a fault. An
        // alarm combined with a fault shows the non-alarming state.
        boolean status = mSensorInfo.isAlarm() && !mSensorInfo.isFault();

        String title = "";
        String alarmMsg1 = "";
        String alarmMsg2 = "";
        String alarmMsg3 = "";

        if (mSensorInfo.isAlarm()) {
            title = ThemeManager.getString(R.string.aicm_com_alarm_name);
            if (mSensorInfo.mDetectGas) {
                alarmMsg1 = ThemeManager.getString(R.string.mul3_panel_detect_gas);
            }

            if (mSensorInfo.mDetectSmoke) {
                alarmMsg2 = ThemeManager.getString(R.string.mul3_panel_detect_smoke);
            }

            if (mSensorInfo.mDetectCo) {
                alarmMsg3 = ThemeManager.getString(R.string.mul3_panel_detect_co);
            }
        }

        if (mSensorInfo.isFault()) {
            title = ThemeManager.getString(R.string.mul3_panel_detect_fault);
            mIvErrorFlag.setVisibility(View.VISIBLE);

            if (mSensorInfo.mGasDetectorFault) {
                alarmMsg1 = ThemeManager.getString(R.string.mul3_his_fault_on_gas);
            }

            if (mSensorInfo.mSmokeDetectorFault) {
                alarmMsg2 = ThemeManager.getString(R.string.mul3_his_fault_on_smoke);
            }

            if (mSensorInfo.mCoDetectorFault) {
                alarmMsg3 = ThemeManager.getString(R.string.mul3_his_fault_on_co);
            }
        }
        else {
            mIvErrorFlag.setVisibility(View.GONE);
        }

        // With neither an alarm nor a fault, the safe title and a single "nothing detected" line
        // replace all texts.
        if (!(mSensorInfo.isAlarm() || mSensorInfo.isFault())) {
            title = ThemeManager.getString(R.string.mul3_safe);
            alarmMsg1 = ThemeManager.getString(R.string.mul3_panel_detect_none);
            alarmMsg2 = "";
            alarmMsg3 = "";
        }

        mTvAlarmTitle.setText(title);

        // An empty message hides its TextView, so only the slots with text take up space.
        if (!TextUtils.isEmpty(alarmMsg1)) {
            mTvAlarmMsg1.setText(alarmMsg1);
            mTvAlarmMsg1.setVisibility(View.VISIBLE);
        }
        else {
            mTvAlarmMsg1.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(alarmMsg2)) {
            mTvAlarmMsg2.setText(alarmMsg2);
            mTvAlarmMsg2.setVisibility(View.VISIBLE);
        }
        else {
            mTvAlarmMsg2.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(alarmMsg3)) {
            mTvAlarmMsg3.setText(alarmMsg3);
            mTvAlarmMsg3.setVisibility(View.VISIBLE);
        }
        else {
            mTvAlarmMsg3.setVisibility(View.GONE);
        }

        // Status and flow status are pushed together when the status changes. The second check
        // realigns the flow status alone if it differs while the status already matched.
        if (status != mCircleFlowView.getStatus()) {
            mCircleFlowView.setStatus(status);
            mCircleFlowView.setFlowStatus(status);
        }

        if (status != mCircleFlowView.getFlowStatus()) {
            mCircleFlowView.setFlowStatus(status);
        }
    }
}
