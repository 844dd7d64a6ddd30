/*
 * Row data for one lock user in the user list, plus the swipe-capable holder that draws it. The
 * user management page fills the public fields. onBindView shows the name and, for each of
 * password, fingerprint and card, a count string and an icon tinted gray when that type is frozen
 * or in the main color otherwise.
 */
package com.galmevo.hlslock.ui.data;

import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.hlslock.R;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.swipe.BaseSwipeHolder;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 门锁 - 用户列表 - Holder数据
 */

public class UserItemData extends BaseHolderData {
    /** 用户ID */
    public short userId;
    /** 用户名 */
    public String userName;
    /** 密码是否被冻结 */
    public boolean isPwdFreeze;
    /** 密码数量 */
    public int pwdNum;
    /** 指纹是否被冻结 */
    public boolean isFpFreeze;
    /** 指纹数量 */
    public int fpNum;
    /** 刷卡是否被冻结 */
    public boolean isCardFreeze;
    /** 刷卡数量 */
    public int cardNum;


    /**
     * 获取Holder布局资源Id
     * @return Holder布局资源Id
     */
    @Override
    public int getLayoutId() {
        return R.layout.hlsl_item_user_item;
    }

    /**
     * 用户信息Holder, 包含侧滑功能
     */
    public static final class UserItemHolder extends BaseSwipeHolder<UserItemData> {
        private TextView mTxtName;
        private TextView mTxtPwd;
        private TextView mTxtCard;
        private TextView mTxtFp;
        private ImageView mImgVPwd;
        private ImageView mImgVCard;
        private ImageView mImgvFp;

        /**
         * Read once when the holder is created, and used as the tint for frozen key types.
         */
        private int mColorGray = ThemeManager.getColor(R.color.comm_grayer);

        public UserItemHolder(View itemView) {
            super(itemView);
            mTxtName = (TextView) findViewById(R.id.txt_item_name);
            mTxtPwd = (TextView) findViewById(R.id.txt_type_password);
            mTxtCard = (TextView) findViewById(R.id.txt_type_room_card);
            mTxtFp = (TextView) findViewById(R.id.txt_type_fingerprint);
            mImgVPwd = (ImageView) findViewById(R.id.imgv_type_password);
            mImgVCard = (ImageView) findViewById(R.id.imgv_type_room_card);
            mImgvFp = (ImageView) findViewById(R.id.imgv_type_fingerprint);
        }

        @Override
        public void onBindView(UserItemData userItemData, int position) {
            super.onBindView(userItemData, position);
            // stringNotNull keeps a null userName from reaching setText.
            mTxtName.setText(SysUtils.Text.stringNotNull(userItemData.userName));

            // SRC_IN replaces the icon's visible pixels with the chosen color, so a frozen
            // password shows in gray and an active one in the main color.
            mImgVPwd.setColorFilter(userItemData.isPwdFreeze ? mColorGray : mMainColor, PorterDuff.Mode.SRC_IN);
            // All three types use the same format string with their count as the argument; for
            // example, pwdNum 2 formats hlsl_user_type_format with 2.
            mTxtPwd.setText(ThemeManager.getString(R.string.hlsl_user_type_format, userItemData.pwdNum));

            mImgvFp.setColorFilter(userItemData.isFpFreeze ? mColorGray : mMainColor, PorterDuff.Mode.SRC_IN);
            mTxtFp.setText(ThemeManager.getString(R.string.hlsl_user_type_format, userItemData.fpNum));

            mImgVCard.setColorFilter(userItemData.isCardFreeze ? mColorGray : mMainColor, PorterDuff.Mode.SRC_IN);
            mTxtCard.setText(ThemeManager.getString(R.string.hlsl_user_type_format, userItemData.cardNum));
        }
    }
}
