/*
 * Row data and holder for a temperature picker wheel. The data gives the range, step, decimal
 * digits, unit, current value and a callback, and the holder turns them into labels for a
 * CustomWheelView. On each bind, the labels and both wheel listeners are rebuilt only when the
 * item count, minimum, step or unit changes; the selected index is then derived from mTemp. Wheel
 * index i maps back to mMinTemp + i * mStepTemp, which goes to the callback both while scrolling
 * and when scrolling finishes, with a flag telling which.
 */
package com.galmevo.commonaircon.ui.holder;

import android.text.TextUtils;
import android.view.View;

import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.commonaircon.R;
import com.galmevo.view.custom.CustomWheelView;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.tools.system.SysUtils;

public class CmacCtrlTempHolderData extends BaseHolderData{

    public float mMinTemp = 16.0f;       // 最低温度
    public float mMaxTemp = 30.0f;       // 最高温度
    public float mStepTemp = 1.0f;       // 温度间隔
    public int mDigitTemp = 0;           // 数字格式化小数点位数
    /**
     * Receives picked temperatures from the holder; when null, wheel changes are dropped.
     */
    public WheelTempSelectCallBack mTempCallBack;

    // wheel
    public boolean mEnable;
    /**
     * Current temperature; it is shown only if its derived index falls inside the wheel range,
     * otherwise the wheel keeps its previous position.
     */
    public float mTemp;
    /**
     * Null or empty selects the Celsius label format; otherwise the number is formatted and this
     * suffix is appended.
     */
    public String mTempUnit;

    @Override
    public int getLayoutId() {
        return R.layout.cmac_list_ctrl_temp_item;
    }

    /**
     * ListView Item
     * 控制温度界面布局处理
     */
    public static class CmacCtrlTempHolder extends BaseHolder<CmacCtrlTempHolderData> {

        private int mMinIdx;
        private int mMaxIdx;
        private int mWheelUnabledColor = 0xff808080;
        private int mGridItemUnabledColor = 0xffe5e5e5;

        /**
         * Labels currently on the wheel, null until the first bind; its length is also part of the
         * rebuild check.
         */
        private String[] mDispItems = null;
        /**
         * mBoundMinTemp, mBoundStepTemp and mBoundTempUnit keep the inputs used to build
         * mDispItems and are compared on each bind.
         */
        private float mBoundMinTemp;
        private float mBoundStepTemp;
        private String mBoundTempUnit;
        private CustomWheelView mWheelView;

        public CmacCtrlTempHolder(View rootView) {
            super(rootView);

            mWheelView = (CustomWheelView) findViewById(R.id.cmac_cwv_temp_wheel);
            // 设置ItemText占满区域
            mWheelView.setNormalTextSize(Integer.MAX_VALUE);
            // 允许滚动时播放提示声音
            mWheelView.setDefaultSoundEnable(true, 11);
            // 禁止无限循环
            mWheelView.setWrapSelectorWheel(false);
            // 设置不可用颜色
            mWheelView.setUnableTextColor(mWheelUnabledColor);
            //设置高亮指示线和字体颜色
            mWheelView.setNormalLineColor(mMainColor);
            mWheelView.setNormalTextColor(mMainColor);
        }
        
        /**
         * Reads the currently bound data, so a missing bind or an unset callback is skipped
         * without error.
         */
        private void callBack(float temp, boolean isUser) {
            CmacCtrlTempHolderData data = getBindData();
            if (data != null && data.mTempCallBack != null) {
                data.mTempCallBack.onTempValueChaged(temp, isUser);
            }
        }
        
        /**
         * Whether the index lies within the wheel's items.
         */
        private boolean checkWheelValue(int value) {
        	return value >= mMinIdx && value <= mMaxIdx;
        }

        @Override
        public void onBindView(final CmacCtrlTempHolderData data, int index) {
            super.onBindView(data, index);

            // Items and listeners are rebuilt only on the first bind or when the item count,
            // minimum, step or unit differs. Later binds reuse them.
            if (mDispItems == null
                    || mDispItems.length != (int) ((data.mMaxTemp - data.mMinTemp) / data.mStepTemp) + 1
                    || mBoundMinTemp != data.mMinTemp || mBoundStepTemp != data.mStepTemp
                    || !TextUtils.equals(mBoundTempUnit, data.mTempUnit)){
                mBoundMinTemp = data.mMinTemp;
                mBoundStepTemp = data.mStepTemp;
                mBoundTempUnit = data.mTempUnit;
                mMinIdx = 0;
                // The cast truncates. From 16 to 30 at step 0.5 this gives 28, so there are 29
                // labels; a maximum that is off the step grid is dropped.
                mMaxIdx = (int) ((data.mMaxTemp - data.mMinTemp) / data.mStepTemp);
                mDispItems = new String[mMaxIdx + 1]; // Eg: from:16 to:30  total:15
                if (SysUtils.Text.isEmpty(data.mTempUnit)) {
                    // 拼装摄氏度显示
                    for (int i = 0; i < mDispItems.length; i++) {
                        // Labels are built by index, so label i always shows mMinTemp + i *
                        // mStepTemp at mDigitTemp decimals.
                        mDispItems[i] = UiUtils.TempHum.getCentTempDesc(
                                data.mMinTemp + i * data.mStepTemp, data.mDigitTemp);
                    }
                } else {
                    // 拼装带指定单位的温度显示
                    for (int i = 0; i < mDispItems.length; i++) {
                        mDispItems[i] = SysUtils.Format.formatBigDecimal(data.mMinTemp +
                                        i * data.mStepTemp, data.mDigitTemp) + data.mTempUnit;
                    }
                }

                // The wheel's last index is set to the last label index; the minimum index is left
                // at the wheel's default.
                mWheelView.setMaxValue(mDispItems.length - 1);
                mWheelView.setDisplayedValues(mDispItems);
                // 选中值改变回调
                mWheelView.setOnValueChangeFinishListener(new CustomWheelView.OnValueChangeFinishListener() {
                    @Override
                    public void onValueChange(CustomWheelView cwv, int oldVal) {
                        // The listeners capture the data from the bind that rebuilt them. Later
                        // binds reuse them only when min and step are equal, so the result stays
                        // right. Here the value index is reported with true. Example: index 4 at
                        // min 16, step 1 gives 20.
                        callBack(oldVal * data.mStepTemp + data.mMinTemp, true);
                    }
                });
                // 选中值改变中回调
                mWheelView.setOnValueChangedListener(new CustomWheelView.OnValueChangeListener() {

                    @Override
                    public void onValueChange(CustomWheelView cwv, int oldVal, int newVal) {
                        // Reported with false while the wheel is still moving.
                        callBack(newVal * data.mStepTemp + data.mMinTemp , false);
                    }
                });
            }

            // Example: mTemp 24.5 with min 16 and step 1 gives 8.5, truncated to 8, which is 24. A
            // value of 12 gives -4 and is rejected. A value of 15.5 gives -0.5, truncates to 0 and
            // selects the first item.
            int valueIndex = (int) ((data.mTemp - data.mMinTemp) / data.mStepTemp);
            if (checkWheelValue(valueIndex)){	//表示有效值
            	mWheelView.setValue(valueIndex);
            }

            // Enabled state is applied on every bind, after the value.
            mWheelView.setEnabled(data.mEnable);
        }
    }

    /**
     * 温度选择回调接口
     */
    public interface WheelTempSelectCallBack {
        /**
         * isPickDone is true from the scroll-finish listener and false from the in-progress
         * listener.
         */
        void onTempValueChaged(float value, boolean isPickDone);
    }
}
