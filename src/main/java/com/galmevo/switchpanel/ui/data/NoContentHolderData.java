/*
 * An empty-state list item that shows an optional description text.
 */
package com.galmevo.switchpanel.ui.data;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.galmevo.switchpanel.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

public class NoContentHolderData extends BaseHolderData {
    public String mDesc;

    @Override
    public int getLayoutId() {
        return R.layout.swpn_item_no_content;
    }

    public static class NoContentHolder extends BaseHolder<NoContentHolderData> {
        TextView mDesc;

        public NoContentHolder(View itemView) {
            super(itemView);
            mDesc = (TextView) findViewById(R.id.swpn_desc);
        }

        @Override
        public void onBindView(NoContentHolderData bindData, int position) {
            super.onBindView(bindData, position);
            // When mDesc is null or empty the text view is left untouched, so it keeps the
            // layout's own text or whatever an earlier bind of this holder set.
            if (!TextUtils.isEmpty(bindData.mDesc)) {
                mDesc.setText(bindData.mDesc);
            }
        }
    }
}
