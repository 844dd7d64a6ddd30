/*
 * Edits a light-level range with a two-thumb seek bar and keeps the result in currentMin and
 * currentMax. The holder converts the stored values into step units for the bar. When the user
 * drags, the holder converts the bar positions back by multiplying by the step and calls the row's
 * item click listener. onClickItem then reports the pair through invokeSetValue and refreshes the
 * row. Dragging is enabled only while the row is checked.
 */
package com.galmevo.lnkg.ui.data;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.lnkg.R;
import com.galmevo.lnkg.ui.view.DoubleSlideSeekBar;
import com.galmevo.wukit.tools.system.SysUtils;

public class CmtyUiTypeLuminSensorData extends CmtyUiTypeBaseChildData {

    public int rangeMax;

    public int rangeMin;

    public int rangeStep;

    public int currentMin;

    public int currentMax;

    public String unit;

    CmtyUiTypeLuminSensorData(@NonNull BaseFragment fragment) {
        super(fragment);
    }

    /**
     * A positive step is required because the holder divides by rangeStep when it binds. A range
     * that is empty or reversed is rejected as well.
     */
    @Override
    protected boolean checkDataValid() {
        if (SysUtils.Text.isEmpty(title)) {
            return false;
        }
        if (mFragment == null) {
            return false;
        }
        if (rangeMin >= rangeMax) {
            return false;
        }
        if (rangeStep <= 0) {
            return false;
        }
        return true;
    }

    /**
     * Reports the pair in order, minimum first and maximum second.
     */
    @Override
    public void onClickItem(View view) {
        invokeSetValue(currentMin, currentMax);
        notifyDataChanged();
    }

    @Override
    public int getLayoutId() {
        return R.layout.lnkg_item_ui_type_child_lumin_sensor;
    }

    public static class CmtyUiTypeLuminSensorHolder extends CmtyUiTypeBaseChildData.BaseUiTypeChildHolder<CmtyUiTypeLuminSensorData>
            implements DoubleSlideSeekBar.onRangeListener {

        private TextView mTxtMin;
        private TextView mTxtMax;
        private TextView mTxtDesc;
        private DoubleSlideSeekBar mDsbProgress;

        public CmtyUiTypeLuminSensorHolder(View itemView) {
            super(itemView);
            mTxtDesc = findViewById(R.id.txt_recv_item_desc);
            mDsbProgress = findViewById(R.id.dsb_recv_item_progress);
            mDsbProgress.setOnRangeListener(this);
            mTxtMin = findViewById(R.id.txt_recv_item_min);
            mTxtMax = findViewById(R.id.txt_recv_item_max);
        }

        /**
         * The bar works in step units. With rangeMax 1000 and step 10, its maximum is 100. A
         * currentMax of 255 rounds from 25.5 to position 26. The text still shows the unrounded
         * value.
         */
        @Override
        public void onBindView(CmtyUiTypeLuminSensorData data, int layoutPos) {
            super.onBindView(data, layoutPos);
            if (data.checkDataValid()) {
                mTxtMin.setText(String.valueOf(data.rangeMin));
                mTxtMax.setText(String.valueOf(data.rangeMax));
                mDsbProgress.setSlideMaxValue(data.rangeMax / data.rangeStep);
                mDsbProgress.setSlideMinValue(data.rangeMin / data.rangeStep);
                mDsbProgress.setCurrentMaxValue(Math.round(data.currentMax * 1.0f / data.rangeStep));
                mDsbProgress.setCurrentMinValue(Math.round(data.currentMin * 1.0f / data.rangeStep));
                mTxtDesc.setText(ThemeManager.getString(R.string.lnkg_lumin_range_desc_format,
                        data.currentMin, data.currentMax, data.unit));
                // 只有选中状态下才允许拖动
                if (data.checked == CHECK_OK) {
                    mDsbProgress.setEnabled(true);
                } else {
                    mDsbProgress.setEnabled(false);
                }
            }
        }

        /**
         * Converts each thumb position back by rounding and multiplying by the step, so position
         * 26 with step 10 stores 260. Stored values therefore always become multiples of the step.
         * With no data or listener, the drag changes nothing.
         */
        @Override
        public void onRange(float minProgress, float maxProgress) {
            CmtyUiTypeLuminSensorData bindData = getBindData();
            if (bindData == null || bindData.mItemClickListener == null) {
                return;
            }
            bindData.currentMin = Math.round(minProgress) * bindData.rangeStep;
            bindData.currentMax = Math.round(maxProgress) * bindData.rangeStep;
            bindData.mItemClickListener.onItemClick(mDsbProgress, bindData);
        }
    }
}
