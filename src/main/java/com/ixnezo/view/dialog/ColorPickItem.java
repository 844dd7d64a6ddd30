/*
 * Holds one color choice for ColorPickDialog: a main color resource, a circle color and a label.
 * Equality depends only on the label, compared with MyUtils.compareEquals. This is how the
 * dialog's addItem and addItems skip duplicates.
 */
package com.ixnezo.view.dialog;

import com.ixnezo.utils.MyUtils;

public class ColorPickItem {
    public int mMainColorRes;
    public int mCircleColor;
    public String mItem;
    
    public ColorPickItem(int mainColor, int circleColor, String text) {
        this.mMainColorRes = mainColor;
        this.mCircleColor = circleColor;
        this.mItem = text;
    }
    
    /**
     * Leaves mCircleColor at its default of 0.
     */
    public ColorPickItem(int mainColor, String text) {
        mMainColorRes = mainColor;
        mItem = text;
    }
    
    public ColorPickItem(String item) {
        this.mItem = item;
    }
    
    @Override
    public boolean equals(Object o) {
        if (o instanceof ColorPickItem) {
            ColorPickItem item = (ColorPickItem) o;
            if (item != null && MyUtils.compareEquals(item.mItem, this.mItem)) {
                return true;
            }
        }
        return false;
    }
}
