/*
 * Reuses the shared sensor control panel, swapping in the gas alarm image, name and animation
 * background, and keeps the battery indicator hidden.
 */
package com.galmevo.gassensor.ui;

import android.graphics.BitmapFactory;
import android.view.View;

import com.galmevo.gassensor.R;
import com.galmevo.hmsensor.ui.HmSensorControlFragment;

public class GasSensorControlFragment extends HmSensorControlFragment {

    @Override
    protected void initView() {
        // Runs the base setup first; the image, name and animation view below then get their
        // gas-specific values.
        super.initView();
        mAnimBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gasr_img_alarm_anim);
        mSensorName = getString(R.string.gasr_ctrl_alarm_desc);
        mCfvAlarmAnim.initFlowView(mAnimBitmap, 2);
        mCfvAlarmAnim.initGasInnerImg(R.drawable.gasr_img_alarm_anim_bg);
    }

    /**
     * INVISIBLE hides the battery view but keeps its layout space.
     */
    @Override
    protected void refreshUiBattery() {
        // 可燃气体也没有电量 - -
        mSbvBattery.setVisibility(View.INVISIBLE);
    }
}
