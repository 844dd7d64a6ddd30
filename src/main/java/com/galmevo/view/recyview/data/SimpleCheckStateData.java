/*
 * Describes a list row with an icon, a title, a description and a three-valued check state, plus a
 * static helper that sorts such rows by title. The holder draws the icon over an optional circle
 * whose colour follows the check state, and sets the check image level from the state. A click on
 * the check image goes to `onCheckClick`, and so does a row click when the row has no item
 * listener of its own. If `mCheckListener` is set, that listener decides what happens; otherwise
 * the state flips between fully checked and unchecked and the data asks to be redrawn.
 */
package com.galmevo.view.recyview.data;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.R;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.impl.CheckState;
import com.galmevo.view.recyview.impl.ICheckListener;
import com.galmevo.view.recyview.impl.ICheckStateSet;
import com.galmevo.wukit.tools.bitmap.BitmapUtil;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SimpleCheckStateData extends BaseHolderData implements ICheckStateSet {
    /**
     * One stateless comparator is shared by every `sort` call.
     */
    private static SimpleCheckStateDataComparator sInstance = new SimpleCheckStateDataComparator();
    /**
     * Sorts the list in place, ordered by `SysUtils.Text.compareTo` on `mTitle`.
     */
    public static void sort(@NonNull List<SimpleCheckStateData> dataList) {
        Collections.sort(dataList, sInstance);
    }

    public static class SimpleCheckStateDataComparator implements Comparator<SimpleCheckStateData> {
        @Override
        public int compare(SimpleCheckStateData o1, SimpleCheckStateData o2) {
            return SysUtils.Text.compareTo(o1.mTitle, o2.mTitle);
        }
    }

    /**
     * Default fill colours for the icon's circle background in the checked and unchecked states.
     */
    private static final int DEF_CHECKED_COLOR   = 0xFFEDA011;
    private static final int DEF_UNCHECKED_COLOR = 0xFFF4C670;

    public ICheckListener mCheckListener;
    public int mIconRes;
    public String mIconPath;
    /**
     * Applied as a colour filter on the icon; 0 removes any filter instead.
     */
    public int mIconTintColor = Color.WHITE;
    public String mTitle;
    public String mDesc;
    /**
     * When false, the circle background is removed so only the icon shows.
     */
    public boolean mShowCircleBg = true;

    public int mCheckedColor = DEF_CHECKED_COLOR;
    public int mUncheckedColor = DEF_UNCHECKED_COLOR;

    /**
     * Package-private so the holder in this class can read it directly; rows start unchecked.
     */
    CheckState mChecked = CheckState.ALL_UNCHECKED;

    public SimpleCheckStateData() {}

    /**
     * A non-zero layout from the base class overrides the default layout.
     */
    @Override
    public int getLayoutId() {
        int layoutId = super.getLayoutId();
        if (layoutId != 0)
            return layoutId;

        return R.layout.bsvw_recv_item_simple_check_state;
    }

    @NonNull
    @Override
    public CheckState getChecked() {
        return mChecked;
    }

    /**
     * Only `ALL_CHECKED` counts as checked; `HAS_CHECKED` returns false.
     */
    public boolean isChecked() {
        return getChecked() == CheckState.ALL_CHECKED;
    }

    @Override
    public void setCheckListener(@NonNull ICheckListener checkListener) {
        mCheckListener = checkListener;
    }

    @Override
    public void setChecked(@NonNull CheckState cs) {
        mChecked = cs;
    }


    public static class SimpleCheckStateHolder extends BaseHolder<SimpleCheckStateData> {
        /**
         * Field initialisers run after the `super(view)` call returns, so these lookups depend on
         * the base constructor having stored the view; any of them is null when the layout lacks
         * the id.
         */
        private ImageView mIvIcon = (ImageView) findViewById(R.id.bsvw_iv_check_list_icon);
        private TextView mTvTitle = (TextView) findViewById(R.id.bsvw_tv_check_list_title);
        private TextView mTvDesc = (TextView) findViewById(R.id.bsvw_tv_check_list_desc);
        private ImageView mIvCheck = (ImageView) findViewById(R.id.bsvw_iv_check_list_check);

        public SimpleCheckStateHolder(View view) {
            super(view);
            if (mIvCheck != null) {
                mIvCheck.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onCheckClick();
                    }
                });
            }
        }

        /**
         * Two filled circles with a 1-wide stroke of the same colour, placed in the second and
         * fourth slots of a state list, so the view state set at bind picks between them.
         */
        private Drawable buildIconBg(int checkedColor, int uncheckedColor) {
            Drawable checked = UiUtils.View.buildShapeStrokeCircleDrawable(checkedColor, checkedColor, 1);
            Drawable unchecked = UiUtils.View.buildShapeStrokeCircleDrawable(uncheckedColor, uncheckedColor, 1);
            return UiUtils.View.buildStateListDrawable(null, checked, null, unchecked);
        }

        /**
         * With a listener, this method does not change the state itself. Without one, the state
         * toggles: `ALL_CHECKED` becomes `ALL_UNCHECKED`, and both `ALL_UNCHECKED` and
         * `HAS_CHECKED` become `ALL_CHECKED`. `notifyDataChanged` then gets the row redrawn.
         */
        private void onCheckClick() {
            SimpleCheckStateData data = getBindData();
            if (data == null) return;

            if (data.mCheckListener != null) {
                data.mCheckListener.onChecked(data);
            } else {
                data.setChecked(data.getChecked() == CheckState.ALL_CHECKED ? CheckState.ALL_UNCHECKED : CheckState.ALL_CHECKED);
                data.notifyDataChanged();
            }
        }

        @Override
        public void onBindView(SimpleCheckStateData data, int position) {
            super.onBindView(data, position);

            if (mIvIcon != null) {
                // The circle is built from the bound item's colours on every bind, and removed when
                // the item does not show it.
                if (data.mShowCircleBg)
                    mIvIcon.setBackgroundDrawable(buildIconBg(data.mCheckedColor, data.mUncheckedColor));
                else
                    mIvIcon.setBackgroundDrawable(null);

                // A path wins over a resource id; with neither set, the view keeps the image of
                // whatever row it last showed.
                if (data.mIconPath != null) {
                    BitmapUtil.getInstance(getContext()).display(mIvIcon, data.mIconPath);
                } else if (data.mIconRes != 0) {
                    mIvIcon.setImageResource(data.mIconRes);
                }

                if (data.mIconTintColor != 0) {
                    mIvIcon.setColorFilter(data.mIconTintColor);
                } else {
                    mIvIcon.clearColorFilter();
                }

                // Selected only for `ALL_CHECKED`, which is what the circle's state list reacts
                // to.
                mIvIcon.setSelected(data.mChecked == CheckState.ALL_CHECKED);
            }

            if (mIvCheck != null) {
                // The check image's level-list drawable picks its picture from the state's level.
                mIvCheck.setImageLevel(data.mChecked.getLevel());
            }

            // A null title or desc clears the text.
            if (mTvTitle != null) {
                mTvTitle.setText(data.mTitle);
            }
            if (mTvDesc != null) {
                mTvDesc.setText(data.mDesc);
            }

            // Only rows without their own item listener get this; a new listener is installed on
            // each such bind.
            if (data.mItemClickListener == null) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onCheckClick();
                    }
                });
            }
        }
    }
}
