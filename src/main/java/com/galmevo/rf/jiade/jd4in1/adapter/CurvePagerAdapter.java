/*
 * Pages one chart per JdCurveHelper in a ViewPager. Each page object is the helper itself, and the
 * helper's view is added to or removed from the container by position. updateCurves replaces the
 * whole list in place.
 */
package com.galmevo.rf.jiade.jd4in1.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class CurvePagerAdapter extends PagerAdapter {

    private List<JdCurveHelper> mPagerDatas = new ArrayList<>(4);

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Looks the view up by position in the current list, not through the passed object.
        container.removeView(mPagerDatas.get(position).getView());
    }

    @Override
    public int getCount() {
        return mPagerDatas.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        JdCurveHelper helper = mPagerDatas.get(position);
        container.addView(helper.getView());
        return helper;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((JdCurveHelper) object).getView() == view;
    }


    /**
     * 一次性更新曲线列表
     */
    public void updateCurves(List<JdCurveHelper> data) {
        mPagerDatas.clear();
        if (data != null) {
            this.mPagerDatas.addAll(data);
        }
    }
}
