/*
 * Supplies the placeholder row shown when a list has no content: the data names the no-content
 * layout and holds one description, which the holder writes into its text view on every bind.
 */
package com.galmevo.lnkg.ui.data;

import android.view.View;
import android.widget.TextView;

import com.galmevo.lnkg.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.tools.system.SysUtils;

public class CmtyNoContentData extends BaseHolderData {

    public String desc;

    @Override
    public int getLayoutId() {
        return R.layout.lnkg_item_no_content;
    }

    public final static class CmtyNoContentHolder extends BaseHolder<CmtyNoContentData> {

        private TextView mTxtDesc;

        public CmtyNoContentHolder(View itemView) {
            super(itemView);
            mTxtDesc = (TextView) findViewById(R.id.txt_item_desc);
        }

        @Override
        public void onBindView(CmtyNoContentData data, int pos) {
            super.onBindView(data, pos);
            // Set on every bind, passed through stringNotNull, so a recycled holder shows the
            // current item's text.
            mTxtDesc.setText(SysUtils.Text.stringNotNull(data.desc));
        }
    }
}
