/*
 * Fills one network-interface row of a RecyclerView list with the interface name, IP address and
 * speed from NetPortItemHolderData. It also draws a thin vertical divider to the right of rows
 * that stop short of the list's right edge, sized from the same item and description positions.
 */
package com.galmevo.homeserver.ui.holder;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.galmevo.homeserver.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.tools.system.SysUtils;

public class NetPortItemHolder extends BaseHolder<NetPortItemHolder.NetPortItemHolderData> {

    /**
     * This address counts as having no valid address: the row shows the invalid-interface string
     * and hides the speed line.
     */
    public static final String UNKOWN_ADDR = "0.0.0.0";

    private TextView	mTitle;
    private TextView	mSubTitle;
    private TextView	mDesc;

    public NetPortItemHolder(View itemView) {
        super(itemView);
        mTitle  = (TextView) findViewById(R.id.hsvr_holder_title);
        mSubTitle 	  = (TextView) findViewById(R.id.hsvr_holder_subtitle);
        mDesc   = (TextView) findViewById(R.id.hsvr_holder_desc);
    }

    // draw right divider line
    @Override
    public boolean drawDecoration(Canvas c, RecyclerView parent, int itemCount, Paint paint) {
        int lineWidth = SysUtils.Dimen.dp2px(0.5f);
        int right = itemView.getRight();
        // Only items whose right edge lies left of the list width get a divider, so a row ending
        // at the right edge draws none.
        if (right < parent.getWidth()) {
            int top = itemView.getTop();
            // This is the gap below mDesc, so the line stops level with the description: a 200px
            // item with mDesc ending at 160 gives an offset of 40.
            int offset = itemView.getMeasuredHeight() - mDesc.getBottom();
            int bottom = itemView.getBottom() - offset;
            c.drawLine(right + lineWidth, top, right + lineWidth, bottom, paint);
        }
        return true;
    }

    @Override
    public void onBindView(NetPortItemHolderData bindData, int position) {
        super.onBindView(bindData, position);
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) itemView.getLayoutParams();
        // A height of 0 keeps the layout's own height.
        if (params != null && bindData.mLayoutItemHeight != 0) {
            params.height = bindData.mLayoutItemHeight;
        }

        // Null fields leave whatever text a recycled row already shows.
        if (bindData.mInterfaceName != null) {
            mTitle.setText(bindData.mInterfaceName);
        }

        if (bindData.mIpAddr != null) {
            if (UNKOWN_ADDR.equals(bindData.mIpAddr)) {
                mSubTitle.setText(R.string.hsvr_invalid_eth);
                mDesc.setVisibility(View.INVISIBLE);
            } else {
                mSubTitle.setText(bindData.mIpAddr);
                mDesc.setVisibility(View.VISIBLE);
            }
        }

        // The speed is set even while mDesc is hidden, so it is in place if a later bind shows it.
        if (bindData.mSpeed != null) {
            mDesc.setText(bindData.mSpeed);
        }
    }

    public static class NetPortItemHolderData extends BaseHolderData {
        public String mInterfaceName;
        public String mIpAddr;
        public String mSpeed;
        public int    mLayoutItemHeight;

        @Override
        public int getLayoutId() {
            return R.layout.hsvr_eth_item_holer;
        }
    }
}
