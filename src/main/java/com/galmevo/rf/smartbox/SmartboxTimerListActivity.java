/*
 * Shows the timers of one device, chosen by the integer handle in the launching intent, as a
 * swipeable list, and lets the user add, edit, enable or disable, and delete them. refresh looks
 * the device up, sorts its timer list in place and turns each timer into a TimerItem row held in
 * showTimers. It then either shows the empty view or notifies TimerListAdapter, which binds each
 * row and wires its checkbox, row tap and two swipe buttons. After an edit is saved or a checkbox
 * is toggled, delayRefresh is set. The next UE_INFO_MODIFY callback or onResume then batches
 * refreshes through an 800 ms Handler post instead of refreshing at once. The adapter reads
 * showTimers and commTimers by the same position, and the two stay aligned because timerToItemData
 * never returns null.
 */
package com.galmevo.rf.smartbox;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CommTimer;
import com.ixnezo.clib.CommTimerInfo;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.MlDHXTimer;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.permission.PermissionManager;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.StripDialog;
import com.ixnezo.view.SwipeList;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.Collections;

public class SmartboxTimerListActivity extends BaseActivity {
	/**
	 * Read from the "handle" intent extra; used for the device lookup, passed to the edit page,
	 * and given to every timer modify or delete call.
	 */
	private int handle;
	/**
	 * Row models rebuilt by each refresh, one per timer in sorted order; the adapter's row count
	 * comes from this list.
	 */
	private ArrayList<TimerItem> showTimers = new ArrayList<TimerItem>();
	/**
	 * Holds the empty list from onCreate until a refresh finds at least one timer; after that it
	 * points at the device's own sorted list, and the timer limit check in showStyeChooseDialog
	 * counts it.
	 */
	private ArrayList<CommTimer> commTimers;
	private DevInfo devInfo;
	private CommTimerInfo mCommTimers;
	private SwipeList list;
	private TimerListAdapter adapter = new TimerListAdapter();
	/** 侧滑区域的总宽度 */
	private int slideWidth = 0;
	/**
	 * Compared with resultCode in onActivityResult (the edit page is also started with it as the
	 * request code); a match marks the list for a delayed refresh.
	 */
	public static final int ACTIVITY_RESULT_CODE_TIMER_SAVE = 9527;
	public static final int MAX_TIMER_COUNT = 10;

	/** 控制页面显示类型的标志 */
	private boolean styleWhite = true;

	/** 计时器标题 */
	private TextView mTimerTitle;
	
	/** 延迟刷新标志 */
	private boolean delayRefresh = false;
	/**
	 * Created while the activity is constructed, so posts run on the main thread where the views
	 * live.
	 */
	private Handler handler = new Handler();
	/**
	 * Clears delayRefresh after refreshing, so later callbacks refresh immediately again until the
	 * next save or toggle sets it.
	 */
	private Runnable runnableRef = new Runnable() {
		public void run() {
			refresh();
			delayRefresh = false;
		}
	};


	/**
	 * Callers pass -1 as the id when adding a new timer, and style 5 or 4 by timer kind; the
	 * outcome returns through onActivityResult.
	 */
	private void gotoTimerEditPage(int timer_id,int type) {

		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("handle", handle);
		bundle.putInt("id", timer_id);
		bundle.putInt("style", type);
		intent.putExtras(bundle);
		intent.setClass(this, SmartboxTimerEditActivity.class);
		startActivityForResult(intent, ACTIVITY_RESULT_CODE_TIMER_SAVE);
	}

	/**
	 * Relies on list and mTimerTitle having been bound by initSubView; attaching the adapter here
	 * means rows appear once refresh fills showTimers.
	 */
	private void initUi() {
		setBackButtonVisibility(true);
		setTitle(R.string.smartbox_timer_list);
		mTimerTitle.setText(getString(R.string.smartbox_timer_title));
		
		
		// The add button goes through the style chooser, which refuses once MAX_TIMER_COUNT timers
		// exist.
		addTitleButton(R.drawable.com_title_add,
				new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {

						showStyeChooseDialog(0);
					}

				});

		// Total width revealed when a row is swiped, e.g. 60 px + 60 px gives 120 px; refresh
		// applies it to each row position.
		slideWidth = getResources().getDimensionPixelSize(
				R.dimen.timer_list_item_slide_container1);
		slideWidth += getResources().getDimensionPixelSize(
				R.dimen.timer_list_item_slide_container2);

		list.setAdapter(adapter);
	}

	/**
	 * Clears the rows first, so an early return leaves the adapter with zero rows while the empty
	 * view shows.
	 */
	private void refresh() {
		showTimers.clear();
		refreshDev();
		if (devInfo == null) {
			showEmptyView(true);
			return;
		}
		if (mCommTimers == null || mCommTimers.timers == null
				|| mCommTimers.timers.size() == 0) {
			Log.d("DEBUG", "commTimers is null");
			showEmptyView(true);
			return;
		}

		// Sorting in place reorders the device's own list, so getView's commTimers.get(position)
		// and the rows built below refer to the same timer.
		commTimers = mCommTimers.timers;
		Collections.sort(commTimers);
		for (int i = 0; i < commTimers.size(); i++) {
			// Each entry is cast to MlDHXTimer; an entry of another CommTimer type would throw
			// ClassCastException here.
			MlDHXTimer timer = (MlDHXTimer) commTimers.get(i);
			list.setSlideWidth(i, slideWidth);
			TimerItem item = timerToItemData(timer);
			if (item != null) {
				showTimers.add(item);
			}
		}
		// The notifyDataSetChanged inside showEmptyView(false) is what makes the new rows appear.
		showEmptyView(false);
	}

	/**
	 * Removing the pending post first merges repeated calls: calls at 0 ms and 500 ms give a
	 * single refresh at 1300 ms.
	 */
	private void refreshDelay() {
		handler.removeCallbacks(runnableRef);
		handler.postDelayed(runnableRef, 800);
	}

	/**
	 * Tries the handle as an RF slave first and builds a virtual DevInfo for it, otherwise as a
	 * plain device. When neither yields timers, mCommTimers keeps whatever it held before.
	 */
	private void refreshDev() {
		Slave mWrfSlave = (Slave) UserManager.getObjByHandle(handle,
				isPhoneUser);
		if (mWrfSlave != null) {
			devInfo = DevInfo.buildRFSlaveVirtualDevInfo(handle,
					mWrfSlave.dev_info);
			mCommTimers = mWrfSlave.comm_timer;
		} else {
			devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
			if (devInfo != null && devInfo.com_udp_info != null) {
				mCommTimers = devInfo.com_udp_info.comm_timer;
			}
		}
	}

	/**
	 * styleWhite is never changed in this class, so this white theme is always applied once, in
	 * onCreate.
	 */
	private void setTimerPageStyle() {

		if (styleWhite) {
			((LinearLayout) findViewById(R.id.ll_timer_page))
					.setBackgroundColor(0xFFFFFFFF);

			((TextView) findViewById(R.id.timer_empty_title))
					.setTextColor(0xFF444444);
			((TextView) findViewById(R.id.timer_empty_sub_title))
					.setTextColor(0xFF858585);
			((TextView) findViewById(R.id.tv_timer_empty_style_onoff))
					.setTextColor(0xFF474747);
			((TextView) findViewById(R.id.tv_timer_empty_style_period))
					.setTextColor(0xFF474747);
			((TextView) findViewById(R.id.timer_empty_add_timer))
					.setTextColor(0xFF808080);

			findViewById(R.id.timer_empty_bottom_bar_line)
					.setBackgroundColor(0xFFE5E5E5);

			findViewById(R.id.timer_empty_style_top_line).setBackgroundColor(
					0xFFE5E5E5);

			((LinearLayout) findViewById(R.id.rl_timer_empty_style))
					.setBackgroundColor(0xFFFFFFFF);
			findViewById(R.id.timer_empty_style_seperator)
					.setBackgroundColor(0xFFE5E5E5);

			findViewById(R.id.timer_empty_add_timer).setVisibility(View.INVISIBLE);
			findViewById(R.id.rl_timer_empty_style_period).setVisibility(View.GONE);// 目前不显示周期计时器样式
			findViewById(R.id.timer_empty_style_seperator)
					.setVisibility(View.GONE);// 目前不显示周期计时器样式
		}
	}

	/**
	 * With show false, the list becomes visible and the adapter is told to rebind from showTimers.
	 */
	private void showEmptyView(boolean show) {
		if (show) {
			list.setVisibility(View.GONE);
			findViewById(R.id.rl_timer_empty).setVisibility(View.VISIBLE);
			int[] timerStyle = { 1, 2 };
			
			if (timerStyle != null && timerStyle.length != 2) {
				
				ImageView tvStyleOnOff = (ImageView) findViewById(R.id.iv_timer_empty_style_onoff);
				ImageView tvStylePeriod = (ImageView) findViewById(R.id.iv_timer_empty_style_period);

				TextView tvTextOnOff = (TextView) findViewById(R.id.tv_timer_empty_style_onoff);
				TextView tvTextPeriod = (TextView) findViewById(R.id.tv_timer_empty_style_period);

				View rlOnOff = findViewById(R.id.rl_timer_empty_style_onoff);
				View rlPeriod = findViewById(R.id.rl_timer_empty_style_period);
				View sepLine = findViewById(R.id.timer_empty_style_seperator);
				int disTxtColor = this.getResources().getColor(
						R.color.timer_list_item_seperator);
				if (timerStyle.length == 0) {
					tvStyleOnOff.setImageResource(R.drawable.one_way_timer_disable);
					tvStylePeriod.setImageResource(R.drawable.period_timer_disable);
					tvTextOnOff.setTextColor(disTxtColor);
					tvTextPeriod.setTextColor(disTxtColor);
					rlOnOff.setClickable(false);
					rlPeriod.setClickable(false);
				} else if (timerStyle[0] == 0) {
					tvStylePeriod.setImageResource(R.drawable.period_timer_disable);

					tvTextPeriod.setTextColor(disTxtColor);
					rlPeriod.setClickable(false);

				} else if (timerStyle[0] == 1) {
					tvStyleOnOff.setImageResource(R.drawable.one_way_timer_disable);
					tvTextOnOff.setTextColor(disTxtColor);
					rlOnOff.setClickable(false);
				}

				rlPeriod.setVisibility(View.GONE);// 目前不显示周期计时器样式
				sepLine.setVisibility(View.GONE);// 目前不显示周期计时器样式

			}

		} else {
			list.setVisibility(View.VISIBLE);
			findViewById(R.id.rl_timer_empty).setVisibility(View.GONE);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Copies the display fields of one timer. A nonzero duration marks a period timer, whose time
	 * text has two lines, on time then off time; crossDay later decides whether the "next day"
	 * label shows.
	 */
	private TimerItem timerToItemData(MlDHXTimer timer) {

		TimerItem timerItem = new TimerItem();
		timerItem.timerId = timer.id;
		timerItem.enable = timer.enable;
		timerItem.weekDesc = timer.getRepeatDescV2(this);
		timerItem.action = timer.getAction(this);
		timerItem.type = timer.type;
		timerItem.duration = timer.duration;
		if (timer.duration != 0) {// 周期定时器，显示开放时间及关闭时间
			timerItem.timeDesc = timer.getTimerDesc(this) + "\n"
					+ timer.getOffTimeDesc(this);
		} else {
			timerItem.timeDesc = timer.getTimerDesc(this);
		}
		timerItem.crossDay = timer.isCrossDay();
		System.out.println("item.crossDay:" + timerItem.crossDay);
		return timerItem;
	}


	/**
	 * Runs the base handling first, then reacts to the event code.
	 */
	@Override
	protected void CallbackHandler(int what, int arg1, int arg2) {
		super.CallbackHandler(what, arg1, arg2);

		switch (what) {

		case 1297: // SAE_COMMON_CTRL_OK
			Log.d("DEBUG", "SAE_COMMON_CTRL_OK");

			break;

		case 4: { // UE_INFO_MODIFY
			Log.d("DEBUG", "######## UE_INFO_MODIFY #######");
			// While a save or toggle is pending, the refresh waits 800 ms, merging a burst of
			// modify events into one rebuild.
			if (delayRefresh) {
				refreshDelay();
			} else {
				refresh();

			}
			// Uses devInfo as just updated by refresh; on the delayed path it is still the value
			// from the previous refresh.
			checkStatus(what, arg1, devInfo);

		}
			break;

		case 2002:
			AlertToast.showAlert(getApplicationContext(),
					getString(R.string.phone_adddevice_fail));
			break;

		case 2003:
			AlertToast.showAlert(getApplicationContext(),
					getString(R.string.linkage_del_family_failed));
			break;
		}

	}


	/**
	 * Row model built by timerToItemData. duration picks between period and on/off looks in
	 * getView, and weekDesc is compared with the no-day string to place the action text.
	 */
	class TimerItem {
		int timerId;
		boolean enable;
		String weekDesc;
		short duration;
		int type;
		int color;// 灯饰的颜色
		String action;
		byte run_mode;
		byte wind_speed;
		byte scene_mode;
		short tmp;
		boolean crossDay;
		String timeDesc;
	}



	/**
	 * Handles taps on the empty view's style rows, registered in initSubView; 5 and 4 are the same
	 * style codes used from the list.
	 */
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		int id = v.getId();
		if (id == R.id.rl_timer_empty_style_onoff) {
			gotoTimerEditPage(-1, 5);// 开关计时器
		} else if (id == R.id.rl_timer_empty_style_period) {
			gotoTimerEditPage(-1, 4);// 周期计时器
		}
		
	}

	/**
	 * Binds the views that initUi and refresh use, so it must run before them.
	 */
	@Override
	protected void initSubView() {
		super.initSubView();
		list = (SwipeList) findViewById(R.id.swipe_list);
		View onOff = findViewById(R.id.rl_timer_empty_style_onoff);
		View period = findViewById(R.id.rl_timer_empty_style_period);
		mTimerTitle  = ((TextView) findViewById(R.id.timer_empty_title));
		setOnClickListner(onOff,period);
	}

	/**
	 * Only resultCode is checked; a save sets delayRefresh, so the onResume that follows schedules
	 * the refresh 800 ms later instead of running it at once.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (ACTIVITY_RESULT_CODE_TIMER_SAVE == resultCode) {
			delayRefresh = true;
			Log.d("DEBUG", "delayRefresh = " + delayRefresh);
		}

	}

	/**
	 * The launching intent must carry extras, since getExtras is used without a null check; a
	 * missing "handle" leaves the default 0.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		commTimers = new ArrayList<CommTimer>();
		Bundle bundle = getIntent().getExtras();
		handle = bundle.getInt("handle", handle);
		setImmerseAdjustEnable(bundle.getBoolean("immerse", false));
		setTabImmerseStyle(bundle.getBoolean("immerse", false));
		setContentView(R.layout.timerlist);

		setTitleVisibility(bundle.getBoolean("ShowTitle", true));
		initUi();

		setTimerPageStyle();
	}

	/**
	 * Refreshes on every return to the page, delayed if a save or toggle is pending, so edits made
	 * elsewhere show up here.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (delayRefresh) {
			refreshDelay();
		} else {
			refresh();
		}
		checkStatus(0, handle, devInfo);
	}

	// 选择计时器类型
	public void showStyeChooseDialog(int currentIdx) {
		
		// Counts commTimers, e.g. with 10 timers a toast shows and no dialog opens.
		if (commTimers.size() >= MAX_TIMER_COUNT) {
			AlertToast.showAlert(getBaseContext(),
					String.format(getString(R.string.v3_board_max_timer),
							MAX_TIMER_COUNT));
			return;
		}
		else{
			StripDialog dialog = new StripDialog(this);
			// show holds indices into timerStyle, so with { 0 } the dialog lists only the on/off
			// label, and picking it opens the editor with style 5.
			int[] show = { 0 };
			String[] timerStyle = { getString(R.string.timer_style_onoff)};
			String[] items = new String[show.length];
			for (int i = 0; i < items.length; i++) {
				items[i] = timerStyle[show[i]];
			}
			dialog.setItems(items);
			dialog.setOnClickListener(new StripDialog.ItemOnClickListener() {

				@Override
				public void onItemClick(StripDialog dialog, String item, int index) {
					if (item.equals(getString(R.string.timer_style_onoff))) {
						dialog.dismiss();
						gotoTimerEditPage(-1, 5);// 开关计时器
					} else if (item.equals(getString(R.string.timer_style_period))) {
						dialog.dismiss();
						gotoTimerEditPage(-1, 4);// 周期计时器
					}
				}
			});
			dialog.show();
		}
	
	}
	
	/**
	 * Binds showTimers to list rows, fetching the matching MlDHXTimer from commTimers by position
	 * for the click actions.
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
			// The position doubles as the id because rows carry no separate stable key.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A recycled row keeps its earlier state, so icons, colors, visibility and layout
			// params are set on every bind rather than only on inflation.
			if (convertView == null) {
				convertView = LayoutInflater.from(SmartboxTimerListActivity.this)
						.inflate(R.layout.list_style_timer_list, null);

			}

			final TimerItem item = (TimerItem) getItem(position);
			// Paired by position with showTimers, which holds because both follow the same sorted
			// order.
			final MlDHXTimer timer = (MlDHXTimer) commTimers.get(position);
			final TimerItem itemData = item;
			final ImageView image_left = (ImageView) convertView
					.findViewById(R.id.image_left);
			final TextView tv_timer_desc = (TextView) convertView
					.findViewById(R.id.timer_time);
			final TextView tv_time_to = (TextView) convertView
					.findViewById(R.id.time_to);
			final TextView tv_next_day = (TextView) convertView
					.findViewById(R.id.next_day);
			final TextView tv_weekRepeat = (TextView) convertView
					.findViewById(R.id.week_repeat);
			TextView tv_timer_action = (TextView) convertView
					.findViewById(R.id.timer_action);
			ImageView lamp_color = (ImageView) convertView
					.findViewById(R.id.lamp_color);
			CheckBox cb_timer_enable = (CheckBox) convertView
					.findViewById(R.id.timer_enable);

			View rl_normal_container = convertView
					.findViewById(R.id.rl_normal_container);

			// 0x9A000000 is black at about 60 % alpha and 0xDA000000 at about 85 %; the darker
			// tint marks an enabled timer's time text.
			if (styleWhite) {
				rl_normal_container.setBackgroundColor(0xFFFFFFFF);
				tv_next_day.setTextColor(0x9A000000);
				tv_time_to.setTextColor(0x9A000000);
				tv_weekRepeat.setTextColor(0x9A000000);
				tv_timer_action.setTextColor(0x9A000000);

				if (itemData.enable) {
					tv_timer_desc.setTextColor(0xDA000000);
					image_left.clearColorFilter();
				} else {
					image_left.setColorFilter(0x9A000000);
					tv_timer_desc.setTextColor(0x9A000000);
				}
				lamp_color.setVisibility(View.GONE);
				convertView.findViewById(R.id.seperator).setBackgroundColor(
						0x1A000000);
				convertView
						.findViewById(R.id.view_line)
						.setBackgroundColor(0x1A000000);

				((RelativeLayout) convertView
						.findViewById(R.id.rl_slide_container1))
						.setBackgroundColor(0x33000000);
				cb_timer_enable
						.setButtonDrawable(R.drawable.timer_checkbox_selector_default);
			}

			// Period timers (nonzero duration) get period icons, the larger period text size and
			// the "to" label, plus the "next day" label when they cross midnight.
			if (itemData.duration != 0) {

				if (itemData.enable) {
					image_left.setImageResource(R.drawable.period_timer_enable);
				} else {
					image_left
							.setImageResource(R.drawable.period_timer_disable);
				}
				// setTextSize(float) takes scaled units, so the pixel dimension is converted
				// through ScreenUtil.px2dp before use.
				int txtSize = getResources().getDimensionPixelSize(
						R.dimen.timer_list_item_period_time_txt);
				tv_timer_desc
						.setTextSize(ScreenUtil.px2dp(SmartboxTimerListActivity.this,txtSize));

				tv_time_to.setVisibility(View.VISIBLE);
				if (itemData.crossDay) {
					tv_next_day.setVisibility(View.VISIBLE);
				} else {
					tv_next_day.setVisibility(View.GONE);
				}
			} else {

				if (itemData.enable) {
					image_left
							.setImageResource(R.drawable.one_way_timer_enable);
				} else {
					image_left
							.setImageResource(R.drawable.one_way_timer_disable);
				}
				int txtSize = getResources().getDimensionPixelSize(
						R.dimen.timer_list_item_single_time_txt);
				tv_timer_desc
						.setTextSize(ScreenUtil.px2dp(SmartboxTimerListActivity.this,txtSize));

				tv_time_to.setVisibility(View.GONE);
				tv_next_day.setVisibility(View.GONE);
			}

			// 当天没有勾选时，执行动作要置中显示
			if (itemData.weekDesc
					.equals(getString(R.string.timer_week_no_day))) {
				tv_weekRepeat.setVisibility(View.INVISIBLE);

				// Fresh params on each bind replace every rule a recycled row had, so moving
				// between the two cases leaves no stale CENTER_VERTICAL or ALIGN_BOTTOM.
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);

				int marginTop = getResources().getDimensionPixelSize(
						R.dimen.timer_list_item_h_margin_4);
				ScreenUtil.px2dp(SmartboxTimerListActivity.this,
						marginTop);
				lp.addRule(RelativeLayout.ALIGN_LEFT, R.id.week_repeat);
				lp.addRule(RelativeLayout.RIGHT_OF, R.id.seperator);
				lp.addRule(RelativeLayout.CENTER_VERTICAL);
				tv_timer_action.setLayoutParams(lp);

			} else {
				tv_weekRepeat.setVisibility(View.VISIBLE);

				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);

				int marginTop = getResources().getDimensionPixelSize(
						R.dimen.timer_list_item_h_margin_4);
				ScreenUtil.px2dp(SmartboxTimerListActivity.this,
						marginTop);
				lp.addRule(RelativeLayout.ALIGN_LEFT, R.id.week_repeat);
				lp.addRule(RelativeLayout.RIGHT_OF, R.id.seperator);
				lp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.image_left);
				tv_timer_action.setLayoutParams(lp);
			}

			tv_weekRepeat.setText(itemData.weekDesc);
			tv_timer_desc.setText(itemData.timeDesc);
			tv_timer_action.setText(itemData.action);
			lamp_color.setColorFilter(itemData.color);
			// Safe to set before the listener below, because OnClickListener does not fire on
			// setChecked.
			cb_timer_enable.setChecked(item.enable);

			cb_timer_enable.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 704: 设置设备计时器权限
					if(!PermissionManager.checkPermission(704))
					{
						// The click has already flipped the checkbox; the delayed refresh rebinds
						// it from the unchanged timer, putting the box back.
						refreshDelay();
						return;
					}
					// Flips the shared timer object and sends it to the device; the list rebuilds
					// on the modify callback that follows.
					timer.enable = !timer.enable;
					timer.modify(handle, 0);

					if (itemData.duration != 0) {

						if (itemData.enable) {
							image_left
									.setImageResource(R.drawable.period_timer_enable);
						} else {
							image_left
									.setImageResource(R.drawable.period_timer_disable);
						}
					} else {

						if (itemData.enable) {
							image_left
									.setImageResource(R.drawable.one_way_timer_enable);
						} else {
							image_left
									.setImageResource(R.drawable.one_way_timer_disable);
						}
					}

					// The final icon and tint follow the new timer.enable; itemData keeps the old
					// value until the next refresh rebuilds the row.
					if (timer.enable) {
						tv_timer_desc.setTextColor(0xDA000000);
						image_left
								.setImageResource(itemData.duration != 0 ? R.drawable.period_timer_enable : R.drawable.one_way_timer_enable);
						image_left.clearColorFilter();
					} else {
						image_left
								.setImageResource(itemData.duration != 0 ? R.drawable.period_timer_disable : R.drawable.one_way_timer_disable);
						image_left.setColorFilter(0x9A000000);
						tv_timer_desc.setTextColor(0x9A000000);
					}
					// Makes the modify callback batch its refresh through the 800 ms delay.
					delayRefresh = true;
				}
			});

			// Opens the editor for this timer, choosing style 4 for period timers and 5 for on/off
			// timers.
			rl_normal_container
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							int style = 5;// 开关计时器
							if(itemData.duration != 0){
								style = 4;// 周期计时器
							}
							gotoTimerEditPage(timer.id, style);
						}
					});

			View slideContainer1 = convertView
					.findViewById(R.id.rl_slide_container1);
			View slideContainer2 = convertView
					.findViewById(R.id.rl_slide_container2);
			slideContainer1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int style = 5;// 开关计时器
					if(itemData.duration != 0){
						style = 4;// 周期计时器
					}
					gotoTimerEditPage(timer.id,style);

					// Closes the revealed swipe buttons so the row is back in its normal state on
					// return.
					list.cancelSwipe();
				}
			});

			// Deletes the timer on the device; a nonzero return code shows a failure toast. The
			// row stays until a later refresh rebuilds the list from the device's timers.
			slideContainer2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 704: 设置设备计时器权限
					if(!PermissionManager.checkPermission(704))
						return;
					if (timer != null) {
						int rc = timer.del(handle, 0);
						if (rc != 0) {
							AlertToast.showAlert(SmartboxTimerListActivity.this, getString(R.string.common_fail));
						}
					}
					list.cancelSwipe();
				}
			});

			return convertView;
		}
	}


}
