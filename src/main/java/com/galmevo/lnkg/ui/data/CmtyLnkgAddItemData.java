/*
 * Models an "add" row: a description text and a left margin for its separator line. The holder
 * shows the text and either hides the line or places it at the given left offset.
 */
package com.galmevo.lnkg.ui.data;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmevo.lnkg.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * description 添加一个联动项或条件
 */

public class CmtyLnkgAddItemData extends BaseHolderData {
    public String desc;
    public int marginLeft;
    public static class CmtyLnkgAddItemHolder extends BaseHolder<CmtyLnkgAddItemData> {
        private TextView mTxtDesc;
        private View mViewLine;

        public CmtyLnkgAddItemHolder(View itemView) {
            super(itemView);
            mTxtDesc = (TextView) findViewById(R.id.txt_recv_item_desc);
            mViewLine = findViewById(R.id.view_line);
        }

        @Override
        public void onBindView(CmtyLnkgAddItemData viewData, int position) {
            super.onBindView(viewData, position);
            mTxtDesc.setText(SysUtils.Text.stringNotNull(viewData.desc));

            // A zero or negative margin hides the line entirely. A positive value such as 48 shows
            // the line with leftMargin 48, in pixels, since LayoutParams margins are pixel values.
            if(viewData.marginLeft <= 0){
                mViewLine.setVisibility(View.GONE);
            }else {
                mViewLine.setVisibility(View.VISIBLE);
                // The cast requires the line's parent in the layout to be a RelativeLayout.
                // setLayoutParams is called again so the changed margin is applied on the next
                // layout pass.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mViewLine.getLayoutParams();
                params.leftMargin = viewData.marginLeft;
                mViewLine.setLayoutParams(params);
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.lnkg_item_config_add_item;
    }
}
