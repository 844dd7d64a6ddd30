/*
 * Control panel for the smoke sensor, swapping in its own alarm animation image and description
 * text.
 */
package com.galmevo.smokesensor.ui;

import android.graphics.BitmapFactory;

import com.galmevo.hmsensor.ui.HmSensorControlFragment;
import com.galmevo.smokesensor.R;

public class SmokeSensorControlFragment extends HmSensorControlFragment {

    @Override
    protected void initView() {
        super.initView();

        // Must run after super.initView so that these values replace whatever the parent set.
        mAnimBitmap= BitmapFactory.decodeResource(getResources(), R.drawable.smok_img_alarm_anim);

        mSensorName = getStringSafely(R.string.smok_ctrl_alarm_desc);
        mCfvAlarmAnim.initFlowView(mAnimBitmap, 1);
    }
}
