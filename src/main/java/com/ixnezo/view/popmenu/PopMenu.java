/*
 * Shows menu items as a list in a focusable popup below an anchor view. Items live in mItems, a
 * list the adapter shares, and adding or clearing items notifies the adapter. Before each show,
 * prepare fixes the window width from a dimension resource and the height from the measured rows
 * that should be visible. A click on a row first dismisses the popup and then passes the row's
 * text to the listener set with setOnItemClickListener.
 */
package com.ixnezo.view.popmenu;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 浮动菜单: 在控件下方弹出菜单项列表, 点击一项后回调其文字并关闭。
 */
public class PopMenu {
    private final Activity mActivity;
    private final List<PopMenuItem> mItems = new ArrayList<>();
    private final PopupWindow mPopupWindow;
    private final ListView mListView;
    private final PopMenuItemAdapter mAdapter;
    private PopMenuItemClickListener mListener;
    /** 最多同时显示的项数, 超过时可滚动; 0 为不限 */
    private int mMaxShowItemCount = 0;

    public PopMenu(Activity activity) {
        mActivity = activity;
        mListView = new ListView(activity);
        mListView.setDivider(null);
        mListView.setVerticalScrollBarEnabled(false);
        // Wraps the caller's listener. mListener is read at click time, so a listener set after
        // construction works, and a null listener still closes the popup.
        mAdapter = new PopMenuItemAdapter(activity, mItems, new PopMenuItemClickListener() {
            @Override
            public void onItemClick(String item) {
                dismiss();
                if (mListener != null) {
                    mListener.onItemClick(item);
                }
            }
        });
        mListView.setAdapter(mAdapter);
        mPopupWindow = new PopupWindow(mListView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Together with outside touchability, this background lets a touch outside the popup
        // dismiss it.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        mPopupWindow.setOutsideTouchable(true);
    }

    public void addItem(PopMenuItem item) {
        mItems.add(item);
        mAdapter.notifyDataSetChanged();
    }

    public void clearItems() {
        mItems.clear();
        mAdapter.notifyDataSetChanged();
    }

    public void setOnItemClickListener(PopMenuItemClickListener listener) {
        mListener = listener;
    }

    public void setMaxShowItemCount(int count) {
        mMaxShowItemCount = count;
    }

    /** 按菜单项测量并设置窗口大小 */
    private void prepare() {
        int width = mActivity.getResources().getDimensionPixelSize(R.dimen.bsvw_pop_menu_width);
        int height = 0;
        // With a limit of 3 and 5 items, only three rows count toward the height and the list
        // scrolls; a limit of 0 lets every row count.
        int shown = mMaxShowItemCount > 0 ? Math.min(mMaxShowItemCount, mItems.size()) : mItems.size();
        for (int i = 0; i < shown; i++) {
            View item = mAdapter.getView(i, null, mListView);
            // Each row is measured at the exact menu width and an unrestricted height, so text
            // that wraps makes the row taller.
            item.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height += item.getMeasuredHeight();
        }
        mPopupWindow.setWidth(width);
        mPopupWindow.setHeight(height);
    }

    private boolean canShow() {
        // Nothing is shown for an empty menu or for an activity that is finishing.
        return !mItems.isEmpty() && !mActivity.isFinishing();
    }

    /** 在控件下方显示, 左边对齐 */
    public void show(View anchor) {
        if (canShow()) {
            prepare();
            mPopupWindow.showAsDropDown(anchor);
        }
    }

    /** 在控件下方显示, 右边对齐 */
    public void showAlignRight(View anchor) {
        if (canShow()) {
            prepare();
            // prepare runs first, so getWidth returns the new width. With a 200 px anchor and a
            // 300 px menu, the x offset is -100, which lines up the right edges.
            mPopupWindow.showAsDropDown(anchor, anchor.getWidth() - mPopupWindow.getWidth(), 0);
        }
    }

    public void dismiss() {
        mPopupWindow.dismiss();
    }
}
