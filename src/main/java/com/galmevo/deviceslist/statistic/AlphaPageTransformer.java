package com.galmevo.deviceslist.statistic;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 统计页切换时渐隐渐显：当前页不透明，离开中心越远越透明
 */
public class AlphaPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_ALPHA = 0.0f;

    @Override
    public void transformPage(View page, float position) {
        if (position <= -1 || position >= 1) {
            page.setAlpha(MIN_ALPHA);
        } else {
            page.setAlpha(MIN_ALPHA + (1 - MIN_ALPHA) * (1 - Math.abs(position)));
        }
    }
}
