/*
 * Drives the control page of one sound-and-light alarm device, looked up by mHandle: a center
 * status block, two mode buttons (1 is sound, 0 is light) and a history list grouped by day.
 * Clicks go through mCommCmdHandler to sendCmd, which calls the device and redraws the page when
 * the call returns 0. Kit events in the ranges registered on resume either request a refresh
 * through mCommCmdHandler or rebuild the history. While the device is in sound mode and alarming,
 * a Handler replays a sound every two seconds until the alarm ends, the mode changes or the page
 * pauses.
 */
package com.galmevo.acoustoopticalarm.ui;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.acoustoopticalarm.R;
import com.galmevo.acoustoopticalarm.dev.AcoustoopticAlarmSlave;
import com.galmevo.acoustoopticalarm.ui.light.AcoustoopticLightTabFragment;
import com.galmevo.acoustoopticalarm.ui.view.CircleBgView;
import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.history.data.ClibMcbHisRecdItem;
import com.galmevo.history.ui.BaseHisRecdFragment;
import com.galmevo.history.ui.CommHisRecdCtrlAdapter;
import com.galmevo.view.custom.curvescroll.CurveScrollData;
import com.galmevo.view.custom.curvescroll.CurveScrollView;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.common.CommCmdHandler;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 声光报警器控制页
 */
public class AcoustoopticControlFragment extends BaseHisRecdFragment<ClibMcbHisRecdItem>
        implements KitEventHandler {
    /**
     * Device bound in initDatas; it keeps its last non-null value if a later lookup fails, and the
     * handlers return early while it is null.
     */
    private AcoustoopticAlarmSlave mSlave;

    private CircleBgView mCbvCenterBg;
    private ImageView mIvCenterIcon;
    private TextView mTvCenterDesc;
    private CurveScrollView mCsvHistory;
    private LinearLayout mLlCtrlSoundContainer;
    private ImageView mIvCtrlSoundIcon;
    private TextView mTvCtrlSoundDesc;
    private LinearLayout mLlCtrlLightContainer;
    private ImageView mIvCtrlLightIcon;
    private TextView mTvCtrlLightDesc;

    /**
     * Rebuilt by refreshHistory as date title rows mixed with record rows, then handed to
     * mHisRecdAdapter.
     */
    private List<CurveScrollData> mHisRecdList = new ArrayList<>();
    private CommHisRecdCtrlAdapter mHisRecdAdapter = new CommHisRecdCtrlAdapter();
    /**
     * Set in onCompatPause and cleared in onCompatResume; the sound runnable checks it so no sound
     * plays while the page is paused.
     */
    private boolean mIsPagePause            = false;
    /**
     * True while the repeating alarm sound is scheduled; it stops startAlarmSound from posting the
     * runnable a second time.
     */
    private boolean mIsStartAlarmSound      = false;
    /**
     * 2 * 1000 = 2000 ms between alarm sounds, and also the delay before the first one.
     */
    private final int SOUND_PLAY_SPACE      = 2 * 1000;
    private final Handler mSoundPlayHandler = new Handler();

    /**
     * Action ids passed to mCommCmdHandler.onHappened and switched on in sendCmd; KEY_CTRL_MODE
     * carries a Byte and KEY_CTRL_SOUND a Boolean.
     */
    private static final int KEY_CTRL_MODE  = 1;
    private static final int KEY_CTRL_SOUND = 2;

    // 控制命令及刷新的回调
    private CommCmdHandler mCommCmdHandler = new CommCmdHandler() {
        // Forwards each control action to sendCmd with its id and payload.
        @Override
        public void doAction(int actionId, boolean isHandlerAction, Object obj) {
            // 处理发送过来的控制命令
            sendCmd(actionId, obj);
        }

        @Override
        public void doRefresh() {
            // Re-reads the device; the UI is redrawn only if a device is bound and the page is
            // active, using the refreshPageUi(false) overload rather than the no-argument one.
            if (initDatas()) {
                // 是否需要刷新到界面上
                if (isPageActive()) {
                    refreshPageUi(false);
                }
            }
        }
    };

    // 报警播放的runnable
    private Runnable mSoundPlayRunnable = new Runnable() {
        @Override
        public void run() {
            // Both flags are checked again on every run, so clearing either one ends the loop at
            // its next tick.
            boolean needPlaySound = mIsStartAlarmSound && !mIsPagePause;

            if (needPlaySound) {
                CommSoundHelper.getInstance().playSound(12);
                // Reschedules itself, so one post gives a sound every SOUND_PLAY_SPACE ms.
                mSoundPlayHandler.postDelayed(this, SOUND_PLAY_SPACE);
            }
        }
    };

    @Override
    protected void setContent() {
        setContentView(R.layout.atal_layout_page_control);
    }

    @Override
    protected void initView() {
        // 中间
        mCbvCenterBg = (CircleBgView) findViewById(R.id.atal_ctrl_center_bg);
        mIvCenterIcon = (ImageView) findViewById(R.id.atal_ctrl_center_icon);
        mTvCenterDesc = (TextView) findViewById(R.id.atal_ctrl_center_desc);

        // 历史记录
        mCsvHistory = (CurveScrollView) findViewById(R.id.atal_ctrl_his);
        // The adapter is set once here; refreshHistory later only replaces its data.
        mCsvHistory.setCurveScrollAdapter(mHisRecdAdapter);

        // 控制部分
        mLlCtrlSoundContainer = (LinearLayout) findViewById(R.id.atal_ctrl_mode_sound_container);
        mIvCtrlSoundIcon = (ImageView) findViewById(R.id.atal_ctrl_mode_sound_icon);
        mTvCtrlSoundDesc = (TextView) findViewById(R.id.atal_ctrl_mode_sound_desc);

        mLlCtrlLightContainer = (LinearLayout) findViewById(R.id.atal_ctrl_mode_light_container);
        mIvCtrlLightIcon = (ImageView) findViewById(R.id.atal_ctrl_mode_light_icon);
        mTvCtrlLightDesc = (TextView) findViewById(R.id.atal_ctrl_mode_light_desc);

        // One listener covers the center block and both mode buttons;
        // baseViewOnClickListerCallBack tells them apart by view id.
        setOnClickListener(findViewById(R.id.atal_ctrl_center_state_container),
                mLlCtrlSoundContainer, mLlCtrlLightContainer);
    }

    @Override
    protected void initField() {}

    @Override
    protected boolean initDatas() {
        // If the lookup fails, the earlier device is kept, and the method reports success only if
        // one was bound before.
        AcoustoopticAlarmSlave dev = AcoustoopticAlarmSlave.getSlaveByHandle(mHandle);
        if (dev != null) {
            mSlave = dev;
            // History UI and parser come from the device; refreshHistory does nothing until both
            // are set.
            mHisRecdUI = mSlave.getHisRecdUiInterface();
            mHisRecdParser = mSlave.getHisRecdItemParser();
            return true;
        }
        return mSlave != null;
    }

    @Override
    protected void baseViewOnClickListerCallBack(View view) {
        super.baseViewOnClickListerCallBack(view);
        int vId = view.getId();
        if (R.id.atal_ctrl_center_state_container == vId) {
            onClickCenterImg();
        } else if (R.id.atal_ctrl_mode_sound_container == vId) {
            // The sound button sends mode 1 and the light button mode 0, the same values getMode
            // is compared with in refreshCenterStat.
            onClickCtrlMode((byte) 1);
        } else if (R.id.atal_ctrl_mode_light_container == vId) {
            onClickCtrlMode((byte) 0);
        }
    }

    @Override
    public void onCompatPause() {
        mIsPagePause = true;
        // Stops the sound before pausing so the pending runnable is removed, and unregisters
        // events so no refresh arrives while the page is hidden.
        stopAlarmSound();
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onCompatResume() {
        mIsPagePause = false;
        super.onCompatResume();
        // Listens for this device's events with ids 0 to 99 and 400 to 499; onKitEventReceived
        // acts only on 1 to 4 and 402.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 400, 499);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onKitEventReceived(int mask, int dataArg0, int dataArg1) {
        UiUtils.Dev.logKitEvent(this, mask, dataArg0, dataArg1);
        switch (mask) {
            case 1:
            case 2:
            case 3:
            case 4:
                mCommCmdHandler.doCmdRefresh();
                break;
            // No break here; control falls into default, which does nothing.
            case 402:// 历史记录更新时
                refreshHistory();
            default:
        }
    }

    /**
     * 单击了中间状态按钮
     */
    private void onClickCenterImg() {
        if (mSlave == null) {
            return;
        }

        int mode = mSlave.getMode();
        // In sound mode the center toggles the alarm by sending the negation of isAlarm, so an
        // idle device gets true. In light mode it opens the light page for the same handle; other
        // modes ignore the click.
        if (1 == mode) {
            mCommCmdHandler.onHappened(KEY_CTRL_SOUND, !mSlave.isAlarm());
        } else if (0 == mode) {
            AcoustoopticLightTabFragment.showThisPage(getContext(), mHandle);
        }
    }

    /**
     * 单击了喇叭/灯光模式
     *
     * @param mode 模式
     */
    private void onClickCtrlMode(byte mode) {
        mCommCmdHandler.onHappened(KEY_CTRL_MODE, mode);
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();

        refreshCenterStat();

        refreshButton();

        refreshHistory();
    }

    /**
     * 刷新中间状态块
     */
    private void refreshCenterStat() {
        if (mSlave == null) {
            return;
        }

        int mode = mSlave.getMode();
        switch (mode) {
            case 1:
                mIvCenterIcon.setImageResource(R.drawable.atal_ctrl_ic_mode_sound);

                // startAlarmSound returns at once if the sound is already scheduled, so repeated
                // redraws during an alarm do not restart the two-second cycle.
                if (mSlave.isAlarm()) {
                    startAlarmSound();
                    mCbvCenterBg.setStatus(1);
                    mTvCenterDesc.setText(getStringSafely(R.string.atal_ctrl_mode_sound_alarm));
                } else {
                    stopAlarmSound();
                    mCbvCenterBg.setStatus(0);
                    mTvCenterDesc.setText(getStringSafely(R.string.atal_ctrl_mode_sound));
                }
                break;
            case 0:
                stopAlarmSound();
                mCbvCenterBg.setStatus(2);
                mIvCenterIcon.setImageResource(R.drawable.atal_ctrl_ic_mode_light);
                mTvCenterDesc.setText(getStringSafely(R.string.atal_ctrl_mode_light));
                break;
            // Any other mode is shown like idle sound mode, with the sound stopped.
            default:
                stopAlarmSound();
                mCbvCenterBg.setStatus(0);
                mIvCenterIcon.setImageResource(R.drawable.atal_ctrl_ic_mode_sound);
                mTvCenterDesc.setText(getStringSafely(R.string.atal_ctrl_mode_sound));
                break;
        }
    }

    /**
     * 刷新控制按键
     */
    private void refreshButton() {
        if (mSlave == null) {
            return;
        }

        int mode = mSlave.getMode();
        // The button for the current mode is disabled and shown selected, so only the other mode
        // can be clicked; for other modes both buttons keep their last state.
        if (1 == mode) {
            mLlCtrlSoundContainer.setEnabled(false);
            mIvCtrlSoundIcon.setSelected(true);
            mTvCtrlSoundDesc.setSelected(true);

            mLlCtrlLightContainer.setEnabled(true);
            mIvCtrlLightIcon.setSelected(false);
            mTvCtrlLightDesc.setSelected(false);
        } else if (0 == mode) {
            mLlCtrlSoundContainer.setEnabled(true);
            mIvCtrlSoundIcon.setSelected(false);
            mTvCtrlSoundDesc.setSelected(false);

            mLlCtrlLightContainer.setEnabled(false);
            mIvCtrlLightIcon.setSelected(true);
            mTvCtrlLightDesc.setSelected(true);
        }
    }

    // region 历史记录

    private void refreshHistory() {
        if (mHisRecdParser == null || mHisRecdUI == null) {
            return;
        }

        // 刷新历史记录
        mHisRecdList.clear();
        List<ClibMcbHisRecdItem> list = mHisRecdUI.getAllHisItems();
        // 上一个有效的历史记录的时间
        String lastDate = "#";
        for (ClibMcbHisRecdItem item : list) {
            ClibMcbHisRecdItem parseItem = mHisRecdParser.checkHisItem(item);
            // Records the parser rejects or marks invalid are skipped and leave lastDate
            // unchanged.
            if (parseItem == null || !parseItem.mValid) {
                continue;
            }
            String date = SysUtils.Time.getFormatTime("yyyy-MM-dd", parseItem.mTimeStamp);
            if (!lastDate.equals(date)) {
                CurveScrollData title = buildHisRecdTitle(parseItem.mTimeStamp);
                mHisRecdList.add(title);
                lastDate = date;
            }
            CurveScrollData data = new CurveScrollData();
            data.mAction = mHisRecdParser.parseHisItemDesc(parseItem);
            data.mTime = SysUtils.Time.getFormatTime("HH:mm", parseItem.mTimeStamp);
            data.mPointColor = mHisRecdParser.getBgColor(parseItem);
            mHisRecdList.add(data);
        }
        mHisRecdAdapter.updateDatas(mHisRecdList);
    }

    /**
     * A negative timestamp gets fixed resource texts instead of a year and date. Title rows get
     * point color -1, while record rows take their color from the parser.
     */
    private CurveScrollData buildHisRecdTitle(int ts) {
        CurveScrollData title = new CurveScrollData();
        if (ts < 0) {
            title.mAction = getStringSafely(R.string.hsry_item_time);
            title.mTime = getStringSafely(R.string.hsry_item_unsync);
        } else {
            title.mAction = SysUtils.Time.getFormatTime("yyyy", ts);
            title.setTimeDesc(ts);
        }
        title.mPointColor = -1;
        return title;
    }
    // endregion

    // region 算法
    private boolean sendCmd(int cmd, Object obj) {
        if (mSlave == null) {
            return false;
        }
        // A device return of 0 triggers a full redraw; any other value is only logged. The method
        // returns true whenever a device is bound, whatever the result.
        int ret;
        switch (cmd) {
            case KEY_CTRL_MODE:
                // The casts rely on onClickCtrlMode passing a Byte and onClickCenterImg a Boolean;
                // any other payload type throws ClassCastException.
                ret = mSlave.ctrlAtpMode((Byte) obj);
                if (ret == 0) {
                    refreshPageUi();
                }
                Log.Activity.d("DEBUG modeRet = " + ret);
                break;
            case KEY_CTRL_SOUND:
                ret = mSlave.ctrlAtpSound((Boolean) obj);
                if (ret == 0) {
                    refreshPageUi();
                }
                Log.Activity.d("DEBUG soundRet = " + ret);
                break;
            default:
                break;
        }
        return true;
    }

    private void startAlarmSound() {
        if (mIsStartAlarmSound) {
            return;
        }
        mIsStartAlarmSound = true;
        // Removing before posting keeps at most one run pending; the first sound plays after
        // SOUND_PLAY_SPACE, not immediately.
        mSoundPlayHandler.removeCallbacks(mSoundPlayRunnable);
        mSoundPlayHandler.postDelayed(mSoundPlayRunnable, SOUND_PLAY_SPACE);
    }

    private void stopAlarmSound() {
        // Clearing the flag also makes a run already in progress finish without rescheduling.
        mIsStartAlarmSound = false;
        mSoundPlayHandler.removeCallbacks(mSoundPlayRunnable);
    }
    // endregion
}
