/*
 * Represents a device group header in an expandable scene device list. It binds to a row with an
 * icon, a title, a description, a checked-count text, an expand arrow and a check icon. The holder
 * routes taps in onClick: the arrow goes to the item click listener, the check icon toggles the
 * stored CheckState and reports to the check listener, and the row itself goes to the group click
 * listener. Groups without children hide both the arrow and the checked text.
 */
package com.galmevo.lnkg.ui.scene.data;

import android.graphics.PorterDuff;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.lnkg.R;
import com.galmevo.view.button.BaseButton;
import com.galmevo.view.recyview.BaseGroupHolder;
import com.galmevo.view.recyview.BaseGroupHolderData;
import com.galmevo.view.recyview.impl.CheckState;
import com.galmevo.view.recyview.impl.ICheckListener;
import com.galmevo.view.recyview.impl.ICheckStateSet;
import com.galmevo.wukit.tools.system.SysUtils;

public class SceneDevGroupData extends BaseGroupHolderData implements ICheckStateSet {

    public long masterSn;
    public long slaveSnOrGid;
    @ColorInt
    public int mIconColor;
    @DrawableRes
    public int mIconRid;
    public String mTitle;
    public CharSequence mDesc;
    /**
     * Text shown beside the title, but only for groups that have children. It passes through
     * stringNotNull before display.
     */
    public String mChecked;
    public BaseDev mDev;
    private CheckState mCheckState = CheckState.ALL_UNCHECKED;

    @Override
    public int getLayoutId() {
        return R.layout.lnkg_item_scene_group;
    }

    @NonNull
    @Override
    public CheckState getChecked() {
        return mCheckState;
    }

    public boolean isChecked() {
        return getChecked() == CheckState.ALL_CHECKED;
    }

    @Override
    public void setCheckListener(@NonNull ICheckListener listener) {
        mCheckListener = listener;
    }

    /**
     * Set through setCheckListener. While it is null, taps on the check icon change nothing.
     */
    public ICheckListener mCheckListener;

    @Override
    public void setChecked(@NonNull CheckState state) {
        mCheckState = state;
    }

    public static class SceneDevGroupHolder extends BaseGroupHolder<SceneDevGroupData> implements View.OnClickListener {

        private TextView mTvName;
        private TextView mTvDesc;
        private TextView mTvChecked;
        private ImageView mIvExpand;
        private BaseButton mIvIcon;
        private ImageView mIvCheck;


        public SceneDevGroupHolder(View itemView) {
            super(itemView);
            mTvName = findViewById(R.id.cmty_scene_tv_group_name);
            mTvDesc = findViewById(R.id.cmty_scene_tv_group__desc);
            mTvChecked = findViewById(R.id.cmty_scene_tv_group_checked);
            mIvExpand = findViewById(R.id.cmty_scene_iv_group_expand);
            mIvIcon = findViewById(R.id.cmty_scene_iv_group_icon);
            mIvCheck = findViewById(R.id.cmty_scene_iv_group_check);

            mIvIcon.setColor(ThemeManager.getColor(R.color.comm_read_gray));
            LinearLayout.LayoutParams iconParams = (LinearLayout.LayoutParams) mIvIcon.getLayoutParams();
            // Copying the height into the width makes the icon square before the margins and
            // centering are applied.
            iconParams.width = iconParams.height;
            iconParams.gravity = Gravity.CENTER;
            iconParams.leftMargin = ThemeManager.getDimens(R.dimen.fmwk_dimen_16);
            iconParams.topMargin = ThemeManager.getDimens(R.dimen.fmwk_dimen_10);
            iconParams.bottomMargin = ThemeManager.getDimens(R.dimen.fmwk_dimen_10);
            mIvIcon.setLayoutParams(iconParams);
            mIvIcon.setShape(3);
            mIvIcon.setStyle(2);
            // Not clickable, so the icon does not consume taps on the row.
            mIvIcon.setClickable(false);

            mIvCheck.setOnClickListener(this);
            mIvExpand.setOnClickListener(this);
        }

        @Override
        public void onGroupExpanded(SceneDevGroupData holderData) {

        }

        @Override
        public void onGroupCollapsed(SceneDevGroupData holderData) {

        }

        @Override
        public void onBindView(SceneDevGroupData data, int position) {
            super.onBindView(data, position);

            // The row listener is attached on every bind, while the arrow and check icon listeners
            // are set once in the constructor.
            itemView.setOnClickListener(this);
            mIvCheck.setImageLevel(data.getChecked().getLevel());
            mTvName.setText(SysUtils.Text.stringNotNull(data.mTitle));
            mTvDesc.setText(data.mDesc != null ? data.mDesc : "");

            mIvIcon.setColors(data.mIconColor, data.mIconColor);
            mIvIcon.setImageRid(data.mIconRid);

            // With no children there is nothing to expand or count, so both views are hidden and
            // the old text is cleared for recycled rows.
            if (data.isChildEmpty()) {
                mIvExpand.setVisibility(View.GONE);
                mTvChecked.setVisibility(View.GONE);
                mTvChecked.setText("");

            } else {
                mIvExpand.setVisibility(View.VISIBLE);
                mTvChecked.setVisibility(View.VISIBLE);
                mTvChecked.setText(SysUtils.Text.stringNotNull(data.mChecked));

                // An expanded group tints the arrow with mMainColor. A collapsed one uses the
                // comm_black_20 color with SRC_IN.
                if (data.isExpanded()) {
                    mIvExpand.setColorFilter(mMainColor);
                } else {
                    mIvExpand.setColorFilter(ThemeManager.getColor(R.color.comm_black_20), PorterDuff.Mode.SRC_IN);
                }

            }
        }

        @Override
        public void onClick(View v) {
            final SceneDevGroupData data = getBindData();
            if (data == null) {
                return;
            }

            // If the group does not support expanding, an arrow tap matches none of the branches
            // below and is ignored.
            if (v == mIvExpand && data.isSupportExpand()) {
                if (data.mItemClickListener != null) {
                    data.mItemClickListener.onItemClick(v, data);
                }
            } else if (v == mIvCheck) {
                if (data == null || data.mCheckListener == null) {
                    return;
                }

                // This is the reverse of the child rows: only ALL_CHECKED becomes ALL_UNCHECKED,
                // and any other state becomes ALL_CHECKED. So one tap fully checks a group in any
                // state other than ALL_CHECKED.
                data.setChecked((data.getChecked() == CheckState.ALL_CHECKED)
                        ? CheckState.ALL_UNCHECKED : CheckState.ALL_CHECKED);
                data.mCheckListener.onChecked(data);
            } else if (v == itemView) {
                if (data.mGroupClickListener != null) {
                    data.mGroupClickListener.onGroupItemClick(v, data);
                }
            }
        }

        @Override
        public void onItemClick(@NonNull View view, @NonNull SceneDevGroupData data) {

        }
    }
}
