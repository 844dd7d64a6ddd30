/*
 * Holds the display fields for one child row of a grouped device list and binds them into a
 * swipeable row holder. The list reads the layout id from the data, and the holder copies the
 * title, the description, the tinted icon and an optional label marker into the views. When
 * decorations are drawn, the holder draws its own inset divider under rows that are not flagged as
 * the last of their group, and hands the last row to the base holder's decoration.
 */
package com.galmevo.community.ui.data;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.community.R;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.swipe.BaseSwipeHolder;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 子项列表数据
 */
public class CmtyDevCtrlChildData extends BaseHolderData {
    /** 是否是分组中的最后一项 */
    public boolean groupLastItem;
    /** 是否包含标签 */
    public boolean existLabel;
    /** 是否在线 */
    public boolean online;
    public String title;
    public CharSequence desc;
    @DrawableRes
    public int iconRid;
    @ColorInt
    public int iconColor;

    @Override
    public int getLayoutId() {
        return R.layout.cmty_item_dev_ctrl_child;
    }

    public static final class CmtyLabelCtrlChildHolder extends BaseSwipeHolder<CmtyDevCtrlChildData> {
        private ImageView imgVIcon;
        private ImageView imgVArrow;
        private ImageView imgVLabel;
        private TextView txtName;
        private TextView txtDesc;

        public CmtyLabelCtrlChildHolder(View itemView) {
            super(itemView);

            imgVIcon = (ImageView) findViewById(R.id.img_label_child_icon);
            imgVArrow = (ImageView) findViewById(R.id.imgv_label_item_arrow);
            imgVLabel = (ImageView) findViewById(R.id.imgv_label_exist);
            txtName = (TextView) findViewById(R.id.txt_label_device_name);
            txtDesc = (TextView) findViewById(R.id.txt_label_device_desc);

            // The arrow tint is the same for every row, so it is applied once when the holder is
            // created rather than on each bind.
            imgVArrow.setColorFilter(ThemeManager.getColor(R.color.comm_black_20),
                    PorterDuff.Mode.SRC_IN);
        }

        @Override
        public boolean drawDecoration(Canvas canvas, RecyclerView parent, int position, Paint paint) {
            CmtyDevCtrlChildData data = getBindData();
            // A row whose bound data is null is treated like a non-last item and still gets the
            // inset divider.
            if(data == null || !data.groupLastItem) {
                // 绘制分割线
                View child = parent.getChildAt(position);
                int bottom = child.getBottom();
                // The line sits half a stroke width below the child's bottom edge, so the whole
                // stroke falls under the row. It starts after a fixed left inset read from the
                // theme dimension and runs to the child's right edge.
                float stroke = paint.getStrokeWidth() / 2.0f;
                float startX = child.getLeft() + ThemeManager.getDimens(com.galmevo.base.R.dimen.fmwk_dimen_72);
                float y = bottom + stroke;
                canvas.drawLine(startX, y,
                        child.getRight(), y, paint);
            } else {
                return super.drawDecoration(canvas, parent, position, paint);
            }
            return true;
        }

        @Override
        public void onBindView(CmtyDevCtrlChildData data, int position) {
            super.onBindView(data, position);

            txtName.setText(SysUtils.Text.stringNotNull(data.title));
            if(data.desc != null) {
                txtDesc.setText(data.desc);
            }
            // SRC_IN keeps the drawable's shape and fills it with iconColor. The filter is set
            // before the image resource, so it applies to the new image.
            imgVIcon.setColorFilter(data.iconColor, PorterDuff.Mode.SRC_IN);
            imgVIcon.setImageResource(data.iconRid);

            if(data.existLabel) {
                imgVLabel.setVisibility(View.VISIBLE);
                imgVLabel.setColorFilter(ThemeManager.getColor(R.color.comm_black_20),
                        PorterDuff.Mode.SRC_IN);
            } else {
                // GONE rather than INVISIBLE, so the hidden marker takes no space in the row.
                imgVLabel.setVisibility(View.GONE);
            }
        }
    }
}
