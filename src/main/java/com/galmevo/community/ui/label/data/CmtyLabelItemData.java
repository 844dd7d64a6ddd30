/*
 * Describes a swipeable label tab row. The data class keeps a type code, an optional icon, a
 * title, a description, an identifier and a weight that UpTopDataHelper looks up by handle and
 * identifier. The holder picks an icon and background by type, lets a nonzero iconRid replace the
 * icon, tints it, and adds a top margin to every row but the first. Weight changes only through
 * updateIdentifyId or updateWeight, so callers call one of them after the identifier or the stored
 * weight changes.
 */
package com.galmevo.community.ui.label.data;

import android.graphics.PorterDuff;
import android.support.annotation.DrawableRes;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.community.R;
import com.galmevo.community.up_top.UpTopDataHelper;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.swipe.BaseSwipeHolder;
import com.galmevo.wukit.tools.system.SysUtils;

public class CmtyLabelItemData extends BaseHolderData {
    /**
     * Type 0, and any value outside 1 to 4, falls to the default icon and main background in
     * onBindView.
     */
    public int type = 0;
    @DrawableRes
    public int iconRid;
    public String title;
    public String desc;

    /** 标签唯一标志 */
    public String identifyId;
    /** 标签序号  */
    public int weight;

    public CmtyLabelItemData() {
    }

    /**
     * Only this constructor starts desc as "0/0". The no-argument one leaves desc null, which
     * onBindView shows through stringNotNull.
     */
    public CmtyLabelItemData(int type) {
        this.type = type;
        desc = "0/0";
    }

    /**
     * The identifier is stored before updateWeight runs because that lookup reads it. The boolean
     * from updateWeight is passed straight back.
     */
    public boolean updateIdentifyId(int handle, String identifyId) {
        this.identifyId = identifyId;
        return updateWeight(handle);
    }

    /**
     * The weight is fetched fresh for this handle and the current identifyId. For example, a
     * helper result of 3 stores 3 and returns true, while a result of 0 returns false.
     */
    public boolean updateWeight(int handle) {
        weight = UpTopDataHelper.getHelper().getWeight(handle, identifyId);
        // 返回 weight 是否非 0
        return weight != 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.cmty_item_label_tab;
    }

    public static final class CmtyLabelItemHolder extends BaseSwipeHolder<CmtyLabelItemData> {
        private ImageView imgVIcon = findViewById(R.id.imgv_label_icon);
        private ImageView imgVArrow = findViewById(R.id.imgv_label_arrow);
        private TextView txtName = findViewById(R.id.txt_label_name);
        private TextView txtDesc = findViewById(R.id.txt_label_desc);
        private RelativeLayout rlItem = findViewById(R.id.rl_label_item);

        public CmtyLabelItemHolder(View itemView) {
            super(itemView);

            // The arrow tint does not depend on the bound data, so it is set once here. The icon
            // tint is reapplied on each bind instead.
            imgVArrow.setColorFilter(ThemeManager.getColor(R.color.cmty_label_item_arrow), PorterDuff.Mode.SRC_IN);
        }

        @Override
        public void onBindView(CmtyLabelItemData holderData, int pos) {
            super.onBindView(holderData, pos);

            txtName.setText(SysUtils.Text.stringNotNull(holderData.title));
            txtDesc.setText(SysUtils.Text.stringNotNull(holderData.desc));

            // Every branch sets both the icon and the background, so a recycled row never keeps
            // drawables from another type.
            switch (holderData.type) {
                case 1:
                    imgVIcon.setImageResource(R.drawable.cmty_item_tab_temp);
                    rlItem.setBackgroundResource(R.drawable.cmty_selector_label_item_temp);
                    break;
                case 2:
                    imgVIcon.setImageResource(R.drawable.cmty_item_tab_defence);
                    rlItem.setBackgroundResource(R.drawable.cmty_selector_label_item_defence);
                    break;
                case 3:
                    imgVIcon.setImageResource(R.drawable.cmty_item_tab_light);
                    rlItem.setBackgroundResource(R.drawable.cmty_selector_label_item_light);
                    break;
                case 4:
                    imgVIcon.setImageResource(R.drawable.cmty_item_tab_other);
                    rlItem.setBackgroundResource(R.drawable.cmty_selector_label_item_other);
                    break;
                default:
                    imgVIcon.setImageResource(R.drawable.cmty_item_tab_label);
                    rlItem.setBackgroundResource(R.drawable.cmty_selector_label_item_main);
                    break;
            }
            // Zero means there is no custom icon. A nonzero resource replaces only the type icon,
            // and the type background chosen above stays.
            if (holderData.iconRid != 0 ) {
                imgVIcon.setImageResource(holderData.iconRid);
            }
            // The tint comes after both icon choices, so a custom icon gets the same SRC_IN colour
            // as a type icon.
            imgVIcon.setColorFilter(ThemeManager.getColor(R.color.comm_white_15), PorterDuff.Mode.SRC_IN);

            // The cast expects rlItem's parent to be a FrameLayout. The row at pos 0 gets no top
            // margin, while pos 1 and later get fmwk_dimen_3. The margin is written on every bind
            // because recycled views keep their old params.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) rlItem.getLayoutParams();
            lp.topMargin = pos == 0 ? 0 : ThemeManager.getDimens(R.dimen.fmwk_dimen_3);
            rlItem.setLayoutParams(lp);
        }
    }
}
