/*
 * Models a group row in a module list that can expand and can act as a checkbox over its children.
 * In checkbox mode, which means a check listener has been set, tapping the box flips the group
 * between fully checked and unchecked. It then copies that state to every child that implements
 * ICheckStateSet and notifies the listener. getCheckedCount counts the children that are fully
 * checked. Without a listener the row shows either an expand indicator, tinted with the main
 * colour while expanded, or a plain arrow when expandable is false.
 */
package com.galmevo.lnkg.ui.data;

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
import com.galmevo.lnkg.R;
import com.galmevo.view.button.BaseButton;
import com.galmevo.view.recyview.BaseGroupHolder;
import com.galmevo.view.recyview.BaseGroupHolderData;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.impl.CheckState;
import com.galmevo.view.recyview.impl.ICheckListener;
import com.galmevo.view.recyview.impl.ICheckStateSet;
import com.galmevo.wukit.tools.system.SysUtils;

public class CmtyModuleGroupData extends BaseGroupHolderData implements ICheckStateSet {

    /**
     * Defaults to true; false swaps the expand indicator for a plain grey arrow in onBindView.
     */
    public boolean expandable = true;
    public String title;
    public @DrawableRes int iconRid;
    public @ColorInt int iconColor;

    private CheckState mCheckState = CheckState.ALL_UNCHECKED;
    private ICheckListener mCheckListener;

    /**
     * Fills only the display fields; expandable keeps its default of true, and the check state
     * starts as ALL_UNCHECKED.
     */
    public CmtyModuleGroupData(String title, @DrawableRes int iconRid, @ColorInt int iconColor) {
        this.title = title;
        this.iconRid = iconRid;
        this.iconColor = iconColor;
    }

    /**
     * 获取选中的子元素数目
     */
    public int getCheckedCount() {
        // Returns 0 for a group with no children. Children that do not implement ICheckStateSet,
        // or that hold any state other than ALL_CHECKED, are not counted. Example: children
        // checked, unchecked and checked give 2.
        if (!isChildEmpty()) {
            int cnt = 0;
            for (BaseHolderData child : getChildList()) {
                if (child instanceof ICheckStateSet) {
                    ICheckStateSet checkState = (ICheckStateSet) child;
                    if (checkState.getChecked() == CheckState.ALL_CHECKED) {
                        cnt++;
                    }
                }
            }
            return cnt;
        }
        return 0;
    }

    @NonNull
    @Override
    public CheckState getChecked() {
        return mCheckState;
    }

    @Override
    public void setChecked(@NonNull CheckState checked) {
        mCheckState = checked;
    }

    @Override
    public void setCheckListener(@NonNull ICheckListener listener) {
        mCheckListener = listener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.lnkg_item_config_module_group;
    }

    public static final class CmtyModuleGroupHolder extends
            BaseGroupHolder<CmtyModuleGroupData> implements View.OnClickListener {
        private BaseButton mBtnIcon;
        private ImageView mImgVNext;
        private ImageView mImgVCheck;
        private TextView mTxtTitle;

        public CmtyModuleGroupHolder(View itemView) {
            super(itemView);

            mBtnIcon = (BaseButton) findViewById(R.id.btn_lnkg_module_icon);
            mImgVNext = (ImageView)findViewById(R.id.imgV_lnkg_module_next);
            mTxtTitle = (TextView) findViewById(R.id.txt_lnkg_module_title);
            mImgVCheck = (ImageView) findViewById(R.id.imgv_recv_item_select);


            mBtnIcon.setShape(3);
            mBtnIcon.setStyle(2);
            mBtnIcon.setClickable(false);
            // The cast requires the icon button to sit directly in a LinearLayout; any other
            // parent makes the constructor throw ClassCastException.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mBtnIcon.getLayoutParams();
            // Width copies height, so the icon area is square, and gravity centres it in the row.
            layoutParams.width = layoutParams.height;
            layoutParams.gravity = Gravity.CENTER;
            layoutParams.leftMargin = ThemeManager.getDimens(com.galmevo.base.R.dimen.fmwk_dimen_16);
            layoutParams.topMargin = ThemeManager.getDimens(com.galmevo.base.R.dimen.fmwk_dimen_10);
            layoutParams.bottomMargin = ThemeManager.getDimens(com.galmevo.base.R.dimen.fmwk_dimen_10);
            mBtnIcon.setLayoutParams(layoutParams);
            // This colour is set once here; onBindView later calls setColors with the item's
            // iconColor on each bind.
            mBtnIcon.setColor(ThemeManager.getColor(R.color.comm_gray));

            mImgVCheck.setOnClickListener(this);
        }

        /**
         * Expanding and collapsing need no extra work here; onBindView recomputes the indicator's
         * tint from isExpanded().
         */
        @Override
        public void onGroupExpanded(CmtyModuleGroupData data) {
        }

        @Override
        public void onGroupCollapsed(CmtyModuleGroupData data) {
        }

        @Override
        public void onBindView(CmtyModuleGroupData data, int pos) {
            super.onBindView(data, pos);

            mTxtTitle.setText(SysUtils.Text.stringNotNull(data.title));

            mBtnIcon.setColors(data.iconColor, data.iconColor);
            mBtnIcon.setImageRid(data.iconRid);

            // 界面风格
            if (data.mCheckListener != null) { // 如果有勾选监听器, 则显示勾选框
                mImgVNext.setVisibility(View.GONE);
                mImgVCheck.setVisibility(View.VISIBLE);
                mImgVCheck.setImageLevel(data.getChecked().getLevel());
            } else {
                mImgVCheck.setVisibility(View.GONE);

                mImgVNext.setVisibility(View.VISIBLE);
                // The indicator is made non-clickable so that it does not take taps itself.
                mImgVNext.setClickable(false);
                if (data.expandable) {
                    mImgVNext.setImageResource(R.drawable.bsvw_comm_expand);
                    if (data.isExpanded()) {
                        // Expanded groups tint the indicator with mMainColor from the base holder,
                        // using setColorFilter's default mode; collapsed groups use the grey
                        // SRC_IN tint.
                        mImgVNext.setColorFilter(mMainColor);
                    } else {
                        mImgVNext.setColorFilter(ThemeManager.getColor(R.color.comm_black_20),
                                PorterDuff.Mode.SRC_IN);
                    }
                } else {
                    mImgVNext.setImageResource(R.drawable.bsvw_comm_arrow);
                    mImgVNext.setColorFilter(ThemeManager.getColor(R.color.comm_black_20),
                            PorterDuff.Mode.SRC_IN);
                }
            }
        }

        @Override
        public void onClick(View v) {
            CmtyModuleGroupData bindData = getBindData();
            if (bindData != null) {
                if (bindData.mCheckListener != null) {
                    CheckState oldCheckState = bindData.getChecked();
                    // ALL_CHECKED becomes ALL_UNCHECKED; any other state becomes ALL_CHECKED.
                    CheckState newCheckState = oldCheckState == CheckState.ALL_CHECKED
                            ? CheckState.ALL_UNCHECKED : CheckState.ALL_CHECKED;
                    bindData.setChecked(newCheckState);

                    // 更新子列表勾选状态
                    if (!bindData.isChildEmpty()) {
                        for (BaseHolderData child : bindData.getChildList()) {
                            if (child instanceof ICheckStateSet) {
                                ((ICheckStateSet) child).setChecked(bindData.getChecked());
                            }
                        }
                    }

                    // The listener runs after the children are updated, so it sees group and child
                    // states that agree.
                    bindData.mCheckListener.onChecked(bindData);
                }
            }
        }


    }

}
