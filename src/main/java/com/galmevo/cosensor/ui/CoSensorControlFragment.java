/*
 * Runs the inherited view setup, then points the alarm animation at the CO sensor's own bitmap and
 * name and starts the flow view with that bitmap at 0.
 */
package com.galmevo.cosensor.ui;

import android.graphics.BitmapFactory;

import com.galmevo.cosensor.R;
import com.galmevo.hmsensor.ui.HmSensorControlFragment;

public class CoSensorControlFragment extends HmSensorControlFragment {

    @Override
    protected void initView() {
        super.initView();
        mAnimBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.cosr_img_alarm_anim);
        mSensorName = getStringSafely(R.string.cosr_ctrl_alarm_desc);
        mCfvAlarmAnim.initFlowView(mAnimBitmap, 0);
    }
}
