/*
 * Creates or edits one timer for the device or sub-device picked by the handle extra, with
 * subclasses supplying the mode list, temperature range and extra timer data. onCreate reads the
 * extras, resolves the timer, copies its start time and duration into on/off hour-minute fields,
 * and builds the row Bundles that the list adapter draws. Tapping a row opens a wheel dialog that
 * updates those fields and the row text. The simple/advanced buttons rebuild the rows and the
 * timer type. Save folds the fields back into commTimer, submits it with modify and, on success,
 * stores it in the device's cached timer list.
 */
package com.galmevo.common;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.CommTimer;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.CustomWheelViewHelper;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.utils.permission.PermissionManager;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.utils.wheel.StringWheelAdapter;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.WeekSelectView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkagecustom.datas.LnkgCustomUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 通用定时器编辑页面
 */
public abstract class BaseCommTimerEditActivity extends BaseActivity {

	/**
	 * 界面风格类型：不存在
	 */
	public static final int PERIODTIMER_PAGE_STYLE_NA = 0;
	/**
	 * 界面风格类型：单次开
	 */
	public static final int PERIODTIMER_PAGE_STYLE_SIGLE_OPEN = 1;
	/**
	 * 界面风格类型：单次关
	 */
	public static final int PERIODTIMER_PAGE_STYLE_SIGLE_CLOSE = 2;
	/**
	 * 界面风格类型：周期开
	 */
	public static final int PERIODTIMER_PAGE_STYLE_PERIOD = 3;
	/**
	 * 界面风格类型：高级定时开
	 */
	public static final int PERIODTIMER_PAGE_STYLE_ADVANCE_TIMER = 4;
	/**
	 * 界面风格类型：个切-开灯
	 */
	public static final int PERIODTIMER_PAGE_STYLE_ON_ADVANCE_TIMER = 5;

	/**
	 * One past the largest valid hour (23) and minute (59).
	 */
	public static final int INVALID_HOUR = 24;
	public static final int INVALID_MINUTE = 60;

	/**
	 * Set from the "handle", "id" and "style" extras in getExtraData; when an extra is absent, the
	 * field stays 0, and a timerId of 0 means a new timer is being created.
	 */
	protected int style;
	protected int handle;
	protected int timerId;
    /** 定时器类型*/
    private byte timerType;
    /**
     * Working copies of the start and end times that the dialogs edit; trimTimeData turns them
     * back into hour, min and duration on commTimer.
     */
    protected int onHour;
    protected int onMinutes;
    protected int offHour;
    protected int offMinutes;

	private TimeEditItemAdapter adapter;
	private Button btnSave;
	private View btnSimpleMode, btnAdvanceMode;
	private ListView sigleList;
	/**
	 * Row models, one Bundle per row, rebuilt by initListItemData; the adapter's count is this
	 * array's length.
	 */
	private Bundle[] data;
	protected ViewGroup viewGroupTimerMode;

	// 数据
	/** 选中定时器*/
	protected CommTimer commTimer;
	/**
	 * Parallel lists filled by the subclass in initModeValues, where the same index pairs a
	 * display name with its mode byte.
	 */
	private ArrayList<String> modeList = new ArrayList<String>();
	private ArrayList<Byte> modeBytes = new ArrayList<Byte>();
	/** 定时器模式 [true:简单][false: 高级] */
	private boolean isSimepleTimer = true;

	/** 时间格式化 */
	private DecimalFormat decimalFormat = new DecimalFormat("00");


	/**
	 * 初始化定时器数据（id || 新建）
	 */
	private boolean initTimerData(){
		// Object handles resolve to a Slave, and all other handles resolve to a DevInfo; the
		// method returns false when neither resolves or the device has no com_udp_info, and
		// onCreate then shows the offline alert and finishes.
		Slave slave = null;
		DevInfo dev = null;

		if (MyUtils.isObjHandle(handle)) {
			Obj obj = UserManager.sharedUserManager().findObjectByHandle(handle);
			if(obj != null && obj instanceof Slave){
				slave = (Slave) obj;
			}

		} else {
			dev = MyUtils.getDevByHandle(handle, isPhoneUser);
		}

		if((slave == null && dev == null)
				|| (dev != null && dev.com_udp_info == null)){
			return false;
		}

		// For an existing id, the subclass lookup runs first and the device's cached list is the
		// fallback; for a Slave, only findCommTimer is consulted.
		if(0 != timerId){
			commTimer = findCommTimer(handle, timerId);
			if(null == commTimer && dev != null
					&& dev.com_udp_info.comm_timer != null
					&& dev.com_udp_info.comm_timer.timer != null){
				for(CommTimer timer : dev.com_udp_info.comm_timer.timer){
					if(timerId == timer.id){
						commTimer = new CommTimer(timer);
						// Existing extra info is pushed into the subclass state; if the cached
						// timer has none, the subclass builds it from the device.
						if(commTimer.extInfo != null){
							setTimerExtra(commTimer.extInfo);
						} else {
							commTimer.extInfo = buildTimerExtra(dev);
						}
						break;
					}
				}
			}

		}else{
			// A new timer is typed from the page style, e.g. style 2 builds a single-close timer.
			if(null != dev){
				commTimer = buildNewTimer(dev, (byte)style);

			} else{
				commTimer = buildNewTimer(slave, (byte) style);
			}
		}
		// The result is false when no timer with the requested id was found.
		return commTimer != null;
	};

	@Override
	protected void initSubView(){
		super.initSubView();

		// Binds the shared layout's views and routes the save button and both mode buttons to
		// baseViewOnClickListerCallBack.
		viewGroupTimerMode = (ViewGroup) findViewById(R.id.rel_timer_mode);
		btnSimpleMode = findViewById(R.id.air_plug_ext_timer_simple);
		btnAdvanceMode = findViewById(R.id.air_plug_ext_timer_advance);
		sigleList = (ListView) findViewById(R.id.listview_sigle);
		btnSave = (Button) findViewById(R.id.btn_sigle_list_page_bottom);
		setSubViewOnClickListener(btnSave);
		setSubViewOnClickListener(btnSimpleMode);
		setSubViewOnClickListener(btnAdvanceMode);

		//区分定时器类型
		if(PERIODTIMER_PAGE_STYLE_NA != timerId){
			viewGroupTimerMode.setVisibility(View.GONE);
			timerType = commTimer.type;

			//单次定时
		}else if(PERIODTIMER_PAGE_STYLE_SIGLE_CLOSE == style){
			viewGroupTimerMode.setVisibility(View.GONE);
			timerType = 2;

		} else if (PERIODTIMER_PAGE_STYLE_SIGLE_OPEN == style){
			timerType = 1;

		}else {	//周期定时
			timerType = 3;
		}

		btnSimpleMode.setSelected(isSimepleTimer);
		btnAdvanceMode.setSelected(!isSimepleTimer);

		// A transparent list selector leaves press feedback to each row bar's own state drawable.
		sigleList.setSelector(new ColorDrawable(0));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: initTimeData copies commTimer into the time fields, and
		// initModeValues fills the mode lists, before initListItemData formats both into row text.
		super.onCreate(savedInstanceState);
		getExtraData();
		if (! initTimerData()) {
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			Log.Activity.e("error param!");
			finish();
			return;
		}

		// Advanced mode is the default only for styles 4 and 5.
		isSimepleTimer = getDefaultTimerType(style);
		initTimeData();
		initModeValues(modeList, modeBytes);
		setContentView(R.layout.activity_sigle_listview_);
		initListItemData();
		adapter = new TimeEditItemAdapter();
		sigleList.setAdapter(adapter);

		if (0 == timerId) {
			setTitle(getString(R.string.plug_time_add));
		} else {
			setTitle(getString(R.string.plug_time_edit));
		}
	}

	protected void getExtraData(){
		// timerType starts as the raw style here and is replaced later from commTimer and from the
		// row layout chosen in initListItemData.
		Bundle bundle = getIntent().getExtras();
		if(null != bundle){
			handle = bundle.getInt("handle");
            timerId = bundle.getInt("id");
            style = bundle.getInt("style");

            //style转为type
            timerType = (byte) style;
        }
	}

	private void onClickSimple(){
		refreshAddTimerList(true);
	}

	private void onClickAdvance(){
		refreshAddTimerList(false);
	}

	/**
	 * Switching modes rebuilds the row array, and with it timerType, then redraws the list; the
	 * edited time, mode and temperature values carry over.
	 */
	private void refreshAddTimerList(boolean isThisSimepleTimer){
		isSimepleTimer = isThisSimepleTimer;
		btnSimpleMode.setSelected(isSimepleTimer);
		btnAdvanceMode.setSelected(!isSimepleTimer);
		initListItemData();
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		int id = v.getId();
		if (id == R.id.btn_sigle_list_page_bottom) {
			// Nothing is saved unless the permission check passes.
			if (!PermissionManager.checkPermission(704)) {
				return;
			}

			// trimTimeData must run before modify so commTimer carries the edited times and type;
			// the second argument is 0 for object handles and 1 otherwise.
			trimTimeData();
			int nRet = commTimer.modify(handle, MyUtils.isObjHandle(handle) ? 0 : 1);
			// The -5 result shows its own alert, with the X and Y placeholders stripped from the
			// string; any other nonzero result shows a generic failure.
			if (nRet == -5) {
				AlertToast.showAlert(this, getString(R.string.select_on_or_off_time)
						.replace("X", "").replace("Y", ""));
			} else if (nRet != 0) {
				AlertToast.showAlert(this, getString(R.string.common_fail));
			} else {
				// On success, the cached device list is updated, the caller gets result code 1,
				// and the page closes.
				setTimerData(commTimer);
				setResult(1);
				finish();
			}

		} else if (id == R.id.air_plug_ext_timer_simple) {
			// A click on the already selected mode button is ignored, so the rows are not rebuilt
			// needlessly.
			if(!btnSimpleMode.isSelected())
				onClickSimple();
		} else if (id == R.id.air_plug_ext_timer_advance) {
			if(!btnAdvanceMode.isSelected())
				onClickAdvance();
		}
	}

	/**
	 * Subclass hooks: the mode list, the temperature range and current value, and conversion of
	 * the timer's extra info; trimTimeData also calls setTimerMode(0) and setCurTempVal(0) to
	 * clear them for basic timer types.
	 */
	protected abstract void initModeValues(ArrayList<String> list, ArrayList<Byte> bytes);
	protected abstract int getMinTempVal();
	protected abstract int getMaxTempVal();
	protected abstract byte getTimerMode();
	protected abstract void setTimerMode(byte mode);
	protected abstract int getCurTempVal();
	protected abstract void setCurTempVal(int val);
	protected abstract Object buildTimerExtra(DevInfo dev);
	protected abstract void setTimerExtra(Object extra);
	/**
	 * 创建新定时器
	 * @param style 定时器类型
	 */
	protected abstract CommTimer buildNewTimer(int subType, int extType, byte style);

	/**
	 * Returns null by default, which makes initTimerData search the device's cached timer list.
	 */
	protected CommTimer findCommTimer(int handle, int id){ return null; }

	/**
	 * Devices pass sub_type and Slaves pass dev_type as the first argument to the abstract
	 * builder.
	 */
	protected CommTimer buildNewTimer(@NonNull DevInfo dev, byte style){
		return buildNewTimer(dev.sub_type, dev.ext_type, style);
	}

	protected CommTimer buildNewTimer(@NonNull Slave slave, byte style){
		return buildNewTimer(slave.dev_type, slave.ext_type, style);
	}

	private Drawable buildBgSeletorDrawable(){
		// A StateListDrawable uses the first state set that matches, so the pressed state goes
		// first and the empty catch-all set goes last.
		StateListDrawable drawable = new StateListDrawable();
		LineDrawable lineDraw = new LineDrawable(getResources().getColor(R.color.deep_gray_line),
				getResources().getColor(R.color.light_gray));
		drawable.addState(new int[]{android.R.attr.state_pressed}, lineDraw);

		lineDraw = new LineDrawable(getResources().getColor(R.color.deep_gray_line),
				getResources().getColor(R.color.white));
		drawable.addState(new int[]{}, lineDraw);

		return drawable;
	}

	/**
	 * Builds two-digit labels "00" to "23" for an hour wheel; getMinAdapter does the same for "00"
	 * to "59".
	 */
	private StringWheelAdapter getHourAdapter(){
		ArrayList<String> hours = new ArrayList<String>();
		for(int i = 0; i < 24; i++){
			hours.add(String.format("%02d", i));
		}
		return new StringWheelAdapter(hours, 0);
	}

	private StringWheelAdapter getMinAdapter(){
		ArrayList<String> mins = new ArrayList<String>();
		for(int i = 0; i < 60; i++){
			mins.add(String.format("%02d", i));
		}
		return new StringWheelAdapter(mins, 0);
	}

	/**
	 * Fills the bounds with bgColor and draws 2-pixel lines along the top and bottom edges as row
	 * separators; alpha and colour-filter requests have no effect.
	 */
	private class LineDrawable extends Drawable{
		private int lineColor;
		private int bgColor;
		private Paint mPaint;

		public LineDrawable(int lineColor, int bgColor){
			this.lineColor = lineColor;
			this.bgColor = bgColor;
			mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			mPaint.setStrokeWidth(2);
			mPaint.setColor(this.lineColor);
		}

		@Override
		public void draw(Canvas canvas) {
			int width = canvas.getWidth();
			int height = canvas.getHeight();
			canvas.drawColor(bgColor);
			canvas.drawLine(0, 0, width, 0, mPaint);
			canvas.drawLine(0, height, width, height, mPaint);

		}

		@Override
		public void setAlpha(int alpha) {

		}

		@Override
		public void setColorFilter(ColorFilter cf) {

		}

		@Override
		public int getOpacity() {
			return 0;
		}
	}

	@SuppressWarnings({ "ResourceAsColor", "deprecation"})
	private class TimeItemHodler{
		private View itemRoot;
		private View bar;
		private TextView title;
		private TextView desc;
		private ImageView itemIc;
		private FrameLayout itemExt;
		private int extItemDefHeight;

		public TimeItemHodler(ViewGroup parent){
			itemRoot = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.liststyle_sigle_list_item_style, parent, false);
			bar = itemRoot.findViewById(R.id.item_content);
			title = (TextView) itemRoot.findViewById(R.id.item_title);
			desc = (TextView) itemRoot.findViewById(R.id.item_desc);
			itemIc = (ImageView) itemRoot.findViewById(R.id.item_right_ic);
			itemExt = (FrameLayout) itemRoot.findViewById(R.id.item_ext_content);
			// 16dp is the default height of the extra area, restored by resetItemExt.
			extItemDefHeight = ScreenUtil.dp2px(parent.getContext(), 16);
			bar.setBackgroundDrawable(buildBgSeletorDrawable());
			itemExt.setBackgroundDrawable(new ColorDrawable(0));
		}

		// When the extra area has a positive height, that height becomes its top margin and the
		// area takes the bar's height; the child view is added only if none is present yet.
		public void addExtraContent(View extraView){
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) itemExt.getLayoutParams();
			if(lp.height > 0){
				lp.topMargin = lp.height;
				lp.height = bar.getLayoutParams().height;
				itemExt.setLayoutParams(lp);
			}

			if(itemExt.getChildCount() == 0){
				itemExt.addView(extraView, new FrameLayout.LayoutParams(
						android.view.ViewGroup.LayoutParams.MATCH_PARENT,
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
			}
		}

		// Rows without the week selector get an empty extra area at the default height.
		public void resetItemExt(){
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					extItemDefHeight);
			itemExt.removeAllViews();
			itemExt.setLayoutParams(lp);
		}
	}

	private class TimeEditItemAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return data.length;
		}

		@Override
		public Object getItem(int position) {
			return data[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh holder is inflated on every call instead of reusing convertView, so every
			// row starts from its default layout.
			TimeItemHodler hodler = new TimeItemHodler(parent);
			convertView = hodler.itemRoot;
			convertView.setTag(hodler);

			Bundle bundle = data[position];
			hodler.title.setText(bundle.getString("title"));
			hodler.desc.setText(bundle.getString("desc"));
			// Rows flagged show_right_ic have their icon tinted with main_color, and the other
			// rows lose their icon.
			if (bundle.getBoolean("show_right_ic")) {
				hodler.itemIc.setColorFilter(main_color);
			}else{
				hodler.itemIc.setImageDrawable(null);
			}

			if (bundle.getBoolean("show_ext")) {
				WeekSelectView weekView = new WeekSelectView(parent.getContext());
				weekView.setWeek(bundle.getInt("ext_data"));
				// Week changes go straight into commTimer.week, so they are kept on save without
				// passing through trimTimeData.
				weekView.setWeekChangeListener(new WeekSelectView.WeekSetChangeListener() {
					@Override
					public void weekChangeLister(WeekSelectView choiceView, int week) {
						commTimer.week = (byte)week;
					}
				});
				hodler.addExtraContent(weekView);

			} else {
				hodler.resetItemExt();
			}


			// Click handling is chosen from the row's localized title.
			setOnItemClickListener(hodler, bundle.getString("title"));

			return convertView;
		}

		private void setOnItemClickListener(final TimeItemHodler hodler, String title){
			// Titles that match no dialog, such as the repeat row, keep action 0, and
			// showWheelDialog ignores that value.
			int action = 0;
			if(getString(R.string.v3_layout_mode).equals(title)){
				action = ACTION_SET_MODE;

			}else if(getString(R.string.appli_aircleaner_temper_desp).equals(title)){
				action = ACTION_SET_TEMP;

			}else if(getString(R.string.v3_electric_begin_time).equals(title)){
				action = BaseCommTimerEditActivity.ACTION_SET_TIME_ON;

			}else if(getString(R.string.v3_electric_end_time).equals(title)){
				action = BaseCommTimerEditActivity.ACTION_SET_TIME_OFF;
			}

			final int act = action;
			hodler.bar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showWheelDialog(act, hodler.desc);
				}
			});
		}
	}

	/**
	 * Internal action codes, mapped from row titles and dispatched by showWheelDialog.
	 */
	private static final int ACTION_SET_MODE = 0x10;
	private static final int ACTION_SET_TEMP= 0x20;
	private static final int ACTION_SET_TIME_ON= 0x30;
	private static final int ACTION_SET_TIME_OFF= 0x40;

	private void showWheelDialog(final int action, final TextView desc){
		if(action == ACTION_SET_MODE){
			showModeDialog(desc);

		} else if(action == ACTION_SET_TEMP){
			showTempDialog(desc);

		} else if(action == ACTION_SET_TIME_ON){
			showTimeDialog(desc, true);

		} else if (action == ACTION_SET_TIME_OFF){
			showTimeDialog(desc, false);

		}
	}

	private void showDialog(CustomSlidDialog.WheelViewDialogAttach attach, View.OnClickListener listener,
			String title){
		UIHelper.showDefualtDialog(this, attach, listener, title);
	}

	private void showModeDialog(final TextView desc){
		CustomWheelViewHelper.CustomWheelItem item = CustomWheelViewHelper.buildWheelItem()
				.addDataSource(modeList)
				.currentValue(getCurrentModeIdxByTimerMode());
		List<CustomWheelViewHelper.CustomWheelItem> items = new ArrayList<CustomWheelViewHelper.CustomWheelItem>();
		items.add(item);

		CustomWheelViewHelper.OnCustomWheelDialogDefaultListener listener =
				new CustomWheelViewHelper.OnCustomWheelDialogDefaultListener() {

			@Override
			public void onSure(String... result) {
				// The helper's sure callback must deliver exactly three strings; the first is the
				// chosen mode name, which is mapped back to its byte through the parallel lists.
				if(null == result || result.length != 3)
					return;

				int i = modeList.indexOf(result[0]);
				setTimerMode(modeBytes.get(i));
				desc.setText(getCurrtentModeName());
			}

		};

		CustomWheelViewHelper.showCustomWheelDialog(this,
				getString(R.string.v3_layout_mode), items,
				listener);
	}

	/**
	 * This is a linear search of modeBytes for the subclass's current mode; a mode that is not
	 * listed is logged and falls back to index 0.
	 */
	protected int getCurrentModeIdxByTimerMode(){
		byte curMode = getTimerMode();
		int i = 0;
		for(i = 0 ; i < modeBytes.size(); i++){
			if(curMode == modeBytes.get(i)){
				break;
			}
		}
		if(i >= modeBytes.size()){
			Log.Activity.e("error: mode=" + curMode + ", modeBytes size=" + modeBytes.size());
			i = 0;
		}
		return i;
	}

	protected String getCurrtentModeName(){
		return modeList.get(getCurrentModeIdxByTimerMode());
	}

	private void showTempDialog(final TextView desc){
		// The wheel index is the offset from the minimum, e.g. minimum 16 and current 25 select
		// index 9.
		CustomWheelViewHelper.CustomWheelItem item = CustomWheelViewHelper.buildWheelItem()
				.addDataSource(MyUtils.getTempDescs(this, getMinTempVal(), getMaxTempVal()))
				.label(MyUtils.getTempUintString(this))
				.currentValue(getCurTempVal() - getMinTempVal());
		;
		List<CustomWheelViewHelper.CustomWheelItem> items = new ArrayList<CustomWheelViewHelper.CustomWheelItem>();
		items.add(item);

		CustomWheelViewHelper.OnCustomWheelDialogDefaultListener listener =
				new CustomWheelViewHelper.OnCustomWheelDialogDefaultListener() {

			@Override
			public void onSure(String... result) {
				if(null == result || result.length != 3)
					return;
				// The chosen label is parsed back to an integer temperature before the row text is
				// refreshed.
				setCurTempVal(LnkgCustomUtils.parseIntTemp(result[0]));
				desc.setText(getCurTempStr());
			}
		};

		CustomWheelViewHelper.showCustomWheelDialog(this,
				getString(R.string.appli_aircleaner_temper_desp),  items, listener);
	}

	protected String getCurTempStr(){
		// Joins the display form of the current temperature with the unit string.
		return new StringBuffer().append(MyUtils.getDisplayTemp(this, getCurTempVal()))
				.append(MyUtils.getTempUintString(this))
				.toString();
	}

	private void showTimeDialog(final TextView desc, final boolean isOnTime){
		CustomWheelViewHelper.CustomWheelItem hourItem = CustomWheelViewHelper.buildWheelItem()
				.addDataSource(TimeUtils.getHourDescs())
				.wheelIndex(0);

		CustomWheelViewHelper.CustomWheelItem minItem = CustomWheelViewHelper.buildWheelItem()
				.addDataSource(TimeUtils.getMinDescs())
				.wheelIndex(1);

		// Both wheels open at the current start or end time, depending on isOnTime.
		hourItem = isOnTime ? hourItem.currentValue(onHour) : hourItem.currentValue(offHour);
		minItem = isOnTime ? minItem.currentValue(onMinutes) : minItem.currentValue(offMinutes);

		List<CustomWheelViewHelper.CustomWheelItem> items = new ArrayList<CustomWheelViewHelper.CustomWheelItem>();
		items.add(hourItem);
		items.add(minItem);
		// The array is seeded with the current values, so a wheel the user never scrolls keeps its
		// old hour or minute.
		final int[] picked = isOnTime ? new int[]{onHour, onMinutes} : new int[]{offHour, offMinutes};

		CustomWheelViewHelper.OnCustomWheelDialogDefaultListener listener = new CustomWheelViewHelper.OnCustomWheelDialogDefaultListener() {
			@Override
			public void onScrollFinish(CustomWheelViewHelper.CustomWheelViewDialogAttach attach, int wheelItemIndex,
					String value, int newScrollState) {
				// The picked hour and minute change as each wheel stops; onSure copies them into the
				// fields and refreshes the row text.
				picked[0] = wheelItemIndex == 0 ? LnkgCustomUtils.parseInt(value) : picked[0];
				picked[1] = wheelItemIndex == 1 ? LnkgCustomUtils.parseInt(value) : picked[1];
			}

			@Override
			public void onSure(String... result) {
				if(null == result || result.length != 3)
					return;

				if(isOnTime){
					onHour = picked[0];
					onMinutes = picked[1];
					desc.setText(getOnTime());
				}else{
					offHour = picked[0];
					offMinutes = picked[1];
					desc.setText(getOffTime());
				}
			}
		};

		CustomWheelViewHelper.showCustomWheelDialog(this,
				(isOnTime ? getString(R.string.v3_electric_begin_time)
						: getString(R.string.v3_electric_end_time)), items, listener);
	}

	/** 获取开等时间信息 */
	protected String getOnTime(){
		// The "00" format pads each part, e.g. hour 7 and minute 5 give "07:05"; getOffTime does
		// the same for the end time.
		return new StringBuffer(decimalFormat.format(onHour)).append(":")
				.append(decimalFormat.format(onMinutes))
				.toString();
	}

	/** 获取关等时间 */
	protected String getOffTime(){
		return new StringBuffer(decimalFormat.format(offHour)).append(":")
				.append(decimalFormat.format(offMinutes))
				.toString();
	}

	/** 获取默认定时器类型 [true:简单][false: 高级]*/
	protected boolean getDefaultTimerType(int style){
		return style != PERIODTIMER_PAGE_STYLE_ADVANCE_TIMER
				&& style != PERIODTIMER_PAGE_STYLE_ON_ADVANCE_TIMER;
	}

	/*
	 * 初始化当前定时器数据
	 */
	private void initTimeData(){
		// The end time is the start time plus the duration, wrapped past midnight, e.g. 23:50 with
		// 20 minutes gives 70 / 60 = 1 hour carried into 24, which wraps to 0, and 70 % 60 = 10,
		// so the end is 00:10.
		timerType = commTimer.type;
		onHour = commTimer.hour;
		onMinutes = commTimer.min;
		offHour = commTimer.hour + (commTimer.min
				+ commTimer.duration) / 60;
		offHour %= 24;	//防止小时为24
		offMinutes = (commTimer.min + commTimer.duration) % 60;	//防止分钟为60
	}

	/** 定时器数据重置（转为有效数据）*/
	private void trimTimeData() {
		// The duration is the end minus the start in minutes, plus one day when negative, e.g.
		// 23:00 to 01:30 gives 90 - 1380 = -1290, and adding 1440 gives 150.
		int onMin = onHour * 60 + onMinutes;
		int offMin = offHour * 60 + offMinutes;
		commTimer.enable = true;
		commTimer.type = timerType;
		commTimer.hour = (byte) onHour;
		commTimer.min = (byte) onMinutes;
		commTimer.duration = (short) (offMin - onMin);
		if (commTimer.duration < 0)// 关等时间不能小于开等时间
			commTimer.duration += 1440;

		// Types 1 and 2 drop the duration and clear mode and temperature, type 3 keeps the
		// duration but clears both, type 5 keeps both but drops the duration, and all other types
		// keep everything.
		switch (timerType) {
		case 1:
		case 2:  //单次关定时器
			commTimer.duration = 0;
			setTimerMode((byte) 0);
			setCurTempVal(0);
			break;
		case 3://周定时器 
			setTimerMode((byte) 0);
			setCurTempVal(0);
			break;
		case 5:	//个切（开灯）
			commTimer.duration = 0;
			break;
		default:
			break;
		}

		// 单次关
		if (timerType == 2) {
			commTimer.hour = (byte) offHour;
			commTimer.min = (byte) offMinutes;
		}
	}

	/** 初始化定时器列表类容，可获取新定时器及target的列表显示*/
	private void initListItemData(){
		// Row counts, with the last row always the repeat row: styles 1 and 5 give 2 rows (type 1)
		// or 4 rows (type 5), style 2 gives 2 rows (type 2), and the other styles give 3 rows
		// (type 3) or 5 rows (type 4).
		if (PERIODTIMER_PAGE_STYLE_SIGLE_OPEN == style || PERIODTIMER_PAGE_STYLE_ON_ADVANCE_TIMER == style) {
			if (isSimepleTimer) {
				data = new Bundle[2];
				timerType = 1;
			} else {
				timerType = 5;
				data = new Bundle[4];
			}

		} else if (PERIODTIMER_PAGE_STYLE_SIGLE_CLOSE == style) {
			data = new Bundle[1 + 1];
			timerType = 2;

		} else if (isSimepleTimer){
			data = new Bundle[2 + 1];
			timerType = 3;

		}else{
			timerType = 4;
			data = new Bundle[3 + 2];;

		}

		//设置数据
		if (PERIODTIMER_PAGE_STYLE_SIGLE_OPEN == style || PERIODTIMER_PAGE_STYLE_ON_ADVANCE_TIMER == style) {
			if (isSimepleTimer) {
				setItemData(0, getString(R.string.v3_electric_begin_time), getOnTime() , true, false);

			} else {
				//开启模式
				setItemData(0, getString(R.string.v3_layout_mode), getCurrtentModeName(), true, false);

				//设置温度
				setItemData(1, getString(R.string.appli_aircleaner_temper_desp), getCurTempStr(), true, false);
				//开等时间
				setItemData(2, getString(R.string.v3_electric_begin_time), getOnTime(), true, false);

			}

		} else if (PERIODTIMER_PAGE_STYLE_SIGLE_CLOSE == style) {
			setItemData(0, getString(R.string.v3_electric_end_time), getOffTime(), true, false);

		} else {
			if (isSimepleTimer) {
				setItemData(0, getString(R.string.v3_electric_begin_time), getOnTime(), true, false);
				setItemData(1, getString(R.string.v3_electric_end_time), getOffTime(), true, false);

			} else {
				//开启模式
				setItemData(0, getString(R.string.v3_layout_mode), getCurrtentModeName(), true, false);

				//设置温度
				setItemData(1, getString(R.string.appli_aircleaner_temper_desp), getCurTempStr(), true, false);
				//开等时间
				setItemData(2, getString(R.string.v3_electric_begin_time), getOnTime(), true, false);
				setItemData(3, getString(R.string.v3_electric_end_time), getOffTime(), true, false);
			}
		}

		//循环模式
		setItemData(data.length - 1, getString(R.string.timer_desp_repeat), "", false, true);
	}

	private void setItemData(int position, String title, String desc,
			boolean isShowIc, boolean isWeekChoice){
		// These Bundle keys are the ones getView reads; ext_data is stored only for the
		// week-selector row.
		data[position] = new Bundle();
		data[position].putString("title", title);
		data[position].putString("desc", desc);
		data[position].putBoolean("show_right_ic", isShowIc);
		data[position].putBoolean("show_ext", isWeekChoice);
		if(isWeekChoice){
			data[position].putInt("ext_data", commTimer.week);
		}
	}

	/**
	 * 设置定时器编辑后的定时器数据
	 */
	private void setTimerData(@NonNull CommTimer setTimer) {
		// Replaces the cached entry whose id matches the saved timer; when the device, its timer
		// list or a matching id is absent, nothing changes.
		if(null == setTimer){
			return;
		}
		DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser);
		if (dev == null
				|| dev.com_udp_info == null
				|| dev.com_udp_info.comm_timer == null
				|| dev.com_udp_info.comm_timer.timer == null
				|| dev.com_udp_info.comm_timer.timer.length <= 0) {
			return;
		}

		CommTimer[] sourceTimer = dev.com_udp_info.comm_timer.timer;
		for(int i = 0; i < sourceTimer.length; i ++){
			if(sourceTimer[i].id ==  setTimer.id){
				sourceTimer[i] = setTimer;
			}
		}
	}

}
