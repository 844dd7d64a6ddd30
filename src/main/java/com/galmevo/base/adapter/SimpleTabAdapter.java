/*
 * Serves pages straight from the caller's list, in list order; updateItem swaps one page and
 * refreshes so the parent class shows the new object.
 */
package com.galmevo.base.adapter;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;

import com.galmevo.base.ui.BaseFragment;

import java.util.List;

/**
 * Tab页面适配器，页面顺序与Tab顺序一致
 */
public class SimpleTabAdapter extends FragmentPagerAdapter {
    /**
     * The list passed in is kept, not copied; changes made outside show up but need
     * notifyDataSetChanged.
     */
    private final List<BaseFragment> mFragments;

    public SimpleTabAdapter(FragmentManager fm, @NonNull List<BaseFragment> fragments) {
        super(fm);
        mFragments = fragments;
    }

    @Override
    public BaseFragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    /** 替换指定位置的页面 */
    public void updateItem(BaseFragment fragment, int position) {
        // Null fragments and out-of-range positions are ignored, and no refresh happens.
        if (fragment != null && position >= 0 && position < mFragments.size()) {
            mFragments.set(position, fragment);
            notifyDataSetChanged();
        }
    }
}
