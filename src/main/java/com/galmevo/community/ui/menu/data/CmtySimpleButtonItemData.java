/*
 * Renders a row made of a single button; its label, optional background and click callback come
 * from the data object. The holder installs one click listener in its constructor. On each click
 * it looks up the bound item and forwards the button and the item to mButtonClickListener when
 * both exist.
 */
package com.galmevo.community.ui.menu.data;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;

import com.galmevo.community.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.impl.IItemClickListener;

/**
 * 只有按钮，没有标题和提示信息
 *
 */
public class CmtySimpleButtonItemData extends BaseHolderData {
    public String mButtonDesc;                      // 按钮描述
    public Drawable mButtonBackGroundDrawable;      // 按钮的背景色
    public IItemClickListener<CmtySimpleButtonItemData> mButtonClickListener;

    @Override
    public int getLayoutId() {
        return R.layout.cmty_item_menu_simple_button;
    }

    public static class CmtySimpleButtonItemDataHolder extends BaseHolder<CmtySimpleButtonItemData> {

        private Button mButton;

        public CmtySimpleButtonItemDataHolder(View itemView) {
            super(itemView);
            mButton = (Button) findViewById(R.id.cmty_item_menu_bt);
            mButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CmtySimpleButtonItemData data = getBindData();
                    if (data != null && data.mButtonClickListener != null) {
                        data.mButtonClickListener.onItemClick(v, data);
                    }
                }
            });
        }

        @Override
        public void onBindView(CmtySimpleButtonItemData data, int position) {
            super.onBindView(data, position);
            mButton.setText(data.mButtonDesc);
            // A null drawable skips the call, so the button keeps its current background. That is
            // the layout's background until some item supplies one, then whatever background an
            // earlier bind of this holder set.
            if (data.mButtonBackGroundDrawable != null) {
                mButton.setBackgroundDrawable(data.mButtonBackGroundDrawable);
            }
        }
    }
}
