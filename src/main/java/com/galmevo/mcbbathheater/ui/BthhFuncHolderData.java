/*
 * Holds the icon resource, label and on/off flag for one item in a recycler list, and names the
 * row layout that shows it. BathFuncHolder finds the icon and name views once when it is built. On
 * each bind it sets the image and text, then tints both from isOpen: white when open, and
 * otherwise the bthh_bath_heater_item_off icon tint with comm_white_60 text.
 */
package com.galmevo.mcbbathheater.ui;

import android.support.annotation.ColorRes;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.mcbbathheater.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.ShareData;

public class BthhFuncHolderData extends BaseHolderData {
    public int mIconRes;
    public String mItemName;
    public boolean isOpen;

    public BthhFuncHolderData() {}

    public BthhFuncHolderData(int iconRes, String itemName, boolean isOpen) {
        this.mIconRes = iconRes;
        this.mItemName = itemName;
        this.isOpen = isOpen;
    }

    /**
     * Same as the three-argument form, but also stores the listener in the inherited
     * mItemClickListener field.
     */
    public BthhFuncHolderData(int iconRes, String itemName, boolean isOpen, IItemClickListener<BthhFuncHolderData> listener) {
        this.mIconRes = iconRes;
        this.mItemName = itemName;
        this.isOpen = isOpen;
        this.mItemClickListener = listener;
    }

    /**
     * Resolves a color through the shared application context, so the static nested holder needs
     * no Context of its own; ShareData.sAppContext must be non-null before any bind.
     */
    private static int getColor(@ColorRes int color) {
        return ShareData.sAppContext.getResources().getColor(color);
    }

    @Override
    public int getLayoutId() {
        // BathFuncHolder looks up item_bath_heater_icon and item_bath_heater_name by id, so both
        // must exist in this layout.
        return R.layout.bthh_item_bath;
    }

    public static class BathFuncHolder extends BaseHolder<BthhFuncHolderData> {
        private ImageView mItemIcon;
        private TextView mItemName;

        public BathFuncHolder(View itemView) {
            super(itemView);
            mItemIcon = (ImageView) findViewById(R.id.item_bath_heater_icon);
            mItemName = (TextView) findViewById(R.id.item_bath_heater_name);
        }

        @Override
        public void onBindView(BthhFuncHolderData data, int position) {
            super.onBindView(data, position);
            mItemIcon.setImageResource(data.mIconRes);
            mItemName.setText(data.mItemName);

            // Both branches set the tint and the text color, because a recycled row would
            // otherwise keep the colors of the item it showed before.
            if (data.isOpen) {
                mItemIcon.setColorFilter(getColor(R.color.comm_white));
                mItemName.setTextColor(getColor(R.color.comm_white));
            } else {
                mItemIcon.setColorFilter(getColor(R.color.bthh_bath_heater_item_off));
                mItemName.setTextColor(getColor(R.color.comm_white_60));
            }
        }
    }
}
