/*
 * Shows a list of icon-and-text entries in a focusable popup window next to an anchor view, closes
 * it on a tap and passes the tapped entry's text to a listener. mItems is handed to the
 * ArrayAdapter as its backing list, so addItem changes what the list shows. Each show method first
 * checks canShow, then calls prepare to size the window from the current items, then positions it.
 * The pop type set beforehand decides which width prepare uses.
 */
package com.galmevo.view.dialog.popmenu;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galmevo.base.R;
import com.galmevo.base.ui.theme.ThemeManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 浮动菜单, 点击一项后回调其文字并关闭
 */
public class PopMenu {
    /** 默认: 固定宽度 */
    public static final int POP_TYPE_DEFAULT = 1;
    /** 与依附控件同宽 */
    public static final int POP_TYPE_ANCHOR_WIDTH = 2;

    /**
     * Only used to skip showing when the activity is finishing.
     */
    private final Activity mActivity;
    /**
     * Shared with the adapter as its backing list, so positions in the ListView are indexes into
     * this list.
     */
    private final List<PopMenuItem> mItems = new ArrayList<>();
    private final PopupWindow mPopupWindow;
    private final ListView mListView;
    private PopMenuItemClickListener mItemClickListener;
    private int mPopType = POP_TYPE_DEFAULT;

    public PopMenu(Activity activity) {
        this(activity, null);
    }

    public PopMenu(Activity activity, PopMenuItemClickListener listener) {
        mActivity = activity;
        mItemClickListener = listener;
        mListView = new ListView(activity);
        mListView.setDivider(null);
        // The resource id 0 is never inflated, because getView is overridden and inflates its own
        // item layout.
        mListView.setAdapter(new ArrayAdapter<PopMenuItem>(activity, 0, mItems) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = convertView != null ? convertView : LayoutInflater.from(getContext())
                        .inflate(R.layout.bsvw_layout_pop_menu_item, parent, false);
                PopMenuItem item = getItem(position);
                ImageView icon = (ImageView) view.findViewById(R.id.bsvw_tv_pop_menu_item_icon);
                // An icon id of 0 means no icon. Visibility is set on every call because a
                // recycled row may still show the previous item's icon.
                icon.setVisibility(item.mIconRes != 0 ? View.VISIBLE : View.GONE);
                if (item.mIconRes != 0) {
                    icon.setImageResource(item.mIconRes);
                }
                ((TextView) view.findViewById(R.id.bsvw_tv_pop_menu_item_text)).setText(item.mItem);
                return view;
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The window closes before the listener runs. The position indexes mItems directly
                // because the adapter displays that same list.
                dismiss();
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(mItems.get(position).mItem);
                }
            }
        });
        // The third argument makes the window focusable. Together with a background drawable and
        // outside-touchable, this lets a tap outside the window close it.
        mPopupWindow = new PopupWindow(mListView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(ThemeManager.getColor(R.color.comm_black_85)));
        mPopupWindow.setOutsideTouchable(true);
    }

    public void addItem(PopMenuItem item) {
        mItems.add(item);
    }

    public void setOnItemClickListener(PopMenuItemClickListener listener) {
        mItemClickListener = listener;
    }

    /**
     * @param popType {@link #POP_TYPE_DEFAULT} 或 {@link #POP_TYPE_ANCHOR_WIDTH}
     */
    public void setPopType(int popType) {
        mPopType = popType;
    }

    /**
     * 按菜单项测量并设置窗口大小
     *
     * @return 窗口高度
     */
    private int prepare(View anchor) {
        // POP_TYPE_ANCHOR_WIDTH copies the anchor's current width. Any other value uses the fixed
        // dimension.
        int width = mPopType == POP_TYPE_ANCHOR_WIDTH ? anchor.getWidth()
                : ThemeManager.getDimens(R.dimen.bsvw_pop_menu_width);
        ((ArrayAdapter) mListView.getAdapter()).notifyDataSetChanged();
        int height = 0;
        // Each row is measured at the exact window width with unbounded height, and the heights
        // are summed so the window fits every row without scrolling. For example, three rows of 48
        // px give 144. The divider was removed, so no spacing is added between rows.
        for (int i = 0; i < mItems.size(); i++) {
            View item = mListView.getAdapter().getView(i, null, mListView);
            item.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height += item.getMeasuredHeight();
        }
        mPopupWindow.setWidth(width);
        mPopupWindow.setHeight(height);
        return height;
    }

    /**
     * An empty menu or a finishing activity means nothing is shown.
     */
    private boolean canShow() {
        return !mItems.isEmpty() && !mActivity.isFinishing();
    }

    /**
     * 在控件下方显示, 左边对齐
     */
    public void show(View anchor) {
        if (canShow()) {
            prepare(anchor);
            mPopupWindow.showAsDropDown(anchor);
        }
    }

    /**
     * 在控件下方显示, 右边对齐
     */
    public void showAlignRight(View anchor) {
        if (canShow()) {
            prepare(anchor);
            // The x offset lines up the right edges: a 300 px anchor and a 200 px menu shift the
            // menu 100 px right.
            mPopupWindow.showAsDropDown(anchor, anchor.getWidth() - mPopupWindow.getWidth(), 0);
        }
    }

    /**
     * 在控件上方显示, 水平居中
     */
    public void showAbove(View anchor) {
        if (canShow()) {
            int height = prepare(anchor);
            // With a 300 px anchor and a 200 px menu, x is (300-200)/2 = 50. With a 40 px anchor
            // and a 144 px menu, y is -(40+144) = -184. That lifts the menu from below the anchor
            // so its bottom meets the anchor's top.
            mPopupWindow.showAsDropDown(anchor, (anchor.getWidth() - mPopupWindow.getWidth()) / 2,
                    -(anchor.getHeight() + height));
        }
    }

    public boolean isShowing() {
        return mPopupWindow.isShowing();
    }

    public void dismiss() {
        mPopupWindow.dismiss();
    }
}
