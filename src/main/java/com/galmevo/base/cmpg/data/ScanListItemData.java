/*
 * Shows a row of a scan list with two looks, chosen by whether mDesc is set. Without a
 * description, the row shows the title and an arrow in the layout's default title colour. With
 * one, it shows the description and hides the arrow. mStatus 0 then adds a spinning progress icon
 * and the holder's mMainColor; any other status hides the icon and uses a translucent black. The
 * holder creates its rotation animator once, on first need, starts or cancels it on each bind, and
 * cancels it on unbind.
 */
package com.galmevo.base.cmpg.data;

import android.animation.FloatEvaluator;
import android.animation.ObjectAnimator;
import android.content.res.ColorStateList;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

public class ScanListItemData extends BaseHolderData {
    public String  mTitle;
    public String  mDesc;
    public int     mStatus;

    public String getTitle() {
        return mTitle == null ? "" : mTitle;
    }

    public boolean isProgressStyle() {
        // Any non-null description selects the progress style.
        return mDesc != null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.bsvw_item_sc_ap_config_list;
    }

    public static class ScanListItemHolder extends BaseHolder<ScanListItemData> {
        private TextView mTvTitle    = findViewById(R.id.tv_ap_config_title);
        /**
         * Captured straight after the title lookup, before any bind changes the colour, so the
         * plain style can restore the layout's original colours.
         */
        private final ColorStateList mDefaultTitleColors = mTvTitle.getTextColors();
        private ImageView mIvArrow    = findViewById(R.id.iv_ap_arrow);
        private ImageView mIvProgress = findViewById(R.id.iv_progress_icon);
        private TextView mTvDesc     = findViewById(R.id.tv_desc);

        private ObjectAnimator mAnimator;

        public ScanListItemHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onBindView(ScanListItemData data, int position) {
            super.onBindView(data, position);
            mTvTitle.setText(data.getTitle());
            if (data.isProgressStyle()) {
                if (mAnimator == null) {
                    // Goes from 360 to 0 degrees, turning the icon backwards one full turn every
                    // 1500 ms at constant speed, repeating until cancelled.
                    mAnimator = ObjectAnimator.ofObject(mIvProgress, "rotation", new FloatEvaluator(), 360f, 0f);
                    mAnimator.setDuration(1500);
                    mAnimator.setRepeatMode(ObjectAnimator.RESTART);
                    mAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                    mAnimator.setInterpolator(new LinearInterpolator());
                }
                mTvDesc.setText(data.mDesc);
                mTvDesc.setVisibility(View.VISIBLE);
                mIvArrow.setVisibility(View.GONE);
                // An ARGB value, black with an alpha of 0x99 out of 0xFF, used for every status
                // except 0.
                int color = 0x99000000;
                if (data.mStatus == 0) {
                    color = mMainColor;
                    mIvProgress.setVisibility(View.VISIBLE);
                    mAnimator.start();
                } else {
                    mIvProgress.setVisibility(View.GONE);
                    mAnimator.cancel();
                }
                mTvTitle.setTextColor(color);
                mTvDesc.setTextColor(color);
                mIvProgress.setColorFilter(color);
            } else {
                mTvDesc.setVisibility(View.GONE);
                mIvArrow.setVisibility(View.VISIBLE);
                mIvProgress.setVisibility(View.GONE);
                if (mAnimator != null) {
                    mAnimator.cancel();
                }
                // Restoring the saved ColorStateList undoes a status colour left by an earlier
                // bind of this recycled holder.
                mTvTitle.setTextColor(mDefaultTitleColors);
            }
        }

        @Override
        public void onUnbindView() {
            super.onUnbindView();
            // Cancelling on unbind stops a row that has left the screen from animating on.
            if (mAnimator != null) {
                mAnimator.cancel();
            }
        }
    }

}
