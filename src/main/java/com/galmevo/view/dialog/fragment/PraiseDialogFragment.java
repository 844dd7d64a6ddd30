/*
 * Shows a centered rating prompt with three buttons that cannot be cancelled by touch.
 * getContentView wires every button to one shared click listener. That listener maps the clicked
 * view id to an OnItemClickListener index constant and forwards it to the callback registered
 * through setOnItemClickListener. The dialog needs no arguments, so initArguments accepts any
 * bundle.
 */
package com.galmevo.view.dialog.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galmevo.base.R;

/**
 * 好评弹窗
 *
 */
public final class PraiseDialogFragment extends BaseDialogFragment {

    /**
     * Optional callback; while it is null, button clicks do nothing.
     */
    private OnItemClickListener mOnItemClickListener = null;
    //==============================================================================================
    private View.OnClickListener mItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The view id decides the index: a tap on the encourage button reaches onItemClick
            // with 3, and views with other ids are ignored.
            int id = view.getId();
            if (id == R.id.bsvw_btn_dialog_next) {
                if (mOnItemClickListener == null) {
                    return;
                }

                mOnItemClickListener.onItemClick(OnItemClickListener.INDEX_NEXT);
            } else if (id == R.id.bsvw_btn_dialog_complaints) {
                if (mOnItemClickListener == null) {
                    return;
                }

                mOnItemClickListener.onItemClick(OnItemClickListener.INDEX_COMPLAINTS);
            } else if (id == R.id.bsvw_btn_dialog_encourage) {
                if (mOnItemClickListener == null) {
                    return;
                }

                mOnItemClickListener.onItemClick(OnItemClickListener.INDEX_ENCOURAGE);
            }
        }
    };

    public PraiseDialogFragment() {
        setContentGravity(Gravity.CENTER);
        setAutoHandleLayout(true);
        setAutoPadding(true);
        setTouchCancelEnable(false);
    }

    static PraiseDialogFragment newInstance() {
        return new PraiseDialogFragment();
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        // With attachToRoot false, the inflated layout itself is returned rather than the
        // container.
        View root = inflater.inflate(R.layout.bsvw_dialog_fragment_praise, container, false);

        // 按钮点击事件
        View btnNext = root.findViewById(R.id.bsvw_btn_dialog_next);
        btnNext.setOnClickListener(mItemClickListener);
        View btnComplaints = root.findViewById(R.id.bsvw_btn_dialog_complaints);
        btnComplaints.setOnClickListener(mItemClickListener);
        View btnEncourage = root.findViewById(R.id.bsvw_btn_dialog_encourage);
        btnEncourage.setOnClickListener(mItemClickListener);

        return root;
    }

    @Override
    protected boolean initArguments(@NonNull Bundle bundle) {
        // No arguments are needed, so any bundle is accepted.
        return true;
    }

    /**
     * The listener is read at click time, so setting or replacing it after the dialog is shown
     * still takes effect.
     */
    public void setOnItemClickListener(OnItemClickListener l) {
        this.mOnItemClickListener = l;
    }

    /**
     * Receives a button index, one of the constants below (1 to 3), rather than a view id, so
     * callers do not depend on layout ids.
     */
    public interface OnItemClickListener {
        /** 下次再说 */
        int INDEX_NEXT = 1;
        /** 吐槽 */
        int INDEX_COMPLAINTS = 2;
        /** 鼓励 */
        int INDEX_ENCOURAGE = 3;

        /**
         * 点击事件
         *
         * @param position 按钮索引
         */
        void onItemClick(int position);
    }
}
