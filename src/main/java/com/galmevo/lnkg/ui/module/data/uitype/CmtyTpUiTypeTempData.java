/*
 * Temperature row whose choices are shown on a scroll wheel. The wheel works in indices while the
 * data stores mapped values. Each bind turns the stored value into an index with getMapIdxByValue,
 * and each wheel change turns the new index back into a value with getMapValueByIdx before saving
 * it. The wheel labels come from a lazily built array of Fahrenheit descriptions of the map
 * values.
 */
package com.galmevo.lnkg.ui.module.data.uitype;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.lnkg.R;
import com.galmevo.view.custom.CustomWheelView;

public class CmtyTpUiTypeTempData extends CmtyTpBaseUiTypeMapValueData {
    private static final int UNIT_TYPE_C = 2;
    private static final int UNIT_TYPE_F = 1;
    /** 因为显示可能经过转换，因此需要另行兼容显示 */
    private String[] mWheelValues;

    public CmtyTpUiTypeTempData(BaseFragment bsFragment) {
        super(bsFragment);
    }

    /**
     * Built on the first call that finds map values and reused afterwards; returns null while
     * mMapValues is null. Label i describes mMapValues[i], so the labels line up with the wheel
     * indices.
     */
    @Nullable
    private String[] getWheelValues() {
        if (mWheelValues == null && mMapValues != null) {
            mWheelValues = new String[mMapValues.length];
            for (int i = 0; i < mMapValues.length; i ++) {
                mWheelValues[i] = UiUtils.TempHum.getFahTempDesc(mMapValues[i]);
            }
        }
        return mWheelValues;
    }

    @Override
    public int getLayoutId() {
        return R.layout.lnkg_item_tp_ui_type_temp;
    }

    public static class CmtyTpUiTypeTempHolder extends CmtyTpBaseUiTypeHolder<CmtyTpUiTypeTempData> implements CustomWheelView.OnValueChangeListener{
        private TextView mTvDesc = findViewById(R.id.cmty_tp_item_ui_type_desc);
        private CustomWheelView mWheelView = findViewById(R.id.cmty_tp_item_ui_type_wheel);

        public CmtyTpUiTypeTempHolder(View itemView) {
            super(itemView);

            // 设置显示
            mWheelView.setNormalTextColor(mMainColor);
            mWheelView.setWrapSelectorWheel(false);// 强制不能循环
            mWheelView.setMiddSignEnable(true);

            mWheelView.setOnValueChangedListener(this);
        }

        @Override
        public void onBindView(CmtyTpUiTypeTempData data, int position) {
            super.onBindView(data, position);

            mWheelView.setDisplayedValues(data.getWheelValues());
            mWheelView.setValue(data.getMapIdxByValue(data.getValue()[0]));
            // The label is read back from the wheel so it matches the entry the wheel actually
            // shows.
            mTvDesc.setText(mWheelView.getContentValue());
        }

        @Override
        public void onValueChange(CustomWheelView wheel, int oldVal, int newVal) {
            // The label follows the wheel even when no data is bound; only the saved value depends
            // on the bound data.
            mTvDesc.setText(wheel.getContentValue());

            CmtyTpUiTypeTempData data = getBindData();
            if (data != null) {
                data.setValue(data.getMapValueByIdx(newVal));
            }
        }
    }
}
