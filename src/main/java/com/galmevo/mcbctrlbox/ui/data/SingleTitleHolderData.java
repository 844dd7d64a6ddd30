/*
 * Describes a section title row with optional dividers above and below, and binds its text and
 * divider visibility on each bind.
 */
package com.galmevo.mcbctrlbox.ui.data;

import android.view.View;
import android.widget.TextView;

import com.galmevo.mcbctrlbox.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

/**
 * <p>
 * 标题分身数据类型
 * </p>
 */
public class SingleTitleHolderData extends BaseHolderData {
    public String mTitleDesc;
    public boolean mIsShowTopLine;
    /**
     * The bottom divider is shown by default and the top one hidden, so a plain title row gets a
     * line only underneath.
     */
    public boolean mIsShowBottomLine = true;

    @Override
    public int getLayoutId() {
        return R.layout.cbox_item_single_title;
    }

    public static class SingleTitleHolder extends BaseHolder<SingleTitleHolderData> {
        private View mVTopLine;
        private TextView mTitleDesc;
        private View mVBottomLine;
        public SingleTitleHolder(View itemView) {
            super(itemView);

            mVTopLine = findViewById(R.id.swpn_single_title_top_line);
            mTitleDesc = findViewById(R.id.swpn_single_title_desc);
            mVBottomLine = findViewById(R.id.swpn_single_title_bottom_line);
        }

        @Override
        public void onBindView(SingleTitleHolderData data, int position) {
            super.onBindView(data, position);

            // The title is set on every bind, even when it is null, so a recycled row never keeps
            // an old title.
            mTitleDesc.setText(data.mTitleDesc);
            // INVISIBLE keeps each hidden divider's space, so the row keeps the same height
            // whether the lines are shown or not.
            int visibility = data.mIsShowTopLine ? View.VISIBLE : View.INVISIBLE;
            mVTopLine.setVisibility(visibility);
            visibility = data.mIsShowBottomLine ? View.VISIBLE : View.INVISIBLE;
            mVBottomLine.setVisibility(visibility);

        }
    }
}
