/*
 * Supplies ViewPager pages, one per TopStateData entry. Each page is a centred horizontal row of
 * two icon-and-text pairs tinted 60% white. Pages are built in code by ViewHolder, which is kept
 * in the root view's tag so a recycled convertView is only rebound, not rebuilt. The constructor
 * copies the given list, so later changes to the caller's list do not reach the pager. Because
 * getItemPosition returns POSITION_NONE, every page is recreated when the data set is reported
 * changed.
 */
package com.galmevo.multisensor6.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.multisensor6.R;
import com.galmevo.multisensor6.ui.data.TopStateData;
import com.galmevo.view.viewpager.RecyclingPagerAdapter;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 顶部状态pager适配器
 */
public class TopStatePageAdapter extends RecyclingPagerAdapter {

    /**
     * Builds one page entirely in code and keeps references to both pairs so bindView can update
     * them without further lookups.
     */
    private class ViewHolder {
        LinearLayout mLlRootView;
        View mVRootView1;
        ImageView mIvIcon1;
        TextView mTvDesc1;
        View mVRootView2;
        ImageView mIvIcon2;
        TextView mTvDesc2;

        ViewHolder(Context cntx) {
            mLlRootView = new LinearLayout(cntx);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT
            );
            mLlRootView.setOrientation(LinearLayout.HORIZONTAL);
            mLlRootView.setGravity(Gravity.CENTER);
            mLlRootView.setLayoutParams(params);

            // Inflated with a null parent, so the layout file's root params are not applied;
            // explicit params are set on the next lines.
            mVRootView1 = LayoutInflater.from(cntx).inflate(R.layout.mul6_item_top_desc_horizontal, null);
            params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT
            );
            mVRootView1.setLayoutParams(params);
            mIvIcon1 = (ImageView) mVRootView1.findViewById(R.id.imgv_item_icon);
            mTvDesc1 = (TextView) mVRootView1.findViewById(R.id.txt_item_desc);
            // SRC_IN tints every opaque pixel of the icon with the 60% white colour, whatever
            // colours the drawable has.
            mIvIcon1.setColorFilter(ThemeManager.getColor(R.color.comm_white_60), PorterDuff.Mode.SRC_IN);
            mTvDesc1.setTextColor(ThemeManager.getColor(R.color.comm_white_60));

            mLlRootView.addView(mVRootView1);

            mVRootView2 = LayoutInflater.from(cntx).inflate(R.layout.mul6_item_top_desc_horizontal, null);
            params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT
            );
            // The left margin on the second pair only keeps it apart from the first pair in the
            // row.
            params.leftMargin = ThemeManager.getDimens(R.dimen.fmwk_dimen_8);
            mVRootView2.setLayoutParams(params);
            mIvIcon2 = (ImageView) mVRootView2.findViewById(R.id.imgv_item_icon);
            mTvDesc2 = (TextView) mVRootView2.findViewById(R.id.txt_item_desc);
            mIvIcon2.setColorFilter(ThemeManager.getColor(R.color.comm_white_60), PorterDuff.Mode.SRC_IN);
            mTvDesc2.setTextColor(ThemeManager.getColor(R.color.comm_white_60));

            mLlRootView.addView(mVRootView2);
        }

        public void bindView(TopStateData data) {
            // An icon id of 0 hides the icon with GONE, so the text moves over into its space.
            if (data.iconRid1 != 0) {
                mIvIcon1.setVisibility(View.VISIBLE);
                mIvIcon1.setImageResource(data.iconRid1);
            } else {
                mIvIcon1.setVisibility(View.GONE);
            }
            // stringNotNull keeps a null desc1 from being passed straight to setText.
            mTvDesc1.setText(SysUtils.Text.stringNotNull(data.desc1));

            if (data.iconRid2 != 0) {
                mIvIcon2.setVisibility(View.VISIBLE);
                mIvIcon2.setImageResource(data.iconRid2);
            } else {
                mIvIcon2.setVisibility(View.GONE);
            }
            mTvDesc2.setText(SysUtils.Text.stringNotNull(data.desc2));
        }
    }

    /**
     * Top部分状态显示信息数据
     */
    private List<TopStateData> mDataSource;

    public TopStatePageAdapter(@NonNull List<TopStateData> dataSource) {
        // The copy means this adapter's list is separate from the caller's list.
        mDataSource = new ArrayList<>(dataSource);
    }

    @Override
    public int getCount() {
        // This null check only matters if mDataSource is null; the constructor always assigns a
        // new list.
        return mDataSource == null ? 0 : mDataSource.size();
    }

    /**
     * 当数据改变时调用
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        // For ViewPager, POSITION_NONE marks every existing page as gone, so notifyDataSetChanged
        // rebuilds all pages instead of keeping stale ones.
        return POSITION_NONE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup container) {
        View mVRootView;
        ViewHolder holder;
        if (convertView == null) {
            // The views are created with the application context from ShareData rather than the
            // container's context.
            holder = new ViewHolder(ShareData.sAppContext);
            mVRootView = holder.mLlRootView;
            // Storing the holder as the tag is what lets the else branch recover it from a
            // recycled view.
            mVRootView.setTag(holder);
        } else {
            mVRootView = convertView;
            holder = (ViewHolder) convertView.getTag();
        }

        // position must be below getCount(); the list is read directly with no bounds check.
        holder.bindView(mDataSource.get(position));

        return mVRootView;
    }
}
