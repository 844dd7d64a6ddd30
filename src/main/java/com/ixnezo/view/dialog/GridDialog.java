/*
 * Bottom-anchored dialog that shows a horizontal, scrollable row of icon-and-label items with an
 * optional title and separators. The setters only store items, colors and flags. Each show clears
 * the row and calls prepareShowRes, which inflates one view per entry, sizes it from the screen
 * width and wires its clicks to the listener with the item's text and index. Because the items are
 * rebuilt on every show, setter changes made later apply on the next show.
 */
package com.ixnezo.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.utils.screen.ScreenUtil;
import com.galmevo.airplug.R;

public class GridDialog extends Dialog {
    private View mRoot;
    private TextView mTvTitle;                      //标题
    private View mViewTopLine;                      //标题下部的线
    private HorizontalScrollView mScroller;
    private LinearLayout mLlItemContainer;

    /**每行显示3列**/
    private static final int ONE_PAGE_SIZE = 3;
    /**用于压缩每一列被总长度，如果大于3列的话**/
    private static final float ZOOM_SCALE = 0.95f;
    private static final int GAPS_IN_PAGE_WIDTH = 8;

    private Window mWindow;

    private String[] mItems;                        //筛选项
    private int[] mIcons;

    /**选项之间的分割线*/
    private boolean mSeparatorVisible = true;
    /**是否显示标题*/
    private boolean mHasTitle = true;
    /**分割线颜色*/
    private int mSeparatorColor = 0x19ffffff;
    /**文字颜色*/
    private int mItemTextColor = 0xffffffff;

    /**
     * 点击条目监听器接口
     */
    public interface ItemOnClickListener {
        void onItemClick(GridDialog dialog, String text, int position);
    }
    /**
     * Null by default; clicks then do nothing.
     */
    private ItemOnClickListener mItemOnClickListener;

    public GridDialog(Activity context) {
        this(context, R.style.bsvw_strip_dialog);
    }

    public GridDialog(Activity context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    /**
     * mHasTitle is assigned after init runs; it is read only in prepareShowRes at show time.
     */
    public GridDialog(Activity context, boolean hasTitle) {
        this(context, R.style.bsvw_strip_dialog);
        this.mHasTitle = hasTitle;
    }

    private void init(Activity context) {
        mWindow = this.getWindow();
        // 显示在底部
        mWindow.setGravity(Gravity.BOTTOM);

        mRoot = context.getLayoutInflater().inflate(R.layout.bsvw_layout_grid_dialog, null);
        mTvTitle = (TextView) mRoot.findViewById(R.id.bsvw_tv_grid_dialog_tile);
        mViewTopLine = mRoot.findViewById(R.id.bsvw_view_grid_dialog_tile_line);
        mScroller = (HorizontalScrollView) mRoot
                .findViewById(R.id.bsvw_hsv_grid_dialog_item_container);
        mLlItemContainer = (LinearLayout) mRoot
                .findViewById(R.id.bsvw_ll_grid_dialog_item_container);

        // Turns off the overscroll effect when the row is scrolled.
        mScroller.setOverScrollMode(View.OVER_SCROLL_NEVER);

        //设置View
        setContentView(mRoot);
    }

    /**
     * 在将要显示的时候，对资源进行必要的处理
     */
    private void prepareShowRes() {
        // Missing arrays or arrays of different lengths return silently, leaving the just-cleared
        // row empty and the title visibility unchanged.
        if (null == mIcons || null == mItems || mIcons.length != mItems.length) {
            return;
        }

        if (mHasTitle) {
            mTvTitle.setVisibility(View.VISIBLE);
        } else {
            mTvTitle.setVisibility(View.GONE);
        }

        LayoutInflater inflater = getLayoutInflater();
        // The separator allowance is the text_size_big dimension converted to pixels.
        int separatorWidth = getContext().getResources().getDimensionPixelSize(
                R.dimen.text_size_big);
        int screenWidth = ScreenUtil.getScreenWidth(getContext());
        for (int i = 0; i < mItems.length; i++) {
            LinearLayout itemView = (LinearLayout) inflater.inflate(
                    R.layout.bsvw_layout_grid_dialog_item, null);
            LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            RelativeLayout clickLayout = (RelativeLayout) itemView.findViewById(R.id.bsvw_rl_gride_dialog_layout);
            ImageView iconView = (ImageView) itemView
                    .findViewById(R.id.bsvw_iv_grid_dialog_item_icon);
            View separatorView = itemView.findViewById(R.id.bsvw_view_grid_dialog_item_separator);
            TextView itemTextView = (TextView) itemView.findViewById(R.id.bsvw_tv_grid_dialog_item);

            iconView.setImageResource(mIcons[i]);
            iconView.setColorFilter(getContext().getResources().getColor(R.color.white));
            String item = mItems[i];
            // A label over 14 bytes in the default charset is split at its character midpoint, so
            // the 16-char "ABCDEFGHIJKLMNOP" becomes "ABCDEFGH" over "IJKLMNOP". Multi-byte
            // characters reach the limit with fewer characters. A shorter label that contains a
            // bracket breaks before the first "[", so "Mode[2]" shows "Mode" over "[2]".
            if (item.getBytes().length > 14) {
                item = item.substring(0, item.length() / 2) + "\n"
                        + item.substring(item.length() / 2, item.length());
            } else if (item.contains("[")) {
                item = item.substring(0, item.indexOf("[")) + "\n"
                        + item.substring(item.indexOf("["), item.length());
            }
            itemTextView.setText(item);
            itemTextView.setTextColor(this.mItemTextColor);

            if (this.mSeparatorVisible) {
                separatorView.setVisibility(View.VISIBLE);
            } else {
                separatorView.setVisibility(View.GONE);
            }

            // 如果是最后一项，则不显示分割线
            if (i == (mItems.length - 1)) {
                separatorView.setVisibility(View.GONE);
            }

            // 设置颜色
            separatorView.setBackgroundColor(this.mSeparatorColor);

            // Final copies captured by the listeners below; the unsplit label is reported, not the
            // displayed text.
            final int position = i;
            final String itemText = mItems[i];
            // The icon, the label and the surrounding layout each get an identical listener, so a
            // tap anywhere on the item reports the same text and position.
            iconView.setOnClickListener(new View.OnClickListener() {
                @Override

                public void onClick(View v) {
                    if (GridDialog.this.mItemOnClickListener != null) {
                        GridDialog.this.mItemOnClickListener.onItemClick(GridDialog.this, itemText,
                                position);
                    }
                }
            });

            itemTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (GridDialog.this.mItemOnClickListener != null) {
                        GridDialog.this.mItemOnClickListener.onItemClick(GridDialog.this, itemText,
                                position);
                    }
                }
            });

            clickLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (GridDialog.this.mItemOnClickListener != null) {
                        GridDialog.this.mItemOnClickListener.onItemClick(GridDialog.this, itemText,
                                position);
                    }
                }
            });

            // Up to three items share the screen width: at 1080 px with a 20 px separator, two
            // items get (1080-40)/2+20 = 540 each. With more items each gets 95% of a third:
            // (1080-60)/3 = 340, times 0.95 is 323, plus 20 is 343, so about 3.15 items fit and
            // the row scrolls.
            if (mItems.length <= ONE_PAGE_SIZE) {
                llParams.width = (screenWidth - separatorWidth * mItems.length)
                        / mItems.length + separatorWidth;
            } else {
                llParams.width = (int) ((screenWidth - separatorWidth * 3) / 3 * ZOOM_SCALE)
                        + separatorWidth;
            }
            itemView.setLayoutParams(llParams);
            RelativeLayout.LayoutParams textViewParams = (RelativeLayout.LayoutParams) itemTextView
                    .getLayoutParams();
            // The label width is divided by three whatever the item count, e.g. 340 at 1080 px
            // with five items and (1080-40)/3 = 346 with two.
            textViewParams.width = (screenWidth - separatorWidth
                    * Math.min(mItems.length, ONE_PAGE_SIZE)) / 3;
            int padding = getContext().getResources().getDimensionPixelSize(
                    R.dimen.margin_a);
            itemTextView.setPadding(padding, 0, padding, 0);
            itemTextView.setLayoutParams(textViewParams);
            mLlItemContainer.addView(itemView);
        }
    }

    /**
     * 设置背景色
     * @param color 颜色
     */
    public void setBackgroundColor(int color) {
        mRoot.setBackgroundColor(color);
    }

    /**
     * 设置分割线的颜色
     * @param color 颜色
     */
    public void setItemSeparatorColor(int color) {
        this.mSeparatorColor = color;
    }

    /**
     * 设置是否显示分割线
     * @param visible true 显示，false 不显示
     */
    public void setItemSeparatorVisible(boolean visible) {
        this.mSeparatorVisible = visible;
    }

    public void setItemTextColor(int color) {
        this.mItemTextColor = color;
    }

    public void setItems(int[] icons, String[] items) {
        this.mIcons = icons;
        this.mItems = items;
    }

    /**
     * 设置标题
     * @param title 标题文字
     */
    public void setTitle(String title) {
        // An empty or null title keeps the current text; it does not hide the title view.
        if (!TextUtils.isEmpty(title)) {
            mTvTitle.setText(title);
        }
    }

    /**
     * 设置标题文字颜色
     * @param color 颜色
     */
    public void setTitleTextColor(int color) {
        mTvTitle.setTextColor(color);
    }

    /**
     * 设置标题线的颜色
     * @param color 颜色
     */
    public void setTopLineColor(int color) {
        mViewTopLine.setBackgroundColor(color);
    }

    /**
     * 设置标题线是否可见
     * @param visible
     */
    public void setTopLineVisible(boolean visible) {
        if(visible) {
            mViewTopLine.setVisibility(View.VISIBLE);
        }
        else {
            mViewTopLine.setVisibility(View.GONE);
        }
    }

    public void setmItemOnClickListener(ItemOnClickListener listener) {
        this.mItemOnClickListener = listener;
    }

    @Override
    public void show() {
        // Removes the items from any previous show before rebuilding, so repeated shows do not
        // duplicate them.
        mLlItemContainer.removeAllViews();
        prepareShowRes();
        super.show();
    }
}
