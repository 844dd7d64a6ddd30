/*
 * Adapts a list of DetectResult to rows built in code: the description on the left takes the spare
 * width, with the result text and a small spinner on the right. The constructor stores the
 * caller's list itself, so changes to it appear once the owner calls notifyDataSetChanged.
 */
package com.galmevo.airplug.detect;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

/**
 * 网络检测结果列表：每行左侧为说明，右侧为结果，检测中的项显示转圈
 */
public class DetectResultAdapter extends BaseAdapter {
    private Context mContext;
    private List<DetectResult> mDataSource;

    public DetectResultAdapter(Context context, List<DetectResult> dataSource) {
        mContext = context;
        mDataSource = dataSource;
    }

    @Override
    public int getCount() {
        return mDataSource.size();
    }

    @Override
    public DetectResult getItem(int position) {
        return mDataSource.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they don't stay with an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // Views are built only when there is no row to recycle. The Holder in the row's tag gives
        // later calls the three child views without lookups.
        if (convertView == null) {
            holder = new Holder();
            LinearLayout row = new LinearLayout(mContext);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            // 12dp is converted to pixels for the screen density; at a density of 2.0 that is 24
            // px.
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                    mContext.getResources().getDisplayMetrics());
            row.setPadding(pad, pad, pad, pad);
            holder.main = new TextView(mContext);
            holder.desc = new TextView(mContext);
            holder.desc.setGravity(Gravity.END);
            holder.progress = new ProgressBar(mContext, null, android.R.attr.progressBarStyleSmall);
            // Zero width with weight 1 lets the description fill the space left by the two
            // wrap-content views.
            row.addView(holder.main, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            row.addView(holder.desc, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            row.addView(holder.progress, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            row.setTag(holder);
            convertView = row;
        } else {
            holder = (Holder) convertView.getTag();
        }
        DetectResult item = getItem(position);
        holder.main.setText(item.mainDesc);
        boolean isState = item.itemStyle == DetectResult.STYLE_STATE;
        // Every field is set on every call, including clearing the text on state rows and hiding
        // the spinner on text rows, so a recycled row keeps nothing from its previous item.
        holder.desc.setText(isState ? null : item.progressDesc);
        // The spinner shows only on a state row that is still checking; a finished state row shows
        // neither text nor spinner.
        holder.progress.setVisibility(isState && item.checkState ? View.VISIBLE : View.GONE);
        return convertView;
    }

    /**
     * Static, so a holder keeps no reference to the adapter.
     */
    private static class Holder {
        TextView main;
        TextView desc;
        ProgressBar progress;
    }
}
