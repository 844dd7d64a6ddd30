/*
 * Shows one community-type row: a type name followed by up to four label slots. The data object
 * holds the name and a label array. The holder finds the name view and every part of the four
 * slots in its constructor. On each bind, onBindView works out from the array length how many
 * slots to show and what text each one carries. Every branch sets the visibility of all four
 * slots, so a recycled row takes its slots only from the item now bound.
 */
package com.galmevo.community.ui.menu.data;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmevo.community.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

/**
 * 显示社区类型
 */
public class CmtyCommunityTypeItemData extends BaseHolderData {

    public String mName;       // 社区类型名
    /**
     * Only the first three entries are ever shown as text; a fourth or later entry only turns slot
     * four into an ellipsis.
     */
    public String[] mLabel;   // 社区类型标签
    public int mId;            // 社区类型ID


    @Override
    public int getLayoutId() {
        return R.layout.cmty_item_menu_community_type;
    }

    public static class CmtyCommunityTypeItemDataHolder extends BaseHolder<CmtyCommunityTypeItemData> {
        private TextView mFamilyName;               // 社区名
        /**
         * Each slot is a container, an icon and a text view; onBindView only toggles the
         * containers and sets the texts, and leaves the icons as the layout defines them.
         */
        private RelativeLayout mRlLabal1;           // 标签
        private ImageView mIvLabal1Icon;
        private TextView mTvLabal1Name;
        private RelativeLayout mRlLabal2;
        private ImageView mIvLabal2Icon;
        private TextView mTvLabal2Name;
        private RelativeLayout mRlLabal3;
        private ImageView mIvLabal3Icon;
        private TextView mTvLabal3Name;
        private RelativeLayout mRlLabal4;
        private ImageView mIvLabal4Icon;
        private TextView mTvLabal4Name;

        public CmtyCommunityTypeItemDataHolder(View itemView) {
            super(itemView);
            mFamilyName = (TextView) findViewById(R.id.cmty_choose_family_type_text);
            mRlLabal1 = (RelativeLayout) findViewById(R.id.cmty_choose_family_type_labal1);
            mIvLabal1Icon = (ImageView) findViewById(R.id.cmty_choose_family_type_labal1_icon);
            mTvLabal1Name = (TextView) findViewById(R.id.cmty_choose_family_type_labal1_text);
            mRlLabal2 = (RelativeLayout) findViewById(R.id.cmty_choose_family_type_labal2);
            mIvLabal2Icon = (ImageView) findViewById(R.id.cmty_choose_family_type_labal2_icon);
            mTvLabal2Name = (TextView) findViewById(R.id.cmty_choose_family_type_labal2_text);
            mRlLabal3 = (RelativeLayout) findViewById(R.id.cmty_choose_family_type_labal3);
            mIvLabal3Icon = (ImageView) findViewById(R.id.cmty_choose_family_type_labal3_icon);
            mTvLabal3Name = (TextView) findViewById(R.id.cmty_choose_family_type_labal3_text);
            mRlLabal4 = (RelativeLayout) findViewById(R.id.cmty_choose_family_type_labal4);
            mIvLabal4Icon = (ImageView) findViewById(R.id.cmty_choose_family_type_labal4_icon);
            mTvLabal4Name = (TextView) findViewById(R.id.cmty_choose_family_type_labal4_text);
        }

        @Override
        public void onBindView(CmtyCommunityTypeItemData data, int position) {
            super.onBindView(data, position);
            mFamilyName.setText(data.mName);
            // A null or empty array hides all four slots. Otherwise all four are made visible
            // first, and the branch for the exact length then hides the unused ones.
            if (data.mLabel != null && data.mLabel.length > 0) {
                mRlLabal1.setVisibility(View.VISIBLE);
                mRlLabal2.setVisibility(View.VISIBLE);
                mRlLabal3.setVisibility(View.VISIBLE);
                mRlLabal4.setVisibility(View.VISIBLE);
                // Four or more labels put the first three entries in slots one to three and "..."
                // in slot four. For example, five labels show entries 0, 1 and 2, then "...".
                if (data.mLabel.length >= 4) {
                    mTvLabal1Name.setText(data.mLabel[0]);
                    mTvLabal2Name.setText(data.mLabel[1]);
                    mTvLabal3Name.setText(data.mLabel[2]);
                    mTvLabal4Name.setText("...");
                } else if (data.mLabel.length == 3) {
                    mTvLabal1Name.setText(data.mLabel[0]);
                    mTvLabal2Name.setText(data.mLabel[1]);
                    mTvLabal3Name.setText(data.mLabel[2]);
                    mRlLabal4.setVisibility(View.GONE);
                } else if (data.mLabel.length == 2) {
                    mTvLabal1Name.setText(data.mLabel[0]);
                    mTvLabal2Name.setText(data.mLabel[1]);
                    mRlLabal3.setVisibility(View.GONE);
                    mRlLabal4.setVisibility(View.GONE);
                } else if (data.mLabel.length == 1) {
                    mTvLabal1Name.setText(data.mLabel[0]);
                    mRlLabal2.setVisibility(View.GONE);
                    mRlLabal3.setVisibility(View.GONE);
                    mRlLabal4.setVisibility(View.GONE);
                }
            } else {
                mRlLabal1.setVisibility(View.GONE);
                mRlLabal2.setVisibility(View.GONE);
                mRlLabal3.setVisibility(View.GONE);
                mRlLabal4.setVisibility(View.GONE);
            }
        }
    }

}
