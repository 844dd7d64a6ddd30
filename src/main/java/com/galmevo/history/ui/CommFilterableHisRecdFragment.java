/*
 * Shows a device's history records as a list grouped by day, with a date header that follows
 * scrolling and a pop-up menu that filters by record type. initDatas resolves the device, parser
 * and UI callbacks; it returns false unless the device is a TmGHistoryRecordDev with a curve UI
 * and a filtering parser. initView binds the views and builds the filter menu from the device's
 * filter types. refreshPageUi rebuilds the day groups from the curve UI, and both kit events and
 * filter changes call it. The query start and stop logic comes from the base class, and event
 * registration follows resume and pause.
 */
package com.galmevo.history.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.ControlBarHelper;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.history.HistoryRecordAgent;
import com.galmevo.history.R;
import com.galmevo.history.TmGHistoryRecordDev;
import com.galmevo.history.api.IHisRecdFilter;
import com.galmevo.history.api.IHisRecdTmGCurveUI;
import com.galmevo.history.data.ClibTmGHisRecdItem;
import com.galmevo.history.event.HisRecdEventMapper;
import com.galmevo.history.ui.data.HisRecdChildData;
import com.galmevo.history.ui.data.HisRecdGroupData;
import com.galmevo.view.dialog.popmenu.PopMenu;
import com.galmevo.view.dialog.popmenu.PopMenuItem;
import com.galmevo.view.dialog.popmenu.PopMenuItemClickListener;
import com.galmevo.view.recyview.BaseGroupHolderData;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 设备历史记录界面，适用于直接处理{@link ClibTmGHisRecdItem}的界面
 *
 */
public class CommFilterableHisRecdFragment extends BaseHisRecdListFragment<ClibTmGHisRecdItem>
		implements PopMenuItemClickListener, KitEventHandler
{
	/**
	 * Used in sp for dated headers. The unsynced header uses a pixel dimension instead.
	 */
	private final static int WEEK_FONT_SIZE = 24;
	/**
	 * A filter type equal to this value asks the curve UI for every item, with no type argument.
	 */
	protected static final int DF_TYPE_INDEX = 0; // 默认的类型下标

	private RelativeLayout mLayoutFilter;// 筛选器
	private TextView mTxtFilterDesc;// 当前筛选描述
	private PopMenu mFilterMenu;// 悬浮菜单

	private List<BaseGroupHolderData> mHisRecdDatas = new ArrayList<BaseGroupHolderData>();
	protected TextView mTxtHeadWeek;
	protected TextView mTxtHeadYear;
	private TextView mTxtMonthDay;
	private View mVBackTop;
	/**
	 * Despite its name, this holds the first visible adapter position, taken on each scroll.
	 */
	private int lastVisibleItemPosition = 0;

	// 数据部分
	private int mCurFilterIndex = 0;// 当前筛选器下标
	private List<String> mFilterArray = new ArrayList<String>();// 筛选器描述
	private byte[] mFilterTypes;// 可查询的类型组

	private int mCurFilterType = DF_TYPE_INDEX;// 当前筛选器类型

	private TmGHistoryRecordDev mTmGHisRecdDev;// 辅助设备
	private IHisRecdFilter<ClibTmGHisRecdItem> mHisRecdFilter;// 过滤器接口
	private IHisRecdTmGCurveUI mTmGCurveUI;// 专用曲线接口
	
	@Override
	protected boolean initDatas() {
		BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
		if (dev == null 
				|| !(dev instanceof TmGHistoryRecordDev)) {
			return false;
		}
		mTmGHisRecdDev = (TmGHistoryRecordDev) dev;
		
		if (mShowTitle) {
			mCtrlBarHelper.setTitle(UiUtils.Dev.getDevShowName(dev));
		} else if (mUseCustomBg){
			setImmerseTitle(true);
		}

		// 依次获取依赖的对象
		mHisRecdParser = HistoryRecordAgent.getInstance().getHisRecdParser(dev.getHandle());
		if (mHisRecdParser == null) {
			mHisRecdParser = mTmGHisRecdDev.getHisRecdItemParser();
		}
		mHisRecdUI = HistoryRecordAgent.getInstance().getHisRecdUI(dev.getHandle());
		if (mHisRecdUI == null) {
			mHisRecdUI = mTmGHisRecdDev.getHisRecdUiInterface(); 
		}
		// The curve UI and the filter are not separate objects: they are the UI and the parser
		// cast when they implement the interfaces.
		if (mHisRecdUI instanceof IHisRecdTmGCurveUI) {
			mTmGCurveUI = (IHisRecdTmGCurveUI) mHisRecdUI;
		}
		if (mHisRecdParser instanceof IHisRecdFilter) {
			mHisRecdFilter = (IHisRecdFilter<ClibTmGHisRecdItem>) mHisRecdParser;
		}
		
		// If the UI is missing, mTmGCurveUI stays null, so any missing dependency makes this
		// return false.
		return mHisRecdParser != null 
				&& mTmGCurveUI != null 
				&& mHisRecdFilter != null;
	}

	@Override
	protected void initView() {
		super.initView();

		if (!mShowTitle && mUseCustomBg) {
			// With no title bar and a custom background, the top padding takes the title space and
			// the bottom padding takes the tab bar height.
			mRootView.setPadding(0, ControlBarHelper.getTitleSpace(), 0, 
					ThemeManager.getDimens(R.dimen.fmwk_tab_layout_height)); 
		}
		
		setEmptyListImageColor(ThemeManager.getColor(R.color.comm_white_60), PorterDuff.Mode.SRC_IN);
		setEmptyListTextColor(ThemeManager.getColor(R.color.comm_white_60));
		mVBackTop = findViewById(R.id.imgv_history_record_back_top);
		mTxtHeadYear = (TextView) findViewById(R.id.txt_history_record_year);
		mTxtHeadWeek = (TextView) findViewById(R.id.txt_history_record_week);
		mTxtMonthDay = (TextView) findViewById(R.id.txt_history_record_date_month_day);
		mLayoutFilter = (RelativeLayout) findViewById(R.id.rl_history_record_filter);
		mTxtFilterDesc = (TextView)findViewById(R.id.txt_history_record_filter_desc);

		setAdapter(SimpleAdapterHelper.recyclerExpandableAdapter());

		// 向上返回
		setOnClickListener(mVBackTop);
		mVBackTop.setVisibility(View.GONE);

		// 初始化到当前时间
		int currentTime = (int) (System.currentTimeMillis() / 1000);// 获取系统时间，判断要现实什么样的时间头
		setHisRecdHead(currentTime);

		mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
					if (layoutManager instanceof LinearLayoutManager) {
						LinearLayoutManager linear = (LinearLayoutManager) layoutManager;
						// Both checks run in order, so the second one wins. With first visible 0
						// and last visible 5, the button is shown and then hidden again.
						if (linear.findLastVisibleItemPosition() > 0) {
							mVBackTop.setVisibility(View.VISIBLE);
						}
						if (linear.findFirstVisibleItemPosition() <= 1) {
							mVBackTop.setVisibility(View.GONE);
						}
						// The header is recomputed only when scrolling settles, using the position
						// stored by onScrolled.
						changeHeadView(lastVisibleItemPosition);
					}
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
				if (layoutManager instanceof LinearLayoutManager) {
					LinearLayoutManager linear = (LinearLayoutManager) layoutManager;
					lastVisibleItemPosition = linear.findFirstVisibleItemPosition();
				}
			}
		});
		
		
		// 过滤器处理
		setOnClickListener(mLayoutFilter);
		initFilterMenu();
	}
	
	@Override
	public void onCompatResume() {
		super.onCompatResume();
		// Registers this handle for event types 400 to 499 and 0 to 99. The single unRegisterEvent
		// in onCompatPause removes this listener again.
		ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 400, 499);
		ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
		checkDevOffline();
	}

	@Override
	public void onCompatPause() {
		super.onCompatPause();
		ShareData.sKitEventDispatcher.unRegisterEvent(this);
	}
	
	@Override
	protected void setContent() {
		setContentView(R.layout.hsry_fragment_history_record_filterable);
	}

	////////////////////////////筛选注册/////////////////////////////
	
	/** 获取过滤的所有描述 */
	private void initFilterMenu() {
		// Each description comes from the filter for the type at the same index, keeping the two
		// lists parallel.
		mFilterTypes = mTmGHisRecdDev.getFilterItemTypes();
		if (!SysUtils.Arrays.isEmpty(mFilterTypes)) {
			mFilterArray.clear();
			for (byte filterType : mFilterTypes) {
				mFilterArray.add(mHisRecdFilter.getItemDesc(filterType));
			}
		}
		// The menu is created only when there are descriptions, so mFilterMenu can stay null. The
		// click handler checks for that.
		if (!SysUtils.Arrays.isEmpty(mFilterArray)) {
			mFilterMenu = new PopMenu(getActivity());
			for (String desc : mFilterArray) {
				mFilterMenu.addItem(new PopMenuItem(desc));
				mFilterMenu.setOnItemClickListener(this);
			}
		}
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		if (v == mLayoutFilter && null != mFilterMenu) {
			mFilterMenu.showAlignRight(v);
		} else if (v == mVBackTop) {
			backToTop();
		}
	}

	/**
	 * 返回到界面头部
	 */
	protected void backToTop() {
		mRecyclerView.scrollToPosition(0);
		// Position 0 is the first group's header, so the header shows the newest group shown at
		// the top of the list.
		changeHeadView(0);
		mVBackTop.setVisibility(View.GONE);
	}

	/**
	 * Maps an adapter position to a day group. Each group takes one header row plus its children.
	 * With child counts 3 and 2, position 0 is header 0 and positions 1 to 3 are its children, so
	 * childCount starts at 3. Position 5 is greater than 3, so childCount becomes 3 + 2 + 1 = 6,
	 * and 5 is not greater than 6, so i is 1. Positions past the end stop at the last group.
	 */
	private void changeHeadView(int firstVisiblePosition) {
		if(mHisRecdDatas.isEmpty()) {
			return;
		}

		int childCount = mHisRecdDatas.get(0).getChildCount();
		int i = 0;
		for (; i < mHisRecdDatas.size(); i++) {
			if(firstVisiblePosition > childCount) {
				if(i + 1 < mHisRecdDatas.size()) {
					childCount += mHisRecdDatas.get(i + 1).getChildCount() + 1;
				} else {
					break;
				}
			} else {
				break;
			}
		}

		BaseHolderData baseHolderData = mHisRecdDatas.get(i);
		if (baseHolderData instanceof HisRecdGroupData) {
			HisRecdGroupData groupData = (HisRecdGroupData) baseHolderData;
			int itemTime = groupData.getItemTime();
			setHisRecdHead(itemTime);
		}
	}
	
	/**
     * 根据描述的筛选器并获取下标
     * 
     * @param desc 描述
     * @return 筛选器下标
     */
    protected int findFilterIndexByDesc(String desc) {
        // Counts positions from 0 in mFilterArray order, which is also the order of mFilterTypes.
        int index = -1;
        if (!SysUtils.Arrays.isEmpty(mFilterArray)) {
            for (String str : mFilterArray) {
                index++;
                if (str.equals(desc)) {
                    return index;
                }
            }
        }
        return index;
    }
    
    /**
     * Returns null when there are no descriptions or the index is out of range. onItemClick
     * compares the selected description against this value.
     */
    protected String getCurFilterDesc() {
        if (!SysUtils.Arrays.isEmpty(mFilterArray) 
                && 0 <= mCurFilterIndex 
                && mFilterArray.size() > mCurFilterIndex) {
            return mFilterArray.get(mCurFilterIndex);
        }
        return null;
    }
	
	protected void setFilterDesc(String desc) {
		if (!TextUtils.isEmpty(desc)) {
			mTxtFilterDesc.setText(desc);
			mCurFilterIndex = findFilterIndexByDesc(desc);
			// The index comes from the description list, so it is checked against the types array
			// before use.
			if(mCurFilterIndex >= 0 && mCurFilterIndex < mFilterTypes.length) {
				mCurFilterType = mFilterTypes[mCurFilterIndex];
			}
		}
	}

	////////////////////////////回调处理/////////////////////////////	
	
	/** 过滤历史数据 */
	@Override
	public void refreshPageUi() {
		super.refreshPageUi();

		List<ClibTmGHisRecdItem> hisItems = null;
		// Any type other than the default is also checked per item with isFilterType in the loop
		// below.
		if (mCurFilterType == DF_TYPE_INDEX) {
			hisItems = mTmGCurveUI.getAllHisItems();
		} else {
			hisItems = mTmGCurveUI.getAllHisItems(mCurFilterType);
		}

		if (hisItems != null) {
			// Items are grouped into runs of consecutive entries sharing the same "yyyyMMdd"
			// date, and a change of date closes the current group. Only neighbours are compared,
			// so list order decides the grouping. An empty groupDate marks the first accepted item.
			String groupDate = "";
			HisRecdGroupData hisRecdGroupData = null;
			mHisRecdDatas.clear();
			for (ClibTmGHisRecdItem item : hisItems) {
				if (!mHisRecdFilter.isFilterType(mCurFilterType, item)) {
					continue;
				}
				// Items the parser returns as null, or marks invalid, are skipped and never open
				// or close a group.
				ClibTmGHisRecdItem checkHisItem = mHisRecdParser.checkHisItem(item);
				if (null != checkHisItem && checkHisItem.mValid) {
					String formatTime = SysUtils.Time.getFormatTime("yyyyMMdd", checkHisItem.mTimeStamp);
					if (SysUtils.Text.isEmpty(groupDate)) {
						hisRecdGroupData = new HisRecdGroupData(checkHisItem.mTimeStamp);
						hisRecdGroupData.setExpanded(true);
						hisRecdGroupData.setSupportExpand(false);
						groupDate = formatTime;
					}

					if (groupDate.equals(formatTime)) {
						HisRecdChildData hisRecdChildData = new HisRecdChildData();
						hisRecdChildData.itemData =  mHisRecdParser.parseHisItemLv(checkHisItem) ;
						if (hisRecdGroupData != null) {
							hisRecdGroupData.addChildList(hisRecdChildData);
						}
					} else {
						// When the date changes, the open group is saved only if it has children,
						// and then a new group starts with this item.
						if (hisRecdGroupData != null && !hisRecdGroupData.isChildEmpty()) {
							if(!hisRecdGroupData.isExpanded()) {
								hisRecdGroupData.changeExpanded();
							}
							mHisRecdDatas.add(hisRecdGroupData);
						}
						hisRecdGroupData = new HisRecdGroupData(checkHisItem.mTimeStamp);
						hisRecdGroupData.setExpanded(true);
						hisRecdGroupData.setSupportExpand(false);
						groupDate = formatTime;

						HisRecdChildData hisRecdChildData = new HisRecdChildData();
						hisRecdChildData.itemData =  mHisRecdParser.parseHisItemLv(checkHisItem) ;
						hisRecdGroupData.addChildList(hisRecdChildData);
					}
				}
			}
			// The loop leaves the last group open, so it is saved here under the same non-empty
			// rule.
			if (hisRecdGroupData != null && !hisRecdGroupData.isChildEmpty()) {
				if(!hisRecdGroupData.isExpanded()) {
					hisRecdGroupData.changeExpanded();
				}
				mHisRecdDatas.add(hisRecdGroupData);
			}
		}
		int size = mHisRecdDatas.size();
		// 标记最后一项
		if (size > 0 && !mHisRecdDatas.get(size - 1).isChildEmpty()) {
			List<BaseHolderData> childList = mHisRecdDatas.get(size - 1).getChildList();
			if(!childList.isEmpty()) {
				BaseHolderData baseHolderData = childList.get(childList.size() - 1);
				if (baseHolderData instanceof HisRecdChildData) {
					HisRecdChildData hrcd = (HisRecdChildData) baseHolderData;
					hrcd.lastItem = true;
				}
			}
		}
		updateListDatas(mHisRecdDatas);
		// The header is recomputed against the new groups, because a filter change can shift which
		// group sits at the stored position.
		changeHeadView(lastVisibleItemPosition);
	}

    @Override
    public void onKitEventReceived(int eventType, int arg1, int arg2) {
        UiUtils.Dev.logKitEvent(this, eventType, arg1, arg2);
        switch (eventType) {
            // Both event types rebuild the whole list from the curve UI.
            case 4:// 更新历史记录
            case HisRecdEventMapper.HRE_HISTORY_UPDATE:
            	refreshPageUi();
				break;
			default:
				break;
        }
    }
	
	private void setHisRecdHead(int timeStamp) {
		// A negative timestamp hides the year and the month/day, and shows the unsynced text. Unit
		// 0 in setTextSize is TypedValue.COMPLEX_UNIT_PX, so the dimension is applied in pixels.
		if(timeStamp < 0) {
			mTxtMonthDay.setVisibility(View.GONE);
			mTxtHeadYear.setVisibility(View.GONE);
			mTxtHeadWeek.setTextSize(0, ThemeManager.getDimens(R.dimen.bsvw_font_biggest));
			mTxtHeadWeek.setText(ThemeManager.getString(R.string.hsry_time_unsync));
		} else {
			mTxtMonthDay.setVisibility(View.VISIBLE);
			mTxtHeadYear.setVisibility(View.VISIBLE);
			mTxtHeadWeek.setTextSize(TypedValue.COMPLEX_UNIT_SP, WEEK_FONT_SIZE);
			// The weekday text comes from the Calendar.DAY_OF_WEEK field of the timestamp. The
			// year and the month/day are formatted separately as "yyyy" and "MM/dd".
			mTxtHeadWeek.setText(UiUtils.TimeEnh.getWeekDay(SysUtils.Time.getCalendarField(timeStamp, Calendar.DAY_OF_WEEK)));
			mTxtHeadYear.setText(SysUtils.Time.getFormatTime("yyyy", timeStamp));
			mTxtMonthDay.setText(SysUtils.Time.getFormatTime("MM/dd", timeStamp));
		}
	}
	

	//////////////////////////PopMenuItemClickListener/////////////////////////
	
	@Override
	public void onItemClick(String desc) {
		// Choosing the filter that is already active does nothing. Otherwise the type is updated,
		// the list is rebuilt, and the view scrolls back to the top.
		if(null != desc && !desc.equals(getCurFilterDesc())) {
			setFilterDesc(desc);
			refreshPageUi();
			backToTop();
		}
	}

	//////////////////////////////APIs/////////////////////////////////
	
	/**
	 * 启动历史记录界面
	 * 
	 * @param devHandle 设备句柄
	 */
	public static void showThisPage(Context cxt, int devHandle) {
		// Starts this fragment inside SimpleActivity with the device handle and a true boolean
		// flag in its arguments.
		Bundle args = new Bundle();
		args.putBoolean("bf.k.st", true);
		args.putInt("bf.k.handle", devHandle);
		SimpleActivity.startFragment(cxt, CommFilterableHisRecdFragment.class, args);
	}
}
