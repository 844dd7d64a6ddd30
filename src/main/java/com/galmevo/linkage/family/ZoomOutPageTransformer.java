/*
 * Scales and fades ViewPager pages as they move off centre, and shifts each shrunken page back
 * toward the middle.
 */
package com.galmevo.linkage.family;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 头像翻页效果: 离开中间的页面缩小并变淡
 */
public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
    /** 最小缩放比例 */
    private static final float MIN_SCALE = 0.85f;
    /** 最小透明度 */
    private static final float MIN_ALPHA = 0.5f;

    @Override
    public void transformPage(View page, float position) {
        if (position < -1 || position > 1) {
            // 完全在屏幕外
            page.setAlpha(0f);
            // Returns before touching scale or translation, so those keep whatever values were set
            // last.
            return;
        }
        // The scale falls from 1 at the centre to the 0.85 floor. For example, position 0.1 gives
        // 0.9 and position 0.5 gives 0.85.
        float scale = Math.max(MIN_SCALE, 1 - Math.abs(position));
        float vertMargin = page.getHeight() * (1 - scale) / 2;
        float horzMargin = page.getWidth() * (1 - scale) / 2;
        if (position < 0) {
            page.setTranslationX(horzMargin - vertMargin / 2);
        } else {
            page.setTranslationX(-horzMargin + vertMargin / 2);
        }
        page.setScaleX(scale);
        page.setScaleY(scale);
        // Maps the scale range 0.85..1 linearly onto alpha 0.5..1. For example, scale 0.9 gives
        // 0.5 + (0.05/0.15)*0.5 ≈ 0.67.
        page.setAlpha(MIN_ALPHA + (scale - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
    }
}
