/*
 * Shows lock-open records in a recycler list and narrows them with an Android Filter. A caller
 * stores the full unfiltered list with setAllDataSource, then calls filter with a
 * "type#time[#key]" string. The filter's worker step builds a matching subset from the full list,
 * and its UI step replaces the adapter's data with that subset. Filtering runs only while the
 * current type is 1.
 */
package com.galmevo.htllock.impl;

import android.widget.Filter;
import android.widget.Filterable;

import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.htllock.helper.HtlLockHelper;
import com.galmevo.htllock.ui.data.HtlLockDoorData;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.BaseRecyclerAdapter;
import com.galmevo.view.recyview.SimpleHolderFactory;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 锁的查询用户记录适配器
 */
public class HtlLockHistoryAdapter extends BaseRecyclerAdapter implements Filterable {

    /**
     * Only the value 1 enables filtering; any other value makes filter return false without
     * touching the data.
     */
    private int mCurrentType = 1;
    private HtlLockDoorFilter mFilter = null;
    // 保存所有数据源，不带筛选条件
    private List<BaseHolderData> mAllDataSource = null;

    public HtlLockHistoryAdapter() {
        super(new SimpleHolderFactory());
    }

    /**
     * 筛选数据
     * @param constraint 筛选条件，格式为 类型#时间[#关键字]
     */
    public boolean filter(String constraint) {
        if (mCurrentType == 1) { // 只有类型为1时采用筛选
            getFilter().filter(constraint);
            return true;
        }
        return false;
    }


    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new HtlLockDoorFilter();
        }
        return mFilter;
    }

    public void setAllDataSource(List<BaseHolderData> allDataSource) {
        mAllDataSource = allDataSource;
    }

    public void setCurrentType(int type) {
        mCurrentType = type;
    }

    /**
     * 开锁记录的过滤实现
     */
    private class HtlLockDoorFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            String constraintStr = constraint.toString();
            String[] constraints = constraintStr.split("#");
            // A count of -1 marks a malformed query or a missing full list, and publishResults
            // ignores it, so the list keeps its current contents. A non-numeric type or time
            // throws from the parse below instead.
            if (constraints == null || constraints.length < 2 ||
                    mAllDataSource == null) {
                filterResults.count = -1;
                return filterResults;
            }
            // 过滤条件：类型#时间[#关键字]
            byte type = Byte.valueOf(constraints[0]);
            long timeFilter = Long.valueOf(constraints[1]);
            // A third part is trimmed and used as a name substring; any parts after the third are
            // ignored.
            String key = (constraints.length == 2) ? "" : constraints[2].trim();

            Calendar filterTime = Calendar.getInstance();
            filterTime.setTimeInMillis(timeFilter);
            int[] minAndMax = {0, Integer.MAX_VALUE};
            // When the millisecond field is 0, for example a time of 0 or 1000, the range stays at
            // 0 to Integer.MAX_VALUE and no date limit applies. A time of 1001 carries 1 ms, so
            // the range becomes the day range for second 1.
            if (filterTime.get(Calendar.MILLISECOND) > 0) {
                // 毫秒不为0时，查出这一天的时间范围
                minAndMax = UiUtils.TimeEnh.getDayMinMax((int)(timeFilter / 1000));
            }
            // 执行过滤
            List<BaseHolderData> curDataSource = new ArrayList<>();
            for (BaseHolderData tmpData : mAllDataSource) {
                if (!(tmpData instanceof HtlLockDoorData)) {
                    continue;
                }
                HtlLockDoorData holderData = (HtlLockDoorData) tmpData;
                // Type 0 means any type; otherwise the record's creator id must map to the
                // requested lock type.
                if (type != 0 && type != HtlLockHelper.getLockType(holderData.createId)) {
                    continue;
                }
                // Both bounds are inclusive.
                if (holderData.timestamp < minAndMax[0] || holderData.timestamp > minAndMax[1]) {
                    continue;
                }
                // An empty key skips the name check; otherwise the name must contain the key,
                // compared case-sensitively.
                if (!SysUtils.Text.isEmpty(key) && !holderData.name.contains(key)) {
                    continue;
                }
                curDataSource.add(tmpData);
            }
            filterResults.count = curDataSource.size();
            filterResults.values = curDataSource;
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Any non-negative count replaces the data, so a result with zero matches empties the
            // list.
            if (results.count >= 0) {
                List<BaseHolderData> datas = (List<BaseHolderData>) results.values;
                updateAndNotifyData(datas);
            }
        }
    }
}
