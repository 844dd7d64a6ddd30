/*
 * Shows the RF history records of one scene-panel device, chosen by the handle passed in the
 * intent, as an expandable list grouped by day. History is loaded from HistoryRecordAgent,
 * filtered and split into the parallel lists groupData (one timestamp per day) and childData (that
 * day's records), which ListItemAdapter reads directly. A header area shows the date of the group
 * at the list's first visible position, updated after each refresh, scroll stop and jump to the
 * top. Device callbacks drive the loading: one code starts a query, another pulls the results and
 * rebuilds the lists, and onResume and onPause tell the agent whether the page is showing.
 */
package com.galmevo.rf.scenecontrol;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.clib.ScenePanel;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.Timer;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.history.HistoryRecordAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SceneHistoryActivity extends BaseActivity
{

    /**
     * Unfiltered records from the agent, refilled on each refresh before grouping.
     */
    private List <RfCommHistoryItem>        mHistoryList;
    /**
     * Key names for record descriptions come from here; it stays null unless the device checks in
     * initData pass.
     */
    private ScenePanel                      mScenePanel;
    /**
     * Indexed by the same group position as groupData; every adapter method reads both lists
     * directly.
     */
    private List<List<RfCommHistoryItem>>   childData;
    private List<Integer>                  groupData;
    private ExpandableListView listview;
    private ImageView          ivToTop;
    private ListItemAdapter    listAdapter;
    /**
     * First visible flat list position, updated on every scroll and used to choose which group's
     * date the header shows.
     */
    private int lastVisibleItemPosition                  = 0;
    private TextView           tvHeadDay, tvHeadMouth, tvHeadWeek, tvHeadYear;
    private SimpleDateFormat   child_sdf, group_sdf_d, group_sdf_ym;
    protected DevInfo          devInfo;
    /**
     * Device handle from the intent extras; Bundle.getInt gives 0 when the key is absent.
     */
    private int                handle;

    /**
     * Color, title and description for one child row, built by getItemUiData.
     */
    class HistoryUiData {
        int drawColor;
        String title;
        String desc;
    }

    /**
     * getExtraData must run before initData because the device lookup uses handle; setDefaultHead
     * writes to the header views assigned in initSubView, so they must exist by then.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getExtraData();
        initData();
        initResources();
        setContentView(R.layout.page_gatelock_hisrec);
        setDefaultHead();
    }

    private void getExtraData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            handle = bundle.getInt("handle");
        }
    }

    /**
     * Returns true only when a scene panel is held; the result is not used by onCreate or
     * CallbackHandler.
     */
    protected boolean initData() {
        Obj obj = UserManager.getObjByHandle(handle, isPhoneUser);
        if (obj != null && obj.dev_info != null) {
            devInfo = obj.dev_info;

            // The panel is taken only for a Slave whose rfdev private data is present and whose
            // type and extended type both match the scene-panel constants.
            if(obj instanceof Slave) {
                Slave slave = (Slave)obj;
                // scene panel device type / extended type
                if( slave != null &&
                    slave.rfdev != null &&
                    slave.rfdev.dev_priv_data != null &&
                    slave.dev_type == Slave.IJ_RFGW &&
                    slave.ext_type == Slave.RF_EXT_TYPE_HM_REMOTER) {

                    mScenePanel = (ScenePanel)slave.rfdev.dev_priv_data;
                }
            }
        }

        // Read the panel into mScenePanel through an unchecked cast.
        return mScenePanel != null;
    }

    private void initResources() {
        child_sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        group_sdf_d = new SimpleDateFormat("dd", Locale.getDefault());
        group_sdf_ym = new SimpleDateFormat(getString(R.string.rf_ds_year_month), Locale.getDefault());
        mHistoryList = new ArrayList<RfCommHistoryItem>();
        groupData = new ArrayList<Integer>();
        childData = new ArrayList<List<RfCommHistoryItem>>();
    }

    /**
     * Rebuilds every list from scratch, so calling it twice gives the same grouping rather than
     * duplicates.
     */
    private void refreshHistoryListItemData()
    {
        mHistoryList.clear();
        groupData.clear();
        childData.clear();
        mHistoryList.addAll(HistoryRecordAgent.getInstance().getAllHistories(handle));
        addHistoryGroupInfo();// 数据加入一级item
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
            // Every group is expanded after a reload because group clicks are consumed in
            // setListTouchClick, so the user cannot open a group.
            for (int i = 0; !groupData.isEmpty() && i < groupData.size(); i++) {
                listview.expandGroup(i);
            }
        }
        // Redraws the header for the current scroll position, since group boundaries may have
        // moved after regrouping.
        changeHeadView(lastVisibleItemPosition);
        return;
    }

    /**
     * Records are only compared with the previous kept record, so two records of the same day
     * separated by another day's records land in two groups.
     */
    private void addHistoryGroupInfo() {
        String last_group_key = ""; // 记录上一条日期，与下一条日期对比用，如果相同加入队列，不同新建一个存储链表
        String temp_group_key = "";
        List<RfCommHistoryItem> tmp_list = new ArrayList<RfCommHistoryItem>();// 临时存储组数据链表
        // Builds parallel lists: groupData holds the first timestamp of each group and childData
        // holds that group's items. A new group starts whenever the calendar date differs from the
        // previous kept item, so entries are grouped in list order. Zero timestamps and items
        // SceneTab rejects are skipped.
        for (RfCommHistoryItem info : mHistoryList) {
            if(info.timestamp == 0 || !SceneTab.isValidHisInfo(info)) {
                continue;
            }

            temp_group_key = getDateType(info.timestamp);
            // The first kept record opens group 0; as its key now equals last_group_key, the next
            // check adds it to tmp_list.
            if (last_group_key.equals("")) {
                groupData.add(info.timestamp);
                last_group_key = temp_group_key;
            }
            if (last_group_key != null && last_group_key.equals(temp_group_key)) {
                tmp_list.add(info);
            } else {
                groupData.add(info.timestamp);
                // The finished list is stored when a new day starts, so childData runs one group
                // behind groupData until the final add below.
                childData.add(tmp_list);
                tmp_list = new ArrayList<RfCommHistoryItem>();
                tmp_list.add(info);
                last_group_key = temp_group_key;
            }
        }
        // Adds the last open group; when no record was kept this is an empty list while groupData
        // stays empty.
        childData.add(tmp_list);
    }

    /**
     * 描述:得到历史记录的分组日期(日)
     * 
     * @param hisDate
     * @return
     */
    private String getDateType(int hisDate) {
        // Negative timestamps all map to "00" and so share one group; others give a yyyyMMdd key
        // such as "20240131", which separates days across months and years.
        String date = "00";
        if (hisDate < 0) {

        } else {
            date = Timer.getTime(hisDate, "yyyyMMdd");
        }
        return date;
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        setTitleVisibility(false);
        tvHeadDay = (TextView) subFindViewById(R.id.hr_headtv_day);
        tvHeadMouth = (TextView) subFindViewById(R.id.hr_headtv_mouth);
        tvHeadWeek = (TextView) subFindViewById(R.id.hr_headtv_week);
        tvHeadYear = (TextView) subFindViewById(R.id.hr_headtv_year);
        ivToTop = (ImageView) subFindViewById(R.id.iv_to_top);
        listview = (ExpandableListView) subFindViewById(R.id.hr_list);
        listAdapter = new ListItemAdapter();
        listview.setAdapter(listAdapter);
        listview.setGroupIndicator(null);// 禁止空白一级item展开收缩时的指示图标
        listview.setDivider(null);// 去除底下的线
        setBtnOnClick();
        setListTouchClick();

        ((ImageView) subFindViewById(R.id.imgv_his_empty_icon)).setColorFilter(getResources().getColor(
                R.color.white_10), android.graphics.PorterDuff.Mode.SRC_IN);
    }

    /**
     * Groups are positioned by groupData and children by childData; ids are plain positions and
     * hasStableIds is false.
     */
    public class ListItemAdapter extends BaseExpandableListAdapter
    {
        // 获得某个父项的某个子项
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        // 获得子项的ID
        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        // 获得子项显示的view
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                ViewGroup parent) {
            OperChildItemHodler holder = null;
            if (null != convertView) {
                holder = (OperChildItemHodler) convertView.getTag();
            }
            else {
                holder = new OperChildItemHodler(parent);
                convertView = holder.view;
                convertView.setTag(holder);
            }

            // 设置线条阴影
            if (1 == groupData.size() && !childData.isEmpty() && 1 == childData.get(0).size()) {
                holder.iconTop.setVisibility(View.INVISIBLE);
                holder.iconBottom.setVisibility(View.INVISIBLE);
            }
            else if (0 == groupPosition && 0 == childPosition) {
                holder.iconTop.setVisibility(View.INVISIBLE);
                holder.iconBottom.setVisibility(View.VISIBLE);
            }
            else if (groupPosition == (groupData.size() - 1) && !childData.isEmpty()
                    && childPosition == (childData.get(groupPosition).size() - 1)) {
                holder.iconTop.setVisibility(View.VISIBLE);
                holder.iconBottom.setVisibility(View.INVISIBLE);
            }
            else {
                holder.iconTop.setVisibility(View.VISIBLE);
                holder.iconBottom.setVisibility(View.VISIBLE);
            }

            // Both indexes come from the list view and match the counts given by getGroupCount and
            // getChildrenCount.
            RfCommHistoryItem histroy = childData.get(groupPosition).get(childPosition);
            HistoryUiData uidata = getItemUiData(histroy);
            if(null != uidata) {
                holder.rlbg.setBackgroundDrawable(buildRectangleDrawable(uidata.drawColor));
                holder.tvItemTitle.setText(uidata.title);
                holder.tvItemDes.setText(uidata.desc);
                holder.tvItemTime.setText(getItemTime(histroy.timestamp));
            }

            return convertView;
        }

        // 获取当前父item下的子item的个数
        @Override
        public int getChildrenCount(int groupPosition) {
            return childData.get(groupPosition).size();
        }

        // 获取当前父item的数据
        @Override
        public Object getGroup(int groupPosition) {
            return groupData.get(groupPosition);
        }

        // 获得父项的数量
        @Override
        public int getGroupCount() {
            return groupData.size();
        }

        // 获得父项的ID
        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        // 获得父项显示的view
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            OperGroupItemHodler viewhodler = null;
            if (null != convertView) {
                viewhodler = (OperGroupItemHodler) convertView.getTag();
            }
            else {
                viewhodler = new OperGroupItemHodler(parent);
                convertView = viewhodler.view;
                convertView.setTag(viewhodler);
            }
            // The first group shows no row content, as its date is the one shown in the header
            // area at the top.
            if (0 == groupPosition) {
                viewhodler.liview.setVisibility(View.GONE);
            }
            else {
                viewhodler.liview.setVisibility(View.VISIBLE);

                int seconds = groupData.get(groupPosition);
                // Timestamps are seconds; the cast to long before multiplying keeps values like
                // 1,700,000,000 from overflowing int when turned into milliseconds.
                Date date = new Date(Long.valueOf((long) seconds * 1000));
                String strd = group_sdf_d.format(date);
                String strym = group_sdf_ym.format(date);

                viewhodler.tvdItemDay.setText(strd);
                viewhodler.tvdItemYm.setText(strym);
            }
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }

        /**
         * Toggles the empty-history view along with every data change, shown when there are no
         * groups.
         */
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();

            View noRecordView = findViewById(R.id.lil_no_history);
            if (noRecordView == null) {
                Log.Activity.e("page_gatelock_hisrec.xml can not find view id=lil_no_history");
            }
            else {
                if (getGroupCount() == 0) {
                    noRecordView.setVisibility(View.VISIBLE);
                }
                else {
                    noRecordView.setVisibility(View.GONE);
                }
            }
        }
    }

    private class OperGroupItemHodler
    {
        private TextView tvdItemDay, tvdItemYm;
        private View     liview, view;

        /**
         * Inflated with attachToRoot false so the list view can attach the row itself; the holder
         * is stored as the view's tag for reuse.
         */
        public OperGroupItemHodler(ViewGroup parent) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.liststyle_gatelock_record_item_group,
                    parent, false);
            liview = subFindViewById(R.id.hr_ditem_li, view);
            tvdItemDay = (TextView) subFindViewById(R.id.hr_ditem_day, view);
            tvdItemYm = (TextView) subFindViewById(R.id.hr_ditem_ym, view);
        }
    }

    private class OperChildItemHodler
    {
        private TextView tvItemTitle, tvItemDes, tvItemTime;
        private View     iconTop, iconBottom, rlbg, view;

        public OperChildItemHodler(ViewGroup parent) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.liststyle_gatelock_record_item_child,
                    parent, false);
            iconTop = subFindViewById(R.id.hr_item_topline, view);
            iconBottom = subFindViewById(R.id.hr_item_bottomline, view);
            rlbg = subFindViewById(R.id.hr_title_rl, view);
            tvItemTitle = (TextView) subFindViewById(R.id.hr_item_title, view);
            tvItemDes = (TextView) subFindViewById(R.id.hr_item_dsp, view);
            tvItemTime = (TextView) subFindViewById(R.id.hr_item_time, view);
        }
    }

    protected String getItemTime(int seconds) {
        Date date = new Date(Long.valueOf((long) seconds * 1000));
        return child_sdf.format(date);
    }

    /**
     * For any record type other than 0, 3, 4 or 5 the result keeps its defaults: color 0 and null
     * title and description.
     */
    protected HistoryUiData getItemUiData(RfCommHistoryItem item) {
        HistoryUiData data = new HistoryUiData();
        StringBuffer uindesc = null;

        switch(item.type) {
            case 3:
                // power state: 0 normal, otherwise low
                if(item.value == 0) {
                    data.drawColor = Color.parseColor("#FFFF00");
                    data.title = getString(R.string.guard_title_normal_power);
                    data.desc = getString(R.string.guard_desp_normal_power);
                } else {
                    data.drawColor = Color.parseColor("#FB8996");
                    data.title = getString(R.string.guard_title_low_power);
                    data.desc = getString(R.string.guard_desp_low_power);
                }
                break;
            case 0:
                data.drawColor = Color.parseColor("#4243ff");
                data.title = getString(R.string.rf_hm_his_exe_title);
                uindesc = new StringBuffer().append(getString(R.string.rf_hm_his_exe_desp));
                // A space separates the description from the key name for every language except
                // Chinese.
                if (!ConfigUtils.languageManager.isLanguage(LanguageManager.LanguageId.LANG_ZH)) {
                	uindesc.append(" ");
                }
                // Record values count keys from 1, so value 1 names key index 0; getKeyName
                // handles out-of-range results.
                uindesc.append(getKeyName(item.value - 1));
                data.desc = uindesc.toString();
                break;
            case 4:
            	data.drawColor = Color.parseColor("#51ff5c");
                data.title = getString(R.string.rf_hm_his_edit_title);
                uindesc = new StringBuffer().append(getString(R.string.rf_hm_his_edit_desp));
                if (!ConfigUtils.languageManager.isLanguage(LanguageManager.LanguageId.LANG_ZH)) {
                	uindesc.append(" ");
                }
                uindesc.append(getKeyName(item.value - 1));
                data.desc = uindesc.toString();
                break;
            case 5:
            	data.drawColor = Color.parseColor("#fe6ee4");
                data.title = getString(R.string.rf_hm_his_rename_title);
                uindesc = new StringBuffer().append(getString(R.string.rf_hm_his_rename_desp));
                if (!ConfigUtils.languageManager.isLanguage(LanguageManager.LanguageId.LANG_ZH)) {
                	uindesc.append(" ");
                }
                uindesc.append(getKeyName(item.value - 1));
                data.desc = uindesc.toString();
                break;
        }
        return data;
    }

    /**
     * Uses the panel's own name only for index 0 to 3 when that key exists, is valid and has a
     * non-empty name; otherwise the default name for that index.
     */
    private String getKeyName(int index) {
        if (index >= 0 && 4 > index && null != mScenePanel && null != mScenePanel.keys[index]
                && mScenePanel.keys[index].valid && !TextUtils.isEmpty(mScenePanel.keys[index].name)) {
        	return mScenePanel.keys[index].name;
        }
        return ScenePanel.getKeyDefaultName(getApplicationContext(), index);
    }

    /**
     * Transparent fill with a 1dp stroke in the record color and 15dp rounded corners, so only the
     * outline carries the color.
     */
    private Drawable buildRectangleDrawable(int color) {
        GradientDrawable strokeGradientDrawable = new GradientDrawable();
        strokeGradientDrawable.setShape(GradientDrawable.RECTANGLE);
        strokeGradientDrawable.setCornerRadius(MyUtils.dip2px(getApplicationContext(), 15));
        strokeGradientDrawable.setStroke(dip2px(getApplicationContext(), 1), color);
        strokeGradientDrawable.setColor(Color.parseColor("#00000000"));
        return strokeGradientDrawable;
    }

    /**
     * Adds 0.5 to round to the nearest pixel, e.g. 1dp at density 2.75 gives 2.75 + 0.5 = 3.25,
     * cast to 3.
     */
    private int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    // 返回顶部按钮事件
    private void setBtnOnClick() {
        ivToTop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The header is set to group 0 directly because setSelection does not pass through
                // the scroll callbacks' recorded position.
                listview.setSelection(0);
                changeHeadView(0);
                ivToTop.setVisibility(View.INVISIBLE);
            }
        });
    }

    // 默认头部时间显示
    private void setDefaultHead() {
        String day = "00";
        String month = "";
        String year = "";
        String week = "";
        // Current time in seconds, the unit Timer.getTime receives elsewhere in this class.
        int hisDate = (int) (System.currentTimeMillis() / 1000);

        day = Timer.getTime(hisDate, "dd");
        month = Timer.getTime(hisDate, "MM");
        // The year pattern carries a localized suffix string appended after yyyy.
        year = Timer.getTime(hisDate, "yyyy" + getString(R.string.rf_ds_year_none));
        week = Timer.getTime(hisDate, "E");

        tvHeadDay.setText(day);
        tvHeadMouth.setText(month);
        tvHeadWeek.setText(week);
        tvHeadYear.setText(year);
    }

    private void setListTouchClick() {
        //折叠关闭
        listview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes the click, so groups stay expanded as set in
                // refreshHistoryListItemData.
                return true;
            }
        });
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // The later first-position check runs after this one and wins, so the
                        // button ends up hidden whenever the list rests at its top.
                        if (listview.getLastVisiblePosition() > 0) {// 当前可见的item
                            ivToTop.setVisibility(View.VISIBLE);
                        }
                        if (listview.getFirstVisiblePosition() == 0) {
                            ivToTop.setVisibility(View.GONE);
                        }
                        changeHeadView(lastVisibleItemPosition);
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Only the first visible position is kept; the header is updated once scrolling
                // stops rather than on every scroll event.
                lastVisibleItemPosition = firstVisibleItem;

            }
        });
    }

    /**
     * Maps a flat list position to a group. Each group takes one header row plus its children.
     * num_sum starts as group 0's child count and the loop adds the next group's children plus one
     * header while the position is beyond it. With groups of 3 and 2 children, positions are 0
     * header, 1-3 children, 4 header, 5-6 children; position 4 is greater than 3, so num_sum
     * becomes 6 and group 1 is chosen, while position 3 stays in group 0.
     */
    private void changeHeadView(int lastItem) {
        if (0 == groupData.size()) {
            return;
        }
        // Safe only because groupData is non-empty here, which implies childData has at least one
        // list.
        int num_sum = childData.get(0).size();// 第一个一级item下有num_sum个二级item
        int grouplast = 0;
        for (; grouplast < groupData.size() && lastItem > num_sum && (grouplast + 1) < childData.size(); grouplast++) {
            num_sum += childData.get(grouplast + 1).size() + 1;
        }
        // Guard that falls back to the first group's date.
        if (grouplast >= groupData.size()) {
            grouplast = 0;
        }
        int time = groupData.get(grouplast);
        String month = Timer.getTime(time, "dd");
        String data_ym = Timer.getTime(time, "MM");
        String year = Timer.getTime(time, "yyyy" + getString(R.string.rf_ds_year_none));
        String week = Timer.getTime(time, "E");
        tvHeadDay.setText(month);
        tvHeadMouth.setText(data_ym);
        tvHeadYear.setText(year);
        tvHeadWeek.setText(week);
    }

    @Override
    protected void CallbackHandler(int fun, int arg1, int arg2) {
        super.CallbackHandler(fun, arg1, arg2);
        // These codes re-read the device and pass the callback to checkStatus with the current
        // device info.
        switch (fun) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 11:
                initData();
                checkStatus(fun, arg1, devInfo);
                break;
            case 1285:
                // Starting the query does not touch the list; the rebuild happens when the next
                // case's code arrives.
                HistoryRecordAgent.getInstance().startQueryHistory(handle);
                break;
            case 1286:
                // The list is rebuilt only when the agent reports it obtained records.
                if (HistoryRecordAgent.getInstance().obtainHisFromSDK(handle)) {
                    refreshHistoryListItemData();
                }
                break;
            case 1298:
                AlertToast.showAlert(this, getString(R.string.common_fail));
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The agent's return value decides whether a reload is needed on coming back to the page.
        if(HistoryRecordAgent.getInstance().setLeaveHistoryPage(handle, false)) {
            refreshHistoryListItemData();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Marks the page as left so the agent's state reflects that the list is not visible.
        HistoryRecordAgent.getInstance().setLeaveHistoryPage(handle, true);
    }
}
