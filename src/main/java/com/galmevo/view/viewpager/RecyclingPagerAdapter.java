/*
 * A PagerAdapter that reuses the views of destroyed pages. destroyItem detaches each page view and
 * keeps it, and the next instantiateItem hands the most recently kept one to getView as
 * convertView.
 */
package com.galmevo.view.viewpager;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 回收页面视图的PagerAdapter, 子类像列表适配器一样实现{@link #getView}
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {
    private final List<View> mScrapViews = new ArrayList<>();

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The scrap pool is taken last-in first-out and shared by all positions. A reused view may
        // have shown any other page, so getView must rebind all of its state.
        View convertView = mScrapViews.isEmpty() ? null : mScrapViews.remove(mScrapViews.size() - 1);
        View view = getView(position, convertView, container);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        View view = (View) object;
        container.removeView(view);
        // Views stay pooled until reused; the pool keeps every view ever destroyed and not yet
        // taken again.
        mScrapViews.add(view);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    /**
     * @param convertView 可复用的旧页面视图, 可能为null
     */
    public abstract View getView(int position, View convertView, ViewGroup container);
}
