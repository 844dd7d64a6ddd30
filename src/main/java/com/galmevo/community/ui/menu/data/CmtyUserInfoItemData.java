/*
 * Holds what one user-info row in a menu list shows and binds it to that row's views. The data
 * object picks the layout through getLayoutId. The nested holder finds its four views once in its
 * constructor, and each bind through onBindView copies the icon, the name and the two divider
 * flags onto them.
 */
package com.galmevo.community.ui.menu.data;

import android.support.annotation.DrawableRes;
import android.view.View;
import android.widget.TextView;

import com.galmevo.community.R;
import com.galmevo.view.custom.CustomCircleImageView;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

public class CmtyUserInfoItemData extends BaseHolderData {
    /* 显示头像 */
    @DrawableRes
    public int mUserIcon;
    /* 显示名称 */
    public String mUserName;
    /* 是否显示top线 */
    public boolean mIsShowTopLine;
    /* 是否显示bottom线 */
    public boolean mIsShowBottomLine = true;

    @Override
    public int getLayoutId() {
        return R.layout.cmty_item_menu_userinfo;
    }

    public static class CmtyUserInfoItemDataHolder extends BaseHolder<CmtyUserInfoItemData> {

        /* 线 */
        private View mVTopLine;
        /* 线 */
        private View mVBottomLine;
        /* 头像 */
        private CustomCircleImageView mCustomCircleImageView;
        /* 名称 */
        private TextView mUserName;

        public CmtyUserInfoItemDataHolder(View itemView) {
            super(itemView);
            mVTopLine = findViewById(R.id.cmty_item_menu_user_info_top_line);
            mCustomCircleImageView = (CustomCircleImageView) findViewById(R.id.cmty_item_menu_user_info_circle_image);
            mUserName = (TextView) findViewById(R.id.cmty_item_menu_user_info_user_name);
            mVBottomLine = findViewById(R.id.cmty_item_menu_user_info_bottom_line);

            // Background and border get the same color, set once per holder rather than on every
            // bind.
            mCustomCircleImageView.setCircleBgColor(0x08000000);
            mCustomCircleImageView.setBorderColor(0x08000000);
        }

        @Override
        public void onBindView(CmtyUserInfoItemData data, int pos) {
            super.onBindView(data, pos);
            // A zero icon id skips the call, so the image view keeps whatever image it already
            // had, such as one from an earlier bind of this same holder.
            if (data.mUserIcon != 0) {
                mCustomCircleImageView.setImageResource(data.mUserIcon);
            }
            mUserName.setText(data.mUserName);

            // Hidden lines use INVISIBLE rather than GONE, so the row keeps the same height
            // whichever lines are shown.
            int topLineVisible = data.mIsShowTopLine ? View.VISIBLE : View.INVISIBLE;
            mVTopLine.setVisibility(topLineVisible);
            int bottomLineVisible = data.mIsShowBottomLine ? View.VISIBLE : View.INVISIBLE;
            mVBottomLine.setVisibility(bottomLineVisible);
        }
    }
}
