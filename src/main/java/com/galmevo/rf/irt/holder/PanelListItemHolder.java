/*
 * Binds a panel row that shows an icon and a text label from resource ids. The holder data fixes
 * both ids when it is built and carries a row height that is applied to the item's layout params
 * at every bind.
 */
package com.galmevo.rf.irt.holder;

import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.airplug.R;
import com.galmevo.common.recycler.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

/**
 * Description: 面板 图片, txt Item
 *
 */
public class PanelListItemHolder extends BaseHolder<PanelListItemHolder.PanelListItemHolderData> {
    private ImageView ivIc;
    private TextView tvTxt;

    public PanelListItemHolder(View itemView) {
        super(itemView);
        ivIc = (ImageView) findViewById(R.id.irt_list_ic);
        tvTxt = (TextView) findViewById(R.id.irt_list_txt);
    }

    @Override
    public void onBindView(PanelListItemHolderData holderData, int position) {
        super.onBindView(holderData, position);

        // The cast assumes the row is attached with RecyclerView layout params. The height is
        // rewritten on each bind so a recycled row never keeps an earlier row's height.
        RecyclerView.LayoutParams itemLp = (RecyclerView.LayoutParams) itemView.getLayoutParams();
        itemLp.height = holderData.mLayoutItemHeight;

        ivIc.setImageResource(holderData.icRes);
        tvTxt.setText(holderData.txtRes);
    }

    public static class PanelListItemHolderData extends BaseHolderData {
        public final int icRes;
        public final int txtRes;
        /**
         * Row height in pixels; it must be set before binding, because the int default of 0 would
         * give the row a height of 0.
         */
        public int mLayoutItemHeight;

        public PanelListItemHolderData(@DrawableRes int icRes, @StringRes int txtRes) {
            this.icRes = icRes;
            this.txtRes = txtRes;
        }

        @Override
        public int getLayoutId() {
            return R.layout.irt_panel_list_item;
        }
    }
}
