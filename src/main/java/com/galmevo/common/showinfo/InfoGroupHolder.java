/*
 * Header row for a group: it shows the title bar, hides the content bar, and shows an expand icon
 * only for expandable groups. Clicking the title flips the group's expanded flag and asks the
 * adapter to re-flatten, so the group's children are added or dropped.
 */
package com.galmevo.common.showinfo;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;

import com.galmevo.airplug.R;
import com.galmevo.common.showinfo.info.InfoGroupItem;

/**
 * {@link InfoAdapter} Holder: This holder type is used to handle
 *            {@link InfoGroupItem}.
 * 
 */
public class InfoGroupHolder extends InfoHolder {
    /**
     * Replaced on every bind and read by the click listener, so a recycled holder toggles the
     * group it last displayed.
     */
    private InfoGroupItem mGroupItemData;

    protected ImageView iv_expand;

    public InfoGroupHolder(View view) {
        super(view);
        iv_expand = (ImageView) view.findViewById(R.id.list_devinfo_expand);

        view_type_title.setVisibility(View.VISIBLE);
        bar.setVisibility(View.GONE);
        
        view_type_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks do nothing before the first bind, before attachAdapter, or for groups
                // that are not expandable.
                if (mGroupItemData != null && mGroupItemData.isExbandable() && adapter != null){
                    /* 取反, 并更新 */
                    mGroupItemData.isExbanding = !mGroupItemData.isExbanding();
                    adapter.updateSelf();
                }
            }
        });
    }

    @Override
    public void onBindData(@NonNull Object data) {
        // The adapter creates this holder only for the group view type, so the data bound here is
        // an InfoGroupItem.
        mGroupItemData = (InfoGroupItem) data;

        if (mGroupItemData.isExbandable()){
            iv_expand.setImageResource(mGroupItemData.getExbandImage());
            iv_expand.setVisibility(View.VISIBLE);
        } else {
            iv_expand.setVisibility(View.GONE);
        }

        txt_type_title.setText(mGroupItemData.getTitle());
    }
}
