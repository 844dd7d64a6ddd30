/*
 * Runs the control screen for one RF heating valve, addressed by the int handle from the launching
 * intent, or for a group when mGroupHandles is non-empty; in that case each command is repeated
 * for every handle in it. Device state is read by refreshData into heatingValveStat and
 * heatingValveTemp and drawn by refreshUI; refreshes are requested through cmdHandler.doCmdRefresh
 * from onStart, onResume and CallbackHandler. User edits are written into heatingValveStat first
 * and shown at once, then queued on cmdHandler, whose doFirst and doLast both reach sendCmd and
 * the CLib calls. Temperatures are shorts in tenths of a degree and map to wheel positions through
 * tempValues, which initSubView builds. A separate shortcut countdown keeps mTimerValue in
 * seconds, ticked down by mTimerCountdownHandler and raised by clickTime through addTimerValue,
 * with isAnimAddTime shared so ticks and refreshes leave the animated display alone.
 */
package com.galmevo.rf.heating;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.HeatingValue;
import com.ixnezo.clib.HeatingValveDayPeriod;
import com.ixnezo.clib.HeatingValveStat;
import com.ixnezo.clib.HeatingValveTemp;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.ShortcutPower;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.CustomWheelViewHelper;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.utils.TimeTriggerUtils;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.utils.wheel.StringWheelAdapter;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.HorizontalWheelView;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.SlashBatteryView;
import com.galmevo.view.custom.SquareImageView;
import com.ixnezo.view.StripDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.CommCmdHandler;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class HeatingValveControlActivity extends BaseActivity {

    /**
     * Message ids passed to cmdHandler.onHappened; sendCmd casts the payload by id, so CTRL_TEMP
     * must carry a HeatingValveTemp and CHAGE_MODE a Byte, or the cast throws.
     */
    private static final int CMD_TYPE_CTRL_TEMP = 1;
    private static final int CMD_TYPE_CHAGE_MODE = 2;

    /**
     * Length in milliseconds of the count-up animation in addTimerValue.
     */
    private static final int ADD_TIMER_ANIM_DURATION = 1000; // 毫秒

    /**
     * Countdown thresholds in seconds used by caculateAddTime: 5400 (1.5 h), 25200 (7 h), 28800 (8
     * h, also the cap in setTimerValue) and 28740 (7 h 59 min), at or above which nothing more is
     * added.
     */
    private static final int SHORT_TIME_DICOMP_CENTER = 90 * 60; // 秒 控制计算
    private static final int SHORT_TIME_DICOMP_TOP = 7 * 60 * 60; // 秒 控制计算
    private static final int SHORT_TIME_DICOMP_END = 8 * 60 * 60; // 秒 控制计算
    private static final int SHORT_TIME_DICOMP_CALCULATE_END = 8 * 60 * 60 - 60; // 秒 控制计算
    /**
     * Step sizes for one timer press: 1800 s by default and 3600 s once the running countdown is
     * at least 5400 s.
     */
    private static final int SHORT_TIME_INTERVAL_LIT = 30 * 60; // 秒
    private static final int SHORT_TIME_INTERVAL_LARG = 60 * 60; // 秒

    /**
     * Both the first and the last callback forward to sendCmd with the same id and payload; the
     * refresh callback redraws only when refreshData found a status block, so the UI code may
     * assume heatingValveStat and slave are set.
     */
    private CommCmdHandler cmdHandler = new CommCmdHandler() {

        @Override
        public void doFirst(int msgId, Object obj) {
            sendCmd(msgId, obj);
        }

        @Override
        public void doLast(int msgId, Object obj) {
            sendCmd(msgId, obj);
        }

        @Override
        public void doRefresh() {
            if (refreshData()) {
                refreshUI();
            }
        }
    };
    private ListView listview;
    private SetTempDataAdapter mDataAdapter;
    private Obj obj;
    private DevInfo devInfo;
    private Slave slave;
    private int handle;
    /**
     * Raw private data of the slave; its stat and day_period arrays back both the screen and the
     * list adapter.
     */
    private HeatingValue heatingValue; // 信息
    /**
     * Live status; the UI writes manual_temp and mode into it before sending, so the screen
     * reflects a change before the device confirms it.
     */
    private HeatingValveStat heatingValveStat; // 状态
    /**
     * Copy of the three set points taken from heatingValveStat on each refresh; the two-wheel
     * dialog edits and sends this object directly.
     */
    private HeatingValveTemp heatingValveTemp; // 温度
    protected SoundUtls soundUtls;
    private ImageView imvWindow;
    private ImageView imvPowerSave;
    private ImageView imvSetTimer;
    private HeatingShowPanel heatingShowPanel;
    /**
     * Selectable set points in degrees, one decimal each, from HEATING_TEMP_MIN to
     * HEATING_TEMP_MAX; the index into this array is the wheel and panel position.
     */
    private float[] tempValues;
    /**
     * Remaining shortcut time in seconds; ticks down once per timer message and stops changing
     * once it reaches -1.
     */
    private int mTimerValue; // 定时器时间秒
    /**
     * True while addTimerValue is animating; while set, the tick does not redraw,
     * refreshShortCutTimer does not overwrite mTimerValue and clickTime ignores presses.
     */
    private boolean isAnimAddTime; // 是否正在进行增加时间动画
    private RotateAnimation rotateAnimation;
    private SquareImageView heatingCircle;
    private HorizontalWheelView horWheelview;
    private TextView tvRoomTemp;
    private TextView tvRoomTempUnit;
    private TextView tvSetTemp;
    private TextView tvSetTempUnit;
    private LinearLayout llControl;
    private LinearLayout llShortcutTimer;
    private ImageView imvShortcutTimer;
    private TextView tvShortCutTimer;
    private TextView tvDevTime;
    private ImageView imvChildLock;
    private SlashBatteryView imvHeatingPower;
    private TextView tvHeatingPower;
    // 每秒递减倒计时并刷新显示
    private Handler mTimerCountdownHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // A value of 1 becomes 0 and shows 00:00:00; the next tick moves it to -1, which is
            // neither drawn nor decremented again, so the text stays at zero.
            if (mTimerValue >= 0) {
                mTimerValue--;
                Log.Activity.e("sssssssssss   -----------mTimerValue = " + mTimerValue);
            }
            if (!isAnimAddTime && mTimerValue >= 0) {
                tvShortCutTimer.setText(buildTimeString(mTimerValue));
            }
            return true;
        }
    });
    /**
     * Drives mTimerCountdownHandler; it is started lazily by setTimerValue and addTimerValue only
     * when isRunning reports false, so repeated calls do not stack timers.
     */
    private TimeTriggerUtils mCountDownTimer = new TimeTriggerUtils(mTimerCountdownHandler);
    /**
     * Wheel labels parallel to tempValues; the first and last entries are replaced by the min and
     * max strings, which setHeatTemp checks to pick a layout.
     */
    private String[] dispItems;

    /**
     * Library event hook: after logging and letting the base class handle it, a few event codes
     * schedule a refresh, and one of them also shows the failure toast.
     */
    @Override
    protected void CallbackHandler(int errType, int obj_handle,
                                   int errParam_handle) {
        Log.CLib.i(String.format("Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d",
                errType, obj_handle, errParam_handle));
        super.CallbackHandler(errType, obj_handle, errParam_handle);
        // Codes 1 to 4 and 11 also run checkStatus with the current devInfo; 30 only refreshes;
        // every other code is ignored here.
        switch (errType) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 11:
                cmdHandler.doCmdRefresh();
                checkStatus(errType, obj_handle, devInfo);
                break;
            case 30:
                cmdHandler.doCmdRefresh();
                break;
            case 1298:
                AlertToast.showAlert(this, getString(R.string.common_fail));
                cmdHandler.doCmdRefresh();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handle must be read before any refresh, since refreshData, sendCmd and checkStatus
        // all use it; without extras it stays 0.
        getExtraData();
        setContentView(R.layout.page_heating_control);
        setTitleVisibility(true);
        // The title button toggles between auto and manual mode through setChangeMode.
        addTitleButton(R.drawable.heating_change_mode, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setChangeMode();
            }
        });

        soundUtls = new SoundUtls();
        soundUtls.initAirPlugSoundPool(getBaseContext());
        soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(),
                ConfigUtils.getViabrateEnable());
        // Periodic refresh every 10 s and a 600 ms spacing for queued commands, as configured on
        // CommCmdHandler.
        cmdHandler.setRefreshDelayMs(10 * 1000);
        cmdHandler.setCmdDelayMs(600);

    }

    // 获取外部数据
    private void getExtraData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            handle = bundle.getInt("handle");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (soundUtls != null)
            soundUtls.release();

        // The rotation repeats forever, so it is cancelled here when the screen is destroyed.
        if (rotateAnimation != null) {
            rotateAnimation.cancel();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Status is checked with event 0 and whatever devInfo the last refresh stored, which is
        // null before the first successful refresh.
        checkStatus(0, handle, devInfo);
        cmdHandler.doCmdRefresh();

        // Re-applies the sound setting, which may have changed while the screen was paused.
        if (horWheelview != null)
            horWheelview.setDefaultSoundEnable(ConfigUtils.getSoundEnable());
    }

    @Override
    protected void onStart() {
        super.onStart();
        cmdHandler.doCmdRefresh();

        // The panel's progress is set 50 ms later, from the manual temperature's wheel index,
        // after the refresh requested above.
        heatingShowPanel.postDelayed(new Runnable() {
            @Override
            public void run() {
                heatingShowPanel.setProgress(getHeatTempId());
            }
        }, 50);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Drops queued commands and refreshes while the screen is hidden.
        cmdHandler.releaseAll();
    }

    /**
     * Dispatches a queued command to the library: single handle when mGroupHandles is empty, else
     * the same payload to every group handle; return codes are not checked here.
     */
    private void sendCmd(int msgId, Object obj) {
        Log.Activity.d("obj = " + obj);
        switch (msgId) {
            case CMD_TYPE_CTRL_TEMP:
                if (MyUtils.isArrayEmpty(mGroupHandles)) {
                    CLib.ClHeatingValveTempCtrl(handle, (HeatingValveTemp) obj);
                } else {
                    for (int handleTmp : mGroupHandles) {
                        CLib.ClHeatingValveTempCtrl(handleTmp, (HeatingValveTemp) obj);
                    }
                }
                Log.Activity.e(" sendcmd     CMD_TYPE_CTRL_TEMP   temp = " + (int) ((HeatingValveTemp) obj).manual_temp);
                break;
            case CMD_TYPE_CHAGE_MODE:
                if (MyUtils.isArrayEmpty(mGroupHandles)) {
                    // The mode byte is 1 for auto and 0 for manual, as built in setChangeMode, and
                    // is sent with the fixed control code 130.
                    CLib.ClHeatingValveCtrl(handle, 130, (Byte) obj);
                } else {
                    for (int handleTmp : mGroupHandles) {
                        CLib.ClHeatingValveCtrl(handleTmp, 130, (Byte) obj);
                    }
                }
                Log.Activity.e(" sendcmd     CMD_TYPE_CHAGE_MODE    mode = " + (int) ((Byte) obj).byteValue());
                break;
            default:
                break;
        }
    }

    // 调到列表
    private void showSettingPage(int posion) {
        // Opens the period editor for one weekday row; the position is the adapter index, and
        // group handles plus title go along only for a group.
        Intent intent = new Intent(this, HeatingAutoSettingActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("handle", handle);
        // 列表对应的下标
        bundle.putInt("position", posion);

        // 数据同步
        if(!MyUtils.isArrayEmpty(mGroupHandles)) {
            bundle.putIntArray("handles", mGroupHandles);
            bundle.putString("showedTitle", mGroupTitle);
        }

        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 设置模态框
     *
     * @param posion
     */
    public void showSettingDialog(final int posion) {

        // Two-entry menu for a weekday row: set temperatures or edit periods.
        StripDialog dialog = new StripDialog(this);

        List<String> itemList = new ArrayList<>();
        itemList.add(getString(R.string.heating_temp_set));
        itemList.add(getString(R.string.period_settings));
        String modeDialogItem[] = itemList.toArray(new String[itemList.size()]);

        dialog.setItems(modeDialogItem);

        dialog.setOnClickListener(new StripDialog.ItemOnClickListener() {

            @Override
            public void onItemClick(StripDialog dialog1, String text, int position) {
                // Entries are matched by their text, so the comparison strings must be the same
                // resources used to build itemList.
                if (text.equals(getString(R.string.heating_temp_set))) {
                    showTempSettingWheelDialog();
                    dialog1.dismiss();

                } else if (text.equals(getString(R.string.period_settings))) {
                    showSettingPage(posion);
                    dialog1.dismiss();
                }
            }
        });
        dialog.show();
    }

    /**
     * Redraws power state and wheel from heatingValveStat, then queues all three set points; the
     * wheel and power button call this after changing manual_temp.
     */
    private void refreshHeatingTempOnoff() {
        refreshHeatingOnoffTemp();
        if (heatingValveStat == null) {
            AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
        } else {
            // A new object is queued each time, so later edits to heatingValveStat do not change a
            // command already waiting in cmdHandler.
            HeatingValveTemp temp = new HeatingValveTemp();
            temp.manual_temp = heatingValveStat.manual_temp;
            temp.heat_temp = heatingValveStat.heat_temp;
            temp.economy_temp = heatingValveStat.economy_temp;

            cmdHandler.onHappened(CMD_TYPE_CTRL_TEMP, temp);
        }
    }

    /**
     * Redraws the power indicators, then moves wheel and big temperature to the manual set point's
     * index (0 when no entry matches).
     */
    private void refreshHeatingOnoffTemp() {
        refreshHeatingOnoff();
        int heatTempId = getHeatTempId();
        Log.Activity.e("horWheelview.getScrollState() = " + horWheelview.getScrollState());
        // 滚轮静止时才同步显示
        if (horWheelview.getScrollState() == 0) {
            // Skipped while the wheel is scrolling, so a refresh cannot yank the wheel away from
            // the user mid-gesture.
            horWheelview.setValue(heatTempId);
            setHeatTemp(heatTempId);
        }
    }

    /**
     * At or below the minimum (manual_temp is compared against HEATING_TEMP_MIN * 10), and not
     * equal to HEATING_TEMP_OFF, the power icon turns grey and the rotating circle is hidden; any
     * other value shows the coloured icon and spins the circle. Example: minimum 5 gives 50;
     * manual_temp 50 takes the first branch, 215 the second.
     */
    private void refreshHeatingOnoff() {
        // 开关状态
        if (heatingValveStat.manual_temp <= HeatingValveStat.HEATING_TEMP_MIN * 10
                && heatingValveStat.manual_temp != HeatingValveStat.HEATING_TEMP_OFF) {
            imvPowerSave.setImageResource(R.drawable.heating_high_power);
            imvPowerSave.setColorFilter(getResources().getColor(R.color.gray));
            heatingCircle.clearAnimation();
            heatingCircle.setVisibility(View.GONE);
            imvSetTimer.setImageResource(R.drawable.tcm_ctrl_timer_on);
            imvSetTimer.setColorFilter(getResources().getColor(R.color.main_color));
        } else {
            imvPowerSave.setImageResource(R.drawable.tcm_ctrl_power);
            imvPowerSave.setColorFilter(getResources().getColor(R.color.main_color));
            // The animation is attached only when none is set, so repeated refreshes do not
            // restart the rotation.
            if (heatingCircle.getAnimation() == null) {
                heatingCircle.setAnimation(rotateAnimation);
                rotateAnimation.start();
            }
            heatingCircle.setVisibility(View.VISIBLE);

            imvSetTimer.setImageResource(R.drawable.tcm_ctrl_timer_off);
            imvSetTimer.setColorFilter(getResources().getColor(R.color.main_color));
        }
    }

    /**
     * Called only after refreshData returns true, which guarantees heatingValveStat and slave are
     * non-null; the order is power and wheel, values, mode, then timer and list.
     */
    private void refreshUI() {
        refreshHeatingOnoffTemp();
        refreshUIValue();
        refreshMode();

        // Passes the slave's shortcut block, which may be null; refreshShortCutTimer then hides
        // the timer.
        refreshShortCutTimer(slave.shortcuts_onoff);
        Log.Activity.e("refresh   -----------remain_time = " + (slave.shortcuts_onoff != null ? slave.shortcuts_onoff.remain_time : 0));
        if (mDataAdapter != null) {
            mDataAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Auto mode shows the weekly period list and hides the manual controls; manual mode does the
     * reverse.
     */
    private void refreshMode() {

        if (heatingValveStat.mode) {
            llControl.setVisibility(View.GONE);
            listview.setVisibility(View.VISIBLE);
            tvDevTime.setText(getString(R.string.heating_auto_mode));
        } else {
            tvDevTime.setText(getString(R.string.heating_manual));
            llControl.setVisibility(View.VISIBLE);
            listview.setVisibility(View.GONE);
        }

    }

    /**
     * Looks up the object for handle, and for a slave takes its HeatingValue and status,
     * rebuilding heatingValveTemp from the status each time; the title falls back to the object's
     * own name when the slave name is empty.
     */
    private boolean refreshData() {
        obj = UserManager.getObjByHandle(handle, isPhoneUser);

        if (obj != null && obj.dev_info != null) {
            devInfo = obj.dev_info;

            String name = null;
            // Only a Slave can supply a status; for any other object type the fields keep whatever
            // a previous refresh stored.
            if (obj instanceof Slave) {
                slave = (Slave) obj;
                name = WuDev.getWuDevName(slave);
                if (slave != null && slave.rfdev != null && slave.rfdev.dev_priv_data != null) {
                    // dev_priv_data is cast without a type check, so it must hold a HeatingValue
                    // for this device.
                    heatingValue = (HeatingValue) (slave.rfdev.dev_priv_data);
                    if (heatingValue != null && heatingValue.stat != null) {
                        heatingValveStat = heatingValue.stat;
                        heatingValveTemp = new HeatingValveTemp();
                        heatingValveTemp.economy_temp = heatingValveStat.economy_temp;
                        heatingValveTemp.heat_temp = heatingValveStat.heat_temp;
                        heatingValveTemp.manual_temp = heatingValveStat.manual_temp;
                    }
                }
            }

            setTitle(TextUtils.isEmpty(name) ? obj.getObjName() : name);
        }

        // Returns false only until a status has been found once, since heatingValveStat is never
        // cleared here.
        if (heatingValveStat == null) {
            return false;
        }

        return true;
    }

    /**
     * Clamps the room temperature to -600..600 tenths and writes it back, so 723 shows as 60.0
     * (before unit conversion); battery icon shows only when setMacbeeV2Power accepts the value;
     * lock and window icons dim to alpha 105 when off.
     */
    private void refreshUIValue() {
        //当前温度
        heatingValveStat.current_temp = (short) MyUtils.limitalue(-60 * 10f, 60 * 10f, heatingValveStat.current_temp);
        tvRoomTemp.setText("" + MyUtils.getFormat(MyUtils.getDisplayTemp(this, heatingValveStat.current_temp / 10f), 1));

        // 电池电量
        if (imvHeatingPower.setMacbeeV2Power(heatingValveStat.battery)) {
            // The battery view decides from the raw value whether it can be drawn; false hides it.
            imvHeatingPower.setVisibility(View.VISIBLE);
        } else {
            imvHeatingPower.setVisibility(View.GONE);
        }

        // 锁
        if (heatingValveStat.child_proof) {
            // Child lock and window function are shown as full or dimmed icons, not hidden.
            imvChildLock.setAlpha(255);
        } else {
            imvChildLock.setAlpha(105);
        }

        if (heatingValveStat.windowfun) {
            imvWindow.setAlpha(255);
        } else {
            imvWindow.setAlpha(105);
        }
    }

    /**
     * Linear search for an exact float match of temp / 10f, e.g. 215 matches 21.5f; any value not
     * on the grid returns 0, the minimum position.
     */
    private int getWheelTempIndex(short temp) {
        int index = 0;
        for (int i = 0; i < tempValues.length; i++) {
            if (temp / 10f == tempValues[i]) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Same search for the manual set point; returns 0 before initSubView fills tempValues or
     * before a status exists.
     */
    private int getHeatTempId() {
        int index = 0;
        if (tempValues == null || heatingValveStat == null) {
            return index;
        }

        for (int i = 0; i < tempValues.length; i++) {
            if (heatingValveStat.manual_temp / 10f == tempValues[i]) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Builds the rotation once: one full turn about the centre every 5 s, repeated without end at
     * constant speed since the interpolator returns its input.
     */
    private void initAnim() {
        if (rotateAnimation == null) {
            rotateAnimation = new RotateAnimation(0.0f, 1 * 360.0f, Animation.RELATIVE_TO_SELF,
                    0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration((long) (1 * 5.0f * 1000));// 设置动画持续时间
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            rotateAnimation.setInterpolator(new Interpolator() {

                @Override
                public float getInterpolation(float input) {
                    return input;
                }
            });
            rotateAnimation.setFillAfter(true);
        }
    }

    /**
     * Binds views, builds the temperature grid and its labels, configures the wheel and its two
     * listeners, and registers the power and timer buttons.
     */
    @Override
    protected void initSubView() {
        super.initSubView();
        heatingCircle = (SquareImageView) subFindViewById(R.id.heating_circle);
        tvRoomTemp = (TextView) subFindViewById(R.id.tv_room_temp);
        tvRoomTempUnit = (TextView) subFindViewById(R.id.tv_room_temp_unit);
        tvSetTemp = (TextView) subFindViewById(R.id.tv_set_temp);
        tvSetTempUnit = (TextView) subFindViewById(R.id.tv_set_temp_unit);
        llShortcutTimer = (LinearLayout) subFindViewById(R.id.ll_shortcut_timer);
        imvShortcutTimer = (ImageView) subFindViewById(R.id.imv_shortcut_timer);
        tvShortCutTimer = (TextView) subFindViewById(R.id.tv_shortcut_timer);
        tvDevTime = (TextView) subFindViewById(R.id.tv_dev_time);
        imvChildLock = (ImageView) subFindViewById(R.id.imv_child_lock);
        imvHeatingPower = (SlashBatteryView) subFindViewById(R.id.imv_heating_power);
        tvHeatingPower = (TextView) subFindViewById(R.id.tv_heating_power);
        imvWindow = (ImageView) subFindViewById(R.id.imv_window);

        imvPowerSave = (ImageView) subFindViewById(R.id.imv_heating_onoff);
        imvSetTimer = (ImageView) subFindViewById(R.id.imv_set_timer);
        heatingShowPanel = (HeatingShowPanel) subFindViewById(R.id.heatingShowPanel);
        horWheelview = (HorizontalWheelView) subFindViewById(R.id.hor_wheelview);
        llControl = (LinearLayout) subFindViewById(R.id.ll_control);
        listview = (ListView) subFindViewById(R.id.listview);

        // The same unit string goes to the panel and both temperature labels.
        heatingShowPanel.setUnit(MyUtils.getTempUintString(this));
        tvSetTempUnit.setText(MyUtils.getTempUintString(this));
        tvRoomTempUnit.setText(MyUtils.getTempUintString(this));

        mDataAdapter = new SetTempDataAdapter();
        listview.setAdapter(mDataAdapter);

        // 初始化温度值
        tempValues = new float[(int) ((HeatingValveStat.HEATING_TEMP_MAX - HeatingValveStat.HEATING_TEMP_MIN)
                / HeatingValveStat.HEATING_TEMP_STUP) + 1];
        // Panel progress uses the same 0..length-1 index range as the wheel, so one index drives
        // both.
        heatingShowPanel.setMinProgress(0);
        heatingShowPanel.setMaxProgress(tempValues.length - 1);
        String unit = "";
        dispItems = new String[tempValues.length];
        unit = MyUtils.getTempUintString(this);
        // Each step is rounded to one decimal so the values compare equal to stored tenths, e.g. i
        // = 3 gives HEATING_TEMP_MIN + 3 * HEATING_TEMP_STUP.
        for (int i = 0; i < dispItems.length; i++) {
            tempValues[i] = MyUtils.getFormat(HeatingValveStat.HEATING_TEMP_MIN + i
                    * HeatingValveStat.HEATING_TEMP_STUP, 1).floatValue();
            dispItems[i] = MyUtils.getDisplayTemp(this, tempValues[i]) + unit;
        }
        // End labels become text, which setHeatTemp recognises to switch to its label layout.
        dispItems[0] = getString(R.string.heating_temp_min);
        dispItems[dispItems.length - 1] = getString(R.string.heating_temp_max);

        // Non-wrapping wheel over every index, showing five labels at a time.
        horWheelview.setMaxValue(dispItems.length - 1);
        horWheelview.setValue(0);
        horWheelview.setWrapSelectorWheel(false);
        horWheelview.setDisplayedValues(dispItems);
        horWheelview.setWheelItemCount(5);
        horWheelview.setNormalTextColor(main_color);

        // Fires when scrolling stops: the chosen step is written as tenths into manual_temp and
        // sent, e.g. 21.5 becomes 215.
        horWheelview.setOnValueChangeFinishListener(new HorizontalWheelView.OnValueChangeFinishListener() {

            @Override
            public void onValueChange(HorizontalWheelView wheelView, int position) {
                if (heatingValveStat != null) {
                    Log.Activity.e("temp = " + tempValues[position] * 10);
                    heatingValveStat.manual_temp = (short) (tempValues[position] * 10);
                    refreshHeatingTempOnoff();
                }
            }
        });

        // Fires on every intermediate value and only updates the display; nothing is sent until
        // the finish listener runs.
        horWheelview.setOnValueChangedListener(new HorizontalWheelView.OnValueChangeListener() {
            @Override
            public void onValueChange(HorizontalWheelView wheelView, int oldValue, int newValue) {
                if (heatingValveStat == null) {
                    AlertToast.showAlert(HeatingValveControlActivity.this, getString(R.string.sys_dev_offline));
                } else {
                    setHeatTemp(newValue);
                }
            }
        });
        horWheelview.setDefaultSoundEnable(true);

        tvHeatingPower.setVisibility(View.GONE);

        initAnim();

        // 注册按钮监听
        setSubViewOnClickListener(imvPowerSave);
        setSubViewOnClickListener(imvSetTimer);
    }

    /**
     * Routes the two registered buttons: timer icon to setShortCutTimer, power icon to
     * setHeatingPower.
     */
    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        switch (v.getId()) {
            case R.id.imv_set_timer:
                setShortCutTimer();
                break;
            case R.id.imv_heating_onoff:
                setHeatingPower();
                break;
            default:
                break;
        }
    }

    /**
     * 设置定时开关关闭
     */
    @Deprecated
    private void clearCutDownTime(ShortcutPower shortcutPower) {
        // Disables the shortcut locally, hides the timer, resets the countdown and sends a
        // disabled, zero-length shortcut to every target handle.
        if (shortcutPower == null) {
            AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
        } else {
            shortcutPower.enable = false;
            // Start time is set to the current Unix time in seconds.
            shortcutPower.time = (int) (System.currentTimeMillis() / 1000);
            llShortcutTimer.setVisibility(View.INVISIBLE);
            setTimerValue(0);
            if (MyUtils.isArrayEmpty(mGroupHandles)) {
                CLib.ClRfCommSetShortcutOnoff(handle, false, false, 0);
            } else {
                for (int handleTmp : mGroupHandles) {
                    CLib.ClRfCommSetShortcutOnoff(handleTmp, false, false, 0);
                }
            }
        }
    }

    /**
     * 设置定时开关的时间
     */
    private void setShortCutTimer() {

        // Needs a status and a slave that supports the shared shortcut block; otherwise a toast
        // explains why nothing happens.
        if (heatingValveStat == null) {
            AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
        } else {
            // 震动和声音
            soundUtls.playSound(1);
            // 是否支持定时
            if (slave.is_support_public_shortcuts_onoff && slave.shortcuts_onoff != null) {
                // The requested target state is the opposite of the current one: at or below
                // minimum asks for on (true), above minimum asks for off (false).
                if (heatingValveStat.manual_temp <= HeatingValveStat.HEATING_TEMP_MIN * 10) {
                    clickTime(true, slave.shortcuts_onoff);
                } else {
                    clickTime(false, slave.shortcuts_onoff);
                }
            } else {
                AlertToast.showAlertCenter(this, getString(R.string.common_dev_not_support));
            }
        }
    }

    /**
     * Wheel indices chosen in the two-wheel dialog, updated on each scroll stop and read when the
     * dialog is confirmed.
     */
    private int mSelHeatIndex;// 选择了哪个下标
    private int mSelEcoIndex;// 选择了哪个下标

    /**
     * 设置工作模式
     */
    private void setChangeMode() {
        // Mode is flipped locally and the layout is switched before the command is queued, so the
        // screen changes without waiting for the device.
        if (heatingValveStat == null) {
            AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
        } else {
            heatingValveStat.mode = !heatingValveStat.mode;

            refreshMode();
            // Boxed to Byte when passed to onHappened, matching the cast in sendCmd.
            byte mode = (byte) (heatingValveStat.mode ? 1 : 0);
            cmdHandler.onHappened(CMD_TYPE_CHAGE_MODE, mode);
        }
    }

    /**
     * Only acts when the set point is above the minimum: it drops it to HEATING_TEMP_MIN * 10 and
     * sends; at or below minimum the button does nothing.
     */
    private void setHeatingPower() {
        if (heatingValveStat == null) {
            AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
        } else {
            if (heatingValveStat.manual_temp > HeatingValveStat.HEATING_TEMP_MIN * 10) {
                // 打开最小的温度为正常开机状态
                heatingValveStat.manual_temp = (short) (HeatingValveStat.HEATING_TEMP_MIN * 10);
                refreshHeatingTempOnoff();
            }
        }
    }

    /**
     * Shows wheel index ss on the panel and big label: end labels hide the unit and use 40 sp (20
     * sp in Polish), any other index shows the formatted temperature at 55 sp.
     */
    private void setHeatTemp(int ss) {
        heatingShowPanel.setProgress(ss);
        if (getString(R.string.heating_temp_min).equals(dispItems[ss])
                || getString(R.string.heating_temp_max).equals(dispItems[ss])) {
            tvSetTempUnit.setVisibility(View.GONE);
            if (LanguageManager.getInstance().isLanguage(LanguageManager.LanguageId.LANG_PL)) {
                tvSetTemp.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            } else {
                tvSetTemp.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
            }
            tvSetTemp.setText(dispItems[ss]);
        } else {
            tvSetTempUnit.setVisibility(View.VISIBLE);
            tvSetTemp.setTextSize(TypedValue.COMPLEX_UNIT_SP, 55);
            tvSetTemp.setText(MyUtils.getFormat(MyUtils.getDisplayTemp(this, tempValues[ss]), 1).toString());
        }

    }

    // ///////////////////////////////////////////////////////////////////////////
    //
    // 时间轮播控件
    //
    // /////////////////////////////////////////////////////////////////////////

    private DecimalFormat df = new DecimalFormat("00");

    // 秒数转换为 时:分:秒
    private String buildTimeString(int time) {
        // Hours are not wrapped at 24, e.g. 3725 gives 01:02:05 and 28800 gives 08:00:00; each
        // part is zero-padded to two digits by df.
        StringBuffer buffer = new StringBuffer();
        int second = time % 60;
        int totalMinutes = time / 60;
        int hour = totalMinutes / 60;
        int minute = totalMinutes % 60;
        buffer.append(df.format(hour)).append(":").append(df.format(minute)).append(":").append(df.format(second));
        return buffer.toString();
    }

    /**
     * Same display strings as getTempDescs, wrapped in a StringWheelAdapter starting at index 0.
     */
    private StringWheelAdapter getTempAdapter() {
        ArrayList<String> tempS = new ArrayList<String>();
        for (int i = 0; i < tempValues.length; i++) {
            tempS.add("" + MyUtils.getDisplayTemp(this, tempValues[i]));
        }
        return new StringWheelAdapter(tempS, 0);
    }

    private void showTempSettingWheelDialog() {
        // Seeds the selected indices from the current set points, so confirming without scrolling
        // resends the same values.
        mSelHeatIndex = getWheelTempIndex(heatingValveTemp.heat_temp);
        mSelEcoIndex = getWheelTempIndex(heatingValveTemp.economy_temp);
        List<CustomWheelViewHelper.CustomWheelItem> wheelItemList = new ArrayList<>();
        // Two wheels over the same temperature list, heat at wheelIndex 0 and economy at 1;
        // onScrollFinish tells them apart by that index.
        CustomWheelViewHelper.CustomWheelItem heatWheelItem = CustomWheelViewHelper.buildWheelItem()
                .wheelDesc(getString(R.string.heating_hot_temp) + getString(R.string.heating_temp))
                .addDataSource(getTempDescs())
                .label(MyUtils.getTempUintString(HeatingValveControlActivity.this))
                .currentValue(getWheelTempIndex(heatingValveTemp.heat_temp))
                .wheelIndex(0);
        CustomWheelViewHelper.CustomWheelItem ecoWheelItem = CustomWheelViewHelper.buildWheelItem()
                .wheelDesc(getString(R.string.heating_economic_temp) + getString(R.string.heating_temp))
                .addDataSource(getTempDescs())
                .label(MyUtils.getTempUintString(HeatingValveControlActivity.this))
                .currentValue(getWheelTempIndex(heatingValveTemp.economy_temp))
                .wheelIndex(1);
        wheelItemList.add(heatWheelItem);
        wheelItemList.add(ecoWheelItem);

        CustomWheelViewHelper.OnCustomWheelDialogDefaultListener listener = new CustomWheelViewHelper.OnCustomWheelDialogDefaultListener() {

            @Override
            public void onSure(String... values) {
                // The confirmation must carry exactly three values; otherwise nothing is sent.
                if (values == null || values.length != 3) {
                    return;
                }

                // Index back to tenths: (index * step + minimum) * 10, the same value as
                // tempValues[index] * 10 up to rounding.
                heatingValveTemp.heat_temp = (short) ((mSelHeatIndex * HeatingValveStat.HEATING_TEMP_STUP + HeatingValveStat.HEATING_TEMP_MIN) * 10);
                heatingValveTemp.economy_temp = (short) ((mSelEcoIndex * HeatingValveStat.HEATING_TEMP_STUP + HeatingValveStat.HEATING_TEMP_MIN) * 10);
                // This is sent directly, not through cmdHandler.
                int ret = 0;
                // Sent at once rather than through cmdHandler; only the single-handle call's
                // return code is kept, so a group send always leaves ret at 0.
                if (MyUtils.isArrayEmpty(mGroupHandles)) {
                    ret = CLib.ClHeatingValveTempCtrl(handle, heatingValveTemp);
                } else {
                    for (int handleTmp : mGroupHandles) {
                        CLib.ClHeatingValveTempCtrl(handleTmp, heatingValveTemp);
                    }
                }
                // The weekly list is redrawn only on a zero return, since its rows show the hot
                // and economy temperatures.
                if (ret != 0) {
                    Log.Activity.d("ClHeatingValveTempCtrl is failed, ret = " + ret);
                } else {
                    mDataAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onScrollFinish(CustomWheelViewHelper.CustomWheelViewDialogAttach wheelViewDialogAttach, int wheelIndex, String value, int selectedIndex) {
                if (wheelIndex == 0) {
                    mSelHeatIndex = selectedIndex;
                } else if (wheelIndex == 1) {
                    mSelEcoIndex = selectedIndex;
                }
            }
        };


        CustomWheelViewHelper.showCustomWheelDialog(this, getString(R.string.heating_temp_set),
                wheelItemList, listener);

    }

    /**
     * Display strings for every tempValues entry without the min and max label substitution, used
     * as the wheel data in the set-point dialog.
     */
    public ArrayList<String> getTempDescs() {
        ArrayList<String> tempS = new ArrayList<String>();
        for (int i = 0; i < tempValues.length; i++) {
            tempS.add("" + MyUtils.getDisplayTemp(this, tempValues[i]));
        }
        return tempS;
    }
    // ///////////////////////////////////////////////////////////////////////////
    //
    // 分时执行加热所用的类
    //
    // /////////////////////////////////////////////////////////////////////////

    public class SetTempDataAdapter extends BaseAdapter {

        /**
         * One row per entry of day_period; no rows until a HeatingValue with periods has been
         * loaded.
         */
        @Override
        public int getCount() {
            return heatingValue != null && heatingValue.day_period != null ? heatingValue.day_period.length : 0;
        }

        @Override
        public Object getItem(int postion) {
            return heatingValue != null && heatingValue.day_period != null ? heatingValue.day_period[postion] : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses the holder stored in the row's tag, fills title and period texts, and rebinds the
         * click so a recycled row opens the menu for its new position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TempItemHodler hodler = null;
            if (convertView != null) {
                hodler = (TempItemHodler) convertView.getTag();
            } else {
                hodler = new TempItemHodler(parent);
                convertView = hodler.itemRoot;
                convertView.setTag(hodler);
            }

            // 数据显示
            HeatingValveDayPeriod period = null;
            if (heatingValue != null && heatingValue.day_period != null) {
                period = heatingValue.day_period[position];
            }

            // Row titles come from week_array by position, so that array must have at least as
            // many entries as day_period.
            hodler.title.setText(getResources().getStringArray(R.array.week_array)[position]);
            if (period != null) {
                hodler.itemTime1.setText(period.getHotTimePeriod1Desc(false));
                hodler.itemTime2.setText(period.getEconomicTimePeriod1Desc(false));
                hodler.itemTime3.setText(period.getHotTimePeriod2Desc(false));
                hodler.itemTime4.setText(period.getEconomicTimePeriod2Desc(false));
                hodler.itemTime5.setText(period.getHotTimePeriod3Desc(false));
                // Every row shows the same hot and economy temperatures taken from the current
                // status.
                hodler.itemValue.setText(heatingValveStat.getHotEconTemp(HeatingValveControlActivity.this));
            }

            // 设置点击事件
            hodler.setBarOnclickListenre(position);

            return convertView;
        }

        /**
         * View holder for one weekday row, inflated once and kept in the row's tag.
         */
        private class TempItemHodler {
            public View itemRoot;
            public LinearLayout itemContent; // item的内容布局
            public TextView title; // item的title
            public TextView itemTime1; // item的时间段1
            public TextView itemTime2; // item显示的温度
            public TextView itemTime3; // item显示的温度
            public TextView itemTime4; // item显示的温度
            public TextView itemTime5; // item显示的温度
            public TextView itemValue; // item显示的温度

            /**
             * Inflated against the parent without attaching, as ListView requires for adapter
             * rows.
             */
            public TempItemHodler(ViewGroup root) {
                itemRoot = LayoutInflater.from(root.getContext()).
                        inflate(R.layout.liststyle_heating_data_temp_set, root, false);
                itemContent = (LinearLayout) subFindViewById(R.id.item_content, itemRoot);
                title = (TextView) subFindViewById(R.id.item_title, itemRoot);
                itemValue = (TextView) subFindViewById(R.id.item_value, itemRoot);
                itemTime1 = (TextView) subFindViewById(R.id.item_time_1, itemRoot);
                itemTime2 = (TextView) subFindViewById(R.id.item_time_2, itemRoot);
                itemTime3 = (TextView) subFindViewById(R.id.item_time_3, itemRoot);
                itemTime4 = (TextView) subFindViewById(R.id.item_time_4, itemRoot);
                itemTime5 = (TextView) subFindViewById(R.id.item_time_5, itemRoot);
            }

            /**
             * 给一个选项注册点击事件
             *
             * @param itemIndex 项的坐标
             */
            private void setBarOnclickListenre(final int itemIndex) {
                // Clicks on the content area, not the whole row, open showSettingDialog for that
                // weekday index.
                itemContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showSettingDialog(itemIndex);
                    }
                });
            }
        }

    }


    // ///////////////////////////////////////////////////////////////////////////
    //
    // 定时器所需方法
    //
    // /////////////////////////////////////////////////////////////////////////
    protected void setTimerValue(int time) {
        // Values above 28800 are capped; 0 becomes 1 so the next tick draws 00:00:00 before the
        // countdown stops.
        mTimerValue = time;

        if (mTimerValue > SHORT_TIME_DICOMP_END) {
            mTimerValue = SHORT_TIME_DICOMP_END;
        } else if (mTimerValue == 0) { // 将隐藏设置为0，设置为1，方便刷新
            mTimerValue = 1;
        }

        // The timer is started on demand and never stopped in this class; the tick handler stops
        // changing the value once it passes zero.
        if (!mCountDownTimer.isRunning()) {
            mCountDownTimer.startSecondTimer();
        }

        Log.Activity.e("fffffffff   -----------mTimerValue = " + mTimerValue);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void addTimerValue(boolean isAnim, final int time) {
        // Zero or negative additions return at once without touching the timer or the display.
        if (time > 0) {
            if (!mCountDownTimer.isRunning()) {
                mCountDownTimer.startSecondTimer();
            }
        } else {
            return;
        }

        // The animated value climbs from 0 to time over one second; each frame shows mTimerValue
        // plus the partial value, and only the final frame adds time to mTimerValue.
        if (isAnim && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ValueAnimator valueAnimator = ValueAnimator.ofInt(time);
            valueAnimator.setDuration(ADD_TIMER_ANIM_DURATION); // 持续时间
            valueAnimator.setInterpolator(new DecelerateInterpolator()); // 减速插效器
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (int) animation.getAnimatedValue();
                    // The final frame clears isAnimAddTime, so the tick handler and
                    // refreshShortCutTimer resume control of the display.
                    if (time == value) {
                        isAnimAddTime = false;
                        mTimerValue += time;
                        Log.Activity.e("ggggggggggggg   0-----------mTimerValue = " + mTimerValue + ",  addValue = " + time);
                    } else {
                        // mTimerValue keeps ticking down during the animation, so the shown sum
                        // already includes elapsed seconds.
                        tvShortCutTimer.setText(buildTimeString(mTimerValue + value));
                    }
                }
            });
            valueAnimator.start();
            // Set right after start(); update callbacks arrive on later frames, so the flag is up
            // before the first one runs.
            isAnimAddTime = true;
        } else {
            // Without animation the addition is immediate and the display waits for the next tick.
            mTimerValue += time;
            Log.Activity.e("ggggggggggggg   1-----------mTimerValue = " + mTimerValue + ",  addValue = " + time);
        }
    }

    /**
     * Shows the countdown only when the stored shortcut targets the opposite of the current power
     * state and is enabled; otherwise the timer area is hidden.
     */
    protected void refreshShortCutTimer(ShortcutPower shortcut_time) {
        int remainTime = 0;
        // True when the set point is above the minimum, the same test the power indicators use.
        boolean isOnoff = !(heatingValveStat.manual_temp <= HeatingValveStat.HEATING_TEMP_MIN * 10);
        // A shortcut whose target state already equals the current state has nothing to count down
        // to, e.g. valve above minimum with onoff true.
        if (shortcut_time == null || shortcut_time.onoff == isOnoff) {
            // 时间转换
            tvShortCutTimer.setText(buildTimeString(0));
            llShortcutTimer.setVisibility(View.INVISIBLE);
        } else {
            // 起始时间无效时取当前时间
            if (shortcut_time.time <= 0) {
                // A missing start time is replaced by local time before the remaining time is
                // computed from it.
                shortcut_time.time = TimeUtils.getLocalTime();
            }
            // 获取当前定时器的剩余时间
            remainTime = shortcut_time.getRemainTime();
            Log.Activity.e("refresh   -----------cutdownTime = " + remainTime + ",  enable = " + shortcut_time.enable);
            // 是否启动了定时器
            if (!shortcut_time.enable) {
                // 关闭
                llShortcutTimer.setVisibility(View.INVISIBLE);
                remainTime = 0; // 时间清零
            } else {
                // 启动
                llShortcutTimer.setVisibility(View.VISIBLE);
            }

            // 保存剩余时间
            remainTime = remainTime >= 0 ? remainTime : 0;

            // While adding time is animating, the device value is not applied, so the animation is
            // not overwritten mid-way.
            if (isAnimAddTime) {
                // 正在动画中
            } else {
                setTimerValue(remainTime);
            }
            // The icon follows the stored target state even when the countdown is disabled.
            setTimerOnOffIc(shortcut_time.onoff);
        }
    }

    /**
     * 定时 开按钮监听
     */

    protected void clickTime(boolean clickOnoff, ShortcutPower shortCutTime) {
        // Presses during the add animation are dropped, so mTimerValue is never changed by two
        // animations at once.
        if (isAnimAddTime) {
            return;
        }

        // The flag is inverted here because caculateAddTime compares its argument with onoff using
        // !=, so stepping applies exactly when an enabled shortcut already targets clickOnoff.
        // Example: enabled, same direction, 6000 s left gives 3600, a 9600 s countdown.
        int addTime = caculateAddTime(!clickOnoff, shortCutTime);
        Log.Activity.e("ttttttttttttttttttt   --- AddTime = " + addTime);

        // The running countdown is kept as the base only when the timer is enabled and its stored
        // onoff equals clickOnoff. In every other case the new countdown is 0 + addTime.
        if (clickOnoff == shortCutTime.onoff && shortCutTime.enable) {

        } else {// 清空不增加
            mTimerValue = 0;
        }
        // 最新的时间
        int cutdownTime = getCurrentCutDownTime(addTime);
        Log.Activity.e("ttttttttttttttttttt   --- mTimerValue = " + mTimerValue);
        Log.Activity.e("ttttttttttttttttttt   --- retainTime = " + cutdownTime);

        // 是否启动
        boolean enable = addTime != 0;

        // The old shortcut fields are kept so a failed send can restore them with reset.
        boolean oldOnoff = shortCutTime.onoff;
        int oldStarttTime = shortCutTime.time;
        int oldCutTime = shortCutTime.remain_time;
        boolean oldEneble = shortCutTime.enable;

        // The shortcut is updated before sending; an addTime of 0 turns the request into a
        // disable.
        shortCutTime.setRemainTime(cutdownTime);
        shortCutTime.enable = enable;
        shortCutTime.onoff = clickOnoff;

        int ret = 0;
        // Sends the remaining time as read back from the shortcut after setRemainTime.
        ret = sendShortCutPowerCommd(shortCutTime.enable, shortCutTime.onoff, shortCutTime.getRemainTime());
        if (ret != 0) {
            // Any non-zero return restores all four fields, leaving the screen as it was.
            shortCutTime.reset(oldEneble, oldOnoff, oldStarttTime, oldCutTime);
        } else {
            if (enable) {
                // When the target direction changed, the countdown restarts from setTimerValue(0)
                // before the animated addition.
                if (oldOnoff == !clickOnoff) { // 新增加的话清理
                    setTimerValue(0);
                }
                // Animated addition of the step, after which the timer area is made visible.
                addTimerValue(true, addTime);
                llShortcutTimer.setVisibility(View.VISIBLE);
            } else {
                setTimerValue(0);
                llShortcutTimer.setVisibility(View.INVISIBLE);
            }
            // 设置开关
            setTimerOnOffIc(clickOnoff);
        }
    }

    /**
     * 获得对应类型设备的点击倒计时的增加值
     *
     * @param shortCutTime
     * @return
     */
    protected int caculateAddTime(boolean clickOnoff, @NonNull ShortcutPower shortCutTime) {
        // Starts with 1800 s; larger steps apply only when an enabled shortcut already targets the
        // requested state.
        int addTime = SHORT_TIME_INTERVAL_LIT;// 默认增加半小时

        // A missing start time is set to local time so getRemainTime has a base.
        if (shortCutTime.time <= 0) {
            shortCutTime.time = TimeUtils.getLocalTime();
        }

        int cutdownTime = shortCutTime.getRemainTime();
        // clickOnoff here is the inverted value from clickTime, so this test means the running
        // shortcut targets the pressed direction.
        if (shortCutTime.enable && shortCutTime.onoff != clickOnoff) {
            // 大于7:59 当前倒计时已经接近满了不可增加
            if (cutdownTime >= SHORT_TIME_DICOMP_CALCULATE_END) {
                // At or above 28740 s nothing is added, which makes clickTime send a disable.
                // Example: 28750 s left gives 0.
                addTime = 0;
            } else if (cutdownTime > SHORT_TIME_DICOMP_TOP) {
                // Above 7 h the step fills up to exactly 8 h, e.g. 26000 s left gives 2800.
                addTime = SHORT_TIME_DICOMP_END - cutdownTime; // 小于8小时 累加到8小时
            } else if (cutdownTime >= SHORT_TIME_DICOMP_CENTER) {
                // From 1.5 h up to 7 h each press adds one hour; below 5400 s the default 1800
                // stays.
                addTime = SHORT_TIME_INTERVAL_LARG; // 不小于1.5小时 累加 1小时
            }
        }

        return addTime;
    }

    /**
     * 获得当前倒计时时长
     *
     * @param addTime
     * @return
     */
    protected int getCurrentCutDownTime(int addTime) {
        // 当前倒计时 + 点击增加值
        return mTimerValue + addTime;
    }

    /**
     * The shortcut icon shows the target state: the on image for true, the off image for false.
     */
    protected void setTimerOnOffIc(boolean onoff) {
        int imgRes;
        if (onoff) {
            imgRes = R.drawable.tcm_ctrl_timer_on;
        } else {
            imgRes = R.drawable.tcm_ctrl_timer_off;
        }

        imvShortcutTimer.setImageResource(imgRes);
    }

    /**
     * Same single or group routing as sendCmd; only the single-handle return code is reported, and
     * a group always yields 0.
     */
    protected int sendShortCutPowerCommd(boolean enable, boolean onoff, int cutdownTime) {
        int ret = 0;
        if (MyUtils.isArrayEmpty(mGroupHandles)) {
            ret = CLib.ClRfCommSetShortcutOnoff(handle, enable, onoff, cutdownTime);
        } else {
            for (int handleTmp : mGroupHandles) {
                CLib.ClRfCommSetShortcutOnoff(handleTmp, enable, onoff, cutdownTime);
            }
        }
        return ret;
    }

    /**
     * One-entry menu that opens the device info page for the current object.
     */
    private void initMoreMenu() {
        List<MoreMenuData> datas = new ArrayList<>();
        datas.add(new MoreMenuData(R.drawable.img_rf_heating, getString(R.string.dev_info_title)));
        setMoreMenu(true, datas, new CustomDialogInterface.OnClickListener() {
            @Override
            public void onClick(CustomDialogInterface dialog, int position, CharSequence text) {
                if (text.equals(getString(R.string.dev_info_title))) {
                    if (obj != null) {
                        DevInfo devInfo = new DevInfo();
                        devInfo.is_slave = true;
                        devInfo.sn = obj.sn;
                        devInfo.handle = obj.handle;
                        // Nickname falls back to the serial number as text when the object has no
                        // name.
                        devInfo.nickname = TextUtils.isEmpty(obj.name) ? String.valueOf(obj.sn) : obj.name;
                        devInfo.sub_type = obj.dev_info.sub_type;
                        UIHelper.showEPlugDevInfoPage(HeatingValveControlActivity.this, devInfo);
                    }
                }
            }
        });
    }
}
