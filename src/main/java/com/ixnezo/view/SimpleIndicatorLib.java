/*
 * Subclasses SimpleIndicator without adding behavior. Both constructors forward their arguments
 * unchanged to the superclass, so this class only provides a local name for layouts.
 */
package com.ixnezo.view;

import android.content.Context;
import android.util.AttributeSet;

import com.galmevo.mul4.ui.view.SimpleIndicator;

/**
 * ViewPager的圆点指示器, 即com.galmevo.mul4.ui.view.SimpleIndicator。
 */
public class SimpleIndicatorLib extends SimpleIndicator {

    public SimpleIndicatorLib(Context context) {
        super(context);
    }

    public SimpleIndicatorLib(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
