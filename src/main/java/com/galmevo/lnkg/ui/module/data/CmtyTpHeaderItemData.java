/*
 * Holds one round header image's path, selected flag and dark-style flag, and names its item
 * layout. The nested holder draws these onto an ImageView: the style picks the circle background,
 * and the selected flag sets the opacity on the white style only.
 */
package com.galmevo.lnkg.ui.module.data;

import android.view.View;
import android.widget.ImageView;

import com.galmevo.lnkg.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.tools.bitmap.BitmapUtil;

/**
 * 设备卡片页面Header项目数据.
 */
public class CmtyTpHeaderItemData extends BaseHolderData {
    /** 图片地址 */
    public String mImgPath;
    /** 是否选中 */
    public boolean mSelected;
    /** 是否黑色风格 */
    public boolean mBlackStyle;

    public static class CmtyTpHeaderItemHolder extends BaseHolder<CmtyTpHeaderItemData> {
        private ImageView mIvImg;

        public CmtyTpHeaderItemHolder(View itemView) {
            super(itemView);
            // The item view itself is cast to ImageView, so the layout's root view must be an
            // ImageView or this cast throws.
            mIvImg = (ImageView) itemView;
        }

        @Override
        public void onBindView(CmtyTpHeaderItemData data, int position) {
            super.onBindView(data, position);
            // Black style only swaps the background and leaves alpha as it is. White style dims
            // unselected items to 40% opacity and shows selected ones fully opaque.
            if (data.mBlackStyle) {
                mIvImg.setBackgroundResource(R.drawable.lnkg_shape_circle_black_30);
            } else {
                mIvImg.setBackgroundResource(R.drawable.lnkg_shape_circle_full_white_30);
                // 设置图片透明度
                mIvImg.setAlpha(data.mSelected ? 1.0f : 0.4f);
            }
            // A null path skips loading, so the item shows just its circle background.
            if (data.mImgPath != null) {
                BitmapUtil.getInstance(itemView.getContext()).display(mIvImg, data.mImgPath);
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.lnkg_item_tp_header_dev_item;
    }

}
