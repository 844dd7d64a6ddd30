/*
 * Drives the alarm control panel for this sensor by filling in hooks of HmSensorControlFragment.
 * The alarm state read from mHmSensorSlave decides whether the sound plays, whether the stop
 * button shows, and whether the circle animation runs with the alarm text. Each refresh hook
 * returns early while mHmSensorSlave is null.
 */
package com.galmevo.sos.ui;

import android.graphics.BitmapFactory;
import android.view.View;

import com.galmevo.hmsensor.ui.HmSensorControlFragment;
import com.galmevo.sos.R;

public class SosControlFragment extends HmSensorControlFragment {

    @Override
    protected void initView() {
        super.initView();
        mAnimBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sosr_img_alarm_anim);
        mSensorName = getStringSafely(R.string.sosr_ctrl_alarm_desc);
        // The bitmap decoded two lines above is handed to the flow view here, so it must be
        // decoded first.
        mCfvAlarmAnim.initFlowView(mAnimBitmap, 3);
        mIbCheck.setImageResource(R.drawable.sosr_ctrl_ic_alarm_stop);
    }

    @Override
    protected void onClickPause() {
        mCommCmdHandler.onHappened(2, 0);
    }

    @Override
    protected void refreshRemainTimeAndSound() {
        if (mHmSensorSlave == null) {
            return;
        }
        // Only the sound follows the alarm state here; no remaining time is handled.
        if (mHmSensorSlave.getAlarmState()) {
            startAlarmSound();
        } else {
            stopAlarmSound();
        }
    }

    @Override
    protected void refreshUiAlarmPauseButton() {
        if (mHmSensorSlave == null) {
            return;
        }
        mIbCheck.setVisibility(mHmSensorSlave.getAlarmState() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void refreshUiCircleAlarm() {
        if (mHmSensorSlave == null) {
            return;
        }
        boolean isAlarming = mHmSensorSlave.getAlarmState();
        // The demo flag shows the alarm name and animation even when the device is not alarming.
        boolean isShowed = mIsAlarmDemo || isAlarming;
        mTvCenterDesc.setText(isShowed ? mSensorName : getStringSafely(R.string.hmsr_ctrl_safe));
        // The animation calls are made only when the shown state changes, so repeated refreshes
        // with the same state leave it alone.
        if (isShowed != mCfvAlarmAnim.getStatus()) {
            mCfvAlarmAnim.setStatus(isShowed);
            mCfvAlarmAnim.setFlowStatus(isShowed);
        }
    }
}
