/*
 * Builds and fills one child row of the history list: the constructor inflates the row layout and
 * caches its views, and bindView copies a CommHistoryUiItem into them. bindView passes the item's
 * group entries to buildMoreInfo, which flattens them into MoreInfo lines. Those lines go to the
 * private MoreItemAdapter and appear in an inner ListView, whose height bindView then sets by
 * measuring each line. MoreInfoHolder binds one such line, and buildRectangleDrawable makes the
 * rounded outline used behind the title. Each bind sets every view in both branches, so nothing
 * from an earlier item carries over.
 */
package com.galmevo.history;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.galmevo.airplug.R;
import com.galmevo.history.CommHistoryUiItem.ChildItem;
import com.galmevo.history.CommHistoryUiItem.GroupItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ViewChildHolder {
    private Context mContext;
    private Resources mResources;
    /**
     * Created once per holder and reused on every bindView; formats the time as 24-hour hours,
     * minutes and seconds in the default locale.
     */
    private SimpleDateFormat mSdfTime;
    private MoreItemAdapter mMoreItemAdapter;

    private View mItemView;
    private View mVTopLine;
    private View mVBottomLine;
    private TextView mTvTitle;
    /**
     * The title's background from the layout, saved before any bind so bindView can restore it
     * when an item has no outline colour.
     */
    private Drawable mTitleDefaultBg;
    private TextView mTvDesc;
    private TextView mTvTime;
    private ListView mListView;

    public ViewChildHolder(ViewGroup parent) {
        mContext = parent.getContext();
        mResources = mContext.getResources();
        mMoreItemAdapter = new MoreItemAdapter();
        mSdfTime = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

        // attachToRoot is false: parent supplies the layout params, but the row is not added to it
        // here.
        mItemView = LayoutInflater.from(mContext).inflate(R.layout.liststyle_lnkg_history_item_child, parent, false);

        mVTopLine = mItemView.findViewById(R.id.lnkg_history_item_topline);
        mVBottomLine = mItemView.findViewById(R.id.lnkg_history_item_bottomline);
        mTvTitle = (TextView) mItemView.findViewById(R.id.lnkg_history_item_title);
        mTitleDefaultBg = mTvTitle.getBackground();
        mTvDesc = (TextView) mItemView.findViewById(R.id.lnkg_history_item_desc);
        mTvTime = (TextView) mItemView.findViewById(R.id.lnkg_history_item_time);
        mListView = (ListView) mItemView.findViewById(R.id.lnkg_history_item_listview);
        // The adapter is attached once; later binds only swap its data.
        mListView.setAdapter(mMoreItemAdapter);
    }

    /**
     * A null item leaves every view as the previous bind left it.
     */
    public void bindView(CommHistoryUiItem uiItem) {
        if (uiItem != null) {
            // topLineVisible and bottomLineVisible go straight to setVisibility, so they hold
            // View.VISIBLE, INVISIBLE or GONE values.
            mVTopLine.setVisibility(uiItem.topLineVisible);
            mVBottomLine.setVisibility(uiItem.bottomLineVisible);
            // A value of 0 means no outline is drawn and the title gets back its layout background.
            // titleBgColor is used as the outline colour, not as a fill.
            if (uiItem.titleBgColor != 0) {
                mTvTitle.setBackgroundDrawable(buildRectangleDrawable(uiItem.titleBgColor));
            } else {
                mTvTitle.setBackgroundDrawable(mTitleDefaultBg);
            }
            mTvTitle.setText(uiItem.title);
            mTvDesc.setText(uiItem.desc);
            // timestamp is in seconds; multiplying by 1000L turns it into milliseconds in long
            // arithmetic, so a large int value cannot overflow, e.g. 3600 becomes 3600000 ms.
            mTvTime.setText(mSdfTime.format(new Date(uiItem.timestamp * 1000L)));

            List<MoreInfo> moreInfos = buildMoreInfo(uiItem.groupItems);
            // updateData only replaces the adapter's list; notifyDataSetChanged is what makes the
            // ListView redraw its lines.
            mMoreItemAdapter.updateData(moreInfos);
            mMoreItemAdapter.notifyDataSetChanged();
            // The inner list stands in a list's row, which measures it unbounded (one row only):
            // it is given the height of all its lines.
            int height = 0;
            for (int i = 0; i < mMoreItemAdapter.getCount(); i++) {
                // Passing a null convertView makes a fresh line view just for measuring.
                View line = mMoreItemAdapter.getView(i, null, mListView);
                line.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                // Dividers fall only between lines, so n lines add n-1 divider heights; e.g. three
                // 40 px lines with a 2 px divider give 40 + 42 + 42 = 124 px, and an empty list
                // gives 0.
                height += line.getMeasuredHeight() + (i > 0 ? mListView.getDividerHeight() : 0);
            }
            mListView.getLayoutParams().height = height;
        }
    }

    public View getItemView() {
        return mItemView;
    }

    /**
     * Flattens the groups into lines in order: each group's own desc, then the desc of each of its
     * children. Null groups, null children and empty descs add no line, and a null list gives an
     * empty result.
     */
    private List<MoreInfo> buildMoreInfo(List<GroupItem> groupItems) {
        List<MoreInfo> result = new ArrayList<>();
        if (groupItems != null) {
            for (int i = 0; i < groupItems.size(); i++) {
                GroupItem item = groupItems.get(i);
                if (item != null) {
                    if (!TextUtils.isEmpty(item.desc)) {
                        MoreInfo info = new MoreInfo(item.desc, mResources.getColor(R.color.white_60));
                        // Every group line except the first line of the result gets a 3 dp gap
                        // above it; child lines keep a margin of 0.
                        if (!result.isEmpty()) {
                            info.topMargin = ScreenUtil.dp2px(mContext, 3);
                        }
                        result.add(info);
                    }
                    if (item.childs != null) {
                        for (ChildItem childItem : item.childs) {
                            if (childItem != null && !TextUtils.isEmpty(childItem.desc)) {
                                String descWithCount = childItem.desc;
                                // A positive count is appended in brackets, e.g. desc "Door" with
                                // count 2 becomes "Door (2)"; a count of 0 or less shows the desc
                                // alone.
                                if (childItem.count > 0) {
                                    descWithCount += " (" + childItem.count + ")";
                                }
                                MoreInfo info = new MoreInfo(descWithCount, mResources.getColor(R.color.white));
                                result.add(info);
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Holds the flattened lines in a list that is created once and only refilled through
     * updateData.
     */
    private class MoreItemAdapter extends BaseAdapter {
        private List<MoreInfo> mMoreInfos;

        public MoreItemAdapter() {
            mMoreInfos = new ArrayList<>();
        }

        @Override
        public int getCount() {
            return mMoreInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return mMoreInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MoreInfoHolder holder = null;
            if (convertView != null) {
                holder = (MoreInfoHolder) convertView.getTag();
            } else {
                holder = new MoreInfoHolder(parent);
                convertView = holder.getItemView();
                convertView.setTag(holder);
            }
            holder.bindView(mMoreInfos.get(position));

            return convertView;
        }

        public void updateData(List<MoreInfo> moreInfos) {
            // Copies the entries into the adapter's own list, so later adds or removes on the
            // caller's list do not reach it.
            mMoreInfos.clear();
            mMoreInfos.addAll(moreInfos);
        }
    }

    private class MoreInfoHolder {
        private TextView mTvDesc;
        private View mItemView;

        public MoreInfoHolder(ViewGroup parent) {
            mItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.liststyle_lnkg_history_item_dev, parent, false);
            mTvDesc = (TextView) mItemView.findViewById(R.id.hr_item_dev_desc);
        }

        public void bindView(MoreInfo moreInfo) {
            mTvDesc.setText(moreInfo.desc);
            mTvDesc.setTextColor(moreInfo.descColor);
            // The cast requires the desc TextView to sit in a LinearLayout in the line layout. The
            // margin is set on every bind, so a reused view bound to a child line drops an earlier
            // group line's 3 dp gap.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mTvDesc.getLayoutParams();
            layoutParams.topMargin = moreInfo.topMargin;
        }

        public View getItemView() {
            return mItemView;
        }
    }

    private class MoreInfo {
        @NonNull
        public String desc;
        @ColorInt
        public int descColor;
        /**
         * Extra space above the line, in pixels; it stays 0 unless buildMoreInfo sets it.
         */
        public int topMargin;

        public MoreInfo(@NonNull String desc,@ColorInt int descColor) {
            this.desc = desc;
            this.descColor = descColor;
        }
    }

    /**
     * Makes a rectangle with 15 dp corner radius, a 1 dp outline in the given colour and a
     * transparent fill, so only the outline is drawn.
     */
    private Drawable buildRectangleDrawable(@ColorInt int color) {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setCornerRadius(MyUtils.dip2px(mContext, 15));
        shape.setStroke(MyUtils.dip2px(mContext, 1), color);
        shape.setColor(Color.TRANSPARENT);

        return shape;
    }
}
