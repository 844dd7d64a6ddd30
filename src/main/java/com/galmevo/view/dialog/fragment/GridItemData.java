/*
 * Holds the data for one icon-and-title grid cell shown through the BaseHolder list classes, with
 * GridItemHolder binding it to the bsvw_item_dialog_grid_item layout. getLayoutId names that
 * layout, and onBindView picks the background and text color from mItemStyle before setting the
 * icon and the title.
 */
package com.galmevo.view.dialog.fragment;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.R;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.tools.system.SysUtils;

public class GridItemData extends BaseHolderData {
    public String title;
    /**
     * Styles 1 and 3 give the light look and style 2 the dark one. Any other value leaves the
     * item's background and text color as they were before this bind.
     */
    public byte mItemStyle = 1;
    @NonNull
    public Drawable mIcon;
    public int mBindPosition = 0;

    @Override
    public int getLayoutId() {
        return R.layout.bsvw_item_dialog_grid_item;
    }

    public static final class GridItemHolder extends BaseHolder<GridItemData> {
        private ImageView mImgVIcon;
        private TextView mTxtText;

        public GridItemHolder(View itemView) {
            super(itemView);
            // The views are looked up once in the constructor and reused on every onBindView call.
            mImgVIcon = (ImageView) findViewById(R.id.bsvw_imgv_dialog_icon);
            mTxtText = (TextView) findViewById(R.id.bsvw_txt_dialog_grid);
        }

        @Override
        public void onBindView(GridItemData data, int position) {
            super.onBindView(data, position);
            switch (data.mItemStyle) {
                case 1:
                case 3:
                    itemView.setBackgroundResource(R.drawable.bsvw_selector_item_recyview_white);
                    mTxtText.setTextColor(ThemeManager.getColor(R.color.comm_black_85));
                    break;
                case 2:
                    itemView.setBackgroundResource(R.drawable.bsvw_selector_item_recyview_black);
                    mTxtText.setTextColor(ThemeManager.getColor(R.color.comm_white_85));
                    break;
                default:
                    break;
            }

            mImgVIcon.setImageDrawable(data.mIcon);
            // The title is passed through SysUtils.Text.stringNotNull before it is set.
            mTxtText.setText(SysUtils.Text.stringNotNull(data.title));
        }
    }
}
