/*
 * Describes a collapsible group row whose check state is not stored but computed from its children
 * that implement `ICheckStateSet`. Setting the group fully checked or unchecked pushes that state
 * down to those children. The holder shows the expand state, the title and a check image whose
 * level follows the computed state. Clicks on the check image are only passed to `mCheckListener`.
 */
package com.galmevo.view.recyview.data;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.R;
import com.galmevo.view.recyview.BaseGroupHolder;
import com.galmevo.view.recyview.BaseGroupHolderData;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.impl.CheckState;
import com.galmevo.view.recyview.impl.ICheckListener;
import com.galmevo.view.recyview.impl.ICheckStateSet;

import java.util.List;

public class SimpleCheckStateGroupData extends BaseGroupHolderData implements ICheckStateSet {

    public ICheckListener mCheckListener;

    public String mTitle;

    /**
     * When true the check image is made invisible, still taking its space in the layout.
     */
    public boolean mHindCheckImg;

    public SimpleCheckStateGroupData() {}

    /**
     * A non-zero layout from the base class overrides the default group layout.
     */
    @Override
    public int getLayoutId() {
        int layoutId = super.getLayoutId();
        if (layoutId != 0)
            return layoutId;

        return R.layout.bsvw_recv_item_simple_check_state_group;
    }

    /**
     * Children that cannot be checked are skipped, and a child in `HAS_CHECKED` counts as not
     * checked. For example, one checked child plus one unchecked child gives `HAS_CHECKED`, and
     * two checked children give `ALL_CHECKED`. A group with no checkable children gives
     * `ALL_UNCHECKED`.
     */
    @NonNull
    @Override
    public CheckState getChecked() {
        boolean hasAll = false;
        boolean hasNon = false;
        for (BaseHolderData child : getChildList()) {
            if (!(child instanceof ICheckStateSet))
                continue;

            ICheckStateSet set = (ICheckStateSet) child;
            if (set.getChecked() == CheckState.ALL_CHECKED) {
                hasAll = true;
            } else {
                hasNon = true;
            }
        }

        return (hasAll && hasNon) ? CheckState.HAS_CHECKED
                : (hasAll ? CheckState.ALL_CHECKED : CheckState.ALL_UNCHECKED);
    }

    @Override
    public void setCheckListener(@NonNull ICheckListener checkListener) {
        mCheckListener = checkListener;
    }

    /**
     * `HAS_CHECKED` is ignored, since a mixed state cannot be pushed down; only the children hold
     * state.
     */
    @Override
    public void setChecked(@NonNull CheckState cs) {
        List<BaseHolderData> children = getChildList();
        if (cs == CheckState.ALL_CHECKED || cs == CheckState.ALL_UNCHECKED)
            for (BaseHolderData child : children) {
                if (child instanceof ICheckStateSet)
                    ((ICheckStateSet) child).setChecked(cs);
            }
    }

    public static int getCheckIcLevel(CheckState cs) {
        return cs.getLevel();
    }


    public static class SimpleCheckStateGroupHolder extends BaseGroupHolder<SimpleCheckStateGroupData> {
        private TextView mTvTitle = (TextView) findViewById(R.id.bsvw_tv_check_list_title);
        private ImageView mIvExpand = (ImageView) findViewById(R.id.bsvw_iv_check_list_expand);
        protected ImageView mIvCheck = (ImageView) findViewById(R.id.bsvw_iv_check_list_check);

        public SimpleCheckStateGroupHolder(View view) {
            super(view);
            if (mIvCheck != null) {
                // Without a listener, tapping the check image does nothing; the group itself never
                // toggles here.
                mIvCheck.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SimpleCheckStateGroupData data = getBindData();
                        if (data != null && data.mCheckListener != null) {
                            data.mCheckListener.onChecked(data);
                        }
                    }
                });
            }
        }

        @Override
        public void onGroupExpanded(SimpleCheckStateGroupData data) {
        }

        @Override
        public void onGroupCollapsed(SimpleCheckStateGroupData data) {
        }

        @Override
        public void onBindView(SimpleCheckStateGroupData data, int position) {
            super.onBindView(data, position);

            // Selected while the group is expanded, so the expand arrow can show its open
            // drawable.
            if (mIvExpand != null) {
                mIvExpand.setSelected(data.isExpanded());
            }
            // A null title leaves whatever text the view already shows.
            if (mTvTitle != null && data.mTitle != null) {
                mTvTitle.setText(data.mTitle);
            }
            if (mIvCheck != null) {
                // Recomputed from the children on every bind, so after children change, the group
                // must be rebound to show it.
                mIvCheck.setImageLevel(SimpleCheckStateGroupData.getCheckIcLevel(data.getChecked()));
                mIvCheck.setVisibility(data.mHindCheckImg ? View.INVISIBLE : View.VISIBLE);
            }
        }
    }
}
