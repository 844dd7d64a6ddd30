/*
 * Base screen for a filterable history list: subclasses supply group timestamps, the child rows of
 * each group and filter entries. This class shows them in an ExpandableListView with a date header
 * and a filter pop-up menu. initSubView looks up the views, creates the list adapter and builds
 * the menu. That must happen before onResume, whose refreshHistory pulls fresh data from the
 * subclass, expands every group and updates the header. Scrolling records the first visible
 * position; when scrolling stops, the header is redrawn with the timestamp of the group at that
 * position and the back-to-top button is shown or hidden.
 */
package com.galmevo.history.filter;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.Timer;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.view.popmenu.PopMenu;
import com.ixnezo.view.popmenu.PopMenuItem;
import com.ixnezo.view.popmenu.PopMenuItemClickListener;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.history.CommHistoryUiItem;
import com.galmevo.history.HistoryListAdapter;

import java.util.List;

/**
 * 通用历史记录页面，每个页面都有与自身绑定的child数据的历史记录页面。
 */
public abstract class CommFilterHistoryActivity extends BaseActivity {
    /**
     * Default filter type: the starting value of mCurrFilterType and the result when no filter
     * desc matches.
     */
    protected static final int DF_TYPE = 0;

    private PopMenu mPopMenu;
    private List<HistoryFilterData> mFilterList;
    /**
     * Timestamp now shown in the header, in seconds; refreshHead compares against it to skip
     * redrawing an unchanged date.
     */
    private int lastHeadTimestamp = 0;
    /**
     * First visible flat list position, stored on every scroll callback.
     */
    private int lastVisibleItemPosition = 0;
    private LinearLayout mLlHeadDateContainer;
    private LinearLayout mLlNoContentView;
    private TextView mTvHeadYear;
    private TextView mTvHeadMonthDay;
    private TextView mTvHeadWeek;
    private View mVHeadDateDir;
    private RelativeLayout mRlFilterContainer;
    private TextView mTvFilterDesc;
    private ExpandableListView mExpandableListView;
    private ImageView mIvToTop;
    private HistoryListAdapter mHistoryListAdapter;

    /**
     * One timestamp per group; mChildData holds the rows of each group at the same index, so the
     * two lists are read in parallel.
     */
    private List<Integer> mGroupData;
    private List<List<CommHistoryUiItem>> mChildData;

    private int mCurrFilterType = DF_TYPE;

    protected View mVParent;

    /**
     * 根据当前可见的第一个child Item的position获取到parent的时间戳
     * @return 时间戳
     */
    private int getCurrGroupTimestamp() {
        // With no data, the current time is used.
        if (mGroupData == null || mGroupData.isEmpty() || mChildData == null || mChildData.isEmpty()) {
            return TimeUtils.getLocalUtcTime();
        }

        // pos walks the flat list and ends at the last flat index of group i: one header row for
        // each group after the first, plus its children. E.g. groups with 2 and 3 children give
        // pos 2, then 6, so position 4 returns the second group's timestamp.
        int pos = 0;
        for (int i = 0; i < mGroupData.size(); i++) {
            if (i != 0) pos += 1;
            // mChildData needs at least as many entries as mGroupData, or get(i) throws.
            pos += mChildData.get(i).size();
            if (lastVisibleItemPosition <= pos) {
                return mGroupData.get(i);
            }
        }

        // A position past all groups falls back to the current time.
        return TimeUtils.getLocalUtcTime();
    }

    /**
     * 初始化筛选按钮。
     */
    private void initFilterMenu() {
        mPopMenu = new PopMenu(this);
        mPopMenu.setMaxShowItemCount(5);
        mFilterList = getFilters();
        // Entries with an empty desc get no menu item but stay in mFilterList for type and desc
        // lookups.
        for (HistoryFilterData filter : mFilterList) {
            if (!TextUtils.isEmpty(filter.getDesc())) {
                mPopMenu.addItem(new PopMenuItem(filter.getDesc()));
            }
        }
        mPopMenu.setOnItemClickListener(getFilterClickListener());
    }

    private void initListener() {
        mExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                // Returning true consumes group clicks, so tapping cannot collapse a group;
                // refreshHistory keeps them all expanded.
                return true;
            }
        });

        mExpandableListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The button and header are updated only when scrolling stops, not on every scroll
                // frame.
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (mExpandableListView.getFirstVisiblePosition() > 0) {
                        mIvToTop.setVisibility(View.VISIBLE);
                    } else if (mExpandableListView.getFirstVisiblePosition() == 0) {
                        mIvToTop.setVisibility(View.GONE);
                    }

                    refreshHead();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Only the position is stored here; the header is worked out later in
                // onScrollStateChanged.
                lastVisibleItemPosition = firstVisibleItem;
            }
        });
    }

    /**
     * 根据lastVisibleItemPosition刷新头部日期。
     */
    private void refreshHead() {
        int groupTimestamp = getCurrGroupTimestamp();
        // Redraws only when the group changed, then records the timestamp now shown.
        if (lastHeadTimestamp != groupTimestamp) {
            refreshHeadView(groupTimestamp);
            lastHeadTimestamp = groupTimestamp;
        }
    }

    private void refreshHeadView(int timestamp) {
        // A negative timestamp marks an unsynchronised time: the separator and weekday are hidden,
        // and two labels replace the date, with the second one larger.
        if (timestamp < 0) {
            mVHeadDateDir.setVisibility(View.GONE);
            mTvHeadWeek.setVisibility(View.GONE);
            mLlHeadDateContainer.setGravity(Gravity.CENTER_VERTICAL);
            mTvHeadYear.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            mTvHeadMonthDay.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            mTvHeadYear.setText(getString(R.string.lock_device));
            mTvHeadMonthDay.setText(getString(R.string.lock_time_unsynchronous));
        } else {
            mVHeadDateDir.setVisibility(View.VISIBLE);
            mTvHeadWeek.setVisibility(View.VISIBLE);
            mLlHeadDateContainer.setGravity(Gravity.CENTER);
            // Text sizes and gravity are set in both branches because the other branch changes
            // them.
            mTvHeadYear.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            mTvHeadMonthDay.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            // Year, day/month and weekday name are all formatted from the same timestamp.
            mTvHeadYear.setText(Timer.getTime(timestamp, "yyyy"));
            mTvHeadMonthDay.setText(Timer.getTime(timestamp, "dd/MM"));
            mTvHeadWeek.setText(Timer.getTime(timestamp, "E"));
        }
    }

    /**
     * 返回顶部
     */
    protected void backToTop() {
        // The header is set straight to the first group's date, or the current time when there are
        // no groups, without waiting for a scroll event.
        mExpandableListView.setSelection(0);
        if (mGroupData != null && !mGroupData.isEmpty()) {
            refreshHeadView(mGroupData.get(0));
        } else {
            refreshHeadView(TimeUtils.getLocalUtcTime());
        }
        mIvToTop.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        // Handles the two views registered in initSubView: the back-to-top button, and the filter
        // area, which opens the menu aligned to its right edge.
        int id = v.getId();
        if (R.id.his_to_top == id) {
            backToTop();
        } else if (R.id.his_head_filter_rl == id) {
            mPopMenu.showAlignRight(v);
        }
    }

    /**
     * 通过筛选的显示名称查找筛选种类type
     * @param desc 筛选显示名称
     * @return 找到了则返回对应的type，找不到则返回默认type {@link #DF_TYPE}
     */
    protected int findFilterTypeByDesc(String desc) {
        if (mFilterList != null) {
            for (HistoryFilterData filter : mFilterList) {
                // Matching is exact, and the first filter with that desc wins.
                if (filter.getDesc().equals(desc)) {
                    return filter.getType();
                }
            }
        }
        return DF_TYPE;
    }

    /**
     * 通过筛选种类type查询筛选的显示名称
     * @param type 筛选种类type
     * @return 找到了则返回对应的筛选显示名称，找不到则返回null。
     */
    @Nullable
    protected String findFilterDescByType(int type) {
        if (mFilterList != null) {
            for (HistoryFilterData filter : mFilterList) {
                // The first filter with that type wins.
                if (type == filter.getType()) {
                    return filter.getDesc();
                }
            }
        }
        return null;
    }

    /**
     * 获取当前筛选的type。
     * @return 返回类型{@link #mCurrFilterType}
     */
    protected int getCurrFilterType() {
        return mCurrFilterType;
    }

    /**
     * 获取当前筛选的Desc
     * @return 当前筛选type对应的显示名称，找不到则返回null。
     */
    protected String getCurrFilterDesc() {
        return findFilterDescByType(mCurrFilterType);
    }

    /**
     * 拿到接入方的group数据。
     * @return 如果为null，则更新时mGroupData时会被置空。
     */
    protected abstract List<Integer> getGroupData();

    /**
     * 拿到接入方的child数据。
     * @return 如果为null，则更新时mChildData时会被置空。
     */
    protected abstract List<List<CommHistoryUiItem>> getChildData();

    /**
     * 拿到Filter菜单的点击Listener。
     * @return 筛选菜单完成了筛选后会回调的。
     */
    protected abstract PopMenuItemClickListener getFilterClickListener();

    /**
     * 拿到筛选数据。
     * @return 后续会被解析成筛选菜单的筛选项。
     */
    @NonNull
    protected abstract List<HistoryFilterData> getFilters();

    /**
     * When a bundle is given, reads the int under "handle" into mHandle; onCreate passes the
     * intent's extras here.
     */
    protected void getExtraData(Bundle savedInstanceState) {
        if(savedInstanceState != null) {
            mHandle = savedInstanceState.getInt("handle");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getExtraData(getIntent().getExtras());
        setContentView(R.layout.page_history_filterable_activity);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshHistory();
    }

    /**
     * 刷新数据，根据{@link #getGroupData()} 和 {@link #getChildData()}来更新ui
     */
    protected void refreshHistory() {
        // Both lists are fetched fresh on every call and kept for getCurrGroupTimestamp.
        mGroupData = getGroupData();
        mChildData = getChildData();
        mHistoryListAdapter.updateData(mGroupData, mChildData);
        mHistoryListAdapter.notifyDataSetChanged();
        //无记录时提示
        if (mHistoryListAdapter.getGroupCount() == 0) {
            mLlNoContentView.setVisibility(View.VISIBLE);
        } else {
            mLlNoContentView.setVisibility(View.GONE);
        }
        //展开所有项
        mHistoryListAdapter.expandAll();
        // Runs after the data is replaced, so the header matches the new groups at the stored
        // scroll position.
        refreshHead();
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        setTitle(R.string.title_hisrec);
        setBackButtonVisibility(false);

        mVParent = subFindViewById(R.id.hr_ll);

        mLlHeadDateContainer = (LinearLayout) subFindViewById(R.id.his_head_date_ll);
        mTvHeadYear = (TextView) subFindViewById(R.id.his_head_date_year);
        mTvHeadMonthDay = (TextView) subFindViewById(R.id.his_head_date_month_day);
        mTvHeadWeek = (TextView) subFindViewById(R.id.his_head_week);
        mVHeadDateDir = subFindViewById(R.id.his_head_date_dir);

        mRlFilterContainer = (RelativeLayout) subFindViewById(R.id.his_head_filter_rl);
        mTvFilterDesc = (TextView) subFindViewById(R.id.his_head_filter_desc);
        mIvToTop = (ImageView) subFindViewById(R.id.his_to_top);
        mLlNoContentView = (LinearLayout) subFindViewById(R.id.his_no_content_ll);
        mExpandableListView = (ExpandableListView) subFindViewById(R.id.his_list);
        mHistoryListAdapter = new HistoryListAdapter(mExpandableListView);
        mExpandableListView.setAdapter(mHistoryListAdapter);
        mExpandableListView.setGroupIndicator(null);
        mExpandableListView.setDivider(null);

        // The header shows the current time until data arrives.
        lastHeadTimestamp = TimeUtils.getLocalUtcTime();
        refreshHeadView(lastHeadTimestamp);

        initListener();
        initFilterMenu();
        // Registers click handling for the back-to-top button and the filter area, the two ids
        // checked in baseViewOnClickListerCallBack.
        setOnClickListner(mIvToTop, mRlFilterContainer);
    }

    /**
     * 设置当前筛选项的Desc。只更新UI状态，不会触发重新筛选。
     * @param desc 筛选项描述。
     */
    protected void setFilterDesc(String desc) {
        // An empty desc is ignored and leaves both label and type unchanged; an unknown desc still
        // shows its text but sets the type to DF_TYPE.
        if (!TextUtils.isEmpty(desc)) {
            mTvFilterDesc.setText(desc);
            mCurrFilterType = findFilterTypeByDesc(desc);
        }
    }

    /**
     * 手动设置当前筛选项type。
     * @param type 筛选项type。
     */
    protected void setFilterType(int type) {
        mCurrFilterType = type;
        // For an unknown type the lookup returns null, which the TextView shows as empty text.
        mTvFilterDesc.setText(findFilterDescByType(type));
    }
}
