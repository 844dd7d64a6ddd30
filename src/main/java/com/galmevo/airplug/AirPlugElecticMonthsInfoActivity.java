/*
 * Shows one device's electricity use: its live power, its accumulated total, a dialog with period
 * usage and a list with one row per entry of the month_list resource, newest month first, each row
 * with a small bar chart. refreshDevInfo looks up the device for the intent's handle and stores
 * its ElecApi in elecObj. refreshUi then rebuilds data as MonthPower objects, and refreshListData
 * turns them into the dataMap rows that ListAdapter reads and works out bar heights for each row.
 * While the device is online or its last_err is 13, a Timer asks elecObj to refresh every five
 * seconds, and a CallbackHandler event of type 4 reruns refreshUi. Chinese language with a
 * non-Saudi device gets a ring gauge turned to the peak percentage; every other case spins the
 * power image without stopping.
 */
package com.galmevo.airplug;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.ElecDaysStatInfo;
import com.ixnezo.clib.ElecStatInfo;
import com.ixnezo.clib.ElectItemInfo;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.devtype.WunengSaudiDev;
import com.ixnezo.typeapis.ElecApi;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MonthPower;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.permission.PermissionManager;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.CustomProgressButton;
import com.ixnezo.view.CustomSlidDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class AirPlugElecticMonthsInfoActivity extends BaseActivity
{
   	/**
   	 * Taken once when the class loads and never updated. refreshUi orders the months starting
   	 * from the current month, not from this value.
   	 */
   	private static final Calendar calendar = Calendar.getInstance() ;

   	/**
   	 * Device handle read from the intent extra "handle" (0 when absent); it keys every device
   	 * lookup and ElecApi call.
   	 */
   	private int handle ;
	/**
	 * One map per list row, with keys "data", "month", "power" and "selected", rebuilt from data
	 * by refreshListData in the same order.
	 */
	private List<Map<String, Object>> dataMap ;
	/**
	 * MonthPower entries with index i meaning i months before now; ListAdapter positions and
	 * MonthPower ids follow the same numbering.
	 */
	private List<MonthPower> data ;
	private boolean showTitle ;
	private String[] months ;
	private ListView mlist ;
	private CustomProgressButton cpbInfo;
	private TextView txtTotlePowerUnit ;
	private TextView txtMonthTotalPower ;
	private TextView txtCurrentPower ;
	private TextView txtElePerio ;
	/**
	 * Pixel height limits for the bars; chartMinH is the floor that setChartViewHeight applies to
	 * every bar.
	 */
	private int chartMaxH ;
	private int chartMinH ;
	private String powerUnit;
	private DevInfo dev ;
	//获取月用电量
	private ElecApi elecObj;
	private ListAdapter adapter ;
	
	/**
	 * Size of the half-year groups that setMonthChart compares: ids 0 to 5 form one group and ids
	 * 6 to 11 the other.
	 */
	private static final int COMPARE_RECENT_MONTHS = 6;
	private TextView txtvEnTxtPowerUnit;
	private TextView txtvEnTxtPowerValue;
	private TextView txtvEnTxtPowerTitle;
	private TextView txtCurrentPowerUnit;
	private View viewEnPowerTxt;
	private View viewZhPowerTxt;
	private View viewPowerInfo;
	private ImageView imgvRealPower;
	private View viewTotalPowerContainer;
	private RotateAnimation rotateAnimation;

	private ValueAnimator mValueAnim;

	/**
	 * Runs on the main thread; a message whose what is POWER_REFRESHER_HANDLER_WHAT carries the
	 * live power value in arg1.
	 */
	private Handler refreshPowerHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == POWER_REFRESHER_HANDLER_WHAT) {
				refreshCurrentPower(msg.arg1);
				return true;
			}
			return false;
		}
	});
	

	/**
	 * Must run before initDevData, because initDevData uses months.length as the capacity of data.
	 */
	private void initConfirmData()
	{
		Resources res = getResources();
		// 图表的最大高度
		chartMaxH= res.getDimensionPixelSize(R.dimen.elec_chart_max_h);
		
		// 图表最小高度为最大高度的1/10
		chartMinH = chartMaxH / 10;
		
		months = res.getStringArray(R.array.month_list);
		powerUnit = res.getString(R.string.plug_kwh);
		themeColor= res.getColor(R.color.elec_month_ic_color);
		themeColorLight = res.getColor(R.color.elec_month_ic_color_light);
		
		// Without extras, handle stays 0 and the title stays hidden.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null)
		{
			handle = bundle.getInt("handle", 0);
			showTitle = bundle.getBoolean("showTitle", false);
		}
		
		setTitle(R.string.saudi_power);
		setTitleVisibility(showTitle);
	}

	/**
	 * mlist is set in initSubView, so the views must already be bound when this runs.
	 */
	private void initDevData()
	{
		dataMap = new ArrayList<Map<String, Object>>();
		data = new ArrayList<MonthPower>(months.length) ;
		adapter = new ListAdapter() ;
		mlist.setAdapter(adapter);
	}

	private void setTextViewsColor(TextView ... textViewArray)
	{
		for (TextView textView : textViewArray)
		{
			textView.setTextColor(Color.WHITE);
		}
	}

	/**
	 * Also called from onStart. isSaudiDev is only set by refreshDevInfo, so this reads whatever
	 * value the last refreshDevInfo left, which is false before the first refreshUi.
	 */
	private void initView() {
		if (language.equals("zh") && !isSaudiDev) {
			imgvRealPower.setVisibility(View.VISIBLE);
			viewEnPowerTxt.setVisibility(View.GONE);
			viewZhPowerTxt.setVisibility(View.VISIBLE);

			int w = getResources().getDimensionPixelSize(R.dimen.elec_stroke_size);
			cpbInfo.setStrokeSize(w);
			cpbInfo.setProgressStyle(CustomProgressButton.ProgressStyle.leftStart);
			cpbInfo.setStrokeFaceColor(Color.TRANSPARENT);
			cpbInfo.setStrokeBackgroundColor(Color.TRANSPARENT);
			cpbInfo.setTextColor(Color.WHITE);
		} else {
			imgvRealPower.setVisibility(View.VISIBLE);
			viewEnPowerTxt.setVisibility(View.VISIBLE);
			// INVISIBLE keeps the gauge's layout space, while viewPowerInfo is removed from the
			// layout entirely.
			cpbInfo.setVisibility(View.INVISIBLE);
			viewPowerInfo.setVisibility(View.GONE);
			// 隐藏中文功率视图的宽度
			ViewGroup.LayoutParams layoutParams = viewZhPowerTxt.getLayoutParams();
			// Shrinks the Chinese power block to zero width instead of removing it from the
			// layout.
			layoutParams.width = 0;
			viewZhPowerTxt.setLayoutParams(layoutParams);

			// In this branch initAnim always chooses the endless spin, so the 0 argument is not
			// used.
			initAnim(0);
		}

		setTextViewsColor(txtvEnTxtPowerTitle, txtCurrentPower, txtCurrentPowerUnit,
				txtvEnTxtPowerValue);

	}


	/**
	 * Writes the gauge label as the "high" string, a space, the number and "%", for example "...
	 * 42%".
	 */
	private void refreshTotalPeakPowerPercent(int peak) {
		StringBuffer builder = new StringBuffer();
		builder.append(getString(R.string.v3_electric_hight)).append(" ")
				.append(peak).append("%");

		cpbInfo.setText(builder);

	}
	
	

	/**
	 * Builds the animation only once, so repeated initView calls from onStart do not stack spins:
	 * the image turns 360 degrees about its centre every ANIM_TOTAL_TIME ms, linearly and forever.
	 */
	private void animRoundDirectStyle() {
		if (rotateAnimation == null) {
			rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF,
					0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			rotateAnimation.setDuration(ANIM_TOTAL_TIME);
			rotateAnimation.setRepeatCount(Animation.INFINITE);
			rotateAnimation.setInterpolator(new LinearInterpolator());
			rotateAnimation.setFillAfter(true);

			imgvRealPower.setAnimation(rotateAnimation);

			rotateAnimation.start();
		}

	}

	/**
	 * mDestPercent starts at 0, so a first request for 0 returns at once and leaves the gauge at
	 * rest.
	 */
	private void animToPercentStyle(int dest) {
		if (mDestPercent== dest) {
			return;
		}

		// Cancels a running animation so two animators never turn the image at the same time; the
		// new one starts from the angle the old one reached.
		if (mValueAnim != null) {
			mValueAnim.cancel();
		}

		mDestPercent = dest;

		// Percent maps linearly onto degrees: 25 percent is 90 degrees.
		float angle = mCurrentPercent / 100.f * 360.f;

		// Duration scales with the distance covered: going from 20 to 65 percent takes 45/100 of
		// 5000, which is 2250 ms, turning from 72 to 234 degrees.
		long duration = (long) Math
				.abs((dest - mCurrentPercent) / 100.f * ANIM_TOTAL_TIME);

		mValueAnim = ValueAnimator.ofFloat(angle, dest / 100.f * 360.f);

		mValueAnim.setRepeatCount(0);
		mValueAnim.setDuration(duration);
		mValueAnim.setInterpolator(new LinearInterpolator());
		mValueAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator anim) {
				float value = (Float) anim.getAnimatedValue();

				// Converts the angle back to a whole percent, so the label counts up or down along
				// with the rotation.
				mCurrentPercent = Math.round(value / 360.f * 100.f);

				imgvRealPower.setRotation(value);

				refreshTotalPeakPowerPercent(mCurrentPercent);
			}
		});

		mValueAnim.start();
	}

	/**
	 * Chinese language with a non-Saudi device moves the gauge to peak; every other case starts
	 * the endless spin.
	 */
	private void initAnim(int peak) {
		if (language.equals("zh") && !isSaudiDev) {
			animToPercentStyle(peak);
		} else {
			animRoundDirectStyle();
		}
	}

	/**
	 * The on-screen value is currentPower divided by 1000 and formatted by MyUtils.getCurPower.
	 */
	private void refreshCurrentPower(int currentPower) {
		BigDecimal bd = new BigDecimal(currentPower / 1000.0f);
		bd = bd.setScale(1, BigDecimal.ROUND_HALF_UP);
		if (language.equals("zh") && !isSaudiDev) {
			// Integer division: values of 1,000,000 and above get 14 sp, so wider numbers fit;
			// smaller values get 16 sp.
			int textsizeWithUnit = ((currentPower / 1000) > 999) ? 14 : 16;

			txtCurrentPower.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					textsizeWithUnit);

			txtCurrentPowerUnit.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					textsizeWithUnit);

			txtCurrentPower.setText(MyUtils
					.getCurPower(this, currentPower / 1000.0f));
			txtCurrentPowerUnit.setVisibility(View.GONE);
		} else {
			txtvEnTxtPowerUnit.setVisibility(View.GONE);
			txtvEnTxtPowerValue.setText(MyUtils
					.getCurPower(this, currentPower / 1000.0f));
		}
	}

	private float totalpowerTxtSize = 56;
	
    /**
     * The font size comes from the container width, so the result depends on the view having been
     * laid out.
     */
    private void setTotalPower(float totalPower) {
    	
		int textsize = (int) totalpowerTxtSize;
		
		// getWidth is 0 before layout, which sends the method to the plain "0" branch.
		int maxWidth = viewTotalPowerContainer.getWidth();
		
		// Fewer digits get larger text: for a 600 px container, 1234 gets 120 px digits and a 40
		// px unit, 50 gets 200 px digits.
		if (maxWidth > 0) {
	    	if (totalPower > 999) {
	    		textsize = maxWidth / 5;
	    	} else if (totalPower > 99) {
	    		textsize = maxWidth/4;
	    	} else {
	    		textsize = maxWidth/3;
	    	}

	    	txtTotlePowerUnit.setVisibility(View.GONE);
	    	
	    	// The number and the unit go into one span string; len splits it so the unit can be
	    	// drawn at a third of the number's size.
	    	String num = String.valueOf(MyUtils.getPower(totalPower));
	    	int len = num.length();
			SpannableString spanUnit = new SpannableString(num + powerUnit);
			// 设置电量为动态大小
			spanUnit.setSpan(new AbsoluteSizeSpan(textsize), 0, len,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// 设置单位为电量字体的1/3大小
			spanUnit.setSpan(new AbsoluteSizeSpan(textsize / 3), len,
					len + powerUnit.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			txtMonthTotalPower.setText(spanUnit);
		} else {
			// Placeholder until the width is known; the separate unit view is shown only in this
			// case.
			txtMonthTotalPower.setText("0");
			txtTotlePowerUnit.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * By the time the window gains focus the container normally has a width, so the total is
	 * redrawn at its real size here.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		

		super.onWindowFocusChanged(hasFocus);

		setTotalPower(elecObj!=null ? ElecStatInfo.power2Kvh(elecObj.getTotalElec().elec) : 0);
	}

	/**
	 * A null info leaves the previous text in place.
	 */
	private void refreshElePerio(ElectItemInfo info) {
		if (info != null) {
			txtElePerio.setText(MyUtils.getPower((float)info.elec	/ 1000));
		}
	}

	/**
	 * 显示周期用电
	 */
	private void showPerioDetailDialog() {

		// Builds the period dialog. Its height is fixed at five rows of 56 dp, and each value
		// falls back to the layout's own text when elecObj or the matching item is null.
		View contentView = getLayout(R.layout.ele_perio);
		
		final CustomSlidDialog clDialog = CustomSlidDialog.msgDefualtDialog(this);
		clDialog.setDialogRealHeight(ScreenUtil.dp2px(this, 56.0f)*5);
		clDialog.setTitle(getString(R.string.elec_detail_title));
		clDialog.setContentView(contentView);

		final TextView perid_power = (TextView) contentView.findViewById(R.id.perid_power);
		final TextView perid_time = (TextView) contentView.findViewById(R.id.perid_time);
		final TextView lastPower = (TextView) contentView.findViewById(R.id.last_power);
		final TextView lastTime = (TextView) contentView.findViewById(R.id.last_time);
		final Button button = (Button) contentView.findViewById(R.id.btn_clear_perio);
    	button.setTextColor(getResources().getColor(R.color.dark));
    	button.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_strok_gray_press_blue));
    	
    	if (elecObj != null) {
    		ElectItemInfo info = elecObj.getPeriodElec();
    		ElectItemInfo lastInfo = elecObj.getLastOnElec();
    		if (info != null) {
    			perid_power.setText(MyUtils.getPower((float)info.elec	/ 1000) + getString(R.string.plug_kwh));
    			perid_time.setText(com.ixnezo.clib.Timer.getTime(info.begin_time, "MM-dd HH:mm", application) + getString(R.string.v3_electric_now));
    		}
    		if ( lastInfo != null) {
    			lastPower.setText(MyUtils.getPower((float)lastInfo.elec / 1000) + getString(R.string.plug_kwh));
    			lastTime.setText(com.ixnezo.clib.Timer.getTime(lastInfo.begin_time, "MM-dd HH:mm", application) + getString(R.string.v3_electric_now));
    		}
    	}
    	
		clDialog.setPositiveButton(getString(R.string.positive_ok), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clDialog.dismiss();
			}
		});
		
    	clDialog.setPositiveButtonBg(R.drawable.selector_rect_corner_bottom);
    	
    	clDialog.show();
    	
    	button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing needs permission code 803; without it the click does nothing.
				if(!PermissionManager.checkPermission(803))
					return;
				
				// A return value of 0 from clearElecInfo is taken as success; only then are the
				// fields reset to zero, with the start time set to now in whole seconds since the
				// epoch.
				if (elecObj != null && elecObj.clearElecInfo(handle, 0) == 0) {
					perid_power.setText(MyUtils.getPower(0.0f) + getString(R.string.plug_kwh));
					perid_time.setText(com.ixnezo.clib.Timer.getTime((int)(System.currentTimeMillis()/1000), 
											 "MM-dd HH:mm", application) + getString(R.string.v3_electric_now));
				}
			}
		});
	}

	/**
	 * Bar ceiling for each list position in the week chart; the index is the number of months back
	 * from now.
	 */
	private int[] weekChartMaxHeight = new int[12];
	/**
	 * Monthly totals for each position, filled by setWeekCharMaxHeight; they decide only the
	 * ceilings, not the displayed values.
	 */
	private int[] monthPower = new int[12];
	/**
	 * Zeroes all twelve ceilings first, so with no day statistics every ceiling stays 0. elecObj
	 * is non-null here because refreshListData runs only after refreshDevInfo has succeeded.
	 */
	private void setWeekCharMaxHeight() {
		for ( int i = 0; i < weekChartMaxHeight.length; i++) {
			weekChartMaxHeight[i] = 0;
		}
		ElecDaysStatInfo	weekInfo = elecObj.getElecDaysInfo();
		if (weekInfo !=null) {
		    Calendar nowcal = Calendar.getInstance();
			int year, month, day, power;
			// For each position i, picks the year, month and day to query. The current month uses
			// yesterday's day index, and earlier months use one less than getDayByMonth's value.
			for ( int i = 0; i < 12; i++) {
				year = nowcal.get(Calendar.YEAR);
				month = nowcal.get(Calendar.MONTH);
				day = nowcal.get(Calendar.DATE) - 1;
				// The month crosses back into last year: with March (2) as the current month and i
				// = 4, month becomes 12 - 2 = 10, that is November of the year before.
				if (i > month) {
					year = year - 1;
					month = 12 - ( i - month);
	    			day = ElecDaysStatInfo.getDayByMonth(year, month) - 1;
	    		} else {
	    			if ( i == 0) {
	    				day = nowcal.get(Calendar.DATE)-1;
	    			} else {
	    				month = month - i;
		    			day = ElecDaysStatInfo.getDayByMonth(year, month) - 1;
	    			}
	    		}
				power = weekInfo.getMonthTotalPower(year, month, day);
				monthPower[i] = power;
			}
			
			for ( int i = 0; i < weekChartMaxHeight.length; i++) {
				
				// Scales the ceiling by the leading digit: 3456 has leading digit 3, so rate is
				// 1.3, and the value is under 10000, so the ceiling is 1.3 × 0.2 × chartMaxH,
				// about 0.26 × chartMaxH.
				int highDigit = getHighDigit(monthPower[i]);
				
				float rate=1+(float)highDigit/10;
				
				Log.Activity.d("xxxddd rate = " + rate+"i = " + i );
				
				if (monthPower[i] == 0) {
					weekChartMaxHeight[i] = 0; 
				} else if (monthPower[i] < 1000) {
					weekChartMaxHeight[i] = (int)(rate*(chartMaxH*0.1f)) ;
				} else if (monthPower[i] < 10000) {
					weekChartMaxHeight[i] = (int)(rate*(chartMaxH*0.2f)) ;
				} else if (monthPower[i] < 100000) {
					weekChartMaxHeight[i] = (int)(rate*(chartMaxH*0.4f)) ;
				} else {
					// From 100000 upward the ceiling no longer depends on the leading digit and is
					// fixed at 90 percent of chartMaxH.
					weekChartMaxHeight[i] = (int)(chartMaxH * 0.9f) ;
				}
			}
		}
	}
	
	/**
	 * View holder for one row; initView inflates the row and caches its children, and the holder
	 * is stored as the row view's tag.
	 */
	@SuppressLint("InflateParams")
	private class ListHolder {
		public TextView txtElecValueUnit;

		public void initView(LayoutInflater layoutInflater ) {
	    	bar = layoutInflater.inflate(R.layout.list_item_elec_info, null);
	    	viewCalendarImg = bar.findViewById(R.id.lil_calendar);
	    	viewSelected = bar.findViewById(R.id.view_selected);
			txtCalendar = (TextView) bar.findViewById(R.id.txtv_calendar);
			txtElecValue = (TextView) bar.findViewById(R.id.txtv_elec_value);
			txtElecValueUnit = (TextView) bar.findViewById(R.id.txtv_calendar_unit);
			viewChart1 = bar.findViewById(R.id.view_chart1);
			viewChart2 = bar.findViewById(R.id.view_chart2);
			viewChart3 = bar.findViewById(R.id.view_chart3);
			viewChart4 = bar.findViewById(R.id.view_chart4);
			viewChart5 = bar.findViewById(R.id.view_chart5);
			viewChart6 = bar.findViewById(R.id.view_chart6);
			txtElecInfo = (TextView) bar.findViewById(R.id.txtv_elec_info);
		}
		public View bar ;
		public View viewSelected ;
		public View viewCalendarImg ;
		public TextView txtCalendar ;
		public TextView txtElecValue ;
		public View viewChart1 ;
		public View viewChart2 ;
		public View viewChart3 ;
		public View viewChart4 ;
		public View viewChart5 ;
		public View viewChart6 ;
		public TextView txtElecInfo ;
	}
	
	/**
	 * Rows come from dataMap, but most of the drawing reads data, elecObj and the row position
	 * directly, so getView assumes refreshUi has already filled both lists and set elecObj.
	 */
	public class ListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return dataMap.size() ;
		}

		@Override
		public Object getItem(int position) {
			return dataMap.get(position) ;
		}

		@Override
		public long getItemId(int position) {
			return position ;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ListHolder holder = null ;
			// Reuses the holder from a recycled row, and inflates a new one only when there is
			// none.
			if (convertView != null) {
				holder = (ListHolder) convertView.getTag() ;
			}
			if (holder == null) {
			    LayoutInflater layoutInflater = getLayoutInflater() ;
			    holder = new ListHolder() ;
			    holder.initView(layoutInflater);
			    holder.bar.setTag(holder) ;
			}
			NinePatchDrawable nd = (NinePatchDrawable) getResources().getDrawable(R.drawable.nine_patch_frame);
			holder.bar.setBackgroundDrawable(nd);
			Map<String, Object> map = dataMap.get(position) ;
			// month is the calendar month index from MonthPower and picks the label from months.
			int localposition = (Integer) map.get("month") ;
			int power =  (Integer) map.get("power") ;
			boolean selected = (Boolean) map.get("selected") ;

			
			holder.txtCalendar.setText(months[localposition]);
			float powerkwh = 0;
			// With day statistics the value is the sum of every day getMonthPower returns for that
			// month; without them it falls back to the stored monthly power.
			ElecDaysStatInfo	weekInfo = elecObj.getElecDaysInfo();
			if (weekInfo!=null) {
				int year, month, day;
				int[] params = new int[2]; // 0 year, 1 month
				// Fills params with the year and month that are position months before now.
				getDateByPosition(position, params);
				year = params[0];
				month = params[1];
				// Passes one less than getDayByMonth's value for the month as the day index.
				day = ElecDaysStatInfo.getDayByMonth(year, month) - 1;
				Log.Activity.d("month total power 2222  year = " + year + " month = " + month);
				int[] monthdaypower = weekInfo.getMonthPower(year, month, day);
				int total = 0;
				for (int i = 0; i < monthdaypower.length; i++) {
					total += monthdaypower[i];
				}
				Log.Activity.d("month total power 2222 " + total + " pos = " + position);
				powerkwh = ElecDaysStatInfo.powerToKvh(total);
			} else {
				powerkwh = ElecStatInfo.power2Kvh(power);
			}
			holder.txtElecValue.setText(MyUtils.getPower(powerkwh));
			 // 国外语言特殊化
			setDiffLanguageView(holder, position);
			 //设置表格数据
			setListChart(holder,position);
			//设置点击事件
			setOnclickListener(holder,position);
			//设置样式
			setItemStyle(holder,position) ;
			return holder.bar;
		}

		/**
		 * Alternates the info background between the two theme shades on even and odd rows.
		 */
		private void setItemStyle(ListHolder holder,int position) {
			holder.viewCalendarImg.getBackground().setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP);
			if (position % 2 == 0) {
				holder.txtElecInfo.getBackground().setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP);
			} else {
				holder.txtElecInfo.getBackground().setColorFilter(themeColorLight, PorterDuff.Mode.SRC_ATOP);
			}
			holder.txtElecValueUnit.setTextColor(themeColor);
			holder.txtCalendar.setTextColor(themeColor);
		}

		/**
		 * The click recomputes the target year and month with the same wrap-around as
		 * getDateByPosition, and opens that month's page through elecObj.
		 */
		private void setOnclickListener(ListHolder holder, final int position) {
			holder.bar.setOnClickListener( new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int year, month;
					Calendar nowcal = Calendar.getInstance();
					year = nowcal.get(Calendar.YEAR);
					month = nowcal.get(Calendar.MONTH);
					if (position > month) {
						year = year - 1;
						month = 12 - (position - month);
		    		} else {
		    			month = month - position;
		    		}
					elecObj.gotoElecMonthPage(AirPlugElecticMonthsInfoActivity.this, handle, year, month);
				}
			});
		}
		
		/***
		 * 按选中月份所在的半年数据画柱状图
		 */
		private void setMonthChart(MonthPower info,View ...Values) {
			// Takes the six MonthPower entries of the half-year that holds info.id (ids 0 to 5 or
			// 6 to 11), so data must hold at least twelve entries when any id is 6 or higher.
			List<MonthPower> localData = new ArrayList<MonthPower>();
			int first = info.id;
			if (first >= COMPARE_RECENT_MONTHS) {
				first = COMPARE_RECENT_MONTHS;
			} else {
				first = 0;
			}
			for (int i = first; i < first + COMPARE_RECENT_MONTHS; i++) {
				localData.add(data.get(i));
			}
			//此时该集合是按月电量大小排序的
			Collections.sort(localData);
			//当所有月份用电量都一样时全部用同一高度
			//否则用排序后的最大值做归一化处理
			int number = 0;
			float geometricFactor = 1;
			// After sorting, index 0 and index 5 are compared as the extremes of the group; a
			// difference of 0 makes all bars the same height from getSameHeight.
			if (localData.get(0).power - localData.get(COMPARE_RECENT_MONTHS - 1).power == 0) {
				number = getSameHeight(localData.get(COMPARE_RECENT_MONTHS - 1).power);
			} else {
				// Scale base is 10 raised to the number of digits of the top value: 3456 gives
				// 10000, so that value draws at 0.3456 × chartMaxH and stays below chartMaxH.
				geometricFactor = getScale(localData.get(COMPARE_RECENT_MONTHS - 1).power,10);
			}
			if (number != 0) {
				for (int i = 0; i < COMPARE_RECENT_MONTHS; i++) {
					setChartViewHeight(Values[i],number);
					MonthPower tmp = localData.get(i);
					// Maps the id onto a bar slot, newest on the right: id 0 or 6 goes to slot 5
					// (viewChart6), id 5 or 11 to slot 0 (viewChart1).
					int index = (COMPARE_RECENT_MONTHS - 1) - tmp.id % COMPARE_RECENT_MONTHS;
					GradientDrawable gd =  (GradientDrawable) getResources().getDrawable(R.drawable.shape_elec_corner);
					if (tmp.id == info.id) 
					{
						gd.setColor(main_color);
					} else {
						gd.setColor(getResources().getColor(R.color.power_histogram_color));
					}
		    	    // The bar for the selected month gets main_color; the others get the histogram
		    	    // colour.
		    	    Values[index].setBackgroundDrawable(gd);
				}
			} else {
				float unitFactor = ((float)chartMaxH / geometricFactor);
				for (int i = 0; i < COMPARE_RECENT_MONTHS; i++) {
					MonthPower tmp = localData.get(i);
					int index = (COMPARE_RECENT_MONTHS - 1) - tmp.id % COMPARE_RECENT_MONTHS;
					int currentHeight = (int) (tmp.power * unitFactor);
					setChartViewHeight(Values[index],currentHeight);
					GradientDrawable gd =  (GradientDrawable) getResources().getDrawable(R.drawable.shape_elec_corner);
					if (tmp.id == info.id) 
					{
						gd.setColor(main_color);
					} else {
						gd.setColor(getResources().getColor(R.color.power_histogram_color));
					}
		    	    Values[index].setBackgroundDrawable(gd);
				}
			}  
		}

		/**
		 * 根据当前月电为多少 获取颜色柱统一高度
		 */
		private int getSameHeight(int count) {
			// Uniform height from the shared value: 0 gives chartMinH, under 100 gives 60 percent,
			// 100 to 999 gives 80 percent, and 1000 or more gives the full chartMaxH.
			int height  = chartMaxH;
			if (count == 0) {
				height = chartMinH;
			} else if (count >= 1000 && count < 10000){
				height = chartMaxH;
			} else if (count >= 100 && count < 1000) {
				height = (int) (chartMaxH * 0.8);
			} else if (count < 100) {
				height = (int) (chartMaxH * 0.6);
			}
			return height;
		}
		
		/**
		 * 根据本组最大数据的位数，来获取对应的归一化基数
		 */
		private int getScale(int count,int geometricFactor) {
			int m = geometricFactor;
		    // Each recursion divides count by 10 and multiplies m by 10: (3456, 10) becomes (345,
		    // 100), then (34, 1000), then (3, 10000), and returns 10000; any count below 10
		    // returns the starting 10.
		    count/=10;
		    if (count > 0) 
		    {  
		        m *= 10;  
		        m = getScale(count, m);  
		    }  
		    return m;
		}
		
		/**
		 * 柱状图的高度
		 */
		private void setChartViewHeight(View v,int height) {
			int localHeight = height;
			// Heights below chartMinH, including 0 and negatives, are raised to chartMinH, so
			// every bar stays visible.
			if ( localHeight < chartMinH) {
				localHeight = chartMinH;
			}
			ViewGroup.LayoutParams params = v.getLayoutParams();
			params.height = localHeight;
			v.setLayoutParams(params);
		}
		
		/**
		 * 国外语言的处理和国内不一样
		 * 所以将其特殊化处理
		 */
		private void setDiffLanguageView(ListHolder holder,int position) {
			// Saudi devices and English, French or Polish hide the peak and valley text by giving
			// it zero width; other languages show it with animation off.
			if (isSaudiDev) {
				View view = holder.txtElecInfo;
				ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
				layoutParams.width = 0;
				view.setLayoutParams(layoutParams);
			} else if (!language.equals("en") && !LanguageManager.getInstance().isLanguage(LanguageManager.LanguageId.LANG_FR) &&
					!LanguageManager.getInstance().isLanguage(LanguageManager.LanguageId.LANG_PL)) {
                holder.txtElecInfo.setText(setMonthPeakValleyPercent(data.get(position), true));
			} else {
				View view = holder.txtElecInfo;
				ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
				layoutParams.width = 0;
				view.setLayoutParams(layoutParams);
			}
		}
		
		/**
		 * 根据提供的数据显示表格
		 */
		private void setListChart(ListHolder holder,int position) {
			// Chooses the four-week chart when day statistics exist, and the six-month comparison
			// otherwise.
			if (elecObj.getElecDaysInfo() ==null) {
				setMonthChart(data.get(position),holder.viewChart1,holder.viewChart2,holder.viewChart3,
						holder.viewChart4,holder.viewChart5,holder.viewChart6);
			} else {
				setWeekChart(holder, position);	
			}

		}

		/**
		 * Four bars, one per value from getWeekPower; the fifth and sixth bars are hidden, and all
		 * four share one drawable coloured main_color.
		 */
		private void setWeekChart(ListHolder holder, int position) {
			holder.viewChart5.setVisibility(View.GONE);
			holder.viewChart6.setVisibility(View.GONE);
			GradientDrawable gd =  (GradientDrawable) getResources().getDrawable(R.drawable.shape_elec_corner);
			gd.setColor(main_color);
    	    holder.viewChart1.setBackgroundDrawable(gd);
    	    holder.viewChart2.setBackgroundDrawable(gd);
    	    holder.viewChart3.setBackgroundDrawable(gd);
    	    holder.viewChart4.setBackgroundDrawable(gd);
    	    ElecDaysStatInfo	weekInfo = elecObj.getElecDaysInfo();
    	    if (weekInfo !=null ) {
    			int[] values;
    			Calendar nowcal = Calendar.getInstance();
    			
    			int year, month, day;
    			year = nowcal.get(Calendar.YEAR);
    			month = nowcal.get(Calendar.MONTH);
    			day = nowcal.get(Calendar.DATE) - 1;
    			// Same choice of date as setWeekCharMaxHeight, so each bar is measured against
    			// that position's ceiling.
    			if ( position > month) {
    	    			year = year - 1;
    	    			month = 12 - (position - month);
    	    			day = ElecDaysStatInfo.getDayByMonth(year, month) - 1;
    	    		} else {
    	    			if ( position == 0) {
    	    				day = nowcal.get(Calendar.DATE)-1;
    	    			} else {
    	    				month = month - position;
        	    			day = ElecDaysStatInfo.getDayByMonth(year, month) - 1;
    	    			}
    	    		}
    	    		values = weekInfo.getWeekPower(year, month, day);
    			int flow = 0;
    			// flow is the largest value, starting from 0, so negative values never become the
    			// maximum.
    			for ( int i = 0; i < values.length; i++) {
    				if (values[i] > flow)
    					flow = values[i];
    			}
    			// With nothing above 0, every bar is drawn at the chartMinH floor.
    			if ( flow == 0) {
    	    		setChartViewHeight(holder.viewChart1,0);
    	    		setChartViewHeight(holder.viewChart2,0);
    	    		setChartViewHeight(holder.viewChart3,0);
    	    		setChartViewHeight(holder.viewChart4,0);
    			} else {
    	    		// Normalises to the row's ceiling: values {200, 400, 100, 0} with flow 400 and
    	    		// a ceiling of 120 give 60, 120, 30 and 0, and the last one is raised to
    	    		// chartMinH. At least four values are needed.
    	    		for ( int i = 0; i < values.length; i++) {
    	    			values[i] = (int)((float)values[i]/ flow * weekChartMaxHeight[position]);
    	    		}
    	    		setChartViewHeight(holder.viewChart1,values[0]);
    	    		setChartViewHeight(holder.viewChart2,values[1]);
    	    		setChartViewHeight(holder.viewChart3,values[2]);
    	    		setChartViewHeight(holder.viewChart4,values[3]);
    			}
    	    } 
		}
	}

	/**
	 * 计算峰谷用电的百分比
	 */
	private StringBuffer setMonthPeakValleyPercent(MonthPower chartInfo, boolean animaOff) {
		// Returns two lines, high and low, each as a whole percent of chartInfo.power.
		StringBuffer buffer = new StringBuffer();
		String peak = "";
		String valley = "";
		// Equal peak and valley always show 50 and 50, whatever the values are.
		if (chartInfo.peak == chartInfo.valley) {
			if (chartInfo.peak <= 0) {
				peak = "50";
				valley = "50";
			} else {
				peak = "50";
				valley = "50";
			}
		} else {
			float all = chartInfo.power;
			float peakFloat = 100 * chartInfo.peak;
			float valleyFloat = 100 * chartInfo.valley;
			BigDecimal peakDecimal=new BigDecimal(peakFloat / all);
			BigDecimal valleyDecimal=new BigDecimal(valleyFloat / all);
			// Rounds half up to whole numbers: peak 300 and valley 700 with power 1000 give "30"
			// and "70".
			peak = peakDecimal.setScale(0, BigDecimal.ROUND_HALF_UP).toString() ;
			valley = valleyDecimal.setScale(0, BigDecimal.ROUND_HALF_UP).toString() ;
		}	
		buffer.append(getString(R.string.v3_electric_hight)).append(" ").append(peak).append("%");
		buffer.append("\n").append(getString(R.string.v3_electric_low)).append(" ").append(valley).append("%");
		// With animation on, the gauge also turns to the peak percentage through initAnim.
		if (!animaOff) {
			initAnim(Integer.valueOf(peak));
		}
		return buffer;
		
	}
	
	/**
	 *刷新当前数据
	 */
	private void refreshListData() {
		// Rebuilds the rows from data one for one, every row unselected, then recomputes the
		// week-chart ceilings to match.
		if (dataMap.size() > 0) {
			dataMap.clear();
		}
		// Arrays sized 12 are indexed by these positions, so month_list is expected to hold at
		// most 12 entries.
		for (int i = 0, e = data.size(); i < e; i++) {
			Map<String, Object> map = new HashMap<String, Object>() ;
			map.put("data", data.get(i)) ;
			map.put("month", data.get(i).month) ;
			map.put("power", data.get(i).power) ;
			map.put("selected", false) ;
			dataMap.add(map) ;
		}
		setWeekCharMaxHeight();
	}
	
	/**
	 *刷新电能界面
	 */
	private void refreshUi() {
		// All work happens inside this branch, so while the device or its ElecApi cannot be found
		// the screen keeps its old values.
		if ( refreshDevInfo()) {
			// refreshed limits this path to one refresh request until onStart clears the flag;
			// onResume sets it when it has already sent the request itself.
			if (!refreshed) {
				elecObj.refreshElecInfo(handle);
				refreshed = true;
			}
	    	// The periodic refresh runs only while the device is online or its last_err is 13, and
	    	// is stopped otherwise.
	    	if ((dev.is_online) || (dev.last_err == 13)) {
	    		startRefreshElecTimer();
			} else {
				stopTimer();
			}
		// Clearing before refilling keeps exactly months.length entries in data.
		if (data.size() > 0) {
			data.clear() ;
		}
		// 按时间顺序排列
		int m = Calendar.getInstance().get(Calendar.MONTH);
		// Walks backwards from the current month and wraps below 0 to the last month: with
		// February (1) as the current month the order is 1, 0, 11, 10, and so on.
		int len = months.length;
		for (int i = 0; i < len; i++) {
			if (m < 0) {
				m = months.length - 1;
			}
			data.add(new MonthPower(i, m ,elecObj)) ;
			m -= 1;
		}
		if (elecObj != null) {
			refreshCurrentPower(elecObj.getCurPower());
			refreshElePerio(elecObj.getPeriodElec());
			setTotalPower(ElecStatInfo.power2Kvh(elecObj.getTotalElec().elec));
		}
		//刷新数据
		refreshListData();
		//默认选中当前月
		dataMap.get(0).put("selected", true);
		// Shows the gauge for the current overall figures; it does nothing outside Chinese with a
		// non-Saudi device.
		setActivityChart(0);

		adapter.notifyDataSetChanged() ;
		}
	}
	
	/**
	 * pos is not read; the gauge is driven by a MonthPower built straight from elecObj.
	 */
	private void setActivityChart(int pos) {
			if (language.equals("zh")&& !isSaudiDev) {
			  setMonthPeakValleyPercent(new MonthPower(elecObj), false);	
			} 
	}

	/**
	 * After setContentView, the three init steps run in order: intent data, then list and adapter,
	 * then layout mode. The error status view finishes the activity when tapped.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState) ;
		setContentView(R.layout.activity_total_elec) ;
		setTitleVisibility(false);
		setStatusErrFullScreenEnabled(true);
		setErrStausClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}    	
	    });
		initConfirmData();
		initDevData();
		initView();
	}

	/**
	 * Clearing refreshed lets the next refreshUi send one more refresh request, and initView
	 * reapplies the layout mode.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		refreshed = false;

		initView();
	}

	private boolean refreshed = false;

	@Override
	protected void onResume()
	{
		super.onResume() ;
		// The refresh is requested from the ElecApi kept from before; on the first resume elecObj
		// is still null, and refreshUi sends the request once it has looked one up.
		if ( elecObj !=null) {
			refreshed = true; 
			elecObj.refreshElecInfo(handle);
		}
		refreshUi();
		// Posted so the total is drawn again after the current message has been handled, when the
		// container may have a width.
		refreshPowerHandler.post(new Runnable(){
		    @Override
		    public void run() {
		    	float all_power = (elecObj!=null ? ElecStatInfo.power2Kvh(elecObj.getTotalElec().elec) : 0);
		    	setTotalPower(all_power);
		    }
	    }); 
		
		// Looks the device up again for the status check, independent of refreshDevInfo.
		dev = MyUtils.getDevByHandle(handle, isPhoneUser);
		checkStatus(0, handle, dev);
	}

	/**
	 * Binds the views that initView, initDevData and the refresh methods use.
	 */
	@Override
	protected void initSubView() {
		cpbInfo = (CustomProgressButton) findViewById(R.id.cpb_elec_info);
		imgvRealPower = (ImageView) findViewById(R.id.imgv_en_realpower);
		viewEnPowerTxt = findViewById(R.id.lil_en_power);
		viewZhPowerTxt = findViewById(R.id.lil_current_power);
		viewPowerInfo = findViewById(R.id.rel_power_info);
		viewTotalPowerContainer = findViewById(R.id.rel_total_power_info);
		txtvEnTxtPowerValue = (TextView) findViewById(R.id.txtv_en_realpower_value);
		txtvEnTxtPowerTitle = (TextView) findViewById(R.id.txtv_en_realpower_title);
		txtvEnTxtPowerUnit = (TextView) findViewById(R.id.txtv_en_realpower_unit);
		txtCurrentPowerUnit = (TextView) findViewById(R.id.txtv_current_power_unit);
		txtMonthTotalPower = (TextView) findViewById(R.id.txtv_month_total_power);
		txtCurrentPower = (TextView) findViewById(R.id.txtv_current_power);
		txtTotlePowerUnit = (TextView) findViewById(R.id.txtv_month_total_power_unit);
		txtElePerio = (TextView) findViewById(R.id.txtv_perio);
		mlist = (ListView) findViewById(R.id.list_months);
		mlist.setEmptyView(findViewById(R.id.empty_elec_list));
		setSubViewOnClickListener(findViewById(R.id.rel_elec_info));

		// Gives the gauge label its starting "0%" text.
		refreshTotalPeakPowerPercent(0);
	}

	private int themeColor;
	private int themeColorLight;

	private static final int POWER_REFRESH_SPACE = 5000;

	/**
	 * Only one timer exists at a time; it is null while stopped.
	 */
	private Timer elecTimer ;
	/**
	 * Starts false and is set true only in refreshDevInfo; nothing sets it back to false.
	 */
	private boolean isSaudiDev = false;

	/**
	 * If a timer already exists, nothing changes. Otherwise the first refresh comes 5000 ms after
	 * the start and then one every 5000 ms, on the Timer's own background thread.
	 */
	private void startRefreshElecTimer() {
    	if ( elecTimer == null) {
    	    elecTimer = new Timer() ;
    	    elecTimer.schedule(new TimerTask() {
    			@Override
    			public void run() {
    				if ( elecObj != null)
    				    elecObj.refreshElecInfo(handle);
    			}
    	    }, POWER_REFRESH_SPACE, POWER_REFRESH_SPACE) ;
    	}
	}

	private void stopTimer() {
		if ( elecTimer != null)
		    elecTimer.cancel() ;
		// A cancelled Timer cannot schedule new tasks, so the field is cleared so that
		// startRefreshElecTimer creates a new one.
		elecTimer = null ;
	}

	/**
	 * Stops the background refresh and both animations so they do not keep running after the
	 * screen is destroyed.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy() ;
		stopTimer() ;
		if (rotateAnimation!=null) {
			rotateAnimation.cancel();
		}
		if (mValueAnim !=null) {
			mValueAnim.cancel();
		}
	}
	
	   /**
	    * Time for one full turn of the gauge, and the base for animToPercentStyle's durations.
	    */
	   private static final int ANIM_TOTAL_TIME = 5000;
		
		/**
		 * Gauge percentages on a 0 to 100 scale, where 100 is a full 360 degree turn.
		 */
		private int mDestPercent;

		private int mCurrentPercent;

	private static final int POWER_REFRESHER_HANDLER_WHAT = 0x1000;

	/**
	 * Returns true only when elecObj is non-null. If the device type cannot be found, elecObj
	 * keeps its earlier value and that value decides the result.
	 */
	private boolean refreshDevInfo() {
		dev = MyUtils.getDevByHandle(handle, isPhoneUser) ;
    	boolean result = false;
    	if (dev != null) {
        	WuDev device = ShareData.getDevTypeCallback().getDevTypeClass(dev);
        	if ( device != null) {
    	    	elecObj =  device.getElecApi(dev) ;
    	    	// A Saudi device switches the list and gauge to their non-Chinese layouts.
    	    	if(device instanceof WunengSaudiDev){
    	    		isSaudiDev = true;
    	    	}
        	}
    		if ( elecObj == null) {
    			Log.Activity.e("elecObj is null!");
    		} else {
    				result = true;
    		}
    	}
    	return result;
    }
	
	
	 /**
	  * Tapping the period area opens the period detail dialog.
	  */
	 @Override
		protected void baseViewOnClickListerCallBack(View v) {
		 super.baseViewOnClickListerCallBack(v);
		 if (v.getId() == R.id.rel_elec_info) {
		 	showPerioDetailDialog();
		 }
			
	}

	/**
	 * Acts on events for this handle, or on every event when isPhoneUser is set. Types 1, 2, 3 and
	 * 11 only look the device up again, while type 4 reruns the whole screen refresh; the status
	 * check follows in both cases.
	 */
	@Override
	protected void CallbackHandler(int type, int handle, int error) 
	{
		super.CallbackHandler(type,handle,error);
		if ((handle == this.handle) || isPhoneUser) {
			switch (type) 
			{
			case 1:
			case 2:
			case 3:
			case 11:
				refreshDevInfo();
				checkStatus(type, this.handle, dev);
				break;
			case 4:
				refreshUi() ;
				checkStatus(type, this.handle, dev);
				break;
			default:
				break;
			}
		}
		

	}


	/**
	 * Returns the leading decimal digit: 3456 gives 3. Values below 10, including negatives, come
	 * back unchanged.
	 */
	private int getHighDigit(int count) {

        while (count >= 10){
            count /= 10;
        }
		return count;
	}

	private int[] monthPowerSorted = new int[12];

	/**
	 * Writes into params[0] the year and into params[1] the month that lie position months before
	 * now.
	 */
	private void getDateByPosition(int position, int[] params) {
		Calendar nowcal = Calendar.getInstance();
		int year, month;
		year = nowcal.get(Calendar.YEAR);
		month = nowcal.get(Calendar.MONTH);
		// Crosses into the previous year: with January (0) as the current month and position 1,
		// the month becomes 11, December of the year before.
		if (month < position) {
			year = year - 1;
			month = 12 - ( position - month);
		} else {
			month = month - position;
		}
		params[0] = year;
		params[1] = month;
	}
}
