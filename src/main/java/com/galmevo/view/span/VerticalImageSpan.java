/*
 * Re-exports the library's vertically centred image span under this package, passing the drawable
 * straight through.
 */
package com.galmevo.view.span;

import android.graphics.drawable.Drawable;

/**
 * 在行内垂直居中的图片Span, 即{@link com.ixnezo.utils.imageSpan.VerticalImageSpan}
 */
public class VerticalImageSpan extends com.ixnezo.utils.imageSpan.VerticalImageSpan {
    public VerticalImageSpan(Drawable d) {
        super(d);
    }
}
