/*
 * Holds the display fields for a group row of an expandable device list and binds them into a
 * swipeable group holder. The constructor styles the icon button and registers this holder as the
 * click listener of the expand image. Each bind registers it again on the whole row. Binding
 * chooses between two sets of indicators. A group without children shows the arrow and an optional
 * label marker. A group with children shows the expand image, tinted by its expanded state, and an
 * arrow controlled by groupArrow. A click on the expand image goes to the data's item click
 * listener, but only when expansion is supported. A click on the row goes to its group click
 * listener.
 */
package com.galmevo.community.ui.data;

import android.graphics.PorterDuff;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.community.R;
import com.galmevo.view.button.BaseButton;
import com.galmevo.view.recyview.BaseGroupHolderData;
import com.galmevo.view.recyview.swipe.BaseSwipeGroupHolder;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 分组列表数据
 */
public class CmtyDevCtrlGroupData extends BaseGroupHolderData {
    public CharSequence desc;
    public String title;
    @DrawableRes
    public int iconRid;
    @ColorInt
    public int iconColor;

    /**
     * Only used for groups without children; a group with children always hides the label marker.
     */
    public boolean existLabel;
    public boolean online;
    /**
     * Only read when the group has children, where it chooses between a visible arrow and an
     * invisible one that keeps its space.
     */
    public boolean groupArrow;

    @Override
    public int getLayoutId() {
        return R.layout.cmty_item_dev_ctrl_group;
    }

    public static final class CmtyLabelCtrlGroupHolder extends BaseSwipeGroupHolder<CmtyDevCtrlGroupData>
            implements View.OnClickListener {
        private TextView txtName;
        private TextView txtDesc;
        private ImageView imgVExpand;
        private ImageView mImgVArrow;
        private ImageView imgVLabel;
        private BaseButton btnIcon;

        public CmtyLabelCtrlGroupHolder(View itemView) {
            super(itemView);

            txtName = (TextView) findViewById(R.id.txt_label_device_name);
            txtDesc = (TextView) findViewById(R.id.txt_label_device_desc);
            imgVExpand = (ImageView) findViewById(R.id.imgv_lable_item_expand);
            mImgVArrow = (ImageView) findViewById(R.id.imgv_label_item_arrow);
            imgVLabel = (ImageView) findViewById(R.id.imgv_label_exist);
            btnIcon = (BaseButton) findViewById(R.id.img_label_device_icon);
            btnIcon.setColor(ThemeManager.getColor(R.color.comm_read_gray));
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) btnIcon.getLayoutParams();
            // Setting the width to the height makes the icon button square. It is then centered
            // with fixed left, top and bottom margins from the theme.
            params.width = params.height;
            params.gravity = Gravity.CENTER;
            params.leftMargin = ThemeManager.getDimens(R.dimen.fmwk_dimen_16);
            params.topMargin = ThemeManager.getDimens(R.dimen.fmwk_dimen_10);
            params.bottomMargin = ThemeManager.getDimens(R.dimen.fmwk_dimen_10);
            btnIcon.setLayoutParams(params);
            btnIcon.setShape(3);
            btnIcon.setStyle(2);
            // A non-clickable button does not handle taps itself, so a tap on the icon falls
            // through to the row.
            btnIcon.setClickable(false);

            mImgVArrow.setColorFilter(ThemeManager.getColor(R.color.comm_black_20),
                    PorterDuff.Mode.SRC_IN);

            // The expand image gets its listener once here; the row's listener is set on every
            // bind in onBindView.
            imgVExpand.setOnClickListener(this);
        }

        @Override
        public void onBindView(CmtyDevCtrlGroupData data, int position) {
            super.onBindView(data, position);
            itemView.setOnClickListener(this);

            txtName.setText(SysUtils.Text.stringNotNull(data.title));
            if(data.desc != null) {
                txtDesc.setText(data.desc);
            } else {
                // Passing null clears description text left from a group bound earlier, when the
                // holder is reused.
                txtDesc.setText(null);
            }

            btnIcon.setColors(data.iconColor, data.iconColor);
            btnIcon.setImageRid(data.iconRid);

            // A group without children has nothing to expand, so the expand image is removed and
            // the arrow is always shown.
            if(data.isChildEmpty()) {
                imgVExpand.setVisibility(View.GONE);
                mImgVArrow.setVisibility(View.VISIBLE);

                // 没有子项才显示标签
                if(data.existLabel) {
                    imgVLabel.setVisibility(View.VISIBLE);
                    imgVLabel.setColorFilter(ThemeManager.getColor(R.color.comm_black_20),
                            PorterDuff.Mode.SRC_IN);
                } else {
                    imgVLabel.setVisibility(View.GONE);
                }
            } else {
                // 是否显示箭头
                if(data.groupArrow) {
                    mImgVArrow.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE, unlike GONE, keeps the arrow's space in the layout.
                    mImgVArrow.setVisibility(View.INVISIBLE);
                }
                // 有子项不显示标签
                imgVLabel.setVisibility(View.GONE);

                imgVExpand.setVisibility(View.VISIBLE);
                if(data.isExpanded()) {
                    // Expanded groups use the holder's mMainColor with the default filter mode.
                    // Collapsed ones use the fixed gray tint in SRC_IN mode.
                    imgVExpand.setColorFilter(mMainColor);
                } else {
                    imgVExpand.setColorFilter(ThemeManager.getColor(R.color.comm_black_20),
                            PorterDuff.Mode.SRC_IN);
                }
            }
        }

        @Override
        public void onItemClick(@NonNull View view, @NonNull CmtyDevCtrlGroupData data) {
            // 点击展开按钮时不处理分组项点击
            if(view == imgVExpand) {
                return;
            }
            super.onItemClick(view, data);
        }

        @Override
        public void onClick(View view) {
            // A click that arrives after the holder has lost its data is ignored.
            CmtyDevCtrlGroupData data = getBindData();
            if(data != null) {
                // If the data does not support expansion, a tap on the expand image matches
                // neither branch and does nothing, because the image is not itemView.
                if(view == imgVExpand && data.isSupportExpand()) {
                    if(data.mItemClickListener != null) {
                        data.mItemClickListener.onItemClick(view, data);
                    }
                } else if(view == itemView) {
                    // Row taps go to the group listener, which is separate from the item listener
                    // used for the expand image.
                    if(data.mGroupClickListener != null) {
                        data.mGroupClickListener.onGroupItemClick(view, data);
                    }
                }
            }
        }
    }
}
