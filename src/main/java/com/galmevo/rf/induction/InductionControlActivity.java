/*
 * Drives a screen for a body-detection RF device. It resolves the device from the "handle" intent
 * extra, shows its detection count, guard switch and battery, and lays out a horizontal timeline
 * of detection times. refreshDevInfo re-reads device state and picks one of two history paths: the
 * newer one takes items from InductionTabActivity.sharedInductionHelper, and the older one merges
 * bodyInfo.his with records stored per serial number through DoorHistoryLocalUtil. Both paths fill
 * mData through setDataToMapList, and HorizontalAdapter renders mData. SDK events reach
 * CallbackHandler and request refreshes through cmdHandler, and guard switch changes also go out
 * through cmdHandler.
 */
package com.galmevo.rf.induction;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.HmBodyInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDevStatu;
import com.ixnezo.clib.RFDoorHistoryInfo;
import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.HorizontalListView;
import com.ixnezo.view.SlashBatteryView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.CommCmdHandler;
import com.galmevo.history.HistoryRecordAgent;
import com.galmevo.rf.lock.DoorHistoryLocalUtil;
import com.galmevo.view.button.AnimSwitchView;
import com.galmevo.rf.magnetic.MagneticTabActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 人体感应界面
 */
public class InductionControlActivity extends BaseActivity
{
	private TextView txt_title,txt_unit,txt_count,tv_battery;

	private LinearLayout lin_mid;
	private HorizontalListView horList;
	private HorizontalAdapter horAdapter;
	private AnimSwitchView induction_switch;
	private SlashBatteryView img_battery;

	private int screenWidth;
	private Bundle Extras;
	private Slave slave;
	private HmBodyInfo bodyInfo;
	private int handle;
	private Obj obj;
	private SoundUtls soundUtls;
	SimpleDateFormat simpleTimeFormat = null;
	SimpleDateFormat simpleDateFormat = null;
	Date tDate = new Date();
	private List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
	private DevInfo devInfo = null;
	private boolean protectState = true;
	private List<RFDoorHistoryInfo> locallist=new ArrayList<RFDoorHistoryInfo>();
	private List<RFDoorHistoryInfo> datalist=new ArrayList<RFDoorHistoryInfo>();
	private DoorHistoryLocalUtil doorHistory;
	private int lastTime = 0;

	private boolean mIsSupportMacbeeV2 = false;
	private List<RfCommHistoryItem> mHistoryList = new ArrayList<RfCommHistoryItem>();
	private List<List<RfCommHistoryItem>> newHischildData = new ArrayList<List<RfCommHistoryItem>>();
	private boolean isFrist = true;

	/**
	 * doRefresh redraws only when refreshDevInfo returns true, so a missing device or bodyInfo
	 * leaves the screen unchanged. doFirst and doLast both send the Boolean given to onHappened by
	 * the switch listener.
	 */
	private CommCmdHandler cmdHandler = new CommCmdHandler() {
		
		@Override
		public void doRefresh() {
			if (refreshDevInfo()) {
				refreshUI();
			}
		}
		
		@Override
		public void doLast(int commandId, Object data) {
			sendSwitchCmd((Boolean)data);
		}
		
		@Override
		public void doFirst(int commandId, Object data) {
			sendSwitchCmd((Boolean)data);
		}
	};
	
	/** 改变我的控制界面背景一次 */
	private void changeMidbgOnce() {
		// Shows the alternate middle background for one second, then restores it and forces an
		// immediate refresh. The Handler binds to the calling thread's Looper.
		lin_mid.setBackgroundResource(R.drawable.induction_mid_bg2);
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				lin_mid.setBackgroundResource(R.drawable.induction_mid_bg);
				cmdHandler.doRefreshNow();
			}
		}, 1000);
	}
	
	/* 获取activity传递的参数 */
	private void getExtraData() {
		Extras = getIntent().getExtras();
		if (null != Extras) {
			// handle stays 0 when the intent carries no extras.
			handle = Extras.getInt("handle");
		}
	}
	
	/* 获取历史记录控制数据 */
	private void getHistoryData(RFDoorHistoryInfo[] historyInfos) {
		// Does nothing unless both bodyInfo and obj are set. It rebuilds datalist from the valid
		// entries of the device history and clears mData so the caller can refill it.
		if (bodyInfo != null&&obj != null) {
			if (datalist != null) {
				datalist.clear();
			} else {
				datalist = new ArrayList<RFDoorHistoryInfo>();
			}
			mData.clear();
			if(historyInfos!=null) {
				for(RFDoorHistoryInfo historyInfo : historyInfos) {
                    if (historyInfo.is_valid) {
                        datalist.add(historyInfo);
                    }
				}
			}
			if (datalist.size() > 0) {
				Collections.sort(datalist);//按时间戳进行降序排列
				//更新本地数据
				if(datalist.size()>=200) { 	//保存200条历史记录到本地
					// Only the head of the sorted list is stored. For example, 350 valid records
					// store indices 0 to 199.
					doorHistory.saveHistoryToJSON(obj.sn,datalist.subList(0, 200));
				}else {
					doorHistory.saveHistoryToJSON(obj.sn,datalist);
				}
				Log.Activity.e("DoorLockRecordActivity datalist.size = "+datalist.size());
				//更新LastTime为最新的历史记录时间
				if(doorHistory!=null) {
					// With the descending sort, index 0 holds the newest record, and that record
					// becomes lastTime for the next query.
					doorHistory.saveLastTimeToJSON(obj.sn, datalist.get(0).time_stamp);
					lastTime = datalist.get(0).time_stamp;
				}
			}
			//融合本地之前的历史记录数据
			locallist=doorHistory.getHistoryJsonData(obj.sn);
			boolean isExit = false;
			boolean isAdd = true;
			for(RFDoorHistoryInfo localinfo : locallist) {
				for(int i=0;i<datalist.size();i++) {
					if(localinfo.time_stamp == datalist.get(i).time_stamp) {
						isExit = true;
						break;
					}else {
						isExit = false;
					}
				}
				if(isExit) {
					isAdd = false;
					continue;
				}else {
					isAdd = true;
				}
				if(isAdd) {
					datalist.add(localinfo);
				}
			}
		}
	}
	/* 初始化声音工具 */
	private void initSound() {
		soundUtls = new SoundUtls();
		soundUtls.initNormalSoundPool(this);
		soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
	}
	/* 刷新设备信息 */
	private boolean refreshDevInfo() {
		boolean isRefresh = false;
		// obj is re-resolved on every call. bodyInfo and mIsSupportMacbeeV2 change only when obj
		// is a Slave with private data and one of the two listed device types.
		obj = UserManager.getObjByHandle(handle, isPhoneUser);
		if (obj != null) {
			if(obj.dev_info != null)
			{
				devInfo = obj.dev_info;
				if(obj instanceof Slave)
				{
					slave = (Slave) obj;
					if(slave != null && slave.rfdev != null && slave.rfdev.dev_priv_data != null && (slave.rfdev.dev_type == RFDevStatu.D_T_HM_BODY_DETECT || slave.rfdev.dev_type == RFDevStatu.D_T_WUAN_S6)) {
						bodyInfo = (HmBodyInfo) slave.rfdev.dev_priv_data;
						if (bodyInfo != null) {
							// The newer history path is chosen when either the body info flag or
							// the rfdev flag is set.
							mIsSupportMacbeeV2 = bodyInfo.is_support_new_history;
						}
						if (slave.rfdev != null && slave.rfdev.is_support_macbee_v20) {
							mIsSupportMacbeeV2 = true;
						}
					}
				}
			}
			// Runs whenever obj is found, even without dev_info, and then passes the devInfo kept
			// from an earlier call.
			checkStatus(0, handle, devInfo);
			isRefresh = true;
		}
		// Returns true only when obj was found and bodyInfo is set. bodyInfo is not cleared here,
		// so a value from an earlier call still counts.
		return isRefresh & bodyInfo != null;
	}
	/* 刷新UI */
	private void refreshUI() {
		// Needs bodyInfo to be non-null, and callers reach this only after refreshDevInfo returned
		// true.
		setCount(bodyInfo.detectd_num);
		induction_switch.immeSwitch(bodyInfo.is_guard);
		setBattery(bodyInfo.battary);
		//刷新时时历史记录
		setHistorys();
	}
	/* 发送历史记录查询命令 */
	private void sendHistoryCmd() {
		// Replaces both doorHistory and datalist. If obj is null, lastTime keeps its previous
		// value, and the library is asked for history after that time. The return code is only
		// printed.
		doorHistory = new DoorHistoryLocalUtil(this);
		datalist=new ArrayList<RFDoorHistoryInfo>();
		//获取LastTime
		if(doorHistory!=null&&obj!=null) {
			lastTime = doorHistory.getDoorLastTime(obj.sn);
		}
		
		Log.Activity.e("--DoorHistoryLocalUtil obj = "+lastTime);
		//发送查询
		int ret = CLib.ClRFDevQueryHistory(handle, lastTime);
		System.out.println("---cmd ClRFDevQueryHistory: " + ret + ", lastTime: " + lastTime);
	}
	
	/* 发送开关指令 */
	private void sendSwitchCmd(boolean defense) {
		// Guard on maps to 1 and guard off to 0, sent as the last control byte.
		int c = defense?1 : 0;
		System.out.println("---cmd action: " + c);
		
		// With no group handles the command goes to this device only. Otherwise it goes to each
		// group handle, and to this device only if its handle is in the group.
		if(MyUtils.isArrayEmpty(mGroupHandles))
		{
			CLib.ClRFDevComCtrl(handle, (byte)0, (byte)0, (byte)1, (byte)c);
		}
		else {
			for (int h : mGroupHandles) {
				CLib.ClRFDevComCtrl(h, (byte)0, (byte)0, (byte)1, (byte)c);
			}
		}
	}
	
	private void setBattery(int bat) {
		// The battery icon is hidden whenever setMacbeeV2Power reports false.
		if (!img_battery.setMacbeeV2Power(bat)) {
			img_battery.setVisibility(View.INVISIBLE);
		}else {
			img_battery.setVisibility(View.VISIBLE);
		}
	}
	private void setCount(int count) {
		// Counts from 1000 up are shown as "999".
		if (count >= 1000) {
			txt_count.setText("999");
		} else {
			txt_count.setText(count + "");
		}
	}

	/* 设置数据异构数据List */
	String day = "", day_bak = "", time = "";
	/**
	 * Adds timeline rows for one timestamp in seconds. A date header row marked "date" is added
	 * whenever the day differs from day_bak, and an empty day_bak (the first entry) also gets one;
	 * a time row follows. For example, 08:00 and 09:30 on one day and 07:15 the next day give
	 * header, 08:00, 09:30, header, 07:15. Callers must reset day_bak to "" first.
	 */
	private void setDataToMapList(int timeStamp) {
		// The 1000L literal makes the multiplication long, so timestamps above about 2.1 million
		// seconds do not overflow int.
		tDate.setTime(timeStamp* 1000L);
		day = simpleDateFormat.format(tDate);
		time = simpleTimeFormat.format(tDate);

		if (day_bak.equals("")) {
			day_bak = day;
			Map<String, Object> dataMap = new HashMap<String, Object>();
			dataMap.put("time", day);
			dataMap.put("date", true);
			mData.add(dataMap);

			Map<String, Object> timeMap = new HashMap<String, Object>();
			timeMap.put("time", time);
			mData.add(timeMap);
		} else {
			if (day_bak.equals(day)) {
				Map<String, Object> timeMap = new HashMap<String, Object>();
				timeMap.put("time", time);
				mData.add(timeMap);
			} else {
				Map<String, Object> dataMap = new HashMap<String, Object>();
				dataMap.put("time", day);
				dataMap.put("date", true);
				mData.add(dataMap);

				Map<String, Object> timeMap = new HashMap<String, Object>();
				timeMap.put("time", time);
				mData.add(timeMap);

				day_bak = day;
			}
		}
	}

	/* 设置历史记录数据 */
	private void setHistorys() {
		// Takes the newer path when the device supports it. It then scrolls to getNextX and tells
		// the adapter the data changed.
		if (mIsSupportMacbeeV2) {
			setNewTimes();
		} else {
			setOldTimes();
		}
		//默认滚动到最后一条记录
		horList.scrollTo(horList.getNextX());
		//绑定数据
		horAdapter.notifyDataSetChanged();
	}
	/**
	 * Reads the activity's mData directly, so any change to mData needs notifyDataSetChanged.
	 * Every item id is 0.
	 */
	public class HorizontalAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater mInflater;
		public HorizontalAdapter(Context c) {
			context = c;
			mInflater=LayoutInflater.from(c);
		}
		public int getCount() {
			return mData.size();
		}
	        
		public Map<String, Object> getItem(int arg0) {
			return mData.get(arg0);
		}

		public long getItemId(int arg0) {
			return 0;
		}
		/**
		 * Recycles rows through a ViewHolder stored in the view tag. The last row hides the
		 * vertical line, and header rows (those with "date") get the white horizontal line.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
    		ViewHolder completeHolder;
    		if(convertView == null)
    		{
    			completeHolder = new ViewHolder();
       		   	convertView = mInflater.inflate(R.layout.liststyle_rf_induction, null);
       		   	
       		   	completeHolder.img_hline = (ImageView)convertView.findViewById(R.id.img_line_top);
       		   	completeHolder.txt_time = (TextView)convertView.findViewById(R.id.txt_time);
       		   	completeHolder.img_vline = (ImageView)convertView.findViewById(R.id.img_vline);
       		    convertView.setTag(completeHolder);
    		}
    		else
    		{
    			completeHolder = (ViewHolder)convertView.getTag();
    		}
    		
    		if (mData.get(position).get("time") != null) {
    			completeHolder.txt_time.setText((String)(mData.get(position).get("time")));
    		}

    		if(position == mData.size() - 1)
    		{
    			completeHolder.img_vline.setVisibility(View.INVISIBLE);
    		}
    		else
    		{
    			completeHolder.img_vline.setVisibility(View.VISIBLE);
    		}
    		
    		if(mData.get(position).get("date") != null)
    		{
    			completeHolder.img_hline.setImageResource(R.drawable.induction_time_horline_white);
    		}
    		else
    		{
    			completeHolder.img_hline.setImageResource(R.drawable.induction_time_horline);
    		}
    		
			return convertView;
		}
	}
	public final class ViewHolder{
    	ImageView img_hline,img_vline;
    	TextView txt_time;
    }

	public void CallbackHandler(int what,int arg1,int arg2)
	{
		super.CallbackHandler(what, arg1, arg2);
		// Only events that MyUtils.isMyCareHandle accepts for this slave are handled.
		if (MyUtils.isMyCareHandle(arg1, slave, mIsSupportMacbeeV2)) {
			Log.CLib.i(String.format(
					Locale.getDefault(), "---Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d",
					what, arg1, arg2));
			
			switch (what) {
			case 1:
			case 2:
			case 3:
			case 11:
				// Status events update the online state and request a refresh through cmdHandler.
				checkStatus(what, arg1, devInfo);
				cmdHandler.doCmdRefresh();
				break;
			case 4://新历史记录信息更新
				// New history is rebuilt only when the agent's helper check passes.
				if (HistoryRecordAgent.getInstance().checkInitHistoryHelper(handle, MagneticTabActivity.sSupportListener)) {
					refreshNewHistoryListItemData();
				}
				break;
			case 1284:
				// The background flash happens only for events about this screen's own handle.
				if (arg1 == handle) {
					changeMidbgOnce();
				}
				break;
			case 1285://重新查询历史记录
				// Re-query and result events act only on the newer history path.
				if (mIsSupportMacbeeV2 && InductionTabActivity.sharedInductionHelper != null) {
					InductionTabActivity.sharedInductionHelper.startQueryHistory();
				}
				break;
			case 1286:
			case 1291://历史记录查询结果返回
				if (mIsSupportMacbeeV2 && InductionTabActivity.sharedInductionHelper != null) {
					InductionTabActivity.sharedInductionHelper.obtainHisFromSDK();
					refreshNewHistoryListItemData();
				}
				break;
            case 1294://历史摘要变化
                Log.Activity.d("DEBUG SAE_RF_DEV_HISCURVE_SUMMARY type摘要变化, err_no = " + arg2);
                if (InductionTabActivity.sharedInductionHelper != null) {
                    InductionTabActivity.sharedInductionHelper.initHistoryRecordAgent(mHandle);
					InductionTabActivity.sharedInductionHelper.queryAllNewestHistoryItem(arg2, true);
                }
                break;
			case 1298://操作失败
				// After a failure, an immediate refresh redraws the switch from the device state,
				// then the panel flashes for this handle.
				AlertToast.showAlert(this, getString(R.string.common_fail));
				cmdHandler.doRefreshNow();
				if (arg1 == handle) {
					changeMidbgOnce();
				}
				break;
			case 2409:
				Log.Activity.d("DEBUG TM_DATA_QUERY_SUCCESS 数据查询成功, err_no = " + arg2);

				// Runs on both history paths, but only when the shared helper exists.
				if (InductionTabActivity.sharedInductionHelper != null) {
					InductionTabActivity.sharedInductionHelper.obtainHisFromSDK();
					refreshNewHistoryListItemData();
				}
				break;
			default:
				break;
			}
		}
	};
	
	/* 初始化viwe */
	protected void initSubView() {
		// Must run before the lookups below. The switch listener needs soundUtls, which onCreate
		// sets in initSound.
		super.initSubView();  //----必须添加
		lin_mid = (LinearLayout)findViewById(R.id.lin_mid);
		txt_title = (TextView)findViewById(R.id.txt_center_title);
		txt_unit = (TextView)findViewById(R.id.txt_count_unit);
		txt_count = (TextView)findViewById(R.id.txt_count);
		tv_battery = (TextView) findViewById(R.id.tv_battery);
		img_battery = (SlashBatteryView) findViewById(R.id.img_battery);
		
		induction_switch = (AnimSwitchView) findViewById(R.id.induction_switch);
		induction_switch.setmLeftIc(getResources().getDrawable(R.drawable.rf_ds_unprotected));
		induction_switch.setmRightIc(getResources().getDrawable(R.drawable.rf_ds_protected));
		induction_switch.setmCenterDesc(getString(R.string.rf_ds_switch_proteced), getString(R.string.rf_ds_switch_unproteced));
		induction_switch.setSwitchStatusChangeListener(new AnimSwitchView.SwitchStatusChange() {

			@Override
			public void onSwitchStatusChangeListener(AnimSwitchView animSwitchView, boolean status) {
				// Plays the sound and passes the new state to onHappened, which leads to
				// sendSwitchCmd.
				soundUtls.playSound(1);
				cmdHandler.onHappened(0, status);
			}
		});
		
		horList = (HorizontalListView)findViewById(R.id.horList);
		horAdapter = new HorizontalAdapter(this);
		horList.setAdapter(horAdapter);
		setViewsByScreen();
	}
	/* 根据
	 * 屏幕宽度设置控件大小 */
	private void setViewsByScreen() {
		// At width 1080 the square middle panel is 648 px. Count text uses 216 px, or 154 px for
		// en and pl. The title uses 54 px and the unit 49 px, each converted with px2dip.
		screenWidth = MyUtils.getGuideScreenWidth();
		int midSize = (int) (screenWidth * 0.6f);
		setLayoutParams(midSize, midSize, lin_mid);
		//设置计数字体大小
		int divisor = screenWidth/5;
		if (language.equals("en") || language.equals("pl")) {
			divisor = screenWidth/7;
		}
		txt_count.setTextSize(MyUtils.px2dip(this, divisor));
		//居中标题
		divisor = screenWidth/20;
		txt_title.setTextSize(MyUtils.px2dip(this,divisor));
		//单位
		divisor = screenWidth/22;
		txt_unit.setTextSize(MyUtils.px2dip(this,divisor));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		doorHistory = new DoorHistoryLocalUtil(this);
		simpleTimeFormat= new SimpleDateFormat("HH:mm", Locale.getDefault());
		// The localized month string sits between the month and day fields.
		simpleDateFormat = new SimpleDateFormat("MM"+getString(R.string.rf_ds_month)+"dd", Locale.getDefault());
		setContentView(R.layout.page_rf_induction);
		
		getExtraData();
		initSound();
		// Shows the offline toast and closes the screen when the device or its body info cannot be
		// resolved.
		if (!refreshDevInfo()) {
            AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
            finish();
		} else {
			if (mIsSupportMacbeeV2) {
				// Sets the refresh delay to 0 ms on the newer path.
				cmdHandler.setRefreshDelayMs(0);
			}

			if (TextUtils.isEmpty(mGroupTitle)) {
                setTitleVisibility(false);
            } else {
                setTitleVisibility(true);
                setTitle(mGroupTitle);
            }
        }
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		soundUtls.release();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Only the older path stores history here, and only when there are records and a device.
		if (!mIsSupportMacbeeV2 && doorHistory != null && !datalist.isEmpty() && obj != null) {
			int count = datalist.size();
			// Saves at most 200 entries from the head of datalist, plus the newest known lastTime.
			if(count >= 200) { //保存200条历史记录到本地
				doorHistory.saveNewHistoryToJSON(obj.sn, datalist.subList(0, 200));
			}else {
				doorHistory.saveNewHistoryToJSON(obj.sn, datalist);
			}
			doorHistory.saveLastTimeToJSON(obj.sn, lastTime);
			Log.Activity.e("save datalist.size = "+datalist.size()+" ,last_time = "+lastTime);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The newer path marks the history page as not left and rebuilds from the helper. The
		// older path sends a fresh device query. Both then refresh and recheck status.
		if (refreshDevInfo()) {

			if (mIsSupportMacbeeV2 && InductionTabActivity.sharedInductionHelper != null) {
				InductionTabActivity.sharedInductionHelper.setLeaveHistoryPage(false);
				refreshNewHistoryListItemData();

			} else {
				sendHistoryCmd();

			}
			cmdHandler.doRefreshNow();
			checkStatus(0, handle, devInfo);
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Releases whatever cmdHandler holds when the screen stops.
		cmdHandler.releaseAll();
	}

	private void refreshNewHistoryListItemData() {
		// Keeps only the helper items that its isValidHisInfo accepts. Without a helper the
		// timeline is rebuilt empty.
		mHistoryList.clear();
		if (InductionTabActivity.sharedInductionHelper != null) {
			List<RfCommHistoryItem> newhistoryList = InductionTabActivity.sharedInductionHelper.getAllHistories();
			for (RfCommHistoryItem rfCommHistoryItem : newhistoryList) {
				boolean isContaine = InductionTabActivity.sharedInductionHelper.isValidHisInfo(rfCommHistoryItem);
				if (isContaine) {
					mHistoryList.add(rfCommHistoryItem);
				}
			}
		}
		setNewTimes();
		horList.scrollTo(horList.getNextX());
		horAdapter.notifyDataSetChanged();
	}

	/* 设置新历史记录的时间数据 */
	private void setNewTimes() {
		if (mHistoryList != null) {
			day = "";
			day_bak = "";
			time = "";
			mData.clear();
			for (RfCommHistoryItem data : mHistoryList) {
				setDataToMapList( data.timestamp);
			}
			// Each row is 80 dp wide. For example, three items over two days give five rows, so
			// 400 dp.
			setLayoutParams(MyUtils.dip2px(this, 80f) * mData.size(), ViewGroup.LayoutParams.MATCH_PARENT, horList);
		}
	}
	/* 设置旧历史记录的时间数据 */
	private void setOldTimes() {
		// getHistoryData clears mData only when bodyInfo and obj are set. Entries with timestamp 0
		// are skipped.
		getHistoryData(bodyInfo.his);
		if (datalist != null) {
			day = "";
			day_bak = "";
			time = "";
			for (int i = 0; i < datalist.size(); i++) {
				RFDoorHistoryInfo doot = datalist.get(i);		
				if (doot != null && doot.time_stamp != 0 ) {
					setDataToMapList( doot.time_stamp);
				}
			}
			setLayoutParams(MyUtils.dip2px(this, 80f) * mData.size(), ViewGroup.LayoutParams.MATCH_PARENT, horList);
		}
	}
	private void setLayoutParams(int width, int height, View... views) {
		for (View view : views) {
			// Each view must already have layout params, which are edited and then reapplied.
			ViewGroup.LayoutParams params = view.getLayoutParams();
			params.height = height;
			params.width = width;
			view.setLayoutParams(params);
		}
	}
}
