/*
 * Describes a panel list row that shows an icon and a string resource. The nested holder builds a
 * tinted background once in its constructor. On each bind it shows the icon and looks the text up
 * through ThemeManager.
 */
package com.galmevo.irrt.ui.holder;

import android.graphics.Color;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.irrt.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

public class PanelListItemHolderData extends BaseHolderData {

    /**
     * Both ids are final, so a row's content is fixed at construction.
     */
    final public int icRes;
    final public int txtRes;

    public PanelListItemHolderData(@DrawableRes int ic, @StringRes int txt) {
        icRes = ic;
        txtRes = txt;
    }

    @Override
    public int getLayoutId() {
        return R.layout.irrt_panel_list_item;
    }

    public static class PanelListItemHolder extends BaseHolder<PanelListItemHolderData> {

        private ImageView ivIc = (ImageView) findViewById(R.id.irt_list_ic);
        private TextView tvTxt = (TextView) findViewById(R.id.irt_list_txt);

        public PanelListItemHolder(View itemView) {
            super(itemView);
            // ANDing with 0x4DFFFFFF keeps the RGB channels of mMainColor and limits its alpha
            // byte to the bits of 0x4D. For example, an opaque 0xFF3366CC becomes 0x4D3366CC.
            int color = (mMainColor & 0x4DFFFFFF);
            // Of the four colors passed, only the third is not transparent.
            itemView.setBackgroundDrawable(UiUtils.View.buildColorBackgroundDrawable(
                    Color.TRANSPARENT, Color.TRANSPARENT, color, Color.TRANSPARENT));
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onBindView(PanelListItemHolderData data, int position) {
            super.onBindView(data, position);
            ivIc.setImageResource(data.icRes);
            tvTxt.setText(ThemeManager.getString(data.txtRes));
        }
    }
}
