/*
 * Adds a path-based image setter to the library button, and the constructors only forward to the
 * parent.
 */
package com.galmevo.view.button;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.galmevo.wukit.tools.bitmap.BitmapUtil;

/**
 * 图标/文字按钮, 即{@link com.ixnezo.view.BaseButton}, 另可按路径显示图标
 */
public class BaseButton extends com.ixnezo.view.BaseButton {
    public BaseButton(Context context) {
        super(context);
    }

    public BaseButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 按图片路径显示图标, 仅在带图标的样式下有效
     */
    public void setImagePath(String path) {
        // Loads the image into each ImageView that is a direct child. Nested views are not
        // searched, and with no ImageView child the call does nothing.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof ImageView) {
                BitmapUtil.getInstance(getContext()).display(getChildAt(i), path);
            }
        }
    }
}
