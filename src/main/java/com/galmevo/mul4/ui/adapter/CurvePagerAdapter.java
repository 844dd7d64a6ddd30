/*
 * Pages a list of curve helpers in a ViewPager, using each helper as the page key and its
 * CurveView as the page. The views are created once, inside the helpers, and are only added to and
 * removed from the container, so a curve keeps its data while it is off screen.
 */
package com.galmevo.mul4.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class CurvePagerAdapter extends PagerAdapter {
    private List<Mul4CurveHelper> mPagerDatas;

    public CurvePagerAdapter() {
        mPagerDatas = new ArrayList<>(4);
    }
    @Override
    public int getCount() {
        return mPagerDatas.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // o is the helper that instantiateItem returned, so a page matches when that helper's view
        // is this view.
        Mul4CurveHelper holder = (Mul4CurveHelper) o;
        return holder.getView() == view;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Mul4CurveHelper holder = mPagerDatas.get(position);
        container.addView(holder.getView());
        return holder;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Looks up the view by position, not through the object passed in.
        Mul4CurveHelper holder = mPagerDatas.get(position);
        container.removeView(holder.getView());
    }

    /**
     * Copies the list, and null leaves it empty; no notifyDataSetChanged is made, so the fragment
     * fills the adapter before setAdapter.
     */
    public void updateCurves(List<Mul4CurveHelper> datas) {
        this.mPagerDatas.clear();
        if (datas != null) this.mPagerDatas.addAll(datas);
    }
}
