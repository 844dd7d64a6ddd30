/*
 * Supplies one list row that the user can swipe, showing a title with a description on the right.
 * The data object names the row layout and carries the two strings. The nested holder finds the
 * title, description and arrow views once, when it is built, and fills the two texts on every
 * bind.
 */
package com.galmevo.lnkg.ui.data;

import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.lnkg.R;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.swipe.BaseSwipeHolder;
import com.galmevo.wukit.tools.system.SysUtils;

/***********************************************************
 * <p>
 * description: 显示操作按钮的通用联动组件Holder
 *
 ***********************************************************/
public class CmtyLnkgSwipeItemData extends BaseHolderData {

    /**
     * Title text for the row; set by whoever builds the list before binding.
     */
    public String title;
    public String desc;

    @Override
    public int getLayoutId() {
        return R.layout.lnkg_item_config_swipe_item;
    }

    public static class CmtyLnkgSwipeItemHolder extends BaseSwipeHolder<CmtyLnkgSwipeItemData> {
        private TextView mTxtTitle;
        private TextView mTxtRightDesc;
        private ImageView mImgVArrow;

        public CmtyLnkgSwipeItemHolder(View itemView) {
            super(itemView);
            mTxtTitle = (TextView) findViewById(R.id.txt_recv_item_title);
            mTxtRightDesc = (TextView) findViewById(R.id.txt_recv_item_right_desc);
            mImgVArrow = (ImageView) findViewById(R.id.imgv_recv_item_arrow);
            // The arrow tint is applied once at construction and is not touched on rebind; SRC_IN
            // keeps the arrow's shape and replaces its colour with the theme's comm_black_20.
            mImgVArrow.setColorFilter(ThemeManager.getColor(R.color.comm_black_20), PorterDuff.Mode.SRC_IN);
        }

        @Override
        public void onBindView(CmtyLnkgSwipeItemData data, int pos) {
            super.onBindView(data, pos);
            // Both fields go through SysUtils.Text.stringNotNull, and setText is called on every
            // bind, so a recycled holder shows this item's strings, not the previous item's.
            mTxtTitle.setText(SysUtils.Text.stringNotNull(data.title));
            mTxtRightDesc.setText(SysUtils.Text.stringNotNull(data.desc));
        }
    }
}
