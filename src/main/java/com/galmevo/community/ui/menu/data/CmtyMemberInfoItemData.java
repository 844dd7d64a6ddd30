/*
 * Builds one row of a member list: avatar, a marker for the current user, name, an optional role
 * icon, role text, join date and an arrow. The holder extends the swipe holder base. It finds its
 * views and sets the avatar colours once in the constructor, and onBindView copies every display
 * field into the views on each bind.
 */
package com.galmevo.community.ui.menu.data;

import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.community.R;
import com.galmevo.view.custom.CustomCircleImageView;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.swipe.BaseSwipeHolder;

/**
 * 社区成员信息
 *
 */
public class CmtyMemberInfoItemData extends BaseHolderData {
    public int mId;                             // 成员handle
    public boolean mIsMe;                       // 是否是本人
    public boolean mIsAdmin;                    // 是否是管理员
    public boolean mIsCreator;                  // 是否是创建者
    public SpannableStringBuilder mNameSpan;    // 昵称
    public String mName;
    public boolean mIsShowRoleIcon;             // 是否显示角色图标
    @DrawableRes
    public int mIconResId;                      // 头像
    @ColorInt
    public int mRoleIconColor;                  // 角色图标颜色
    public String mRoleDesc;                    // 角色描述
    public String mDate;                        // 加入日期
    public boolean mIsShowArrow;                // 是否显示箭头
    public boolean mIsClickAble;                // 是否能相应点击

    @Override
    public int getLayoutId() {
        return R.layout.cmty_item_menu_member_info;
    }

    public static class CmtyMemberInfoItemDataHolder extends BaseSwipeHolder<CmtyMemberInfoItemData> {

        private CustomCircleImageView mCustomCircleImageView;
        private View mIvIconMe;
        private TextView mTvName;
        private ImageView mIvRoleIcon;
        private TextView mTvRoleDesc;
        private TextView mTvDate;
        private ImageView mIvArrowIcon;

        public CmtyMemberInfoItemDataHolder(View itemView) {
            super(itemView);
            this.mCustomCircleImageView = (CustomCircleImageView) findViewById(R.id.cmty_item_menu_member_info_icon);
            this.mIvIconMe = findViewById(R.id.cmty_item_menu_member_info_icon_me);
            this.mTvName = (TextView) findViewById(R.id.cmty_item_menu_member_info_name);
            this.mIvRoleIcon = (ImageView) findViewById(R.id.cmty_item_menu_member_info_role_icon);
            this.mTvRoleDesc = (TextView) findViewById(R.id.cmty_item_menu_member_info_role_desc);
            this.mTvDate = (TextView) findViewById(R.id.cmty_item_menu_member_info_date);
            this.mIvArrowIcon = (ImageView) findViewById(R.id.cmty_item_menu_member_info_arrow_icon);
            // Background and border of the avatar circle get the same value once here, because
            // they do not depend on the bound item.
            mCustomCircleImageView.setCircleBgColor(0x08000000);
            mCustomCircleImageView.setBorderColor(0x08000000);
        }

        @Override
        public void onBindView(CmtyMemberInfoItemData data, int position) {
            super.onBindView(data, position);
            // The enabled state follows mIsClickAble on every bind, so a recycled row takes the
            // new item's value rather than keeping the last one.
            itemView.setEnabled(data.mIsClickAble);
            mCustomCircleImageView.setImageResource(data.mIconResId);
            // INVISIBLE keeps the space the marker takes in the layout. The role icon below uses
            // GONE and gives up its space, while the arrow uses INVISIBLE like this marker.
            mIvIconMe.setVisibility(data.mIsMe ? View.VISIBLE : View.INVISIBLE);
            // The styled mNameSpan takes precedence. mName is shown only when no span is set, so a
            // caller that fills both sees the span.
            if (data.mNameSpan != null) {
                mTvName.setText(data.mNameSpan);
            } else {
                mTvName.setText(data.mName);
            }
            mIvRoleIcon.setVisibility(data.mIsShowRoleIcon ? View.VISIBLE : View.GONE);
            // The role colour is applied as a colour filter on every bind, whether or not the icon
            // is currently visible.
            mIvRoleIcon.setColorFilter(data.mRoleIconColor);
            mTvRoleDesc.setText(data.mRoleDesc);
            mTvDate.setText(data.mDate);
            mIvArrowIcon.setVisibility(data.mIsShowArrow ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
