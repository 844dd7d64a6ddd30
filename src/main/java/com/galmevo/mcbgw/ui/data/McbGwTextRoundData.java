/*
 * Binds a row showing a title and an optional right-side icon, which can be tinted and animated. A
 * per-row flag can suppress the list divider under that row.
 */
package com.galmevo.mcbgw.ui.data;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.mcbgw.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.tools.system.SysUtils;

public class McbGwTextRoundData extends BaseHolderData {
    public String title;
    /**
     * When false, drawDecoration returns true at once and skips the base divider drawing.
     */
    public boolean needDivideLine = true;

    /**
     * Holds a color value, not a resource id. When it is 0, the current background is left
     * unchanged.
     */
    @ColorInt
    public int colorBgRid;

    @DrawableRes
    public int iconRid;

    @ColorInt
    public int colorRid;

    public Animation animation;

    @Override
    public int getLayoutId() {
        return R.layout.mbgw_text_round_item;
    }

    public static final class McbGwTextRoundHolder extends BaseHolder<McbGwTextRoundData> {

        private TextView mTxtTitle;     // 条目标题
        private ImageView mImgVRight;   // 右侧图标

        public McbGwTextRoundHolder(View itemView) {
            super(itemView);

            mTxtTitle = (TextView) findViewById(R.id.txt_item_title);
            mImgVRight = (ImageView) findViewById(R.id.imgv_item_right);
        }

        @Override
        public boolean drawDecoration(Canvas c, RecyclerView parent, int childCount,
                                      Paint dividerPaint) {
            McbGwTextRoundData data = getBindData();
            // When no data is bound, the base divider drawing runs as usual.
            if (data != null && !data.needDivideLine) {
                return true;
            }

            return super.drawDecoration(c, parent, childCount, dividerPaint);
        }

        @Override
        public void onBindView(McbGwTextRoundData data, int position) {
            super.onBindView(data, position);

            mTxtTitle.setText(SysUtils.Text.stringNotNull(data.title));
            // Zero means "no color", so a reused view keeps whatever background an earlier row
            // gave it.
            if (data.colorBgRid != 0) {
                itemView.setBackgroundColor(data.colorBgRid);
            }

            if (data.iconRid != 0) {
                mImgVRight.setVisibility(View.VISIBLE);
                mImgVRight.setImageResource(data.iconRid);
                // A zero color skips tinting and leaves any filter already on the image view.
                if (data.colorRid != 0) {
                    mImgVRight.setColorFilter(data.colorRid, PorterDuff.Mode.SRC_IN);
                }
                if (data.animation != null) {
                    mImgVRight.startAnimation(data.animation);
                }
            } else {
                // With no icon, any animation started by an earlier bind is stopped along with
                // hiding the view.
                mImgVRight.setVisibility(View.GONE);
                mImgVRight.clearAnimation();
            }
        }
    }
}
