/*
 * Backs one checkable child row in a RecyclerView list. The data object holds the display fields,
 * a check state and a listener. Its nested holder binds those fields into the child layout, draws
 * a divider under the row, and flips the check state when the check image is tapped. Every item
 * starts unchecked. A tap switches it between ALL_CHECKED and ALL_UNCHECKED, and the listener
 * receives the data object after the new state has been stored.
 */
package com.galmevo.community.ui.data;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.community.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.impl.CheckState;
import com.galmevo.view.recyview.impl.ICheckListener;
import com.galmevo.view.recyview.impl.ICheckStateSet;
import com.galmevo.wukit.tools.system.SysUtils;

public class CmtyDevSeltChildData extends BaseHolderData implements ICheckStateSet {
    public String title;
    public SpannableStringBuilder desc;
    /**
     * In onBindView a non-zero iconRid wins, and iconPath is only tried when iconRid is 0.
     */
    public @DrawableRes int iconRid;
    public @ColorInt int iconColor;
    public String iconPath;

    public byte type;
    public long devSn;
    public long masterSn;
    public boolean online;
    public boolean existLabel;
    /**
     * When true, drawDecoration skips its own divider and leaves the drawing to the base holder.
     */
    public boolean groupLastItem;

    /**
     * Filled by setCheckListener. While it is null, taps on the check image change nothing.
     */
    private ICheckListener mCheckListener;
    private CheckState mCheckState = CheckState.ALL_UNCHECKED;

    @NonNull
    @Override
    public CheckState getChecked() {
        return mCheckState;
    }

    @Override
    public int getLayoutId() {
        return R.layout.cmty_item_dev_selt_child;
    }

    @Override
    public void setCheckListener(@NonNull ICheckListener listener) {
        mCheckListener = listener;
    }

    @Override
    public void setChecked(@NonNull CheckState state) {
        mCheckState = state;
    }

    public static class CmtyDevSeltChildHolder extends BaseHolder<CmtyDevSeltChildData> implements View.OnClickListener {

        private ImageView imgVIcon;
        private ImageView imgVLabel;
        private ImageView imgVCheck;
        private TextView txtName;
        private TextView txtDesc;

        public CmtyDevSeltChildHolder(View itemView) {
            super(itemView);
            imgVIcon = (ImageView) findViewById(R.id.img_label_child_icon);
            imgVLabel = (ImageView) findViewById(R.id.imgv_label_exist);
            imgVCheck = (ImageView) findViewById(R.id.imgv_label_item_state);
            txtName = (TextView) findViewById(R.id.txt_label_device_name);
            txtDesc = (TextView) findViewById(R.id.txt_label_device_desc);

            // Only the check image is wired to onClick, so tapping elsewhere on the row does not
            // toggle the state.
            imgVCheck.setOnClickListener(this);
        }

        @Override
        public boolean drawDecoration(Canvas c, RecyclerView parent, int pos, Paint paint) {
            CmtyDevSeltChildData data = getBindData();
            // A holder with no bound data still gets the divider, because only a bound last item
            // of a group skips it.
            if (data == null || !data.groupLastItem) {
                View child = parent.getChildAt(pos);
                // Adding half the stroke width puts the top edge of the stroke on the row's bottom
                // edge. For a stroke of 2 the line is centred at bottom + 1 and covers bottom to
                // bottom + 2.
                float bottom = child.getBottom() + paint.getStrokeWidth() / 2f;
                // The line starts at an inset of the 72 dimension from the row's left edge and
                // runs to its right edge.
                float start = child.getLeft() + ThemeManager.getDimens(com.galmevo.base.R.dimen.fmwk_dimen_72);
                float end = child.getRight();
                c.drawLine(start, bottom, end, bottom, paint);
                return true;
            }
            return super.drawDecoration(c, parent, pos, paint);
        }

        @Override
        public void onBindView(CmtyDevSeltChildData data, int pos) {
            super.onBindView(data, pos);

            // The state's level selects the matching picture in the check image's level-list
            // drawable.
            imgVCheck.setImageLevel(data.getChecked().getLevel());
            txtName.setText(SysUtils.Text.stringNotNull(data.title));
            if (SysUtils.Text.isEmpty(data.desc)) {
                txtDesc.setVisibility(View.GONE);
            } else {
                txtDesc.setVisibility(View.VISIBLE);
                txtDesc.setText(data.desc);
            }

            // The tint is applied before either image source is set, so it covers whichever icon
            // ends up shown.
            imgVIcon.setColorFilter(data.iconColor, PorterDuff.Mode.SRC_IN);
            if (data.iconRid != 0) {
                imgVIcon.setImageResource(data.iconRid);
            }
            else if (!SysUtils.Text.isEmpty(data.iconPath)) {
                SysUtils.Bitmap.display(imgVIcon, data.iconPath);
            }

            if (data.existLabel) {
                imgVLabel.setVisibility(View.VISIBLE);
                int label_color = ThemeManager.getColor(R.color.comm_black_20);
                imgVLabel.setColorFilter(label_color, PorterDuff.Mode.SRC_IN);
            } else {
                imgVLabel.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            CmtyDevSeltChildData data = getBindData();
            if (data != null && data.mCheckListener != null) {
                CheckState state = data.getChecked();
                // Any state other than ALL_CHECKED, not just ALL_UNCHECKED, becomes ALL_CHECKED.
                state = state == CheckState.ALL_CHECKED ? CheckState.ALL_UNCHECKED : CheckState.ALL_CHECKED;
                data.setChecked(state);
                
                // The check image is not refreshed here. It only shows the new level after
                // onBindView runs again.
                data.mCheckListener.onChecked(data);
            }
        }
    }
}
