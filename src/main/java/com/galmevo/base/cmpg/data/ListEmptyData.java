/*
 * Shows a placeholder row for a list with no data. One colour tints both the icon and the
 * description text, and the holder suppresses the divider for this row.
 */
package com.galmevo.base.cmpg.data;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 列表数据为空
 */
public class ListEmptyData extends BaseHolderData {
    public String desc;
    /**
     * An ARGB value, black with an alpha of 0x33 out of 0xFF. Any value set here is applied to
     * both icon and text unchanged.
     */
    public int    color = 0x33000000;

    @Override
    public int getLayoutId() {
        return R.layout.bsvw_item_list_empty;
    }

    public static final class ListEmptyHolder extends BaseHolder<ListEmptyData> {
        private ImageView imgVIcon = (ImageView) findViewById(R.id.imgv_item_search);
        private TextView txtDesc  = (TextView) findViewById(R.id.txt_item_desc);

        public ListEmptyHolder(View itemView) {
            super(itemView);
        }

        @Override
        public boolean drawDecoration(Canvas canvas, RecyclerView parent, int position, Paint paint) {
            // 不绘制分割线
            return true;
        }

        @Override
        public void onBindView(ListEmptyData data, int position) {
            super.onBindView(data, position);
            txtDesc.setText(SysUtils.Text.stringNotNull(data.desc));
            // SRC_IN keeps the icon's shape and alpha but replaces its colour with data.color, so
            // icon and text end up in the same colour.
            imgVIcon.setColorFilter(data.color, PorterDuff.Mode.SRC_IN);
            txtDesc.setTextColor(data.color);
        }
    }
}
