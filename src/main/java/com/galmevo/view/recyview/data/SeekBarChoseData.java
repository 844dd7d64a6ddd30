/*
 * Data for a row with a title, a value text, a seek bar between two icons and an optional arrow,
 * plus the holder that binds it. The holder replaces the base item click with null and instead
 * puts data.mItemClickListener on the inner container. Seek bar progress and stop events go to an
 * optional OnSeekBarListener.
 */
package com.galmevo.view.recyview.data;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galmevo.base.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

public class SeekBarChoseData extends BaseHolderData {

    // 标题
    public CharSequence title = null;
    // 滑块上方的数据值
    public CharSequence valueDesc = null;
    // 滑块当前值
    public int value = 0;
    // 滑块的最大值
    public int maxValue = 100;
    // 滑块左侧的图标
    public int leftIcon = 0;
    // 滑块右侧的图标
    public int rightIcon = 0;
    // 是否显示右侧箭头
    public boolean showArrow = true;
    // 滑块滑动的监听器（和{@link IItemClickListener} 不冲突，可用于同时监听两个回调）
    public OnSeekBarListener onSeekBarListener = null;

    @Override
    public int getLayoutId() {
        return R.layout.bsvw_recv_item_seekbar_chose;
    }

    public static class SeekBarChoseHolder extends BaseHolder<SeekBarChoseData> {
        private TextView mTxtTitle = null;
        private TextView mTxtValue = null;
        private ImageView mImgvArrow = null;
        private ImageView mImgvLeftIcon = null;
        private ImageView mImgvRightIcon = null;
        private SeekBar mSkbValue = null;
        private RelativeLayout mRelContainer = null;

        public SeekBarChoseHolder(View itemView) {
            super(itemView);
            mTxtTitle = (TextView) findViewById(R.id.txt_recv_item_title);
            mTxtValue = (TextView) findViewById(R.id.txt_recv_item_value);
            mImgvArrow = (ImageView) findViewById(R.id.imgv_recv_item_arrow);
            mImgvLeftIcon = (ImageView) findViewById(R.id.imgv_recv_item_left_icon);
            mImgvRightIcon = (ImageView) findViewById(R.id.imgv_recv_item_right_icon);
            mSkbValue = (SeekBar) findViewById(R.id.skb_recv_item_progress);
            mRelContainer = (RelativeLayout) findViewById(R.id.rel_recv_item_container);
        }

        /**
         * Replaces the base item click listener with null. The row click is attached to
         * mRelContainer in onBindView instead.
         */
        @Override
        protected View.OnClickListener getItemClickListener() {
            return null;
        }

        @Override
        public void onBindView(final SeekBarChoseData data, int position) {
            super.onBindView(data, position);
            mTxtTitle.setText(data.title);
            if (TextUtils.isEmpty(data.valueDesc)) {
                // INVISIBLE keeps the text's space, so the bar does not shift when there is no
                // value text.
                mTxtValue.setVisibility(View.INVISIBLE);
            } else {
                mTxtValue.setVisibility(View.VISIBLE);
                mTxtValue.setText(data.valueDesc);
            }
            // The old listener is detached before setMax and setProgress, so these bind-time
            // changes are not reported to an earlier row's listener.
            mSkbValue.setOnSeekBarChangeListener(null);
            // A max of 0 or below falls back to 100. For example, maxValue -5 with value 150 gives
            // max 100, and SeekBar clamps the progress to 100.
            mSkbValue.setMax(data.maxValue <= 0 ? 100 : data.maxValue);
            mSkbValue.setProgress(data.value);
            if (data.leftIcon != 0) {
                mImgvLeftIcon.setImageResource(data.leftIcon);
            }
            if (data.rightIcon != 0) {
                mImgvRightIcon.setImageResource(data.rightIcon);
            }
            if (data.showArrow) {
                mImgvArrow.setVisibility(View.VISIBLE);
            } else {
                mImgvArrow.setVisibility(View.INVISIBLE);
            }

            if (data.mItemClickListener != null) {
                mRelContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is read from data at click time rather than captured at
                        // bind.
                        data.mItemClickListener.onItemClick(v, data);
                    }
                });
            } else {
                // Cleared so a reused holder does not keep an earlier row's click handler.
                mRelContainer.setOnClickListener(null);
            }
            final OnSeekBarListener listener = data.onSeekBarListener;
            // With no listener, the bar keeps the null listener set above, so no seek events are
            // reported.
            if (listener != null) {
                mSkbValue.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        listener.onTracking(seekBar, progress, fromUser);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // The stop callback gives no progress, so the final value is read from the
                        // bar.
                        listener.onStopTrack(seekBar, seekBar.getProgress());
                    }
                });
            }
        }
    }

    /**
     * 滑块滑动的回调监听器
     */
    public interface OnSeekBarListener {
        /**
         * 滑块滑动时的回调函数
         * @param seekBar 滑动的滑块
         * @param value 当前滑块的进度值
         * @param fromUser {@code true} if the progress change was initiated by the user.
         */
        void onTracking(SeekBar seekBar, int value, boolean fromUser);

        /**
         * 滑块停止滑动的回调函数
         * @param seekBar 停止滑动的滑块
         * @param value 当前滑块的进度值
         */
        void onStopTrack(SeekBar seekBar, int value);
    }
}
