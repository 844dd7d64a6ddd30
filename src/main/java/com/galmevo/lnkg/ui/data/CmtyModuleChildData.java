/*
 * Models a child row in a module list that the user can swipe and select, and defines how such
 * rows sort. compareTo puts rows with a qualified device before those without one, then orders by
 * the device id of mPrimeTrigDev, placing rows that have a device or an id ahead of rows that have
 * none. The holder binds the title, the icon, the last execution time and one of three right-side
 * styles: a checkbox when a check listener has been set, otherwise a try label or an arrow, chosen
 * by showTry. Tapping the checkbox flips the item between fully checked and unchecked and reports
 * the item to that listener.
 */
package com.galmevo.lnkg.ui.data;

import android.graphics.PorterDuff;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.lnkg.R;
import com.galmevo.lnkg.parse.LnkgTemplateRuleTrigDev;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.impl.CheckState;
import com.galmevo.view.recyview.impl.ICheckListener;
import com.galmevo.view.recyview.impl.ICheckStateSet;
import com.galmevo.view.recyview.swipe.BaseSwipeHolder;
import com.galmevo.wukit.tools.system.SysUtils;

public class CmtyModuleChildData extends BaseHolderData implements ICheckStateSet,
        Comparable<CmtyModuleChildData> {

    public String title;
    public @DrawableRes int iconRid;
    /**
     * Zero means "no custom colour": onBindView then uses the theme's comm_black_85, so fully
     * transparent black cannot be picked as a title colour.
     */
    @ColorInt public int textColor = 0;
    public @ColorInt int iconColor;
    public String iconPath;
    public boolean showTry;
    /**
     * When it is above zero, it is shown through UiUtils.TimeEnh.getLongDate in the
     * lnkg_rule_exe_time_format string; zero or a negative value hides the time view.
     */
    public int lastExeTime;

    // 比较时使用，每个子板块都拥有优先联动的设备时，优先级高
    public boolean mHasQualifiedDev;
    /**
     * Second sort key: its device id orders rows that tie on mHasQualifiedDev.
     */
    public LnkgTemplateRuleTrigDev mPrimeTrigDev;

    /**
     * Starts unchecked; the holder only switches between ALL_CHECKED and ALL_UNCHECKED, though
     * setChecked accepts any state.
     */
    private CheckState mCheckState = CheckState.ALL_UNCHECKED;
    /**
     * Whether it is set, not what it does, switches the holder into checkbox mode; nothing here
     * clears it once set.
     */
    private ICheckListener mCheckListener;

    @Override
    public int compareTo(@NonNull CmtyModuleChildData o) {
        // Example: a qualified row against an unqualified one returns -1, so qualified rows sort
        // first whatever their device ids.
        if (mHasQualifiedDev != o.mHasQualifiedDev) {
            return mHasQualifiedDev ? -1 : 1;
        }

        // When both rows have a prime device, ids compare as strings, so "a1" comes before "b2". A
        // null id sorts after a non-null one, and two null ids tie.
        if (mPrimeTrigDev != null && o.mPrimeTrigDev != null) {
            String thisDevId = mPrimeTrigDev.getDevId();
            String oDevId = o.mPrimeTrigDev.getDevId();
            if (thisDevId != null && oDevId != null) {

                return thisDevId.compareTo(oDevId);
            } else if (thisDevId == null && oDevId == null) {
                return 0;
            } else {
                return thisDevId != null ? -1 : 1;
            }
        }

        // Reached when at most one row has a prime device: two without one tie, and a row lacking
        // one sorts after a row that has one.
        if (mPrimeTrigDev == null && o.mPrimeTrigDev == null) {
            return 0;
        }
        return mPrimeTrigDev != null ? -1 : 1;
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
        return R.layout.lnkg_item_config_module_child;
    }

    @Override
    public String toString() {
        // Text for debugging: it reports the qualified flag and the device id, labelled as name.
        if (mPrimeTrigDev != null) {
            return "mHasQualifiedDev=" + mHasQualifiedDev + ", name="
                    + mPrimeTrigDev.getDevId();
        }
        return "mHasQualifiedDev=" + mHasQualifiedDev + ", name=NULL";
    }

    public final static class CmtyModuleChildHolder extends BaseSwipeHolder<CmtyModuleChildData> implements
            View.OnClickListener {

        private ImageView mImgVIcon, mImgVArrow, mImgVCheck;
        private TextView mTxtTitle, mTxtTry, mTxtTime;

        public CmtyModuleChildHolder(View itemView) {
            super(itemView);

            mImgVIcon = (ImageView) findViewById(R.id.imgv_lnkg_module_icon);
            mImgVArrow = (ImageView)findViewById(R.id.imgV_lnkg_module_arrow);
            mTxtTitle = (TextView) findViewById(R.id.txt_lnkg_module_title);
            mTxtTry = (TextView) findViewById(R.id.txt_lnkg_module_try);
            mTxtTime = (TextView) findViewById(R.id.txt_lnkg_module_time);
            mImgVCheck = (ImageView) findViewById(R.id.imgv_recv_item_select);

            mImgVArrow.setColorFilter(ThemeManager.getColor(R.color.comm_black_20), PorterDuff.Mode.SRC_IN);
            mImgVCheck.setOnClickListener(this);
        }

        @Override
        public void onBindView(CmtyModuleChildData data, int pos) {
            super.onBindView(data, pos);

            mTxtTitle.setText(SysUtils.Text.stringNotNull(data.title));
            if (data.textColor != 0) {
                mTxtTitle.setTextColor(data.textColor);
            } else {
                mTxtTitle.setTextColor(ThemeManager.getColor(R.color.comm_black_85));
            }

            // The tint from iconColor is applied on every bind, before the image is chosen,
            // whichever source supplies it.
            mImgVIcon.setColorFilter(data.iconColor, PorterDuff.Mode.SRC_IN);
            // Icon source order: iconRid if it is non-zero, then iconPath if it is non-empty, then
            // the lnkg_icon_default drawable.
            if (data.iconRid != 0) {
                mImgVIcon.setImageResource(data.iconRid);
            } else if (!SysUtils.Text.isEmpty(data.iconPath)) {
                SysUtils.Bitmap.display(mImgVIcon, data.iconPath);
            } else {
                mImgVIcon.setImageResource(R.drawable.lnkg_icon_default);
            }

            // 上次执行时间
            if (data.lastExeTime > 0) {
                mTxtTime.setVisibility(View.VISIBLE);
                mTxtTime.setText(ThemeManager.getString(R.string.lnkg_rule_exe_time_format,
                        UiUtils.TimeEnh.getLongDate(data.lastExeTime)));
            } else {
                mTxtTime.setVisibility(View.GONE);
            }

            // 界面风格
            if (data.mCheckListener != null) { // 如果有勾选监听器, 则显示勾选框
                mTxtTry.setVisibility(View.GONE);
                mImgVArrow.setVisibility(View.GONE);
                mImgVCheck.setVisibility(View.VISIBLE);
                // The check image picks its look from the CheckState's level, so it matches the
                // item's current state whenever the row is bound.
                mImgVCheck.setImageLevel(data.getChecked().getLevel());
            } else {
                mImgVCheck.setVisibility(View.GONE);

                if (data.showTry) {
                    mTxtTry.setVisibility(View.VISIBLE);
                    mImgVArrow.setVisibility(View.GONE);
                    // In try mode the try label reuses the row's item click listener, so tapping
                    // it is handled like tapping the row. The else branch clears that listener
                    // because holders are recycled between items.
                    mTxtTry.setOnClickListener(getItemClickListener());
                } else {
                    mTxtTry.setVisibility(View.GONE);
                    mImgVArrow.setVisibility(View.VISIBLE);
                    mTxtTry.setOnClickListener(null);
                }
            }
        }

        @Override
        public void onClick(View v) {
            CmtyModuleChildData bindData = getBindData();
            if (bindData != null) {
                if (bindData.mCheckListener != null) {
                    CheckState oldCheckState = bindData.getChecked();
                    // ALL_CHECKED becomes ALL_UNCHECKED; any other state becomes ALL_CHECKED.
                    CheckState newCheckState = oldCheckState == CheckState.ALL_CHECKED
                            ? CheckState.ALL_UNCHECKED : CheckState.ALL_CHECKED;
                    bindData.setChecked(newCheckState);

                    // The listener is called after the state change. This method does not redraw
                    // mImgVCheck itself, so the new image appears when the row is bound again.
                    bindData.mCheckListener.onChecked(bindData);
                }
            }
        }
    }
}
