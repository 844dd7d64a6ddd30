/*
 * Models a plain text row with an optional right-side label, and binds it through
 * SimpleTextHolder. The data carries public overrides for row height, text colour, text size,
 * background colour and gravity. setStyle lays down a light or dark base scheme, and onBindView
 * then applies each numeric override only when it is non-zero. The right label is hidden when
 * empty and can carry its own click listener.
 */
package com.galmevo.view.recyview.data;

import android.support.annotation.ColorRes;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmevo.base.R;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.tools.system.SysUtils;

public class SimpleTextData extends BaseHolderData {
    public String title = null;
    public String rightDesc = null;
    /**
     * Row height in pixels; zero keeps the height from the layout.
     */
    public int itemHeightPx = 0;
    public @ColorRes
    int mBgColorRid = 0;
    public @ColorRes
    int mTxtColorRid = 0;
    /**
     * Text size in raw pixels, applied with COMPLEX_UNIT_PX so no sp scaling is added.
     */
    public int mTxtSizePx = 0;
    /**
     * Applied to each text view only when that view's text is non-empty.
     */
    public int mTextGravity = Gravity.CENTER_VERTICAL;
    public View.OnClickListener mRightClickListener = null;


    @Override
    public int getLayoutId() {
        return R.layout.bsvw_recv_item_simple_text;
    }

    public static class SimpleTextHolder extends BaseHolder<SimpleTextData> {
        private TextView txtText = null;
        private TextView txtRightDesc = null;

        public SimpleTextHolder(View itemView) {
            super(itemView);
            txtText = (TextView) findViewById(R.id.view_recv_item_text);
            txtRightDesc = (TextView) findViewById(R.id.view_recv_item_right_text);
        }

        @Override
        public void onBindView(SimpleTextData bindData, int position) {
            super.onBindView(bindData, position);

            /* 假如文本为空, 显示为空字符串 */
            if (SysUtils.Text.isEmpty(bindData.title)) {
                txtText.setText("");
            } else {
                txtText.setText(bindData.title);
                txtText.setGravity(bindData.mTextGravity);
            }

            /* 假如右边文本为空, 不显示 */
            if (SysUtils.Text.isEmpty(bindData.rightDesc)) {
                txtRightDesc.setVisibility(View.GONE);
            } else {
                txtRightDesc.setVisibility(View.VISIBLE);
                txtRightDesc.setText(bindData.rightDesc);
                txtRightDesc.setGravity(bindData.mTextGravity);
                // With no listener any listener from a previous row is cleared.
                if(bindData.mRightClickListener != null){
                    // A listener is attached only while the right label is shown.
                    txtRightDesc.setOnClickListener(bindData.mRightClickListener);
                } else {
                    txtRightDesc.setOnClickListener(null);
                    txtRightDesc.setClickable(false);
                }
            }

            /* 假如设置了高度 */
            if (bindData.itemHeightPx != 0) {
                ViewGroup.LayoutParams params = itemView.getLayoutParams();
                params.height = bindData.itemHeightPx;
                itemView.setLayoutParams(params);
            }

            // The colour, size and background overrides below replace what setStyle set; zero
            // values leave those settings in place.
            if( bindData.mTxtColorRid != 0 ) {
                txtText.setTextColor(ThemeManager.getColor(bindData.mTxtColorRid));
            }

            if( bindData.mTxtSizePx != 0 ) {
                txtText.setTextSize(TypedValue.COMPLEX_UNIT_PX, bindData.mTxtSizePx);
            }

            if( bindData.mBgColorRid != 0 ) {
                itemView.setBackgroundColor(ThemeManager.getColor(bindData.mBgColorRid));
            }
        }

        @Override
        public void setStyle(byte style) {
            super.setStyle(style);
            // Styles 0 and 1 share the white selector with dark text, and 2 uses the black
            // selector with light text; other values change nothing.
            switch (style) {
                case 0:
                case 1:
                    ThemeManager.setBackground(itemView, R.drawable.bsvw_selector_item_recyview_white);
                    txtText.setTextColor(ThemeManager.getColor(R.color.comm_black_60));
                    txtRightDesc.setTextColor(ThemeManager.getColor(R.color.comm_black_60));
                    break;
                case 2:
                    ThemeManager.setBackground(itemView, R.drawable.bsvw_selector_item_recyview_black);
                    txtText.setTextColor(ThemeManager.getColor(R.color.comm_white_60));
                    txtRightDesc.setTextColor(ThemeManager.getColor(R.color.comm_white_60));
                    break;
            }
        }
    }


}
