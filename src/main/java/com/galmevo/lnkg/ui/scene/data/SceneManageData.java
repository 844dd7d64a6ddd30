/*
 * Extends the scene item row for a management screen where scenes can be reordered. In edit mode,
 * the title shakes continuously and pressing the row starts a drag through the ItemTouchHelper
 * stored on the data. Outside edit mode, the animation is stopped and the touch listener is
 * removed. A placeholder mode hides the title, the description and the add icon, and drops the row
 * background.
 */
package com.galmevo.lnkg.ui.scene.data;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.galmevo.lnkg.R;
import com.galmevo.lnkg.ui.data.CmtySceneItemData;
import com.galmevo.wukit.tools.system.PhoneInfo;
import com.galmevo.wukit.tools.system.SysUtils;

public class SceneManageData extends CmtySceneItemData {

    public boolean isEditMode;
    /**
     * Marks a placeholder tile that keeps its slot but shows no content and no background.
     */
    public boolean isShowNone;

    /**
     * Item touch helper for drag
     */
    public ItemTouchHelper mItemTouchHelper;

    @Override
    public int getLayoutId() {
        return R.layout.lnkg_item_scene_manage;
    }

    public static final class SceneManageHolder extends CmtySceneItemHolder<SceneManageData>
            implements View.OnTouchListener {

        public SceneManageHolder(View itemView) {
            super(itemView);
            itemView.setOnTouchListener(this);
        }

        private static final int ANIMATION_DURATION = 80;
        private static final float ROTATE_DEGREE = 2;

        private ObjectAnimator mAnimator;


        private void shakeAnimation(TextView view) {
            if (mAnimator == null) {
                // Created once per holder and tied to the first view passed in, so later calls
                // only restart it. It swings between +2 and -2 degrees, 80 ms per pass, reversing
                // forever.
                mAnimator = ObjectAnimator.ofFloat(view, "rotation", ROTATE_DEGREE, -ROTATE_DEGREE);
                mAnimator.setDuration(ANIMATION_DURATION);
                mAnimator.setRepeatCount(ValueAnimator.INFINITE);
                mAnimator.setRepeatMode(ValueAnimator.REVERSE);
            }
            mAnimator.start();
        }

        private void stopShakeAnim(TextView view) {
            if (mAnimator != null) {
                mAnimator.cancel();
                // Cancelling leaves the view at whatever angle it had reached, so the rotation is
                // reset to 0.
                view.setRotation(0);
            }
        }

        @Override
        public void onBindView(SceneManageData holderData, int position) {
            super.onBindView(holderData, position);

            mIvLastExec.setVisibility(View.GONE);
            if (holderData.isEditMode) {
                shakeAnimation(mTvTitle);
                itemView.setOnTouchListener(this);
            } else {
                stopShakeAnim(mTvTitle);
                itemView.setOnTouchListener(null);
            }

            if (holderData.isShowNone) {
                mTvTitle.setVisibility(View.GONE);
                mTvDesc.setVisibility(View.GONE);
                mIvAdd.setVisibility(View.GONE);
                // setBackground exists only from API 16, so older devices use
                // setBackgroundDrawable.
                if (PhoneInfo.AndroidSDK < 16) {
                    itemView.setBackgroundDrawable(null);
                } else {
                    itemView.setBackground(null);
                }
            } else {
                itemView.setBackgroundResource(R.drawable.bsvw_selector_item_recyview);
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                final SceneManageData data = getBindData();
                // A drag starts only when the row is in edit mode, still bound and has a touch
                // helper. Returning true then consumes the press.
                if (data != null && data.isEditMode && data.isBound && data.mItemTouchHelper != null) {
                    data.mItemTouchHelper.startDrag(this);
                    SysUtils.Vibrator.Vibrate(70);
                    return true;
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // On release, the click is fired explicitly and false is returned, so the view's
                // own touch handling also runs.
                v.performClick();
                return false;
            }
            return false;
        }
    }
}
