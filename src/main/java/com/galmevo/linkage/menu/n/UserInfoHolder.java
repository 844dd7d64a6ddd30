/*
 * Holder and data class for the row that shows the user's round portrait and name. The constructor
 * looks up the views of list_item_user_info and gives the circle image a fixed background and
 * border color. onBindView sets the image, the name and the visibility of the two lines.
 */
package com.galmevo.linkage.menu.n;

import android.support.annotation.DrawableRes;
import android.view.View;
import android.widget.TextView;

import com.ixnezo.view.CircleImageView;
import com.galmevo.airplug.R;
import com.galmevo.common.recycler.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

/**
 * Des: 用户信息ViewHolder, 显示用户头像和名称
 */
public class UserInfoHolder extends BaseHolder<UserInfoHolder.UserInfoHolderData> {

    private View mVTopLine;
    private CircleImageView mCircleImageView;
    private TextView mUserName;
    private View mVBottomLine;

    public UserInfoHolder(View itemView) {
        super(itemView);
        mVTopLine = findViewById(R.id.user_info_top_line);
        mCircleImageView = (CircleImageView)findViewById(R.id.user_info_circle_image);
        // Both colors are set once per holder, so they stay the same across every bind.
        mCircleImageView.setCirclrBgColor(itemView.getContext().getResources().getColor(R.color.black_3));
        mCircleImageView.setBorderColor(itemView.getContext().getResources().getColor(R.color.black_3));
        mUserName = findViewById(R.id.user_info_user_name);
        mVBottomLine = findViewById(R.id.user_info_bottom_line);
    }

    @Override
    public void onBindView(UserInfoHolderData holderData, int pos) {
        super.onBindView(holderData, pos);

        // An icon id of 0 leaves the image unchanged, which on a reused holder means the image
        // from its previous bind.
        if (holderData.userIcon != 0) {
            mCircleImageView.setImageResource(holderData.userIcon);
        }
        mUserName.setText(holderData.mUserName);

        // INVISIBLE rather than GONE keeps the space of a hidden line, so the row height does not
        // change.
        int visibility = holderData.mIsShowTopLine?View.VISIBLE:View.INVISIBLE;
        mVTopLine.setVisibility(visibility);
        visibility = holderData.mIsShowBottomLine?View.VISIBLE:View.INVISIBLE;
        mVBottomLine.setVisibility(visibility);
    }

    /**
     * Des: UserInfoHolder的数据类
     */
    public static class UserInfoHolderData extends BaseHolderData {
        // 用户头像资源id
        @DrawableRes
        public int userIcon;
        // 显示的用户名
        public String mUserName;

        // 是否显示顶部线条
        public boolean mIsShowTopLine;
        // 是否显示底部线条
        public boolean mIsShowBottomLine = true;

        @Override
        public int getLayoutId() {
            return R.layout.list_item_user_info;
        }
    }
}
