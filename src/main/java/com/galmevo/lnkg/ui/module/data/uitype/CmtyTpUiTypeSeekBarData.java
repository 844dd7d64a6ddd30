/*
 * Row with a horizontal seek bar that edits a single ranged value and shows it as a percentage.
 * The holder styles the bar once in its constructor and copies the range and current value into it
 * on every bind. On each drag it writes the new progress back into the bound data and refreshes
 * the label.
 */
package com.galmevo.lnkg.ui.module.data.uitype;

import android.view.View;
import android.widget.TextView;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.lnkg.R;
import com.galmevo.view.progress.CustomHorizontalSeekBar;

public class CmtyTpUiTypeSeekBarData extends CmtyTpBaseUiTypeRangValueData {

    public CmtyTpUiTypeSeekBarData(BaseFragment bsFragment) {
        super(bsFragment);
    }

    /**
     * Formats only the first slot of the value array, so a value of 40 becomes "40%".
     */
    private String getDispValue() {
        return getValue()[0] + "%";
    }

    @Override
    public int getLayoutId() {
        return R.layout.lnkg_item_tp_ui_type_seek;
    }

    public static class CmtyTpUiTypeSeekBarHolder extends CmtyTpBaseUiTypeHolder<CmtyTpUiTypeSeekBarData> implements CustomHorizontalSeekBar.CustomHorizontalSeekBarListener {
        private TextView mTvDesc = findViewById(R.id.cmty_tp_item_ui_type_desc);
        private CustomHorizontalSeekBar mSeekBar = findViewById(R.id.cmty_tp_item_ui_type_seek);

        public CmtyTpUiTypeSeekBarHolder(View itemView) {
            super(itemView);
            // 根据要求设置参数
            mSeekBar.setBarColor(mMainColor);
            mSeekBar.setThumbRadius(ThemeManager.getDimens(R.dimen.fmwk_dimen_12));
            mSeekBar.setProgressWidth(ThemeManager.getDimens(R.dimen.fmwk_dimen_2));
            mSeekBar.setBgProgressHalfWidth(ThemeManager.getDimens(R.dimen.fmwk_dimen_2));
            mSeekBar.setProgressChangeListener(this);
        }

        @Override
        public void onBindView(CmtyTpUiTypeSeekBarData data, int position) {
            super.onBindView(data, position);
            // Holders are reused across items, so the range from mValue1 and mValue2 is applied
            // before this item's progress is set.
            mSeekBar.setMinProgress(data.mValue1);
            mSeekBar.setMaxProgress(data.mValue2);
            mSeekBar.setProgress(data.getValue()[0]);
            mTvDesc.setText(data.getDispValue());
        }

        @Override
        public void seekBarProgressListener(int progress) {
            // With no bound data the change is dropped. Otherwise it is stored in the data, so a
            // later bind restores the same position.
            CmtyTpUiTypeSeekBarData data = getBindData();
            if (data != null) {
                data.setValue(progress);
                mTvDesc.setText(data.getDispValue());
            }
        }
    }
}
