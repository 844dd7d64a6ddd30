/*
 * Binds one scene entry of a list. The data object holds a title, an image path, a numeric value
 * and a selected flag, and the nested holder pushes the title, a selection-dependent background
 * and the image into the row views each time it is bound.
 */
package com.galmevo.lnkg.ui.module.data.uitype;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.lnkg.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.tools.bitmap.BitmapUtil;

class CmtyTpUiTypeSceneItemData extends BaseHolderData {
    boolean mSelected;
    int mValue;
    String mTitle;
    String mImgPath;

    @Override
    public int getLayoutId() {
        return R.layout.lnkg_item_tp_ui_type_scene_item;
    }

    public static class CmtyTpUiTypeSceneItemHolder extends BaseHolder<CmtyTpUiTypeSceneItemData> {
        private ImageView mIvIc = findViewById(R.id.cmty_tp_item_ui_type_ic);
        private TextView mTvTitle = findViewById(R.id.cmty_tp_item_ui_type_title);
        private BitmapUtil mBitmapUtil;

        public CmtyTpUiTypeSceneItemHolder(View itemView) {
            super(itemView);
            mBitmapUtil = BitmapUtil.getInstance(itemView.getContext());
        }

        @Override
        public void onBindView(CmtyTpUiTypeSceneItemData data, int position) {
            super.onBindView(data, position);

            // 设置显示内容
            mTvTitle.setText(data.mTitle != null ? data.mTitle : "");

            // These are ARGB colors: a selected item gets a darker translucent black strip (alpha
            // 0x99) than an unselected one (alpha 0x33).
            mTvTitle.setBackgroundColor(data.mSelected ? 0x99000000 : 0x33000000);
            // Any exception from loading the image is caught and printed, so binding still
            // finishes with the title already set.
            try {
                mBitmapUtil.display(mIvIc, data.mImgPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
