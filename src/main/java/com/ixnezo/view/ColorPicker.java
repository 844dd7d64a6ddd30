/*
 * Subclass of the library colour picker that adds only the code and layout constructors, exposing
 * the picker under this package.
 */
package com.ixnezo.view;

import android.content.Context;
import android.util.AttributeSet;

import com.galmevo.view.custom.CustomColorPicker;

/**
 * 点选颜色区域的取色图, 即com.galmevo.view.custom.CustomColorPicker。
 */
public class ColorPicker extends CustomColorPicker {

    public ColorPicker(Context context) {
        super(context);
    }

    public ColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
