/*
 * Shows a title with an optional line above and below it for a SingleTitleHolderData item. By
 * default the line above is hidden and the line below is shown.
 */
package com.galmevo.linkagecustom.uis.uiTypes.holder;

import android.view.View;
import android.widget.TextView;

import com.galmevo.airplug.R;
import com.galmevo.common.recycler.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

public class SingleTitleHolder extends BaseHolder<SingleTitleHolder.SingleTitleHolderData> {
    /** 标题上方的线条 */
    private View mVTopLine = findViewById(R.id.single_title_top_line);
    /** 标题的描述文字 */
    private TextView mTitleDesc = (TextView) findViewById(R.id.single_title_desc);
    /** 标题下方的线条 */
    private View mVBottomLine = findViewById(R.id.single_title_bottom_line);


    public SingleTitleHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void onBindView(SingleTitleHolderData data, int position) {
        super.onBindView(data, position);

        // A null title shows as empty text.
        mTitleDesc.setText(data.mTitleDesc);

        // Hidden lines use INVISIBLE, so rows keep the same height whether or not their lines are
        // shown.
        int visibility;
        // 是否显示上方线条
        visibility = data.mIsShowTopLine ? View.VISIBLE : View.INVISIBLE;
        mVTopLine.setVisibility(visibility);
        // 是否显示下方线条
        visibility = data.mIsShowBottomLine ? View.VISIBLE : View.INVISIBLE;
        mVBottomLine.setVisibility(visibility);
    }






    /** 单标题数据 */
    public static class SingleTitleHolderData extends BaseHolderData {
        /** 标题的描述文字 */
        public String mTitleDesc;
        /** 是否显示上方的线条 */
        public boolean mIsShowTopLine;
        /** 是否显示标题下方的线条 */
        public boolean mIsShowBottomLine = true;

        @Override
        public int getLayoutId() {
            return R.layout.list_item_single_title;
        }
    }
}
