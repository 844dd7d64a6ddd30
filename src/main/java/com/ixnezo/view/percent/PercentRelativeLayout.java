/*
 * Exposes the percent-support library's PercentRelativeLayout under this package, with the
 * constructors used from code and from XML, and adds no behaviour.
 */
package com.ixnezo.view.percent;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 百分比相对布局, 即com.zhy.android.percent.support.PercentRelativeLayout。
 */
public class PercentRelativeLayout extends com.zhy.android.percent.support.PercentRelativeLayout {

    public PercentRelativeLayout(Context context) {
        super(context);
    }

    public PercentRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
