/*
 * Binds one network port entry (its name, IP address and speed) into a grid cell. It also draws a
 * vertical separator to the right of any cell that does not reach the parent's right edge.
 * NetPortItemHolderData carries preformatted strings and a row height filled in by the activity,
 * and it supplies the layout through getLayoutId.
 */
package com.galmevo.homeserver;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.galmevo.airplug.R;
import com.galmevo.common.recycler.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

/**
 * 网口的信息holder cells
 */
public class NetPortItemHolder extends BaseHolder<NetPortItemHolder.NetPortItemHolderData> {

    /**
     * IP text that marks an unusable port: the subtitle shows the invalid-port string and the
     * speed line is hidden.
     */
    public static final String UNKOWN_ADDR = "0.0.0.0";

    /**
     * Field initializers run after super(view) returns, so these lookups happen once the base
     * holder has its view.
     */
    private TextView mTitle = (TextView) findViewById(R.id.holder_title);
    private TextView mSubTitle = (TextView) findViewById(R.id.holder_subtitle);
    private TextView mDesc = (TextView) findViewById(R.id.holder_desc);

    public NetPortItemHolder(View view) {
        super(view);
    }

    @Override
    public boolean drawDecoration(Canvas canvas, RecyclerView parent, int position, Paint paint) {
        int lineWidth = parent.getResources().getDimensionPixelSize(R.dimen.line_thickness_thin);
        int offsetX = itemView.getRight();
        // Only cells whose right edge lies left of the parent's width get the line, so none is
        // drawn at the right edge of the screen.
        if (offsetX < parent.getWidth()) {
            int offsetYTop = itemView.getTop();
            // Bottom minus measured height gives the cell's top, plus mDesc's bottom inside the
            // cell. For example, bottom 808, measured 208 and desc bottom 150 give a line ending
            // at 750.
            int offsetYBottom = itemView.getBottom() - itemView.getMeasuredHeight() + mDesc.getBottom();
            canvas.drawLine(offsetX + lineWidth, offsetYTop, offsetX + lineWidth, offsetYBottom, paint);
        }
        return true;
    }

    @Override
    public void onBindView(NetPortItemHolderData bindData, int position) {
        super.onBindView(bindData, position);

        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
        // A zero height keeps the height the layout already has.
        if (layoutParams != null && bindData.mLayoutItemHeight != 0) {
            layoutParams.height = bindData.mLayoutItemHeight;
        }

        // Null fields leave whatever text the reused view showed last.
        if (bindData.mInterfaceName != null) {
            mTitle.setText(bindData.mInterfaceName);
        }

        if (bindData.mIpAddr != null) {
            // INVISIBLE, unlike GONE, keeps the speed line's space in the layout.
            if (UNKOWN_ADDR.equals(bindData.mIpAddr)) {
                mSubTitle.setText(R.string.home_server_invalid_eth);
                mDesc.setVisibility(View.INVISIBLE);
            } else {
                mSubTitle.setText(bindData.mIpAddr);
                mDesc.setVisibility(View.VISIBLE);
            }
        }

        if (bindData.mSpeed != null) {
            mDesc.setText(bindData.mSpeed);
        }
    }

    public static class NetPortItemHolderData extends BaseHolderData {

        public String mInterfaceName;
        public String mIpAddr;
        public String mSpeed;
        //布局高度
        public int mLayoutItemHeight;

        @Override
        public int getLayoutId() {
            return R.layout.home_server_eth_item_holer;
        }

    }

}
