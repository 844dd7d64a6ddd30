/*
 * Carries the widget's rule slots, total page count and current page.
 */
package com.galmevo.lnkg.ui.widget.data;

import java.io.Serializable;

public class WidgetShellBean implements Serializable {
    public  WidgetData[] mItemDatas;
    public int mTotalPage;
    public int mCurPage;
}
