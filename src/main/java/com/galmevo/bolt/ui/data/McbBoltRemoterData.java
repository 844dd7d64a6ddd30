/*
 * Holds one remote controller's display values and binds them to a list row with a tinted icon, a
 * name and, when the controller is lost, a loss image. A bind either plays a frame animation on a
 * background filled with the controller's color, or restores the tinted static icon on a
 * transparent background at once. After an animation, a Handler in the holder restores that static
 * icon once ANIM_DURATION has passed. Before starting a new animation, or when no animation is
 * wanted, a bind removes any reset an earlier bind queued, so a recycled row does not revert in
 * the middle of a newer bind.
 */
package com.galmevo.bolt.ui.data;

import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.bolt.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

public class McbBoltRemoterData extends BaseHolderData {
    public int mId; // 遥控器ID
    /**
     * Only 1 and 2 change the row in onBindView; any other value leaves the loss image and the
     * name text as the previous bind of this holder set them.
     */
    public int mState; // 遥控器状态
    public String mName; // 遥控器名称
    public @ColorInt int mColor; // 遥控器对应的颜色
    /**
     * Used only in state 2, as the image of the loss indicator.
     */
    public @DrawableRes int mLossRid; // 遥控器失联图标资源ID
    /**
     * Chooses between the timed animation and the static default icon on each bind.
     */
    public boolean mShowAnim; // 是否显示动画

    @Override
    public int getLayoutId() {
        return R.layout.bolt_item_remoter_ctrl;
    }

    public static class McbBoltRemoterHolder extends BaseHolder<McbBoltRemoterData> {
        private RelativeLayout mRlContainer = null;
        private ImageView mImgVIcon = null;
        private ImageView mImgVLost = null;
        private TextView mTxtName = null;
        /**
         * Created with no explicit Looper, so the delayed reset runs on the looper of the thread
         * that constructed the holder.
         */
        private Handler mHandler = new Handler();
        /**
         * Milliseconds passed to postDelayed; the reset does not follow the animation's own frame
         * timings.
         */
        private static final int ANIM_DURATION = 1500;

        public McbBoltRemoterHolder(View itemView) {
            super(itemView);
            mRlContainer = (RelativeLayout) findViewById(R.id.rl_bolt_remoter_container);
            mImgVIcon = (ImageView) findViewById(R.id.imgv_bolt_remoter_icon);
            mImgVLost = (ImageView) findViewById(R.id.imgv_bolt_remoter_loss);
            mTxtName = (TextView) findViewById(R.id.txt_bolt_remoter_name);
        }

        /**
         * Restores the idle look: the tinted static icon and a transparent container background.
         * Both the delayed reset and a bind without animation end here.
         */
        private void setDefaultIcon(McbBoltRemoterData data) {
            // The cast requires the container background to be a GradientDrawable; any other
            // background type throws ClassCastException.
            final GradientDrawable drawable = (GradientDrawable) mRlContainer.getBackground();
            mImgVIcon.clearAnimation();
            mImgVIcon.setColorFilter(data.mColor, PorterDuff.Mode.SRC_IN);
            mImgVIcon.setImageResource(R.drawable.bolt_remote_ctrl_3);
            drawable.setColor(ThemeManager.getColor(R.color.comm_transparent));
        }

        @Override
        public void onBindView(final McbBoltRemoterData data, int position) {
            super.onBindView(data, position);
            // Tint is applied up front; the animated branch clears it again so the animation
            // frames keep their own colors.
            mImgVIcon.setColorFilter(data.mColor, PorterDuff.Mode.SRC_IN);

            switch (data.mState) {
                case 1: // 正常
                    mImgVLost.setVisibility(View.GONE);
                    mTxtName.setText(data.mName);
                    break;
                case 2: // 失联
                    mImgVLost.setVisibility(View.VISIBLE);
                    mImgVLost.setImageResource(data.mLossRid);
                    // State 2 shows the name, a space, then the localized loss label.
                    mTxtName.setText(data.mName + " " + ThemeManager.getString(R.string.bolt_remoter_loss));
                    break;
                default:
                    break;
            }

            final GradientDrawable gradientDrawable = (GradientDrawable) mRlContainer.getBackground();
            if (data.mShowAnim) {
                mImgVIcon.clearColorFilter();
                gradientDrawable.setColor(data.mColor);
                mImgVIcon.setImageResource(R.drawable.bolt_anim_list_remoter);
                // The cast requires the animation-list resource to yield an AnimationDrawable; the
                // null check covers an image that was not loaded.
                AnimationDrawable animDraw = (AnimationDrawable) mImgVIcon.getDrawable();
                if (animDraw != null) {
                    // Drops a reset still pending from an earlier bind of this recycled holder, so
                    // that reset cannot cut the new animation short or apply the old data.
                    mHandler.removeCallbacksAndMessages(null);
                    animDraw.start();
                    // After ANIM_DURATION the row returns to the idle look, using the data
                    // captured at bind time.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setDefaultIcon(data);
                        }
                    }, ANIM_DURATION);
                }
            } else {
                // Cancels any pending reset before restoring the default at once, so the reset
                // queued by an older animation cannot fire later over this bind.
                mHandler.removeCallbacksAndMessages(null);
                setDefaultIcon(data);
            }
        }
    }
}
