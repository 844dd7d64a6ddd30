/*
 * Drives a control panel for an RF fan lamp found by the "handle" intent extra. refreshData loads
 * the slave's RFSwitchStat and ShortcutPower, and refreshUi draws three things from them: switch
 * path 0 as the lamp, paths 1 to 3 as low, mid and high wind, and a shutdown countdown. Taps on
 * the lamp, wind and timer containers go through mCommCmdHandler, whose doFirst and doLast call
 * sendCommCmd for the group handles or the single handle. sendCommCmd sends the command and
 * redraws the affected widgets at once. Device callbacks request a delayed refresh, while
 * mCountDownTimer counts the remaining seconds down locally between refreshes.
 */
package com.galmevo.rf.sfswitch.yinsu.fanlamp;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFSwitchStat;
import com.ixnezo.clib.ShortcutPower;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.ImageToast;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.TimeTriggerUtils;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.view.dialog.BottomRecyclerDialogFragment;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.CommCmdHandler;
import com.galmevo.common.CommSoundHelper;
import com.galmevo.common.recycler.data.CircleSelHolderData;
import com.galmevo.view.recyview.impl.IItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 音速风灯控制页面
 */
public class YsFanLampPanelActivity extends BaseActivity {
    /** 命令发送后延迟刷新时间: 10s */
    private static final int CMD_DELAY_REFRESH_TIME = 10 * 1000;

    /** 风灯 1 小时的秒数 */
    private static final int HOUR_SECOND_1 = 60 * 60;
    /** 风灯 2 小时的秒数 */
    private static final int HOUR_SECOND_2 = 2 * HOUR_SECOND_1;
    /** 风灯 4 小时的秒数 */
    private static final int HOUR_SECOND_4 = 4 * HOUR_SECOND_1;
    /** 风灯 8 小时的秒数 */
    private static final int HOUR_SECOND_8 = 8 * HOUR_SECOND_1;
    
    /** 风扇停止运行命令 */
    private static final int KEY_WIND_OFF = 0x2537;
    /** 定时关闭风扇, 对应快捷控制命令 */
    private static final int KEY_TIMER = 0x2538;

    /** 列表显示, 选择的风档信息列表 */
    private List<CircleSelHolderData> mWindDataList = new ArrayList<>();
    /** 列表显示, 选择的定时选项列表 */
    private List<CircleSelHolderData> mTimerDataList = new ArrayList<>();
    
    /** 音速风灯设备对象 */
    private Slave mSlave;
    /** 主设备对象 */
    private DevInfo mMasterDevInfo;
    /** 音速风灯对象 */
    private RFSwitchStat mRFSwitchStat;
    /** 风灯快捷定时关闭对象 */
    private ShortcutPower mShortcutPower;

    /** 是否显示标题 */
    private boolean mShowTitle;
    /** 剩余时长 */
    private int mTimerValue;

    /** 风扇中轴图标 */
    private ImageView mIvCenterFanPole;
    /** 风扇图标 */
    private ImageView mIvCenterFan;
    /** 风扇灯罩图标 */
    private ImageView mIvCenterLampLight;
    /** 风扇图标动画 */
    private AnimationDrawable mAnimationDrawable;

    /** 控制风扇容器 */
    private LinearLayout mLlCtrlWindContainer;
    /** 控制风扇图标 */
    private ImageView mIvCtrlWindIcon;
    /** 控制风扇描述 */
    private TextView mTvCtrlWindDesc;

    /** 灯容器 */
    private LinearLayout mLlCtrlLampContainer;
    /** 风灯图标 */
    private ImageView mIvCtrlLampIcon;
    /** 风灯描述 */
    private TextView mTvCtrlLampDesc;

    /** 倒计时容器 */
    private LinearLayout mLlCtrlTimerContainer;
    /** 倒计时图标 */
    private ImageView mIvCtrlTimerIcon;
    /** 倒计时描述 */
    private TextView mTvCtrlTimerDesc;

    /** 风档选择对话框 */
    private BottomRecyclerDialogFragment mWindSelectDialog;
    /** 定时选择对话框 */
    private BottomRecyclerDialogFragment mTimerSelectDialog;
    
    /**
     * Each tick lowers mTimerValue by one and redraws it. Starting from 2, the ticks show 1 and
     * then reach 0, and refreshTimer then stops the timer and shows the off text. A value of 0
     * still drops to -1, which refreshTimer treats the same as 0.
     */
    private TimeTriggerUtils mCountDownTimer = new TimeTriggerUtils(new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(mTimerValue >= 0) {
                mTimerValue--;
            }
            refreshTimer(mTimerValue);
            return true;
        }
    }));
    /** 命令发送 */
    private CommCmdHandler mCommCmdHandler = new CommCmdHandler() {
        // When group handles are present the command goes to every handle in the group, and
        // mHandle is not used.
        @Override
        public void doFirst(int key, Object status) {
            if (!MyUtils.isArrayEmpty(mGroupHandles)) {
                sendCommCmd(key, status, mGroupHandles);
            } else {
                sendCommCmd(key, status, mHandle);
            }
        }

        // This uses the same routing as doFirst, so the single-device versus group choice is made
        // in one place for both call points.
        @Override
        public void doLast(int key, Object status) {
            if (!MyUtils.isArrayEmpty(mGroupHandles)) {
                sendCommCmd(key, status, mGroupHandles);
            } else {
                sendCommCmd(key, status, mHandle);
            }
        }

        // The UI is redrawn only when refreshData found an RFSwitchStat, so refreshUi never runs
        // against a missing state.
        @Override
        public void doRefresh() {
            if(refreshData()) {
                refreshUi();
            }
        }
    };

    /**
     * This one listener is created lazily and shared by all four wind items.
     */
    private IItemClickListener<CircleSelHolderData> mWindSelectListener = null;
    /**
     * Selection is single-choice: every item is cleared, then only the tapped one is marked. No
     * command is sent here; the choice takes effect only when the dialog's positive button is
     * pressed.
     */
    private IItemClickListener<CircleSelHolderData> buildWindSelectListener() {
        if(mWindSelectListener == null) {
            mWindSelectListener = new IItemClickListener<CircleSelHolderData>() {
                @Override
                public void onItemClick(View v, CircleSelHolderData data) {
                    for (CircleSelHolderData d : mWindDataList) {
                        d.mIsSelect = false;
                    }

                    data.mIsSelect = true;
                    mWindSelectDialog.notifyDataSetChanged();
                }
            };
        }
        return mWindSelectListener;
    }
    
    /**
     * This listener is shared by all five timer items.
     */
    private IItemClickListener<CircleSelHolderData> mTimerSelectListener = null;
    /**
     * Behaves like the wind selector: tapping only moves the single selection, and the command
     * waits for the positive button.
     */
    private IItemClickListener<CircleSelHolderData> buildTimerSelectListener() {
        if(mTimerSelectListener == null) {
            mTimerSelectListener = new IItemClickListener<CircleSelHolderData>() {
                @Override
                public void onItemClick(View v, CircleSelHolderData data) {
                    for (CircleSelHolderData d : mTimerDataList) {
                        d.mIsSelect = false;
                    }

                    data.mIsSelect = true;
                    mTimerSelectDialog.notifyDataSetChanged();
                }
            };
        }
        return mTimerSelectListener;
    }
    
    /**
     * Binds the centre fan images and the three control rows. The click listeners on the rows
     * route taps into baseViewOnClickListerCallBack.
     */
    @Override
    protected void initSubView() {
        super.initSubView();
        mIvCenterFanPole = (ImageView) subFindViewById(R.id.yfl_ctrl_center_fan_pole_icon);
        mIvCenterFan = (ImageView) subFindViewById(R.id.yfl_ctrl_center_fan_icon);
        mIvCenterLampLight = (ImageView) subFindViewById(R.id.yfl_ctrl_center_fan_lamp_light_icon);

        mLlCtrlWindContainer = (LinearLayout) subFindViewById(R.id.yfl_ctrl_wind_container);
        mIvCtrlWindIcon = (ImageView) subFindViewById(R.id.yfl_ctrl_wind_icon);
        mTvCtrlWindDesc = (TextView) subFindViewById(R.id.yfl_ctrl_wind_desc);

        mLlCtrlLampContainer = (LinearLayout) subFindViewById(R.id.yfl_ctrl_lamp_container);
        mIvCtrlLampIcon = (ImageView) subFindViewById(R.id.yfl_ctrl_lamp_icon);
        mTvCtrlLampDesc = (TextView) subFindViewById(R.id.yfl_ctrl_lamp_desc);
        
        mLlCtrlTimerContainer = (LinearLayout) subFindViewById(R.id.yfl_ctrl_timer_container);
        mIvCtrlTimerIcon = (ImageView) subFindViewById(R.id.yfl_ctrl_timer_icon);
        mTvCtrlTimerDesc = (TextView) subFindViewById(R.id.yfl_ctrl_timer_desc);
        setOnClickListner(mLlCtrlWindContainer, mLlCtrlLampContainer, mLlCtrlTimerContainer);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // get/refresh data and check.
        getExtraData();
        // With no switch state for the handle, the activity is finished.
        if (!refreshData()) {
            finish();
        }
        // init view.
        setContentView(R.layout.activity_rf_ys_fan_lamp_panel);
        // In group mode the title is always shown with the group title. Otherwise the ShowTitle
        // extra decides visibility and the slave's name is used.
        if (!MyUtils.isArrayEmpty(mGroupHandles)) {
            setTitleVisibility(true);
            setTitle(mGroupTitle);
        } else {
            setTitleVisibility(mShowTitle);
            setTitle(WuDev.getWuDevName(mSlave));
        }
        // init handler.
        mCommCmdHandler.setRefreshDelayMs(CMD_DELAY_REFRESH_TIME);
        // Commands go out after a delay of 1, while the follow-up refresh waits
        // CMD_DELAY_REFRESH_TIME (10 000).
        mCommCmdHandler.setCmdDelayMs(1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here also restarts the fan animation and the countdown, which onPause stopped,
        // because refreshUi starts them again from the device state.
        if (mCommCmdHandler != null) {
            mCommCmdHandler.doRefresh();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The animation and the countdown are stopped while the page is not in front, and onResume
        // rebuilds both.
        if(mAnimationDrawable != null) {
            mAnimationDrawable.stop();
        }
        if(mCountDownTimer != null) {
            mCountDownTimer.stop();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        mCommCmdHandler.releaseAll();
    }

    /** 获取传递的参数 */
    private void getExtraData() {
        // A missing extra gives handle 0. ShowTitle defaults to false.
        mHandle = getIntent().getIntExtra("handle", 0);
        mShowTitle = getIntent().getBooleanExtra("ShowTitle", false);
    }

    /** 刷新数据 */
    private boolean refreshData() {
        // The slave is looked up again on each call, so later changes to it are seen.
        // mRFSwitchStat is replaced only when the private data is an RFSwitchStat; otherwise a
        // previously loaded state stays in place and the method still returns true.
        mSlave = (Slave) UserManager.getObjByHandle(mHandle, isPhoneUser);
        if (mSlave != null) {
            mMasterDevInfo = mSlave.dev_info;
            if (mSlave.rfdev != null
                    && mSlave.rfdev.dev_priv_data != null
                    && mSlave.rfdev.dev_priv_data instanceof RFSwitchStat) {
                mRFSwitchStat = (RFSwitchStat) mSlave.rfdev.dev_priv_data;
            }
            mShortcutPower = mSlave.shortcuts_onoff;
        }
        return mRFSwitchStat != null;
    }

    @Override
    protected void CallbackHandler(int type, int param, int handle) {
        super.CallbackHandler(type, param, handle);
        // Only event types 1, 2, 3, 4 and 11 trigger a command-side refresh and a status check
        // against the master device; all other types are ignored.
        switch (type) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 11:
                mCommCmdHandler.doCmdRefresh();
                checkStatus(type, param, mMasterDevInfo);
                break;
            default:
                break;
        }
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        int viewId = v.getId();
        // Every row plays sound 1 before acting.
        if (R.id.yfl_ctrl_wind_container == viewId) {
            CommSoundHelper.getInstance().playSound(1);
            showWindCtrlDialog();
        } else if (R.id.yfl_ctrl_lamp_container == viewId) {
            CommSoundHelper.getInstance().playSound(1);
            onClickLampPower();
        } else if (R.id.yfl_ctrl_timer_container == viewId) {
            CommSoundHelper.getInstance().playSound(1);
            // The wind icon is selected only while a wind speed is on, so the timer dialog opens
            // only when the fan runs; otherwise a failure toast is shown.
            if(!mIvCtrlWindIcon.isSelected()) {
                ImageToast.showFailedToast(getString(R.string.ysfl_timer_tips));
            } else {
                showTimerCtrlDialog();
            }
        }
    }

    /** 点击灯电源按钮 */
    private void onClickLampPower() {
        // Sends key 0 (lamp path) with the opposite of the lamp icon's selected state. Selected
        // means on, so a tap while on sends false.
        mCommCmdHandler.onHappened(0, !mIvCtrlLampIcon.isSelected());
    }

    /** 显示风扇信息 */
    private void showWindCtrlDialog() {
        // The dialog is built once and reused. On confirm, the first selected item decides the
        // command: the off item has no mOriData and sends KEY_WIND_OFF, and the others send their
        // path 1 to 3 with true.
        if(mWindSelectDialog == null) {
            mWindSelectDialog = new BottomRecyclerDialogFragment();
            mWindSelectDialog.setTitle(getString(R.string.ysfl_wind_setting));
            mWindSelectDialog.setPositiveClickListener(new BottomRecyclerDialogFragment.IOnButtonClickListener() {
                @Override
                public void onClick(View view, BottomRecyclerDialogFragment dialog) {
                    dialog.dismiss();

                    for (CircleSelHolderData data : mWindDataList) {
                        if(data.mIsSelect) {
                            if(data.mOriData == null) {
                                mCommCmdHandler.onHappened(KEY_WIND_OFF, true);
                            } else {
                                int param = (int)data.mOriData;
                                mCommCmdHandler.onHappened(param, true);
                            }
                            break;
                        }
                    }
                }
            });
        }
        // The list is rebuilt on every open so that the preselected item matches the current
        // display.
        refreshWindSelectData();
        mWindSelectDialog.updateData(mWindDataList);
        mWindSelectDialog.show(this);
    }

    /** 显示定时器信息 */
    private void showTimerCtrlDialog() {
        if(mTimerSelectDialog == null) {
            mTimerSelectDialog = new BottomRecyclerDialogFragment();
            mTimerSelectDialog.setTitle(getString(R.string.ysfl_timer_shutdown_setting));
            // Five columns fit the five timer choices in one row.
            mTimerSelectDialog.setSpanCount(5);
            mTimerSelectDialog.setPositiveClickListener(new BottomRecyclerDialogFragment.IOnButtonClickListener() {
                @Override
                public void onClick(View view, BottomRecyclerDialogFragment dialog) {
                    dialog.dismiss();

                    for (CircleSelHolderData data : mTimerDataList) {
                        if(data.mIsSelect) {
                            // mOriData holds seconds, and 0 for the off item. For example,
                            // choosing the 2 hour item sends KEY_TIMER with 7200.
                            int param = (int)data.mOriData;
                            // set cmd
                            mCommCmdHandler.onHappened(KEY_TIMER, param);
                            // set param
                            refreshTimer(param);
                            break;
                        }
                    }
                }
            });
        }
        // The timer list is rebuilt with off preselected on every open.
        refreshTimerSelectData();
        mTimerSelectDialog.updateData(mTimerDataList);
        mTimerSelectDialog.show(this);
    }
    
    /** 获取风机信息描述 */
    private String getWindDesc(boolean isLow, boolean isMid, boolean isHigh) {
        // Checks run in the order low, mid, high. The first true flag wins, and all false gives
        // the off text.
        return isLow ? getString(R.string.ysfl_wind_low) :
                isMid ? getString(R.string.ysfl_wind_mid) :
                        isHigh ? getString(R.string.ysfl_wind_high) : getString(R.string.ysfl_wind_off);
    }
    
    /** 刷新UI */
    private void refreshUi() {
        if(mRFSwitchStat != null) {
            // Path 0 is the lamp, and paths 1 to 3 are the three wind speeds.
            boolean isLampPower = mRFSwitchStat.getSwitchStat(0);
            refreshLamp(isLampPower);

            boolean isLow = mRFSwitchStat.getSwitchStat(1);
            boolean isMid = mRFSwitchStat.getSwitchStat(2);
            boolean isHigh = mRFSwitchStat.getSwitchStat(3);
            boolean isWindPower = isLow || isMid || isHigh;
            refreshWind(isLow, isMid, isHigh);
            
            // The countdown is shown only when the fan is running and the shortcut timer is
            // enabled. Otherwise 0 is passed, which stops any local countdown. For example, with
            // wind on and 1800 s remaining, 1800 is shown and counted down.
            boolean isTimer = isWindPower && mShortcutPower != null && mShortcutPower.enable;
            int remainTime = isTimer ? mShortcutPower.getRemainTime() : 0;
            refreshTimer(remainTime);
            refreshFanAlpha(isLampPower, isWindPower);
        }
    }

    /** 刷新风扇透明度 */
    private void refreshFanAlpha(boolean isLampPower, boolean isWindPower) {
        // The fan pole and blades are dimmed to 0.7 only when both lamp and wind are off; any
        // power on restores full opacity.
        if(!isLampPower && !isWindPower) {
            mIvCenterFanPole.setAlpha(0.7f);
            mIvCenterFan.setAlpha(0.7f);
        } else {
            mIvCenterFanPole.setAlpha(1.0f);
            mIvCenterFan.setAlpha(1.0f);
        }
    }

    /**
     * 刷新灯
     * @param isLampPower 灯电源状态
     */
    private void refreshLamp(boolean isLampPower) {
        // The icon's selected state also serves as the current lamp state for onClickLampPower and
        // sendCommCmd.
        mIvCtrlLampIcon.setSelected(isLampPower);
        mTvCtrlLampDesc.setSelected(isLampPower);
        mTvCtrlLampDesc.setText(isLampPower ? getString(R.string.ysfl_lamp_on) : getString(R.string.ysfl_lamp_off));
        mIvCenterLampLight.setVisibility(isLampPower ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * 刷新风扇
     * @param isWindLow 低速风档
     * @param isWindMid 中速风档
     * @param isWindHigh 高速风档
     */
    private void refreshWind(boolean isWindLow, boolean isWindMid, boolean isWindHigh) {
        boolean isPower = isWindLow || isWindMid || isWindHigh;
        // This selected state is what later allows or blocks the timer dialog.
        mIvCtrlWindIcon.setSelected(isPower);
        mTvCtrlWindDesc.setSelected(isPower);
        mTvCtrlWindDesc.setText(getWindDesc(isWindLow, isWindMid, isWindHigh));
        refreshWindAnim(isPower);
    }

    /** 刷新风扇动画 */
    private void refreshWindAnim(boolean isPower) {
        if(mAnimationDrawable == null) {
            // The drawable is taken from the fan ImageView on first use and must be an
            // AnimationDrawable.
            mAnimationDrawable = (AnimationDrawable) mIvCenterFan.getDrawable();
        }

        // A running animation is stopped first, so a power-on restarts it rather than leaving it
        // as is.
        if (mAnimationDrawable.isRunning()) {
            mAnimationDrawable.stop();
        }

        if (isPower) {
            mAnimationDrawable.start();
        }
    }

    /** 刷新风扇选择数据 */
    private void refreshWindSelectData() {
        // The current speed is read back from the displayed text, so the dialog reflects the UI
        // rather than a fresh device read.
        String uiDesp = mTvCtrlWindDesc.getText().toString();
        boolean isLow = uiDesp.equals(getString(R.string.ysfl_wind_low));
        boolean isMid = uiDesp.equals(getString(R.string.ysfl_wind_mid));
        boolean isHigh = uiDesp.equals(getString(R.string.ysfl_wind_high));

        // Items are added in the order off, low, mid, high. The mOriData values 1 to 3 are the
        // switch paths that refreshUi reads and sendCommCmd sends.
        mWindDataList.clear();
        CircleSelHolderData off = new CircleSelHolderData();
        off.mDesc = getString(R.string.ysfl_off);
        off.mSelectClickListener = buildWindSelectListener();
        off.mIsSelect = !isLow && !isMid && !isHigh;
        mWindDataList.add(off);

        CircleSelHolderData low = new CircleSelHolderData();
        low.mDesc = getString(R.string.ysfl_low);
        low.mSelectClickListener = buildWindSelectListener();
        low.mIsSelect = isLow;
        low.mOriData = 1;
        mWindDataList.add(low);

        CircleSelHolderData mid = new CircleSelHolderData();
        mid.mDesc = getString(R.string.ysfl_mid);
        mid.mSelectClickListener = buildWindSelectListener();
        mid.mIsSelect = isMid;
        mid.mOriData = 2;
        mWindDataList.add(mid);

        CircleSelHolderData high = new CircleSelHolderData();
        high.mDesc = getString(R.string.ysfl_high);
        high.mSelectClickListener = buildWindSelectListener();
        high.mIsSelect = isHigh;
        high.mOriData = 3;
        mWindDataList.add(high);
    }
    
    /** 刷新定时选择数据 */
    private void refreshTimerSelectData() {
        mTimerDataList.clear();
        CircleSelHolderData off = new CircleSelHolderData();
        off.mDesc = getString(R.string.ysfl_off);
        off.mSelectClickListener = buildTimerSelectListener();
        // Off is always preselected, even when a countdown is running.
        off.mIsSelect = true;
        off.mOriData = 0;
        mTimerDataList.add(off);

        CircleSelHolderData timer1 = new CircleSelHolderData();
        timer1.mDesc = getString(R.string.ysfl_hour1);
        timer1.mSelectClickListener = buildTimerSelectListener();
        // Timer options carry seconds, which KEY_TIMER sends unchanged.
        timer1.mOriData = HOUR_SECOND_1;
        mTimerDataList.add(timer1);

        CircleSelHolderData timer2 = new CircleSelHolderData();
        timer2.mDesc = getString(R.string.ysfl_hour2);
        timer2.mSelectClickListener = buildTimerSelectListener();
        timer2.mOriData = HOUR_SECOND_2;
        mTimerDataList.add(timer2);

        CircleSelHolderData timer4 = new CircleSelHolderData();
        timer4.mDesc = getString(R.string.ysfl_hour4);
        timer4.mSelectClickListener = buildTimerSelectListener();
        timer4.mOriData = HOUR_SECOND_4;
        mTimerDataList.add(timer4);

        CircleSelHolderData timer8 = new CircleSelHolderData();
        timer8.mDesc = getString(R.string.ysfl_hour8);
        timer8.mSelectClickListener = buildTimerSelectListener();
        timer8.mOriData = HOUR_SECOND_8;
        mTimerDataList.add(timer8);
    }

    /**
     * 设置倒计时信息
     * @param value 倒计时剩余秒数
     */
    private void refreshTimer(int value) {
        // A positive value is shown as time text. The timer is started only when it is not already
        // running, so repeated calls do not start it twice. For example, 3600 shows one hour and
        // keeps ticking, while 0 or less stops the timer and shows the off text.
        mTimerValue = value;
        if(mTimerValue > 0) {
            mTvCtrlTimerDesc.setText(TimeUtils.second2TimeString(mTimerValue, true));
            if(!mCountDownTimer.isRunning()) {
                mCountDownTimer.startSecondTimer();
            }
            mIvCtrlTimerIcon.setSelected(true);
            mTvCtrlTimerDesc.setSelected(true);
        } else {
            mCountDownTimer.stop();
            mTvCtrlTimerDesc.setText(getString(R.string.ysfl_timer_off));
            mIvCtrlTimerIcon.setSelected(false);
            mTvCtrlTimerDesc.setSelected(false);
        }
    }
    
    /**
     * 发送自定义命令
     * @param key 命令关键字
     * @param status 控制状态
     * @param handles 目标对象句柄
     */
    private void sendCommCmd(int key, Object status, int...handles) {
        int ret;
        // For KEY_TIMER, status is an Integer of seconds, and the countdown is redrawn at once
        // from that value.
        if(KEY_TIMER == key) {
            ret = RFSwitchStat.sendShortcutPowerCmd((Integer)status, handles);
            refreshData();
            refreshTimer((Integer)status);
        } else if(KEY_WIND_OFF == key) {
            // 风档全关命令
            ret = RFSwitchStat.sendMorePathCmd((byte)0,
                    (byte)0xe, handles);
            refreshData();

            // 风机关闭后立即刷新界面
            refreshTimer(0);
            refreshFanAlpha(mIvCtrlLampIcon.isSelected(), false);
            refreshWind(false, false, false);
        } else {
            // Any other key is a switch path with a Boolean status, sent directly.
            ret = RFSwitchStat.sendCtrlCmd(key, (Boolean)status, handles);
            // 灯/风机开/关后立即刷新界面
            if (key == 0) {
                refreshLamp((Boolean)status);
                refreshFanAlpha((Boolean)status, mIvCtrlWindIcon.isSelected());
                refreshWindAnim(mIvCtrlWindIcon.isSelected());
            } else {
                refreshData();
                refreshFanAlpha(mIvCtrlLampIcon.isSelected(), true);
                // A wind key turns on exactly one speed. For example, key 2 draws low false, mid
                // true and high false.
                refreshWind(1 == key,
                        2 == key,
                        3 == key);
            }
        }
        // The return code is only logged.
        Log.Activity.d("DEBUG ret = " + ret);
    }
}
