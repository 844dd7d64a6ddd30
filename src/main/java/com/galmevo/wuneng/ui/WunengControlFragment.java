/*
 * Shows a power checkbox and a line for the next timer point of the device found through mHandle,
 * and sends a power command when the checkbox is tapped. initDatas resolves the device, and the
 * forced refresh goes ahead only when that lookup succeeds. refreshPageUi then copies the device's
 * power state and next timer point into the views. While the page is resumed, kit events for the
 * handle force refreshes, and a failed command also forces one to undo the checkbox.
 */
package com.galmevo.wuneng.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.timer.TimerInterface;
import com.galmevo.timer.data.ClibTimerExecPoint;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wuneng.R;
import com.galmevo.wuneng.dev.WunengDev;

@Deprecated
public class WunengControlFragment extends BaseFragment implements View.OnClickListener,
        KitEventHandler {
    private CheckBox mChbPower = null;
    private TextView mTxtTimer = null;

    // 无能设备
    private WunengDev mWunnegDev = null;

    @Override
    protected boolean initDatas() {
        // Returns false when the handle resolves to no device or to another device type, and
        // leaves mWunnegDev as it was.
        BaseDev apiDev = UiShareData.sApiFactory.getDev(mHandle);
        if (null != apiDev && apiDev instanceof WunengDev) {
            mWunnegDev = (WunengDev) apiDev;
            return true;
        }
        return false;
    }

    @Override
    protected void initField() {
        mCtrlBarHelper.clearLeftAdded();
        mCtrlBarHelper.setVisibility(false);
    }

    @Override
    protected void initView() {
        mChbPower = (CheckBox) findViewById(R.id.wuneng_chb_power);
        mTxtTimer = (TextView) findViewById(R.id.wuneng_txt_timer);

        mChbPower.setEnabled(true);
        mChbPower.setOnClickListener(this);
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.wung_control_fragment);
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();

        mChbPower.setEnabled(true);
        mChbPower.setChecked(mWunnegDev.isPowerOn());

        // With no timer interface, the timer text's visibility is left unchanged.
        TimerInterface timer = mWunnegDev.getTimerInterface();
        if (timer != null) {
            ClibTimerExecPoint execTimer;
            // When powered on it shows the next off point, and when powered off the next on point,
            // so the line always describes the next change of state.
            if (mWunnegDev.isPowerOn()) {
                execTimer = timer.nextOffTime();
            } else {
                execTimer = timer.nextOnTime();
            }

            if (execTimer != null && execTimer.isValid()) {
                // 拼接定时字符串
                StringBuilder builder = new StringBuilder();
                // Day 1 gets the "tomorrow" string, larger values get a weekday name, and 0 gets
                // no prefix. Example: day 1, exec time 08:00 and power on give "<tomorrow> 08:00
                // <off>"; day 0 gives " 08:00 <off>" with a leading space.
                if (execTimer.getDay() == 1) {
                    builder.append(ThemeManager.getString(R.string.cmtm_tomorrow));
                } else if (execTimer.getDay() > 1) {
                    builder.append(UiUtils.TimeEnh.getWeekNextDay(execTimer.getDay()));
                }
                builder.append(" ").append(execTimer.getExecTime())
                        .append(" ").append(ThemeManager.getString(mWunnegDev.isPowerOn() ?
                                R.string.wung_device_off : R.string.wung_device_on));
                mTxtTimer.setText(builder.toString());

                mTxtTimer.setVisibility(View.VISIBLE);
            } else {
                mTxtTimer.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void refreshPageUi(boolean isForced) {
        // The device is resolved again first, so a refresh after the device is gone is skipped
        // instead of being drawn from a stale object.
        if (initDatas()) {
            super.refreshPageUi(isForced);
        }
    }


    @Override
    public void onClick(View v) {
        // The checkbox has already toggled by the time this listener runs, so isChecked is the
        // requested new state.
        doPowerCmd(mChbPower.isChecked());
        CommSoundHelper.getInstance().playSound(7);
    }

    private void doPowerCmd(boolean checked) {
        if (null == mWunnegDev) {
            return;
        }
        int ret = mWunnegDev.ctrlPower(checked);
        // Zero from ctrlPower counts as success; any other value forces a refresh that sets the
        // checkbox back to the device's reported state.
        if (0 == ret) {
            Toast.makeText(getContext(), "控制成功！！", Toast.LENGTH_SHORT).show();
        } else {
            // 失败恢复页面
            refreshPageUi(true);
        }
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
    }

    @Override
    public void onKitEventReceived(int orgType, int what, int obj) {
        UiUtils.Dev.logKitEvent(this, orgType, what, obj);
        // Only obj values 1 to 4 force a refresh; orgType and what are logged but take no part in
        // the decision.
        switch (obj) {
            case 1:
            case 2:
            case 3:
            case 4:
                refreshPageUi(true);
                break;
            default:
                break;
        }
    }
}
