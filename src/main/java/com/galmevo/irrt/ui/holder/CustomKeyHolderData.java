/*
 * Binds one custom-key list row. CustomKeyHolderData carries the row's text and flags, and
 * getLayoutId supplies its layout. The nested CustomKeyHolder maps those flags in onBindView onto
 * view visibility, selected state, background and title color.
 */
package com.galmevo.irrt.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.irrt.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

public class CustomKeyHolderData extends BaseHolderData {

    /**
     * isChoosed switches the row background and title color, isLearned drives the selected state,
     * and isAddItem turns the row into an add-icon placeholder.
     */
    public boolean isChoosed;
    public String  title;
    public String  desc;
    public boolean isLearned;
    public boolean isAddItem;

    @Override
    public int getLayoutId() {
        return R.layout.irrt_custom_list_item;
    }

    public static class CustomKeyHolder extends BaseHolder<CustomKeyHolderData> {

        /**
         * Java runs these field initializers after super(itemView) returns, so each lookup happens
         * once per holder, after the base constructor.
         */
        private View mViewBar = findViewById(R.id.rel_item_custom_key);
        private View mTxtContainer = findViewById(R.id.irt_ll_container);
        private TextView tvTitle = (TextView) findViewById(R.id.irt_custom_key_title);
        private TextView tvDesc = (TextView) findViewById(R.id.irt_custom_key_desc);
        private ImageView ivIc = (ImageView) findViewById(R.id.irt_custom_key_add);

        public CustomKeyHolder(View itemView) {
            super(itemView);
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onBindView(CustomKeyHolderData data, int position) {
            super.onBindView(data, position);

            // A null title skips setText, which leaves whatever text the view already shows.
            if (data.title != null) {
                tvTitle.setText(data.title);
            }
            if (data.desc == null || data.desc.length() == 0) {
                tvDesc.setVisibility(View.GONE);
            }else{
                tvDesc.setText(data.desc);
                tvDesc.setVisibility(View.VISIBLE);
            }
            // The row is marked selected while the key is not yet learned, so the selector
            // drawables can style unlearned keys.
            itemView.setSelected(!data.isLearned);
            // INVISIBLE rather than GONE keeps the text area's space, so the add row keeps the
            // size of a key row.
            mTxtContainer.setVisibility(data.isAddItem ? View.INVISIBLE : View.VISIBLE);
            ivIc.setVisibility(data.isAddItem ? View.VISIBLE : View.INVISIBLE);

            mViewBar.setBackgroundResource(data.isChoosed
                    ? R.drawable.irrt_selector_custom_key_item_choose
                    : R.drawable.irrt_selector_custom_key_item);
            tvTitle.setTextColor(ThemeManager.getColor(data.isChoosed
                    ? R.color.irrt_color_state_white_main
                    : R.color.irrt_color_state_main_white));
        }

    }

}
