/*
 * Shows and controls a smart box with one to four switchable paths. It looks up the box's data by
 * the handle in the launching intent and draws the path circles, center image, center text and
 * path names to match each path's on/off state. Tapping a path button or swiping the all-paths
 * switch flips the path flags at once, sends a command and redraws without waiting for the device.
 * clickSendCmdEvent then blocks data refreshes for a fixed time so device callbacks cannot
 * overwrite that state early, and a delayed runner lifts the block and asks for a fresh read.
 * Commands go to the single handle, or to mGroupHandles when a group is open.
 */
package com.galmevo.rf.smartbox;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.KndSmartBoxInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.AppTimerManager;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.utils.ViewUtils;
import com.ixnezo.utils.dict.CommonDict;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.popmenu.PopMenu;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.view.button.AnimSwitchView;

public class SmartboxPanelActivity extends BaseActivity
{
	private View viewContenerSwitch1;
	private View viewContenerSwitch2;
	private View viewContenerSwitch3;
	private View viewContenerSwitch4;
	private TextView tvSwitch1;
	private TextView tvSwitch2;
	private TextView tvSwitch3;
	private TextView tvSwitch4;
	private TextView tvSwitch1Name;
	private TextView tvSwitch2Name;
	private TextView tvSwitch3Name;
	private TextView tvSwitch4Name;
	private ImageView imgvCircle1;
	private ImageView imgvCircle2;
	private ImageView imgvCircle3;
	private ImageView imgvCircle4;
	private ImageView imgvCenter;
	private TextView txtvCenter;
	private RelativeLayout mControlLayout;
	/**
	 * Edge length in pixels of the center image before the per-path scale is applied;
	 * setCenterParams replaces it with a size taken from the screen height.
	 */
	private int mDefCenterCircleSize;

	private AnimSwitchView asvSwitch;
	
	/**
	 * Scale factors for the center image, picked in refreshUI by group_num: 1 path uses 1, 2 use
	 * 0.848, 3 use 0.732, 4 use 0.63, so the center shrinks as more circles surround it.
	 */
	private float mFourPathScale;
	private float mThreePathScale;
	private float mTwoPathScale;
	private float mOnePathScale;
	
	private LinearLayout mNameLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		mDefCenterCircleSize= 300;
		mFourPathScale = 0.63f;
		mThreePathScale = 0.732f;
		mTwoPathScale = 0.848f;
		mOnePathScale = 1f;
		mStrokeSize = 1;
		main_color = 0xFF28AAE4;
		normalTxtSize = 48;
		path4TxtSize = 30;
		allCtrlEnTxtSize = 24;
		
		soundUtls = new SoundUtls();
		soundUtls.initNormalSoundPool(SmartboxPanelActivity.this);	
		soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
		// getExtraData must run first because refreshData needs the handle it reads from the
		// intent.
		getExtraData();
		// When no box data is found, the activity shows an offline toast and closes without
		// setting its layout, so no view field is ever touched.
		if (!refreshData())
		{
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			finish();
		}
		else {
			setContentView(R.layout.activity_smartbox_panel);
			// The title bar is shown only when this page controls a group, and then carries the
			// group's title.
			if (MyUtils.isArrayEmpty(mGroupHandles)){
				setTitleVisibility(false);
			}else {
				setTitleVisibility(true);
				setTitle(mGroupTitle);
			}
			

		}
		
	}


	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		// Removing the pending runner stops it from firing a refresh after the activity is gone.
		mEffectRefreshHandler.removeCallbacks(mRefreshUiRunner);
		if (soundUtls!=null) {
			soundUtls.release();
		}
	}

	
	@Override
	protected void onResume() 
	{
		super.onResume();
		// Returning to the page lifts any refresh block so the current device state is read at
		// once; a runner still pending will fire later anyway.
		mRefreshSign = true;
		if (refreshData())
			refreshUI();
	}

	@Override
	protected void onStart() 
	{
		super.onStart();
	}
	
	private void getExtraData()
	{
		// Without a "handle" extra this is 0, and refreshData looks up that handle.
		handle = getIntent().getIntExtra("handle", 0);
		// Converts the dp value to pixels with the display density, e.g. 300 at density 3 gives
		// 900.
		mDefCenterCircleSize = Math.round(mDefCenterCircleSize * getResources().getDisplayMetrics().density);
		mStrokeSize= mDefCenterCircleSize = Math.round(mStrokeSize * getResources().getDisplayMetrics().density);
		
	}

	/**
	 * Local on/off state of paths 1 to 4; filled by refreshData, flipped by clicks and read by
	 * refreshUI.
	 */
	private boolean path1;
	private boolean path2;
	private boolean path3;
	private boolean path4;
	private int handle;
	private DevInfo dev;
	private KndSmartBoxInfo mBoxInfo;
	private Slave slave;
	private SoundUtls soundUtls;
	private PopMenu mMenu;
	/**
	 * Alpha for fully shown views (on paths, switch when all paths agree).
	 */
	private static final float SF_VIEW_FLOAT_NO_ALPHA = 1.0f;
	/**
	 * Alpha for dimmed views (off paths, switch when paths are mixed).
	 */
	private static final float SF_VIEW_FLOAT_ALPHA = 0.4f;
	// 智能盒的阴影色
	private static final int SF_VIEW_ALPHA = 0x40000000;
	// 智能盒刷新的防抖时间
	private static final int SF_REFRESH_EFECT_TIME = 10000;
	// 颜色笔触的大小
	private int mStrokeSize;
	// 整个页面的主色
	private int main_color;

	// 中间正常显示大小的字体大小
	private int normalTxtSize;
	// 四路中间的字体大小
	private int path4TxtSize;
	// 全路点击在中间显示的字体大小
	private int allCtrlEnTxtSize;
	// 刷新开关，在防抖期间不刷新数据
	private boolean mRefreshSign;
	// 防抖时间到后恢复刷新
	private Runnable mRefreshUiRunner = new Runnable() {

		// Runs SF_REFRESH_EFECT_TIME ms after the last command unless a newer command has
		// restarted the timer.
		@Override
		public void run() {
			mRefreshSign = true;
			if (isPageVisible) {
			    // Event code 4 goes through CallbackHandler, which now re-reads the data and
			    // redraws because mRefreshSign is true again.
			    CallbackHandler(4, handle, 0);
			}
		}
	};
	/**
	 * Created with the activity, so it posts to the thread that built the activity, where
	 * mRefreshUiRunner then runs.
	 */
	private Handler mEffectRefreshHandler = new Handler();

	@Override
	protected void initSubView() {
		super.initSubView();
		viewContenerSwitch1 = this.findViewById(R.id.rel_smartbox_content1);
		viewContenerSwitch2 = this.findViewById(R.id.rel_smartbox_content2);
		viewContenerSwitch3 = this.findViewById(R.id.rel_smartbox_content3);
		viewContenerSwitch4 = this.findViewById(R.id.rel_smartbox_content4);
		tvSwitch1 = (TextView)this.findViewById(R.id.txtv_smartbox_switch1);
		tvSwitch2 = (TextView)this.findViewById(R.id.txtv_smartbox_switch2);
		tvSwitch3 = (TextView)this.findViewById(R.id.txtv_smartbox_switch3);
		tvSwitch4 = (TextView)this.findViewById(R.id.txtv_smartbox_switch4);
		tvSwitch1Name = (TextView)this.findViewById(R.id.txtv_smartbox_name1);
		tvSwitch2Name = (TextView)this.findViewById(R.id.txtv_smartbox_name2);
		tvSwitch3Name = (TextView)this.findViewById(R.id.txtv_smartbox_name3);
		tvSwitch4Name = (TextView)this.findViewById(R.id.txtv_smartbox_name4);
		imgvCircle1 = (ImageView)this.findViewById(R.id.imgv_smartbox_circle1);
		imgvCircle2 = (ImageView)this.findViewById(R.id.imgv_smartbox_circle2);
		imgvCircle3 = (ImageView)this.findViewById(R.id.imgv_smartbox_circle3);
		imgvCircle4 = (ImageView)this.findViewById(R.id.imgv_smartbox_circle4);
		imgvCenter = (ImageView)this.findViewById(R.id.imgv_smartbox_center);
		txtvCenter = (TextView)this.findViewById(R.id.txtv_smartbox_center);
		mNameLayout = (LinearLayout) findViewById(R.id.rel_smartbox_nameLayout);
		mControlLayout = (RelativeLayout) findViewById(R.id.rl_smartbox_show);
		asvSwitch = (AnimSwitchView) findViewById(R.id.asv_smartbox_switch);
		
		// The selector drawables use mStrokeSize, which getExtraData has already converted to
		// pixels.
		setSwitchSelector(tvSwitch1);
		setSwitchSelector(tvSwitch2);
		setSwitchSelector(tvSwitch3);
		setSwitchSelector(tvSwitch4);
		
		setSubViewOnClickListener(tvSwitch1);
		setSubViewOnClickListener(tvSwitch2);
		setSubViewOnClickListener(tvSwitch3);
		setSubViewOnClickListener(tvSwitch4);

		asvSwitch.setmLeftIc(getResources().getDrawable(R.drawable.rf_sf_switch_off));
		asvSwitch.setmRightIc(getResources().getDrawable(R.drawable.rf_sf_switch_on));
		asvSwitch.setmCenterDesc(getString(R.string.rf_dhx_switch_slide_on), getString(R.string.rf_dhx_switch_slide_off));;
		asvSwitch.setSwitchStatusChangeListener(new AnimSwitchView.SwitchStatusChange() {
			
			@Override
			public void onSwitchStatusChangeListener(AnimSwitchView switchView, boolean switchStatus) {
				// All four flags are set even when the box has fewer paths; refreshUI only shows
				// the containers for group_num paths.
				path1 = path2 = path3 = path4 = switchStatus;
				if(MyUtils.isArrayEmpty(mGroupHandles)) mBoxInfo.sendAllCtrlCmd(switchStatus, handle);
				else  mBoxInfo.sendAllCtrlCmd(switchStatus, mGroupHandles);
				soundUtls.playSound(1);
				// Blocks refreshes so the status reported back during the debounce window cannot
				// undo the state just drawn.
				clickSendCmdEvent();
				refreshUI();
			}
		});
		
		// Sizes are taken from the screen height after all views are found, since it writes their
		// layout params.
		setCenterParams();

	}
	
	/**
	 * 点击事件的回调
	 */
	@Override
	protected void baseViewOnClickListerCallBack(View v)
	{
	    super.baseViewOnClickListerCallBack(v);
		// Clicks for which clickInTime(300) reports true are dropped, with no sound and no
		// command.
		if (!AppTimerManager.clickInTime(300)) {
			soundUtls.playSound(1);
			onClickView(v);
		}
	}
	
	/**
	 * 点击事件
	 * @param v
	 */
	private void onClickView(View v)
	{
		boolean status=false;
		int path=0;
		// The center image counts as path 1; it only gets a click listener when the box has a
		// single path.
		if (v==tvSwitch1||v == imgvCenter) {
			path1 = !path1;
			path = 0;
			status = path1;
		}else if (v==tvSwitch2) {
			path2 = !path2;
			path = 1;
			status = path2;
		}else if (v==tvSwitch3) {
			path3 = !path3;
			path = 2;
			status = path3;
		}else if (v== tvSwitch4) {
			path4 = !path4;
			path = 3;
			status = path4;
		}else{
			return;
		}		
		// Refresh is blocked before the command goes out, so any status callback handled after the
		// send is ignored until the runner fires.
		clickSendCmdEvent();
		// Paths are numbered 0 to 3 in commands, so tvSwitch3 sends path 2.
		if(MyUtils.isArrayEmpty(mGroupHandles)) mBoxInfo.sendCtrlCmd(path, status, handle);
		else  mBoxInfo.sendCtrlCmd(path, status, mGroupHandles);
		
		//每次操作后都直接更新UI，不等待反馈回来
		refreshUI();
	}
	
	/**
	 * 点击后发送指令，刷新屏蔽，直到刷新时间达到防抖时间
	 */
	protected void clickSendCmdEvent()
	{
		// Clearing the flag makes CallbackHandler skip refreshData and refreshUI.
		this.mRefreshSign = false;
		// Cancelling the pending runner first means each new command restarts the full window
		// instead of adding a second runner.
		this.mEffectRefreshHandler.removeCallbacks(mRefreshUiRunner);
		this.mEffectRefreshHandler.postDelayed(mRefreshUiRunner, SF_REFRESH_EFECT_TIME);
	}
	
	/**
	 * 刷新页面的UI
	 */
	private void refreshUI(){
		// Redraws only from the path flags and mBoxInfo; it does not fetch data, so callers run
		// refreshData first when they want the device's state.
		refreshCenterText();
		tvSwitch1.setSelected(path1);
		tvSwitch2.setSelected(path2);
		tvSwitch3.setSelected(path3);
		tvSwitch4.setSelected(path4);
		setImageViewStatus(path1, imgvCircle1);
		setImageViewStatus(path2, imgvCircle2);
		setImageViewStatus(path3, imgvCircle3);
		setImageViewStatus(path4, imgvCircle4);
		
		setRoadName(tvSwitch1Name, 0,path1);
		setRoadName(tvSwitch2Name, 1,path2);
		setRoadName(tvSwitch3Name, 2,path3);
		setRoadName(tvSwitch4Name, 3,path4);
		// Per-circle alpha is set before this call, which then picks the images for full, mixed or
		// off states.
		setImageViewStatus();
		
		//设置位置的缩放
		float scale = mFourPathScale;
		// With one path all four switch containers are hidden and the center image takes clicks
		// instead.
		if (mBoxInfo.group_num==1) {
			scale = mOnePathScale;
			viewContenerSwitch4.setVisibility(View.GONE);
			viewContenerSwitch3.setVisibility(View.GONE);
			viewContenerSwitch2.setVisibility(View.GONE);
			viewContenerSwitch1.setVisibility(View.GONE);
			setOnClickListner(imgvCenter);
		}
		
		else if(mBoxInfo.group_num==2){
			scale = mTwoPathScale;
			viewContenerSwitch4.setVisibility(View.GONE);
			viewContenerSwitch3.setVisibility(View.GONE);
			viewContenerSwitch2.setVisibility(View.VISIBLE);
			viewContenerSwitch1.setVisibility(View.VISIBLE);
		}
		
		else if (mBoxInfo.group_num==3) {
			scale = mThreePathScale;
			viewContenerSwitch4.setVisibility(View.GONE);
			viewContenerSwitch3.setVisibility(View.VISIBLE);
			viewContenerSwitch2.setVisibility(View.VISIBLE);
			viewContenerSwitch1.setVisibility(View.VISIBLE);
		}else if (mBoxInfo.group_num==4) {
			scale = mFourPathScale;
			viewContenerSwitch4.setVisibility(View.VISIBLE);
			viewContenerSwitch3.setVisibility(View.VISIBLE);
			viewContenerSwitch2.setVisibility(View.VISIBLE);
			viewContenerSwitch1.setVisibility(View.VISIBLE);
		}
		// scale keeps the four-path value if group_num is outside 1 to 4.
		setCenterImgLayout(imgvCenter, scale);
	}

	/**
	 * 按比例设置中间图片的大小
	 * @param v
	 * @param scale
	 */
	private void setCenterImgLayout(ImageView v, float scale)
	{
		// For a center size of 840 px and four paths, 840 * 0.63 = 529.2 is cut to 529 px.
		int newSize = (int)(mDefCenterCircleSize * scale);
		ViewGroup.LayoutParams params = v.getLayoutParams();
		params.width = newSize;
		params.height = newSize;
		v.setLayoutParams(params);
	}

	/**
	 * 按屏幕高度设置开关、控制区和各路圆圈的大小
	 */
	private void setCenterParams(){
		RelativeLayout.LayoutParams paramsCenter = (RelativeLayout.LayoutParams) asvSwitch.getLayoutParams();
		// Pins the all-paths switch to the top of its parent layout.
		paramsCenter.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		asvSwitch.setLayoutParams(paramsCenter);
		
		
		// 0.4375 of the screen height: a 1920 px screen gives 840 px, used for the center base
		// size, the control area height and every circle.
		this.mDefCenterCircleSize = (int)(ScreenUtil.getScreenHeight() * 0.4375f);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mControlLayout.getLayoutParams();
		layoutParams.height = (int)(ScreenUtil.getScreenHeight() * 0.4375f);
		mControlLayout.setLayoutParams(layoutParams);
		
		RelativeLayout.LayoutParams circleParams = (RelativeLayout.LayoutParams) imgvCircle1.getLayoutParams();
		circleParams.width = (int)(ScreenUtil.getScreenHeight() * 0.4375f);
		circleParams.height = (int)(ScreenUtil.getScreenHeight() * 0.4375f);
		imgvCircle1.setLayoutParams(circleParams);
		
		circleParams = (RelativeLayout.LayoutParams) imgvCircle2.getLayoutParams();
		circleParams.width = (int)(ScreenUtil.getScreenHeight() * 0.4375f);
		circleParams.height = (int)(ScreenUtil.getScreenHeight() * 0.4375f);
		imgvCircle2.setLayoutParams(circleParams);
		
		circleParams = (RelativeLayout.LayoutParams) imgvCircle3.getLayoutParams();
		circleParams.width = (int)(ScreenUtil.getScreenHeight() * 0.4375f);
		circleParams.height = (int)(ScreenUtil.getScreenHeight() * 0.4375f);
		imgvCircle3.setLayoutParams(circleParams);
		
		circleParams = (RelativeLayout.LayoutParams) imgvCircle4.getLayoutParams();
		circleParams.width = (int)(ScreenUtil.getScreenHeight() * 0.4375f);
		circleParams.height = (int)(ScreenUtil.getScreenHeight() * 0.4375f);
		imgvCircle4.setLayoutParams(circleParams);

	}
	
	/**
	 * 正中间的文字的显示
	 */
	private void refreshCenterText()
	{
		// Picks the center text and its size from group_num and the path flags, and dims the
		// all-paths switch when paths are mixed; e.g. four paths with only 1 and 3 on give "1 | 3"
		// at size 30.
		String text = null;
		int textSize = normalTxtSize; //中间文本的默认大小
		// On devices in a language other than Chinese, the "all on"/"all off" text uses the
		// smaller allCtrlEnTxtSize when the box is not a single switch.
		if (mBoxInfo.group_num == 2){
			if (path1 && path2){
				setViewAlpha(asvSwitch, SF_VIEW_FLOAT_NO_ALPHA);
				text = getString(R.string.rf_dhx_switch_all_on);
				if (!ConfigUtils.languageManager.isLanguage(LanguageManager.LanguageId.LANG_ZH) && 
						!mBoxInfo.isSingleSwitch())
					textSize = allCtrlEnTxtSize;
				// The swipe switch jumps to the state the paths agree on, so it matches changes
				// made by the single path buttons.
				asvSwitch.immeSwitch(true);
			}else if (!path1 && !path2) {
				setViewAlpha(asvSwitch, SF_VIEW_FLOAT_NO_ALPHA);
				text = getString(R.string.rf_dhx_switch_all_off);
				if (!ConfigUtils.languageManager.isLanguage(LanguageManager.LanguageId.LANG_ZH) && 
						!mBoxInfo.isSingleSwitch())
					textSize = allCtrlEnTxtSize;
				asvSwitch.immeSwitch(false);
			}else{
				// Here exactly one of the two paths is on, so the text is just that path's number.
				setViewAlpha(asvSwitch, SF_VIEW_FLOAT_ALPHA);
				if (path1)
					text = "1";
				if (path2)
					text = "2";
			}
		}else if(mBoxInfo.group_num == 3){
			if (path1 && path2 && path3){
				setViewAlpha(asvSwitch, SF_VIEW_FLOAT_NO_ALPHA);
				//单控开关显示“打开”和“关闭”，否则显示全开和全关
				if (mBoxInfo.isSingleSwitch())
					text = getString(R.string.guard_title_on);
				else{
					text = getString(R.string.rf_dhx_switch_all_on);
					if (!ConfigUtils.languageManager.isLanguage(LanguageManager.LanguageId.LANG_ZH) && 
							!mBoxInfo.isSingleSwitch())
						textSize = allCtrlEnTxtSize;
				}
				asvSwitch.immeSwitch(true);	
			}
			else if (!path1 && !path2 && !path3) {
				setViewAlpha(asvSwitch, SF_VIEW_FLOAT_NO_ALPHA);
				if (mBoxInfo.isSingleSwitch())
					text = getString(R.string.guard_title_off);
				else{
					text = getString(R.string.rf_dhx_switch_all_off);
					if (!ConfigUtils.languageManager.isLanguage(LanguageManager.LanguageId.LANG_ZH) && 
							!mBoxInfo.isSingleSwitch())
						textSize = allCtrlEnTxtSize;
				}
				asvSwitch.immeSwitch(false);

			}
			else{
				// Numbers of the paths that are on are joined with " | ", e.g. paths 2 and 3 give
				// "2 | 3".
				setViewAlpha(asvSwitch, SF_VIEW_FLOAT_ALPHA);
				if (path1)
					text = "1";
				if (path2)
					if (text == null)
						text = "2";
					else
						text += " | 2";
				if (path3)
					if (text == null)
						text = "3";
					else
						text += " | 3";
			}
		}
		else {
			// Handles every group_num other than 2 and 3, including a single-path box.
			if (path1 && path2 && path3 && path4){
				setViewAlpha(asvSwitch, SF_VIEW_FLOAT_NO_ALPHA);
				if (mBoxInfo.isSingleSwitch())
					text = getString(R.string.guard_title_on);
				else{
					text = getString(R.string.rf_dhx_switch_all_on);
					if (!ConfigUtils.languageManager.isLanguage(LanguageManager.LanguageId.LANG_ZH) && 
							!mBoxInfo.isSingleSwitch())
						textSize = allCtrlEnTxtSize;
				}
				asvSwitch.immeSwitch(true);
			}else if (!path1 && !path2 && !path3 && !path4) {
				setViewAlpha(asvSwitch, SF_VIEW_FLOAT_NO_ALPHA);
				if (mBoxInfo.isSingleSwitch())
					text = getString(R.string.guard_title_off);
				else{
					text = getString(R.string.rf_dhx_switch_all_off);
					if (!ConfigUtils.languageManager.isLanguage(LanguageManager.LanguageId.LANG_ZH) && 
							!mBoxInfo.isSingleSwitch())
						textSize = allCtrlEnTxtSize;
				}
				asvSwitch.immeSwitch(false);
			}else{
				// Mixed four-path text can hold up to three numbers, so it uses the smaller
				// path4TxtSize.
				textSize = path4TxtSize;
				setViewAlpha(asvSwitch, SF_VIEW_FLOAT_ALPHA);
				if (path1)
					text = "1";
				if (path2)
					if (text == null)
						text = "2";
					else
						text += " | 2";
				if (path3)
					if (text == null)
						text = "3";
					else
						text += " | 3";
				if (path4)
					if (text == null)
						text = "4";
					else
						text += " | 4";
			}
		}
		// Size is set in dp units, so 48 stays the same physical size across screen densities.
		txtvCenter.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		setCenterTextColor(txtvCenter, text);
	}
	
	/**
	 * 由于字间距的问题，中间分隔符的颜色灰色很浅，本函数将分隔符设为统一的颜色
	 */
	private void setCenterTextColor(TextView v, String text)
	{
		// Every '|' found gets the 0x80FFFFFF span.
		if (text.contains("|")){
			// For "1 | 3" the loop finds '|' at index 2, colors the range 2 to 3, then searches
			// from 3 and stops when indexOf returns -1.
			SpannableString ss = new SpannableString(text);
			int index = text.indexOf("|");
			while (index >= 0) {
				ss.setSpan(new ForegroundColorSpan(0x80FFFFFF), index, index+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				index = text.indexOf("|", index + 1);
			}
			v.setText(ss);
		}else{
			v.setText(text);
		}
	}
	
	/**
	 * 刷新智能终端
	 * @return
	 */
	private  boolean refreshData()
	{
		
		// Resolves the handle to the device object; the result is cast to Slave.
		slave = (Slave) UserManager.getObjByHandle(handle, isPhoneUser);
		if (slave!=null) {
			dev = slave.dev_info;
			// The instanceof check keeps the cast valid; with other private data mBoxInfo is not
			// assigned here.
			if (slave.rfdev!=null&&slave.rfdev.dev_priv_data instanceof KndSmartBoxInfo) 
				mBoxInfo = (KndSmartBoxInfo) slave.rfdev.dev_priv_data;
		}
		if (mBoxInfo!=null) {
			path1 = mBoxInfo.getSmartboxStat(0);
			path2 = mBoxInfo.getSmartboxStat(1);
			path3 = mBoxInfo.getSmartboxStat(2);
			path4 = mBoxInfo.getSmartboxStat(3);
			//如果需显示合路的话，将所有状态均设为第一路的状态
			if (mBoxInfo.isSingleSwitch()){
				path2 = path1;
				path3 = path1;
				path4 = path1;
			}
		}
		// The return value tells callers whether there is box data to draw from.
		return mBoxInfo != null;
		
	}
	
	/**
	 * 设置路名
	 * @param v
	 */
	private void setRoadName(TextView v, int index, boolean stat){
		// On paths get white names, off paths half-transparent white.
		if (stat)
			v.setTextColor(Color.WHITE);
		else
			v.setTextColor(0x80FFFFFF);
		// The index check leaves names of paths beyond group_num untouched, since their containers
		// are hidden.
		if (mBoxInfo != null && mBoxInfo.group_num > 0 && index < mBoxInfo.group_num){
			String name = CommonDict.getName(slave.sn, index);
			if (!TextUtils.isEmpty(name)){
                //路名较长时从中间换行分两行显示
                if (name.getBytes().length > 12){
                    v.setText(name.substring(0, name.length()/2) + "\n"
                            + name.substring(name.length()/2, name.length()));
                }else{
                    v.setText(name);
                }
			}
		}
	}
	
	/**
	 * 设置按钮的点击选中效果
	 * @param view
	 */
	private void setSwitchSelector(TextView view){
		// Circle backgrounds for the path buttons; the button's selected state, set in refreshUI
		// from the path flags, chooses which drawable applies.
		view.setBackgroundDrawable(
				   ViewUtils.buildStateListDrawable(
					   ViewUtils.buildShapeStrokeCircleDrawable(0x80FFFFFF, 0x80FFFFFF, mStrokeSize),
					   ViewUtils.buildShapeStrokeCircleDrawable(Color.WHITE, Color.WHITE, mStrokeSize),
					   ViewUtils.buildShapeStrokeCircleDrawable(0x80FFFFFF, 0x80FFFFFF, mStrokeSize),
					   ViewUtils.buildShapeStrokeCircleDrawable(0x80FFFFFF, 0x0, mStrokeSize)));
		
		
		// Text colors switch with the same view states as the background, so a selected button
		// shows main_color text.
		view.setTextColor(ViewUtils.buildColorStateListDrawable(0x80FFFFFF,
				  main_color,
					   0x50000000, 
					   0x80FFFFFF));
	}
	
	/**
	 * 根据路数和开关状态设置智能盒每一路及中间的图片
	 */
	private void setImageViewStatus(){
		// Each circle gets its full image when all paths are on, its close image when off, and its
		// un image when on while others are off; the center follows the overall state.
		if (mBoxInfo != null){
			if (mBoxInfo.group_num == 1){
				if (path1){
					imgvCircle1.setImageResource(R.drawable.rf_sf_panel_circle1);
					imgvCenter.setImageResource(R.drawable.rf_sf_panel_center);
				}else{
					imgvCircle1.setImageResource(R.drawable.rf_sf_panel_circle1_close);
					imgvCenter.setImageResource(R.drawable.rf_sf_panel_center_close);
				}
			}else if(mBoxInfo.group_num == 2){
				if (path1 && path2){
					imgvCircle1.setImageResource(R.drawable.rf_sf_panel_circle1);
					imgvCircle2.setImageResource(R.drawable.rf_sf_panel_circle2);
					imgvCenter.setImageResource(R.drawable.rf_sf_panel_center);
				}
				else if (!path1 && !path2){
					imgvCircle1.setImageResource(R.drawable.rf_sf_panel_circle1_close);
					imgvCircle2.setImageResource(R.drawable.rf_sf_panel_circle2_close);
					imgvCenter.setImageResource(R.drawable.rf_sf_panel_center_close);
				}
				else{
					if (path1)
						imgvCircle1.setImageResource(R.drawable.rf_sf_panel_circle1_un);
					else
						imgvCircle1.setImageResource(R.drawable.rf_sf_panel_circle1_close);
					if (path2)
						imgvCircle2.setImageResource(R.drawable.rf_sf_panel_circle2_un);
					else
						imgvCircle2.setImageResource(R.drawable.rf_sf_panel_circle2_close);
					imgvCenter.setImageResource(R.drawable.rf_sf_panel_center_un);
				}
			}
			else if (mBoxInfo.group_num == 3) {
				if (path1 && path2 && path3){
					imgvCircle1.setImageResource(R.drawable.rf_sf_panel_circle1);
					imgvCircle2.setImageResource(R.drawable.rf_sf_panel_circle2);
					imgvCircle3.setImageResource(R.drawable.rf_sf_panel_circle3);
					imgvCenter.setImageResource(R.drawable.rf_sf_panel_center);
				}
				else if (!path1 && !path2 && !path3){
					imgvCircle1.setImageResource(R.drawable.rf_sf_panel_circle1_close);
					imgvCircle2.setImageResource(R.drawable.rf_sf_panel_circle2_close);
					imgvCircle3.setImageResource(R.drawable.rf_sf_panel_circle3_close);
					imgvCenter.setImageResource(R.drawable.rf_sf_panel_center_close);
				}
				else{
					if (path1)
						imgvCircle1.setImageResource(R.drawable.rf_sf_panel_circle1_un);
					else
						imgvCircle1.setImageResource(R.drawable.rf_sf_panel_circle1_close);
					if (path2)
						imgvCircle2.setImageResource(R.drawable.rf_sf_panel_circle2_un);
					else
						imgvCircle2.setImageResource(R.drawable.rf_sf_panel_circle2_close);
					if (path3)
						imgvCircle3.setImageResource(R.drawable.rf_sf_panel_circle3_un);
					else
						imgvCircle3.setImageResource(R.drawable.rf_sf_panel_circle3_close);
					imgvCenter.setImageResource(R.drawable.rf_sf_panel_center_un);
				}
			}else if (mBoxInfo.group_num == 4) {
				if (path1 && path2 && path3 && path4){
					imgvCircle1.setImageResource(R.drawable.rf_sf_panel_circle1);
					imgvCircle2.setImageResource(R.drawable.rf_sf_panel_circle2);
					imgvCircle3.setImageResource(R.drawable.rf_sf_panel_circle3);
					imgvCircle4.setImageResource(R.drawable.rf_sf_panel_circle4);
					imgvCenter.setImageResource(R.drawable.rf_sf_panel_center);
				}
				else if (!path1 && !path2 && !path3 && !path4){
					imgvCircle1.setImageResource(R.drawable.rf_sf_panel_circle1_close);
					imgvCircle2.setImageResource(R.drawable.rf_sf_panel_circle2_close);
					imgvCircle3.setImageResource(R.drawable.rf_sf_panel_circle3_close);
					imgvCircle4.setImageResource(R.drawable.rf_sf_panel_circle4_close);
					imgvCenter.setImageResource(R.drawable.rf_sf_panel_center_close);
				}
				else{
					if (path1)
						imgvCircle1.setImageResource(R.drawable.rf_sf_panel_circle1_un);
					else
						imgvCircle1.setImageResource(R.drawable.rf_sf_panel_circle1_close);
					if (path2)
						imgvCircle2.setImageResource(R.drawable.rf_sf_panel_circle2_un);
					else
						imgvCircle2.setImageResource(R.drawable.rf_sf_panel_circle2_close);
					if (path3)
						imgvCircle3.setImageResource(R.drawable.rf_sf_panel_circle3_un);
					else
						imgvCircle3.setImageResource(R.drawable.rf_sf_panel_circle3_close);
					if (path4)
						imgvCircle4.setImageResource(R.drawable.rf_sf_panel_circle4_un);
					else
						imgvCircle4.setImageResource(R.drawable.rf_sf_panel_circle4_close);
					imgvCenter.setImageResource(R.drawable.rf_sf_panel_center_un);
				}
			}
		}
		
	}
	
	/**
	 * 根据开关状态设置图片的透明度
	 * @param status
	 * @param v
	 */
	@SuppressLint("NewApi")
	private void setImageViewStatus(boolean status, ImageView v){
		// Below API 11 the dimming is a color filter with SF_VIEW_ALPHA; from API 11 on it is view
		// alpha 1.0 or 0.4.
		if (status){
			//API 11 及以上直接设置透明度
			if (Build.VERSION.SDK_INT < 11)
				v.clearColorFilter();
			else
				v.setAlpha(SF_VIEW_FLOAT_NO_ALPHA);
		}
		else{
			if (Build.VERSION.SDK_INT < 11)
				v.setColorFilter(SF_VIEW_ALPHA);
			else
				v.setAlpha(SF_VIEW_FLOAT_ALPHA);
		}
	}
     
	/**
	 * 设置控件透明度，仅 API 11 及以上生效
	 * @param v
	 * @param alphaValue
	 */
	@SuppressLint("NewApi")
	private void setViewAlpha(View v, float alphaValue){
		// Below API 11 nothing changes, so the view keeps its current alpha.
		if (Build.VERSION.SDK_INT >= 11)
			v.setAlpha(alphaValue);
	}
	
	@Override
	protected void CallbackHandler(int cmd, int param1, int param2) {
	    super.CallbackHandler(cmd, param1, param2);
	    // Code 4 is also posted by mRefreshUiRunner when the refresh block ends.
	    switch(cmd) {
	        case 4:
	        case 2163:
	        case 2164:
	        case 2166:
	            // During the debounce window the data is not re-read, so the click-driven state
	            // stays on screen.
	            if (mRefreshSign && refreshData())
	                refreshUI();
	            // checkStatus runs for these events even while refreshes are blocked.
	            checkStatus(cmd, param1, dev);
	            break;
	        default:
	            break;
	    }
	}
}
