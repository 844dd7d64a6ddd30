package com.galmevo.multisensor6.view;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * A page transformer whose subclass sets how a page shows at its position (-1 left of the screen,
 * 0 on it, 1 right of it).
 */
public abstract class BaseTransformer implements ViewPager.PageTransformer {

    protected abstract void onTransform(View view, float position);

    @Override
    public void transformPage(View page, float position) {
        onTransform(page, position);
    }
}
