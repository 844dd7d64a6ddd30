/*
 * Control panel for the immersion sensor. It reuses the base sensor control screen, and this class
 * supplies its own layout and the alarm texts and animation state shown in the circle.
 */
package com.galmevo.immersionsensor.ui;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.hmsensor.ui.HmSensorControlFragment;
import com.galmevo.immersionsensor.R;

/**
 * @desc 浸水传感器 控制界面
 */
public class ImsnControlFragment extends HmSensorControlFragment {

    @Override
    protected void refreshUiCircleAlarm() {
        if (mHmSensorSlave == null) {
            return ;
        }
        int stringId;
        boolean isRunning = mHmSensorSlave.getAlarmState();
        String title = "";
        String desc = "";
        // Demo mode always shows the alarm text and forces the animation on, whatever the slave
        // reports.
        if (mIsAlarmDemo) {
            title = ThemeManager.getString(R.string.hmsr_ctrl_alarm);
            desc = ThemeManager.getString(R.string.imsn_alarm_alarm_desc);
            isRunning = true;
        } else {
            if (isRunning) {
                title = ThemeManager.getString(R.string.hmsr_ctrl_alarm);
                stringId = R.string.imsn_alarm_alarm_desc;
            } else {
                title = ThemeManager.getString(R.string.hmsr_ctrl_guarded);
                stringId = R.string.imsn_alarm_safe_desc;
            }
            desc = ThemeManager.getString(stringId);
        }
        mTvAlarmTitle.setText(title);
        mTvAlarmMsg1.setText(desc);

        // 报警动画
        if (isRunning != mCfvAlarmAnim.getStatus()) {
            mCfvAlarmAnim.setStatus(isRunning);
            mCfvAlarmAnim.setFlowStatus(isRunning);
        }
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.imsn_control_fragment);
    }
}
