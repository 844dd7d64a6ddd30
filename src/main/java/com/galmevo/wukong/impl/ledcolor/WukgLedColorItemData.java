/*
 * Row data for one LED colour choice, plus the nested holder that binds it to the row layout. The
 * holder sets the swatch colour and the name, and marks the selected row with a rotating swatch
 * and darker text.
 */
package com.galmevo.wukong.impl.ledcolor;

import android.view.View;
import android.widget.TextView;

import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukong.R;
import com.galmevo.wukong.ui.view.ColorPickItemView;

public class WukgLedColorItemData extends BaseHolderData {
    public int mColor;
    public String mColorName;
    /**
     * Set when the list is built and changed by the dialog's click handler; the holder reads it on
     * every bind.
     */
    public boolean mSelected;

    @Override
    public int getLayoutId() {
        return R.layout.wukg_item_led_color;
    }

    public static class WukgLedColorItemHolder extends BaseHolder<WukgLedColorItemData> {
        private ColorPickItemView mCpiv;
        private TextView mTvColor;
        public WukgLedColorItemHolder(View itemView) {
            super(itemView);
            mCpiv = (ColorPickItemView) findViewById(R.id.wukg_cpiv);
            mTvColor = (TextView) findViewById(R.id.wukg_tv_led_color);
        }

        @Override
        public void onBindView(WukgLedColorItemData data, int position) {
            super.onBindView(data, position);

            mCpiv.setMainColor(data.mColor);
            // A null name is shown as empty text rather than passed to setText.
            mTvColor.setText(data.mColorName != null ? data.mColorName : "");

            // Both branches set the animation and the text colour because holders are recycled;
            // without the else branch, a row would keep the previous row's rotation and colour.
            if (data.mSelected) {
                mCpiv.startRotateAnim();
                // Both colours are black with different alpha: 0xd9 is about 85% opaque for the
                // selected row, and 0x66 is about 40% for the others.
                mTvColor.setTextColor(0xd9000000);
            } else {
                mCpiv.stopRotateAnim();
                mTvColor.setTextColor(0x66000000);
            }
        }
    }
}
