/*
 * RecyclerView holder and data class for a row with a main text, a small text and a right-hand
 * text between top and bottom divider lines. The data class's getLayoutId names list_item_simple,
 * whose view ids the constructor looks up. onBindView copies the three strings and sets each
 * line's visibility and left inset. By default a row shows no top line and a full-width bottom
 * line.
 */
package com.galmevo.linkage.menu.n;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.utils.screen.ScreenUtil;
import com.galmevo.airplug.R;
import com.galmevo.common.recycler.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

/**
 * Des: 简单列表项的ViewHolder, 显示一个简单标题和内容。
 */
public class SimpleListItemHolder extends BaseHolder<SimpleListItemHolder.SimpleListItemHolderData> {

    private View mVTopLine;
    private TextView mMainDesc;
    private TextView mSmallDesc;
    private TextView mRightDesc;
    private View mVBottomLine;

    /**
     * The view lookups assume itemView was inflated from list_item_simple, the layout named by the
     * data class.
     */
    public SimpleListItemHolder(View itemView) {
        super(itemView);
        mVTopLine = findViewById(R.id.simple_item_top_line);
        mMainDesc = findViewById(R.id.simple_item_main_desc);
        mSmallDesc = findViewById(R.id.simple_item_small_desc);
        mRightDesc = findViewById(R.id.simple_item_right_desc);
        mVBottomLine = findViewById(R.id.simple_item_bottom_line);
    }

    @Override
    public void onBindView(SimpleListItemHolderData holderData, int pos) {
        super.onBindView(holderData, pos);
        mMainDesc.setText(holderData.mMainDesc);
        mSmallDesc.setText(holderData.mSmallDesc);
        mRightDesc.setText(holderData.mRightDesc);

        // Hidden lines are INVISIBLE rather than GONE, so they keep their space and every row
        // keeps the same height.
        int visibility = holderData.mIsShowTopLine?View.VISIBLE:View.INVISIBLE;
        mVTopLine.setVisibility(visibility);
        visibility = holderData.mIsShowBottomLine?View.VISIBLE:View.INVISIBLE;
        mVBottomLine.setVisibility(visibility);

        // The cast requires the line views to sit in a LinearLayout. The params are changed in
        // place, and both branches set leftMargin, so a reused holder never keeps an earlier row's
        // inset.
        LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) mVTopLine.getLayoutParams();
        if (holderData.mIsTopLineShort) {
            // A short line is inset 16 dp from the left, turned into pixels for the current
            // screen.
            lp2.leftMargin = ScreenUtil.dp2px(mVTopLine.getContext(), 16);
        } else {
            lp2.leftMargin = 0;
        }
        lp2 = (LinearLayout.LayoutParams) mVBottomLine.getLayoutParams();
        if (holderData.mIsBottomLineShort) {
            lp2.leftMargin = ScreenUtil.dp2px(mVBottomLine.getContext(), 16);
        } else {
            lp2.leftMargin = 0;
        }
    }

    /**
     * Des: SimpleListItemHolder的数据类。
     */
    public static class SimpleListItemHolderData extends BaseHolderData {
        // 本行显示的名字
        public String mMainDesc;
        // 本行显示的附加说明
        public String mSmallDesc;
        // 右侧显示的内容
        public String mRightDesc;

        // 是否显示顶部线条
        public boolean mIsShowTopLine;
        // 是否显示底部线条
        public boolean mIsShowBottomLine = true;
        // 顶部线条是否短线（左侧留空）
        public boolean mIsTopLineShort = false;
        // 底部线条是否短线（左侧留空）
        public boolean mIsBottomLineShort = false;

        /**
         * Left at 0 unless the caller sets it; FamilyListActivity stores the community id here.
         */
        public int mId = 0;

        @Override
        public int getLayoutId() {
            return R.layout.list_item_simple;
        }
    }
}
