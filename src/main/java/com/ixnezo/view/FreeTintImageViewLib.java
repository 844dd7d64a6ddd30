/*
 * Exposes the library tint image view under this package, adding only the code and layout
 * constructors.
 */
package com.ixnezo.view;

import android.content.Context;
import android.util.AttributeSet;

import com.galmevo.view.widget.FreeTintImageView;

/**
 * 按状态着色的图片, 即com.galmevo.view.widget.FreeTintImageView。
 */
public class FreeTintImageViewLib extends FreeTintImageView {

    public FreeTintImageViewLib(Context context) {
        super(context);
    }

    public FreeTintImageViewLib(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
