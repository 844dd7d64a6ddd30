/*
 * Shows one device's timers as a swipeable list, where each row can be switched on or off, edited
 * or deleted, and an empty view offers new timers when the list is empty. refreshDev resolves the
 * device and any shared CommTimerInfo from the handle passed in the intent. refresh then asks the
 * device type for a TimerApi, turns each timer into a TimerItem row in showTimers, and the adapter
 * draws those rows. A TimerApi found this way takes precedence over CommTimerInfo in every branch.
 * Edits go to the source timer objects through modify or del, and then cmdHandler is notified so
 * that a later doRefresh rebuilds the list.
 */
package com.galmevo.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CommTimer;
import com.ixnezo.clib.CommTimerInfo;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.DevTimer;
import com.ixnezo.clib.LedeLampInfo;
import com.ixnezo.clib.LedeLampTimerInfo;
import com.ixnezo.clib.PeriodTimer;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.permission.PermissionManager;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.StripDialog;
import com.ixnezo.view.SwipeList;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class TimerListActivity extends BaseActivity {

	/**
	 * Taken from the intent extras. MyUtils.isObjHandle decides whether it is looked up as a Slave
	 * or as a plain device.
	 */
	private int handle;
	private DevInfo devInfo;
	/**
	 * Set only by refreshDev and never set back to null here, so it keeps the last value it was
	 * given.
	 */
	private CommTimerInfo commTimerInfo;
	/**
	 * Replaced on each refresh. When it is non-null, every method uses it instead of
	 * commTimerInfo.
	 */
	private TimerApi timerObj;
	private SwipeList list;
	/**
	 * Rows for the adapter, rebuilt by refresh. A row's index is also its list position, which the
	 * delete handler uses.
	 */
	private ArrayList<TimerItem> showTimers = new ArrayList<TimerItem>();
	private TimerListAdapter adapter = new TimerListAdapter();
	/**
	 * Total width of the two swipe-revealed containers (edit and delete), applied to each row
	 * index in refresh.
	 */
	private int slideWidth = 0;
	/**
	 * Cleared only for IJ_LEDE devices in setTimerPageStyle, which runs before any row is
	 * inflated, so TimerHolder sees the final value.
	 */
	private boolean styleWhite = true;
	private static final int MAX_TIMER_COUNT = 20;
	/**
	 * Starts at MAX_TIMER_COUNT and is raised or lowered only by a positive
	 * commTimerInfo.max_timer_count.
	 */
	private int maxTimerNum = MAX_TIMER_COUNT;
	/**
	 * Only doRefresh does any work here. It rebuilds the list whenever the handler decides a
	 * refresh is due.
	 */
	private CommCmdHandler cmdHandler = new CommCmdHandler() {
		@Override
		public void doFirst(int cmd, Object data) {}
		@Override
		public void doRefresh() {
			TimerListActivity.this.refresh();
		}
		@Override
		public void doLast(int cmd, Object data) {}
	};
	
	@Override
	protected void CallbackHandler(int reason, int handle, int flag) {
		// Reason 4 is the only callback handled. It asks cmdHandler for a refresh and rechecks the
		// status of the current devInfo.
		super.CallbackHandler(reason, handle, flag);
		switch (reason) {
		case 4:
			cmdHandler.doCmdRefresh();
			checkStatus(reason, handle, devInfo);
			break;
			
		default:
			break;
		}
	}
	
	@Override
	protected void baseViewOnClickListerCallBack(View view) {
		int id = view.getId();
		// Both empty-view entries open the edit page with timer id 0 for a new timer. The second
		// argument is the style: 0 for on/off, 1 for period.
		if (id == R.id.rl_timer_empty_style_onoff) {
			gotoTimerEditPage(0, 0);
		} else if (id == R.id.rl_timer_empty_style_period) {
			gotoTimerEditPage(0, 1);
		}
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		list = (SwipeList) findViewById(R.id.swipe_list);
		setOnClickListner(findViewById(R.id.rl_timer_empty_style_onoff),
				findViewById(R.id.rl_timer_empty_style_period));
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = this.getIntent().getExtras();
        // If the extra is absent, the field keeps its current value.
        handle = bundle.getInt("handle", handle);
        setImmerseAdjustEnable(bundle.getBoolean("immerse", false));
        setTabImmerseStyle(bundle.getBoolean("immerse", false));
        setContentView(R.layout.timerlist);
        setTitleVisibility(bundle.getBoolean("ShowTitle", true));
        
        // Delay handed to cmdHandler for the refreshes it schedules after commands.
        cmdHandler.setRefreshDelayMs(7000);
        // finish only asks for the activity to close, so initUi and setTimerPageStyle below still
        // run in this call.
        if(!refreshDev()) {
        	AlertToast.showAlert(getString(R.string.sys_dev_offline));
        	finish();
        }

		initUi();
		setTimerPageStyle();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilds the list on every return to the page, then checks status with reason 0.
		cmdHandler.doRefreshNow();
		checkStatus(0, handle, devInfo);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Drops whatever cmdHandler still has pending once the page is no longer visible.
		cmdHandler.releaseAll();
	}

	private void initUi() {
		setBackButtonVisibility(true);
		setTitle(R.string.air_timer);
		addTitleButton(R.drawable.com_title_add, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Counts the raw source timers, not the rows. Example: with maxTimerNum 20 and 20
				// stored timers, the toast shows and no dialog opens.
				if(getTimeCount() >= maxTimerNum) {
					AlertToast.showAlert(TimerListActivity.this, 
							MyUtils.formatTxt(getString(R.string.v3_board_max_timer), maxTimerNum));
					return;
				}
				// Id 0 marks a new timer; the chosen style comes from the dialog.
				showStyeChooseDialog(0);
			}
		});

		slideWidth = getResources().getDimensionPixelSize(R.dimen.timer_list_item_slide_container1) +
				 	getResources().getDimensionPixelSize(R.dimen.timer_list_item_slide_container2);

		// The adapter reads showTimers directly, so it can be attached before any data exists.
		list.setAdapter(adapter);
	}

	private void refresh() {
		// Rows are cleared first, so every early return below leaves an empty list behind the
		// empty view.
		showTimers.clear();
		refreshDev();

		if(devInfo == null) {
			showEmptyView(true);
		} else {
			// No device type class means there is no way to read timers, so only the empty view is
			// shown.
			WuDev dev = ShareData.getDevTypeCallback().getDevTypeClass(devInfo);
			if(dev == null) {
				showEmptyView(true);
				return;
			}
			
			timerObj = dev.getTimerApi(devInfo);
			// A LedeLampInfo timer API is given the page's handle before its timers are read.
			if(timerObj != null && timerObj instanceof LedeLampInfo) {
				((LedeLampInfo)timerObj).handle = handle;
			}
			
			if(timerObj == null && commTimerInfo == null) {
				showEmptyView(true);
			}
			else {
				DevTimer [] devTimers = null;
				if(timerObj != null) {
					devTimers = timerObj.getTimers();
					if(devTimers == null || devTimers.length == 0) {
						showEmptyView(true);
						return;
					}
					
					// Sorts the returned array in place by the timers' natural order, so rows
					// appear in that order.
					Arrays.sort(devTimers);
	
					for(int i = 0; i < devTimers.length; i ++) {
						DevTimer t = devTimers[i];
						// Slide width is set by index before conversion, even for a timer whose
						// conversion returns null.
						list.setSlideWidth(i, slideWidth);
						TimerItem item = timerToItemData(t);
						if(item != null)
							showTimers.add(item);
					}
				} 
				else if(commTimerInfo != null) {
					ArrayList<CommTimer> commTimers = commTimerInfo.timers; 
					if(commTimers == null || commTimers.isEmpty()) {
						showEmptyView(true);
						return;
					}
					
					// Sorts the shared timers list itself, not a copy.
					Collections.sort(commTimers);
					
					for(int i = 0; i < commTimers.size(); i ++) {
						CommTimer t = commTimers.get(i);
						list.setSlideWidth(i, slideWidth);
						TimerItem item = timerToItemData(t);
						if(item != null)
							showTimers.add(item);
					}
				}
				
	
				// Reached whenever the source had timers, even if every conversion returned null.
				showEmptyView(false);
			}
		}
	}
	
	private boolean refreshDev() {
        DevInfo tmpDevInfo = null;
        // Slave handles get a virtual DevInfo built from the slave's own dev_info, and its
        // comm_timer as the timer list.
        if(MyUtils.isObjHandle(handle)) {
        	Slave slave = (Slave) UserManager.getObjByHandle(handle, isPhoneUser);
        	if(slave != null) {
        		tmpDevInfo = DevInfo.buildRFSlaveVirtualDevInfo(handle, slave.dev_info);
        		commTimerInfo = slave.comm_timer;
        	}
        }
        else {
        	tmpDevInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
        	// A plain device only has a timer list through its com_udp_info. Otherwise
        	// commTimerInfo keeps its old value.
        	if(tmpDevInfo != null && tmpDevInfo.com_udp_info != null) {
	        	commTimerInfo = tmpDevInfo.com_udp_info.comm_timer;
	        }
        }
        
        // A failed lookup leaves the previous devInfo in place. The return value alone reports the
        // failure.
        if(tmpDevInfo != null) devInfo = tmpDevInfo;
        
        // Example: max_timer_count 10 sets maxTimerNum to 10, while 0 leaves whatever it held
        // before.
        if(commTimerInfo != null && commTimerInfo.max_timer_count > 0) {
        	maxTimerNum = commTimerInfo.max_timer_count;
        }
        
        if(tmpDevInfo != null)
        	return true;
		return false;
	}
	
	private void setTimerPageStyle() {
		if(devInfo != null) {
			if(devInfo.sub_type == Slave.IJ_LEDE)
				styleWhite = false;
		}

		// Light theme colours for the page and the empty view. Row colours are set in TimerHolder.
		if(styleWhite) {
			findViewById(R.id.ll_timer_page).setBackgroundColor(0xfff2f2f2);
			((TextView)findViewById(R.id.timer_empty_title)).setTextColor(0xff444444);
			((TextView)findViewById(R.id.timer_empty_sub_title)).setTextColor(0xff858585);
			((TextView)findViewById(R.id.tv_timer_empty_style_onoff)).setTextColor(0xff474747);
			((TextView)findViewById(R.id.tv_timer_empty_style_period)).setTextColor(0xff474747);
			((TextView)findViewById(R.id.timer_empty_add_timer)).setTextColor(0xff808080);
			findViewById(R.id.timer_empty_bottom_bar_line).setBackgroundColor(0xffe5e5e5);
			findViewById(R.id.timer_empty_style_top_line).setBackgroundColor(0xffe5e5e5);
			findViewById(R.id.rl_timer_empty_style).setBackgroundColor(0xffffffff);
			findViewById(R.id.timer_empty_style_seperator).setBackgroundColor(0xffe5e5e5);
		}
	}
	
	private void showEmptyView(boolean flag) {
		if(flag) {
			list.setVisibility(View.GONE);
			findViewById(R.id.rl_timer_empty).setVisibility(View.VISIBLE);
			// commTimerInfo always offers both styles, as in showStyeChooseDialog.
			int [] styles = null;
			if(timerObj != null) {
				styles = timerObj.getSupportTimerSytle();
			}
			else if(commTimerInfo != null) {
				styles = new int[]{0, 1};
			}
			
			// Two styles leave the empty view as laid out. An empty array disables both entries,
			// {0} disables and hides the period entry, and a single style 1 disables the on/off
			// entry.
			if(styles != null && styles.length != 2) {
				ImageView ivOnoff = (ImageView) findViewById(R.id.iv_timer_empty_style_onoff);
				ImageView ivPeriod = (ImageView) findViewById(R.id.iv_timer_empty_style_period);
				TextView txtOnoff = (TextView) findViewById(R.id.tv_timer_empty_style_onoff);
				TextView txtPeriod = (TextView) findViewById(R.id.tv_timer_empty_style_period);
				View rlOnoff = findViewById(R.id.rl_timer_empty_style_onoff);
				View rlPeriod = findViewById(R.id.rl_timer_empty_style_period);
				int color = getResources().getColor(R.color.timer_list_item_seperator);
				if(styles.length == 0) {
					ivOnoff.setImageResource(R.drawable.one_way_timer_disable);
					ivPeriod.setImageResource(R.drawable.period_timer_disable);
					txtOnoff.setTextColor(color);
					txtPeriod.setTextColor(color);
					rlOnoff.setClickable(false);
					rlPeriod.setClickable(false);
				}
				else if(styles[0] == 0) {
					ivPeriod.setImageResource(R.drawable.period_timer_disable);
					txtPeriod.setTextColor(color);
					rlPeriod.setClickable(false);
					findViewById(R.id.timer_empty_style_seperator).setVisibility(View.GONE);
					findViewById(R.id.rl_timer_empty_style_period).setVisibility(View.GONE);
				}
				else if(styles[0] == 1) {
					ivOnoff.setImageResource(R.drawable.one_way_timer_disable);
					txtOnoff.setTextColor(color);
					rlOnoff.setClickable(false);
				}
			}
		} else {
			list.setVisibility(View.VISIBLE);
			findViewById(R.id.rl_timer_empty).setVisibility(View.GONE);
			// Only this branch redraws the list. The empty branch hides it without notifying.
			adapter.notifyDataSetChanged();
		}

	}
	
	/**
	 * Linear search over a fresh getTimers result. Returns null when there is no API, the array is
	 * empty, or no timer has that id.
	 */
	private DevTimer findDevTimer(int timerId) {
		if(timerObj == null)
			return null;
		
		DevTimer [] timers = timerObj.getTimers();
		if(timers == null || timers.length <= 0)
			return null;

		for(DevTimer t : timers) {
			if(t.id == timerId) {
				return t;
			}
		}
		
		return null;
	}
	
	private CommTimer findCommTimer(int timerId) {
		if(commTimerInfo == null)
			return null;

		for(CommTimer t : commTimerInfo.timers) {
			// Only the low 8 bits of the stored id are compared, as rows keep the id unsigned
			// (a stored -1 matches timerId 255).
			if((t.id&0xFF) == timerId) {
				return t;
			}
		}
		
		return null;
	}
	
	/**
	 * Uses the same precedence as everywhere else. With neither source, or a null array or list,
	 * the count is 0.
	 */
	private int getTimeCount() {
		int count = 0;
		if(timerObj != null) {
			DevTimer[] timers = timerObj.getTimers();
			if(timers != null)
				count = timers.length;
		} else if(commTimerInfo != null && commTimerInfo.timers != null) {
			count = commTimerInfo.timers.size();
		}

		return count;
	}
	
	private void checkTimerEditPage(int id) {
		if(timerObj != null) {
			// A missing timer, for example one deleted since the last refresh, opens nothing.
			DevTimer t = findDevTimer(id);
			if(t != null) {
				//可能周期时间没有设置，此时仍然按计时器处理
				if(t instanceof PeriodTimer && ((PeriodTimer)t).checkValid())
					gotoTimerEditPage(id, 1);
				else
					gotoTimerEditPage(id, 0);
			}
		}
		else if(commTimerInfo != null) {
			CommTimer t = findCommTimer(id);
			if(t != null) {
				// Type 3 is the only CommTimer type shown and edited as a period timer.
				if(t.type == 3)
					gotoTimerEditPage(id, 1);
				else
					gotoTimerEditPage(id, 0);
			}
		}
	}

	/**
	 * A TimerApi chooses its own edit page. Shared timers use TimerEditActivity, with handle, id
	 * and style passed as extras.
	 */
	private void gotoTimerEditPage(int timerId, int style) {
		if(timerObj != null)
			timerObj.gotoTimerEditPage(this, handle, timerId, style);
		else if(commTimerInfo != null) {
			Intent intent = new Intent(this, TimerEditActivity.class);
        	Bundle bundle = new Bundle();
        	bundle.putInt("handle", handle);
        	bundle.putInt("id", timerId);
        	bundle.putInt("style", style);
        	intent.putExtras(bundle);
        	startActivityForResult(intent, 0xff);
		}
	}
	
	public void showStyeChooseDialog(final int tid) {
		StripDialog dialog = new StripDialog(TimerListActivity.this);
		int[] styles;
		// Each style value is used as an index into txt below, so it must be 0 or 1. With neither
		// source, only the on/off style is offered.
		if(timerObj != null) {
			styles= timerObj.getSupportTimerSytle();
		}
		else if(commTimerInfo != null){
			styles = new int[]{0, 1};
		}
		else {
			styles = new int[]{0};
		}

		String[] items = new String[styles.length];
		String[] txt = {getString(R.string.timer_style_onoff),
				getString(R.string.timer_style_period)};
		for(int i=0; i<items.length; i++) {
			items[i] = txt[styles[i]];
		}

		dialog.setItems(items);
		dialog.setOnClickListener(new StripDialog.ItemOnClickListener() {

			@Override
			public void onItemClick(StripDialog dialog, String txt, int index) {
				// The choice is matched by label text rather than index, so a one-item list of
				// just the period style still maps to style 1.
				if(txt.equals(getString(R.string.timer_style_onoff))) {
					dialog.dismiss();
					gotoTimerEditPage(tid, 0);
				} else if(txt.equals(getString(R.string.timer_style_period))) {
					dialog.dismiss();
					gotoTimerEditPage(tid, 1);
				}
			}
		});

		dialog.show();
	}
	
	/**
	 * Returns null without a TimerApi. The DevTimer is read as it is, and only PeriodTimer fields
	 * need the cast below.
	 */
	private TimerItem timerToItemData(DevTimer timer) {
		if(timerObj == null)
			return null;
		
		TimerItem item = new TimerItem();
		item.timerId = timer.id;
		item.enable = timer.enable;
		item.weekDesc = timer.getRepeatDescV2(TimerListActivity.this);
		item.action = timer.getAction(TimerListActivity.this);
		item.onoff = timer.onoff;
		// Timers of a period API that fail checkValid are shown as a single time. Example: hour 7,
		// minute 5 gives "07:05".
		if(timerObj.isPeriodTimer()) {
			PeriodTimer period = (PeriodTimer) timer;
			if(period.checkValid()) {
				item.period = true;
				// On and off times go on two lines of the same text view.
				item.timeDesc = period.getOnTimeDesc() + "\n" + period.getOffTimeDesc();
				item.crossDay = period.isCrossDay();
			} else {
				item.period = false;
				item.timeDesc = MyUtils.formatTxt("%02d:%02d", timer.hour, timer.minute);
				item.crossDay = false;
			}
		} else {
			item.period = false;
			item.timeDesc = MyUtils.formatTxt("%02d:%02d", timer.hour, timer.minute);
			item.crossDay = false;
		}
		
		if(timer instanceof LedeLampTimerInfo) {
			item.color = ((LedeLampTimerInfo)timer).timerColor();
		}
		else {
			//非灯光计时器用透明色，列表中不显示颜色
			item.color = getResources().getColor(R.color.transparent);
		}
		
		return item;
	}
	
	/**
	 * Masks the id with 0xFF, the same way findCommTimer compares ids, so the lookups from the row
	 * handlers can find it.
	 */
	private TimerItem timerToItemData(CommTimer timer) {
		if(commTimerInfo == null)
			return null;
		
		TimerItem item = new TimerItem();
		item.timerId = timer.id & 0xFF;
		item.enable = timer.enable;
		item.weekDesc = timer.getRepeatDescV2(TimerListActivity.this);
		item.action = timer.getAction(TimerListActivity.this);
		// CommTimer rows never set color, so it stays 0 and the adapter hides the lamp colour for
		// them.
		item.onoff = false;
		if(timer.type == 3) {
			item.period = true;
			item.timeDesc = timer.getTimerDesc(TimerListActivity.this) + "\n" + timer.getOffTimeDesc(TimerListActivity.this);
			item.crossDay = timer.isCrossDay();
		} else {
			item.period = false;
			item.timeDesc = timer.getTimerDesc(TimerListActivity.this);
			item.crossDay = false;
		}

		return item;
	}


	/**
	 * Binds showTimers rows and wires the toggle, edit and delete actions for each row.
	 */
	class TimerListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return showTimers.size();
		}

		@Override
		public Object getItem(int position) {
			return showTimers.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			TimerHolder holder;
			// Views are recycled, so every bind below must reset visibility, text size and layout
			// params rather than rely on defaults.
			if(convertView == null) {
				convertView = LayoutInflater.from(TimerListActivity.this).inflate(R.layout.list_style_timer_list,
						parent, false);
				holder = new TimerHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (TimerHolder) convertView.getTag();
			}

			final TimerItem itemData = (TimerItem) getItem(position);

			// Dimming for disabled rows only applies in the light theme. The dark theme relies on
			// the drawables alone.
			if(styleWhite) {
				if(itemData.enable){
					holder.leftImg.setColorFilter(android.graphics.Color.TRANSPARENT);
					holder.timerTime.setTextColor(0xda000000);
				}
				else {
					holder.leftImg.setColorFilter(0x9a000000);
					holder.timerTime.setTextColor(0x9a000000);
				}
			}

			if(itemData.period) {
				if(itemData.enable)
					holder.leftImg.setImageResource(R.drawable.period_timer_enable);
				else
					holder.leftImg.setImageResource(R.drawable.period_timer_disable);

				int size_px = getResources().getDimensionPixelSize(R.dimen.timer_list_item_period_time_txt);
				// setTextSize(float) takes scaled-pixel units, so the pixel dimension is converted
				// before it is applied.
				int px2dp = ScreenUtil.px2dp(TimerListActivity.this, size_px);
				holder.timerTime.setTextSize(px2dp);
				holder.timeTo.setVisibility(View.VISIBLE);
				if(itemData.crossDay)
					holder.nextDay.setVisibility(View.VISIBLE);
				else
					holder.nextDay.setVisibility(View.INVISIBLE);
			} else {
				if(itemData.enable)
					holder.leftImg.setImageResource(R.drawable.one_way_timer_enable);
				else
					holder.leftImg.setImageResource(R.drawable.one_way_timer_disable);

				int size_px = getResources().getDimensionPixelSize(R.dimen.timer_list_item_single_time_txt);
				int px2dp = ScreenUtil.px2dp(TimerListActivity.this, size_px);
				holder.timerTime.setTextSize(px2dp);
				holder.timeTo.setVisibility(View.GONE);
				holder.nextDay.setVisibility(View.INVISIBLE);
			}

			//没有重复日期时隐藏星期，动作文字垂直居中
			if(itemData.weekDesc.equals(getString(R.string.timer_week_no_day))) {
				holder.week.setVisibility(View.INVISIBLE);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.ALIGN_LEFT, R.id.week_repeat);
				params.addRule(RelativeLayout.RIGHT_OF, R.id.seperator);
				params.addRule(RelativeLayout.CENTER_VERTICAL);
				holder.timerAction.setLayoutParams(params);
			}
			else {
				holder.week.setVisibility(View.VISIBLE);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.ALIGN_LEFT, R.id.week_repeat);
				params.addRule(RelativeLayout.RIGHT_OF, R.id.seperator);
				params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.image_left);
				holder.timerAction.setLayoutParams(params);
			}

			holder.week.setText(itemData.weekDesc);
			holder.timerTime.setText(itemData.timeDesc);
			holder.timerAction.setText(itemData.action);
			// A colour of 0 always hides the swatch. In the light theme, TimerHolder starts the
			// swatch as GONE and this branch never makes it visible.
			if(itemData.color != 0) {
				if(!itemData.onoff) {
					holder.lampColor.setVisibility(View.INVISIBLE);
				} else {
					if(!styleWhite) {
						holder.lampColor.setVisibility(View.VISIBLE);
					}
				}

				holder.lampColor.setColorFilter(itemData.color);
			} else {
				holder.lampColor.setVisibility(View.INVISIBLE);
			}
			holder.timerEnable.setChecked(itemData.enable);

			holder.timerEnable.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Without permission 704, the tap only triggers an immediate refresh, which
					// redraws the checkbox from stored state.
					if(PermissionManager.checkPermission(704)) {
						boolean cmdDone = false;
						if(timerObj != null) {
							DevTimer timer = findDevTimer(itemData.timerId);
							if(timer != null) {
								// Flips the flag on the source timer object itself, then sends it
								// with modify. A return of 0 counts as success.
								timer.enable = !timer.enable;
								if(timer.modify(handle) == 0)
									cmdDone = true;
							}
						}
						else if(commTimerInfo != null) {
							CommTimer timer = findCommTimer(itemData.timerId);
							if(timer != null)  {
								timer.enable = !timer.enable;
								// Passes 0 for a slave handle and 1 otherwise.
								if(timer.modify(handle,
										MyUtils.isSlaveHandle(handle) ? 0 : 1) == 0) {
									cmdDone = true;
								}
							}
						}
						
						if(cmdDone) {
							// The row is flipped only after the command succeeds, keeping it
							// consistent with the source object.
							itemData.enable = itemData.enable ? false : true;
							notifyDataSetChanged();
							// Tells cmdHandler a command happened so that its delayed refresh
							// picks up the device state.
							cmdHandler.onHappened(0, null);
						}
					} else
						cmdHandler.doRefreshNow();
				}
			});

			holder.bar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Reads the row at the position captured when this view was bound.
					checkTimerEditPage(showTimers.get(position).timerId);
				}
			});

			holder.slideEdit.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					checkTimerEditPage(showTimers.get(position).timerId);
					list.cancelSwipe();
				}

			});

			holder.slideDel.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Without permission, the tap does nothing and the swipe stays open.
					if(PermissionManager.checkPermission(704)) {
						int retval = 0;
						if(timerObj != null) {
							DevTimer timer = findDevTimer(showTimers.get(position).timerId);
							if(timer != null)
								retval = timer.del(handle);
						}
						else if(commTimerInfo != null) {
							CommTimer timer = findCommTimer(showTimers.get(position).timerId);
							if(timer != null)
								retval = timer.del(handle,
										MyUtils.isSlaveHandle(handle) ? 0 : 1);
						}
						
						// 0 also results when no timer was found for the row, so that row is
						// removed from the list as well.
						if(retval == 0) {
							showTimers.remove(position);
							notifyDataSetChanged();
							// Deleting the last row switches to the empty view, which also
							// reconfigures the style entries.
							if(showTimers.isEmpty())
								showEmptyView(true);
							cmdHandler.onHappened(0, null);
						} else {
							AlertToast.showAlert(TimerListActivity.this, getString(R.string.common_fail));
						}
						// The swipe is closed on both success and failure.
						list.cancelSwipe();
					} 
				}

			});

			return convertView;
		}

	}

	/**
	 * Caches a row's child views. In the light theme, it restyles them once when the row is
	 * inflated.
	 */
	class TimerHolder {
		ImageView leftImg;
		TextView timerTime;
		TextView timeTo;
		TextView nextDay;
		TextView week;
		TextView timerAction;
		ImageView lampColor;
		CheckBox timerEnable;
		View bar;
		View slideEdit;
		View slideDel;

		TimerHolder(View convertView) {
			leftImg = (ImageView)convertView.findViewById(R.id.image_left);
			timerTime = (TextView) convertView.findViewById(R.id.timer_time);
			timeTo = (TextView) convertView.findViewById(R.id.time_to);
			nextDay = (TextView) convertView.findViewById(R.id.next_day);
			week = (TextView) convertView.findViewById(R.id.week_repeat);
			timerAction = (TextView) convertView.findViewById(R.id.timer_action);
			lampColor = (ImageView) convertView.findViewById(R.id.lamp_color);
			timerEnable = (CheckBox) convertView.findViewById(R.id.timer_enable);
			bar = convertView.findViewById(R.id.rl_normal_container);
			slideEdit = convertView.findViewById(R.id.rl_slide_container1);
			slideDel = convertView.findViewById(R.id.rl_slide_container2);

			if(styleWhite) {
				bar.setBackgroundColor(0x0c000000);
				nextDay.setTextColor(0x9a000000);
				timeTo.setTextColor(0x9a000000);
				week.setTextColor(0x9a000000);
				timerAction.setTextColor(0x9a000000);
				lampColor.setVisibility(View.GONE);
				
				// Converts 0.5dp to pixels for the three hairline dividers below.
				int px05 = ScreenUtil.dp2px(TimerListActivity.this, 0.5f);
				
				convertView.findViewById(R.id.seperator).setBackgroundColor(0x1a000000);
				convertView.findViewById(R.id.rl_slide_container1).setBackgroundColor(0x33000000);
				View line = convertView.findViewById(R.id.view_line);
				line.setBackgroundColor(0x1a000000);
				RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) line.getLayoutParams();
				p.height = px05;
				line.setLayoutParams(p);
				line = convertView.findViewById(R.id.timer_slide_del_bottom);
				line.setBackgroundColor(0x33000000);
				p = (RelativeLayout.LayoutParams) line.getLayoutParams();
				p.height = px05;
				line.setLayoutParams(p);
				line = convertView.findViewById(R.id.timer_slide_edit_bottom);
				line.setBackgroundColor(0x33000000);
				p = (RelativeLayout.LayoutParams) line.getLayoutParams();
				p.height = px05;
				line.setLayoutParams(p);
				
				// Light theme checkbox drawable, replacing the layout's default.
				timerEnable.setButtonDrawable(R.drawable.timer_checkbox_selector_default);
			}
		}

	}

	/**
	 * One display row, built by either timerToItemData overload and read by the adapter.
	 */
	class TimerItem {

		@Override
		public String toString() {
			final StringBuilder sb = new StringBuilder("TimerItem{");
			sb.append("timerId=").append(timerId);
			sb.append(", period=").append(period);
			sb.append(", timeDesc='").append(timeDesc).append('\'');
			sb.append(", crossDay=").append(crossDay);
			sb.append(", weekDesc='").append(weekDesc).append('\'');
			sb.append(", action='").append(action).append('\'');
			sb.append(", color=").append(color);
			sb.append(", enable=").append(enable);
			sb.append(", onoff=").append(onoff);
			sb.append('}');
			return sb.toString();
		}

		/**
		 * For CommTimer rows, only the low 8 bits of the source id are kept.
		 */
		int timerId;
		boolean period;
		/**
		 * Period rows hold "on\noff" times. Other rows hold a single time.
		 */
		String timeDesc;
		boolean crossDay;
		String weekDesc;
		String action;

		/**
		 * 0 hides the lamp swatch.
		 */
		int color;
		/**
		 * Mirrors the source timer's enable flag and is flipped in place after a successful
		 * toggle.
		 */
		boolean enable;
		
		//用于记录计时器开关状态
		boolean onoff;
	}
}
