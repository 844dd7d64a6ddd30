/*
 * Row data and view holder for one key type in the freeze/unfreeze list, holding the type's byte
 * code and its freeze flag. changeStatus flips the flag and calls notifyDataChanged, and
 * UserFreezeHolder shows the type name from HlsLockHelper.parseLocType next to a frozen or
 * unfrozen label.
 */
package com.galmevo.hlslock.ui.data;

import android.view.View;
import android.widget.TextView;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.hlslock.R;
import com.galmevo.hlslock.impl.HlsLockHelper;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

/**
 * 门锁 - 冻结/解冻列表 - 锁设备类型 - Holder数据
 * 一般为: 密码/指纹/刷卡卡片
 */

public class UserFreezeData extends BaseHolderData {
    /** 锁类型 */
    public byte mLockType;
    /** 是否冻结 */
    public boolean mLockFreeze;

    /**
     * Changes only this local flag; nothing in this method sends the change to the device.
     */
    public void changeStatus() {
        mLockFreeze = !mLockFreeze;
        notifyDataChanged();
    }

    /**
     * 获取Holder布局资源Id
     * @return Holder布局资源Id
     */
    @Override
    public int getLayoutId() {
        return R.layout.hlsl_item_user_freeze;
    }

    public static final class UserFreezeHolder extends BaseHolder<UserFreezeData> {
        private TextView mTxtName;
        private TextView mTxtState;

        public UserFreezeHolder(View itemView) {
            super(itemView);
            mTxtName = (TextView) findViewById(R.id.txt_item_name);
            mTxtState = (TextView) findViewById(R.id.txt_item_state);
        }

        @Override
        public void onBindView(UserFreezeData userFreezeData, int position) {
            super.onBindView(userFreezeData, position);

            mTxtName.setText(HlsLockHelper.parseLocType(userFreezeData.mLockType));
            // Shows one label for true and the other for false, so after changeStatus the label
            // switches.
            mTxtState.setText(ThemeManager.getString(userFreezeData.mLockFreeze ?
                    R.string.hlsl_user_freeze : R.string.hlsl_user_unfreeze));
        }
    }
}
