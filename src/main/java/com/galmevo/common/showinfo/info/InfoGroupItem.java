/*
 * Holds a titled group of InfoItems along with visibility and expand flags, which its query
 * methods report. A group starts visible, not expandable and collapsed, with an empty title when
 * none is given.
 */
package com.galmevo.common.showinfo.info;

import android.support.annotation.NonNull;

import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 该类为log调试信息的项组封装, 为了便于分组显示
 */

public class InfoGroupItem {
    /*分组的标题*/
    protected String mTitle = "";
    /*该分组下的所要显示的log项*/
    public List<InfoItem> mChildrens = new ArrayList<>();

    public boolean isExbanding = false;

    public InfoGroupItem(String title) {
        if (title != null) {
            mTitle = title;
        }
    }

    /* 是否显示该分组*/
    public boolean mVisible = true;
    public boolean mExbandable = false;

    public void add(@NonNull InfoItem item) {
        mChildrens.add(item);
    }

    public void addAll(@NonNull List<InfoItem> items) {
        mChildrens.addAll(items);
    }

    /**
     * Returns a down arrow while the group is expanded and a right arrow while it is collapsed.
     */
    public int getExbandImage() {
        return isExbanding() ? R.drawable.com_down_arrow:
        R.drawable.com_right_arrow;
    }

    public String getTitle() {
        return mTitle;
    }

    public boolean isExbandable() {
        return mExbandable;
    }

    public boolean isExbanding() {
        return isExbanding;
    }

    /**
     * A group counts as valid only when it is visible and has at least one child; the children's
     * own hidden flags are not checked.
     */
    public boolean isValidItem() {
        return mVisible && mChildrens != null && mChildrens.size() > 0;
    }

    public boolean isVisibleGroupItem() {
        // True only for a non-empty title, so a group built with a null or empty title reports
        // false.
        return (mTitle != null && mTitle.length() > 0);
    }

    public void setChildrenVisible(boolean visible) {
        for (InfoItem item : mChildrens) {
            // The visibility argument is stored inverted as each child's hidden flag, so passing
            // true unhides every child.
            item.setInvisible(!visible);
        }
    }

}
