/*
 * Controls one motor and, when a paired motor is found, a second one, so a curtain and a screen
 * can be moved together or one at a time. refreshData resolves mHandle either as an RF slave
 * object or as a WiFi device and fills the current and paired motor, device and handle fields.
 * refreshUI then draws the CurtainView, the type selector, the warning icon and the seek bar from
 * those fields. Button presses and seek-bar releases pass a trip-limit check, move the CurtainView
 * at once and queue CmdObj commands in mCmdHandler, whose callbacks reach sendCmd through
 * doSendCmd. After each command, a per-device CountDownTimer polls once a second until the motor
 * reports the target percent, then redraws the page.
 */
package com.galmevo.rf.curtain.zhihuang;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.IdRes;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.ZhMotorInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.CurtainView;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.CommCmdHandler;

import java.util.Locale;

/**
 * <p>描述：窗帘/纱帘二合一窗帘类操作页</p>
 */
public class ZhCurtainCtrl2In1Activity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener, CurtainView.OnCurtainChangeListener {
    /**
     * Used both as the command handler's refresh delay and as the length of each position timer,
     * which ticks every 1000 ms and so polls at most about 20 times.
     */
    private static final int DEF_REFRESH_DELAY = 20000;                                         // 超时刷新时间

    // 窗帘类型定义
    private static final int CTRL_TYPE_2_IN_1 = 1;
    /**
     * mCtrlType holds one of these three values. It decides which handles setStatusByCtrlType and
     * handleTrackingStop send to, and whose percent updateCtrlType shows on the seek bar.
     */
    private static final int CTRL_TYPE_CURTAIN = 2;
    private static final int CTRL_TYPE_SCREEN = 3;

    /**
     * Holds the launch extras, or an empty Bundle when none were passed, so it is non-null after
     * getIntentData. It is handed unchanged to the trip-limit page.
     */
    private Bundle mExtra;
    /**
     * Read from the "handle" extra, which gives 0 when the key is missing. It is also given to
     * mCmdHandler as its slave handle, and refreshData resolves it again on every call.
     */
    private int mHandle;
    /**
     * Only refreshRFData and refreshWifiData write it, and only when motor.type is 0 or 1; any
     * other type keeps the previous value.
     */
    private int mType = 0;                                               // 0:左右款，1:上下款
    /**
     * Starts at -1, which never equals mType, so the first refreshUI always applies the curtain
     * style and sends the type broadcast.
     */
    private int mLastType = -1;                                          // 上一次的类型
    /**
     * Stays 0 when setDefCtrlType finds no motor. No switch case matches 0, so the buttons and
     * seek bar then send nothing.
     */
    private int mCtrlType;                                               // 当前操作的类型
    /**
     * The seek bar snaps back to this value when the trip-limit check fails. updatePercentText and
     * onStopTrackingTouch keep it current.
     */
    private int mLastSetProgress;                                        // 进度条上一次的值
    /**
     * In sendCmd it chooses the ClZhMotor calls when true and the ClZhcl calls when false.
     */
    private boolean isRFDev = false;                                     // 当前编辑的设备是否为远距通讯的巨彩窗帘
    /**
     * refreshUI shows the type radio group only when this is true and the page is not under group
     * control.
     */
    private boolean hasBindDev = false;                                  // 是否配对了另外一个窗帘（巨彩窗帘与纱帘配对）
    /**
     * Keeps onProgressChanged from opening another dialog on every drag step while one is already
     * open. Either dialog button clears it.
     */
    private boolean isShowingWarning = false;
    /**
     * Set once in onCreate when mGroupHandles is non-empty. Here it only hides the type selector;
     * sendGroupCmd checks mGroupHandles itself.
     */
    private boolean isGroupControl = false;                          // 是否为组控制
    /**
     * -1 means the button icons follow mType. onPause resets it, so after the page returns the
     * icons follow the motor type.
     */
    private int mSelPageType = -1;                                    // 需要进入的页面（0:左右款，1:上下款），由主页面点击上下款或左右款后传进来


    /**
     * These six fields are rewritten by refreshData. The paired motor and its handle are only
     * assigned when findBindDev returns a device.
     */
    private ZhMotorInfo mCurMotor;                                       // 当前编辑的电机
    private DevInfo mCurDev;                                             // 当前编辑的设备
    /**
     * setOpRefreshData compares a command's handle with this field to decide which timer tracks
     * it.
     */
    private int mCurDevHandle;                                           // 当前编辑的设备的句柄
    /**
     * Stays null when no paired device is found. The trip-limit checks and setDefCtrlType then
     * treat the page as having a single motor.
     */
    private ZhMotorInfo mBindMotor;                                      // 与当前编辑的设备配对的另一个设备的电机
    private DevInfo mBindDev;                                            // 与当前编辑的设备配对的另一个设备的设备信息
    private int mBindDevHandle;                                          // 与当前编辑的设备配对的另一个设备的句柄

    /**
     * Subtracted from the seek bar's on-screen x in updatePercentText, so the label's leftMargin
     * lines up with the bar inside the layout.
     */
    private int mLeftMargin;                                             // 页面左边的内间距

    private ImageView mIvWarning;
    private RadioGroup mRgTypes;
    private ImageButton mBtnOpen;
    private ImageButton mBtnPause;
    private ImageButton mBtnClose;
    private LinearLayout mBtnLayout;
    private CurtainView mCvCurtain;
    private TextView mTvPercent;
    private TextView mTvOpen;
    private TextView mTvClose;
    private SeekBar mSeekBar;

    /**
     * Commands queued with onHappened come back through doFirst or doLast, and both go to
     * doSendCmd. onCreate configures it with a 20 s refresh delay and a 600 ms command delay.
     */
    private CommCmdHandler mCmdHandler = new CommCmdHandler() {

        @Override
        public void doFirst(int handle, Object obj) {
            doSendCmd(handle, obj);
        }

        @Override
        public void doLast(int handle, Object obj) {
            doSendCmd(handle, obj);
        }

        @Override
        public void doRefresh() {
            // The page is redrawn only when at least one device could be loaded, so views are not
            // filled from empty data.
            if (refreshData()) {
                refreshUI();
            }
        }
    };

    // 控制后设备状态不会立即刷新，这里使用倒计时在对应的设备到达设定位置后再刷新页面
    private int mCurSetPercent;
    /**
     * Each tick reloads device data. Once the current motor's percent equals mCurSetPercent, the
     * timer stops early and redraws. If the target is never reached within 20 s, onFinish forces a
     * refresh.
     */
    private CountDownTimer mOpFrefreshTimer = new CountDownTimer(DEF_REFRESH_DELAY, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            // A target of -1 (pause) skips the comparison. setOpRefreshData does not start the
            // timer for -1 in any case.
            if (refreshData() && mCurSetPercent != -1) {
                if (mCurSetPercent == mCurMotor.getPercent()) {
                    cancel();
                    refreshUI();
                }
            }
        }

        @Override
        public void onFinish() {
            // If the motor has not reported the target position by the deadline, the page is
            // refreshed anyway so it shows wherever the motor stopped.
            mCmdHandler.doRefreshNow();
        }
    };

    private int mBindSetPercent;
    /**
     * Same polling as mOpFrefreshTimer, but for the paired motor and its target, mBindSetPercent.
     */
    private CountDownTimer mBindOpFrefreshTimer = new CountDownTimer(DEF_REFRESH_DELAY, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            if (refreshData() && mBindSetPercent != -1) {
                if (mBindSetPercent == mBindMotor.getPercent()) {
                    cancel();
                    refreshUI();
                }
            }
        }

        @Override
        public void onFinish() {
            mCmdHandler.doRefreshNow();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntentData();
        // A non-empty group handle list switches the page into group mode, where sendGroupCmd
        // sends every command to all group handles.
        if (!MyUtils.isArrayEmpty(mGroupHandles)) {                 // 组控制
            isGroupControl = true;
        }
        setContentView(R.layout.activity_curtain_control_2_in_1);
        // The title bar is shown only when a group title was passed in.
        if (TextUtils.isEmpty(mGroupTitle)) {
            setTitleVisibility(false);
        } else {
            setTitleVisibility(true);
            setTitle(mGroupTitle);
        }
        mCmdHandler.setRefreshDelayMs(DEF_REFRESH_DELAY);
        mCmdHandler.setCmdDelayMs(600);
        mCmdHandler.setSlaveHandle(mHandle);

        // If neither the current nor the paired device is found, no control type is set and no tab
        // is checked.
        if (refreshData()) {
            setDefCtrlType();
            // RadioGroup.check notifies its listener, which initSubView sets to this activity, so
            // onCheckedChanged runs updateCtrlType for the default type.
            updateCheckedTag();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Releases mCmdHandler when the page stops. onResume asks it for an immediate refresh when
        // the page comes back.
        mCmdHandler.releaseAll();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mCmdHandler.doRefreshNow();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both position timers are cancelled so their ticks no longer reload data or touch views
        // after the page is gone.
        mOpFrefreshTimer.cancel();
        mBindOpFrefreshTimer.cancel();
        System.gc();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mSelPageType = -1;
    }

    @Override
    protected void CallbackHandler(int op, int err, int handle) {
        super.CallbackHandler(op, err, handle);
        // op 4 also calls doCmdRefresh and then falls through, with no break, into the same data
        // reload and checkStatus used by ops 1, 2, 3 and 11. All other ops are ignored. This path
        // does not call refreshUI.
        switch (op) {
            case 4:
                mCmdHandler.doCmdRefresh();     // 不需要break，继续执行下面的刷新
            case 1:
            case 2:
            case 3:
            case 11:
                refreshData();
                checkStatus(op, err, mCurDev);
                break;
            default:
                break;
        }
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        // The text labels next to the open and close buttons trigger the same actions as the
        // buttons themselves.
        switch (v.getId()) {
            case R.id.iv_curtain_ctrl_warning :
                showTripLimitWarning();
                break;

            case R.id.curtain_ctrl_open :
            case R.id.tv_curtain_ctrl_open :
                devOpen();
                break;

            case R.id.curtain_ctrl_close :
            case R.id.tv_curtain_ctrl_close :
                devClose();
                break;

            case R.id.curtain_ctrl_pause :
                devPause();
                break;
        }
    }

    /************************  控制方法  ************************/

    /**
     * 设置开
     */
    private void devOpen() {
        // Status bytes: 0 opens, 1 closes and 3 pauses. The same codes drive ctrlCurtain,
        // ctrlScreen and the target mapping in sendCmd.
        setStatusByCtrlType((byte) 0);
    }

    /**
     * 设置关
     */
    private void devClose() {
        setStatusByCtrlType((byte) 1);
    }

    /**
     * 设置暂停
     */
    private void devPause() {
        setStatusByCtrlType((byte) 3);
    }

    /**
     * 通过配置决定当前控制哪种设备
     */
    private void setStatusByCtrlType(byte status) {
        // No command is sent while the trip-limit check fails. Otherwise the CurtainView is
        // animated first and then a command is queued per handle. In 2-in-1 mode both handles are
        // queued, and a handle of 0 for a missing motor is dropped later in doSendCmd.
        if (checkWarning()) {                   // 检查限位情况
            showTripLimitWarning();
        } else {
            switch (mCtrlType) {
                case CTRL_TYPE_2_IN_1 :
                    ctrlCurtain(status);
                    ctrlScreen(status);
                    mCmdHandler.onHappened(getCurtainHandle(), new CmdObj(CmdObj.CMD_TYPE_STATUS, status));     // 控制窗帘
                    mCmdHandler.onHappened(getScreenHandle(), new CmdObj(CmdObj.CMD_TYPE_STATUS, status));      // 控制纱帘
                    break;

                case CTRL_TYPE_CURTAIN :
                    ctrlCurtain(status);
                    mCmdHandler.onHappened(getCurtainHandle(), new CmdObj(CmdObj.CMD_TYPE_STATUS, status));     // 只用控制窗帘
                    break;

                case CTRL_TYPE_SCREEN :
                    ctrlScreen(status);
                    mCmdHandler.onHappened(getScreenHandle(), new CmdObj(CmdObj.CMD_TYPE_STATUS, status));      // 只用控制纱帘
                    break;
            }
        }
    }



    /**
     * 检测设备是否未设置限位或设置的限位过短
     */
    private boolean checkWarning() {
        // True when any motor has not set its trip limit or has set one that is too short. It
        // gates the buttons, the seek bar and the warning icon.
        return !hasSetTripLimit() || isTripLimitTooShort();
    }

    /**
     * 判断是否所有设备已经设置过限位
     * @return true表示已设置， false表示未设置
     */
    private boolean hasSetTripLimit() {
        // Returns true when there is no current motor. A motor that does not support trip limits
        // counts as set.
        boolean hasSet = true;
        if (mCurMotor != null) {
            boolean hasSetCur = mCurMotor.isSupportTripLimit() ? mCurMotor.hasSetTripLimit() : true;
            if (mBindMotor != null) {
                boolean hasSetBind = mBindMotor.isSupportTripLimit() ? mBindMotor.hasSetTripLimit() : true;
                hasSet = hasSetCur && hasSetBind;
            } else {
                hasSet = hasSetCur;
            }
        }
        return hasSet;
    }

    /**
     * 判断是否有设备设置的限位过短
     * @return true表示设置过短，false表示设置正常
     */
    private boolean isTripLimitTooShort() {
        // Returns false when there is no current motor. For the current motor, only one that
        // supports trip limits can count as too short.
        boolean isTooShort = false;
        if (mCurMotor != null) {
            boolean isCurTooShort = mCurMotor.isSupportTripLimit() ? mCurMotor.isTripLimitTooShort() : false;
            if (mBindMotor != null) {
                boolean isBindTooShort = mBindMotor.isTripLimitTooShort() ? mBindMotor.isTripLimitTooShort() : false;
                isTooShort = isCurTooShort || isBindTooShort;
            } else {
                isTooShort = isCurTooShort;
            }
        }
        return isTooShort;
    }

    /**
     * 显示警告图标
     */
    private void checkAndShowWarningIcon() {
        if (checkWarning()) {
            mIvWarning.setVisibility(View.VISIBLE);
        } else {
            mIvWarning.setVisibility(View.GONE);
        }
    }

    /**
     * 显示限位警告
     */
    private void showTripLimitWarning() {
        // An unset limit takes priority over a too-short one. The dialog opens only when both a
        // message and a device name were found; otherwise nothing happens and isShowingWarning
        // stays false.
        String sDev = null;
        String sMsg = null;
        if (!hasSetTripLimit()) {
            sDev = getUnsetDev();
            sMsg = getString(R.string.curtain_tips_no_trip_limit);
        } else if (isTripLimitTooShort()) {
            sDev = getLimitTooShortDev();
            sMsg = getString(R.string.curtain_tips_trip_limit_too_short);
        }

        if (!TextUtils.isEmpty(sMsg) && !TextUtils.isEmpty(sDev)) {
            // The string resource is used as a format pattern, and the affected device's display
            // name is filled into it.
            sMsg = String.format(Locale.getDefault(), sMsg, sDev);
            final String message = sMsg;

            int color = getResources().getColor(R.color.dialog_text_gray);
            final CustomSlidDialog dialog = CustomSlidDialog.msgDefualtDialog(this);
            float orgSize = getResources().getDimensionPixelSize(R.dimen.text_size_big);
            dialog.setTitle(getString(R.string.curtain_dev_setting_trip_limit));
            dialog.setTitleTextColor(Color.BLACK);
            // The title size is read in pixels and converted to sp before it is passed to the
            // dialog.
            dialog.setTitleSize(ScreenUtil.px2sp(this, orgSize), 0);
            dialog.setButtonTextColor(color);
            dialog.setLineColor(color);
            dialog.setMsg(message);
            dialog.setPositiveButtonTextColor(getResources().getColor(R.color.strip_text));
            dialog.setPositiveButton(getString(R.string.curtain_dialog_text_now), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    isShowingWarning = false;
                    // Opens the trip-limit page with the same extras, so that page receives the
                    // same "handle" value.
                    UIHelper.showPage(ZhCurtainCtrl2In1Activity.this, ZhCurtainTripLimitActivity.class, mExtra);
                }
            });
            dialog.setNegativeButtonTextColor(getResources().getColor(R.color.black_60));
            dialog.setNegativeButton(getString(R.string.curtain_dialog_text_later), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    isShowingWarning = false;
                }
            });
            dialog.show();
            // Set after show() and cleared by both buttons. While it is true, seek-bar moves do
            // not reopen the dialog.
            isShowingWarning = true;
        }
    }

    /**
     * 获取未设置限位的设备名称
     */
    private String getUnsetDev() {
        // The current motor is checked before the paired one, so when both lack a limit the
        // current device's name is used. This check ignores isSupportTripLimit.
        if (mCurMotor != null && !mCurMotor.hasSetTripLimit()) {
            return ZhCurtainDevUtils.getShowNameByType(mCurDev).toString();
        } else if (mBindMotor != null && !mBindMotor.hasSetTripLimit()) {
            return ZhCurtainDevUtils.getShowNameByType(mBindDev).toString();
        }
        return null;
    }

    /**
     * 获取限位设置过短的设备名称
     */
    private String getLimitTooShortDev() {
        if (mCurMotor != null && mCurMotor.isTripLimitTooShort()) {
            return ZhCurtainDevUtils.getShowNameByType(mCurDev).toString();
        } else if (mBindMotor != null && mBindMotor.isTripLimitTooShort()) {
            return ZhCurtainDevUtils.getShowNameByType(mBindDev).toString();
        }
        return null;
    }

    /************************  数据获取和刷新方法  ************************/

    /**
     * 从Intent中获取传参数
     */
    private void getIntentData() {
        mExtra = getIntent().getExtras();
        if (mExtra != null) {
            mHandle = mExtra.getInt("handle");

            // Defaults to -1 when the extra is absent, which makes the icons follow the motor
            // type.
            mSelPageType = mExtra.getInt("SelType", -1);
        } else {
            mExtra = new Bundle();
        }
    }

    /**
     * 刷新所有设备的数据
     * @return true表示获取到了当前设备或配对设备，false表示都没有获取到
     */
    private boolean refreshData() {
        // 判断是否为远距通信设备
        Obj obj = UserManager.getObjByHandle(mHandle, isPhoneUser);
        // Whether the handle resolves to an Obj decides the RF or WiFi path on every refresh, so
        // isRFDev can change between calls.
        if (obj != null) {
            isRFDev = true;
            refreshRFData(mHandle, obj);
        } else {
            isRFDev = false;
            refreshWifiData(mHandle);
        }
        // True if either the current or the paired DevInfo is set; fields loaded by an earlier
        // call also count.
        return mCurDev != null || mBindDev != null;
    }

    /**
     * 刷新巨彩远距窗帘的相关数据
     * @param handle RF设备的handle
     * @param obj RF设备本身
     */
    private void refreshRFData(int handle, Obj obj) {
        // 首先获取巨彩电机设备
        ZhMotorInfo motor = ZhCurtainDevUtils.getMotorInfo(handle);
        // If no motor info exists for the handle, no field is updated and earlier values remain.
        if (motor != null) {          // 获取到了电机信息
            mCurMotor = motor;

            // 获得巨彩电机的虚拟设备描述
            Slave slave = (Slave) obj;
            // Builds a virtual DevInfo from the slave, so name lookups work on RF devices the same
            // way as on WiFi ones.
            mCurDev = DevInfo.buildRFSlaveVirtualDevInfo(slave.handle, slave.dev_info);
            mCurDevHandle = obj.handle;
            // The paired device is looked up by the device handle together with the motor's magic
            // and type values.
            mBindDev = ZhCurtainDevUtils.findBindDev(mCurDevHandle, motor.magic, motor.type);
            hasBindDev = mBindDev != null;
            if (mBindDev != null) {
                mBindDevHandle = mBindDev.handle;
                mBindMotor = ZhCurtainDevUtils.getMotorInfo(mBindDevHandle);
            }

            // Only types 0 and 1 change mType. Any other type leaves the page's left-right or
            // up-down style unchanged.
            if (motor.type == 0) {
                mType = 0;
            } else if (motor.type == 1) {
                mType = 1;
            }
        }
    }

    /**
     * 刷新WiFi窗帘的数据
     * @param handle 巨彩Wifi窗帘的句柄
     */
    private void refreshWifiData(int handle) {
        ZhMotorInfo motor = ZhCurtainDevUtils.getMotorInfo(handle);
        // The motor is stored even when no DevInfo is found. In that case the handle and the
        // paired device are not looked up again.
        if (motor != null) {
            mCurMotor = motor;
            mCurDev = MyUtils.getDevByHandle(handle, isPhoneUser);
            if (mCurDev != null) {
                mCurDevHandle = mCurDev.handle;
                // 获取与此设备配对的设备数据 （正常情况下都是另外一个窗帘）
                mBindDev = ZhCurtainDevUtils.findBindDev(mCurDevHandle, motor.magic, motor.type);
                hasBindDev = mBindDev != null;
                if (mBindDev != null) {
                    mBindDevHandle = mBindDev.handle;
                    mBindMotor = ZhCurtainDevUtils.getMotorInfo(mBindDevHandle);
                }
            }


            if (motor.type == 0) {
                mType = 0;
            } else if (motor.type == 1) {
                mType = 1;
            }
        }
    }

    /**
     * 更新CheckedTag
     */
    private void updateCheckedTag() {
        // Does nothing when mCtrlType is 0, so no tab is selected.
        switch (mCtrlType) {
            case CTRL_TYPE_2_IN_1 :
                mRgTypes.check(R.id.rb_ctrl_type_2_in_1);
                break;

            case CTRL_TYPE_CURTAIN :
                mRgTypes.check(R.id.rb_ctrl_type_curtain);
                break;

            case CTRL_TYPE_SCREEN :
                mRgTypes.check(R.id.rb_ctrl_type_screen);
                break;
        }
    }

    /**
     * 更新控制类型
     */
    private void updateCtrlType(int type) {
        // In 2-in-1 mode the seek bar shows the current motor's percent, and only when both motors
        // are present. Otherwise the bar keeps whatever value it had.
        this.mCtrlType = type;
        switch (mCtrlType) {
            case CTRL_TYPE_2_IN_1 :
                if (mCurMotor != null && mBindMotor != null) {
                    mSeekBar.setProgress(mCurMotor.getPercent());
                    updatePercentText(mCurMotor.getPercent());
                }
                break;

            case CTRL_TYPE_CURTAIN :
                ZhMotorInfo curtain = getCurtainMotor();
                if (curtain != null) {
                    mSeekBar.setProgress(curtain.getPercent());
                    updatePercentText(curtain.getPercent());
                }
                break;

            case CTRL_TYPE_SCREEN :
                ZhMotorInfo screen = getScreenMotor();
                if (screen != null) {
                    mSeekBar.setProgress(screen.getPercent());
                    updatePercentText(screen.getPercent());
                }
                break;
        }
    }

    /**
     * 获取窗帘的句柄
     */
    private int getCurtainHandle() {
        // The current motor is checked before the paired one. Returns 0 when neither is a curtain,
        // and doSendCmd ignores a handle of 0.
        if(mCurMotor != null && mCurMotor.isCurtain()) {
            return mCurDevHandle;
        } else if (mBindMotor != null && mBindMotor.isCurtain()) {
            return mBindDevHandle;
        }
        return 0;
    }

    /**
     * Returns the current motor if it is a curtain, else the paired one if it is a curtain, else
     * null.
     */
    private ZhMotorInfo getCurtainMotor() {
        if(mCurMotor != null && mCurMotor.isCurtain()) {
            return mCurMotor;
        } else if (mBindMotor != null && mBindMotor.isCurtain()) {
            return mBindMotor;
        }
        return null;
    }

    /**
     * 获取纱帘的句柄
     */
    private int getScreenHandle() {
        // Same order as getCurtainHandle; returns 0 when neither motor is a screen.
        if(mCurMotor != null && mCurMotor.isScreen()) {
            return mCurDevHandle;
        } else if (mBindMotor != null && mBindMotor.isScreen()) {
            return mBindDevHandle;
        }
        return 0;
    }

    /**
     * 获取当前编辑或者与之配对的纱帘，可能为NULL
     * @return 编辑的是纱帘则返回当前编辑的电机，配对的是纱帘则返回配对的电机，否则返回null
     */
    private ZhMotorInfo getScreenMotor() {
        if(mCurMotor != null && mCurMotor.isScreen()) {
            return mCurMotor;
        } else if (mBindMotor != null && mBindMotor.isScreen()) {
            return mBindMotor;
        }
        return null;
    }
    /**
     * 设置默认的控制类型
     */
    private void setDefCtrlType() {
        // A paired motor selects 2-in-1 whatever the two motor kinds are. Without one, the current
        // motor's own kind decides. If it is neither a curtain nor a screen, mCtrlType keeps its
        // value.
        if (mCurMotor != null) {
            if (mBindMotor != null) {           // 配对上了另外一个窗帘
                mCtrlType = CTRL_TYPE_2_IN_1;
            } else if (mCurMotor.isCurtain()) { // 没有配对另一个窗帘，且当前设备是窗帘
                mCtrlType = CTRL_TYPE_CURTAIN;
            } else if (mCurMotor.isScreen()) {
                mCtrlType = CTRL_TYPE_SCREEN;
            }
        }
    }

    /**
     * 刷新页面状态
     */
    private void refreshUI() {
        // 类型变化时更新窗帘样式
        if (mLastType != mType) {
            // The curtain style is reapplied and the type broadcast is sent only when mType
            // differs from the last value drawn.
            if (mType == 1) {
                mCvCurtain.setCurtainType(CurtainView.CurtainType.UP_DOWN);
            } else {
                mCvCurtain.setCurtainType(CurtainView.CurtainType.LEFT_RIGHT);
            }

            mLastType = mType;

            // The new type is broadcast under ACTION with the extra "CurrentType".
            Intent intent = new Intent(ACTION);
            intent.putExtra("CurrentType",mType);
            sendBroadcast(intent);
        }
        // 更新图标
        if (mSelPageType != -1) {
            // The page type passed in by the caller overrides the motor type for the open and
            // close icons until onPause clears it.
            refreshCtrlBtnIcon(mSelPageType);
        } else {
            refreshCtrlBtnIcon(mType);
        }

        // 更新选择布局和设备状态
        mCvCurtain.setScreenVisible(false);
        // Both layers are hidden first, and each refresh method then shows only the layer matching
        // its motor's kind, so a missing motor's layer stays hidden. The current device is drawn
        // last, so if both motors are the same kind, its percent wins.
        mCvCurtain.setCurtainVisible(false);
        mRgTypes.setVisibility(hasBindDev && !isGroupControl ? View.VISIBLE : View.GONE);
        refreshBindDev();
        refreshCurDev();

        // 判断是否显示告警图标
        checkAndShowWarningIcon();

        // Applied last so the seek bar and label show the percents just reloaded.
        updateCtrlType(mCtrlType);
    }

    private void refreshBindDev() {
        // Drawing is done with the flag set to false, the same as every call in this class.
        if (mBindMotor != null && mBindMotor.isCurtain()) {
            mCvCurtain.setCurtainVisible(true);
            mCvCurtain.setCurtain(mBindMotor.getPercent(), false);
        }
        if (mBindMotor != null && mBindMotor.isScreen()) {
            mCvCurtain.setScreenVisible(true);
            mCvCurtain.setScreen(mBindMotor.getPercent(), false);
        }
    }

    private void refreshCurDev() {
        if (mCurMotor != null && mCurMotor.isCurtain()) {
            mCvCurtain.setCurtainVisible(true);
            mCvCurtain.setCurtain(mCurMotor.getPercent(), false);
        }
        if (mCurMotor != null && mCurMotor.isScreen()) {
            mCvCurtain.setScreenVisible(true);
            mCvCurtain.setScreen(mCurMotor.getPercent(), false);
        }
    }

    /**
     * 根据窗帘类型刷新控制按钮
     * @param type 窗帘类型：1表示上下款，0表示左右款
     */
    private void refreshCtrlBtnIcon(int type) {
        // Only 1 (up-down) and 0 (left-right) change the icons; any other value leaves them as
        // they are.
        if (type == 1) {                                        // 上下
            mBtnOpen.setImageResource(R.drawable.curtain_ctrl_up);
            mBtnClose.setImageResource(R.drawable.curtain_ctrl_down);
        } else if (type == 0) {
            mBtnOpen.setImageResource(R.drawable.curtain_ctrl_left_right_open);
            mBtnClose.setImageResource(R.drawable.curtain_ctrl_left_right_close);
        }
    }

    /**
     * 执行命令
     *
     * @param handle 执行命令的句柄
     * @param obj    命令字对象
     * @return 0.表示执行成功，其它表示失败
     */
    private int sendCmd(int handle, CmdObj obj) {
        // In group mode the command goes to every group handle, the given handle is ignored and no
        // position timer starts. Returns -1 for a null command or an unknown command type.
        if (obj != null) {
            // 先判断是否为组控制
            if (sendGroupCmd(obj)) {
                return 0;
            }

            if (obj.cmdType == CmdObj.CMD_TYPE_STATUS) {        // 开关
                // Open sets a target of 100, close a target of 0, and pause (3) passes -1, which
                // cancels that device's timer. Any other status byte is still sent, but the timer
                // is left alone.
                if (obj.cmdParam == 0) {
                    setOpRefreshData(handle, 100);
                } else if (obj.cmdParam == 1) {
                    setOpRefreshData(handle, 0);
                } else if (obj.cmdParam == 3) {
                    setOpRefreshData(handle, -1);
                }
                // Returns the CLib call's result, where 0 means success according to this method's
                // contract.
                return isRFDev ? CLib.ClZhMotorSetState(handle, obj.cmdParam) : CLib.ClZhclSetStatus(handle, obj.cmdParam);
            } else if (obj.cmdType == CmdObj.CMD_TYPE_LOCATION) {   // 设置百分比
                // The target is the requested location itself; for example, 40 makes the timer
                // wait until the motor reports 40.
                setOpRefreshData(handle, obj.cmdParam);
                return isRFDev ? CLib.ClZhMotorSetLocation(handle, obj.cmdParam) : CLib.ClZhclSetLocation(handle, obj.cmdParam);
            }
        }
        return -1;
    }

    /**
     * 组控制时将命令发送给组内所有设备
     * @param obj 命令对象
     * @return true表示执行的组控制命令，否则表示是单设备控制命令
     */
    private boolean sendGroupCmd(CmdObj obj) {
        // RF slave handles use the ClZhMotor calls and all others use the ClZhcl calls. Results
        // are ignored, and the method returns true whenever the list is non-empty.
        if (!MyUtils.isArrayEmpty(mGroupHandles)) {
            for (int handle : mGroupHandles) {
                if (MyUtils.isSlaveHandle(handle)) {        // 命令对应的设备为RF子设备
                    if (obj.cmdType == CmdObj.CMD_TYPE_STATUS) {
                        CLib.ClZhMotorSetState(handle, obj.cmdParam);
                    } else if (obj.cmdType == CmdObj.CMD_TYPE_LOCATION) {
                        CLib.ClZhMotorSetLocation(handle, obj.cmdParam);
                    }
                } else {        // 命令对应的设备为非RF子设备
                    if (obj.cmdType == CmdObj.CMD_TYPE_STATUS) {
                        CLib.ClZhclSetStatus(handle, obj.cmdParam);
                    } else if (obj.cmdType == CmdObj.CMD_TYPE_LOCATION) {
                        CLib.ClZhclSetLocation(handle, obj.cmdParam);
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * 控制窗帘
     * @param ctrl 控制类型
     */
    private void ctrlCurtain(int ctrl) {
        // Only codes 0, 1 and 3 move the view; any other code does nothing.
        switch (ctrl) {
            case 0 :
                mCvCurtain.openCurtain();
                break;

            case 1 :
                mCvCurtain.closeCurtain();
                break;

            case 3 :
                mCvCurtain.pauseCurtain();
                break;
        }
    }

    /**
     * 控制纱帘
     * @param ctrl 控制类型
     */
    private void ctrlScreen(int ctrl) {
        switch (ctrl) {
            case 0 :
                mCvCurtain.openScreen();
                break;

            case 1 :
                mCvCurtain.closeScreen();
                break;

            case 3 :
                mCvCurtain.pauseScreen();
                break;
        }
    }

    /**
     * 更新百分比文本
     */
    private void updatePercentText(int progress) {
        // Every label update also records the value the seek bar snaps back to on a failed check.
        mLastSetProgress = progress;
        final float percent = progress / 100f;
        mTvPercent.setText(progress + "%");
        // Posted so the position is computed after the pending layout, when the bar and label
        // widths are measured.
        mTvPercent.post(new Runnable() {
            @Override
            public void run() {
                // 更新百分比位置
                int[] loc = new int[2];             // 获取进度条的位置
                mSeekBar.getLocationOnScreen(loc);
                // 当前位置  = 进度条的位置 - 内间距 + 进度条宽度对应的偏移 - 文本宽度对应的偏移
                int location = (int) (loc[0] - mLeftMargin + mSeekBar.getWidth() * percent - mTvPercent.getWidth() * percent);
                // For example, with the bar at screen x 40, a margin of 16, a bar width of 600, a
                // label width of 60 and progress 50, the margin is 40 - 16 + 300 - 30 = 294 px.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mTvPercent.getLayoutParams();
                params.leftMargin = location;

                mTvPercent.setLayoutParams(params);
            }
        });
    }

    /**
     * 初始化子view
     */
    @Override
    protected void initSubView() {
        // Read once here, before any updatePercentText call can use it.
        mLeftMargin = getResources().getDimensionPixelSize(R.dimen.space_main);
        final int disableColor = getResources().getColor(R.color.black_40);

        mCvCurtain = (CurtainView) subFindViewById(R.id.cv_curtain);
        mIvWarning = (ImageView) subFindViewById(R.id.iv_curtain_ctrl_warning);
        mRgTypes = (RadioGroup) subFindViewById(R.id.rg_curtain_ctrl_dev_select);
        mBtnOpen = (ImageButton) subFindViewById(R.id.curtain_ctrl_open);
        mBtnPause = (ImageButton) subFindViewById(R.id.curtain_ctrl_pause);
        mBtnClose = (ImageButton) subFindViewById(R.id.curtain_ctrl_close);
        mBtnLayout = (LinearLayout) subFindViewById(R.id.ll_curtain_ctrl_button);
        mTvPercent = (TextView) subFindViewById(R.id.tv_curtain_ctrl_seek_percent);
        mTvOpen = (TextView) subFindViewById(R.id.tv_curtain_ctrl_open);
        mTvClose = (TextView) subFindViewById(R.id.tv_curtain_ctrl_close);
        mSeekBar = (SeekBar) subFindViewById(R.id.sb_curtain_ctrl_seek_bar);

        mRgTypes.setOnCheckedChangeListener(this);
        mSeekBar.setOnSeekBarChangeListener(this);
        mCvCurtain.setOnCurtainChangeListener(this);

        // 使用颜色滤镜设置按钮图标颜色
        mBtnOpen.setColorFilter(disableColor);
        // All three control icons are tinted with the same black_40 filter.
        mBtnPause.setColorFilter(disableColor);
        mBtnClose.setColorFilter(disableColor);

        // These views report clicks through the base class to baseViewOnClickListerCallBack.
        setSubViewOnClickListener(mIvWarning);
        setSubViewOnClickListener(mBtnOpen);
        setSubViewOnClickListener(mBtnClose);
        setSubViewOnClickListener(mBtnPause);
        setSubViewOnClickListener(mTvOpen);
        setSubViewOnClickListener(mTvClose);

        mTvPercent.setTextColor(getResources().getColor(R.color.white_60));
        mIvWarning.setColorFilter(getResources().getColor(R.color.curtain_warning_color));

        // Runs on every layout pass of the content. Both top margins are recomputed from the
        // current height, e.g. height 1000 px gives 77 px each; set only when they change, as
        // setting them lays the page out again.
        Layout_content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int height = Layout_content.getMeasuredHeight();

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mRgTypes.getLayoutParams();
                if (params.topMargin == (int) (height * TAG_MARGIN_RATE)) {
                    return;
                }
                params.topMargin = (int) (height * TAG_MARGIN_RATE);
                mRgTypes.setLayoutParams(params);

                params = (LinearLayout.LayoutParams) mBtnLayout.getLayoutParams();
                params.topMargin = (int) (height * BTN_MARGIN_RATE);
                mBtnLayout.setLayoutParams(params);
            }
        });
    }

    private static final float TAG_MARGIN_RATE = 0.077f;                                    // 选择标签顶边的间距占页面高度的百分比
    private static final float BTN_MARGIN_RATE = 0.077f;                                    // 按钮顶边的间距占页面高度的百分比
    /**
     * Action of the broadcast refreshUI sends when the curtain type changes.
     */
    private static final String ACTION = "ACTOIN_CHANGE_CURTAIN_TYPE";
    /************************  回调  ************************/

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        // Changing the tab only changes the control type and the seek-bar reading; no command is
        // sent.
        if (R.id.rb_ctrl_type_2_in_1 == checkedId) {          // 更改为控制两个窗帘
            updateCtrlType(CTRL_TYPE_2_IN_1);
        } else if (R.id.rb_ctrl_type_curtain == checkedId) {  // 更改为控制窗帘
            updateCtrlType(CTRL_TYPE_CURTAIN);
        } else if (R.id.rb_ctrl_type_screen == checkedId) {   // 更改为控制纱帘
            updateCtrlType(CTRL_TYPE_SCREEN);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags are handled, so programmatic setProgress calls do not retrigger this. A
        // failed trip-limit check snaps the bar back. Otherwise the label shows the value rounded
        // by getRoundTenPercent, but nothing is sent until release.
        if (fromUser) {
            // 限位检测不通过时不能进行操作
            if (checkWarning()) {
                if (!isShowingWarning) {
                    showTripLimitWarning();
                }
                mSeekBar.setProgress(mLastSetProgress);
            } else {
                progress = ZhCurtainDevUtils.getRoundTenPercent(progress);
                updatePercentText(progress);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // 限位检测不通过时不能进行操作
        if (checkWarning()) {
            // The same trip-limit gate as during the drag, because the release can happen without
            // a preceding user progress change.
            if (!isShowingWarning) {
                showTripLimitWarning();
            }
            mSeekBar.setProgress(mLastSetProgress);
        } else {
            // The rounded value is written back to the bar, sent through handleTrackingStop and
            // then stored as the last set progress.
            int progress = seekBar.getProgress();
            progress = ZhCurtainDevUtils.getRoundTenPercent(progress);
            seekBar.setProgress(progress);
            handleTrackingStop(progress);
            mLastSetProgress = progress;
        }
    }

    @Override
    public void onCurtainChange(int percent) {

    }

    @Override
    public void onCurtainStop(int percent) {
        // When the user stops dragging the curtain view, the rounded percent is copied to the
        // label and bar. No command is sent from here.
        percent = ZhCurtainDevUtils.getRoundTenPercent(percent);
        updatePercentText(percent);
        mSeekBar.setProgress(percent);
    }

    @Override
    public void onScreenChange(int percent) {

    }

    @Override
    public void onScreenStop(int percent) {
        // Same as onCurtainStop, but for the screen layer.
        percent = ZhCurtainDevUtils.getRoundTenPercent(percent);
        updatePercentText(percent);
        mSeekBar.setProgress(percent);
    }

    /**
     * 当滑动结束后进行处理
     */
    private void handleTrackingStop(int percent) {
        // The view moves at once, before the device responds. The byte cast keeps values from 0 to
        // 100 unchanged.
        switch (mCtrlType) {
            case CTRL_TYPE_2_IN_1 :
                mCvCurtain.setCurtain(percent, false);
                mCvCurtain.setScreen(percent, false);
                updatePercentText(percent);
                mCmdHandler.onHappened(getCurtainHandle(), new CmdObj(CmdObj.CMD_TYPE_LOCATION, (byte) percent));    // 控制对应的窗帘
                mCmdHandler.onHappened(getScreenHandle(), new CmdObj(CmdObj.CMD_TYPE_LOCATION, (byte) percent));     // 控制对应的纱帘
                break;

            case CTRL_TYPE_CURTAIN :
                mCvCurtain.setCurtain(percent, false);
                mCmdHandler.onHappened(getCurtainHandle(), new CmdObj(CmdObj.CMD_TYPE_LOCATION, (byte) percent));    // 控制对应的窗帘
                break;

            case CTRL_TYPE_SCREEN :
                mCvCurtain.setScreen(percent, false);
                mCmdHandler.onHappened(getScreenHandle(), new CmdObj(CmdObj.CMD_TYPE_LOCATION, (byte) percent));     // 控制对应的纱帘
                break;
        }
    }

    /************************  设备命令  ************************/

    private class CmdObj {
        /**
         * cmdType selects whether cmdParam is a status code (0, 1 or 3) or a location percent.
         */
        public static final byte CMD_TYPE_STATUS = 1;       // 电机设置状态
        public static final byte CMD_TYPE_LOCATION = 2;     // 电机设置百分比

        public byte cmdType;
        public byte cmdParam;

        public CmdObj(byte cmdType, byte cmdParam) {
            this.cmdType = cmdType;
            this.cmdParam = cmdParam;
        }
    }

    private void doSendCmd(int handle, Object obj) {
        // A handle of 0, which the handle getters return when no matching motor exists, drops the
        // command without sending it.
        if (handle != 0) {
            CmdObj cmd = (CmdObj) obj;
            if (cmd != null) {
                int ret = sendCmd(handle, cmd);
                Log.Activity.d("control key:" + handle);
                Log.Activity.d("control ret:" + ret);
            }
        }
    }

    /**
     * 设置操作后的刷新时间
     * @param handle 对应命令设备的handle
     * @param percent 停留位置 -1表示暂停，不处理
     */
    private void setOpRefreshData(int handle, int percent) {
        CountDownTimer timer = null;
        // A handle that matches neither the current nor the paired device starts no timer.
        if (handle == mCurDevHandle) {                          // 为当前编辑的设备
            mCurSetPercent = percent;
            timer = mOpFrefreshTimer;
        } else if (handle == mBindDevHandle) {                  // 为与当前设备配对的电机
            mBindSetPercent = percent;
            timer = mBindOpFrefreshTimer;
        }

        if (timer != null) {
            // Cancelling before restarting gives each new command a fresh 20 s window. A target of
            // -1 leaves the timer stopped.
            timer.cancel();
            if (percent != -1) {
                timer.start();
            }
        }
    }

}
