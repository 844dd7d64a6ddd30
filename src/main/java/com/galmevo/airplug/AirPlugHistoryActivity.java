/*
 * Shows a device's history records in an expandable list grouped by calendar day, with a sticky
 * header showing the date of the group at the top of the screen. onCreate reads the device handle,
 * creates the date formats and lists, inflates the layout and finishes when the device or user
 * cannot be found; onResume starts a history query through DevCommHistoryQueryHelper and rebuilds
 * the list. Base-class callbacks either re-check status, restart the query, pull fresh results and
 * rebuild, or show a failure toast. Each rebuild clears mHistoryList, groupData and childData,
 * refills them from the helper, then refreshes the adapter, expands every group and updates the
 * header.
 */
package com.galmevo.airplug;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.AirPlugHistoryItem;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Timer;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.common.DevCommHistoryQueryHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AirPlugHistoryActivity extends BaseActivity {
    protected DevInfo devInfo = null;
    private TextView tvHeadDay,tvHeadMouth,tvHeadWeek,tvHeadYear;
    private ImageView ivToTop;
    /**
     * Device handle taken from the launching intent; it stays 0 when the intent has no extras.
     */
    private int handle;

    /**
     * Flat list position of the first visible row, counting group header rows as well as child
     * rows; changeHeadView maps it back to a group.
     */
    private int lastVisibleItemPosition = 0;
    private ExpandableListView listview;
    private ListItemAdapter listAdapter;

    private List<AirPlugHistoryItem> mHistoryList;
    /**
     * One entry per day group, holding the seconds timestamp of that group's first item; it is
     * kept parallel to childData, so index i in both lists describes the same group.
     */
    private List<Integer> groupData;
    private List<List<AirPlugHistoryItem>> childData;
    private SimpleDateFormat child_sdf;
    private SimpleDateFormat group_sdf_d;
    private SimpleDateFormat group_sdf_ym;
    public DevCommHistoryQueryHelper devCommHistoryQueryHelper = null;

    @Override
    protected void CallbackHandler(int CallBackType,int sub_handle, int err_code){
        super.CallbackHandler(CallBackType, sub_handle,err_code);
        Log.Activity.e("---xxxddd event = " + CallBackType + " ,handel = " + sub_handle + " ,error no = "+err_code);
        switch(CallBackType){
            case 1:
            case 2:
            case 3:
            case 4:
            case 11:
                checkStatus(CallBackType,sub_handle, devInfo);//判断状态
                break;
            case 1241:
                if (null != devCommHistoryQueryHelper) {
                    devCommHistoryQueryHelper.startQueryHistory();
                }
                break;
            case 1242:
                if (null != devCommHistoryQueryHelper) {
                    // Pulls the fetched results into the helper before the list is rebuilt from
                    // getAllHistories, so the rebuild sees the new records.
                    devCommHistoryQueryHelper.obtainHisFromSDK();
                    refreshHistoryListItemData();
                }
                break;
            case 1298:
                AlertToast.showAlert(AirPlugHistoryActivity.this, getString(R.string.common_fail));
                break;
            default:
                break;
        }
    }
    /**
     * Rounds dp to pixels using the display density, e.g. 1 dp at density 3.0 gives 3.0 + 0.5 =
     * 3.5, truncated to 3 px.
     */
    private int dip2px(Context c, float dpValue) {
        final float scale = c.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Builds an outline-only rounded rectangle: fully transparent fill, 15 dp corner radius and a
     * 1 dp stroke in the given color.
     */
    private Drawable buildRectangleDrawable(int col) {

        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setCornerRadius(MyUtils.dip2px(getApplicationContext(), 15.0f));//八个角都有弧度了
        gd.setStroke(dip2px(AirPlugHistoryActivity.this.getApplicationContext(), 1), col);
        gd.setColor(Color.parseColor("#00000000"));
        return gd;
    }
    /**
     * Caches the views of one inflated group row so a recycled convertView can reuse them through
     * its tag without looking them up again.
     */
    private class OperGroupItemHodler {
        private View view;
        private View liview;
        private TextView tvdItemDay;
        private TextView tvdItemYm;

        public OperGroupItemHodler(ViewGroup parent) {

            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.liststyle_gatelock_record_item_group, parent, false);
            liview = subFindViewById(R.id.hr_ditem_li,view);
            tvdItemDay = (TextView) subFindViewById(R.id.hr_ditem_day, view);
            tvdItemYm = (TextView) subFindViewById(R.id.hr_ditem_ym, view);
        }

    }
    /**
     * Caches the views of one inflated child row; the top and bottom line views are shown or
     * hidden to draw the timeline connector.
     */
    private class OperChildItemHodler {
            private View view;
            private View itemBar;
            private View iconTop;
            private View iconBottom;
            private View rlbg;
            private TextView tvItemTitle;
            private TextView tvItemDes;
            private TextView tvItemTime;

        public OperChildItemHodler(ViewGroup parent) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.liststyle_gatelock_record_item_child, parent, false);
            itemBar = subFindViewById(R.id.hr_item_bar,view);
            iconTop = subFindViewById(R.id.hr_item_topline,view);
            iconBottom = subFindViewById(R.id.hr_item_bottomline,view);
            rlbg = subFindViewById(R.id.hr_title_rl,view);
            tvItemTitle = (TextView) subFindViewById(R.id.hr_item_title,view);
            tvItemDes = (TextView) subFindViewById(R.id.hr_item_dsp,view);
            tvItemTime = (TextView) subFindViewById(R.id.hr_item_time,view);
        }

    }
    public class ListItemAdapter extends BaseExpandableListAdapter {

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            OperChildItemHodler itemHolder;
            if (null == convertView) {
                itemHolder = new OperChildItemHodler(parent);

                convertView = itemHolder.view;
                convertView.setTag(itemHolder);
            }else{
                itemHolder = (OperChildItemHodler) convertView.getTag();
            }

            // Connector rules: a single record hides both lines; the very first record hides its
            // top line; the last record of the last group hides its bottom line; every other
            // record shows both. With groups of 2 and 1 records, rows (0,0), (0,1), (1,0) get
            // bottom-only, both, top-only.
            if (groupData.size() == 1&& !childData.isEmpty() &&childData.get(0).size() == 1) {

                itemHolder.iconTop.setVisibility(View.INVISIBLE);
                itemHolder.iconBottom.setVisibility(View.INVISIBLE);
            }else if(groupPosition == 0 && childPosition == 0){
                itemHolder.iconTop.setVisibility(View.INVISIBLE);
                itemHolder.iconBottom.setVisibility(View.VISIBLE);

            }else if(groupPosition == groupData.size() - 1&& !childData.isEmpty() && childPosition == childData.get(groupPosition).size() - 1){
                itemHolder.iconTop.setVisibility(View.VISIBLE);
                itemHolder.iconBottom.setVisibility(View.INVISIBLE);
            }else{
                itemHolder.iconTop.setVisibility(View.VISIBLE);
                itemHolder.iconBottom.setVisibility(View.VISIBLE);
            }

            AirPlugHistoryItem item = childData.get(groupPosition).get(childPosition);
            // 刷新有效数据
            if (null != item && item.getVaildData()) {

                itemHolder.itemBar.setVisibility(View.VISIBLE);

                // Outline color comes from the record type through getItemUiData.
                itemHolder.rlbg.setBackgroundDrawable(buildRectangleDrawable(getItemUiData(item)));
                if(item.onoff){
                    itemHolder.tvItemTitle.setText(AirPlugHistoryActivity.this.getString(R.string.guard_title_on));
                }else{
                    itemHolder.tvItemTitle.setText(AirPlugHistoryActivity.this.getString(R.string.guard_title_off));
                }
                itemHolder.tvItemDes.setText(item.buildAlarmStatusDesc(AirPlugHistoryActivity.this));

                // Time of day from the record's seconds timestamp, followed by the helper-provided
                // communication type text.
                itemHolder.tvItemTime.setText(getItemTime(item.timestamp) + " "+item.getDevCommTypeMsg(AirPlugHistoryActivity.this));

            }else{
                itemHolder.itemBar.setVisibility(View.GONE);

            }

            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {

            // Relies on childData having an entry for every group index.
            return childData.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {

            return groupData.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return groupData.size();
        }

        @Override
        public long getGroupId(int groupPosition) {

            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            OperGroupItemHodler groupHolder;

            if (null == convertView) {
                groupHolder = new OperGroupItemHodler(parent);
                convertView = groupHolder.view;
                convertView.setTag(groupHolder);
            } else {
                groupHolder = (OperGroupItemHodler) convertView.getTag();
            }
            // The first group hides its date label; its date is shown by the sticky header
            // instead. Other groups show the day and year-month of their first record.
            if (0 == groupPosition) {
                groupHolder.liview.setVisibility(View.GONE);
            }else{
                groupHolder.liview.setVisibility(View.VISIBLE);
                // Multiplying by the long literal makes the product a long, so a seconds value
                // beyond the int millisecond range does not overflow.
                Date curDate = new Date(Long.valueOf(groupData.get(groupPosition) * 1000l));
                String day = group_sdf_d.format(curDate);
                String ym = group_sdf_ym.format(curDate);
                groupHolder.tvdItemDay.setText(day);
                groupHolder.tvdItemYm.setText(ym);
            }

            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Child rows cannot be selected or clicked.
            return false;//将所有的Item点击都关闭
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();

            View empty_v = findViewById(R.id.lil_no_history);
            if(null == empty_v){
                Log.Activity.e("page_gatelock_hisrec.xml can not find view id=lil_no_history");
            }else{
                if(this.getGroupCount() == 0){
                    empty_v.setVisibility(View.VISIBLE);
                }else{
                    empty_v.setVisibility(View.GONE);
                }
            }
        }
    }
    /**
     * Creates the formats and the three data lists; the adapter reads groupData and childData, so
     * this must run before the list is attached and before any refresh.
     */
    private void initResources(){
        //print hour:minute:second
        child_sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        group_sdf_d = new SimpleDateFormat("dd", Locale.getDefault());
        // Year-month pattern comes from a string resource, so its layout follows the app's
        // localized text.
        group_sdf_ym = new SimpleDateFormat(getString(R.string.rf_ds_year_month), Locale.getDefault());
        mHistoryList = new ArrayList<AirPlugHistoryItem>();
        groupData = new ArrayList<Integer>();
        childData = new ArrayList<List<AirPlugHistoryItem>>();
    }
    private void getExtraData() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            handle = extras.getInt("handle");
        }
    }

    @Override
    protected void initSubView() {
        super.initSubView();

        setTitleVisibility(false);

        tvHeadDay = (TextView)subFindViewById(R.id.hr_headtv_day);
        tvHeadMouth = (TextView)subFindViewById(R.id.hr_headtv_mouth);
        tvHeadWeek = (TextView)subFindViewById(R.id.hr_headtv_week);
        tvHeadYear = (TextView)subFindViewById(R.id.hr_headtv_year);
        ivToTop = (ImageView)subFindViewById(R.id.iv_to_top);

        listview = (ExpandableListView)subFindViewById(R.id.hr_list);
        listAdapter = new ListItemAdapter();
        listview.setAdapter(listAdapter);
        // Removes the default expand/collapse arrow; groups are always expanded by the refresh and
        // group clicks are consumed.
        listview.setGroupIndicator(null);//去掉默认带的箭头
        listview.setDivider(null);
        setBtnOnClick();
        setListTouchClick();

        ((ImageView)subFindViewById(R.id.imgv_his_empty_icon)).setColorFilter(getResources().getColor
                (R.color.white_10), PorterDuff.Mode.SRC_IN);//设置历史空图标颜色
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the handle is needed by refreshDevInfo, and the lists must exist before
        // the layout and adapter are used.
        super.onCreate(savedInstanceState);
        getExtraData();
        initResources();
        setContentView(R.layout.page_gatelock_hisrec);
        setDefaultHead();

        // Without a resolvable user and device the screen cannot work, so it shows an offline
        // toast and closes.
        if(!refreshDevInfo()){
            AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
            finish();
            return;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Created once and reused across resumes; it is built with the handle and the record class
        // so it produces AirPlugHistoryItem entries.
        if (null == devCommHistoryQueryHelper) {
            devCommHistoryQueryHelper = new DevCommHistoryQueryHelper(this, handle, isPhoneUser,AirPlugHistoryItem.class);
        }
        if(!refreshDevInfo()){
            return;
        }
        if (null != devCommHistoryQueryHelper) {
            // Starts a new query, then immediately shows whatever the helper already holds.
            devCommHistoryQueryHelper.startQueryHistory();
            refreshHistoryListItemData();
        }
    }
    //从 devCommHistoryQueryHelper 里面获取 最新的数据
    private void refreshHistoryListItemData() {
        mHistoryList.clear();
        groupData.clear();
        childData.clear();

        List all = null;
        if (null != devCommHistoryQueryHelper) {
            all = devCommHistoryQueryHelper.getAllHistories();
        }
        if (null != all) {
            mHistoryList.addAll(all);
        }

        addHistoryGroupInfo();
        if(null != listAdapter){
            listAdapter.notifyDataSetChanged();

            for (int i = 0; (!groupData.isEmpty() && i < groupData.size()); i++) {
                // Every group is expanded so the flat position math in changeHeadView, which
                // counts all children, matches what is on screen.
                listview.expandGroup(i);
            }
        }
        // Re-syncs the header with the current scroll position after the data changes.
        changeHeadView(lastVisibleItemPosition);
    }
    /**
     * Splits mHistoryList into runs of consecutive records sharing the same yyyyMMdd day, skipping
     * records with a zero timestamp or invalid data. Only neighbours are merged: days A, A, B, A
     * give three groups of 2, 1 and 1 records. The last run is always appended after the loop, so
     * with no usable records groupData is empty while childData holds one empty list.
     */
    private void addHistoryGroupInfo() {
        List<AirPlugHistoryItem> tmpListItem = new ArrayList<AirPlugHistoryItem>();
        String lastName = "";
        for (AirPlugHistoryItem item : mHistoryList) {
            if(0 == item.timestamp)
                continue;
            if(false == item.getVaildData())
                continue;
            String curName = getDateType(item.timestamp);
            // The first usable record opens the first group; lastName is empty only until then.
            if(lastName.equals("")){
                groupData.add(item.timestamp);
                lastName = curName;
            }
            if(lastName.equals(curName)){
                tmpListItem.add(item);
            }else{
                // A day change closes the current run into childData and starts a new one with
                // this record.
                groupData.add(item.timestamp);
                childData.add(tmpListItem);
                tmpListItem = new ArrayList<AirPlugHistoryItem>();
                tmpListItem.add(item);
                lastName = curName;
            }
        }
        childData.add(tmpListItem);
    }
    protected String getItemTime(int timestamp) {
        // Converts seconds to milliseconds as a long and formats it as hour:minute:second.
        Date curDate = new Date(Long.valueOf(timestamp* 1000l));
        return child_sdf.format(curDate);
    }
    //获得日期
    private String getDateType(int timestamp) {
        // All negative timestamps share the same key, so a run of them forms one group.
        if(timestamp < 0)
            return "00";
        else
            return Timer.getTime(timestamp, "yyyyMMdd");
    }
    protected int getItemUiData(AirPlugHistoryItem item) {
        // Record types 11 to 19 each map to a fixed opaque color; every other type keeps the
        // default.
        int color = 0xFF7EE488;
        switch(item.type){
            case 11:
                color = 0xFFFFFF00;
                break;
            case 12:
                color = 0xFF684FE9;
                break;
            case 13:
                color = 0xFF51FF5C;
                break;
            case 14:
                color = 0xFF4243FF;
                break;
            case 15:
                color = 0xFFFFF1C2;
                break;
            case 16:
                color = 0xFFFFFFFF;
                break;
            case 17:
                color = 0xFFFE6EE4;
                break;
            case 18:
                color = 0xFF28EDFF;
                break;
            case 19:
                color = 0xFF0141D4;
                break;
        }

        return color;
    }
    private boolean refreshDevInfo() {
        UserInfo user = null;
        // Phone users resolve both user and device through CLib by handle; otherwise the user
        // comes from UserManager and the device is that user's master device.
        if (isPhoneUser) {
            user = CLib.UserLookup(handle);
            devInfo = CLib.DevLookup(handle);
        } else {
            user = UserManager.sharedUserManager().findUserByHandle(handle);
            if (null != user)
                devInfo = user.getMasterDeviceInfo();
        }

        // Succeeds only when both a user and a device were found.
        if (null == devInfo || null == user) {
            return false;
        }
        return true;
    }

    /**
     * Maps a flat list position to its group and shows that group's day, month, year and weekday
     * in the header. i holds the last flat position of group j. Example with groups of 3 and 2
     * records: positions 0 to 3 are group 0's header and children, so i starts at 3; for position
     * 4, i becomes 3 + 2 + 1 = 6 and group 1 is chosen. The j+1 check stops at the last group.
     */
    private void changeHeadView(int nowPostion) {

        // With no groups the header keeps its previous text, initially today's date from
        // setDefaultHead.
        if(groupData.size()==0) return;
        //动态拿到当前显示到handset的childPositin和groupPosition
        int i=childData.get(0).size();
        int groupPosition =0;
        for(int j=0;j<groupData.size();j++){
            if(nowPostion<=i || j+1>=childData.size()){
                groupPosition = j;
                break;
            }
            i += childData.get(j+1).size()+ 1 ;
        }
        String DayStr = Timer.getTime(groupData.get(groupPosition),"dd");
        String MouthStr = Timer.getTime(groupData.get(groupPosition), "MM");
        // The year text gets a suffix from a string resource.
        String YearStr = Timer.getTime(groupData.get(groupPosition), "yyyy" + getString(R.string.rf_ds_year_none));
        String WeekStr = Timer.getTime(groupData.get(groupPosition),"E");
        tvHeadDay.setText(DayStr);
        tvHeadMouth.setText(MouthStr);
        tvHeadYear.setText(YearStr);
        tvHeadWeek.setText(WeekStr);
    }

    //默认状态下的日历
    private void setDefaultHead() {

        int now = (int) (System.currentTimeMillis()/1000l);
        String DayStr = Timer.getTime(now,"dd");
        String MouthStr = Timer.getTime(now, "MM");
        String YearStr = Timer.getTime(now, "yyyy" + getString(R.string.rf_ds_year_none));
        String WeekStr = Timer.getTime(now,"E");
        tvHeadDay.setText(DayStr);
        tvHeadMouth.setText(MouthStr);
        tvHeadYear.setText(YearStr);
        tvHeadWeek.setText(WeekStr);
    }

    //按钮监听
    private void setBtnOnClick(){
        ivToTop.setOnClickListener(new View.OnClickListener() {

                                       @Override
                                       public void onClick(View v) {
                                           // Jumps to the first row, points the header at the
                                           // first group and hides the button.
                                           listview.setSelection(0);
                                           changeHeadView(0);
                                           ivToTop.setVisibility(View.INVISIBLE);
                                       }
                                   }


        );
    }
    private void setListTouchClick(){
        listview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Consuming the click stops groups from collapsing, so the list stays fully
                // expanded.
                return true;// true 默认无箭头功能 false 有箭头功能
            }
        });

        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, final int totalItemCount) {
                // Records the first visible flat position; the header is only updated once
                // scrolling stops.
                lastVisibleItemPosition = firstVisibleItem;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // Both checks run in order, so at the very top the second one wins and the
                        // button is hidden.
                        if(listview.getLastVisiblePosition()>0){
                            ivToTop.setVisibility(View.VISIBLE);
                        }
                        if( listview.getFirstVisiblePosition() == 0 ){
                            ivToTop.setVisibility(View.GONE);
                        }
                        changeHeadView(lastVisibleItemPosition);
                        break;
                    default:
                        break;
                }
            }
        });

    }


}
