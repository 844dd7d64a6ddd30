/*
 * Holds the two icon-and-description pairs shown on one top status page, filled by chained
 * setters. equals and hashCode both use all four fields.
 */
package com.galmevo.multisensor6.ui.data;

import android.support.annotation.DrawableRes;

/**
 * 顶部状态数据
 */
public class TopStateData {
    public @DrawableRes int iconRid1;
    public String desc1;

    public @DrawableRes int iconRid2;
    public String desc2;

    public TopStateData buildItem1(@DrawableRes int icon, String desc) {
        this.iconRid1 = icon;
        this.desc1 = desc;
        return this;
    }

    public TopStateData buildItem2(@DrawableRes int icon, String desc) {
        this.iconRid2 = icon;
        this.desc2 = desc;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof TopStateData))
            return false;

        TopStateData data = (TopStateData) o;
        if (iconRid1 != data.iconRid1)
            return false;
        if (iconRid2 != data.iconRid2)
            return false;
        // Two null descriptions count as equal; a null and a non-null one do not.
        if (desc1 != null ? !desc1.equals(data.desc1) : data.desc1 != null)
            return false;
        return desc2 != null ? desc2.equals(data.desc2) : data.desc2 == null;
    }

    @Override
    public int hashCode() {
        // Mixes the fields in the order iconRid1, desc1, iconRid2, desc2 with multiplier 31. A
        // null description adds 0, so objects that equals treats as equal get the same hash.
        int result = iconRid1;
        result = 31 * result + (desc1 != null ? desc1.hashCode() : 0);
        result = 31 * result + iconRid2;
        result = 31 * result + (desc2 != null ? desc2.hashCode() : 0);
        return result;
    }
}
