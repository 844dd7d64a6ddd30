/*
 * Represents one row of a label-picking list. The data class carries a title, a description and a
 * checked flag, and names its row layout. Its nested holder copies those three values into two
 * text views and a check box each time a row is bound.
 */
package com.galmevo.community.ui.label.data;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galmevo.community.R;
import com.galmevo.community.data.ClibCmntyLabel;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.tools.system.SysUtils;

public class CmtyLabelChoseItemData extends BaseHolderData {
    public String title;
    public String desc;
    /** 是否选中状态 */
    public boolean checked;
    /** 关联的标签 */
    public ClibCmntyLabel cmntyLabel;

    @Override
    public int getLayoutId() {
        return R.layout.cmty_item_label_chose;
    }

    /**
     * Java runs field initializers after the super constructor returns, so these findViewById
     * calls happen once itemView has been handed to BaseHolder.
     */
    public static final class CmtyLabelChoseItemHolder extends BaseHolder<CmtyLabelChoseItemData> {
        private TextView txtName = findViewById(R.id.txt_label_name);
        private TextView txtNum = findViewById(R.id.txt_label_num);
        private CheckBox chbState = findViewById(R.id.chb_label_state);

        public CmtyLabelChoseItemHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onBindView(CmtyLabelChoseItemData holderData, int pos) {
            super.onBindView(holderData, pos);

            txtName.setText(SysUtils.Text.stringNotNull(holderData.title));
            txtNum.setText(SysUtils.Text.stringNotNull(holderData.desc));
            // The check state is written on every bind, so a recycled row never shows the check
            // state of the row it held before.
            chbState.setChecked(holderData.checked);
        }
    }
}
