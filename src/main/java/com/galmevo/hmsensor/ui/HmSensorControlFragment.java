/*
 * Shows a device's alarm state, battery level and date-grouped history, lets the user pause the
 * alarm for a chosen number of minutes or cancel the pause, and plays a repeating alarm sound
 * while an alarm is active and not paused. Kit events and page refreshes re-read the device
 * through initDatas and redraw every section. Clicks become KEY_PAUSE or KEY_STOP commands on
 * mCommCmdHandler, which routes them to sendCmd and then to the device setters. The countdown, the
 * sound loop and the pause button all share mRemainTime, mIsStartAlarmSound and mIsPagePause.
 * initDatas must have found a device before onCompatResume runs, because that method dereferences
 * mHmSensorSlave.
 */
package com.galmevo.hmsensor.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.history.data.ClibMcbHisRecdItem;
import com.galmevo.history.ui.BaseHisRecdFragment;
import com.galmevo.history.ui.CommHisRecdCtrlAdapter;
import com.galmevo.hmsensor.R;
import com.galmevo.hmsensor.dev.HmSensorSlave;
import com.galmevo.view.custom.SlashBatteryView;
import com.galmevo.view.custom.circleflowview.CircleFlowView;
import com.galmevo.view.custom.curvescroll.CurveScrollData;
import com.galmevo.view.custom.curvescroll.CurveScrollView;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.common.CommCmdHandler;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 人体感应器主控界面
 *
 */
public class HmSensorControlFragment extends BaseHisRecdFragment<ClibMcbHisRecdItem>
        implements KitEventHandler {
    /**
     * Length of the demo alarm in milliseconds; after this delay onClickAlarmDemo's runnable
     * clears mIsAlarmDemo.
     */
    protected static final int DF_DEMO_SHOW_TIME = 2000;    // 演示时长 2s
    /**
     * Command key whose param is a pause length in seconds; a value of 0 cancels a running pause.
     */
    protected static final int KEY_PAUSE         = 1;       // 命令，暂停
    protected static final int KEY_STOP          = 2;       // 命令，复位

    /**
     * Set by initDatas. Most refresh methods return early while it is null, but onCompatResume,
     * onAlarmPauseCmd and onAlarmStopCmd dereference it directly.
     */
    protected HmSensorSlave mHmSensorSlave;

    protected CircleFlowView         mCfvAlarmAnim;
    protected TextView               mTvCenterDesc;
    protected TextView               mTvAlarmTitle;
    protected TextView               mTvAlarmMsg1;
    protected TextView               mTvAlarmMsg2;
    protected TextView               mTvAlarmMsg3;
    protected TextView               mTvAlarmPauseTime;
    protected SlashBatteryView       mSbvBattery;
    protected ImageButton            mIbCheck;
    protected CurveScrollView        mCsvHistory;

    /** 传感器名字 */
    protected String   mSensorName;
    /** 报警动画背景图片 */
    protected Bitmap   mAnimBitmap;
    /**
     * Posts the runnable that ends a demo alarm after DF_DEMO_SHOW_TIME.
     */
    protected Handler  mAlarmDemoHandler = new Handler();
    /** 是否处于演示报警中 */
    protected boolean  mIsAlarmDemo      = false;
    /** 暂停时长选项 */
    protected int[]    mAlarmPauseTimes   = new int[]{5, 10, 15, 30, 45, 60};
    /** 倒计时剩余时间 */
    protected int      mRemainTime        = 0;
    /** 倒计时器 */
    protected CountDownTimer mCountDownTimer;
    /** 暂停时长选择对话框 */
    protected WheelDialogFragment mDialogFragment;

    /** 历史记录 列表数据 */
    protected List<CurveScrollData> mHisRecdList = new ArrayList<>();
    /** 历史记录的适配器 */
    protected CommHisRecdCtrlAdapter mHisRecdAdapter = new CommHisRecdCtrlAdapter();

    /** 界面是否暂停 */
    protected boolean mIsPagePause = false;
    /** 是否开始播放报警声音 */
    protected boolean mIsStartAlarmSound = false;
    /** 每次报警提示音的间隔 */
    protected final int SOUND_PLAY_SPACE = 2000;
    /** 报警声音播放延时 */
    protected final Handler mSoundPlayHandler = new Handler();
    /**
     * Self-rescheduling sound loop. The check below is what ends it once the sound is stopped or
     * the page is paused, because a run that is already executing cannot be removed by
     * removeCallbacks.
     */
    protected Runnable mSoundPlayRunnable = new Runnable() {
        @Override
        public void run() {
            if (!mIsStartAlarmSound || mIsPagePause) {
                return;
            }
            // 报警时播放提示音
            CommSoundHelper.getInstance().playSound(12);
            // Re-posting keeps the sound repeating. The first play comes SOUND_PLAY_SPACE ms after
            // startAlarmSound, then one play every 2000 ms.
            mSoundPlayHandler.postDelayed(this, SOUND_PLAY_SPACE);
        }
    };

    /** 命令处理 */
    protected CommCmdHandler mCommCmdHandler = new CommCmdHandler() {
        @Override
        public void doAction(int key, boolean flag, Object param) {
            // Receives the keys passed to onHappened (KEY_PAUSE or KEY_STOP) and forwards them
            // with their param.
            sendCmd(key, param);
        }

        @Override
        public void doRefresh() {
            // Redraws only when a device is available and the page is showing. A failed initDatas
            // leaves the UI as it was.
            if (initDatas() && isPageActive()) {
                refreshPageUi(false);
            }
        }
    };

    // =========================================================================
    // =======================以下函数用于重写 begin===============================
    @Override
    protected void setContent() {
        setContentView(R.layout.hmsr_fragment_control);
    }

    @Override
    protected void initView() {
        mCfvAlarmAnim = (CircleFlowView) findViewById(R.id.hmsr_ctrl_cfv);
        mTvCenterDesc = (TextView) findViewById(R.id.hmsr_ctrl_text_center);

        mTvAlarmTitle = (TextView) findViewById(R.id.hmsr_ctrl_alarm_title);
        mTvAlarmMsg1 = (TextView) findViewById(R.id.hmsr_ctrl_alarm_msg1);
        mTvAlarmMsg2 = (TextView) findViewById(R.id.hmsr_ctrl_alarm_msg2);
        mTvAlarmMsg3 = (TextView) findViewById(R.id.hmsr_ctrl_alarm_msg3);
        mTvAlarmPauseTime = (TextView) findViewById(R.id.hmsr_ctrl_alarm_pause_time);
        mSbvBattery = (SlashBatteryView) findViewById(R.id.hmsr_ctrl_sbv);
        mIbCheck = (ImageButton) findViewById(R.id.hmsr_ctrl_check);

        mCsvHistory = (CurveScrollView) findViewById(R.id.hmsr_ctrl_csv);

        // The adapter is attached once here. refreshHistory only replaces the adapter's data.
        mCsvHistory.setCurveScrollAdapter(mHisRecdAdapter);

        // Both views report clicks to baseViewOnClickListerCallBack, which tells them apart by id.
        setOnClickListener(mCfvAlarmAnim, mIbCheck);
    }

    @Override
    protected boolean initDatas() {
        // If the factory returns null, the previously found device is kept and true is returned.
        // False is returned only when no device has ever been obtained.
        HmSensorSlave slaveBase = (HmSensorSlave) UiShareData.sApiFactory.getDev(mHandle);
        if (slaveBase != null) {
            mHmSensorSlave = slaveBase;
            // refreshHistory depends on these history helpers and skips its work while the parser
            // is still null.
            mHisRecdUI = mHmSensorSlave.getHisRecdUiInterface();
            mHisRecdParser = mHmSensorSlave.getHisRecdItemParser();

            return true;
        } else if (null == mHmSensorSlave) {
            return false;
        }
        return true;
    }

    @Override
    protected void initField() {
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        int id = v.getId();
        if (R.id.hmsr_ctrl_cfv == id) {
            onClickAlarmDemo();
        } else if (R.id.hmsr_ctrl_check == id) {
            onClickPause();
        }
    }

    @Override
    public void onCompatPause() {
        // The flag is set first so a sound runnable already in flight stops re-posting. The
        // countdown is not resumed on resume; it restarts only when refreshRemainTimeAndSound
        // recomputes mRemainTime from the device.
        mIsPagePause = true;
        stopCountDown();
        stopAlarmSound();
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onCompatResume() {
        mIsPagePause = false;
        super.onCompatResume();
        // Subscribes to events 0–99 from this device and from its master, and to events 400–499
        // from this device. onKitEventReceived acts only on events 1–4 and 402.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
        ShareData.sKitEventDispatcher.registerEvent(this, mHmSensorSlave.getMasterHandle(), 0, 99);
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 400, 499);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAnimBitmap != null && !mAnimBitmap.isRecycled()) {
            mAnimBitmap.recycle();
            mAnimBitmap = null;
        }
        if (mCfvAlarmAnim != null) {
            // Releases the flow view's resources once the fragment is destroyed.
            mCfvAlarmAnim.recly();
        }
    }

    @Override
    public void onKitEventReceived(int eventId, int handle, int msgId) {
        UiUtils.Dev.logKitEvent(this, eventId, handle, msgId);
        // Events 1–4 trigger a full command refresh through mCommCmdHandler. Event 402 rebuilds
        // only the history list, and all other events are ignored.
        switch (eventId) {
            case 1:
            case 2:
            case 3:
            case 4:
                mCommCmdHandler.doCmdRefresh();
                break;
            case 402:
                refreshHistory();
                break;
            default:
                break;
        }
    }

    // =======================以下函数用于重写 end===============================
    // =========================================================================

    // =========================================================================
    // ===============================界面初始化操作 begin====================================
    /**
     * 刷新界面
     */
    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        // Remaining time has to be computed before the pause button is refreshed, because
        // refreshUiAlarmPauseButton reads mRemainTime.
        checkDevOffline(mHmSensorSlave);

        // 刷新剩余时间和声音
        refreshRemainTimeAndSound();

        // 中间区域
        refreshUiCircleAlarm();

        // 停止报警或取消倒计时
        refreshUiAlarmPauseButton();

        // 刷新电量
        refreshUiBattery();

        // 刷新历史记录
        refreshHistory();
    }

    protected void refreshRemainTimeAndSound() {
        if (null == mHmSensorSlave) {
            return;
        }

        // While the device reports a pause, the remaining seconds are its alarm start timestamp
        // minus the current UTC time. For example, a start of 1000 at time 940 gives 60 seconds. A
        // timestamp already in the past gives a value of 0 or less, which is treated as no pause.
        mRemainTime = mHmSensorSlave.getAlarmPauseState() ? mHmSensorSlave.getAlarmStartTimeStamp() - SysUtils.Time.getUtcTime() : 0;
        // While a pause is counting down the sound is stopped. With no pause, the sound starts
        // only if the device reports an active alarm; otherwise it falls through and stops.
        if (mRemainTime > 0) {
            startCountDown();
        } else {
            stopCountDown();
            if (mHmSensorSlave.getAlarmState()) {
                startAlarmSound();
                return;
            }
        }
        stopAlarmSound();
    }

    /**
     * 刷新暂停按钮
     */
    protected void refreshUiAlarmPauseButton() {
        if (null == mHmSensorSlave) {
            return;
        }

        // The button is hidden when no pause is running and no alarm is active. Otherwise its icon
        // offers "cancel pause" while paused and "pause" when not paused.
        if (mRemainTime <= 0 && !mHmSensorSlave.getAlarmState()) {
            mIbCheck.setVisibility(View.GONE);
        } else {
            mIbCheck.setVisibility(View.VISIBLE);
            if (mHmSensorSlave.getAlarmPauseState()) {
                mIbCheck.setImageResource(R.drawable.hmsr_ctrl_ic_alarm_pause_cancel);
            } else {
                mIbCheck.setImageResource(R.drawable.hmsr_ctrl_ic_alarm_pause);
            }
        }
    }

    /**
     * 刷新暂停时间
     * @param remainTime
     */
    protected void refreshUiAlarmPauseTime(int remainTime) {
        if (remainTime > 0) {
            // Formats as mm:ss with zero padding. For example, 125 gives 2 and 5, shown as
            // "02:05", and the 60-minute option starts at 3600, shown as "60:00".
            int min = remainTime / 60;
            int sec = remainTime % 60;
            StringBuilder sb = new StringBuilder();

            if (min < 10) {
                sb.append("0");
            }
            sb.append(min).append(":");
            if (sec < 10) {
                sb.append("0");
            }
            sb.append(sec);
            mTvAlarmPauseTime.setVisibility(View.VISIBLE);
            mTvAlarmPauseTime.setText(sb.toString());
        } else {
            // INVISIBLE rather than GONE keeps the label's layout space, so the surrounding views
            // do not shift.
            mTvAlarmPauseTime.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 刷新电池电量
     */
    protected void refreshUiBattery() {
        if (null == mHmSensorSlave) {
            return;
        }

        // The boolean returned by the battery view after it takes the device value decides whether
        // the view is shown.
        mSbvBattery.setVisibility(
                mSbvBattery.setMacbeeV2Power(mHmSensorSlave.getBatteryValue()) ? View.VISIBLE :
                        View.INVISIBLE);
    }

    /**
     * 刷新圆圈动画
     */
    protected void refreshUiCircleAlarm() {
        if (null == mHmSensorSlave) {
            return;
        }

        boolean alarmState = mHmSensorSlave.getAlarmState();
        // The animation runs during either a demo or a real alarm, and in demo mode the texts show
        // the alarm wording even when the device is not alarming.
        boolean hint = mIsAlarmDemo || alarmState;

        String title = mIsAlarmDemo ?
                getStringSafely(R.string.hmsr_ctrl_alarm) : !alarmState ?
                getStringSafely(R.string.hmsr_ctrl_guarded) :
                getStringSafely(R.string.hmsr_ctrl_alarm);

        String msg1 = (mIsAlarmDemo ?
                getStringSafely(R.string.hmsr_ctrl_detected) :
                alarmState ?
                        getStringSafely(R.string.hmsr_ctrl_detected) :
                        getStringSafely(R.string.hmsr_ctrl_detect_not)) +
                mSensorName;
        mTvAlarmTitle.setText(title);
        mTvAlarmMsg1.setText(msg1);
        // The animation is changed only when the status actually differs, so repeated refreshes do
        // not restart it.
        if (hint != mCfvAlarmAnim.getStatus()) {
            mCfvAlarmAnim.setStatus(hint);
            mCfvAlarmAnim.setFlowStatus(hint);
        }
    }


    /**
     * 刷新历史记录
     */
    protected void refreshHistory() {
        if (mHisRecdParser == null) {
            return;
        }

        // The list is rebuilt from scratch on each call and then handed to the adapter in one
        // update.
        mHisRecdList.clear();

        // 所有历史记录条目
        List<ClibMcbHisRecdItem> dItemList = mHisRecdUI.getAllHisItems();
        // "#" never equals a formatted yyyy-MM-dd date, so the first valid item always gets a date
        // header.
        String lastDate = "#";

        // 检查每条历史记录条目的合法性
        for (ClibMcbHisRecdItem dItem : dItemList) {
            // 检查历史条目有效性，过滤非法条目
            dItem = mHisRecdParser.checkHisItem(dItem);
            // Items that the parser rejects or marks invalid are skipped and produce neither a row
            // nor a header.
            if (dItem == null || !dItem.mValid) {
                continue;
            }

            // 格式化时间戳
            String nowDate = SysUtils.Time.getFormatTime("yyyy-MM-dd", dItem.mTimeStamp);
            // Only consecutive items are compared, so a date that reappears after a different date
            // gets a second header.
            if (!lastDate.equals(nowDate)) {
                lastDate = nowDate;
                mHisRecdList.add(buildHisRecdTitle(dItem.mTimeStamp));
            }
            CurveScrollData itemData = new CurveScrollData();

            // 获取历史记录条目内容
            itemData.mAction = mHisRecdParser.parseHisItemDesc(dItem);
            itemData.mTime = SysUtils.Time.getFormatTime("HH:mm", dItem.mTimeStamp);
            // 获取历史记录条目圆点颜色
            itemData.mPointColor = mHisRecdParser.getBgColor(dItem);
            mHisRecdList.add(itemData);
        }

        mHisRecdAdapter.updateDatas(mHisRecdList);
    }

    /**
     * Builds a white-dotted header row. A negative timestamp shows the "unsynced" labels;
     * otherwise the year goes in mAction and the time description comes from the timestamp.
     */
    protected CurveScrollData buildHisRecdTitle(int UTC) {
        CurveScrollData data = new CurveScrollData();
        if (UTC < 0) {
            data.mAction = getStringSafely(R.string.hsry_item_time);
            data.mTime = getStringSafely(R.string.hsry_item_unsync);
        } else {
            data.mAction = SysUtils.Time.getFormatTime("yyyy", UTC);
            data.setTimeDesc(UTC);
        }
        data.mPointColor = Color.WHITE;
        return data;
    }
    // ===============================界面初始化操作 end====================================
    // =========================================================================

    // =======================================================
    // ==============命令处理 begin===================
    // 命令转发
    protected boolean sendCmd(int cmdId, Object param) {
        // Returns true for every key. KEY_PAUSE unboxes param as an Integer, so its caller must
        // pass an int number of seconds.
        switch (cmdId) {
            case KEY_PAUSE:
                onAlarmPauseCmd((Integer) param);
                break;
            case KEY_STOP:
                onAlarmStopCmd();
                break;
            default:
                break;
        }
        return true;
    }
    // ==============命令处理 end===================
    // ===================================================

    // =======================================================
    // ==============点击事件处理 begin===================
    /**
     * 单击演示报警
     */
    protected void onClickAlarmDemo() {
        // A demo is refused when there is no device, when a real alarm is active, or while a demo
        // is already running. The last check stops demo runnables from overlapping.
        if (null == mHmSensorSlave
                || mHmSensorSlave.getAlarmState()
                || mIsAlarmDemo) {
            return;
        }
        // The flag must be set before refreshUiCircleAlarm so that the demo texts and animation
        // are drawn.
        mIsAlarmDemo = true;

        // 更新动画
        refreshUiCircleAlarm();
        // 显示提示信息
        AlertToast.showShortAlertCenter(this, getStringSafely(R.string.hmsr_ctrl_demo_desc));
        // 播放报警声音
        CommSoundHelper.getInstance().playSound(12);

        // 延迟2秒钟退出演示
        mAlarmDemoHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mIsAlarmDemo = false;
                if (isPageActive()) {
                    CommSoundHelper.getInstance().playSound(12);

                    refreshUiCircleAlarm();
                }
            }
        }, DF_DEMO_SHOW_TIME);
    }

    /**
     * 单击暂停
     */
    protected void onClickPause() {
        if (null == mHmSensorSlave) {
            return;
        }

        // While paused, the click cancels the pause by sending 0 seconds. Otherwise the user picks
        // a duration first.
        if (mHmSensorSlave.getAlarmPauseState()) {
            mCommCmdHandler.onHappened(KEY_PAUSE, 0);
        } else {
            showPauseTimeDialog();
        }
    }

    /**
     * 弹出选择暂停时长对话框
     */
    protected void showPauseTimeDialog() {
        // The dialog is built once and reused, and every call refers to its wheel by id 2. Index 2
        // preselects 15 minutes, which matches the initial top text built from
        // mAlarmPauseTimes[2].
        if (mDialogFragment == null) {
            WheelDialogFragment.Item item = WheelDialogFragment.buildItem(2);
            item.currentIndex(2);
            item.label(getStringSafely(R.string.fmwk_timeformat_min));
            for (int i = 0; i < mAlarmPauseTimes.length; i++) {
                item.addDataSource(String.valueOf(mAlarmPauseTimes[i]));
            }

            mDialogFragment = DialogFactory.buildWheelDialog(getStringSafely(R.string.hmsr_ctrl_alarm_pause_dialog_title),
                    mAlarmPauseTimes[2] + getStringSafely(R.string.hmsr_ctrl_alarm_pause_dialog_desc));
            mDialogFragment.addItems(item);
            mDialogFragment.setWheelListener(new WheelDialogFragment.OnWheelListener() {
                @Override
                public void onScrolling(int pos, String value, String wheelId) {
                }

                @Override
                public void onScrollFinish(int pos, String value, int wheelId) {
                    // Keeps the top description in step with the value currently under the wheel.
                    mDialogFragment.setWheelTopDesc(value + getStringSafely(R.string.hmsr_ctrl_alarm_pause_dialog_desc));
                }
            });
            mDialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel, null);
            mDialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = mDialogFragment.getSelectedIndex(2);
                    // An out-of-range index sends nothing. Minutes are converted to seconds, so
                    // index 3 (30 minutes) sends 1800.
                    if (index >= 0 && index < mAlarmPauseTimes.length) {
                        mCommCmdHandler.onHappened(KEY_PAUSE, mAlarmPauseTimes[index] * 60);
                    }
                }
            });
        }
        mDialogFragment.show(this);
    }
    // ==============点击事件处理 end===================
    // ===================================================

    // =========================================================
    // ==============控制命令下发 begin===================
    /**
     * 处理取消暂停/暂停命令
     * @param pauseTime
     */
    protected void onAlarmPauseCmd(int pauseTime) {
        // Local state changes only when the device setter returns 0; any other result leaves the
        // UI untouched.
        if (mHmSensorSlave.setPauseTime(pauseTime) == 0) {
            mRemainTime = pauseTime;

            if (mRemainTime <= 0) {
                // 取消暂停
                AlertToast.showShortAlertCenter(this, getStringSafely(R.string.hmsr_ctrl_alarm_pause_cancel));
                stopCountDown();
                if (mHmSensorSlave.getAlarmState()) {
                    startAlarmSound();
                }
            } else {
                // 开始计时
                startCountDown();
                stopAlarmSound();
            }
            // Hides the label immediately; the new countdown's ticks show it again.
            refreshUiAlarmPauseTime(0);
            refreshUiAlarmPauseButton();
        }
    }

    /**
     * 处理复位命令
     */
    protected void onAlarmStopCmd() {
        // On success the sound stops and the circle is redrawn from the device's alarm state.
        if (mHmSensorSlave.setAlarmStop() == 0) {
            stopAlarmSound();

            refreshUiCircleAlarm();
            refreshUiAlarmPauseTime(0);
            refreshUiAlarmPauseButton();
        }
    }

    protected void startCountDown() {
        // Cancels any previous timer so only one countdown updates mRemainTime.
        stopCountDown();

        // Runs for mRemainTime seconds with one tick per second. Each tick decrements mRemainTime
        // itself instead of using millisUntilFinished.
        mCountDownTimer = new CountDownTimer(mRemainTime * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                Log.Activity.d("DEBUG millisUntilFinished = " + millisUntilFinished);
                refreshUiAlarmPauseTime(--mRemainTime);
            }
            @Override
            public void onFinish() {
                // When the countdown ends, the device state is read again. If it still reports
                // time left, a new countdown starts; otherwise the alarm sound resumes if an alarm
                // is active.
                refreshUiAlarmPauseTime(0);
                refreshRemainTimeAndSound();
                refreshUiCircleAlarm();
                refreshUiAlarmPauseButton();
            }
        };
        mCountDownTimer.start();
    }

    protected void stopCountDown() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }

    protected void startAlarmSound() {
        // Returning early while the sound is playing keeps an already running loop from having its
        // 2000 ms delay reset.
        if (mIsStartAlarmSound) {
            return;
        }
        mIsStartAlarmSound = true;
        mSoundPlayHandler.removeCallbacks(mSoundPlayRunnable);
        mSoundPlayHandler.postDelayed(mSoundPlayRunnable, SOUND_PLAY_SPACE);
    }

    protected void stopAlarmSound() {
        // The flag is cleared as well as the callbacks removed, so a run that is already executing
        // does not re-post itself.
        mIsStartAlarmSound = false;
        mSoundPlayHandler.removeCallbacks(mSoundPlayRunnable);
    }
    // ==============控制命令下发 end===================
    // =========================================================
}
