/*
 * A title row with optional divider lines above and below; by default only the bottom line shows.
 */
package com.galmevo.switchpanel.ui.data;

import android.view.View;
import android.widget.TextView;

import com.galmevo.switchpanel.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

/**
 * item with a title, has top line and bottom line
 */
public class SingleTitleHolderData extends BaseHolderData {
    public String mTitleDesc;
    public boolean mIsShowTopLine;
    public boolean mIsShowBottomLine = true;

    @Override
    public int getLayoutId() {
        return R.layout.swpn_item_single_title;
    }

    public static class SingleTitleHolder extends BaseHolder<SingleTitleHolderData> {
        private View mVTopLine;
        private TextView mTitleDesc;
        private View mVBottomLine;

        public SingleTitleHolder(View itemView) {
            super(itemView);
            mVTopLine = findViewById(R.id.swpn_single_title_top_line);
            mTitleDesc = (TextView) findViewById(R.id.swpn_single_title_desc);
            mVBottomLine = findViewById(R.id.swpn_single_title_bottom_line);
        }

        @Override
        public void onBindView(SingleTitleHolderData bindData, int position) {
            super.onBindView(bindData, position);
            // The title is set on every bind, even when null, so a reused holder never keeps an
            // earlier item's title.
            mTitleDesc.setText(bindData.mTitleDesc);

            // Hidden lines use INVISIBLE, so the row keeps the space the lines take in the layout
            // whether or not they are shown.
            int topLineVisibility = bindData.mIsShowTopLine ? View.VISIBLE : View.INVISIBLE;
            mVTopLine.setVisibility(topLineVisibility);

            int bottomLineVisibility = bindData.mIsShowBottomLine ? View.VISIBLE : View.INVISIBLE;
            mVBottomLine.setVisibility(bottomLineVisibility);
        }
    }
}
