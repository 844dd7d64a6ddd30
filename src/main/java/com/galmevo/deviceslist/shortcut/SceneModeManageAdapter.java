/*
 * Backs a list of scene entries, each drawn from an LnkgSceneModeExport wrapper and shown as a
 * hidden slot, an add icon, or a scene with its own or a default name and letter. A long press on
 * a bound scene outside edit mode asks the listener to enter edit mode. Once the host sets edit
 * mode and rebinds, bound rows shake, and touching one hands it to the ItemTouchHelper for
 * dragging. The helper reports moves back through onMove, which reorders the caller's list in
 * place.
 */
package com.galmevo.deviceslist.shortcut;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.utils.Log;
import com.galmevo.airplug.R;
import com.galmevo.deviceslist.shortcut.data.LnkgSceneMode;
import com.galmevo.deviceslist.shortcut.data.LnkgSceneModeExport;
import com.galmevo.deviceslist.shortcut.trag.OnItemTouchCallbackListener;

import java.util.List;

public class SceneModeManageAdapter extends RecyclerView.Adapter<SceneModeManageAdapter.SceneModeHolder>
        implements OnItemTouchCallbackListener{
    private static final boolean ENABLE_SWIPE = false;

    /**
     * Shake amplitude in degrees; each leg rotates from plus this value to minus it, or back.
     */
    private static final float ROTATE_DEGREE = 2f;
    /**
     * Length of one shake leg in milliseconds, passed to setDuration.
     */
    private static final int ANIMATION_DURATION = 80;
    /**
     * Both text sizes are applied in sp: the smaller one for default names, the larger one for
     * scenes with their own name.
     */
    private static final int TXT_SIZE_NORMAL = 12;
    private static final int TXT_SIZE_CONFIGURED = 16;

    private OnSceneModeClickListener mClickListener;

    private Context mContext;
    private List<LnkgSceneModeExport> mSceneData;
    private ItemTouchHelper mItemTouchHelper;

    private int mAddColor;
    private int mColorNormal;
    private int mColorConfigured;

    /**
     * Read while binding and at the end of every shake leg, so clearing it lets running shakes
     * stop after their current leg.
     */
    private boolean isEditMode = false;

    public interface OnSceneModeClickListener{
        void onClickScene(int position);
        void onShowEditMode(int position);
    }

    public class SceneModeHolder extends RecyclerView.ViewHolder implements View.OnClickListener
            , View.OnLongClickListener, View.OnTouchListener{
        View mRoot;
        LinearLayout mLayoutItem;
        TextView mTvName;
        TextView mTvLetter;
        ImageView mIvAdd;
        public SceneModeHolder(View itemView) {
            super(itemView);
            mRoot = itemView;
            mLayoutItem = (LinearLayout) mRoot.findViewById(R.id.ll_scene_mode_manage_item);
            mTvName = (TextView) mRoot.findViewById(R.id.tv_scene_mode_manage_item);
            mTvLetter = (TextView) mRoot.findViewById(R.id.tv_scene_mode_manage_item_letter);
            mIvAdd = (ImageView) mRoot.findViewById(R.id.tv_scene_mode_manage_item_add);
            // mAddColor is an adapter field set in the constructor, so it is already loaded when
            // holders are built.
            mIvAdd.setColorFilter(mAddColor);
            // All three listeners sit on the row root, so touch, tap and long press cover the
            // whole item.
            mRoot.setOnTouchListener(this);
            mRoot.setOnClickListener(this);
            mRoot.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if(null != mClickListener){
                mClickListener.onClickScene(getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            int position = getAdapterPosition();
            // getAdapterPosition gives -1 when the holder has no current position; such a press is
            // consumed and ignored.
            if(position < 0 || position >= mSceneData.size()){
                return true;
            }

            LnkgSceneMode inner = mSceneData.get(position).mInner;
            // Only bound scenes can open edit mode, and only while it is still off.
            if(null != inner && inner.isBound && !isEditMode()
                    && null != mClickListener){
                mClickListener.onShowEditMode(position);
            }

            return true;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int position = getAdapterPosition();
            if(position < 0 || position >= mSceneData.size()){
                return false;
            }

            LnkgSceneMode inner = mSceneData.get(position).mInner;
            if(null != inner && inner.isBound && isEditMode()
                    && null != mItemTouchHelper){
                mItemTouchHelper.startDrag(SceneModeHolder.this);
            }
            // Returning false leaves the event to the normal click and long-click handling.
            return false;
        }
    }

    public SceneModeManageAdapter(Context context, List<LnkgSceneModeExport> list){
        mContext = context;
        mSceneData = list;
        Resources res = context.getResources();
        // The add icon tint and the configured-name color come from the same color resource.
        mAddColor = res.getColor(R.color.scene_mode_configured);
        mColorNormal = res.getColor(R.color.linkage_black_transparent_60);
        mColorConfigured = res.getColor(R.color.scene_mode_configured);
    }

    @Override
    public SceneModeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.layout_scene_mode_manage_item,
                parent, false);
        return new SceneModeHolder(itemView);
    }

    @Override
    public void onBindViewHolder(SceneModeHolder holder, int position) {
        // Branches in order: hidden placeholder, add button, missing inner scene, scene without a
        // usable name, named scene.
        LnkgSceneModeExport outer = mSceneData.get(position);
        // A hidden entry keeps its slot but shows nothing and cannot be clicked.
        if(outer.showNone){
            holder.mLayoutItem.setVisibility(View.GONE);
            holder.mIvAdd.setVisibility(View.GONE);
            holder.mRoot.setEnabled(false);
            return;
        }

        // Re-enabled here because a recycled holder may come from a hidden entry.
        holder.mRoot.setEnabled(true);

        if(outer.showAsAdd){
            holder.mLayoutItem.setVisibility(View.GONE);
            holder.mIvAdd.setVisibility(View.VISIBLE);
            return;
        }

        if(null == outer.mInner){
            return;
        }

        holder.mLayoutItem.setVisibility(View.VISIBLE);
        holder.mIvAdd.setVisibility(View.GONE);
        // Unbound scenes, and bound ones with an empty name, show a default name and letter
        // instead.
        if(!outer.mInner.isBound || TextUtils.isEmpty(outer.mInner.name)){
            int usePosition = outer.mInner.rawIndex;
            // The row position replaces rawIndex only when it is larger and at most 6; e.g.
            // rawIndex 2 at position 4 uses 4, while at position 8 it keeps 2.
            if(position > usePosition && position <= 6){
                usePosition = position;
            }
            holder.mTvName.setText(SceneUtils.getDefaultName(usePosition));
            holder.mTvName.setTextColor(mColorNormal);
            holder.mTvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, TXT_SIZE_NORMAL);
            String letterTxt = SceneUtils.getDefaultLetter(usePosition);
            // With no default letter the letter view is hidden rather than left blank.
            if(TextUtils.isEmpty(letterTxt)){
                holder.mTvLetter.setVisibility(View.GONE);
            }else{
                holder.mTvLetter.setVisibility(View.VISIBLE);
                holder.mTvLetter.setText(letterTxt);
            }
        }else{
            holder.mTvName.setText(outer.mInner.name);
            holder.mTvName.setTextColor(mColorConfigured);
            holder.mTvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, TXT_SIZE_CONFIGURED);
            holder.mTvLetter.setVisibility(View.GONE);
        }

        // Every bind starts or clears the shake, so turning edit mode on takes a rebind of the
        // rows.
        if(isEditMode()){
            shakeAnimation(holder);
        }else{
            stopShakeAnim(holder);
        }
    }

    /**
     * 开始场景抖动的动画
     */
    private void shakeAnimation(SceneModeHolder holder){
        // Both rotations pivot on the view's center (0.5 of its own size); anim swings from +2 to
        // -2 degrees and animReverse from -2 back to +2.
        final RotateAnimation anim = new RotateAnimation(ROTATE_DEGREE, -1 * ROTATE_DEGREE,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        final RotateAnimation animReverse = new RotateAnimation(-1 * ROTATE_DEGREE, ROTATE_DEGREE,
                Animation.RELATIVE_TO_SELF , 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        // fillAfter holds the last angle, so the next leg starts where the previous one stopped.
        anim.setFillAfter(true);
        anim.setDuration(ANIMATION_DURATION);
        animReverse.setFillAfter(true);
        animReverse.setDuration(ANIMATION_DURATION);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                // Resets the finished leg so it can be started again on the following swing.
                anim.reset();
                // clearAnimation also ends the leg, so the next one starts only in edit mode.
                if (isEditMode()) {
                    holder.mLayoutItem.startAnimation(animReverse);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });

        animReverse.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                animReverse.reset();
                if (isEditMode()) {
                    holder.mLayoutItem.startAnimation(anim);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });

        // Clears any shake left on this view from an earlier bind, so the new loop replaces it.
        stopShakeAnim(holder);
        holder.mLayoutItem.startAnimation(anim);
    }

    /**
     * 停止场景抖动的动画
     */
    private void stopShakeAnim(SceneModeHolder holder) {
        holder.mLayoutItem.clearAnimation();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mSceneData == null ? 0 : mSceneData.size();
    }

    /**
     * Only stores the flag; rows pick it up on their next bind.
     */
    public void setEditMode(boolean isEdit){
        isEditMode = isEdit;
    }

    public boolean isEditMode(){
        return isEditMode;
    }

    public void setSceneModeClickListener(OnSceneModeClickListener listener){
        mClickListener = listener;
    }

    /**
     * onTouch starts drags through this helper and does nothing while it is null.
     */
    public void setItemTouchHelper(ItemTouchHelper itemTouchHelper) {
        this.mItemTouchHelper = itemTouchHelper;
    }

    @Override
    public boolean onMove(int srcPosition, int targetPosition) {
        Log.Activity.d("onMove   srcPosition:" + srcPosition + ", targetPosition:" + targetPosition);

        // Shifts each row between the two positions one step toward the source slot, then puts the
        // moved entry at the target; e.g. src 1, target 3 copies 2 into 1 and 3 into 2, then
        // stores the old 1 at 3.
        LnkgSceneModeExport srcData = mSceneData.get(srcPosition);
        if(srcPosition > targetPosition){
            for(int i = srcPosition; i > targetPosition; i --){
                mSceneData.set(i, mSceneData.get(i - 1));
            }
        }else if(srcPosition < targetPosition){
            for(int i = srcPosition; i < targetPosition; i ++){
                mSceneData.set(i, mSceneData.get(i + 1));
            }
        }
        mSceneData.set(targetPosition, srcData);
        // Reports a single move so the RecyclerView animates it instead of rebinding every row.
        notifyItemMoved(srcPosition, targetPosition);
        // Accepts every move; the bound and edit-mode checks happen in onTouch before the drag
        // starts.
        return true;
    }

    @Override
    public void onSwiped(int position) {
        // 不能左右拖动
    }
}
