/*
 * Shows the history records of one RF sensor device as a timeline grouped by date, with a pinned
 * header showing the date of the group currently at the top of the list. There are two data paths,
 * picked by the flags that initData reads from the device stats. On the new path, records come
 * from HistoryRecordAgent into mHistoryList. On the old path, valid entries of the device's
 * history array are merged with a list cached per serial number by CommHistoryUtils, and that
 * cache is written back in onStop. Either path fills groupData (one timestamp per date group) and
 * a parallel list of child lists, which ListItemAdapter reads directly. SDK callback events and
 * lifecycle methods start each rebuild.
 */
package com.galmevo.rf.sc;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommDetector;
import com.ixnezo.clib.CommDetectorHistory;
import com.ixnezo.clib.CommDetectorStat;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.Timer;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.CommHistoryUtils;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.history.HistoryRecordAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SensorHistoryActivity extends BaseActivity
{

    /**
     * Object handle taken from the intent extras. It is used to look up the device and to address
     * every agent and CLib call; it stays 0 when no extras were passed.
     */
    private int handle;
    private boolean isShowTitle;

    /**
     * devInfo, obj and historyList are reassigned on every initData call, so each refresh sees the
     * latest device state.
     */
    protected DevInfo devInfo;
    protected Obj obj;
    protected CommDetectorHistory[] historyList;

    private ExpandableListView listview;
    private TextView tvHeadMouth, tvHeadWeek, tvHeadDay, tvHeadYear;
    private ImageView ivToTop;
    private View headLine;
    /**
     * One entry per date group, holding the timestamp of that group's first record. It is
     * index-aligned with childData or newHischildData, whichever path is active. A negative value
     * makes the header and group row show the unsynchronized-time text instead of a date.
     */
    private List<Integer> groupData;
    private List<List<CommHistoryUtils.CommHistory>> childData;
    private List<List<RfCommHistoryItem>> newHischildData;
    /**
     * child_sdf formats row times as HH:mm:ss; the other two format group rows as day and
     * year-month, all in the default locale.
     */
    private SimpleDateFormat child_sdf, group_sdf_d, group_sdf_ym;
    private ListItemAdapter listAdapter;

    private CommHistoryUtils commHistory;
    private List<CommHistoryUtils.CommHistory> datalist;
    /**
     * Cached history loaded in onResume on the old path and merged after the device records on
     * each refresh.
     */
    private List<CommHistoryUtils.CommHistory> locallist = new ArrayList<CommHistoryUtils.CommHistory>();
    /**
     * First visible flat list position, updated on every scroll callback and used to pick the
     * group shown in the pinned header.
     */
    private int lastVisibleItemPosition = 0;
    /**
     * Timestamp sent with the device history query and saved with the cache. It is read from the
     * cache in onResume and replaced by the first sorted device record on each old-path refresh.
     */
    private int lastTime = 0;

    private Drawable violetDrawable, redDrawable, lightRedDrawable, blueDrawable, yellowDrawable, brownDrawable, greenDrawable, blackDrawable, pinkDrawable;

    /**
     * Drawable, title and description for one timeline row; all three stay null when getItemUiData
     * matches no case.
     */
    public static class HistoryUiData {
        String title;
        String desc;
        Drawable draw;
    }

    /**
     * If either flag is set, the new path is used throughout this class. Both are set in initData
     * only when the device stat object is present.
     */
    private boolean isSupportNewHistory = false;
    private boolean isSupportV2History = false;//是否支持macbee2.0

    private List<RfCommHistoryItem> mHistoryList = new ArrayList<RfCommHistoryItem>();

    /**
     * Dispatches SDK events: events 4 and 1286/1291 rebuild the list for their own path, and 1285
     * asks the agent to start a history query. Events 1, 2, 3 and 11 re-resolve the object before
     * checkStatus, and 1298 shows a failure toast.
     */
    @Override
    protected void CallbackHandler(int event, int handle, int para) {
        Log.CLib.i(String.format("--history--Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d", event, handle, para));
        super.CallbackHandler(event, handle, para);
        switch (event) {
            case 4: {
                // The old-path rebuild is skipped when the new path is active, so the agent-based
                // lists are not replaced by the device array.
                if (!isSupportNewHistory && !isSupportV2History) {
                    refreshListItemData();
                }
                break;
            }
            case 1286:
            case 1291:{
                // The rebuild runs only when the agent reports that it obtained history for this
                // handle.
                if (HistoryRecordAgent.getInstance().obtainHisFromSDK(this.handle)) {
                    refreshNewHistoryListItemData();
                }
                break;
            }
            case 1:
            case 2:
            case 3:
            case 11: {
                initData();
                checkStatus(event, handle, devInfo);
                break;
            }
            case 1298: {
                AlertToast.showAlert(SensorHistoryActivity.this, getString(R.string.common_fail));
                break;
            }
            case 1285: {
                HistoryRecordAgent.getInstance().startQueryHistory(this.handle);
                break;
            }

        }
    }

    /**
     * getExtraData must run before initData, because initData looks up the object by handle.
     * setDefaultHead writes to header views that initSubView looks up, so it has to come after the
     * content view is in place.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getExtraData();
        initData();
        child_sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        group_sdf_d = new SimpleDateFormat("dd", Locale.getDefault());
        group_sdf_ym = new SimpleDateFormat(
                getString(R.string.rf_ds_year_month), Locale.getDefault());

        commHistory = new CommHistoryUtils(this);
        datalist = new ArrayList<CommHistoryUtils.CommHistory>();

        setContentView(R.layout.page_gatelock_hisrec);

        if (isShowTitle) {
            setTitle(getString(R.string.title_hisrec));
            this.setTitleVisibility(true);
        } else {
            this.setTitleVisibility(false);
        }

        setDefaultHead();
    }

    /**
     * With no extras, handle stays 0 and the title stays hidden.
     */
    private void getExtraData() {
        Bundle b = this.getIntent().getExtras();
        if (b != null) {
            handle = b.getInt("handle");
            isShowTitle = b.getBoolean("isShowTitle");
        }
    }

    /**
     * Returns true only for a Slave with rfdev private data whose type matches one of the listed
     * detector kinds. In that case it also loads historyList and the path flags. In every other
     * case it returns false, and refreshListItemData then does nothing. devInfo is still set for
     * any object that has dev_info.
     */
    protected boolean initData()
    {
        obj = UserManager.getObjByHandle(handle, isPhoneUser);
        if (obj == null || obj.dev_info == null)
        {
            return false;
        }
        devInfo = obj.dev_info;
        if (obj instanceof Slave) {
            Slave slave = (Slave) obj;
            if (slave != null && slave.rfdev != null && slave.rfdev.dev_priv_data != null) {
                // Matches the IJ_RFGW device type with the QSJC extension type, or any of the
                // other listed extension types regardless of device type.
                if ((slave.dev_type == Slave.IJ_RFGW && slave.ext_type == Slave.RF_EXT_TYPE_QSJC) || slave.ext_type == Slave.RF_EXT_TYPE_GAS
                        || slave.ext_type == Slave.RF_EXT_TYPE_HMCO || slave.ext_type == Slave.RF_EXT_TYPE_WUAN_CO || slave.ext_type == Slave.RF_EXT_TYPE_HMYW || slave.ext_type == Slave.RF_EXT_TYPE_HMQJ) {
                    historyList = ((CommDetector) slave.rfdev.dev_priv_data).his;

                    CommDetectorStat stat = ((CommDetector) slave.rfdev.dev_priv_data).stat;
                    // When stat is null, the flags keep whatever values they had before, so the
                    // path does not change.
                    if (stat != null) {
                        isSupportNewHistory = stat.is_support_new_history;
                        isSupportV2History = slave.rfdev.is_support_macbee_v20;
                    }

                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Loads the row drawables that getItemUiData hands out, finds the header views, creates the
     * three group and child lists and binds the adapter. The click and scroll handlers are then
     * attached, and the empty-state icon is tinted.
     */
    @Override
    protected void initSubView()
    {
        super.initSubView();
        violetDrawable = this.getResources().getDrawable(R.drawable.shape_circle_hollow_violet_color);
        redDrawable = this.getResources().getDrawable(R.drawable.shape_circle_hollow_red_color);
        blueDrawable = this.getResources().getDrawable(R.drawable.shape_circle_hollow_blue_color);
        lightRedDrawable = this.getResources().getDrawable(R.drawable.shape_circle_hollow_lightred_color);
        yellowDrawable = this.getResources().getDrawable(R.drawable.shape_circle_hollow_yellow_color);
        brownDrawable = this.getResources().getDrawable(R.drawable.shape_circle_hollow_brown_color);
        greenDrawable = this.getResources().getDrawable(R.drawable.shape_circle_hollow_green_color);
        blackDrawable = this.getResources().getDrawable(R.drawable.shape_circle_hollow_black_color);
        pinkDrawable = this.getResources().getDrawable(R.drawable.shape_circle_hollow_pink_color);

        tvHeadDay = (TextView) subFindViewById(R.id.hr_headtv_day);
        tvHeadMouth = (TextView) subFindViewById(R.id.hr_headtv_mouth);
        tvHeadWeek = (TextView) subFindViewById(R.id.hr_headtv_week);
        tvHeadYear = (TextView) subFindViewById(R.id.hr_headtv_year);
        ivToTop = (ImageView) subFindViewById(R.id.iv_to_top);
        headLine = subFindViewById(R.id.hr_headview);

        // The lists are created here, before the adapter is set, because the adapter reads them as
        // soon as the list asks for counts.
        groupData = new ArrayList<Integer>();
        childData = new ArrayList<List<CommHistoryUtils.CommHistory>>();
        newHischildData = new ArrayList<List<RfCommHistoryItem>>();

        listview = (ExpandableListView) subFindViewById(R.id.hr_list);
        listAdapter = new ListItemAdapter();
        listview.setAdapter(listAdapter);
        // Removing the indicator and dividers leaves the timeline lines drawn by the row layouts
        // as the only separators.
        listview.setGroupIndicator(null);
        listview.setDivider(null);

        setBtnOnClick();
        setListTouchClick();

        final ImageView imgvEmpty = (ImageView) subFindViewById(R.id.imgv_his_empty_icon);
        imgvEmpty.setColorFilter(getResources().getColor(R.color.white_10), PorterDuff.Mode.SRC_IN);
    }

    /**
     * With no object, only an offline toast is shown. The new path tells the agent the page is
     * open and rebuilds from its histories. The old path reloads the cache, asks the device for
     * records using the cached lastTime, and shows the merged list right away without waiting for
     * the reply.
     */
    @Override
    protected void onResume()
    {
        super.onResume();

        if (this.obj == null) {
            AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
        } else if (isSupportNewHistory || isSupportV2History) {
            HistoryRecordAgent.getInstance().setLeaveHistoryPage(this.handle, false);
            refreshNewHistoryListItemData();
        } else {//使用旧的历史记录
            // When commHistory is null, the cleared list stays empty and lastTime keeps its
            // current value.
            locallist.clear();
            if (commHistory != null) {
                this.lastTime = commHistory.getHistoryLastTime(obj.sn);
                locallist = commHistory.getHistoryJsonData(obj.sn);
            }
            Log.Activity.e("read localList.size = " + locallist.size() + " ,lastTime = "
                    + lastTime);

            CLib.ClRFDevQueryHistory(handle, lastTime);
            refreshListItemData();
        }
    }

    /**
     * Mirrors onResume by telling the agent the page has been left; this only happens on the new
     * path.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        if (this.obj != null && (isSupportNewHistory || isSupportV2History)) {
            HistoryRecordAgent.getInstance().setLeaveHistoryPage(this.handle, true);
        }
    }

    /**
     * Saves the first 200 entries of the merged list at most. For example, with 350 entries,
     * indices 0 to 199 are written, together with lastTime. Nothing is saved when datalist is
     * empty, so an empty view never overwrites an existing cache.
     */
    @Override
    protected void onStop()
    {
        super.onStop();
        if (commHistory != null && !datalist.isEmpty() && obj != null) {
            if (datalist.size() >= 200)
                commHistory.saveHistoryToJSON(obj.sn, datalist.subList(0, 200));
            else
                commHistory.saveHistoryToJSON(obj.sn, datalist);
            commHistory.saveLastTimeToJSON(obj.sn, lastTime);
            Log.Activity.e("save datalist.size = " + datalist.size() + " ,last_time = "
                    + lastTime);
        }
    }

    /**
     * Clears all three new-path lists, copies every history the agent holds for this handle,
     * regroups them by date and refreshes the adapter. It then expands each group and updates the
     * header for the current scroll position.
     */
    private void refreshNewHistoryListItemData() {
        mHistoryList.clear();
        groupData.clear();
        newHischildData.clear();
        mHistoryList.addAll(HistoryRecordAgent.getInstance().getAllHistories(handle));
        addNewHistoryGroupInfo();
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
            // Groups are expanded after the adapter is notified, so the new group count applies.
            // Group clicks are consumed, so they stay expanded.
            for (int i = 0; !groupData.isEmpty() && i < groupData.size(); ++i) {
                listview.expandGroup(i);
            }
        }
        changeHeadView(this.lastVisibleItemPosition);
    }



    /**
     * Re-runs initData to pick up the device's current history array, then rebuilds datalist from
     * its valid entries. The local cache is merged in before the list is regrouped by date and the
     * header is updated.
     */
    private void refreshListItemData() {
        if (initData() && obj != null) {
            datalist.clear();
            groupData.clear();
            childData.clear();
            if (historyList != null) {
                for (CommDetectorHistory histmp : historyList) {
                    if (histmp.is_valid) {
                        datalist.add(new CommHistoryUtils.CommHistory(histmp));
                    }
                }
            }
            if (datalist.size() > 0) {
                // Collections.sort is stable, so reversing first flips the relative order of
                // entries that compare equal under CommHistory's natural ordering.
                Collections.reverse(datalist);
                Collections.sort(datalist);

                // lastTime is taken from the first sorted device record before the merge, so
                // cached entries never change it.
                this.lastTime = datalist.get(0).time_stamp;
            }

            // The two loops below only build debug log dumps of the device and cached timestamps.
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < datalist.size(); i++) {
                buffer.append(i + " " + datalist.get(i).time_stamp + "\n");
            }
            Log.Activity.d("\n############datalist##############\n" + buffer
                    + "##########################");

            StringBuffer bufferlocal = new StringBuffer();
            for (int i = 0; i < locallist.size(); i++) {
                bufferlocal.append(i + " " + locallist.get(i).time_stamp + "\n");
            }
            Log.Activity.d("\n############locallist##############\n" + bufferlocal
                    + "##########################");

            // Appends the cached entries to datalist in place, so onStop later saves the merged
            // list.
            combineHistoryList(locallist, datalist);

            addGroupInfo();
            if (null != listAdapter) {
                listAdapter.notifyDataSetChanged();
                for (int i = 0; i < groupData.size(); ++i) {
                    listview.expandGroup(i);
                }
            }
            changeHeadView(this.lastVisibleItemPosition);
        }
    }

    /**
     * Splits mHistoryList into groups of consecutive entries with the same calendar date string. A
     * new group starts whenever that string changes, so the input order decides the grouping.
     * Entries with timestamp 0, or rejected by SensorTab.isValidHisInfo, are skipped.
     */
    private void addNewHistoryGroupInfo() {
        // The empty preDate marks that no group exists yet, so the first accepted record opens
        // group 0.
        String preDate = "";
        String date = "";
        List<RfCommHistoryItem> itemList = new ArrayList<RfCommHistoryItem>();
        for (RfCommHistoryItem info : mHistoryList) {
            //跳过时间戳为0的无效数据
            if (info.timestamp == 0) {
                continue;
            }

            if (!SensorTab.isValidHisInfo(info)) {
                continue;
            }
            // Negative timestamps map to "00", so consecutive negative records share one group
            // whose negative key shows as unsynchronized.
            date = getDateType(info.timestamp);
            if (preDate.equals("")) {
                groupData.add(info.timestamp);
                preDate = date;
            }
            if (preDate.equals(date)) {
                itemList.add(info);
            } else {
                groupData.add(info.timestamp);
                newHischildData.add(itemList);
                itemList = new ArrayList<RfCommHistoryItem>();
                itemList.add(info);
                preDate = date;
            }

        }
        // The last open list is appended after the loop, so with valid records both lists have the
        // same size. For example, records dated A, A, B give groupData [A1, B] and children [[A1,
        // A2], [B]]. With no valid record, groupData stays empty while one empty child list is
        // added, and getGroupCount reports 0.
        newHischildData.add(itemList);
    }

    /***
     * 将历史记录信息加入到对应的日期下
     */
    private void addGroupInfo() {
        // Same grouping as the new path, but applied to datalist: dates come straight from
        // Timer.getTime, and zero timestamps are not skipped.
        String preDate = "";
        String date = "";
        List<CommHistoryUtils.CommHistory> itemList = new ArrayList<CommHistoryUtils.CommHistory>();
        for (CommHistoryUtils.CommHistory info : datalist) {

            if (!SensorTab.isValidHisInfo(info)) {
                continue;
            }
            date = Timer.getTime(info.time_stamp, "yyyyMMdd");
            if (preDate.equals("")) {
                groupData.add(info.time_stamp);
                preDate = date;
            }
            if (preDate.equals(date)) {
                itemList.add(info);
            } else {
                groupData.add(info.time_stamp);
                childData.add(itemList);
                itemList = new ArrayList<CommHistoryUtils.CommHistory>();
                itemList.add(info);
                preDate = date;
            }
        }
        childData.add(itemList);
    }

    /***
     * 将历史信息合并
     *
     * @param localList
     * @param netList
     */
    public static void combineHistoryList(List<CommHistoryUtils.CommHistory> localList, List<CommHistoryUtils.CommHistory> netList) {
        if (localList == null || localList.isEmpty()) {
            return;
        }
        if (netList == null) {
            netList = new ArrayList<CommHistoryUtils.CommHistory>();
        }
        if (netList.isEmpty()) {
            netList.addAll(localList);
            return;
        }
        // Compares the boundary timestamps to decide whether local can simply be appended without
        // searching for an overlap.
        int netLastTime = netList.get(netList.size() - 1).time_stamp;
        int localFirstTime = localList.get(0).time_stamp;
        if (localFirstTime < netLastTime) {
            netList.addAll(localList);
            return;
        }

        int localSize = localList.size();
        int netSize = netList.size();

        CommHistoryUtils.CommHistory localInfo = localList.get(0);
        boolean isAdd = true;
        // Example: net A, B, C and local B, C, D, E, where the entries compare equal. The match at
        // i=1 checks C against C and stops when i+j reaches 3, so j=2 and D, E are appended. On a
        // mismatch, isAdd is reset and the search moves to the next net position.
        for (int i = 0; i < netSize; i++) {
            if (localInfo.equals(netList.get(i))) {
                int j = 1;
                for (; i + j < netSize && j < localSize; j++) {
                    if (!localList.get(j).equals(netList.get(i + j))) {
                        isAdd = false;
                        break;
                    }
                }
                if (isAdd) {
                    netList.addAll(localList.subList(j, localSize));
                    return;
                } else {
                    isAdd = true;
                }
            }
        }
        // No overlapping run was found, so every cached entry is appended after the net entries.
        netList.addAll(localList);
    }

    /***
     * 通过时间戳获取String类型日期
     *
     * @param time
     * @return
     */
    private String getDateType(int time) {
        String str;
        if (time < 0) {
            str = "00";
        } else {
            str = Timer.getTime(time, "yyyyMMdd");
        }
        return str;
    }

    /**
     * Fills the header with today's date until list data arrives. The current millisecond time is
     * reduced to int seconds to match what Timer.getTime takes here.
     */
    private void setDefaultHead() {
        long time = System.currentTimeMillis();
        int timeInt = (int) (time / 1000);
        String day = Timer.getTime(timeInt, "dd");
        String month = Timer.getTime(timeInt, "MM");
        String year = Timer.getTime(timeInt, "yyyy" + getString(R.string.rf_ds_year_none));
        String week = Timer.getTime(timeInt, "E");

        tvHeadDay.setText(day);
        tvHeadMouth.setText(month);
        tvHeadYear.setText(year);
        tvHeadWeek.setText(week);
    }

    /**
     * Maps a flat list position to a group index, where each group uses one header row plus its
     * child rows. Example: groups with 3 and 2 children occupy rows 0 to 3 and 4 to 6. count
     * starts at 3, so position 4 fails, count grows by 1+2 to 6, and group 1 is chosen. The header
     * then shows that group's date, or the unsynchronized text for a negative key.
     */
    private void changeHeadView(int firstview) {
        int curSite = firstview;
        int count = 0;
        int index = 0;
        // With no groups, the header keeps whatever it shows, such as today's date from
        // setDefaultHead.
        if (0 == groupData.size()) {
            return;
        }
        // 根据位置算出，当前点击位置的数据是哪一组
        if (isSupportNewHistory || isSupportV2History) {
            count = newHischildData.get(0).size();
        } else {
            count = childData.get(0).size();
        }
        for (int i = 0; i < groupData.size(); i++) {
            if (isSupportNewHistory || isSupportV2History) {
                if (curSite <= count
                        || i + 1 >= newHischildData.size()) {
                    index = i;
                    break;
                }
                count += 1 + newHischildData.get(i + 1).size();
            } else {
                if (curSite <= count) {
                    index = i;
                    break;
                }
                count += 1 + childData.get(i + 1).size();
            }
        }
        // A negative group key hides the day, year and divider and swaps the text sizes, so the
        // two remaining views show the device and unsynchronized labels.
        if (groupData.get(index) < 0) {
            headLine.setVisibility(View.GONE);
            tvHeadDay.setVisibility(View.GONE);
            tvHeadYear.setVisibility(View.GONE);
            tvHeadMouth.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tvHeadWeek.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            tvHeadMouth.setText(getString(R.string.lock_device));
            tvHeadWeek.setText(getString(R.string.lock_time_unsynchronous));
        } else {
            headLine.setVisibility(View.VISIBLE);
            tvHeadDay.setVisibility(View.VISIBLE);
            tvHeadYear.setVisibility(View.VISIBLE);
            tvHeadMouth.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            tvHeadWeek.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);

            String day = Timer.getTime(groupData.get(index).intValue(), "dd");
            String month = Timer.getTime(groupData.get(index).intValue(), "MM");
            String year = Timer.getTime(groupData.get(index).intValue(), "yyyy"
                    + getString(R.string.rf_ds_year_none));
            String week = Timer.getTime(groupData.get(index).intValue(), "E");
            tvHeadDay.setText(day);
            tvHeadMouth.setText(month);
            tvHeadYear.setText(year);
            tvHeadWeek.setText(week);
        }
    }

    /**
     * Returning true from the group click handler consumes the click, so groups cannot be
     * collapsed. The scroll listener records the first visible position and only acts when
     * scrolling stops.
     */
    private void setListTouchClick() {
        listview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // The two checks run in this order, so at the very top the to-top button
                        // ends up hidden even when more rows are visible.
                        int lastItem = listview.getLastVisiblePosition();
                        if (lastItem > 0) {
                            ivToTop.setVisibility(View.VISIBLE);
                        }
                        int firItem = listview.getFirstVisiblePosition();
                        if (firItem == 0) {
                            ivToTop.setVisibility(View.GONE);
                        }
                        changeHeadView(lastVisibleItemPosition);

                        break;

                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                lastVisibleItemPosition = firstVisibleItem;

            }
        });
    }

    /**
     * Jumps to the top, resets the header to group 0 directly instead of waiting for a scroll
     * event, and hides the button.
     */
    private void setBtnOnClick() {
        ivToTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listview.setSelection(0);
                changeHeadView(0);
                ivToTop.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Reads groupData and whichever child list the path flags select. getChild returns null,
     * because rows are built from the lists directly.
     */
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
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                                 View convertView, ViewGroup parent) {
            // Reuses the holder stored in the recycled view's tag, so a view is inflated only when
            // none can be recycled.
            OperChildItemHodler operChildItemHodler;
            if (convertView != null) {
                operChildItemHodler = (OperChildItemHodler) convertView.getTag();
            } else {
                operChildItemHodler = new OperChildItemHodler(parent);
                convertView = operChildItemHodler.view;
                convertView.setTag(operChildItemHodler);
            }
            // Sets the timeline connector lines. With a single row in total, both are hidden. The
            // first child of the first group has no top line, the last child of the last group has
            // no bottom line, and every other row shows both.
            if (1 == groupData.size()
                    && ((!childData.isEmpty() && childData.get(0).size() == 1)
                    || (!newHischildData.isEmpty() && newHischildData.get(0).size() == 1))) {
                operChildItemHodler.iconTop.setVisibility(View.INVISIBLE);
                operChildItemHodler.iconBottom.setVisibility(View.INVISIBLE);
            } else if (groupPosition == 0 && childPosition == 0) {
                operChildItemHodler.iconTop.setVisibility(View.INVISIBLE);
                operChildItemHodler.iconBottom.setVisibility(View.VISIBLE);
            } else if (groupPosition == groupData.size() - 1
                    && (
                    (!newHischildData.isEmpty() && childPosition == newHischildData.get(groupPosition).size() - 1)
                            || (!childData.isEmpty() && childPosition == childData.get(groupPosition).size() - 1)
            )
                    ) {
                operChildItemHodler.iconTop.setVisibility(View.VISIBLE);
                operChildItemHodler.iconBottom.setVisibility(View.INVISIBLE);
            } else {
                operChildItemHodler.iconTop.setVisibility(View.VISIBLE);
                operChildItemHodler.iconBottom.setVisibility(View.VISIBLE);
            }

            if (isSupportNewHistory || isSupportV2History) {
                RfCommHistoryItem histItem = newHischildData.get(groupPosition).get(childPosition);
                HistoryUiData uiData = getItemUiData(histItem);
                int timeStamp = histItem.timestamp;

                operChildItemHodler.rlbg.setBackgroundDrawable(uiData.draw);
                operChildItemHodler.tvItemTitle.setText(uiData.title);
                operChildItemHodler.tvItemDes.setText(uiData.desc);
                // On the new path, a negative timestamp hides the time and disables the row
                // background; the old path always shows the time.
                if (timeStamp < 0) {
                    operChildItemHodler.tvItemTime.setVisibility(View.GONE);
                    operChildItemHodler.rlbg.setEnabled(false);
                } else {
                    operChildItemHodler.tvItemTime.setVisibility(View.VISIBLE);
                    operChildItemHodler.tvItemTime.setText(getItemTime(timeStamp));
                    operChildItemHodler.rlbg.setEnabled(true);
                }
            } else {
                CommHistoryUtils.CommHistory histItem = childData.get(groupPosition).get(childPosition);
                HistoryUiData uiData = getItemUiData(histItem);
                int timeStamp = histItem.time_stamp;
                operChildItemHodler.rlbg.setBackgroundDrawable(uiData.draw);
                operChildItemHodler.tvItemTitle.setText(uiData.title);
                operChildItemHodler.tvItemDes.setText(uiData.desc);
                operChildItemHodler.tvItemTime.setText(getItemTime(timeStamp));
            }
            return convertView;
        }

        /**
         * The count comes from the same child list that getChildView indexes, so both must follow
         * the same flags.
         */
        @Override
        public int getChildrenCount(int groupPosition) {
            if (isSupportNewHistory || isSupportV2History) {
                return newHischildData.get(groupPosition).size();
            }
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

        /**
         * Group 0 hides its liview entirely, so its date appears only in the head views that
         * changeHeadView fills. Other groups show either a date or the unsynchronized label.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                                 ViewGroup parent) {
            OperGroupItemHodler itemView;
            if (convertView != null) {
                itemView = (OperGroupItemHodler) convertView.getTag();
            } else {
                itemView = new OperGroupItemHodler(parent);
                convertView = itemView.view;
                convertView.setTag(itemView);
            }

            if (groupPosition == 0) {
                itemView.liview.setVisibility(View.GONE);
            } else {
                itemView.liview.setVisibility(View.VISIBLE);
                // The 1000L multiplier makes the product a long; for example, 1,700,000,000
                // seconds times 1000 would overflow an int. Negative keys stay negative and select
                // the unsynchronized style.
                long time = groupData.get(groupPosition) * 1000L;
                if (time < 0) {
                    itemView.llBackgroud.setBackgroundResource(R.drawable.shape_rect_bule);
                    String dItemDay = getString(R.string.lock_time_unsynchronous);
                    itemView.tvdItemYm.setVisibility(View.GONE);
                    itemView.tvdItemDay.setTextColor(getResources().getColor(R.color.background_grayer));
                    itemView.tvdItemDay.setText(dItemDay);
                } else {
                    itemView.llBackgroud.setBackgroundResource(R.drawable.shape_rect_white);
                    itemView.tvdItemYm.setVisibility(View.VISIBLE);
                    itemView.tvdItemDay.setTextColor(getResources().getColor(R.color.main_color));
                    String dItemDay = group_sdf_d.format(new Date(time));
                    String dItemYm = group_sdf_ym.format(new Date(time));
                    itemView.tvdItemDay.setText(dItemDay);
                    itemView.tvdItemYm.setText(dItemYm);
                }
            }
            return convertView;
        }



        /**
         * Ids are plain positions that shift whenever the lists are rebuilt, so they are reported
         * as unstable.
         */
        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }

        /**
         * After the normal notification, shows the no-history view when there are no groups and
         * hides it otherwise. If the layout lacks that view, it logs an error and returns.
         */
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            View view = findViewById(R.id.lil_no_history);
            if (view == null) {
                Log.Activity.e("page_gatelock_hisrec.xml can not find view id=lil_no_history");
                return;
            }
            if (getGroupCount() == 0) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    // ===============================持有者

    private class OperChildItemHodler {
        /**
         * View references for one child row, looked up once at inflation.
         */
        private View view;
        private View iconTop;
        private View iconBottom;
        private View rlbg;
        private TextView tvItemTitle;
        private TextView tvItemDes;
        private TextView tvItemTime;

        public OperChildItemHodler(ViewGroup parent) {
            view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.liststyle_gatelock_record_item_child, parent, false);
            iconTop = subFindViewById(R.id.hr_item_topline, view);
            iconBottom = subFindViewById(R.id.hr_item_bottomline, view);
            rlbg = subFindViewById(R.id.hr_title_rl, view);
            tvItemTitle = (TextView) subFindViewById(R.id.hr_item_title, view);
            tvItemDes = (TextView) subFindViewById(R.id.hr_item_dsp, view);
            tvItemTime = (TextView) subFindViewById(R.id.hr_item_time, view);
        }

    }

    /**
     * View references for one group row, looked up once at inflation.
     */
    private class OperGroupItemHodler {
        private View view, liview;
        private LinearLayout llBackgroud;
        private TextView tvdItemDay, tvdItemYm;

        public OperGroupItemHodler(ViewGroup parent) {
            view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.liststyle_gatelock_record_item_group, parent, false);
            liview = subFindViewById(R.id.hr_ditem_li, view);
            tvdItemDay = (TextView) subFindViewById(R.id.hr_ditem_day, view);
            tvdItemYm = (TextView) subFindViewById(R.id.hr_ditem_ym, view);
            llBackgroud = (LinearLayout) subFindViewById(R.id.ll_history_item_bg, view);
        }

    }
    /**
     * Maps the old record's info_type 0, 1 and 2 to the status, power and pause styles, picked by
     * value 0 or 1. Any other type, or a value other than 0 or 1, leaves all three fields null.
     */
    protected HistoryUiData getItemUiData(CommHistoryUtils.CommHistory histRecItem) {
        HistoryUiData uiData = new HistoryUiData();
        switch (histRecItem.info_type) {
            case 0:
                if (histRecItem.value == 0) {
                    uiData.draw = pinkDrawable;
                    uiData.title = getString(R.string.guard_title_safe);
                    uiData.desc = getString(R.string.guard_desp_safe);
                } else if (histRecItem.value == 1) {
                    uiData.draw = redDrawable;
                    uiData.title = getString(R.string.guard_title_alarm);
                    uiData.desc = getString(R.string.guard_desp_alarm);
                }
                break;
            case 1:
                if (histRecItem.value == 1) {
                    uiData.draw = greenDrawable;
                    uiData.title = getString(R.string.guard_title_low_power);
                    uiData.desc = getString(R.string.guard_desp_low_power);
                } else if (histRecItem.value == 0) {
                    uiData.draw = yellowDrawable;
                    uiData.title = getString(R.string.guard_title_normal_power);
                    uiData.desc = getString(R.string.guard_desp_normal_power);
                }
                break;
            case 2:
                if (histRecItem.value == 1) {
                    uiData.draw = violetDrawable;
                    uiData.title = getString(R.string.guard_title_pause);
                    uiData.desc = getString(R.string.guard_desp_pause);
                } else if (histRecItem.value == 0) {
                    uiData.draw = blueDrawable;
                    uiData.title = getString(R.string.guard_title_pause_canel);
                    uiData.desc = getString(R.string.guard_desp_pause_canel);
                }
                break;
            default:
                break;
        }
        return uiData;
    }

    /**
     * Maps the new record's type 0, 3 and 1 to the same styles as the old overload. Here any value
     * other than the one tested falls into the else branch, so type 0 with value 2 shows as alarm;
     * other types leave the fields null.
     */
    protected HistoryUiData getItemUiData(RfCommHistoryItem histRecItem) {
        HistoryUiData uiData = new HistoryUiData();
        switch (histRecItem.type) {
            case 0:
                if (histRecItem.value == 0) {
                    uiData.draw = pinkDrawable;
                    uiData.title = getString(R.string.guard_title_safe);
                    uiData.desc = getString(R.string.guard_desp_safe);
                } else {
                    uiData.draw = redDrawable;
                    uiData.title = getString(R.string.guard_title_alarm);
                    uiData.desc = getString(R.string.guard_desp_alarm);
                }
                break;
            case 3:
                if (histRecItem.value == 1) {
                    uiData.draw = greenDrawable;
                    uiData.title = getString(R.string.guard_title_low_power);
                    uiData.desc = getString(R.string.guard_desp_low_power);
                } else {
                    uiData.draw = yellowDrawable;
                    uiData.title = getString(R.string.guard_title_normal_power);
                    uiData.desc = getString(R.string.guard_desp_normal_power);
                }
                break;
            case 1:
                if (histRecItem.value == 1) {
                    uiData.draw = violetDrawable;
                    uiData.title = getString(R.string.guard_title_pause);
                    uiData.desc = getString(R.string.guard_desp_pause);

                } else {
                    uiData.draw = blueDrawable;
                    uiData.title = getString(R.string.guard_title_pause_canel);
                    uiData.desc = getString(R.string.guard_desp_pause_canel);

                }
                break;
            default:
                break;
        }
        return uiData;
    }

    /**
     * Converts seconds to milliseconds with a long multiplier to avoid int overflow, then formats
     * the result as HH:mm:ss in the default locale.
     */
    protected String getItemTime(int timestampSeconds) {
        long timestamp = Long.valueOf(timestampSeconds * 1000L);
        Date date = new Date(timestamp);
        return String.valueOf(child_sdf.format(date));
    }
}
