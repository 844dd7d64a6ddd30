/*
 * Lets a position be given a new Fragment object. Ids and positions follow object identity, so a
 * replaced page is dropped and rebuilt after notifyDataSetChanged.
 */
package com.galmevo.base.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;

/**
 * 可替换页面的FragmentPagerAdapter：页面以对象区分，某位置换成新的Fragment并通知刷新后，显示新的页面
 */
public abstract class FragmentPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

    public FragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public long getItemId(int position) {
        // A new object at the same position gets a new id, so the base adapter creates it instead
        // of reusing the old fragment.
        return System.identityHashCode(getItem(position));
    }

    @Override
    public int getItemPosition(Object object) {
        for (int i = 0; i < getCount(); i++) {
            if (getItem(i) == object) {
                return i;
            }
        }
        // The ViewPager removes objects that no longer sit at any position.
        return PagerAdapter.POSITION_NONE;
    }
}
