/*
 * Binds one custom-key list row. The constructor looks up the title, description, icon and
 * text-container views once, and onBindView fills them from a CustomKeyHolderData, whose
 * getLayoutId names the row layout to inflate.
 */
package com.galmevo.rf.irt.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.airplug.R;
import com.galmevo.common.recycler.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

public class CustomKeyHolder extends BaseHolder<CustomKeyHolder.CustomKeyHolderData>{
    private TextView tvTitle;
    private TextView tvDesc;
    private ImageView ivIc;
    private View mTxtContainer;

    public CustomKeyHolder(View itemView) {
        super(itemView);
        mTxtContainer = findViewById(R.id.irt_ll_container);
        tvTitle = (TextView) findViewById(R.id.irt_custom_key_title);
        tvDesc = (TextView) findViewById(R.id.irt_custom_key_desc);
        ivIc = (ImageView) findViewById(R.id.irt_custom_key_add);
    }

    @Override
    public void onBindView(CustomKeyHolderData holderData, int position) {
        super.onBindView(holderData, position);
        // A null title leaves whatever text the reused view already shows.
        if (holderData.title != null) {
            tvTitle.setText(holderData.title);
        }
        // Null and empty descriptions both remove the line with GONE, so the row closes up that
        // space.
        if (holderData.desc == null || holderData.desc.length() == 0) {
            tvDesc.setVisibility(View.GONE);
        } else {
            tvDesc.setText(holderData.desc);
            tvDesc.setVisibility(View.VISIBLE);
        }
        // 未学习的按键显示为选中状态
        itemView.setSelected(!holderData.isLearned);

        // 添加条目不显示文字（只显示图标），其他条目不显示图标（只显示文字）。
        mTxtContainer.setVisibility(holderData.isAddItem ? View.INVISIBLE : View.VISIBLE);
        // INVISIBLE rather than GONE keeps both the text block and the icon taking their space, so
        // add rows and key rows keep the same size.
        ivIc.setVisibility(holderData.isAddItem ? View.VISIBLE : View.INVISIBLE);
    }

    public static class CustomKeyHolderData extends BaseHolderData {
        public String title;
        public String desc;
        public boolean isLearned;
        public boolean isAddItem;

        @Override
        public int getLayoutId() {
            return R.layout.irt_custom_list_item;
        }
    }
}
