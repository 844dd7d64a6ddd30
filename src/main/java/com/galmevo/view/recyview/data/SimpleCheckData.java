/*
 * Describes a list row with a title, an optional description, an optional right-side description,
 * a check box and an optional background colour. The nested holder copies these fields into its
 * views on every bind and keeps the `checked` flag in step with the check box. The flag changes on
 * a click on the box itself, or on a click on the whole row when the base class supplies no item
 * listener. In both cases the row's `checkListener` is told after `checked` is updated. `setStyle`
 * repaints the row and its texts for a given style mask.
 */
package com.galmevo.view.recyview.data;

import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galmevo.base.R;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

/**
 * 简单的带RadioButton或Checkbox按钮的条目
 */
public class SimpleCheckData extends BaseHolderData {
    public CharSequence title = null;
    public CharSequence desc = null;
    public CharSequence rightDesc = null;
    /**
     * Initial state of the check box on bind; the holder writes the new state back here whenever
     * the user toggles it, so it survives view recycling.
     */
    public boolean checked = false;
    /**
     * When null, the check box gets no click listener and a row click does not toggle anything;
     * when set, it is called after `checked` already holds the new state.
     */
    public OnClickListener checkListener = null;
    /**
     * `Color.TRANSPARENT` means "apply nothing" on bind, so the background set by `setStyle` or a
     * previous bind stays in place.
     */
    @ColorInt
    public int bgColor = Color.TRANSPARENT;

    @Override
    public int getLayoutId() {
        return R.layout.bsvw_recv_item_simple_check;
    }


    public static class SimpleCheckHolder extends BaseHolder<SimpleCheckData>
                                        implements View.OnClickListener{
        private TextView mTxtTitle = null;
        private TextView mTxtDesc = null;
        private TextView mTxtRightDesc = null;
        private CheckBox mChbChecked = null;


        public SimpleCheckHolder(View itemView) {
            super(itemView);

            mTxtTitle = (TextView) findViewById(R.id.txt_recv_item_title);
            mTxtDesc = (TextView) findViewById(R.id.txt_recv_item_desc);
            mTxtRightDesc = (TextView) findViewById(R.id.txt_recv_item_right_desc);
            mChbChecked = (CheckBox) findViewById(R.id.chb_recv_item_check);
        }

        /**
         * Keeps any listener the base class provides; otherwise builds a fresh one on each call
         * that makes a row click act like a click on the check box.
         */
        @Override
        protected OnClickListener getItemClickListener() {
            OnClickListener itemCL = super.getItemClickListener();
            if (itemCL == null) {
                itemCL = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SimpleCheckData data = getBindData();
                        if (mChbChecked == null || data == null || data.checkListener == null) {
                            return;
                        }
                        // Toggling before reading `isChecked` means `checked` and the listener
                        // both see the new state, e.g. false becomes true before `onClick` runs.
                        mChbChecked.toggle();
                        data.checked = mChbChecked.isChecked();
                        data.checkListener.onClick(mChbChecked);
                    }
                };
            }
            return itemCL;
        }

        @Override
        public void onBindView(SimpleCheckData data, int position) {
            super.onBindView(data, position);

            mTxtTitle.setText(data.title);

            if (TextUtils.isEmpty(data.desc)) {
                mTxtDesc.setVisibility(View.GONE);
            } else {
                mTxtDesc.setVisibility(View.VISIBLE);
                mTxtDesc.setText(data.desc);
            }

            if (TextUtils.isEmpty(data.rightDesc)) {
                mTxtRightDesc.setVisibility(View.GONE);
            } else {
                mTxtRightDesc.setVisibility(View.VISIBLE);
                mTxtRightDesc.setText(data.rightDesc);
            }

            // Pushed on every bind because holders are reused; a recycled box would otherwise show
            // another row's state.
            mChbChecked.setChecked(data.checked);
            if (data.checkListener != null) {
                // The holder itself handles box clicks; clearing it to null stops a previous row's
                // listener from firing for this row.
                mChbChecked.setOnClickListener(this);
            } else {
                mChbChecked.setOnClickListener(null);
            }

            // Only a non-transparent colour is applied, e.g. 0xFF00FF00 paints the row, while the
            // default leaves the background untouched.
            if (data.bgColor != Color.TRANSPARENT) {
                itemView.setBackgroundColor(data.bgColor);
            }
        }

        /**
         * By the time this runs the CheckBox has already flipped itself, so `isChecked` is the new
         * value; any other view makes `checked` false.
         */
        @Override
        public void onClick(View v) {
            SimpleCheckData data = getBindData();
            if (data == null || data.checkListener == null) {
                return;
            }
            data.checked = (v instanceof CheckBox) && ((CheckBox) v).isChecked();
            data.checkListener.onClick(v);
        }

        /**
         * Mask 3 gives a transparent row with white text; 0 and 1 give the white item selector
         * with black text; 2 gives the black selector with white text and the black switch
         * drawable. Any other mask only runs the base style.
         */
        @Override
        public void setStyle(byte styleMask) {
            super.setStyle(styleMask);

            switch (styleMask) {
                case 3:
                    itemView.setBackgroundColor(ThemeManager.getColor(R.color.comm_transparent));
                    mTxtTitle.setTextColor(ThemeManager.getColor(R.color.comm_white_85));
                    mTxtDesc.setTextColor(ThemeManager.getColor(R.color.comm_white_60));
                    mTxtRightDesc.setTextColor(ThemeManager.getColor(R.color.comm_white_60));

                    mChbChecked.setBackgroundColor(ThemeManager.getColor(R.color.comm_transparent));
                    mChbChecked.setButtonDrawable(ThemeManager.getDrawable(R.drawable.bsvw_selector_checkbox_switch));
                    break;

                case 0:
                case 1:
                    ThemeManager.setBackground(itemView, R.drawable.bsvw_selector_item_recyview_white);
                    mTxtTitle.setTextColor(ThemeManager.getColor(R.color.comm_black_85));
                    mTxtDesc.setTextColor(ThemeManager.getColor(R.color.comm_black_60));
                    mTxtRightDesc.setTextColor(ThemeManager.getColor(R.color.comm_black_60));

                    mChbChecked.setBackgroundColor(ThemeManager.getColor(R.color.comm_transparent));
                    mChbChecked.setButtonDrawable(ThemeManager.getDrawable(R.drawable.bsvw_selector_checkbox_switch));
                    break;

                case 2:
                    ThemeManager.setBackground(itemView, R.drawable.bsvw_selector_item_recyview_black);
                    mTxtTitle.setTextColor(ThemeManager.getColor(R.color.comm_white_85));
                    mTxtDesc.setTextColor(ThemeManager.getColor(R.color.comm_white_60));
                    mTxtRightDesc.setTextColor(ThemeManager.getColor(R.color.comm_white_60));

                    mChbChecked.setBackgroundColor(ThemeManager.getColor(R.color.comm_transparent));
                    mChbChecked.setButtonDrawable(ThemeManager.getDrawable(R.drawable.bsvw_selector_checkbox_switch_black));
                    break;
            }
        }
    }
}
