/*
 * Drives a control panel for one RF light, picked by the handle passed in the launch extras.
 * refreshDevInfo looks the device up through UserManager and keeps references to its RfYlLightInfo
 * and to the lamp state object inside it. Panel callbacks write the wanted values into that state
 * and call cmdHandler.onHappened; the CommCmdHandler then calls doSendCmd, which pushes the state
 * to the single handle or to every group handle. Device callbacks and onResume trigger refreshes
 * that re-read the state and redraw through refreshUI. After each successful send,
 * refreshPanelEnable stays false for 30 seconds so refreshUI leaves the mode display alone.
 */
package com.galmevo.rf.soundlight;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFLightState;
import com.ixnezo.clib.RfYlLightInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.CommCmdHandler;

/**
 * 通灯操作面板
 */
public class LampPanelActivity extends BaseActivity {

    // final
    private final byte COLD_MODE_WARMLIGHT = 4;
    /**
     * Cold mode codes returned by getColdModeByModeId; getModeIdByColdMode maps the same 1, 2 and
     * 4 back to mode ids 9, 10 and 11.
     */
    private final byte COLD_MODE_WHITELIGHT = 2;
    private final byte COLD_MODE_COLDLIGHT = 1;

    // Clib
    public static int rgbLight = 0xff;
    private DevInfo devInfo = null;
    /**
     * Points at mRfYlLightInfo.lamp_stat; the UI handlers edit it directly and doSendCmd sends
     * from it. Once set it is never cleared.
     */
    private RFLightState light = null;
    private RfYlLightInfo mRfYlLightInfo;

    private Bundle Extras = null;
    private int handle = 0;

    // View
    private LampPanelView mLampPanelView = null;
    private Drawable nightDrawable;
    private Drawable lightDrawable;

    private SoundUtls soundUtls = null;

    private boolean refreshPanelEnable = true;
    /**
     * Milliseconds, handed to cmdHandler.setCmdDelayMs in onCreate.
     */
    private int sendSpace = 600; // 发送命令间隔

    private CommCmdHandler cmdHandler = new CommCmdHandler() {
        // Redraws only when lamp state is known; because light is never reset, refreshDevInfo
        // stays true after its first success.
        @Override
        public void doRefresh() {
            if (refreshDevInfo()) {
                refreshUI();
            }
        }

        // Both the first and the last notification send, and their arguments go unused: doSendCmd
        // sends whatever light holds at that moment, so the last call carries the latest user
        // value.
        @Override
        public void doFirst(int mode, Object cmd) {
            doSendCmd(mode);
        }

        @Override
        public void doLast(int mode, Object cmd) {
            doSendCmd(mode);
        }
    };

    private void doSendCmd(int mode) {
        // Without group handles one command goes to this device, and a nonzero result is shown and
        // returns before the refresh pause starts; for a group each handle gets a command, results
        // go unchecked, and the pause always starts.
        if (MyUtils.isArrayEmpty(mGroupHandles)) {
            int rs = mRfYlLightInfo.ClRfYlLightLampCtrl(handle);
            if (rs != 0) {
                CLib.showRSErro(getBaseContext(), rs);
                return;
            }
        } else {
            for (int handleItem : mGroupHandles) {
                mRfYlLightInfo.ClRfYlLightLampCtrl(handleItem);
                Log.Activity.d("DEBUG handleItem = " + handleItem);
            }
        }
        // Suspends mode refresh in refreshUI. Removing the pending runnable first restarts the
        // 30000 ms window on every send, so an earlier send's timer cannot end it early.
        refreshPanelEnable = false;
        handler.removeCallbacks(runnableRef);
        handler.postDelayed(runnableRef, 30000);
    }

    private Handler handler = new Handler();
    private Runnable runnableRef = new Runnable() {
        @Override
        public void run() {
            refreshPanelEnable = true;
        }
    };

    /**
     * Maps panel mode ids 9, 10 and 11 to the cold, white and warm codes 1, 2 and 4; any other id,
     * or no lamp state yet, gives 0.
     */
    private int getColdModeByModeId(int modeId) {
        int ret = 0;
        if (light != null) {
            switch (modeId) {
                case 9:
                    ret = COLD_MODE_COLDLIGHT;
                    break;
                case 10:
                    ret = COLD_MODE_WHITELIGHT;
                    break;
                case 11:
                    ret = COLD_MODE_WARMLIGHT;
                    break;
                default:
                    break;
            }
        }
        return ret;
    }

    private void getExtraData() {
        Extras = getIntent().getExtras();
        if (Extras != null) {
            // Bundle.getInt returns 0 for an absent key, so handle is 0 in that case.
            handle = Extras.getInt("handle");
        }
    }

    /**
     * Inverse of getColdModeByModeId: 4 gives 11, 2 gives 10, 1 gives 9, and anything else gives
     * 0.
     */
    private int getModeIdByColdMode(int coldMode) {
        int modeId = 0;
        if (4 == coldMode) {
            modeId = 11;
        } else if (2 == coldMode) {
            modeId = 10;
        } else if (1 == coldMode) {
            modeId = 9;
        }
        return modeId;
    }

    private void initPanelViewType() {
        lightDrawable = getResources().getDrawable(R.drawable.rf_light_value);
        mLampPanelView.setLeftModeDrawable(lightDrawable);
        nightDrawable = getResources().getDrawable(R.drawable.lede_night_mode);
        mLampPanelView.setRightModeDrawable(nightDrawable);
        mLampPanelView.setMinLightValueOffset(1);
        mLampPanelView.isModeRightHighLight = true;
        // Labels for the three quick-control positions, in cold, white, warm order.
        mLampPanelView.setQuickCtrlDesc(getString(R.string.rf_soundlight_lamp_cold), getString(R.string.rf_soundlight_lamp_white), getString(R.string.rf_soundlight_lamp_warm));
        mLampPanelView.postRefreshView();
    }

    private void initSound() {
        soundUtls = new SoundUtls();
        soundUtls.initLedeSoundPool(this);
        soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
    }

    private void initViewClickListener() {
        mLampPanelView.setOnLightValueChangeListener(new LampPanelView.OnLightValueChangeListener() {
            @Override
            public void onColdLightValueChange(LampPanelView view, int coldLight, boolean isFromUser) {
                // Changes the panel makes itself (isFromUser false) are ignored, so only user
                // input sends a command.
                if (isFromUser) {
                    onClickLightChange(coldLight);
                }
            }

            @Override
            public void onRGBLightValueChange(LampPanelView view, int rgbValue, boolean isFromUser) {
                if (isFromUser) {
                    onClickRgbChange(rgbValue);
                }
            }
        });
        mLampPanelView.setPanelClickListener(new LampPanelView.LightPanelClickListener() {
            @Override
            public void onClickLightMode(LampPanelView view, int modeId) {
                LampPanelActivity.this.onClickLightModel(modeId);
            }

            // Unlike the value-change listener, these handlers ignore isFromUser and act on every
            // call.
            @Override
            public void onChangeCtrlColdValue(LampPanelView view, int percent, boolean isFromUser) {
                LampPanelActivity.this.onClickPickColdValue(percent);
            }

            @Override
            public void onCtrlRGBColor(LampPanelView view, int rgbValue, boolean isFromUser) {
                LampPanelActivity.this.onClickPickRgb(rgbValue);
            }

            @Override
            public void onClickPower(LampPanelView view, int percent) {
                LampPanelActivity.this.onClickPowerSwitch();
            }

            @Override
            public void onClickSwitchPanel(LampPanelView view, int modeId) {
                LampPanelActivity.this.onClikNightMode();
            }

            @Override
            public void onClickPowerLeft(LampPanelView view) {
                // Only flips the panel's inner progress display; no command is sent.
                view.setInnerProgressOpposed();
            }

            @Override
            public void onLightValueChange(LampPanelView view, int percent, boolean isFromUser) {}

            @Override
            public void onClickLeftCenter(LampPanelView view) {}

            @Override
            public void onClickRightCenter(LampPanelView view) {}
        });
    }

    private void onClickLightChange(int coldValue) {
        // An unchanged value returns early, so repeated callbacks at the same position send
        // nothing.
        if (light == null || light.action == coldValue) {
            return;
        }
        light.action = coldValue;
        light.ctrl_mode = 10;
        cmdHandler.onHappened(0, null);
        refreshUI();
    }

    private void onClickLightModel(int modeId) {
        if (light == null) {
            return;
        }

        // 记录切换前色温
        int scaleValue = mLampPanelView.getColdValueScale(modeId);
        // A scale of -1 means the clicked mode has no position on the panel, and the click is
        // ignored. Here modeId is a cold mode code, converted to a device mode id. The two scales
        // swap only their end points: 0 becomes 100, 100 becomes 0, and e.g. 30 stays 30.
        if (-1 != scaleValue) {
            light.modeId = getModeIdByColdMode(modeId);

            // 端点值0与100互换
            if (scaleValue == 0) {
                light.cold = 100;
            } else if (100 == scaleValue) {
                light.cold = 0;
            } else {
                light.cold = scaleValue;
            }
            // Picking a mode also sets action to 100.
            light.action = 100;
            light.ctrl_mode = 10;
            cmdHandler.onHappened(0, null);
            refreshUI();
        }
    }

    private void onClickPickColdValue(int coldValue) {
        if (light == null) {
            return;
        }
        light.cold = coldValue;
        light.ctrl_mode = 10;
        cmdHandler.onHappened(0, null);
        refreshUI();
    }

    private void onClickPickRgb(int rgbColor) {
        if (light == null) {
            return;
        }
        // The colour goes into mRfYlLightInfo rather than light, and no refreshUI follows, unlike
        // the white-light handlers.
        mRfYlLightInfo.setRgb(rgbColor);
        light.ctrl_mode = 11;
        light.modeId = 7;
        cmdHandler.onHappened(0, null);
    }

    private void onClickPowerSwitch() {
        if (light == null) {
            return;
        }
        soundUtls.playSound(1);
        // Asks for the opposite of the current power flag; inner progress visibility then follows
        // whatever light.power holds after setPower.
        mRfYlLightInfo.setPower(!light.power);
        light.ctrl_mode = 13;
        mLampPanelView.setInnerProgressVisible(light.power);
        cmdHandler.onHappened(0, null);
        refreshUI();
    }

    private void onClickRgbChange(int rgb) {
        if (light == null || light.l == rgb) {
            return;
        }
        // rgbLight is static, so every instance sees this value; onCreate and onDestroy reset it
        // to 0xff.
        rgbLight = rgb;
        light.l = rgb;
        light.ctrl_mode = 10;
        light.modeId = 7;
        cmdHandler.onHappened(0, null);
    }

    private void onClikNightMode() {
        // Ignored in RGB mode. If the lamp is off it is powered on first.
        if (light == null || mRfYlLightInfo.isRGBMode()) {
            return;
        }
        if (!light.power) {
            mLampPanelView.setInnerProgressVisible(true);
            mRfYlLightInfo.setPower(true);
        }
        // Keeps the current r, g, b and l and passes fixed values for the remaining three
        // parameters.
        mRfYlLightInfo.setLampValues(light.r, light.g, light.b, light.l, 50, 1, 8);
        light.ctrl_mode = 10;
        cmdHandler.onHappened(0, null);
        refreshUI();
    }

    private void refreshUI() {
        if (light != null) {
            Log.Activity.d("DEBUG " + mRfYlLightInfo.toString());
            mLampPanelView.setPowerStatus(light.power);
            // Inner progress is hidden here when power is off but never shown; the power handlers
            // show it.
            if (!light.power) {
                mLampPanelView.setInnerProgressVisible(false);
            }
            // Mode status and the right drawable are taken from device state only outside the 30 s
            // window after a send; the RGB value and RGB brightness are redrawn every time.
            if (refreshPanelEnable) {
                // 刷新主界面
                mLampPanelView.setRightModeDrawable(nightDrawable);
                mLampPanelView.setModeStatus(mRfYlLightInfo.isRGBMode() ? LampPanelView.MODE_RGB : LampPanelView.MODE_WHITE);
            }
            mLampPanelView.setRgbValue(mRfYlLightInfo.rgb());
            mLampPanelView.setRGBLightValue(light.l);
            mLampPanelView.refreshView();
        }
    }

    @Override
    protected void CallbackHandler(int type, int handle, int param) {
        super.CallbackHandler(type, handle, param);
        // The handle parameter shadows the field, so checkStatus receives the handle carried by
        // the event.
        switch (type) {
            case 1:
            case 2:
            case 3:
            case 11:
                // 状态变化
                refreshDevInfo();
                checkStatus(type, handle, devInfo);
                break;
            case 4:
                // 刷新数据
                cmdHandler.doCmdRefresh();
                checkStatus(type, handle, devInfo);
                break;
            case 1298:
                // 命令发送失败, 重新刷新数据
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
        getExtraData();
        // finish() only schedules closing, so the setup below still runs on this path.
        if (!refreshDevInfo()) {
            AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
            finish();
        }
        rgbLight = 0xff;
        mLampPanelView = new LampPanelView(this);
        setTabImmerseStyle(true);
        setContentView(mLampPanelView);
        setTitleVisibility(false);
        initPanelViewType();
        initViewClickListener();
        initSound();

        // 暂不刷新耗时10s
        cmdHandler.setRefreshDelayMs(10 * 1000);
        // 设置发送命令间隔
        cmdHandler.setCmdDelayMs(sendSpace);
        setStatusErrFullScreenEnabled(true);
        // Tapping the full-screen error status closes the panel.
        setErrStausClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        rgbLight = 0xff;
        if (soundUtls != null) {
            soundUtls.release();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen ends the post-send pause early so the next refresh shows the device's
        // mode; the pending runnable may still fire later and sets the same value.
        refreshPanelEnable = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes at once on return; checkStatus gets type 0 because no device event caused this
        // call.
        cmdHandler.doRefreshNow();
        checkStatus(0, handle, devInfo);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cleanup of cmdHandler runs on every stop, not only on destroy.
        cmdHandler.releaseAll();
    }

    /**
     * devInfo is updated whenever the object has dev_info, but light and mRfYlLightInfo change
     * only for a Slave whose private data is an RfYlLightInfo. Nothing is reset when a lookup
     * fails, so after one success this keeps returning true with the last known state.
     */
    protected boolean refreshDevInfo() {
        // 刷新设备信息
        Obj obj = UserManager.getObjByHandle(handle, isPhoneUser);
        if ((obj != null) && (obj.dev_info != null)) {
            devInfo = obj.dev_info;
            if (obj instanceof Slave) {
                Slave lightSlave = (Slave) obj;
                if (lightSlave != null && lightSlave.rfdev != null && lightSlave.rfdev.dev_priv_data != null
                        && lightSlave.rfdev.dev_priv_data instanceof RfYlLightInfo) {
                    mRfYlLightInfo = (RfYlLightInfo) lightSlave.rfdev.dev_priv_data;
                    light = mRfYlLightInfo.lamp_stat;
                }
            }
        }

        if (light != null) {
            return true;
        }
        return false;
    }

    /**
     * Acts only while powered. Panel mode 1 asks for mode id 10 with ctrl_mode 10, and mode 2 asks
     * for mode id 7 with ctrl_mode 11. Any other mode sends nothing, but it still re-enables mode
     * refresh and redraws.
     */
    public void switchStyle() {
        if (light == null || !light.power) {
            return;
        }

        int mode = mLampPanelView.getModeStatus();
        if (mode == 1) {
            // 普通模式
            light.modeId = 10;
            light.ctrl_mode = 10;
            cmdHandler.onHappened(0, null);
        } else if (mode == 2) {
            // 夜光模式
            light.modeId = 7;
            light.ctrl_mode = 11;
            cmdHandler.onHappened(0, null);
        }
        refreshPanelEnable = true;
        refreshUI();
    }
}
