/*
 * Holds one pop-up menu entry: a label and an icon resource, where 0, the default left by the
 * label-only constructor, means no icon.
 */
package com.ixnezo.view.popmenu;

import com.ixnezo.utils.MyUtils;

public class PopMenuItem {

    public String  mItem;
    public int     mIconRes;

    public PopMenuItem(int iconRes, String item) {
        mIconRes = iconRes;
        mItem = item;
    }
    
    public PopMenuItem(String item) {
        mItem = item;
    }

    @Override
    public boolean equals(Object o) {
        // Two items count as equal when MyUtils.compareEquals matches their labels; the icon is
        // not compared.
        if (o instanceof PopMenuItem) {
            PopMenuItem item = (PopMenuItem) o;
            if (null != item && MyUtils.compareEquals(item.mItem, mItem)) {
                return true;
            }
        }
        return false;
    }
}
