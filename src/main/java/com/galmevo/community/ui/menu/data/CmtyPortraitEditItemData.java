/*
 * Shows one avatar choice in a grid: the data object names a drawable resource and a selection
 * flag. The holder draws it in a circular image view, with a border and a check icon marking the
 * selected entry. Border width is fixed at 2dp in the constructor, so selection changes only the
 * border colour.
 */
package com.galmevo.community.ui.menu.data;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.galmevo.community.R;
import com.galmevo.view.custom.CustomCircleImageView;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 社区Gridview中显示头像icon
 *
 */
public class CmtyPortraitEditItemData extends BaseHolderData {
    public int mResId;                      // 头像ID
    public boolean mIsSelected;             // 是否被选中
    public int mId;

    @Override
    public int getLayoutId() {
        return R.layout.cmty_item_menu_portrait_edit;
    }

    public static class CmtyPortraitEditItemDataHolder extends BaseHolder<CmtyPortraitEditItemData> {
        private ImageView mIvSelectIcon;
        private CustomCircleImageView mCustomCircleImageView;

        public CmtyPortraitEditItemDataHolder(View itemView) {
            super(itemView);
            mIvSelectIcon = (ImageView) findViewById(R.id.cmty_item_menu_select_icon);
            mCustomCircleImageView = (CustomCircleImageView) findViewById(R.id.cmty_item_menu_circle_image_view);
            mCustomCircleImageView.setCircleBgColor(0x08000000);
            mCustomCircleImageView.setBorderColor(Color.TRANSPARENT);
            mCustomCircleImageView.setBorderWidth(SysUtils.Dimen.dp2px(itemView.getContext(), 2));
        }

        @Override
        public void onBindView(CmtyPortraitEditItemData data, int position) {
            super.onBindView(data, position);
            // A resource id of 0 skips the call, so the view keeps whatever image it already
            // holds.
            if (data.mResId != 0x00) {
                mCustomCircleImageView.setImageResource(data.mResId);
            }
            // Selected items get a border in the holder's inherited mMainColor plus the check
            // icon. Unselected items get a transparent border and an INVISIBLE icon, which keeps
            // the icon's layout space.
            if (data.mIsSelected) {
                mCustomCircleImageView.setBorderColor(mMainColor);
                mIvSelectIcon.setVisibility(View.VISIBLE);
            } else {
                mCustomCircleImageView.setBorderColor(Color.TRANSPARENT);
                mIvSelectIcon.setVisibility(View.INVISIBLE);
            }
        }
    }
}
