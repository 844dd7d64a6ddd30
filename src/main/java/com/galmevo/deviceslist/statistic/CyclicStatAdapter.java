package com.galmevo.deviceslist.statistic;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * 设备统计的循环翻页适配器：多于一页时页码无限循环(位置对页数取余)，
 * 每页显示设备类型，以及工作中的数量与总数(无设备时显示提示)
 */
public class CyclicStatAdapter extends PagerAdapter {
    /** 循环时可翻的页数倍数 */
    private static final int CYCLE_TIMES = 1000;

    private Context mContext;
    private List<DevStatisticNewFragment.PagerHolder> mPagers;

    public CyclicStatAdapter(Context context, List<DevStatisticNewFragment.PagerHolder> pagers) {
        mContext = context;
        mPagers = pagers;
    }

    @Override
    public int getCount() {
        int size = mPagers.size();
        return size > 1 ? size * CYCLE_TIMES : size;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // 数据变化时全部重建
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        DevStatisticNewFragment.PagerHolder holder = mPagers.get(position % mPagers.size());
        LinearLayout page = new LinearLayout(mContext);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setGravity(Gravity.CENTER);

        TextView count = buildText(26);
        TextView desc = buildText(14);
        if (holder.isEmpty) {
            count.setText(holder.mNoDevTips);
        } else {
            count.setText(String.format(holder.mFormat, holder.mData.working));
            desc.setText(holder.mTypeDesc + " " + String.format(holder.mTotalFormat, holder.mData.total));
        }
        page.addView(count);
        page.addView(desc);
        container.addView(page);
        return page;
    }

    private TextView buildText(int sizeSp) {
        TextView txt = new TextView(mContext);
        txt.setTextColor(Color.WHITE);
        txt.setGravity(Gravity.CENTER);
        txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        return txt;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
