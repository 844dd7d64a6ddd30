/*
 * Subclasses CustomPictureScanView without adding behavior. Both constructors pass their arguments
 * straight to the superclass, so this class only gives layouts its own name.
 */
package com.ixnezo.view;

import android.content.Context;
import android.util.AttributeSet;

import com.galmevo.view.custom.CustomPictureScanView;

/**
 * 可缩放的图片, 点击取色, 即com.galmevo.view.custom.CustomPictureScanView。
 */
public class PictureScanView extends CustomPictureScanView {

    public PictureScanView(Context context) {
        super(context);
    }

    public PictureScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
