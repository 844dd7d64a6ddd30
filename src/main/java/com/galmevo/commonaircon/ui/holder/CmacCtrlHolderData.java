/*
 * Row data and view holder for one control item in the air-conditioner list. The data object
 * carries an icon resource, a text and an enabled flag. The nested holder shows either the icon or
 * the text, depending on which one is set. It tints its row background once, in the constructor,
 * from the base holder's main color.
 */
package com.galmevo.commonaircon.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.commonaircon.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

/*
 * 中控空调控制一行数据类
 */
public class CmacCtrlHolderData extends BaseHolderData {
    /**
     * Drawable resource id; 0 means no icon, and then mText is shown instead.
     */
    public int mImgRes;
    public String mText;
    public boolean mEnable;

    @Override
    public int getLayoutId() {
        return R.layout.cmac_list_ctrl_item;
    }

    /**
     * 中控空调控制一行Holder
     */
    public static class CmacCtrlHolder extends BaseHolder<CmacCtrlHolderData> {
        private ImageView mIvIc;
        private TextView mTvText;

        public CmacCtrlHolder(View rootView) {
            super(rootView);

            mIvIc = (ImageView) findViewById(R.id.cmac_ftiv_ctrl_ic);
            mTvText = (TextView) findViewById(R.id.cmac_tv_ctrl_text);

            // 获取带透明度颜色的 0x4dffffff
            int color = mMainColor & 0x4dffffff;
            // 设置背景
            rootView.setBackgroundDrawable(UiUtils.View.buildColorBackgroundDrawable(
                    0, 0, color, 0));
        }

        @Override
        public void onBindView(CmacCtrlHolderData data, int index) {
            super.onBindView(data, index);

            // An icon takes priority over text. When mImgRes is 0 and mText is null, neither view
            // is touched, so a recycled row keeps what the previous bind left in it.
            if (data.mImgRes != 0) {
                mIvIc.setVisibility(View.VISIBLE);
                mTvText.setVisibility(View.GONE);

                mIvIc.setImageResource(data.mImgRes);
                mIvIc.setSelected(data.mEnable);
                mIvIc.setEnabled(data.mEnable);
            } else if (data.mText != null) {
                mIvIc.setVisibility(View.GONE);
                mTvText.setVisibility(View.VISIBLE);

                mTvText.setText(data.mText);
                mTvText.setSelected(data.mEnable);
                mTvText.setEnabled(data.mEnable);
            }

            // The row itself is enabled or disabled in every case, including the one that changes
            // nothing else.
            itemView.setEnabled(data.mEnable);
        }
    }
}
