/*
 * Shows the event history of a door-magnet RF device as an expandable list grouped by calendar
 * day, with a fixed header above the list that follows the scroll position. Two data paths feed
 * one adapter. For devices without the new or v2 history flags, records come from the device
 * info's history array, are merged with a locally saved copy, and are saved back on pause.
 * Otherwise records come from HistoryRecordAgent, driven by SDK callbacks. Both paths rebuild
 * groupData (one timestamp per day) together with a parallel list of child lists, and the two
 * flags decide which child list the adapter, header and rows read.
 */
package com.galmevo.rf.magnetic;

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
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDoorHistoryInfo;
import com.ixnezo.clib.RFDoorMagnetInfo;
import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.Timer;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.history.HistoryRecordAgent;
import com.galmevo.rf.lock.DoorHistoryLocalUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 磁保产品的历史页面
 *
 */
public class MagneticHistoryActivity extends BaseActivity
{

	/**
	 * Device object handle read from the intent extras; used for every device lookup, history
	 * query and HistoryRecordAgent call on this page.
	 */
	private int handle;
	private boolean isShowTitle; // 是否显示标题栏
	private View headLine;
	/**
	 * Records loaded from local storage in onResume and passed together with datalist to
	 * combineHistoryList.
	 */
	private List<RFDoorHistoryInfo> locallist = new ArrayList<>();
	/**
	 * Old-protocol records kept after filtering and reversed so that entry 0 supplies lastTime;
	 * then grouped by addGroupInfo and saved on pause.
	 */
	private List<RFDoorHistoryInfo> datalist = new ArrayList<>();
	private ImageView ivToTop;
	/**
	 * Index of the first visible row in the flattened list, with group headers and children
	 * counted together; set by onScroll and read by changeHeadView.
	 */
	private int lastVisibleItemPosition = 0;
	private Drawable lightRedDrawable;
	private Drawable blueDrawable;
	private Drawable violetDrawable;
	private Drawable redDrawable;
	private Drawable blackDrawable;
	private Drawable yellowDrawable;
	private Drawable brownDrawable;
	private Drawable greenDrawable;
	private Drawable orangeDrawable;
	/**
	 * child_sdf formats a record's time of day; the two group formats give the day number and the
	 * year-month text on each group row.
	 */
	private SimpleDateFormat child_sdf;
	private SimpleDateFormat group_sdf_d;
	private SimpleDateFormat group_sdf_ym;
	private TextView tvHeadDay;
	private TextView tvHeadYear, tvHeadMouth, tvHeadWeek;
	/**
	 * One timestamp per day group, taken from the group's first record; index i matches index i of
	 * childData or newHischildData, depending on the history mode.
	 */
	private List<Integer> groupData;
	private List<List<RFDoorHistoryInfo>> childData;// 子条目数据源
	private List<List<RfCommHistoryItem>> newHischildData;
	private ExpandableListView listview;
	private ListItemAdapter listAdapter;
	/**
	 * Timestamp of the newest old-protocol record. It is read from and saved to local storage and
	 * sent as the starting point of the device history query.
	 */
	private int lastTime = 0;
	/**
	 * Both flags are refreshed by initData; when either is true, the adapter, header and rows read
	 * newHischildData instead of childData.
	 */
	private boolean mIsSupportNewHistory = false;
	private boolean mIsSupportV2History = false;
	private List<RfCommHistoryItem> mHistoryList = new ArrayList<>();
	private DoorHistoryLocalUtil doorHistory;
	private Obj obj;
	private DevInfo devInfo;
	/**
	 * Last history array read from the device info; kept from the previous read when the device
	 * reports none.
	 */
	private RFDoorHistoryInfo[] historyList;

	/**
	 * Loads the circle outlines used as row backgrounds for each event kind, finds the header and
	 * list views, and wires the adapter and listeners. These fields are used elsewhere without
	 * null checks, so they must be set here before any refresh runs.
	 */
	@Override
	protected void initSubView()
	{
		super.initSubView();
		violetDrawable = getResources().getDrawable(R.drawable.shape_circle_hollow_violet_color);
		redDrawable = getResources().getDrawable(R.drawable.shape_circle_hollow_red_color);
		blueDrawable = getResources().getDrawable(R.drawable.shape_circle_hollow_blue_color);
		lightRedDrawable = getResources().getDrawable(R.drawable.shape_circle_hollow_lightred_color);
		yellowDrawable = getResources().getDrawable(R.drawable.shape_circle_hollow_yellow_color);
		brownDrawable = getResources().getDrawable(R.drawable.shape_circle_hollow_brown_color);
		greenDrawable = getResources().getDrawable(R.drawable.shape_circle_hollow_green_color);
		blackDrawable = getResources().getDrawable(R.drawable.shape_circle_hollow_black_color);
		orangeDrawable = getResources().getDrawable(R.drawable.shape_circle_hollow_orange_color);

		tvHeadDay = (TextView) subFindViewById(R.id.hr_headtv_day);
		tvHeadMouth = (TextView) subFindViewById(R.id.hr_headtv_mouth);
		tvHeadWeek = (TextView) subFindViewById(R.id.hr_headtv_week);
		tvHeadYear = (TextView) subFindViewById(R.id.hr_headtv_year);
		ivToTop = (ImageView) subFindViewById(R.id.iv_to_top);
		headLine = subFindViewById(R.id.hr_headview);

		groupData = new ArrayList<Integer>();
		childData = new ArrayList<List<RFDoorHistoryInfo>>();
		newHischildData = new ArrayList<>();
		listview = (ExpandableListView) subFindViewById(R.id.hr_list);
		listAdapter = new ListItemAdapter();
		listview.setAdapter(listAdapter);
		// No group indicator or divider is drawn; groups are kept expanded and group clicks are
		// consumed in setListTouchClick.
		listview.setGroupIndicator(null);
		listview.setDivider(null);
		setBtnOnClick();
		setListTouchClick();

		ImageView emptyIcon = (ImageView) subFindViewById(R.id.imgv_his_empty_icon);
		// SRC_IN keeps the icon's shape and replaces its colour with the tint.
		emptyIcon.setColorFilter(getResources().getColor(R.color.white_10), PorterDuff.Mode.SRC_IN);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Extras are read first, since handle and isShowTitle drive the title choice below and
		// every later query.
		getExtraData();
		child_sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
		group_sdf_d = new SimpleDateFormat("dd",Locale.getDefault());
		group_sdf_ym = new SimpleDateFormat(getString(R.string.rf_ds_year_month),Locale.getDefault());
		doorHistory = new DoorHistoryLocalUtil(this);
		setContentView(R.layout.page_gatelock_hisrec);
		if (isShowTitle)
		{
			setTitle(getString(R.string.title_hisrec));
			setTitleVisibility(true);
		}
		else
		{
			setTitleVisibility(false);
		}
		// Shows today's date in the fixed header until records arrive; the header TextViews must
		// already be set by this point.
		setDefaultHead();
	}

	/**
	 * Handles device and SDK events by numeric id. Some ids reload device data and status, some
	 * rebuild one of the two lists, and one starts the agent query. Every event is logged and
	 * passed to the base class first.
	 */
	@Override
	protected void CallbackHandler(int cmdid, int handle, int param)
	{
		Log.Activity.i(String.format(Locale.getDefault(), "--Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d", cmdid, handle, param));
		super.CallbackHandler(cmdid, handle, param);

		switch (cmdid)
		{
            // These events reload the device data, which also refreshes the history flags, and
            // then pass the status to checkStatus.
            case 1:
            case 2:
            case 3:
            case 11:
                initData();
				checkStatus(cmdid, handle, devInfo);
                break;
            // The old-protocol list is rebuilt only when neither flag is set. The agent list is
            // rebuilt whenever checkInitHistoryHelper succeeds, so both can run on one event.
            case 4:
            	if (!mIsSupportNewHistory && !mIsSupportV2History)
				{
					refreshListItemData();
				}
				// 支持新历史时，传递数据
				if (HistoryRecordAgent.getInstance().checkInitHistoryHelper(this.handle, MagneticTabActivity.sSupportListener))
				{
					// Clears the agent's leave flag for this handle before its records are pulled.
					HistoryRecordAgent.getInstance().setLeaveHistoryPage(this.handle, false);
					refreshNewHistoryListItemData();
				}
				break;

			// Asks the agent to begin its history query for this handle.
			case 1285:
				// 若支持新历史，收到可查询通知，立马开始查询历史数据
				HistoryRecordAgent.getInstance().startQueryHistory(this.handle);
				break;

			// The list is rebuilt only when obtainHisFromSDK reports success.
			case 1286:
			case 1291:
				// 获取历史数据，并刷新界面
				if (HistoryRecordAgent.getInstance().obtainHisFromSDK(this.handle))
				{
					refreshNewHistoryListItemData();
				}
				break;

			// Shows a generic failure toast and changes no data.
			case 1298:
				AlertToast.showAlert(this,getString(R.string.common_fail));
				break;
			default:
				break;
		}
	}



	/**
	 * Leaves handle at 0 and isShowTitle false when the activity was started without extras.
	 */
	private void getExtraData()
	{
		Bundle bundle = getIntent().getExtras();
		if (bundle != null)
		{
			handle = bundle.getInt("handle");
			isShowTitle = bundle.getBoolean("isShowTitle");
		}
	}

	/**
	 * Looks the device up by handle and returns true only when it is a Slave whose rfdev carries
	 * RFDoorMagnetInfo; in that case it updates the v2 flag, the new-history flag and historyList.
	 * obj and devInfo can be set even when it returns false. onResume treats false as offline and
	 * closes the page.
	 */
	private boolean initData()
	{
		obj = UserManager.getObjByHandle(handle, isPhoneUser);
		if (obj != null && obj.dev_info != null)
		{
			devInfo = obj.dev_info;
			if (obj instanceof Slave)
			{
				Slave slave = (Slave) obj;
				if (slave.rfdev != null && slave.rfdev.dev_priv_data instanceof RFDoorMagnetInfo)
				{
					mIsSupportV2History = slave.rfdev.is_support_macbee_v20;
					RFDoorMagnetInfo magnetInfo = (RFDoorMagnetInfo) slave.rfdev.dev_priv_data;
					// A null history array leaves the previous historyList in place.
					if (magnetInfo.his != null)
					{
						historyList = magnetInfo.his;
					}
					if(magnetInfo.stat!=null){
						mIsSupportNewHistory = magnetInfo.stat.is_support_new_history;
					}
					return true;
				}
			}

		}
		return false;
	}

	/**
	 * Rebuilds the old-protocol list. It re-reads device data, keeps valid records with a positive
	 * timestamp, reverses them, merges them with the stored local list, regroups them, and then
	 * refreshes the adapter with every group expanded.
	 */
	private void refreshListItemData()
	{
		// 首先获取设备详情里面的历史
		initData();
		// The three lists are cleared before filling, so groups from an earlier refresh do not
		// pile up.
		datalist.clear();
		groupData.clear();
		childData.clear();
		if (historyList != null)
		{

			for (RFDoorHistoryInfo item : historyList)
			{
				// 时间戳为0 也是无效的记录
				if (item.is_valid && item.time_stamp > 0)
				{
					datalist.add(item);
				}
			}
		}
		if (datalist.size() > 0)
		{
			// After the reverse, the last element of the device array is first. With records A, B,
			// C from the device, lastTime becomes C's timestamp.
			Collections.reverse(datalist);
			if (doorHistory != null)
			    lastTime = datalist.get(0).time_stamp;
			Log.Activity.d("lastTime = " + lastTime);
		}
		// 将本地的历史数据和当前获取到的数据进行合并
		DoorHistoryLocalUtil.combineHistoryList(locallist, datalist);
		// Groups datalist as it stands after combineHistoryList.
		addGroupInfo();
		if (listAdapter != null)
        {
            listAdapter.notifyDataSetChanged();
            // 展开
            for (int i = 0; ! groupData.isEmpty() && i < groupData.size(); i++)
            {
                // Every group is expanded because group clicks are consumed, so a collapsed group
                // could not be opened by the user.
                listview.expandGroup(i);
            }
        }
		// Re-syncs the fixed header to the current scroll position, since group sizes may have
		// changed.
		changeHeadView(lastVisibleItemPosition);
	}

	/**
	 * 刷新新获取到的历史记录列表
	 */
	private void refreshNewHistoryListItemData()
	{
		// Rebuilds the agent-backed list. It replaces mHistoryList with all records the agent
		// holds for this handle, groups them by day into groupData and newHischildData, then
		// refreshes and expands as refreshListItemData does. It does not touch childData or
		// datalist.
		mHistoryList.clear();
		groupData.clear();
		newHischildData.clear();
		mHistoryList.addAll(HistoryRecordAgent.getInstance().getAllHistories(handle));
		addNewHistoryGroupInfo();
		if (listAdapter != null)
		{
			listAdapter.notifyDataSetChanged();
			// 展开
			for (int i = 0; ! groupData.isEmpty() && i < groupData.size(); i++)
			{
				listview.expandGroup(i);
			}
		}
		changeHeadView(lastVisibleItemPosition);
	}

	// 点击事件，点击返回到顶部
	private void setBtnOnClick()
	{
		// Scrolling to position 0 puts group 0 at the top, so the header is reset to it directly
		// instead of waiting for a scroll event.
		ivToTop.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				listview.setSelection(0);
				changeHeadView(0);
				ivToTop.setVisibility(View.INVISIBLE);
			}
		});

	}

	// 默认头部显示当前日期
	private void setDefaultHead()
	{
		// Timer.getTime is given seconds, the same unit as the record timestamps passed to it in
		// changeHeadView.
		int now = (int) (System.currentTimeMillis() / 1000L);
		String day = Timer.getTime(now, "dd");
		String month = Timer.getTime(now, "MM");
		String year = Timer.getTime(now, "yyyy"+getString(R.string.rf_ds_year_none));
		String week = Timer.getTime(now, "E");
		tvHeadDay.setText(day);
		tvHeadMouth.setText(month);
		tvHeadYear.setText(year);
		tvHeadWeek.setText(week);
	}

	// 组的滑动的点击事件
	private void setListTouchClick()
	{
		// Returning true consumes group clicks, so the expanded groups cannot be collapsed.
		listview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
		{
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
			{
				return true;
			}
		});
		listview.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				switch (scrollState)
				{
				case SCROLL_STATE_IDLE:
					// The two checks run in order, so at the top of the list the button ends up
					// GONE even when later rows are visible. It shows only once the first visible
					// row is past 0.
					if (listview.getLastVisiblePosition() > 0)
					{
						ivToTop.setVisibility(View.VISIBLE);
					}
					if (listview.getFirstVisiblePosition() == 0)
					{
						ivToTop.setVisibility(View.GONE);
					}
					// The header updates once scrolling stops, using the position recorded by
					// onScroll.
					changeHeadView(lastVisibleItemPosition);
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				// The position is only stored here; header work waits for the idle state.
				lastVisibleItemPosition = firstVisibleItem;
			}
		});
	}

	/** 改变Head显示部分 */
	private void changeHeadView(int position)
	{
		// Maps a flattened row position to a day group and shows that group's date in the fixed
		// header. allCount is the flattened index of the last child of the group being checked:
		// group 0's header is at 0 and its children at 1..n0, and each later group adds its
		// children plus one header row. With group sizes 3 and 2, group 0 ends at 3. Position 4
		// exceeds 3, so allCount becomes 6 and the loop stops at group 1. Position 3 stays in
		// group 0.
		if (groupData.size() == 0) {
			return;
		}
		// Starts from the size of group 0 in the child list chosen by the flags.
		int allCount = 0;
		if (mIsSupportNewHistory || mIsSupportV2History){
			allCount = newHischildData.get(0).size();
		}else {
			allCount = childData.get(0).size();
		}
		int index = 0;
		for (int i = 0; i < groupData.size(); i++)
		{
			if (mIsSupportNewHistory || mIsSupportV2History) {
				// The (i + 1) bound stops the walk at the last group, so any position past the end
				// maps to that group.
				if (position > allCount && (i + 1) < newHischildData.size()) {
					allCount += (newHischildData.get(i + 1).size() + 1);
				} else {
					index = i;
					break;
				}
			}else {
                if (position > allCount && (i + 1) < childData.size()) {
                    allCount += (childData.get(i + 1).size() + 1);
                } else {
                    index = i;
                    break;
                }
            }
		}

		// A negative group timestamp marks the unsynchronized group. It shows fixed texts instead
		// of a date and hides the day, the year and the divider line.
		if (groupData.get(index) < 0)
		{
			headLine.setVisibility(View.GONE);
			tvHeadDay.setVisibility(View.GONE);
			tvHeadYear.setVisibility(View.GONE);
			tvHeadMouth.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			tvHeadWeek.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

			tvHeadMouth.setText(getString(R.string.lock_device));
			tvHeadWeek.setText(getString(R.string.lock_time_unsynchronous));
		}
		else
		{
			headLine.setVisibility(View.VISIBLE);
			tvHeadDay.setVisibility(View.VISIBLE);
			tvHeadYear.setVisibility(View.VISIBLE);
			// Restores the text sizes changed by the unsynchronized branch, because the same
			// header views serve every call.
			tvHeadMouth.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			tvHeadWeek.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			String day = Timer.getTime(groupData.get(index), "dd");
			String month = Timer.getTime(groupData.get(index), "MM");
			String year = Timer.getTime(groupData.get(index), "yyyy"+getString(R.string.rf_ds_year_none));
			String week = Timer.getTime(groupData.get(index), "E");
			tvHeadDay.setText(day);
			tvHeadMouth.setText(month);
			tvHeadYear.setText(year);
			tvHeadWeek.setText(week);
		}

	}

	// 时间未同步（负数时间戳）的记录归为同一组
	private String getDateType(int timestamp){
		// Negative timestamps all map to "00". A "yyyyMMdd" format never yields "00", so the
		// unsynchronized records can never merge with a real day.
		String ret = "00";
		// Zero counts as a real timestamp here; both callers drop zero before calling.
		if (timestamp >= 0) {
			ret = Timer.getTime(timestamp, "yyyyMMdd");
		}
		return ret;
	}
	// 无新协议的历史，日期分组
	private void addGroupInfo()
	{

		// Splits datalist into consecutive runs that share a calendar date. Only records with a
		// positive timestamp that also pass isValidHistoryInfo are grouped, so getDateType's
		// unsynchronized branch is never reached on this path. The first kept record opens group 0
		// and sets last_day, and the equality check that follows adds it to child.
		String last_day = "";
		List<RFDoorHistoryInfo> child = new ArrayList<>();
		for (RFDoorHistoryInfo data : datalist)
		{
			if (data.time_stamp > 0 && MagneticTabActivity.isValidHistoryInfo(data))
			{
				// The calendar date is compared only against the previous kept record.
				// The grouping therefore relies on datalist being in time order. Each group's
				// header value is the timestamp of its first record.
				String toDay = getDateType(data.time_stamp);
				if (last_day.equals(""))
				{
					groupData.add(data.time_stamp);
					last_day = toDay;
				}
				if (last_day.equals(toDay))
				{
					child.add(data);
				}
				else
				{
					// A new date closes the current child list and starts the next one with this
					// record, keeping groupData and childData index-aligned. For dates D1, D1, D2
					// this gives groups [D1, D2] with children of 2 and 1 records.
					groupData.add(data.time_stamp);
					childData.add(child);
					child = new ArrayList<>();
					child.add(data);
					last_day = toDay;
				}
			}

		}
		// Adds the last open list. With no kept records, this leaves one empty child list and no
		// group, so getGroupCount reports 0.
		childData.add(child);
	}

	// 新协议，日期分组
	private void addNewHistoryGroupInfo()
	{
		// Applies the same run-based grouping to mHistoryList, filling newHischildData. Only zero
		// timestamps are dropped here, so negative timestamps reach getDateType, share the "00"
		// key and form the unsynchronized group, whose header timestamp is negative. A record
		// joins the current group only when its date equals that of the kept record before it.
		String last_day = "";
        List<RfCommHistoryItem> child = new ArrayList<>();
		for (RfCommHistoryItem data : mHistoryList)
		{
			if (data.timestamp != 0 && MagneticTabActivity.isValidNewHistory(data))
			{
				String toDay = getDateType(data.timestamp);
				if (last_day.equals(""))
				{
					groupData.add(data.timestamp);
					last_day = toDay;
				}
				if (last_day.equals(toDay))
				{
					child.add(data);
				}
				else
				{
				    groupData.add(data.timestamp);
				    newHischildData.add(child);
                    child = new ArrayList<>();
                    child.add(data);
					last_day = toDay;
				}
			}
		}
        newHischildData.add(child);
	}

	/**
	 * Closes the page with an offline toast when initData fails. setLeaveHistoryPage(handle,
	 * false) marks the page active again, and its result chooses the path. When true, the agent's
	 * records are shown. Otherwise the locally saved records and lastTime for the device serial
	 * are loaded, the device is asked for history from lastTime, and the list is built from the
	 * data already held.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		if (!initData())
		{
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			finish();
			return;
		}
		if (HistoryRecordAgent.getInstance().setLeaveHistoryPage(handle, false))
		{
			refreshNewHistoryListItemData();
		}
		else
		{
			// 获取历史
			locallist.clear();
			if (doorHistory != null)
			{
				// Replaces locallist with the stored list, so the clear above only has an effect
				// when doorHistory is null.
				locallist = doorHistory.getHistoryJsonData(obj.sn);
				lastTime = doorHistory.getDoorLastTime(obj.sn);
			}
			Log.Activity.e("read localList.size = " + locallist.size() + " ,lastTime = " + lastTime);
			// The query is sent before the refresh below, which works from the device data already
			// cached in obj.
			CLib.ClRFDevQueryHistory(handle, lastTime);
			refreshListItemData();
		}

		// Runs on both paths, with event id 0.
		checkStatus(0, handle, devInfo);

	}

	/**
	 * Marks the page as left in the agent. On the old-protocol path only, it then saves at most
	 * the first 200 entries of datalist, plus lastTime, under the device serial for onResume to
	 * restore. With 350 entries, entries 0 to 199 are saved; with 120, all of them are. Nothing is
	 * saved when datalist is empty or obj is null.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		HistoryRecordAgent.getInstance().setLeaveHistoryPage(handle, true);
		if (! mIsSupportNewHistory && ! mIsSupportV2History)
		{
			if (doorHistory != null && (!datalist.isEmpty()) && obj != null)
			{
				if (datalist.size() >= 200)
				{
					doorHistory.saveNewHistoryToJSON(obj.sn, datalist.subList(0, 200));
				}
				else
				{
					doorHistory.saveNewHistoryToJSON(obj.sn, datalist);
				}
				doorHistory.saveLastTimeToJSON(obj.sn, lastTime);
				Log.Activity.e("save datalist.size = " + datalist.size() + " ,last_time = " + lastTime);
			}
		}
	}

	/**
	 * Adapter over groupData and whichever child list the flags select. It reads the activity
	 * fields directly, so those lists must be rebuilt before notifyDataSetChanged is called.
	 */
	public class ListItemAdapter extends BaseExpandableListAdapter
	{

		@Override
		public int getGroupCount()
		{
			return groupData.size();
		}

		@Override
		public int getChildrenCount(int groupPosition)
		{
			// Out-of-range positions give 0 children instead of throwing. childData can differ in
			// length from groupData: it holds one empty list when there are no groups.
			List list = null;
			if (mIsSupportNewHistory || mIsSupportV2History)
			{
				if (groupPosition >= 0 && groupPosition < newHischildData.size())
				{
					list = newHischildData.get(groupPosition);
				}
			}
			else
			{
				if (groupPosition >= 0 && groupPosition < childData.size())
				{
					list = childData.get(groupPosition);
				}
			}
			return list != null ? list.size() : 0;
		}

		@Override
		public Object getGroup(int groupPosition)
		{
			return groupData.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition)
		{
			return null;
		}

		@Override
		public long getGroupId(int groupPosition)
		{
			// Ids are plain positions, consistent with hasStableIds returning false.
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition)
		{
			return childPosition;
		}


		@Override
		public boolean hasStableIds()
		{
			return false;
		}

		// 点击是否可以选择
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition)
		{
			// Child rows are display-only.
			return false;
		}

		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
		{
			// Reuses the holder stored as the view's tag when a row is recycled, and inflates a
			// new one otherwise. The first group's row hides liview; its date is carried by the
			// fixed header while the list is at the top.
			OperGroupItemHodler operGroupItemHodler = null;
			if (convertView != null)
			{
				operGroupItemHodler = (OperGroupItemHodler) convertView.getTag();
			}
			else
			{
				operGroupItemHodler = new OperGroupItemHodler(parent);
				convertView = operGroupItemHodler.view;
				convertView.setTag(operGroupItemHodler);
			}

			if (groupPosition == 0)
			{
				operGroupItemHodler.liview.setVisibility(View.GONE);
			}
			else
			{
				operGroupItemHodler.liview.setVisibility(View.VISIBLE);

				// Converts the group's timestamp from seconds to milliseconds for Date; a negative
				// value marks the unsynchronized group.
				long seconds = groupData.get(groupPosition) * 1000l;
				if (seconds < 0)
				{
					operGroupItemHodler.llBackgroud.setBackgroundResource(R.drawable.shape_rect_bule);
					String dayString = getString(R.string.lock_time_unsynchronous);
					operGroupItemHodler.tvdItemYm.setVisibility(View.GONE);
					operGroupItemHodler.tvdItemDay.setText(dayString);
					operGroupItemHodler.tvdItemDay.setTextColor(getResources().getColor(R.color.background_grayer));
				}
				else
				{
					operGroupItemHodler.llBackgroud.setBackgroundResource(R.drawable.shape_rect_white);
					operGroupItemHodler.tvdItemYm.setVisibility(View.VISIBLE);
					operGroupItemHodler.tvdItemDay.setTextColor(getResources().getColor(R.color.main_color));
					String dayString = group_sdf_d.format(new Date(seconds));
					String ymString = group_sdf_ym.format(new Date(seconds));
					operGroupItemHodler.tvdItemDay.setText(dayString);
					operGroupItemHodler.tvdItemYm.setText(ymString);
				}
			}

			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
		{
			// Sets the connector lines from the row's place in the whole list: the very first row
			// hides the top line, and the last row of the last group hides the bottom line. It
			// then fills the title, description, background and time from the record of the active
			// history mode.
			OperChildItemHodler operChildItemHodler;
			if (convertView != null)
			{
				operChildItemHodler = (OperChildItemHodler) convertView.getTag();
			}
			else
			{
				operChildItemHodler = new OperChildItemHodler(parent);
				convertView = operChildItemHodler.view;
				convertView.setTag(operChildItemHodler);
			}

			// A lone record in a lone group hides both connector lines. The single-record test
			// uses the data source of the current history mode.
			if (1 == groupData.size() && ((mIsSupportNewHistory || mIsSupportV2History) ? !newHischildData.isEmpty() && newHischildData.get(0).size() == 1 : !childData.isEmpty() && childData.get(0).size() == 1))
			{
				operChildItemHodler.iconTop.setVisibility(View.INVISIBLE);
				operChildItemHodler.iconBottom.setVisibility(View.INVISIBLE);
			}
			else
			{
				if (groupPosition == 0 && childPosition == 0)
				{
					operChildItemHodler.iconTop.setVisibility(View.INVISIBLE);
					operChildItemHodler.iconBottom.setVisibility(View.VISIBLE);
				}
				else if (groupPosition == groupData.size() - 1 && childPosition == getChildrenCount(groupPosition) - 1)
				{
					// The last-row test uses getChildrenCount, which already follows the active
					// mode.
					operChildItemHodler.iconTop.setVisibility(View.VISIBLE);
					operChildItemHodler.iconBottom.setVisibility(View.INVISIBLE);
				}
				else
				{
					operChildItemHodler.iconTop.setVisibility(View.VISIBLE);
					operChildItemHodler.iconBottom.setVisibility(View.VISIBLE);
				}
			}

			if (mIsSupportNewHistory || mIsSupportV2History)
			{
				RfCommHistoryItem doorHistoryInfo = newHischildData.get(groupPosition).get(childPosition);

				StringBuilder tip = new StringBuilder();
				// Type 0 depends on a value of 1 or 0, types 1 and 3 have fixed texts, and type 4
				// builds its text from the source and then from the open or closed state.
				switch (doorHistoryInfo.type)
				{
					case 0:
						if (doorHistoryInfo.value == 1)
						{
							operChildItemHodler.rlbg.setBackgroundDrawable(lightRedDrawable);
							operChildItemHodler.tvItemTitle.setText(getString(R.string.guard_title_on));
							tip.append(getString(R.string.guard_desp_on));
						}
						else if (doorHistoryInfo.value == 0)
						{
							operChildItemHodler.rlbg.setBackgroundDrawable(blueDrawable);
							operChildItemHodler.tvItemTitle.setText(getString(R.string.guard_title_off));
							tip.append(getString(R.string.guard_desp_off));
						}
						break;
					case 1:
						operChildItemHodler.rlbg.setBackgroundDrawable(yellowDrawable);
						operChildItemHodler.tvItemTitle.setText(getString(R.string.guard_title_nonnormal_vibrate));
						tip.append(getString(R.string.guard_desp_nonnormal_vibrate2));
						break;
					case 3:
						operChildItemHodler.rlbg.setBackgroundDrawable(brownDrawable);
						operChildItemHodler.tvItemTitle.setText(getString(R.string.guard_title_low_title_battery));
						tip.append(getString(R.string.guard_comm_desp_low_battery));
						break;
					case 4:
						// ex_type selects the source text that comes first in the description;
						// type 2 also appends ex_value, cast to int, and a space.
						if (doorHistoryInfo.ex_type == 1)
						{
							tip.append(getString(R.string.guard_desp_app));

						}
						else if (doorHistoryInfo.ex_type == 2)
						{
							tip.append(getString(R.string.guard_desp_remote) + (int) doorHistoryInfo.ex_value + " ");

						}
						else if (doorHistoryInfo.ex_type == 3)
						{
							tip.append(getString(R.string.guard_desp_physical));
						}
						else if (doorHistoryInfo.ex_type == 5)
						{
							tip.append(getString(R.string.guard_desp_system));
						}
						else if (doorHistoryInfo.ex_type == 4)
						{
							tip.append(getString(R.string.guard_desp_wifi));
						}

						// Any value other than 1 is treated as closed here.
						if (doorHistoryInfo.value == 1)
						{
							operChildItemHodler.rlbg.setBackgroundDrawable(redDrawable);
							operChildItemHodler.tvItemTitle.setText(getString(R.string.guard_title_on));
							tip.append(getString(R.string.guard_desp_lock_open));
						}
						else
						{
							operChildItemHodler.rlbg.setBackgroundDrawable(violetDrawable);
							operChildItemHodler.tvItemTitle.setText(getString(R.string.guard_title_off));
							tip.append(getString(R.string.guard_desp_lock_close));
						}
						break;
				}
				operChildItemHodler.tvItemDes.setText(tip.toString());

				// Negative timestamps belong to the unsynchronized group, so the time is hidden
				// and the background disabled. The other branch sets both back, because rows are
				// recycled.
				if (doorHistoryInfo.timestamp < 0)
				{
					operChildItemHodler.tvItemTime.setVisibility(View.GONE);
					operChildItemHodler.rlbg.setEnabled(false);
				}
				else
                {
					operChildItemHodler.tvItemTime.setVisibility(View.VISIBLE);
					// The 1000l literal makes the multiplication long, so the millisecond value
					// cannot overflow int.
					Date date = new Date(Long.valueOf(doorHistoryInfo.timestamp * 1000l));
					String dates = child_sdf.format(date);
					operChildItemHodler.tvItemTime.setText(dates);
					operChildItemHodler.rlbg.setEnabled(true);
				}

			}
			else
            {
                // Old-protocol record at the same position in childData.
                RFDoorHistoryInfo doorHistoryInfo = childData.get(groupPosition).get(childPosition);

                if (1 == groupData.size() && childData.get(0).size() == 1)
                {
                    operChildItemHodler.iconTop.setVisibility(View.INVISIBLE);
                    operChildItemHodler.iconBottom.setVisibility(View.INVISIBLE);
                }
                else
                {
                    if (groupPosition == 0 && childPosition == 0)
                    {
                        operChildItemHodler.iconTop.setVisibility(View.INVISIBLE);
                        operChildItemHodler.iconBottom.setVisibility(View.VISIBLE);
                    }
                    else if (groupPosition == groupData.size() - 1 && childPosition == childData.get(groupPosition).size() - 1)
                    {
                        operChildItemHodler.iconTop.setVisibility(View.VISIBLE);
                        operChildItemHodler.iconBottom.setVisibility(View.INVISIBLE);
                    }
                    else
                    {
                        operChildItemHodler.iconTop.setVisibility(View.VISIBLE);
                        operChildItemHodler.iconBottom.setVisibility(View.VISIBLE);
                    }
                }

                StringBuilder tip = new StringBuilder();
                switch (doorHistoryInfo.info_type)
                {
                    case 0:
                        // In this record type value is a boolean, and true takes the open texts.
                        if (doorHistoryInfo.value)
                        {
                            operChildItemHodler.rlbg.setBackgroundDrawable(lightRedDrawable);
                            operChildItemHodler.tvItemTitle.setText(getString(R.string.guard_title_on));
                            tip.append(getString(R.string.guard_desp_on));
                        }
                        else
                        {
                            operChildItemHodler.rlbg.setBackgroundDrawable(blueDrawable);
                            operChildItemHodler.tvItemTitle.setText(getString(R.string.guard_title_off));
                            tip.append(getString(R.string.guard_desp_off));
                        }
                        break;
                    case 1:
                        operChildItemHodler.rlbg.setBackgroundDrawable(yellowDrawable);
                        operChildItemHodler.tvItemTitle.setText(getString(R.string.guard_title_nonnormal_vibrate));
                        tip.append(getString(R.string.guard_desp_nonnormal_vibrate2));
                        break;
                    case 3:
                        operChildItemHodler.rlbg.setBackgroundDrawable(brownDrawable);
                        operChildItemHodler.tvItemTitle.setText(getString(R.string.guard_title_low_title_battery));
                        tip.append(getString(R.string.guard_comm_desp_low_battery));
                        break;
                    case 4:
                        if (doorHistoryInfo.ex_type == 1)
                        {
                            tip.append(getString(R.string.guard_desp_app));
                        }
                        else if (doorHistoryInfo.ex_type == 2)
                        {
                            // The remote source text is followed by ex_value as stored, then a
                            // space.
                            tip.append(getString(R.string.guard_desp_remote)).append(doorHistoryInfo.ex_value).append(" ");
                        }
                        else if (doorHistoryInfo.ex_type == 3)
                        {
                            tip.append(getString(R.string.guard_desp_physical));
                        }
                        else if (doorHistoryInfo.ex_type == 5)
                        {
                            tip.append(getString(R.string.guard_desp_system));
                        }
                        else if (doorHistoryInfo.ex_type == 4)
                        {
                            tip.append(getString(R.string.guard_desp_wifi));
                        }

                        // In this record type value is a boolean, and true takes the open texts.
                        if (doorHistoryInfo.value)
                        {
                            operChildItemHodler.rlbg.setBackgroundDrawable(redDrawable);
                            operChildItemHodler.tvItemTitle.setText(getString(R.string.guard_title_on));
                            tip.append(getString(R.string.guard_desp_lock_open));
                        }
                        else
                        {
                            operChildItemHodler.rlbg.setBackgroundDrawable(violetDrawable);
                            operChildItemHodler.tvItemTitle.setText(getString(R.string.guard_title_off));
                            tip.append(getString(R.string.guard_desp_lock_close));
                        }
                        break;
                }
                operChildItemHodler.tvItemDes.setText(tip.toString());

                // time_stamp is in seconds; the long literal keeps the product from overflowing
                // int.
                Date date = new Date(Long.valueOf(doorHistoryInfo.time_stamp * 1000l));
                String dates = child_sdf.format(date);
                operChildItemHodler.tvItemTime.setText(dates);
            }

			return convertView;
		}

		/**
		 * After each data change, shows the empty-state layout when there are no groups and hides
		 * it otherwise. If the layout lacks that view, it only logs.
		 */
		@Override
		public void notifyDataSetChanged()
		{
			super.notifyDataSetChanged();
			// 显示没有记录的提示
			View emptyLayout = findViewById(R.id.lil_no_history);
			if (emptyLayout == null)
			{
				Log.Activity.e("page_gatelock_hisrec.xml can not find view id=lil_no_history");
			}
			else
			{
				int groupCount = getGroupCount();
				if (groupCount == 0)
				{
					emptyLayout.setVisibility(View.VISIBLE);
				}
				else
				{
					emptyLayout.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Holder for a child row, kept in the row's tag so that recycled rows skip the view lookups.
	 */
	private class OperChildItemHodler
	{
		private View view;
		private View iconTop;
		private View iconBottom;
		private TextView tvItemTitle; // 门锁、门开关打开关闭
		private TextView tvItemDes; // 报警描述
		private TextView tvItemTime; // 报警时间
		private View rlbg; // 背景

		public OperChildItemHodler(ViewGroup parent)
		{
			// Inflated against the parent for its layout params but not attached; the list
			// attaches the returned view.
			this.view = LayoutInflater.from(parent.getContext()).inflate(R.layout.liststyle_gatelock_record_item_child, parent, false);
			iconTop = subFindViewById(R.id.hr_item_topline, view);
			iconBottom = subFindViewById(R.id.hr_item_bottomline, view);
			rlbg = subFindViewById(R.id.hr_title_rl, view);
			tvItemTitle = (TextView) subFindViewById(R.id.hr_item_title, view);
			tvItemDes = (TextView) subFindViewById(R.id.hr_item_dsp, view);
			tvItemTime = (TextView) subFindViewById(R.id.hr_item_time, view);
		}
	}

	/**
	 * Holder for a group row, reused in the same way through the view's tag.
	 */
	private class OperGroupItemHodler
	{
		private View liview;
		private TextView tvdItemDay; // 日期开始
		private TextView tvdItemYm; // 日期中间
		private LinearLayout llBackgroud;
		private View view;

		public OperGroupItemHodler(ViewGroup parent)
		{
			this.view = LayoutInflater.from(parent.getContext()).inflate(R.layout.liststyle_gatelock_record_item_group, parent, false);
			liview = subFindViewById(R.id.hr_ditem_li, view);
			tvdItemDay = (TextView) subFindViewById(R.id.hr_ditem_day, view);
			tvdItemYm = (TextView) subFindViewById(R.id.hr_ditem_ym, view);
			llBackgroud = (LinearLayout) subFindViewById(R.id.ll_history_item_bg, view);
		}
	}

}
