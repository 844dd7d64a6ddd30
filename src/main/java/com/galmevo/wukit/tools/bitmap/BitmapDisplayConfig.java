package com.galmevo.wukit.tools.bitmap;

import android.view.animation.Animation;

/**
 * How BitmapUtil shows a bitmap: the animation started on the view once the bitmap is set, or
 * none.
 */
public class BitmapDisplayConfig {
    private Animation mAnimation;

    public Animation getAnimation() {
        return mAnimation;
    }

    public BitmapDisplayConfig cloneNew() {
        BitmapDisplayConfig config = new BitmapDisplayConfig();
        config.mAnimation = mAnimation;
        return config;
    }
}
