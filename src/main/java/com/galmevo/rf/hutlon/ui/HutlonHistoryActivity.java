/*
 * Shows a lock's history in two switchable tabs, one for door-opening records and one for alarm
 * records. On resume it rebuilds the lock's user and credential tables from the device's private
 * data, copies every record from HistoryRecordAgent, and splits them into a door list and an alarm
 * list. Each list is shown in its own lazily created HistoryFragment. Door records can be narrowed
 * by a date, a category and a typed name, and the filter is rerun whenever one of these changes.
 * SDK callbacks requery or redisplay the records, and pausing and stopping tell the agent the page
 * was left and save the records.
 */
package com.galmevo.rf.hutlon.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.HtlLockInfo;
import com.ixnezo.clib.HtlUserManageStat;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDevStatu;
import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.clib.Slave;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.history.HistoryRecordAgent;
import com.galmevo.rf.hutlon.view.CatagoryDialogPicker;
import com.galmevo.rf.hutlon.view.DateDialogPicker;
import com.galmevo.rf.hutlon.view.tools.HtlHelper;
import com.galmevo.rf.hutlon.view.tools.HutlonHttpHistoryManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class HutlonHistoryActivity extends BaseActivity implements TextWatcher
{
	/**
	 * Tab indexes kept in mCurPageIndex; the index decides which fragment is shown and whether the
	 * filter bar is visible.
	 */
	private final static int PAGE_DOOR_HISTORY = 0;
	private final static int PAGE_WARN_HISTORY = 1;
	
	private RelativeLayout opendoorRl;
	private RelativeLayout warmingRl;
	private ImageView historyIcon1;
	private TextView opendoorTv;
	private ImageView historyIcon2;
	private TextView warmingTv;
	private RelativeLayout opendoorDateRl;
	private RelativeLayout opendoorCategoryRl;
	private LinearLayout filterBar;
	private TextView historyDateTv;
	private TextView historyCategoryTv;
	private EditText findByName;
	
	/**
	 * Read from the "handle" intent extra (0 when absent); used to find the device and as the key
	 * for every HistoryRecordAgent call.
	 */
	private int handle = 0;
	private Obj obj;
	/**
	 * Raw copy of the agent's records; the four lists below are cleared and refilled in place, so
	 * adapters built on them keep seeing current data.
	 */
	private List<RfCommHistoryItem> mAllHistories = new ArrayList<RfCommHistoryItem>();
	/**
	 * Entries whose pindex equals their own index.
	 */
	private List<HtlUserManageStat> mUserList = new ArrayList<HtlUserManageStat>();
	/**
	 * Entries whose pindex differs from their index; their owner is found in mUserList through
	 * pindex.
	 */
	private List<HtlUserManageStat> mLockList = new ArrayList<HtlUserManageStat>();
	private List<HutlonHistory> mDoorHisList = new ArrayList<HutlonHistory>();
	private List<HutlonHistory> mWarnHisList = new ArrayList<HutlonHistory>();
	/**
	 * Display names by category index; position 0 means all, and that index is what
	 * mCurFilterCatagory stores as a string.
	 */
	private String[] categoryName = new String[6];
	
	private int mCurPageIndex = PAGE_DOOR_HISTORY;
	private String mCurFilterDate = "";
	private String mCurFilterName = "";
	private String mCurFilterCatagory = "0"; //0是默认全部
	
	private int main_color;
	private int white;
	
	private HutlonHistoryAdapter mHistoryAdapter = null;
	private HutlonWarnAdapter mWarnAdapter = null;
	
	private HistoryFragment mDoorFragment = null;
	private HistoryFragment mWarnFragment = null;
	
	private Calendar mFilterCalendar = null;
	private long mSn = 0;
	private boolean isShowTitle = false;
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}
	@Override
	public void afterTextChanged(Editable s) {
		// Every edit replaces the name filter with the trimmed text and refilters at once.
		mCurFilterName = s.toString().trim();
		doFilter();
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Extras must be read before initData, which looks up the device by handle.
		getExtas();
		setContentView(R.layout.page_history);
		setTitleVisibility(isShowTitle);
		// finish() does not end onCreate, so the else branch keeps the code below from using a
		// null obj.
		if(!initData()) finish();
		else 
		{
			setBackButtonVisibility(false);
			setTitle(WuDev.getWuDevName((Slave) obj));
			mSn = obj.sn;
			// While the HTTP history manager has not finished, the current local history for this
			// serial number is saved.
			if(!HutlonHttpHistoryManager.getInstance(this).isHandleFinish())
			{
				HutlonHttpHistoryManager.getInstance(this).saveCurLocHistory(mSn);
			}
			// False leaves the leave-page flag alone; onResume clears it.
			initHistoryRecord(false);
		}
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		// The page is marked as shown and a query is started before refreshUI draws what is stored
		// now; new results arrive later through callback 1286.
		HistoryRecordAgent.getInstance().setLeaveHistoryPage(handle, false);
		HistoryRecordAgent.getInstance().startQueryHistory(handle);
		refreshUI();
		// Keeps the keyboard from covering the list when returning to the page.
		InputMethodManager imm = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(findByName.getWindowToken(), 0);
	}
	@Override
	protected void onPause() 
	{
		super.onPause();
		HistoryRecordAgent.getInstance().setLeaveHistoryPage(handle, true);
	}
	
	@Override
	protected void onStop() 
	{
		super.onStop();
		// Remaining-count reset and save happen on every stop, even if the activity comes back.
		HistoryRecordAgent.getInstance().clearRemainCount(handle, true);
		HistoryRecordAgent.getInstance().saveAllHistories(handle);
		// obj is fetched again because the device object may have changed while the page was open;
		// it is used only to log its domain.
		this.obj = MyUtils.getSlaveBySlaveHandle(this.handle, this.isPhoneUser);
		if(this.obj != null && this.obj.dev_info != null)
		{
			String addr = CLib.clLookupSlaveStatInfo(this.obj.dev_info.handle).dev_domain;
			Log.Activity.i("dev connect addr : "+ addr);
		}
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
	
	@Override
	protected void initSubView() 
	{
		super.initSubView();
		opendoorRl = (RelativeLayout) this.findViewById(R.id.history_opendoor_rl);
		warmingRl = (RelativeLayout) this.findViewById(R.id.history_warming_rl);
		historyIcon1 = (ImageView) this.findViewById(R.id.history_icon1);
		opendoorTv = (TextView) this.findViewById(R.id.history_opendoor);
		historyIcon2 = (ImageView) this.findViewById(R.id.history_icon2);
		warmingTv = (TextView) this.findViewById(R.id.history_warming);
		opendoorDateRl = (RelativeLayout) this.findViewById(R.id.history_opendoor_date);
		opendoorCategoryRl = (RelativeLayout) this.findViewById(R.id.history_opendoor_category);
		filterBar = (LinearLayout) this.findViewById(R.id.ll_filter_bar);
		historyDateTv = (TextView) this.findViewById(R.id.history_opendoor_date_tv);
		historyCategoryTv = (TextView) this.findViewById(R.id.history_opendoor_category_tv);
		findByName = (EditText) this.findViewById(R.id.history_opendoor_name_et);
		
		this.setSubViewOnClickListener(opendoorRl);
		this.setSubViewOnClickListener(warmingRl);
		this.setSubViewOnClickListener(opendoorDateRl);
		this.setSubViewOnClickListener(opendoorCategoryRl);
		// The activity is its own TextWatcher; only afterTextChanged does work.
		findByName.addTextChangedListener(this);
		
	}
	@Override
	protected void baseViewOnClickListerCallBack(View v) 
	{
		super.baseViewOnClickListerCallBack(v);
		int id = v.getId();
		// Tab clicks set the page index and then redraw; the date and category rows open pickers.
		if(id == R.id.history_opendoor_rl)
		{
			mCurPageIndex = PAGE_DOOR_HISTORY;
			changeHisDisplay();
		}
		else if(id == R.id.history_warming_rl)
		{
			mCurPageIndex = PAGE_WARN_HISTORY;
			changeHisDisplay();
		}
		else if(id == R.id.history_opendoor_date)
		{
			showChoseTime();
		}
		else if(id == R.id.history_opendoor_category)
		{
			showCatagoryDialog();
		}
	}
	
	/**
	 * Returns false when no device matches handle; colours and category names are set first
	 * because later drawing uses them.
	 */
	public boolean initData() 
	{
		main_color = this.getResources().getColor(R.color.main_blue);
		white = this.getResources().getColor(R.color.white);
		historyIcon1.setColorFilter(main_color);
		
		// Order matters: a door item's category string is compared with the index string taken
		// from this array.
		categoryName[0] = getResources().getString(R.string.all);
		categoryName[1] = getResources().getString(R.string.finger_unlock);
		categoryName[2] = getResources().getString(R.string.pwd_unlock);
		categoryName[3] = getResources().getString(R.string.card_unlock);
		categoryName[4] = getResources().getString(R.string.temp_pwd_unlock);
		categoryName[5] = getResources().getString(R.string.remote_unlock);
		
		mFilterCalendar = Calendar.getInstance();
		this.obj = MyUtils.getSlaveBySlaveHandle(this.handle, this.isPhoneUser);
		return this.obj != null;
	}
	
	private void getExtas() 
	{
		Bundle extras = getIntent().getExtras();
		if(extras != null)
		{
			this.handle = extras.getInt("handle",0);
			this.isShowTitle = extras.getBoolean("isShowTitle");
		}
	}
    
	private void changeHisDisplay() 
	{
		switch (mCurPageIndex) {
		case PAGE_DOOR_HISTORY:
			setShowColor(true);
			filterBar.setVisibility(View.VISIBLE);
			break;
			
		case PAGE_WARN_HISTORY:
			setShowColor(false);
			filterBar.setVisibility(View.GONE);
			break;

		default:
			break;
		}
		
		refreshHistoryListView();
	}
	
	private void combineAndDivideHistory() 
	{
		// Clearing first keeps repeated refreshes from adding the same records twice.
		mAllHistories.clear();
		mAllHistories.addAll(HistoryRecordAgent.getInstance().getAllHistories(handle));
		divideNewHistory();
	}
	
	/**
	 * Linear search; the first match wins, and null is returned when the list is empty or nothing
	 * matches.
	 */
	private HtlUserManageStat getUserLockByCreateId(short createId) 
	{
		if(mUserList == null || mUserList.isEmpty()) return null;
		
		for(HtlUserManageStat item: mUserList)
		{
			if(item.create_id == createId)
			{
				return item;
			}
		}
		return null;
	}
	
	private HtlUserManageStat getLockByCreateId(short createId) 
	{
		if(mLockList == null || mLockList.isEmpty()) return null;
		
		for(HtlUserManageStat item: mLockList)
		{
			if(item.create_id == createId)
			{
				return item;
			}
		}
		return null;
	}
	
	/**
	 * Same search as above but by index, used to find the owner of a credential from its pindex.
	 */
	private HtlUserManageStat getUsersByPIndex(short pIndex) 
	{
		if(mUserList == null || mUserList.isEmpty()) return null;
		
		for(HtlUserManageStat item: mUserList)
		{
			if(item.index == pIndex)
			{
				return item;
			}
		}
		return null;
		
	}
	
	// 开锁记录(5)和各类报警记录
	private boolean isValidHisInfo(RfCommHistoryItem his) 
	{
		// Accepts type 5 (door opening) and the alarm types 2, 3 and 6 to 11; every other type is
		// dropped. Each accepted alarm type has a description in getNewHisCategoryDesc.
		boolean isChecked = false;
		switch (his.type) 
		{
		case 2:
		case 3:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
			isChecked = true;
			break;

		default:
			break;
		}
		return isChecked;
	}
	private void divideNewHistory() 
	{
		this.mDoorHisList.clear();
		this.mWarnHisList.clear();
		
		for(RfCommHistoryItem history : this.mAllHistories)
		{
			if(!isValidHisInfo(history))
			{
				continue;
			}
			
			// 这里主要是分两大块，一个是门锁操作记录，一个是报警记录
			if(history.type == 5)
			{
				// Name resolution order: a credential entry with this create id, then a user entry
				// with it. If neither exists and HtlHelper rejects the id, the record is logged
				// and skipped.
				short createId = getCreateIdFromHistory(history);
				HtlUserManageStat lock = getLockByCreateId(createId);
				HtlUserManageStat user = null;
				boolean isLock = false;
				
				if(lock == null)
				{
					user = getUserLockByCreateId(createId);
					if(user == null)
					{
						if(!HtlHelper.isCreateIdValid(createId)) 
						{
							Log.Activity.e("lost item -->"+ history.toString() + ",create Id = "+ createId);
							continue;
						}
					}
				}
				else
				{
					isLock = true;
				}
				
				// user can only be non-null when lock was null, so this branch resolves a
				// credential to its owning user.
				if(user == null && isLock)
				{
					user = getUsersByPIndex(lock.pindex);// 根据父索引查询用户信息
				}
				
				if(user == null)
				{
					// Placeholder with default icon and index, named from the create id.
					user = new HtlUserManageStat();
					user.name = HtlHelper.getLockDesc(this, createId);
				}
				
				HutlonHistory item = new HutlonHistory();
				item.date = history.timestamp;
				item.icon = user.pic_id;
				item.index = user.index;
				// An empty stored name also falls back to the create-id description.
				item.name = TextUtils.isEmpty(user.name) ? HtlHelper.getLockDesc(this, createId) : user.name;
				// Top four bits of the 16-bit create id; for example 0x2105 gives "2". createId is
				// a signed short, so an id with its top bit set gives a negative value.
				item.category = String.valueOf(createId >> 12);
				this.mDoorHisList.add(item);
			}
			else
			{
				HutlonHistory item = new HutlonHistory();
				item.date = history.timestamp;
				// Alarm items carry only a time and a description.
				item.category = getNewHisCategoryDesc(history.type);// 报警类别
				this.mWarnHisList.add(item);
			}
		}
		
		Log.Activity.i("door history size = "+ this.mDoorHisList.size() +" ,warn history size = "+ this.mWarnHisList.size());
	}
	
	private void doFilter() 
	{
		// Joins the three filters as date#category#name; for example, no date, category 3 and name
		// "Tom" give "#3#Tom", and the defaults give "#0#".
		StringBuffer filterString = new StringBuffer();
		filterString.append(mCurFilterDate).append("#");
		filterString.append(mCurFilterCatagory).append("#");
		filterString.append(mCurFilterName);
		
		if(filterString.length() == 2)// 全为空时清空过滤条件
		{
			filterString.setLength(0);
		}
		
		Log.Activity.i("filter string = "+ filterString.toString());
		
		// The adapter exists only after the door fragment is first created; before that, filtering
		// does nothing.
		if(this.mHistoryAdapter != null)
		{
			// The adapter gets the full door list before each filter run.
			this.mHistoryAdapter.setAllData(this.mDoorHisList);
			this.mHistoryAdapter.getFilter().filter(filterString.toString());
		}
	}
	@Override
	protected void CallbackHandler(int message, int obj_handle, int err_no) 
    {
        super.CallbackHandler(message, obj_handle, err_no);
        Log.Activity.d(String.format("Recv Handle message, event=%d, obj_handle=0x%08x, err_no=%d", 
        		message, obj_handle, err_no));
        
        // 1, 2, 3 and 11 refresh the device and its status; 4 rebuilds the user tables and
        // reapplies history settings without redrawing; 1285 restarts the query; 1286 redraws only
        // when obtainHisFromSDK reports success.
        switch (message) 
        {
        case 1:
        case 2:
        case 3:
        case 11:
            this.obj = MyUtils.getSlaveBySlaveHandle(this.handle, this.isPhoneUser);
            if (this.obj != null) this.checkStatus(message, obj_handle, this.obj);
            break;
            
        case 4:
        	initUserManages();
        	initHistoryRecord(true);
        	break;

        case 1285:
        	HistoryRecordAgent.getInstance().startQueryHistory(handle);// 重新查询所有的历史记录
        	break;

        case 1286:
        	if(HistoryRecordAgent.getInstance().obtainHisFromSDK(this.handle))// 从SDK中拿数据
        	{
        		this.combineAndDivideHistory();
        		this.refreshHistoryListView();
        	}
        	break;

        default:
        	break;
        }
        
    }
	
	/**
	 * User data is read only when obj is a Slave whose rf device is a D_T_HTLLOCK with private
	 * data. Returns true when the array is non-empty.
	 */
	private boolean initUserManages() 
	{
		boolean isValid = false;
		this.obj = MyUtils.getSlaveBySlaveHandle(this.handle, this.isPhoneUser);
		HtlUserManageStat user_manage[] = null;
		if(obj != null && obj instanceof Slave)
		{
			HtlLockInfo lock_info = null;
			Slave dev = (Slave) obj;
			mSn = obj.sn;
			if(dev != null && dev.rfdev != null && dev.rfdev.dev_priv_data != null &&
					dev.rfdev.dev_type == RFDevStatu.D_T_HTLLOCK) 
			{
				lock_info = (HtlLockInfo) dev.rfdev.dev_priv_data;
				user_manage = lock_info.user_manage;
			}
		}
		
		// Both lists are cleared even when no data is found, so a missing table empties them
		// rather than keeping old entries.
		mUserList.clear();
		mLockList.clear();
		
		if(user_manage != null && user_manage.length != 0)
		{
			for(int i = 0; i < user_manage.length; i++)
			{
				if(user_manage[i].create_id == 0) continue;  //没有创建ID信息的人也不显示
				
				if(user_manage[i].pindex == user_manage[i].index)
				{
					mUserList.add(user_manage[i]);
				}
				else
				{
					mLockList.add(user_manage[i]);
				}
			}
			
			Log.Activity.i("user memory size = "+ mUserList.size());
			Log.Activity.i("lock memory size = "+ mLockList.size());
			
			isValid = true;
		}
		
		return isValid;
	}

	private void refreshUI() 
	{
		initUserManages();  //先初始化用户的信息, 因为历史记录中的信息需要根据用户的信息来确定 
		combineAndDivideHistory();
		refreshHistoryListView();
		
		//重新计算界面各显示内容
		this.obj = MyUtils.getSlaveBySlaveHandle(this.handle, this.isPhoneUser);
        // Status is recomputed with message 0 after every resume.
        if (obj != null) checkStatus(0, handle, obj);
	}
	
	private void initHistoryRecord(boolean isLeaveHis) 
	{
		// The retention, timestamp and size settings are applied only when checkInitHistoryHelper
		// returns true.
		if(HistoryRecordAgent.getInstance().checkInitHistoryHelper(handle, new HistoryRecordAgent.OnDefaultSupportV1Listener(true)))
		{
			HistoryRecordAgent.getInstance().setDelete3MonthEnable(handle, true);// 自动删除超过3个月的记录
			HistoryRecordAgent.getInstance().setCheckTimeStamp(handle, false);// 不核对时间戳
			HistoryRecordAgent.getInstance().setMaxSaveCount(handle, Integer.MAX_VALUE);// 数据库无限大
			if(isLeaveHis)
			{
				HistoryRecordAgent.getInstance().setLeaveHistoryPage(handle, false);// 离开历史界面时设置为true,否则为false
			}
		}
	}
	
	private void refreshHistoryListView() 
	{
		// One transaction per refresh. Each fragment and adapter is created once and afterwards
		// only shown, hidden or notified, since the lists they wrap are refilled in place.
		FragmentTransaction fragIns = this.getSupportFragmentManager().beginTransaction();
		if(mCurPageIndex == PAGE_DOOR_HISTORY)
		{
			if(mDoorFragment == null)
			{
				mHistoryAdapter = new HutlonHistoryAdapter(this, mSn, mDoorHisList);
				mDoorFragment = new HistoryFragment(mHistoryAdapter);
				fragIns.add(R.id.history_fragment, mDoorFragment);
			}
			else
			{
				mHistoryAdapter.notifyDataSetChanged();
			}
			
			if(mWarnFragment != null)
			{
				fragIns.hide(mWarnFragment);
			}
			
			fragIns.show(mDoorFragment);
			
			// The door filter is reapplied after each refresh, so new data stays filtered.
			doFilter();
		}
		else if(mCurPageIndex == PAGE_WARN_HISTORY)
		{
			if(mWarnFragment == null)
			{
				mWarnAdapter = new HutlonWarnAdapter(this, mWarnHisList);
				mWarnFragment = new HistoryFragment(mWarnAdapter);
				fragIns.add(R.id.history_fragment, mWarnFragment);
			}
			else
			{
				mWarnAdapter.notifyDataSetChanged();
			}
			
			if(mDoorFragment != null)
			{
				fragIns.hide(mDoorFragment);
			}
			
			fragIns.show(mWarnFragment);
		}
		
		// Allowing state loss means a commit made after the state is saved does not throw; that
		// change may be lost if the activity is restored.
		fragIns.commitAllowingStateLoss();
	}
	
	/**
	 * true highlights the door tab and false the alarm tab; the other tab's icon filter is cleared
	 * and its text turned white.
	 */
	private void setShowColor(boolean isOpen) 
	{
		if(isOpen)
		{
			this.historyIcon2.clearColorFilter();
			this.historyIcon1.setColorFilter(main_color);
			this.warmingTv.setTextColor(white);
			this.opendoorTv.setTextColor(main_color);
		}
		else
		{
			this.historyIcon1.clearColorFilter();
			this.historyIcon2.setColorFilter(main_color);
			this.warmingTv.setTextColor(main_color);
			this.opendoorTv.setTextColor(white);
		}
	}
	
	private void showChoseTime() 
	{
		DateDialogPicker picker = new DateDialogPicker(this);
		// The picker starts from the last chosen date at day precision; a null selection clears
		// the date filter and resets the calendar to now.
		picker.setCalendar(mFilterCalendar, Calendar.DAY_OF_MONTH, new DateDialogPicker.OnDateSelectListener() 
		{
			@Override
			public void onSelect(Calendar calendar) 
			{
				if(calendar == null)
				{
					mFilterCalendar.setTimeInMillis(System.currentTimeMillis());// 全部
					mCurFilterDate = "";
					historyDateTv.setText(getString(R.string.all));
				}
				else
				{
					mFilterCalendar.setTime(calendar.getTime());// 选择日期
					// A zero-padded year-month-day string, the same form that doFilter puts in its
					// date part.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
					mCurFilterDate = sdf.format(calendar.getTime());
					historyDateTv.setText(mCurFilterDate);
				}
				
				historyDateTv.setTextColor(main_color);
				doFilter();
			}
		});
		
		picker.show();
	}
	
	private void showCatagoryDialog() 
	{
		CatagoryDialogPicker picker = new CatagoryDialogPicker(this);
		picker.setItems(categoryName);
		// The stored index string is parsed to preselect the current category's name.
		picker.setSelection(categoryName[Integer.valueOf(mCurFilterCatagory)]);
		picker.setCatagoryListener(new CatagoryDialogPicker.OnCatagorySelectListener() 
		{
			@Override
			public void onSelect(String catagory) 
			{
				historyCategoryTv.setText(catagory);
				historyCategoryTv.setTextColor(main_color);
				int i;
				// Reverse lookup from the chosen display name to its index, which is stored as a
				// string.
				for(i = 0; i < categoryName.length; i++)
				{
					if(catagory.equals(categoryName[i]))
					{
						break;
					}
				}
				mCurFilterCatagory = String.valueOf(i);
				
				doFilter();
			}
		});
		
		picker.show();
		
	}
	 
	/**
	 * Returns an empty string for types not listed.
	 */
	public String getNewHisCategoryDesc(byte type) 
    {
		String des = "";
		switch(type) 
		{
		case 2: // 防撬
			des = this.getString(R.string.pry_alarm);
			break;
		case 3: // 低电量
			des = this.getString(R.string.low_electric_alarm);
			break;
			
		case 6:
			des = this.getString(R.string.not_lock_alarm);
			break;
			
		case 7: // 密码错误
			des = this.getString(R.string.error_pwd_alarm);
			break;
		case 8:
			des = this.getString(R.string.rob_alarm);
			break;
			
		case 9:
			des = this.getString(R.string.mechanical_lock_alarm);
			break;
			
		case 10: // 错误指纹
			des = this.getString(R.string.error_finger_alarm);
			break;
			
		case 11:
			des = this.getString(R.string.error_card_alarm);
			break;
		default:
			break;
		}
        return des;
    }
	
	// value为高8位，ex_value为低8位
	private short getCreateIdFromHistory(RfCommHistoryItem his) 
	{
		// Only the low eight bits of each field are kept; for example, value 0x21 and ex_value
		// 0x05 give 0x2105, whose category is 2.
		int createId = (int)(his.ex_value);
		createId &= 0xff;
		
		int up = (int)(his.value);
		up = (up << 8) & 0xff00;
		createId |= up;
		
		return (short)createId;
	}
}
