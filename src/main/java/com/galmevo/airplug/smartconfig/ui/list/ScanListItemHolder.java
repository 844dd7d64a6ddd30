/*
 * Binds one charset row: a title plus either progress-style status views or a plain arrow style.
 * In progress style, a status text and a rotating progress icon are shown, coloured by the row's
 * status. Otherwise an arrow is shown and the title's original colours are restored. The rotation
 * animator is created on the first progress-style bind. It is cancelled on detach or when status
 * leaves 0, and restarted on reattach if the icon is still visible, so off-screen rows stop
 * animating.
 */
package com.galmevo.airplug.smartconfig.ui.list;

import android.animation.FloatEvaluator;
import android.animation.ObjectAnimator;
import android.content.res.ColorStateList;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.airplug.R;
import com.galmevo.common.recycler.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

public class ScanListItemHolder extends BaseHolder<ScanListItemHolder.ScanListItemHolderData> {

    private TextView        mTvTitle;
    private ImageView       mIvArrow;
    private ImageView       mIvProgress;
    private TextView        mTvDesc;
    private ObjectAnimator  mAnimator;
    private ColorStateList  mTitleColors;

    public ScanListItemHolder(View itemView) {
        super(itemView);
        mTvTitle = (TextView) findViewById(R.id.tv_ap_config_title);
        mIvArrow = (ImageView) findViewById(R.id.iv_ap_arrow);
        mIvProgress = (ImageView) findViewById(R.id.iv_progress_icon);
        mTvDesc = (TextView) findViewById(R.id.tv_desc);
        // Kept so the plain style can restore the layout's original title colours after a
        // progress-style bind has changed them.
        mTitleColors = mTvTitle.getTextColors();
        itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // A recycled row scrolled back into view resumes spinning only if its last bind
                // left the icon visible, which happens only for status 0.
                if (mAnimator != null && !mAnimator.isStarted()
                        && mIvProgress.getVisibility() == View.VISIBLE) {
                    mAnimator.start();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (mAnimator != null) {
                    mAnimator.cancel();
                }
            }
        });
    }

    @Override
    public void onBindView(ScanListItemHolderData holderData, int position) {
        super.onBindView(holderData, position);
        mTvTitle.setText(holderData.getTitle());

        // Without a description, the title is rebound and the status views are reset to the
        // plain row.
        if (holderData.isProgressStyle()) {
            // 初始化动画
            if (mAnimator == null) {
                // Turns the icon from 360 down to 0 degrees every 1500 ms, at a constant rate and
                // repeating without end.
                mAnimator = ObjectAnimator.ofObject(mIvProgress,
                        "rotation", new FloatEvaluator(), 360f, 0f);
                mAnimator.setDuration(1500);
                mAnimator.setRepeatMode(ObjectAnimator.RESTART);
                mAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                mAnimator.setInterpolator(new LinearInterpolator());
            }

            mTvDesc.setText(holderData.mDesc);
            mTvDesc.setVisibility(View.VISIBLE);
            mIvArrow.setVisibility(View.GONE);

            // 根据状态变换颜色，值的最高字节为透明度，0xFF无透明度，0x00全透明
            int desColor = 0x99000000;
            // Status 0 marks the attempt in progress: it uses mMainColor from BaseHolder and spins
            // the icon. Any other status keeps 0x99000000 and hides the icon.
            if (holderData.mStatus == 0) {
                desColor = mMainColor;
                mIvProgress.setVisibility(View.VISIBLE);
                // 启动动画
                mAnimator.start();
            } else {
                mIvProgress.setVisibility(View.GONE);
                // 停止动画
                mAnimator.cancel();
            }
            mTvTitle.setTextColor(desColor);
            mTvDesc.setTextColor(desColor);
            // The filter is applied even while the icon is hidden, so it is already correct if a
            // later bind shows it.
            mIvProgress.setColorFilter(desColor);
        } else {
            mTvDesc.setVisibility(View.GONE);
            mIvArrow.setVisibility(View.VISIBLE);
            mIvProgress.setVisibility(View.GONE);
            // The animator exists only after a progress-style bind, hence the null check.
            if (mAnimator != null) {
                mAnimator.cancel();
            }
            mTvTitle.setTextColor(mTitleColors);
        }
    }

    /**
     * Row data filled in by SmartConfigTryCharsetActivity; mStatus is read only in progress style.
     */
    public static class ScanListItemHolderData extends BaseHolderData {
        public String mTitle;
        public int mStatus;
        public String mDesc;
        @Override
        public int getLayoutId() {
            return R.layout.sc_ap_config_list_item;
        }

        public String getTitle() {
            return mTitle == null ? "" : mTitle;
        }
        /**
         * Any non-null mDesc, even an empty one, selects the progress style.
         */
        public boolean isProgressStyle() {
            return mDesc != null;
        }
    }
}
