/*
 * Backs one expandable, checkable group row whose children are other holder data items. The holder
 * binds the title, description, icon and the "select" summary. It shows the expand arrow and
 * summary only when the group has children, and shows the exist-label only when it has none.
 * Tapping the check image toggles the group, copies the new state to each child that implements
 * ICheckStateSet, then notifies the listener once. Taps on the expand arrow are forwarded by
 * onClick to the item click listener, while onItemClick deliberately ignores them so the arrow is
 * not handled twice.
 */
package com.galmevo.community.ui.data;

import android.graphics.PorterDuff;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.community.R;
import com.galmevo.view.button.BaseButton;
import com.galmevo.view.recyview.BaseGroupHolder;
import com.galmevo.view.recyview.BaseGroupHolderData;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.impl.CheckState;
import com.galmevo.view.recyview.impl.ICheckListener;
import com.galmevo.view.recyview.impl.ICheckStateSet;
import com.galmevo.wukit.tools.system.SysUtils;

public class CmtyDevSeltGroupData extends BaseGroupHolderData implements ICheckStateSet {

    public String title;
    public SpannableStringBuilder desc;
    /**
     * Shown in txtSelect only when the group has children. A null value is shown as text through
     * stringNotNull.
     */
    public String select;
    public @DrawableRes int iconRid;
    public @ColorInt int iconColor;

    public byte type;
    public long devSn;
    public long masterSn;
    public boolean online;
    public boolean existLabel;

    /**
     * Set via setCheckListener. Without it, tapping the check image does nothing.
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
        return R.layout.cmty_item_dev_selt_group;
    }

    @Override
    public void setCheckListener(@NonNull ICheckListener listener) {
        mCheckListener = listener;
    }

    @Override
    public void setChecked(@NonNull CheckState state) {
        mCheckState = state;
    }

    public static class CmtyDevSeltGroupHolder extends BaseGroupHolder<CmtyDevSeltGroupData> implements View.OnClickListener {

        private TextView txtName;
        private TextView txtDesc;
        private TextView txtSelect;
        private ImageView imgVExpand;
        private ImageView imgVLabel;
        private BaseButton btnIcon;
        private ImageView imgVCheck;

        public CmtyDevSeltGroupHolder(View rootView) {
            super(rootView);

            txtName = (TextView) findViewById(R.id.txt_label_device_name);
            txtDesc = (TextView) findViewById(R.id.txt_label_device_desc);
            txtSelect = (TextView) findViewById(R.id.txt_label_device_selected);
            imgVExpand = (ImageView) findViewById(R.id.imgv_lable_item_expand);
            imgVLabel = (ImageView) findViewById(R.id.imgv_label_exist);
            btnIcon = (BaseButton) findViewById(R.id.img_label_device_icon);
            imgVCheck = (ImageView) findViewById(R.id.imgv_label_item_state);

            btnIcon.setColor(ThemeManager.getColor(R.color.comm_read_gray));
            // The cast assumes btnIcon sits inside a LinearLayout. Setting the width equal to the
            // height makes the button square.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) btnIcon.getLayoutParams();
            params.width = params.height;
            params.gravity = Gravity.CENTER;
            params.leftMargin = ThemeManager.getDimens(R.dimen.fmwk_dimen_16);
            params.topMargin = ThemeManager.getDimens(R.dimen.fmwk_dimen_10);
            params.bottomMargin = ThemeManager.getDimens(R.dimen.fmwk_dimen_10);
            btnIcon.setLayoutParams(params);
            // Shape 3 and style 2 are passed to BaseButton as they stand.
            btnIcon.setShape(3);
            btnIcon.setStyle(2);
            // The icon button is made non-clickable so it does not handle taps itself.
            btnIcon.setClickable(false);

            imgVCheck.setOnClickListener(this);
            // Both images route to onClick, which tells them apart by view identity.
            imgVExpand.setOnClickListener(this);
        }

        @Override
        public void onGroupExpanded(CmtyDevSeltGroupData data) {

        }

        @Override
        public void onGroupCollapsed(CmtyDevSeltGroupData data) {

        }

        @Override
        public void onItemClick(@NonNull View v, @NonNull CmtyDevSeltGroupData data) {
            // The arrow is handled only in onClick. Returning here keeps the base item-click
            // handling from acting on it as well.
            if (v == imgVExpand) {
                return;
            } else {
                super.onItemClick(v, data);
            }
        }

        @Override
        public void onBindView(CmtyDevSeltGroupData data, int pos) {
            super.onBindView(data, pos);

            // The state's level picks the check picture from the image's level-list drawable.
            imgVCheck.setImageLevel(data.getChecked().getLevel());
            txtName.setText(SysUtils.Text.stringNotNull(data.title));
            if (SysUtils.Text.isEmpty(data.desc)) {
                txtDesc.setVisibility(View.GONE);
            } else {
                txtDesc.setText(data.desc);
                txtDesc.setVisibility(View.VISIBLE);
            }

            // The same colour is passed twice, so both colour slots of the button use iconColor.
            btnIcon.setColors(data.iconColor, data.iconColor);
            btnIcon.setImageRid(data.iconRid);

            if (data.isChildEmpty()) {
                imgVExpand.setVisibility(View.GONE);
                txtSelect.setVisibility(View.GONE);
                // The text is cleared as well as hidden, so a recycled view keeps no stale
                // summary.
                txtSelect.setText("");

                if (data.existLabel) {
                    imgVLabel.setVisibility(View.VISIBLE);
                    int label_color = ThemeManager.getColor(R.color.comm_black_20);
                    imgVLabel.setColorFilter(label_color, PorterDuff.Mode.SRC_IN);
                } else {
                    imgVLabel.setVisibility(View.GONE);
                }
            } else {
                // A group with children never shows the exist-label, even when existLabel is true.
                imgVLabel.setVisibility(View.GONE);

                imgVExpand.setVisibility(View.VISIBLE);
                txtSelect.setVisibility(View.VISIBLE);
                txtSelect.setText(SysUtils.Text.stringNotNull(data.select));
                if (data.isExpanded()) {
                    // The expanded arrow uses mMainColor from the base holder with the default
                    // filter mode. The collapsed arrow uses comm_black_20 with SRC_IN.
                    imgVExpand.setColorFilter(mMainColor);
                } else {
                    int black_20 = ThemeManager.getColor(R.color.comm_black_20);
                    imgVExpand.setColorFilter(black_20, PorterDuff.Mode.SRC_IN);
                }
            }
        }

        @Override
        public void onClick(View v) {
            CmtyDevSeltGroupData data = getBindData();
            if (data != null) {
                if (v == imgVCheck) {
                    if (data.mCheckListener != null) {
                        CheckState state = data.getChecked();
                        // The toggle works like the child row's: ALL_CHECKED becomes
                        // ALL_UNCHECKED, and any other state becomes ALL_CHECKED.
                        state = state == CheckState.ALL_CHECKED ? CheckState.ALL_UNCHECKED : CheckState.ALL_CHECKED;
                        data.setChecked(state);
                        if (!data.isChildEmpty()) {
                            // Each child implementing ICheckStateSet takes the group's new state,
                            // and other children are skipped. For example, unchecking the group
                            // unchecks every checkable child. Child listeners are not called.
                            for (BaseHolderData hdata : data.getChildList()) {
                                if (hdata instanceof ICheckStateSet) {
                                    ((ICheckStateSet)hdata).setChecked(data.getChecked());
                                }
                            }
                        }
                        // The listener is called once, for the group, after the children have been
                        // updated, so it sees consistent states.
                        data.mCheckListener.onChecked(data);
                    }
                } else if (v == imgVExpand) {
                    // The tap is forwarded only when the group supports expanding and the base
                    // data's mItemClickListener is set.
                    if (data.isSupportExpand() && data.mItemClickListener != null) {
                        data.mItemClickListener.onItemClick(v, data);
                    }
                }
            }
        }
    }
}
