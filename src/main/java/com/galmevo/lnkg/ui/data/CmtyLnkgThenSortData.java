/*
 * Describes a sortable list row with an icon, a title and a drag handle. The user reorders it
 * through an ItemTouchHelper that the list owner stores on each data object. The holder starts a
 * drag when the handle is touched down, or when the row or the icon is long-pressed. Both paths
 * read the helper from the currently bound data, call startDrag on this holder and then call
 * Vibrate(70). If the data has no helper, neither gesture starts a drag.
 */
package com.galmevo.lnkg.ui.data;

import android.annotation.SuppressLint;
import android.support.annotation.DrawableRes;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.lnkg.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.tools.system.SysUtils;

/***********************************************************
 * <p>
 * description: 规则配置页右侧排序操作按钮配置Holder
 *
 ***********************************************************/
public class CmtyLnkgThenSortData extends BaseHolderData {

    public String title;

    public String iconPath;
    public @DrawableRes
    int iconRid;

    /**
     * Shared drag controller set by the list owner; while it is null, touching the handle and
     * long-pressing do nothing special.
     */
    public ItemTouchHelper mItemTouchHelper;

    @Override
    public int getLayoutId() {
        return R.layout.lnkg_item_config_then_sort;
    }

    public final static class CmtyLnkgThenSortHolder extends BaseHolder<CmtyLnkgThenSortData>
            implements View.OnLongClickListener, View.OnTouchListener {

        private TextView mTxtTitle;
        private ImageView mBtnIcon;
        private ImageView mImgVSort;

        public CmtyLnkgThenSortHolder(View itemView) {
            super(itemView);
            mBtnIcon = (ImageView) findViewById(R.id.imgv_recv_item_icon);
            mTxtTitle = (TextView) findViewById(R.id.txt_recv_item_title);

            mImgVSort = (ImageView) findViewById(R.id.imgv_recv_item_sort);
            // The handle listens to raw touches so that dragging starts at once, while the icon
            // uses long-press.
            mImgVSort.setOnTouchListener(this);
            mBtnIcon.setOnLongClickListener(this);
        }

        @Override
        protected View.OnLongClickListener getItemLongClickListener() {
            // Hands this holder to the base holder as the row's long-click listener, so a
            // long-press on the row takes the same drag path as one on the icon.
            return this;
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // The drag begins on ACTION_DOWN, with no long-press delay; returning true consumes
            // the gesture, so nothing else on the handle reacts to that down event.
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                CmtyLnkgThenSortData bindData = getBindData();
                if (bindData != null && bindData.mItemTouchHelper != null) {
                    bindData.mItemTouchHelper.startDrag(this);
                    SysUtils.Vibrator.Vibrate(70);
                    return true;
                }
            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                // ACTION_UP calls performClick, the usual step when a custom touch listener is
                // added, which the SuppressLint above covers; false is still returned.
                view.performClick();
            }

            return false;
        }

        @Override
        public void onBindView(CmtyLnkgThenSortData data, int pos) {
            super.onBindView(data, pos);

            // A non-empty iconPath wins and is loaded by path; otherwise the drawable resource
            // iconRid is set.
            if (!SysUtils.Text.isEmpty(data.iconPath)) {
                SysUtils.Bitmap.display(mBtnIcon, data.iconPath);
            } else {
                mBtnIcon.setImageResource(data.iconRid);
            }
            mTxtTitle.setText(SysUtils.Text.stringNotNull(data.title));
        }

        @Override
        public boolean onLongClick(View view) {
            CmtyLnkgThenSortData bindData = getBindData();
            if (bindData != null && bindData.mItemTouchHelper != null) {
                bindData.mItemTouchHelper.startDrag(this);
                SysUtils.Vibrator.Vibrate(70);
                return true;
            }

            return false;
        }
    }
}
