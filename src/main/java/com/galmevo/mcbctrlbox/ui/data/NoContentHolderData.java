/*
 * Describes an empty-state row whose only content is an optional description text.
 */
package com.galmevo.mcbctrlbox.ui.data;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.galmevo.mcbctrlbox.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

public class NoContentHolderData extends BaseHolderData {
    public String mDesc;

    @Override
    public int getLayoutId() {
        return R.layout.cbox_item_no_content;
    }

    public static class NoContentHolder extends BaseHolder<NoContentHolderData> {
        TextView mDesc;

        public NoContentHolder(View itemView) {
            super(itemView);
            mDesc = findViewById(R.id.swpn_desc);
        }

        @Override
        public void onBindView(NoContentHolderData data, int position) {
            super.onBindView(data, position);
            // The text is set only when mDesc is non-empty; null or empty leaves whatever text the
            // view already holds.
            if (!TextUtils.isEmpty(data.mDesc)) {
                mDesc.setText(data.mDesc);
            }
        }

    }
}
