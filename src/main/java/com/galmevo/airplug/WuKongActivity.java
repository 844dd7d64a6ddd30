/*
 * Drives the air-conditioner companion through the shared temperature panel base class. It
 * supplies six grid buttons with their content and click actions, the mode colors, the temperature
 * range check and the wheel handler. State lives in the cached DevInfo and AirPlug: each command
 * writes the new value into AirPlug, then sends it, and refreshUI redraws from those cached
 * fields. Timer and curve open other pages even when the device is offline; the other buttons need
 * the device online, and all but power also need it switched on.
 */
package com.galmevo.airplug;

import android.content.Intent;

import com.ixnezo.clib.AirPlug;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.common.tcm.CirclePanel;
import com.galmevo.common.tcm.TempCtrlPanelActivity;

/**
 * 悟空(空调伴侣)控制页：开关机、模式、温度加减与温度滑条，
 * 另有定时页与温度曲线页的入口
 */
public class WuKongActivity extends TempCtrlPanelActivity {
    /** 按钮位置 */
    private static final int GRID_TIMER = 0, GRID_POWER = 1, GRID_MODE = 2, GRID_TEMP_DOWN = 3,
            GRID_TEMP_UP = 4, GRID_CURVE = 5;
    /** 模式对应的面板颜色组：0关机,1制冷,2制热,3除湿,4自动,5送风 */
    private static final int COLOR_IDX_COLD = 1, COLOR_IDX_HOT = 2, COLOR_IDX_HUM = 3,
            COLOR_IDX_AUTO = 4, COLOR_IDX_WIND = 5;

    /**
     * Kept from the last lookup that found a device; a later failed lookup doesn't clear it.
     */
    private DevInfo mDev;
    private AirPlug mAirPlug;

    /**
     * Returns true once an AirPlug has ever been found, because mAirPlug keeps its previous value
     * when the device or its airPlug is missing.
     */
    @Override
    protected boolean initOrRefreshDevData() {
        DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser);
        if (dev != null) {
            mDev = dev;
            if (dev.airPlug != null) {
                mAirPlug = dev.airPlug;
            }
        }
        return mAirPlug != null;
    }

    /**
     * Reads the cached device, which is refreshed only in initOrRefreshDevData, and requires an
     * AirPlug to be present.
     */
    private boolean isOnline() {
        return mDev != null && mDev.is_online && mAirPlug != null;
    }

    @Override
    protected GridItemData buildGridData(final int index) {
        return new GridItemData() {
            @Override
            public boolean isEnabled() {
                // Timer, power and curve stay usable while the unit is off; the mode and
                // temperature buttons are grayed out until it is on.
                if (index == GRID_POWER || index == GRID_TIMER || index == GRID_CURVE) {
                    return true;
                }
                return mAirPlug != null && mAirPlug.onoff;
            }

            @Override
            public int getColor() {
                return isEnabled() ? mDispPanelBackgroudColor : mGridItemUnabledColor;
            }

            @Override
            public Object getContent() {
                switch (index) {
                    case GRID_TIMER:
                        return R.drawable.tcm_ctrl_timer;
                    case GRID_POWER:
                        return R.drawable.tcm_ctrl_power;
                    case GRID_MODE:
                        return R.drawable.tcm_ctrl_mode;
                    case GRID_TEMP_DOWN:
                        return "-";
                    case GRID_TEMP_UP:
                        return "+";
                    // Any index not listed above, including GRID_CURVE, shows the curve title
                    // text.
                    default:
                        return getString(R.string.curve_title);
                }
            }
        };
    }

    @Override
    protected void gridItemClick(int index) {
        if (index == GRID_TIMER) {
            Intent intent = new Intent(this, SmartSocketTimerListActivity.class);
            intent.putExtra("handle", handle);
            startActivity(intent);
            return;
        }
        if (index == GRID_CURVE) {
            UIHelper.showAirplugCurve(this, handle);
            return;
        }
        // Timer and curve are handled before this check, so they still open while the device is
        // offline.
        if (!isOnline()) {
            AlertToast.showAlertCenter(this, getString(R.string.sys_dev_offline));
            return;
        }
        if (index == GRID_POWER) {
            // The sound chosen depends on the state before the toggle. The flag is then flipped
            // locally, and the new state is sent.
            soundUtls.playSound(mAirPlug.onoff ? 2 : 3);
            mAirPlug.onoff = !mAirPlug.onoff;
            mAirPlug.SaAirCtrlPower(this, mAirPlug.onoff);
        } else {
            // Mode and temperature clicks are ignored without a message while the unit is off.
            if (!mAirPlug.onoff) {
                return;
            }
            soundUtls.playSound(1);
            // The mode advances by one and wraps to 0 after MODE_HOT, giving the cycle in the
            // comment below.
            if (index == GRID_MODE) {
                // 自动→制冷→除湿→送风→制热→自动
                mAirPlug.mode = (byte) ((mAirPlug.mode + 1) % (AirPlug.MODE_HOT + 1));
                mAirPlug.SaAirCtrlMode(this, mAirPlug.mode);
            } else {
                // Steps from the clamped current temperature. Example: at TEMP_MAX, + gives
                // TEMP_MAX + 1, and the click is dropped with no command.
                int temp = getTmcTemp() + (index == GRID_TEMP_UP ? 1 : -1);
                if (temp < TEMP_MIN || temp > TEMP_MAX) {
                    return;
                }
                mAirPlug.temp = (byte) temp;
                mAirPlug.SaAirCtrlTemp(this, mAirPlug.temp);
            }
        }
        // Reached only after a command was sent, because each early return above skips it.
        userClickSendCmdEvent();
        refreshUI();
    }

    /**
     * Sends nothing and reports -1 to the base class on every call.
     */
    @Override
    protected int sendShortCutPowerCommd(boolean enable, boolean onOff, int time) {
        // 悟空的定时在定时页中设置
        return -1;
    }

    @Override
    protected void refreshUI() {
        if (mAirPlug == null) {
            return;
        }
        refreshAttr(mAirPlug.temp_humidity, mAirPlug.room_temp);
        refreshCurTemp(mAirPlug.onoff);
        refreshCurMode(mAirPlug.onoff, mAirPlug.mode);
        // The offline text is always set, but it shows only while the device isn't online, through
        // the visibility call below.
        setDispContentTxt(getString(R.string.sys_dev_offline), CirclePanel.SF_CONTENT_POSTION_BOTTOM_RIGHT);
        mCirclePanel.setContentVisibility(!isOnline(), CirclePanel.SF_CONTENT_POSTION_BOTTOM_RIGHT);
        // The base redraw runs last, after the fields above have been set.
        super.refreshUI();
    }

    @Override
    protected int getModeColorsIdx(int mode) {
        // Any mode not listed, including cold, uses the cold color group.
        switch (mode) {
            case AirPlug.MODE_AUTO:
                return COLOR_IDX_AUTO;
            case AirPlug.MODE_HUMIDITY:
                return COLOR_IDX_HUM;
            case AirPlug.MODE_WIND:
                return COLOR_IDX_WIND;
            case AirPlug.MODE_HOT:
                return COLOR_IDX_HOT;
            default:
                return COLOR_IDX_COLD;
        }
    }

    @Override
    protected int getTmcTemp() {
        // Falls back to TEMP_MIN when there is no AirPlug or the stored value is out of range, so
        // the panel always gets a value within the range.
        int temp = mAirPlug == null ? TEMP_MIN : mAirPlug.temp;
        return temp >= TEMP_MIN && temp <= TEMP_MAX ? temp : TEMP_MIN;
    }

    @Override
    protected boolean enableAdjustTempMode(byte mode) {
        // 送风与除湿不调温
        return mode != AirPlug.MODE_WIND && mode != AirPlug.MODE_HUMIDITY;
    }

    @Override
    protected boolean isNeedShowHumidity() {
        return true;
    }

    @Override
    protected boolean isNeedShowWheel() {
        return true;
    }

    @Override
    protected boolean sendWheelChangeValue(int value) {
        // Returns false without sending when the device is offline or switched off; otherwise it
        // stores the value, sends it and redraws only the temperature.
        if (!isOnline() || !mAirPlug.onoff) {
            return false;
        }
        mAirPlug.temp = (byte) value;
        mAirPlug.SaAirCtrlTemp(this, mAirPlug.temp);
        userClickSendCmdEvent();
        refreshCurTemp(true);
        return true;
    }
}
