/*
 * Renders a section title row with optional top and bottom divider lines. On each bind the holder
 * sets only the title text and the two divider visibilities. The bottom divider defaults to shown
 * and the top one to hidden.
 */
package com.galmevo.community.ui.menu.data;

import android.view.View;
import android.widget.TextView;

import com.galmevo.community.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

/**
 * 只有标题，没有提示信息
 *
 */
public class CmtySimpleTitleItemData extends BaseHolderData {

    public String mTitleDesc;           // 标题描述
    public boolean mIsShowTopLine;      // 是否显示顶部分割线
    public boolean mIsShowBottomLine = true;   // true 显示行下方分割线，false 不显示行下方分割线

    @Override
    public int getLayoutId() {
        return R.layout.cmty_item_menu_simple_title;
    }

    public static class CmtySimpleTitleItemDataHolder extends BaseHolder<CmtySimpleTitleItemData> {

        private View mVTopLine;
        private TextView mTitleDesc;
        private View mVBottomLine;

        public CmtySimpleTitleItemDataHolder(View itemView) {
            super(itemView);
            mVTopLine = findViewById(R.id.cmty_item_menu_simple_title_top_line);
            mTitleDesc = (TextView) findViewById(R.id.cmty_item_menu_simple_title_desc);
            mVBottomLine = findViewById(R.id.cmty_item_menu_simple_title_bottom_line);
        }

        @Override
        public void onBindView(CmtySimpleTitleItemData data, int position) {
            super.onBindView(data, position);
            mTitleDesc.setText(data.mTitleDesc);
            // Hidden dividers use INVISIBLE, so each keeps its space in the layout; this row type
            // has no inset option for its lines.
            mVTopLine.setVisibility(data.mIsShowTopLine ? View.VISIBLE : View.INVISIBLE);
            mVBottomLine.setVisibility(data.mIsShowBottomLine ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
