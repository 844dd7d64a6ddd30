/*
 * Shows one community row in a menu list, with a name, a selected state and a badge for pending
 * joins. The nested holder finds its two text views once in the constructor and copies the fields
 * into them on each bind.
 */
package com.galmevo.community.ui.menu.data;

import android.view.View;
import android.widget.TextView;

import com.galmevo.community.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

/**
 * 显示社区名
 *
 */
public class CmtyCommunityItemData extends BaseHolderData {
    public String mCmtyName;                // 社区名字
    public boolean mIsSelect;               // 是否选中
    public int mCmtyHandle;
    public boolean mHasNewJoin;             // 有未处理的加入信息

    @Override
    public int getLayoutId() {
        return R.layout.cmty_item_menu_community;
    }

    public static class CmtyCommunityItemDataHolder extends BaseHolder<CmtyCommunityItemData> {

        private TextView mTvCmtyName;
        private TextView mTvHasNew;

        public CmtyCommunityItemDataHolder(View itemView) {
            super(itemView);
            this.mTvCmtyName = (TextView) findViewById(R.id.cmty_item_menu_name);
            this.mTvHasNew = (TextView) findViewById(R.id.cmty_item_menu_has_new);
        }

        @Override
        public void onBindView(CmtyCommunityItemData data, int position) {
            super.onBindView(data, position);
            mTvCmtyName.setText(data.mCmtyName);
            itemView.setSelected(data.mIsSelect);
            // The badge shows only on rows that are not selected and have pending joins. For
            // example, mIsSelect true with mHasNewJoin true still hides it, so the selected row
            // never shows the badge.
            mTvHasNew.setVisibility((!data.mIsSelect && data.mHasNewJoin) ? View.VISIBLE : View.GONE);
        }
    }
}
