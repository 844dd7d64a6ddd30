/*
 * Binds a row for a device waiting to be bound, showing its title and its icon inside a round
 * button in the offline color. The holder styles and sizes the button once in its constructor. It
 * draws its own darker divider under the row instead of the default one.
 */
package com.galmevo.mcbgw.ui.data;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.ColorInt;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.mcbgw.R;
import com.galmevo.view.button.BaseButton;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

public class McbGwUnbindData extends BaseHolderData {

    /**
     * Carried with the row; the holder does not read it.
     */
    public long devSn;          // 待绑定设备SN
    public CharSequence title;  // 待绑定设备标题
    public int iconRid;         // 待绑定设备图标

    @Override
    public int getLayoutId() {
        return R.layout.mbgw_unbind_item;
    }

    public static final class McbGwUnBindHolder extends BaseHolder<McbGwUnbindData> {

        private TextView txtName;           // 待绑定设备名字
        private BaseButton btnIcon;         // 待绑定设备图标
        @ColorInt
        private int iconColor;              // 图标的颜色

        public McbGwUnBindHolder(View itemView) {
            super(itemView);
            txtName = (TextView) findViewById(R.id.txt_mcbgw_unbind_name);
            btnIcon = (BaseButton) findViewById(R.id.btn_mcbgw_unbind_icon);

            btnIcon.setShape(3);
            btnIcon.setStyle(2);
            // The icon is display-only; the button does not take clicks itself.
            btnIcon.setClickable(false);
            LinearLayout.LayoutParams params =
                    (LinearLayout.LayoutParams) btnIcon.getLayoutParams();
            // Copying the height into the width makes the button square. The layout params must be
            // LinearLayout params or the cast fails.
            params.width = params.height;
            params.leftMargin = ThemeManager.getDimens(R.dimen.fmwk_dimen_16);
            params.topMargin = ThemeManager.getDimens(R.dimen.fmwk_dimen_10);
            params.bottomMargin = ThemeManager.getDimens(R.dimen.fmwk_dimen_10);
            btnIcon.setLayoutParams(params);
            // Read once per holder and reused for every bind.
            iconColor = ThemeManager.getColor(R.color.comm_offline_color);
            btnIcon.setColor(iconColor);
        }

        @Override
        public boolean drawDecoration(Canvas c, RecyclerView parent, int childCount,
                                      Paint dividerPaint) {
            // The shared divider paint is copied so that changing the color does not affect other
            // rows.
            Paint mPaint = new Paint(dividerPaint);
            mPaint.setColor(ThemeManager.getColor(R.color.comm_black_20));
            // The childCount argument is used as the index of the child to draw under.
            View view = parent.getChildAt(childCount);
            int top = view.getBottom();
            // Shifting by half the stroke width puts the whole line below the view's bottom edge.
            // For example, a stroke of 2 gives y = bottom + 1.
            float offset = mPaint.getStrokeWidth() / 2;
            float startX = view.getLeft();
            float stopX = view.getRight();
            float y = top + offset;
            c.drawLine(startX, y, stopX, y, mPaint);

            // Always returns true after drawing its own line.
            return true;
        }

        @Override
        public void onBindView(McbGwUnbindData data, int position) {
            super.onBindView(data, position);

            btnIcon.setImageRid(data.iconRid);
            // Both button colors are the offline color, so the icon looks the same in every state.
            btnIcon.setColors(iconColor, iconColor);
            txtName.setText(data.title);
        }
    }
}
