/*
 * Shows a device's switch history as a timeline grouped by calendar day, under a header showing
 * the date of the group at the top of the list. onResume creates a DevCommHistoryQueryHelper and
 * starts a query. On callback code 1242 the helper pulls results from the SDK, and
 * refreshHistoryListItemData rebuilds groupData and childData, which ListItemAdapter reads by
 * reference. Every group is expanded, so changeHeadView can map the first visible flat position to
 * a group by counting rows. The activity closes at creation if the device or its user cannot be
 * found.
 */
package com.galmevo.eplug;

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

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.EPlugHistoryItem;
import com.ixnezo.clib.Timer;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.DevCommHistoryQueryHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class EplugHistoryActivity extends BaseActivity {

    /**
     * Device handle from the "handle" extra; stays 0 when there are no extras.
     */
    private int handle;
    
    private ImageView ivToTop;
    private TextView tvHeadDay, tvHeadMouth, tvHeadWeek, tvHeadYear;
    private ExpandableListView exListView;
    private View emptyView;
    /**
     * Flat copy of the helper's histories, regrouped into groupData (one seconds timestamp per
     * day, taken from that day's first item) and childData (that day's items at the same index).
     */
    private List<EPlugHistoryItem> mHistoryLis = new ArrayList<EPlugHistoryItem>();
    private List<Integer> groupData = new ArrayList<Integer>();
    private List<List<EPlugHistoryItem>> childData = new ArrayList<List<EPlugHistoryItem>>();
    private ListItemAdapter listAdapter;
    private DevInfo devInfo;
    public DevCommHistoryQueryHelper devCommHistoryQueryHelper = null;
    /**
     * First visible flat list position, updated on every scroll and read when scrolling stops or
     * data reloads.
     */
    private int lastVisibleItemPosition = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getExtraData();
        setContentView(R.layout.activity_eplug_history);
        // Seeds the header with the current time in seconds until history arrives; this and
        // initList use views bound in initSubView.
        setHeadText((int) (System.currentTimeMillis() / 1000));
        initList();
        if (!refreshDevInfo()) {
            AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
            this.finish();
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // The helper is created once and kept across resumes; each resume restarts the query and
        // redraws from whatever histories the helper already holds.
        if (devCommHistoryQueryHelper == null)
            devCommHistoryQueryHelper = new DevCommHistoryQueryHelper(this, handle, isPhoneUser, EPlugHistoryItem.class);
        if (refreshDevInfo()) {
            if (devCommHistoryQueryHelper != null) {
                devCommHistoryQueryHelper.startQueryHistory();
                refreshHistoryListItemData();
            }
        }
    }
    
    private void getExtraData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            handle = bundle.getInt("handle");
        }
    }
    
    @Override
    protected void initSubView() {
        super.initSubView();

        setTitleVisibility(false);
        ivToTop = (ImageView) subFindViewById(R.id.iv_to_top);
        tvHeadDay = (TextView) subFindViewById(R.id.hr_headtv_day);
        tvHeadMouth = (TextView) subFindViewById(R.id.hr_headtv_mouth);
        tvHeadWeek = (TextView) subFindViewById(R.id.hr_headtv_week);
        tvHeadYear = (TextView) subFindViewById(R.id.hr_headtv_year);
        exListView = (ExpandableListView) subFindViewById(R.id.hr_list);
        emptyView = subFindViewById(R.id.lil_no_history);
        ((ImageView) subFindViewById(R.id.imgv_his_empty_icon)).setColorFilter(getResources().getColor(R.color.white_10), PorterDuff.Mode.SRC_IN);

        setBtnOnClick();
        setListTouchClick();
    }

    @Override
    protected void CallbackHandler(int code, int result, int arg2) {
        super.CallbackHandler(code, result, arg2);
        // Codes 1 to 4 and 11 go to the base checkStatus with the cached devInfo; 1241 restarts
        // the query, 1242 pulls the results and rebuilds the list, and 1298 shows a failure toast.
        switch (code) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 11:
                checkStatus(code, result, devInfo);
                break;
            case 1241:
                if (devCommHistoryQueryHelper != null)
                    devCommHistoryQueryHelper.startQueryHistory();
                break;
            case 1242:
                if (devCommHistoryQueryHelper != null) {
                    devCommHistoryQueryHelper.obtainHisFromSDK();
                    refreshHistoryListItemData();
                }
                break;
            case 1298:
                AlertToast.showAlert(this, getString(R.string.common_fail));
                break;
            default:
                break;
        }
    }
    
    private void setBtnOnClick() {
        ivToTop.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                // Position 0 is group 0's row, so the header shows the first group's date.
                exListView.setSelection(0);
                changeHeadView(0);
                ivToTop.setVisibility(View.INVISIBLE);
            }
        });
    }
    
    private void setListTouchClick() {
        exListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            
            @Override
            public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition,
                    long id) {
                // Returning true consumes group clicks, so the groups, all expanded on refresh,
                // stay expanded; changeHeadView's row counting depends on that.
                return true;
            }
        });
        exListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // The two checks run in order, so when the first visible row is 0 the
                        // button ends GONE even if the first check made it visible.
                        if (exListView.getLastVisiblePosition() > 0)
                            ivToTop.setVisibility(View.VISIBLE);
                        if (exListView.getFirstVisiblePosition() == 0)
                            ivToTop.setVisibility(View.GONE);
                        changeHeadView(lastVisibleItemPosition);
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        break;
                }
            }
            
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                // Only the first visible position is kept; the header uses it once scrolling goes
                // idle.
                lastVisibleItemPosition = firstVisibleItem;
            }
        });
    }
    
    /**
     * Maps a flat position to a group, counting one header row plus its children per group.
     * Example with child counts [3, 2]: group 0 spans positions 0 to 3 and group 1 spans 4 to 6,
     * so pos 5 gives group 1, and a pos past the end stops at the last group. With no groups the
     * header keeps its text.
     */
    private void changeHeadView(int pos) {
        if (groupData.size() == 0)
            return;
        int groupEnd = childData.get(0).size();
        int i = 0;
        for (i = 0; i < groupData.size(); i ++) {
            if (pos <= groupEnd)
                break;
            if (i + 1 >= childData.size())
                break;
            groupEnd += (childData.get(i + 1).size() + 1);
        }
        // Falls back to the first group if the loop ran through every group without breaking.
        if (i >= groupData.size())
            i = 0;
        setHeadText((int)groupData.get(i));
    }
    
    private void setHeadText(int time) {
        String day = Timer.getTime(time, "dd");
        String month = Timer.getTime(time, "MM");
        // The year pattern is yyyy followed by the localized rf_ds_year_none suffix.
        String year = Timer.getTime(time, "yyyy" + getString(R.string.rf_ds_year_none));
        String week = Timer.getTime(time, "E");
        tvHeadDay.setText(day);
        tvHeadMouth.setText(month);
        tvHeadYear.setText(year);
        tvHeadWeek.setText(week);
    }
    
    private void initList() {
        // The adapter holds the activity's own groupData and childData lists, so refreshes clear
        // and refill them in place instead of replacing them.
        listAdapter = new ListItemAdapter(getApplicationContext(), groupData, childData);
        exListView.setAdapter(listAdapter);
        exListView.setGroupIndicator(null);
        exListView.setDivider(null);
    }
    
    /**
     * Adapter for the day-grouped timeline: groups are day timestamps in seconds and children are
     * that day's EPlugHistoryItem rows, each drawn with connector lines above and below.
     */
    public static class ListItemAdapter extends BaseExpandableListAdapter {
        
        private List<Integer> groupData;
        private List<List<EPlugHistoryItem>> childData;
        private Context ctx;
        private SimpleDateFormat child_sdf;
        private SimpleDateFormat group_sdf_d;
        private SimpleDateFormat group_sdf_ym;

        /**
         * Leaves the context and date formats unset; initList uses the three-argument constructor
         * below.
         */
        public ListItemAdapter(List<Integer> group, List<List<EPlugHistoryItem>> child) {
            this.groupData = group;
            this.childData = child;
        }
        
        public ListItemAdapter(Context context, List<Integer> group, List<List<EPlugHistoryItem>> child) {
            this.ctx = context;
            this.groupData = group;
            this.childData = child;
            // Child rows show the time of day; group rows show the day number and a localized
            // year-month pattern.
            this.child_sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
            this.group_sdf_d = new SimpleDateFormat("dd", Locale.getDefault());
            this.group_sdf_ym = new SimpleDateFormat(context
                    .getString(R.string.rf_ds_year_month), Locale.getDefault());
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view,
                ViewGroup viewParent) {

            HistoryChildItemHolder holder;
            if (view == null) {
                holder = new HistoryChildItemHolder(viewParent);
                view = holder.view;
                view.setTag(holder);
            } 
            else {
                holder = (HistoryChildItemHolder) view.getTag();
            }
            
            // Connector lines: a lone item overall shows neither line, the very first item has no
            // top line, the last item of the last group has no bottom line, and every other item
            // shows both.
            if (1 == groupData.size() && !childData.isEmpty() && 1 == childData.get(0).size()) {
                holder.iconTop.setVisibility(View.INVISIBLE);
                holder.iconBottom.setVisibility(View.INVISIBLE);
            }
            else if(groupPosition == 0 && childPosition == 0) {
                holder.iconTop.setVisibility(View.INVISIBLE);
                holder.iconBottom.setVisibility(View.VISIBLE);
            } 
            else if(groupPosition == (groupData.size() - 1) 
                    && !childData.isEmpty()
                    && (childPosition == (childData.get(groupPosition).size() - 1))) {
                holder.iconTop.setVisibility(View.VISIBLE);
                holder.iconBottom.setVisibility(View.INVISIBLE);
            }
            else {
                holder.iconTop.setVisibility(View.VISIBLE);
                holder.iconBottom.setVisibility(View.VISIBLE);
            }
            
            EPlugHistoryItem item = childData.get(groupPosition).get(childPosition);
            // Items failing getValidData hide their bar; valid ones get an outline in
            // getItemUiData's colour, an on or off title, a state text and the time plus type
            // label.
            if (item != null && item.getValidData()) {
                holder.itemBar.setVisibility(View.VISIBLE);
                holder.rlBg.setBackgroundDrawable(buildRectangleDrawable(item.getItemUiData()));
                if (item.onoff)
                    holder.tvItemTitle.setText(ctx.getString(R.string.guard_title_on));
                else
                    holder.tvItemTitle.setText(ctx.getString(R.string.guard_title_off));
                // getDeviceStates and getDevCommTypeMsg return string resource ids, resolved here
                // through ctx.
                holder.tvItemDes.setText(ctx.getString(item.getDeviceStates()));
                holder.tvItemTime.setText(getItemTime(item.timestamp)
                        + " " + ctx.getString(EPlugHistoryItem.getDevCommTypeMsg(item.type)));
            } else {
                holder.itemBar.setVisibility(View.GONE);
            }
            
            return view;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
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
        public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewParent) {

            HistoryGroupItemHolder holder;
            if (view == null) {
                holder = new HistoryGroupItemHolder(viewParent);
                view = holder.view;
                view.setTag(holder);
            } 
            else {
                holder = (HistoryGroupItemHolder) view.getTag();
            }
            
            // The first group hides its date row; later groups show the day and year-month of the
            // group timestamp, turned from seconds into milliseconds with a long multiply.
            if (groupPosition == 0) {
                holder.liView.setVisibility(View.GONE);
            } else {
                holder.liView.setVisibility(View.VISIBLE);
                long date = groupData.get(groupPosition) * 1000L;
                Date d = new Date(date);
                String dString = group_sdf_d.format(d);
                String ymString = group_sdf_ym.format(d);
                holder.tvdItemDay.setText(dString);
                holder.tvdItemYm.setText(ymString);
            }
            
            return view;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }
        
        /**
         * Outline only: 15dp corners, a 1dp stroke in the item's colour and a fully transparent
         * fill.
         */
        private Drawable buildRectangleDrawable(int color) {
            GradientDrawable gd = new GradientDrawable();
            gd.setShape(GradientDrawable.RECTANGLE);
            gd.setCornerRadius(MyUtils.dip2px(ctx, 15));
            gd.setStroke(dip2px(ctx, 1), color);
            gd.setColor(Color.parseColor("#00000000"));
            return gd;
        }
        
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }
        
        /**
         * Rounds to the nearest pixel: at density 2.75, 1dp gives 1 × 2.75 + 0.5 = 3.25, truncated
         * to 3.
         */
        private int dip2px(Context context, float dipValue){ 
            final float scale = context.getResources().getDisplayMetrics().density; 
            return (int) (dipValue * scale + 0.5f); 
        }
        
        private String getItemTime(int time) {
            // Multiplying by 1000L keeps the product a long; in int arithmetic any seconds value
            // above 2,147,483 would overflow.
            Date date = new Date(time * 1000L);
            return child_sdf.format(date);
        }
    }
    
    /**
     * Caches the child row's subviews; made once per inflated row and stored in its tag, so
     * recycled rows skip the lookups.
     */
    private static class HistoryChildItemHolder {
        private View view;
        private View itemBar;
        private View iconTop;
        private View iconBottom;
        private View rlBg;
        private TextView tvItemTitle;
        private TextView tvItemDes;
        private TextView tvItemTime;
        
        HistoryChildItemHolder(ViewGroup viewParent) {
            Context ctx = viewParent.getContext();
            LayoutInflater inflater = LayoutInflater.from(ctx);
            view = inflater.inflate(R.layout.liststyle_gatelock_record_item_child, viewParent, false);
            itemBar = view.findViewById(R.id.hr_item_bar);
            iconTop = view.findViewById(R.id.hr_item_topline);
            iconBottom = view.findViewById(R.id.hr_item_bottomline);
            rlBg = view.findViewById(R.id.hr_title_rl);
            tvItemTitle = (TextView) view.findViewById(R.id.hr_item_title);
            tvItemDes = (TextView) view.findViewById(R.id.hr_item_dsp);
            tvItemTime = (TextView) view.findViewById(R.id.hr_item_time);
        }
    }

    /**
     * Same caching for group rows: the date row and its day and year-month labels.
     */
    private static class HistoryGroupItemHolder {
        private View view;
        private View liView;
        private TextView tvdItemDay;
        private TextView tvdItemYm;
        
        HistoryGroupItemHolder(ViewGroup viewParent) {
            Context ctx = viewParent.getContext();
            LayoutInflater inflater = LayoutInflater.from(ctx);
            view = inflater.inflate(R.layout.liststyle_gatelock_record_item_group, viewParent, false);
            liView = view.findViewById(R.id.hr_ditem_li);
            tvdItemDay = (TextView) view.findViewById(R.id.hr_ditem_day);
            tvdItemYm = (TextView) view.findViewById(R.id.hr_ditem_ym);
        }
    }
    
    /**
     * Phone users are looked up directly through CLib by handle, others through UserManager and
     * the user's master device. Returns true only when both user and device are found, and caches
     * devInfo for checkStatus; if the user is missing, devInfo keeps its previous value but false
     * is returned.
     */
    private boolean refreshDevInfo() {
        UserInfo user = null;
        if (isPhoneUser) {
            user = CLib.UserLookup(handle);
            devInfo = CLib.DevLookup(handle);
        }
        else {
            user = UserManager.sharedUserManager().findUserByHandle(handle);
            if(user != null)
                devInfo = user.getMasterDeviceInfo();
        }
        if (devInfo == null || user == null)
        {
            return false;
        }
        return true;
    }
    
    private void refreshHistoryListItemData() {
        // Rebuilds everything from the helper's current histories; with no helper the lists stay
        // empty and the empty view shows.
        mHistoryLis.clear();
        groupData.clear();
        childData.clear();
        List tList = null;
        if (devCommHistoryQueryHelper != null)
            tList = devCommHistoryQueryHelper.getAllHistories();
        else
            tList = null;
        if (tList != null)
            mHistoryLis.addAll(tList);
        
        addHistoryGroupInfo();

        emptyView.setVisibility(groupData.size() == 0 ? View.VISIBLE : View.GONE);
        
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
            if (!groupData.isEmpty() && groupData.size() > 0) {
                // Every group is expanded after each refresh because changeHeadView counts
                // positions as if all children were visible.
                for (int i = 0; i < groupData.size(); i ++) {
                    exListView.expandGroup(i);
                }
            }
        }
        // Re-applies the header for the last scroll position so it matches the rebuilt groups.
        changeHeadView(lastVisibleItemPosition);
        
    }
    
    /**
     * Splits mHistoryLis into day groups by comparing the yyyyMMdd keys of consecutive items, so
     * same-day items must be adjacent; a day that appears again later starts a new group. Items
     * with timestamp 0 or invalid data are skipped. Example: days A, A, B give groupData [first A
     * time, B time] and childData [[A, A], [B]].
     */
    private void addHistoryGroupInfo() {
        String date = "", d = "";
        List<EPlugHistoryItem> dayItems = new ArrayList<EPlugHistoryItem>();
        for (EPlugHistoryItem item : mHistoryLis) {
            if (item.timestamp == 0 || !item.getValidData()) {
                continue;
            }
            d = getDateType(item.timestamp);
            // The empty key marks the first kept item, which opens the first group; the check
            // below then adds it to that group.
            if (date.equals("")) {
                groupData.add(item.timestamp);
                date = d;
            }

            if (date.equals(d)) {
                dayItems.add(item);
            } else {
                groupData.add(item.timestamp);
                childData.add(dayItems);
                dayItems = new ArrayList<EPlugHistoryItem>();
                dayItems.add(item);
                date = d;
            }
        }
        // Closes the last group; with no kept items this still adds one empty list, leaving
        // childData one longer than the empty groupData.
        childData.add(dayItems);
    }
    
    private String getDateType(int time) {
        // Negative timestamps all get the key "00", so they fall into the same group.
        if (time < 0)
            return "00";
        return Timer.getTime(time, "yyyyMMdd");
    }
}
