/*
 * Shows a single description line in a list row for a NoContentHolderData item. The data names the
 * row layout through getLayoutId.
 */
package com.galmevo.linkagecustom.uis.uiTypes.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.galmevo.airplug.R;
import com.galmevo.common.recycler.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

/**
 * 创建概要：没有内容的 ViewHolder</br>
 */
public class NoContentHolder extends BaseHolder<NoContentHolder.NoContentHolderData>{
    private TextView mDesc = (TextView) findViewById(R.id.desc);

    public NoContentHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void onBindView(NoContentHolderData data, int position) {
        super.onBindView(data, position);

        // When the description is null or empty, the text view keeps whatever text it already
        // shows.
        if (!TextUtils.isEmpty(data.mDesc)) {
            mDesc.setText(data.mDesc);
        }
    }







    /** 没有内容数据 */
    public static class NoContentHolderData extends BaseHolderData {
        public String mDesc;

        @Override
        public int getLayoutId() {
            return R.layout.list_item_no_content;
        }
    }
}
