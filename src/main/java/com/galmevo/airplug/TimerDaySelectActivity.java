/*
 * Lets the user pick the days a timer repeats, stored as a seven-bit weekly mask. initDays unpacks
 * the incoming "weekRepeat" mask into one boolean per day, clicks on day rows toggle those
 * booleans, and refreshViews shows a check image for each enabled day. On either back path
 * saveResult packs the booleans back into a mask and returns it as the activity's result code.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class TimerDaySelectActivity extends BaseActivity {
	/**
	 * One bit per day, Sunday lowest: Sunday 1, Monday 2, up to Saturday 64, so a full week is
	 * 127.
	 */
	public static final int sunBit = 1;
	public static final int monBit = 2;
	public static final int tuesBit = 4;
	public static final int wedBit = 8;
	public static final int thusBit = 16;
	public static final int firBit = 32; //0010 0000
	public static final int satBit = 64; //0100 0000
	/**
	 * Working selection; these flags, not week, are what saveResult reads.
	 */
	boolean monEnable = false;
	boolean tuesEnable =false;
	boolean wedEnable = false;
	boolean thusEnable = false;
	boolean friEnable = false;
	boolean satEnable = false;
	boolean sunEnable = false;

	/**
	 * Incoming mask, read once in initDays and not updated on later toggles.
	 */
	private int week;
	private RelativeLayout monLayout;
	private RelativeLayout tuesLayout;
	private RelativeLayout wedLayout;
	private RelativeLayout thusLayout;
	private RelativeLayout friLayout;
	private RelativeLayout satLayout;
	private RelativeLayout sunLayout;
	
	private ImageView monImg;
	private ImageView tuesImg;
	private ImageView wedImg;
	private ImageView thusImg;
	private ImageView friImg;
	private ImageView satImg;
	private ImageView sunImg;

	private void initDays() {
		Intent i = this.getIntent();
		
		// Without the extra only Monday is selected; e.g. a mask of 65 (1 + 64) enables Sunday and
		// Saturday.
		week = i.getIntExtra("weekRepeat", monBit);
		if((week & sunBit) != 0)sunEnable = true;
		if((week & monBit) != 0)monEnable = true;
		if((week & tuesBit) != 0)tuesEnable = true;
		if((week & wedBit) != 0)wedEnable = true;
		if((week & thusBit) != 0)thusEnable = true;
		if((week & firBit) != 0)friEnable = true;
		if((week & satBit) != 0)satEnable = true;
	}
	
	/**
	 * Reads the image fields set in initSubView, so those must be assigned before this runs.
	 */
	private void refreshViews(){
		if(monEnable)monImg.setVisibility(View.VISIBLE);
		else monImg.setVisibility(View.GONE);
		if(tuesEnable)tuesImg.setVisibility(View.VISIBLE);
		else tuesImg.setVisibility(View.GONE);
		if(wedEnable)wedImg.setVisibility(View.VISIBLE);
		else wedImg.setVisibility(View.GONE);
		if(thusEnable)thusImg.setVisibility(View.VISIBLE);
		else thusImg.setVisibility(View.GONE);
		if(friEnable)friImg.setVisibility(View.VISIBLE);
		else friImg.setVisibility(View.GONE);
		if(satEnable)satImg.setVisibility(View.VISIBLE);
		else satImg.setVisibility(View.GONE);
		if(sunEnable)sunImg.setVisibility(View.VISIBLE);
		else sunImg.setVisibility(View.GONE);
	}
	
	/**
	 * Rebuilt from zero, so a day cleared by the user drops out; with nothing selected the result
	 * is 0.
	 */
	private void saveResult(){
		int ret = 0;
		if(monEnable)ret |= monBit;
		if(tuesEnable)ret |= tuesBit;
		if(wedEnable)ret |= wedBit;
		if(thusEnable)ret |= thusBit;
		if(friEnable)ret |= firBit;
		if(satEnable)ret |= satBit;
		if(sunEnable)ret |= sunBit;
		// The mask is passed as the result code, not in an Intent, so the caller reads it from
		// resultCode.
		setResult(ret);
	}
	
	/**
	 * Each click on a day row flips that day's flag; unmatched ids only trigger a redraw, and a
	 * null view does nothing.
	 */
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		if(v != null){
			int id = v.getId();
			if(id == R.id.day_select_mon){
				monEnable = !monEnable;
			}else if(id == R.id.day_select_tues){
				tuesEnable = !tuesEnable;
			}else if(id == R.id.day_select_wed){
				wedEnable = !wedEnable;
			}else if(id == R.id.day_select_thur){
				thusEnable = !thusEnable;
			}else if(id == R.id.day_select_fri){
				friEnable = !friEnable;
			}else if(id == R.id.day_select_sat){
				satEnable = !satEnable;
			}else if(id == R.id.day_select_sun){
				sunEnable = !sunEnable;
			}
			refreshViews();
		}
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		monLayout = (RelativeLayout) findViewById(R.id.day_select_mon);
		tuesLayout = (RelativeLayout) findViewById(R.id.day_select_tues);
		wedLayout = (RelativeLayout) findViewById(R.id.day_select_wed);
		thusLayout = (RelativeLayout) findViewById(R.id.day_select_thur);
		friLayout = (RelativeLayout) findViewById(R.id.day_select_fri);
		satLayout = (RelativeLayout) findViewById(R.id.day_select_sat);
		sunLayout = (RelativeLayout) findViewById(R.id.day_select_sun);
		
		monImg = (ImageView) findViewById(R.id.day_select_mon_img);
		tuesImg = (ImageView) findViewById(R.id.day_select_tues_img);
		wedImg = (ImageView) findViewById(R.id.day_select_wed_img);
		thusImg = (ImageView) findViewById(R.id.day_select_thur_img);
		friImg = (ImageView) findViewById(R.id.day_select_fri_img);
		satImg = (ImageView) findViewById(R.id.day_select_sat_img);
		sunImg = (ImageView) findViewById(R.id.day_select_sun_img);
		
		// Tints every check image with the base class's main_color.
		monImg.setColorFilter(main_color);
		tuesImg.setColorFilter(main_color);
		wedImg.setColorFilter(main_color);
		thusImg.setColorFilter(main_color);
		friImg.setColorFilter(main_color);
		satImg.setColorFilter(main_color);
		sunImg.setColorFilter(main_color);
		
		setSubViewOnClickListener(findViewById(R.id.day_select_mon));
		setSubViewOnClickListener(findViewById(R.id.day_select_tues));
		setSubViewOnClickListener(findViewById(R.id.day_select_wed));
		setSubViewOnClickListener(findViewById(R.id.day_select_thur));
		setSubViewOnClickListener(findViewById(R.id.day_select_fri));
		setSubViewOnClickListener(findViewById(R.id.day_select_sat));
		setSubViewOnClickListener(findViewById(R.id.day_select_sun));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timer_day_select);
		setTitle(getString(R.string.timer_desp_repeat));
		initDays();
		refreshViews();
	}

	/**
	 * The result is set before the base class handles back, so it is already set when the activity
	 * closes.
	 */
	@Override
	protected void onBackBtnClick() {
		saveResult();
		super.onBackBtnClick();
	}
	
	/**
	 * The system back key takes the same path as the title-bar back button, so both return the
	 * mask.
	 */
	@Override
	public void onBackPressed() {
		saveResult();
		super.onBackPressed();
	}
	
}
