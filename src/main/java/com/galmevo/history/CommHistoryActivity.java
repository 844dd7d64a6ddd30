/*
 * Base screen for device history. Subclasses supply one timestamp per day group and the rows under
 * each group, and this class shows them in an always-expanded list with a sticky header for the
 * group at the top. Each onResume pulls fresh data through refreshHistory into HistoryListAdapter,
 * expands every group and refreshes the header. The scroll listener records the first visible row;
 * when scrolling stops, it toggles the back-to-top button and moves the header to the date of that
 * row's group through getCurrGroupTimestamp. Group clicks are consumed, so groups cannot be
 * collapsed.
 */
package com.galmevo.history;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.clib.Timer;
import com.ixnezo.utils.TimeUtils;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.List;

/**  
 * @Description: 历史记录界面的基类
 */
public abstract class CommHistoryActivity extends BaseActivity {
	
	protected View mVParent;
	
	private View mVHeadLine;
	private ExpandableListView mExpandableListView;
	private TextView mTvHeadDay;
	private TextView mTvHeadMouth;
	private TextView mTvHeadWeek;
	private TextView mTvHeadYear;
	private ImageView mIvToTop;
	private LinearLayout mLlNoContentView;

	private HistoryListAdapter mHistoryListAdapter;
	/**
	 * Timestamp the header currently shows. refreshHead redraws only when the computed group
	 * timestamp differs from it.
	 */
	private int lastHeadTimestamp = 0;
	/**
	 * Flat list position of the first visible row, updated on every scroll callback.
	 */
	private int lastVisibleItemPosition = 0;

	private List<Integer> mGroupData;
	private List<List<CommHistoryUiItem>> mChildData;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Extras are read before the layout is set, so mHandle is already filled when the rest of
		// setup runs.
		getExtraData(getIntent().getExtras());
		setContentView(R.layout.page_gatelock_hisrec);
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		setTitle(R.string.title_hisrec);
		setBackButtonVisibility(false);
		
		mVParent = subFindViewById(R.id.hr_ll);
		mVHeadLine = subFindViewById(R.id.hr_headview);
		mTvHeadDay = (TextView) subFindViewById(R.id.hr_headtv_day);
		mTvHeadMouth = (TextView) subFindViewById(R.id.hr_headtv_mouth);
		mTvHeadWeek = (TextView) subFindViewById(R.id.hr_headtv_week);
		mTvHeadYear = (TextView) subFindViewById(R.id.hr_headtv_year);
		mIvToTop = (ImageView) subFindViewById(R.id.iv_to_top);
		mLlNoContentView = (LinearLayout) subFindViewById(R.id.lil_no_history);
		
		mExpandableListView = (ExpandableListView) subFindViewById(R.id.hr_list);
		mHistoryListAdapter = new HistoryListAdapter(mExpandableListView);
		mExpandableListView.setAdapter(mHistoryListAdapter);
		mExpandableListView.setGroupIndicator(null);
		mExpandableListView.setDivider(null);
		
		// Starts the header at the current local time, so a date is shown before any history is
		// loaded.
		lastHeadTimestamp = TimeUtils.getLocalUtcTime();
		refreshHeadView(lastHeadTimestamp);
		initListener();
		
		ImageView imgvHisEmptyIcon = (ImageView) subFindViewById(R.id.imgv_his_empty_icon);
		// SRC_IN repaints the empty-history icon's opaque pixels in the white_10 color and keeps
		// its shape.
		imgvHisEmptyIcon.setColorFilter(getResources().getColor(R.color.white_10), PorterDuff.Mode.SRC_IN);
	}
	
	private void refreshHead() {
		int currGroupTimestamp = getCurrGroupTimestamp();
		if (lastHeadTimestamp != currGroupTimestamp) {
			refreshHeadView(currGroupTimestamp);
			lastHeadTimestamp = currGroupTimestamp;
		}
	}
	
	private void initListener() {
		mIvToTop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mExpandableListView.setSelection(0);
				// Sets the first group's date directly instead of going through refreshHead.
				// mGroupData must hold at least one group here.
				refreshHeadView(mGroupData.get(0));
				mIvToTop.setVisibility(View.INVISIBLE);
			}
		});
		
		// 防止 group 状态改变，无法实现吸顶效果
		mExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Returning true consumes the click, so the default expand and collapse never
				// runs.
				return true;
			}
		});
		
		mExpandableListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Button and header updates happen only once scrolling stops, not on every scroll
				// frame.
				if (scrollState == SCROLL_STATE_IDLE) {
					if ( mExpandableListView.getFirstVisiblePosition() > 0) {
						mIvToTop.setVisibility(View.VISIBLE);
					} else if ( mExpandableListView.getFirstVisiblePosition() == 0) {
						mIvToTop.setVisibility(View.GONE);
					}
					refreshHead();
				}
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				lastVisibleItemPosition = firstVisibleItem;
			}
		});
	}
	
	/**
	 * Maps lastVisibleItemPosition to its group in the flattened list, where each group is one
	 * header row followed by its child rows. count ends at the last flat position of group i: the
	 * first group's header is position 0 and needs no extra count, and every later header adds
	 * one. Example: child sizes [3, 2] place group A at positions 0 to 3 and group B at 4 to 6, so
	 * position 4 gives count 3 and then 6, and B's timestamp is returned. With no data, or a
	 * position past the end, the current header timestamp is kept.
	 */
	private int getCurrGroupTimestamp() {
		if (mGroupData == null || mGroupData.isEmpty() || 
				mChildData == null || mChildData.isEmpty()) {
			return lastHeadTimestamp;
		}
		int count = 0;
		for (int i=0; i<mGroupData.size(); i++) {
			if(i != 0) {
				count++;
			}
			count += mChildData.get(i).size();
			if (lastVisibleItemPosition <= count) {
				return mGroupData.get(i);
			}
		}
		return lastHeadTimestamp;
	}
	
	/** 历史记录 "天" 界面刷新 */ 
	private void refreshHeadView(int timestamp) {
		// A negative timestamp, such as CommHistoryUiItem's default of -1, means the device time
		// is unknown. The date parts are hidden, and the two remaining views show a device label
		// and an unsynchronized-time message, with their text sizes swapped.
		if (timestamp<0) {
			mVHeadLine.setVisibility(View.GONE);
			mTvHeadDay.setVisibility(View.GONE);
			mTvHeadYear.setVisibility(View.GONE);
			mTvHeadMouth.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			mTvHeadWeek.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			mTvHeadMouth.setText(getString(R.string.lock_device));
			mTvHeadWeek.setText(getString(R.string.lock_time_unsynchronous));
		} else {
			mVHeadLine.setVisibility(View.VISIBLE);
			mTvHeadDay.setVisibility(View.VISIBLE);
			mTvHeadYear.setVisibility(View.VISIBLE);
			mTvHeadMouth.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			mTvHeadWeek.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			String day = Timer.getTime(timestamp, "dd");
			String mouth = Timer.getTime(timestamp, "MM");
			// A string resource is appended to the year pattern as its suffix.
			String year = Timer.getTime(timestamp, "yyyy"+getString(R.string.rf_ds_year_none));
			String week = Timer.getTime(timestamp, "E");
			
			mTvHeadDay.setText(day);
			mTvHeadMouth.setText(mouth);
			mTvHeadYear.setText(year);
			mTvHeadWeek.setText(week);
		}
	}
	
	/** 获取传递的数据 */
	protected void getExtraData(Bundle bundle){
		if(bundle != null){
			// mHandle is inherited. Without extras it keeps its previous value, and a bundle that
			// lacks the key gives 0.
			mHandle = bundle.getInt("handle");
		}
	}

	/** 设置资源内容 */
	protected abstract List<Integer> getGroupData();
	protected abstract List<List<CommHistoryUiItem>> getChildData();
	
	/** 界面刷新 */
	protected void refreshHistory() {
		// Both lists are fetched from the subclass on every refresh, and the adapter copies them
		// in updateData.
		mGroupData = getGroupData();
		mChildData = getChildData();

		mHistoryListAdapter.updateData(mGroupData, mChildData);
		mHistoryListAdapter.notifyDataSetChanged();
		// The empty view is shown only when there are no groups.
		if(mHistoryListAdapter.getGroupCount() == 0){
			mLlNoContentView.setVisibility(View.VISIBLE);
		}else{
			mLlNoContentView.setVisibility(View.GONE);
		}
		// Expands after notifyDataSetChanged, so the adapter already reports the new groups. The
		// header then follows the current scroll position.
		mHistoryListAdapter.expandAll();
		refreshHead();
	}
	@Override
	protected void onResume() {
		super.onResume();
		refreshHistory();
	}
	
}
