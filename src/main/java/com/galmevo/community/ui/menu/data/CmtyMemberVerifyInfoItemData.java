/*
 * Shows one entry of the member verification list: applicant avatar, name, requested role, date
 * and a status control. The status control's text, colour, background and click handler all come
 * from the data object. The holder builds its views and a single status click listener in the
 * constructor. That listener reads the bound item at click time, so one listener serves every item
 * the recycled view shows.
 */
package com.galmevo.community.ui.menu.data;

import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.view.View;
import android.widget.TextView;

import com.galmevo.community.R;
import com.galmevo.view.custom.CustomCircleImageView;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.view.recyview.swipe.BaseSwipeHolder;

public class CmtyMemberVerifyInfoItemData extends BaseHolderData {
    public String mDate;
    @DrawableRes
    public int mIconResId;
    public String mName;
    public String mRole;
    public String mStatus;
    public int mId;
    public int mMemberRoleId;                                       // 用户需加入的角色ID
    public String mMemberName;                                      // 用户昵称
    public int mStatusColor;                                        // 状态文字颜色
    public Drawable mStatusBackground;                              // 状态背景
    /**
     * Called with the status view and this item when the status control is tapped; if left null,
     * taps on the status do nothing.
     */
    public IItemClickListener<CmtyMemberVerifyInfoItemData> mStatusClickListener;      // 状态按钮点击回调

    @Override
    public int getLayoutId() {
        return R.layout.cmty_item_menu_member_verify_info;
    }

    public static class CmtyMemberVerifyInfoItemDataHolder extends BaseSwipeHolder<CmtyMemberVerifyInfoItemData> {

        private CustomCircleImageView mCustomCircleImageView;
        private TextView mTvName;
        private TextView mTvRole;
        private TextView mTvDate;
        private TextView mTvStatus;

        public CmtyMemberVerifyInfoItemDataHolder(View itemView) {
            super(itemView);
            mCustomCircleImageView = (CustomCircleImageView) findViewById(R.id.cmty_member_validate_list_item_icon);
            mCustomCircleImageView.setCircleBgColor(0x08000000);
            mCustomCircleImageView.setBorderColor(0x08000000);
            mTvName = (TextView) findViewById(R.id.cmty_member_validate_list_item_name);
            mTvRole = (TextView) findViewById(R.id.cmty_member_validate_list_item_role);
            mTvDate = (TextView) findViewById(R.id.cmty_member_validate_list_item_date);
            mTvStatus = (TextView) findViewById(R.id.cmty_member_member_list_item_status);
            // Created once per holder, not per bind. It asks getBindData for the current item on
            // each click and skips the callback when no item is bound or the item has no status
            // listener.
            mTvStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CmtyMemberVerifyInfoItemData data = getBindData();
                    if (data != null && data.mStatusClickListener != null) {
                        data.mStatusClickListener.onItemClick(v, data);
                    }
                }
            });
        }

        @Override
        public void onBindView(CmtyMemberVerifyInfoItemData data, int position) {
            super.onBindView(data, position);
            mCustomCircleImageView.setImageResource(data.mIconResId);
            mTvName.setText(data.mName);
            mTvRole.setText(data.mRole);
            mTvDate.setText(data.mDate);
            mTvStatus.setText(data.mStatus);
            // Colour and background are applied unconditionally: a zero colour gives fully
            // transparent text, and a null background clears the one from an earlier bind.
            mTvStatus.setTextColor(data.mStatusColor);
            mTvStatus.setBackgroundDrawable(data.mStatusBackground);
        }
    }
}
