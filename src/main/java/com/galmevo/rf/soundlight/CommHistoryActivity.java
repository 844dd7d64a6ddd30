/*
 * Lists an RF device's history records as an expandable list of day groups, under a date header
 * that follows the scroll position. Callbacks drive the data: one code starts a query through the
 * shared HistoryRecordAgent, and another hands the result to it and rebuilds groupData and
 * childData, which the inner adapter reads in parallel by group index. The subclass's getUiData is
 * called twice for a record: when grouping, to drop untitled records, and again when the row is
 * drawn, so it must give the same answer each time. Resuming and pausing set the agent's leave
 * flag for this handle.
 */
package com.galmevo.rf.soundlight;

import android.graphics.Color;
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

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.clib.Timer;
import com.ixnezo.common.UserManager;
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

/**
 * RF 子设备历史记录页面: the device's history records, grouped by day, newest group first as the
 * history agent gives them, under a header with the date of the group on top. A subclass tells
 * how each record reads (getUiData); records it gives no title are not shown.
 */
public abstract class CommHistoryActivity extends BaseActivity {

	/** How one record is shown: its title, its description and the colour of its frame. */
	protected static class HistoryUiData {
		/**
		 * Colour of the 1dp rounded frame drawn around the record's title area.
		 */
		public int drawColor;
		public String title;
		public String desc;
	}

	/**
	 * Read from the intent's "handle" extra; it stays 0 when the intent carries no extras.
	 */
	protected int handle;
	/**
	 * Refreshed on each status callback; it stays null if the handle resolves to no object, or to
	 * one without dev_info.
	 */
	protected DevInfo devInfo;

	/**
	 * Local copy of the agent's records for this handle, kept in the agent's order.
	 */
	private final List<RfCommHistoryItem> mHistoryList = new ArrayList<RfCommHistoryItem>();
	/**
	 * Time in seconds of the first record of each day group; index i here matches index i of
	 * childData.
	 */
	private final List<Integer> groupData = new ArrayList<Integer>();
	private final List<List<RfCommHistoryItem>> childData = new ArrayList<List<RfCommHistoryItem>>();
	private ExpandableListView listview;
	private ImageView ivToTop;
	private ListItemAdapter listAdapter;
	/**
	 * Flat list position, group header rows included, as last reported by onScroll; it is read
	 * when scrolling stops.
	 */
	private int firstVisiblePosition = 0;
	private TextView tvHeadDay, tvHeadMouth, tvHeadWeek, tvHeadYear;
	private SimpleDateFormat childSdf, groupSdfDay, groupSdfYm;

	/**
	 * Prepares the history agent for this device's handle.
	 *
	 * @return whether the agent keeps this device's history
	 */
	protected abstract boolean initHistoryRecordQueryHelper();

	/** How a record reads; an empty HistoryUiData (no title) hides the record. */
	protected abstract HistoryUiData getUiData(RfCommHistoryItem item);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			handle = bundle.getInt("handle");
		}
		initDevInfo();
		childSdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
		groupSdfDay = new SimpleDateFormat("dd", Locale.getDefault());
		groupSdfYm = new SimpleDateFormat(getString(R.string.rf_ds_year_month), Locale.getDefault());
		initHistoryRecordQueryHelper();
		setContentView(R.layout.page_gatelock_hisrec);
		// The header shows today's date until records arrive and changeHeadView moves it to a
		// group's date.
		setHeadDate((int) (System.currentTimeMillis() / 1000));
	}

	private void initDevInfo() {
		Obj obj = UserManager.getObjByHandle(handle, isPhoneUser);
		if (obj != null && obj.dev_info != null) {
			devInfo = obj.dev_info;
		}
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
		listview.setGroupIndicator(null);
		listview.setDivider(null);
		((ImageView) subFindViewById(R.id.imgv_his_empty_icon)).setColorFilter(
				getResources().getColor(R.color.white_10), android.graphics.PorterDuff.Mode.SRC_IN);

		// Jumping to the top puts group 0's date back in the header and hides the button until a
		// later scroll leaves the top.
		ivToTop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listview.setSelection(0);
				changeHeadView(0);
				ivToTop.setVisibility(View.INVISIBLE);
			}
		});
		// Every group stays open, which the header's position-to-group count relies on.
		listview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Consuming the click means a tap on a group header never collapses the group.
				return true;
			}
		});
		// onScroll only stores the first visible position; the header and the to-top button change
		// only once scrolling comes to rest.
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					ivToTop.setVisibility(listview.getFirstVisiblePosition() == 0 ? View.GONE : View.VISIBLE);
					changeHeadView(firstVisiblePosition);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				firstVisiblePosition = firstVisibleItem;
			}
		});
	}

	private boolean isShown(RfCommHistoryItem item) {
		HistoryUiData uiData = getUiData(item);
		// A null HistoryUiData and one without a title both hide the record.
		return uiData != null && uiData.title != null;
	}

	/**
	 * Rebuilds the day groups: groupData holds the first time of each group and childData its
	 * records, in the agent's order. Records with time 0, and those not shown, are left out.
	 */
	private void refreshHistoryListItemData() {
		// All three lists are cleared together, so groupData and childData have the same length
		// after every rebuild.
		mHistoryList.clear();
		groupData.clear();
		childData.clear();
		List<RfCommHistoryItem> all = HistoryRecordAgent.getInstance().getAllHistories(handle);
		if (all != null) {
			mHistoryList.addAll(all);
		}
		String lastKey = null;
		List<RfCommHistoryItem> group = null;
		for (RfCommHistoryItem item : mHistoryList) {
			if (item.timestamp == 0 || !isShown(item)) {
				continue;
			}
			// Records are grouped by calendar day, and every negative time shares the single key
			// "00". A new group starts whenever the key differs from the previous record's, so
			// groups follow the agent's order: days A, A, B, A give three groups, [A, A], [B] and
			// [A].
			String key = item.timestamp < 0 ? "00" : Timer.getTime(item.timestamp, "yyyyMMdd");
			if (!key.equals(lastKey)) {
				// Each group keeps its first record's time, which is used for its date row and for
				// the header.
				groupData.add(item.timestamp);
				group = new ArrayList<RfCommHistoryItem>();
				childData.add(group);
				lastKey = key;
			}
			group.add(item);
		}
		// Every group is expanded after each change, because the header arithmetic counts every
		// child row.
		if (listAdapter != null) {
			listAdapter.notifyDataSetChanged();
			for (int i = 0; i < groupData.size(); i++) {
				listview.expandGroup(i);
			}
		}
		// Re-reads the header for the stored scroll position, since the group under that position
		// may have changed.
		changeHeadView(firstVisiblePosition);
	}

	private void setHeadDate(int seconds) {
		tvHeadDay.setText(Timer.getTime(seconds, "dd"));
		tvHeadMouth.setText(Timer.getTime(seconds, "MM"));
		tvHeadWeek.setText(Timer.getTime(seconds, "E"));
		// The year text is the four-digit year followed by the rf_ds_year_none string.
		tvHeadYear.setText(Timer.getTime(seconds, "yyyy" + getString(R.string.rf_ds_year_none)));
	}

	/**
	 * Shows the date of the group that holds the given flat list position; each group takes its
	 * header row and its records.
	 */
	private void changeHeadView(int position) {
		// With no groups, the header keeps whatever date it already showed.
		if (groupData.isEmpty()) {
			return;
		}
		// Group 0 takes positions 0 (its header) up to its size, and each later group adds one
		// header row plus its records. With group sizes 2 and 3, last is 2 for group 0 and then 2
		// + 3 + 1 = 6 for group 1, so position 4 gives group 1. A position past the end stops at
		// the last group.
		int group = 0;
		int last = childData.get(0).size();
		while (position > last && group + 1 < groupData.size()) {
			group++;
			last += childData.get(group).size() + 1;
		}
		setHeadDate(groupData.get(group));
	}

	private Drawable buildRectangleDrawable(int color) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setShape(GradientDrawable.RECTANGLE);
		// Each call builds a new drawable with 15dp rounded corners, a 1dp frame in the record's
		// colour and a transparent fill.
		drawable.setCornerRadius(MyUtils.dip2px(getApplicationContext(), 15));
		drawable.setStroke(MyUtils.dip2px(getApplicationContext(), 1), color);
		drawable.setColor(Color.TRANSPARENT);
		return drawable;
	}

	private class ListItemAdapter extends BaseExpandableListAdapter {
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return childData.get(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent) {
			ChildHolder holder;
			if (convertView == null) {
				holder = new ChildHolder(parent);
				convertView = holder.view;
				convertView.setTag(holder);
			} else {
				holder = (ChildHolder) convertView.getTag();
			}
			// The time line runs through every record: none above the first, none below the last.
			boolean first = groupPosition == 0 && childPosition == 0;
			// Only the very last row of the last group hides the lower half of the line.
			boolean last = groupPosition == groupData.size() - 1 && isLastChild;
			holder.iconTop.setVisibility(first ? View.INVISIBLE : View.VISIBLE);
			holder.iconBottom.setVisibility(last ? View.INVISIBLE : View.VISIBLE);

			RfCommHistoryItem item = childData.get(groupPosition).get(childPosition);
			// getUiData is asked again here; the record passed isShown during grouping, so this
			// relies on getting the same non-null answer.
			HistoryUiData uiData = getUiData(item);
			holder.rlbg.setBackgroundDrawable(buildRectangleDrawable(uiData.drawColor));
			holder.tvItemTitle.setText(uiData.title);
			holder.tvItemDes.setText(uiData.desc);
			// Casting to long before multiplying keeps seconds times 1000 from overflowing int,
			// which present-day times in milliseconds would do.
			holder.tvItemTime.setText(childSdf.format(new Date((long) item.timestamp * 1000)));
			return convertView;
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
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			GroupHolder holder;
			if (convertView == null) {
				holder = new GroupHolder(parent);
				convertView = holder.view;
				convertView.setTag(holder);
			} else {
				holder = (GroupHolder) convertView.getTag();
			}
			// The first group's date is the one in the header above the list.
			if (groupPosition == 0) {
				holder.liview.setVisibility(View.GONE);
			} else {
				holder.liview.setVisibility(View.VISIBLE);
				Date date = new Date((long) groupData.get(groupPosition) * 1000);
				holder.tvItemDay.setText(groupSdfDay.format(date));
				holder.tvItemYm.setText(groupSdfYm.format(date));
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

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			// Shows the empty-history view only when no group is left, which includes the case
			// where every record was hidden.
			View noRecordView = findViewById(R.id.lil_no_history);
			if (noRecordView != null) {
				noRecordView.setVisibility(getGroupCount() == 0 ? View.VISIBLE : View.GONE);
			}
		}
	}

	private class GroupHolder {
		private final View view, liview;
		private final TextView tvItemDay, tvItemYm;

		GroupHolder(ViewGroup parent) {
			// Inflated with attachToRoot false, so the list itself attaches the row.
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.liststyle_gatelock_record_item_group, parent, false);
			liview = subFindViewById(R.id.hr_ditem_li, view);
			tvItemDay = (TextView) subFindViewById(R.id.hr_ditem_day, view);
			tvItemYm = (TextView) subFindViewById(R.id.hr_ditem_ym, view);
		}
	}

	private class ChildHolder {
		private final View view, iconTop, iconBottom, rlbg;
		private final TextView tvItemTitle, tvItemDes, tvItemTime;

		ChildHolder(ViewGroup parent) {
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.liststyle_gatelock_record_item_child, parent, false);
			iconTop = subFindViewById(R.id.hr_item_topline, view);
			iconBottom = subFindViewById(R.id.hr_item_bottomline, view);
			rlbg = subFindViewById(R.id.hr_title_rl, view);
			tvItemTitle = (TextView) subFindViewById(R.id.hr_item_title, view);
			tvItemDes = (TextView) subFindViewById(R.id.hr_item_dsp, view);
			tvItemTime = (TextView) subFindViewById(R.id.hr_item_time, view);
		}
	}

	@Override
	protected void CallbackHandler(int fun, int arg1, int arg2) {
		super.CallbackHandler(fun, arg1, arg2);
		switch (fun) {
			// Codes 1 to 4 and 11 refresh devInfo and pass the code, arg1 and the fresh devInfo to
			// checkStatus.
			case 1:
			case 2:
			case 3:
			case 4:
			case 11:
				initDevInfo();
				checkStatus(fun, arg1, devInfo);
				break;
			case 1285:
				// Code 1285 only starts the agent's query for this handle; the list changes when
				// 1286 follows.
				HistoryRecordAgent.getInstance().startQueryHistory(handle);
				break;
			case 1286:
				// The list is rebuilt only when the agent reports that it took records from the
				// SDK for this handle.
				if (HistoryRecordAgent.getInstance().obtainHisFromSDK(handle)) {
					refreshHistoryListItemData();
				}
				break;
			case 1298:
				// Code 1298 shows a generic failure toast and leaves the list as it is.
				AlertToast.showAlert(this, getString(R.string.common_fail));
				break;
			default:
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clears the leave flag; the list is rebuilt only when the agent returns true for this
		// handle.
		if (HistoryRecordAgent.getInstance().setLeaveHistoryPage(handle, false)) {
			refreshHistoryListItemData();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Sets the flag that the next onResume clears.
		HistoryRecordAgent.getInstance().setLeaveHistoryPage(handle, true);
	}
}
