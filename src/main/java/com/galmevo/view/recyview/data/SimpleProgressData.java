/*
 * Models a list row with a title, a value label and a sectioned seek bar, and binds it through
 * SimpleProgressHolder. onBindView repairs an invalid range and shows either the caller's
 * valueDesc or a computed percentage. It then configures the seek bar's bounds and position and
 * installs a listener that reports user drags back through the data's OnProgressListener.
 */
package com.galmevo.view.recyview.data;

import android.view.View;
import android.widget.TextView;

import com.galmevo.base.R;
import com.galmevo.view.custom.CustomSeekBarSection;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.tools.system.SysUtils;

public class SimpleProgressData extends BaseHolderData {
    public CharSequence title = null;
    public CharSequence valueDesc = null;
    public int value = 0;
    public boolean showSlidRound = true;
    public int maxValue = 100;
    public int minValue = 0;
    /**
     * Called once per completed user drag with the seek bar's final progress; may be null, in
     * which case drags are not reported.
     */
    public OnProgressListener mProgressListener = null;

    @Override
    public int getLayoutId() {
        return R.layout.bsvw_recv_item_simple_progress;
    }

    /**
     * Receives the data object along with the progress, so one listener can serve several rows.
     */
    public interface OnProgressListener {

        void onProgress(SimpleProgressData bindData, int progress);
    }

    public static class SimpleProgressHolder extends BaseHolder<SimpleProgressData> {
        public TextView mTxtTitle = null;
        public TextView mTxtValue = null;
        public CustomSeekBarSection mSbsProgress = null;

        public SimpleProgressHolder(View itemView) {
            super(itemView);
            mTxtTitle = (TextView) findViewById(R.id.txt_recv_item_title);
            mTxtValue = (TextView) findViewById(R.id.txt_recv_item_value);
            mSbsProgress = (CustomSeekBarSection) findViewById(R.id.sbs_recv_item_progress);
        }

        @Override
        public void onBindView(final SimpleProgressData bindData, int position) {
            super.onBindView(bindData, position);
            /* 标题 */
            mTxtTitle.setText(bindData.title);

            /* 判断极限值是否正确 */
            if (bindData.minValue >= bindData.maxValue) {
                bindData.minValue = 0;
                bindData.maxValue = 100;
            }

            /* 显示当前状态(有状态值则显示状态值,否则显示当前比例) */
            if (SysUtils.Text.isEmpty(bindData.valueDesc)) {
                // Percentage of the range covered by value, e.g. value 25 with range 0..200 gives
                // 12.5. Math.abs keeps it positive when value is below minValue.
                float add = Math.abs(bindData.value - bindData.minValue) * 100f / (bindData.maxValue - bindData.minValue);
                mTxtValue.setText(SysUtils.Format.formatBigDecimal(add, 1) + "%");
            } else {
                mTxtValue.setText(bindData.valueDesc);
            }

            /* 属性设置 */
            mSbsProgress.setMaxProgress(bindData.maxValue);
            mSbsProgress.setMinProgress(bindData.minValue);
            mSbsProgress.setSectionEnable(bindData.showSlidRound);
            mSbsProgress.setProgress(bindData.value);

            /* 监听用户手动滑动 */
            mSbsProgress.setOnProgressChangedListener(new CustomSeekBarSection.OnProgressChangedListener() {
                @Override
                public void onChanged(CustomSeekBarSection seekBar, boolean isUser, boolean isFinish) {
                    if (isUser && isFinish && bindData.mProgressListener != null) {
                        bindData.mProgressListener.onProgress(bindData, seekBar.getProgress());
                    }
                }
            });
        }
    }
}
