/*
 * Subclasses LightPanelView with no added behavior. Both constructors forward their arguments
 * unchanged to the superclass.
 */
package com.ixnezo.view;

import android.content.Context;
import android.util.AttributeSet;

import com.galmevo.view.custom.light.LightPanelView;

/**
 * 灯光取值面板(彩光/暖光/白光), 即com.galmevo.view.custom.light.LightPanelView。
 */
public class ValuePickView extends LightPanelView {

    public ValuePickView(Context context) {
        super(context);
    }

    public ValuePickView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
