/*
 * Shows and drives a remote switch with one to three paths. refreshData looks the device up by
 * handle and copies its RFSwitchStat into the path1..path3 flags, and refreshUI then paints the
 * path buttons, circle images and centre text from those flags. A tap on a path button or a slide
 * of the all-paths switch first flips the flags locally. It then sends the command and pauses
 * incoming refreshes for ten seconds through mRefreshSign and a delayed Runnable, so the local
 * state is not overwritten by reports arriving in between.
 */
package com.galmevo.rf.sfswitch;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFSwitchStat;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.AppTimerManager;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.utils.ViewUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.popmenu.PopMenu;
import com.ixnezo.view.popmenu.PopMenuItem;
import com.ixnezo.view.popmenu.PopMenuItemClickListener;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.view.button.AnimSwitchView;

public class SFSwitchCtrlPanelActivity extends BaseActivity {
	private DevInfo dev;
	private Slave slave;
	/**
	 * Key for every device lookup and every command sent from this page.
	 */
	private int handle;
	/**
	 * Last known or locally toggled state of each path; for a single switch refreshData keeps
	 * path2 and path3 equal to path1.
	 */
	private boolean path1,path2,path3;
	private TextView tvSwitch1,tvSwitch2,tvSwitch3;
	private ImageView imgvCircle1,imgvCircle2,imgvCircle3,imgvCenter;
	private TextView txtvCenter;
	private AnimSwitchView asvSwitch;
	private RFSwitchStat rfSwitchStat;

	private PopMenu mMenu;
	// 默认中间大圆直径
	private int mDefCenterCircleSize = 300;
	/**
	 * Factors applied to the density-scaled centre circle by setCenterImgLayout: three paths use
	 * mThreePathScale, two paths mOnePathScale, and one path mTwoPathScale.
	 */
	private float mThreePathScale = 0.732f;
	private float mTwoPathScale = 0.848f;
	private float mOnePathScale = 1.0f;
	private int mStrokeSize = 1;

	private View viewContenerSwitch1,viewContenerSwitch2,viewContenerSwitch3;

    private int main_color = 0xff28aae4;
    private int normalTxtSize = 48;// dp
    private int allCtrlEnTxtSize = 24;// dp
    /**
     * When false, message 4 in CallbackHandler no longer reloads the data, so device reports
     * cannot undo a command just sent; cleared by clickSendCmdEvent and set again by
     * mRefreshUiRunner or onResume.
     */
    private boolean mRefreshSign;
    
	// 半透明黑色
	private static final int SF_VIEW_ALPHA = 0x40000000;
	private static final float SF_VIEW_FLOAT_ALPHA = 0.40f;
	private static final float SF_VIEW_FLOAT_NO_ALPHA = 1.0f;
	/**
	 * Milliseconds that refreshes stay paused after a command.
	 */
	private static final int SF_REFRESH_EFECT_TIME = 10000;
	private SoundUtls soundUtls;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		soundUtls = new SoundUtls();
		soundUtls.initNormalSoundPool(this);
		soundUtls.setSoundAndViabrate(true, false);
		// Must run before refreshData, which needs handle.
		getExtraData();
		if (!refreshData()) {// 刷新逻辑需要在Init视图中前,先判断该设备是否在线
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			finish();
			return;
		}
		
		setContentView(R.layout.activity_rf_sf_switch_panel);
		if (slave != null)
		{
			this.setTitle(slave.getObjName());
		}
		else
		{
			setTitle(getString(R.string.rf_dhx_page_title));
		}
		// 初始化更多菜单
		initMoreMenu();
	}
	
	protected void onStart()
	{
		super.onStart();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops a pending mRefreshUiRunner so it cannot call CallbackHandler after the activity is
		// gone.
		mEffectRefreshHandler.removeCallbacks(mRefreshUiRunner);
		if (soundUtls != null) {
			soundUtls.release();
		}
	}
	
	protected void onResume()
	{
		super.onResume();
		// Re-enables refresh on return even while a pause window is still pending.
		mRefreshSign = true;
		if (refreshData()) {
			refreshUI();
		}
	}
	
	/** 
	 * @Job : 得到扩展数据
	 */
	private void getExtraData() {
		Intent it = this.getIntent();
		// handle is 0 when the extra is missing. The sizes below are converted in place, so this
		// runs once from onCreate; with density 2.0 the circle becomes 600 px and the stroke 2 px,
		// and with density 1.5 the stroke rounds 1.5 up to 2.
		handle = it.getIntExtra("handle", 0);
		// 在代码中创建视图是,根据屏幕分辨率调整圆直径
		mDefCenterCircleSize = Math.round(mDefCenterCircleSize * getResources().getDisplayMetrics().density);
		mStrokeSize = Math.round(mStrokeSize * getResources().getDisplayMetrics().density);
	}
	
	private boolean refreshData()
	{
		slave = (Slave) UserManager.getObjByHandle(handle,isPhoneUser);
		if (slave != null) {
			dev = slave.dev_info;
			if (slave.rfdev != null && slave.rfdev.dev_priv_data instanceof RFSwitchStat) {
				rfSwitchStat = (RFSwitchStat)slave.rfdev.dev_priv_data;
			}
		}
		if (rfSwitchStat != null) {
			path1 = rfSwitchStat.getSwitchStat(0);
			path2 = rfSwitchStat.getSwitchStat(1);
			path3 = rfSwitchStat.getSwitchStat(2);
			if (rfSwitchStat.isSingleSwitch()) {// 若单联则联动
				path2 = path1;
				path3 = path1;
			}
		}
	
		// onCreate treats false as offline and closes the page; onResume and CallbackHandler just
		// skip the redraw.
		return (rfSwitchStat != null);
	}
	
	@Override
	protected void CallbackHandler(int msgId, int param1, int param2)
	{
		super.CallbackHandler(msgId, param1, param2);
		switch (msgId) {
			case 4:
				// While mRefreshSign is false the data is not reloaded, but checkStatus still runs
				// for every message 4.
				if (mRefreshSign && refreshData()) {
					refreshUI();// 刷新UI
				}
				checkStatus(msgId, param1,dev);
				break;
			default:
				break;
		}
	}
	
	/**
	 * The menu is built on the first tap and reused; its single item opens the device info page
	 * when a slave is known.
	 */
	private void initMoreMenu() {
		this.addTitleButton(R.drawable.com_title_btn_more,new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mMenu == null) {
					mMenu = new PopMenu(SFSwitchCtrlPanelActivity.this);
					mMenu.addItem(new PopMenuItem(R.drawable.more_menu_dev_info, getString(R.string.dev_info_title)));
					mMenu.setOnItemClickListener(new  PopMenuItemClickListener() {
						@Override
						public void onItemClick(String title) {
							if (getString(R.string.dev_info_title).equals(title)) {
								if (slave != null) {
									UIHelper.showSlaveInfoPage(SFSwitchCtrlPanelActivity.this, slave);
								}
							}
						}
					});
				}
				mMenu.show(v);
			}
		});	
	}
	
	@Override
	protected void baseViewOnClickListerCallBack(View view)
	{
		super.baseViewOnClickListerCallBack(view);
		// Clicks for which AppTimerManager.clickInTime(300L) returns true are dropped before any
		// command is sent.
		if (AppTimerManager.clickInTime(300L))
			return;
		onClickView(view);
	}
	
	private void onClickView(View v) {
		// A view that is neither tvSwitch1 nor tvSwitch2 toggles path3 (index 2).
		boolean isOn = false;
		int path = 0;
		if (v == tvSwitch1) {
			isOn = path1 = !path1;
			path = 0;
		} else if (v == tvSwitch2) {
			isOn = path2 = !path2;
			path = 1;
		} else {
			isOn = path3 = !path3;
			path = 2;
		}
		// The flag is flipped before the command goes out, so the UI shows the new state at once;
		// e.g. path2 false, tap tvSwitch2 gives path2 true and sendCtrlCmd(1, true, handle).
		clickSendCmdEvent();
		RFSwitchStat.sendCtrlCmd(path, isOn, handle);
		refreshUI();
	}
	
	/**
	 * Removing before posting keeps at most one pending runner, so each new command restarts the
	 * full ten-second window.
	 */
	protected void clickSendCmdEvent() {
		mRefreshSign = false;
		mEffectRefreshHandler.removeCallbacks(mRefreshUiRunner);// 移除之前的
		mEffectRefreshHandler.postDelayed(mRefreshUiRunner, SF_REFRESH_EFECT_TIME);// 添加刷新的
	}
	
	private Handler mEffectRefreshHandler = new Handler();
	
	private Runnable mRefreshUiRunner = new Runnable() {
		@Override
		public void run() {
			mRefreshSign = true;// 打开刷新
			// When the page is hidden only the flag is restored; onResume reloads once it is shown
			// again.
			if (isPageVisible) {
				CallbackHandler(4, handle, 0);
			}
		}
	};
	
	/**
	 * Reads rfSwitchStat and the views from initSwitchsView, so it may only run after refreshData
	 * has succeeded and the layout exists.
	 */
	private void refreshUI() {
		refreshCenterText();
		// 设置选中状态
		tvSwitch1.setSelected(path1);
		tvSwitch2.setSelected(path2);
		tvSwitch3.setSelected(path3);
		// 图片状态
		setImageViewStatus(path1, imgvCircle1);
		setImageViewStatus(path2, imgvCircle2);
		setImageViewStatus(path3, imgvCircle3);
	}
	
	// 设置灰度
    @SuppressLint("NewApi")
	private void setImageViewStatus(boolean mStatus,  ImageView iv) {
		if (mStatus) {// 打开
			// Below Honeycomb a colour filter with SF_VIEW_ALPHA dims an off path; on newer
			// releases off paths get 0.4 alpha and on paths full alpha.
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
				iv.clearColorFilter();
			} else {
				iv.setAlpha(SF_VIEW_FLOAT_NO_ALPHA);
			}
		} else {// 关闭
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
				iv.setColorFilter(SF_VIEW_ALPHA);
			} else {
				iv.setAlpha(SF_VIEW_FLOAT_ALPHA);
			}
		}
	}
    
    /** 
     * @Job :设置选中背景
     */
    private void setSwitchSelector(TextView tv) {
    	// 处理选中背景
    	Drawable dwNormal = ViewUtils.buildShapeStrokeCircleDrawable(0x80ffffff, 0x80ffffff, mStrokeSize);
    	Drawable dwSelected = ViewUtils.buildShapeStrokeCircleDrawable(0xffffffff, 0xffffffff, mStrokeSize);
    	Drawable dwPressed = ViewUtils.buildShapeStrokeCircleDrawable(0x80ffffff, 0x80ffffff, mStrokeSize);
    	Drawable dwChecked = ViewUtils.buildShapeStrokeCircleDrawable(0x80ffffff, 0x00000000, mStrokeSize);
    	// Selection is set by refreshUI from the path flags, so the selected drawable and
    	// main_color text mark a path that is on.
    	Drawable bg = ViewUtils.buildStateListDrawable(dwNormal, dwSelected, dwPressed,dwChecked);
    	tv.setBackgroundDrawable(bg);
    	// 处理选中的字体改变
		tv.setTextColor(ViewUtils.buildColorStateListDrawable(0x80ffffff, main_color, 0x50000000, 0x80ffffff));
    }
    
    // 填充中间的文本
    private void refreshCenterText() {
    	int textSize = this.normalTxtSize;
    	String text = null;
    	// Only group_num 2 takes this branch and checks just path1 and path2; every other value, 1
    	// included, goes through the three-path branch, where a single switch has equal flags and
    	// so lands on all on or all off.
    	if (rfSwitchStat.group_num == 2) { // 二路
    		if (path1 && path2) {// 全开
    			setViewAlpha(asvSwitch, SF_VIEW_FLOAT_NO_ALPHA);
    			text = getString(R.string.rf_dhx_switch_all_on);
    			// English all-on and all-off text uses the smaller allCtrlEnTxtSize, except for a
    			// single switch.
    			if (ConfigUtils.languageManager.isLanguage(LanguageManager.LanguageId.LANG_EN) && !rfSwitchStat.isSingleSwitch()) {
    				textSize = allCtrlEnTxtSize;
    			}
    			asvSwitch.immeSwitch(true);
    		} else if (!path1 && !path2) {// 全关
    			setViewAlpha(asvSwitch, SF_VIEW_FLOAT_NO_ALPHA);
    			text = getString(R.string.rf_dhx_switch_all_off);
    			if (ConfigUtils.languageManager.isLanguage(LanguageManager.LanguageId.LANG_EN) && !rfSwitchStat.isSingleSwitch()) {
    				textSize = allCtrlEnTxtSize;
    			}
    			asvSwitch.immeSwitch(false);
    		} else {// 部分打开
    			// Exactly one of the two paths is on here, so the text is "1" or "2".
    			setViewAlpha(asvSwitch, SF_VIEW_FLOAT_ALPHA);
    			if (path1) {
    				text = "1";
    			} if(path2) {
    				text = "2";
    			}
    		}
    	} else {// 三路
    		if (path1 && path2 && path3) {// 全开
    			setViewAlpha(asvSwitch, SF_VIEW_FLOAT_NO_ALPHA);
    			if (rfSwitchStat.isSingleSwitch()) {
    				text = getString(R.string.guard_title_on);
    			} else {
    				text = getString(R.string.rf_dhx_switch_all_on);
    				if (ConfigUtils.languageManager.isLanguage(LanguageManager.LanguageId.LANG_EN) && !rfSwitchStat.isSingleSwitch()) {
        				textSize = allCtrlEnTxtSize;
        			}
    			}
    			asvSwitch.immeSwitch(true);
    		} else if (!path1 && !path2 && !path3) {// 全关
    			setViewAlpha(asvSwitch, SF_VIEW_FLOAT_NO_ALPHA);
    			if (rfSwitchStat.isSingleSwitch()) {
    				text = getString(R.string.guard_title_off);
    			} else {
    				text = getString(R.string.rf_dhx_switch_all_off);
    				if (ConfigUtils.languageManager.isLanguage(LanguageManager.LanguageId.LANG_EN) && !rfSwitchStat.isSingleSwitch()) {
    					textSize = allCtrlEnTxtSize;
    				}
    			}
    			asvSwitch.immeSwitch(false);
    		} else {// 部分打开
    			// Mixed state lists the paths that are on, e.g. path1 off with path2 and path3 on
    			// gives "2 | 3", and path1 with path3 gives "1 | 3".
    			setViewAlpha(asvSwitch, SF_VIEW_FLOAT_ALPHA);
    			if (path1)
    				text = "1";
				if (path2)
					text = text == null ? "2" : text + " | " + "2";

				if (path3)
					text = text == null ? "3" : text + " | " + "3";
    		}
    	}
    	txtvCenter.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
    	// text is not null here, since each branch either picks a string or has at least one path
    	// on.
    	setCenterTextColor(txtvCenter, text);
    }
    
 // 设置三个View的布局
 	private void initSwitchsView() {
		tvSwitch1 = (TextView) findViewById(R.id.txtv_sf_switch1);
		tvSwitch2 = (TextView) findViewById(R.id.txtv_sf_switch2);
		tvSwitch3 = (TextView) findViewById(R.id.txtv_sf_switch3);
		imgvCircle1 = (ImageView) findViewById(R.id.imgv_switch_circle1);
		imgvCircle2 = (ImageView) findViewById(R.id.imgv_switch_circle2);
		imgvCircle3 = (ImageView) findViewById(R.id.imgv_switch_circle3);
		imgvCenter = (ImageView) findViewById(R.id.imgv_switch_center);
		txtvCenter = (TextView) findViewById(R.id.txtv_switch_center);
		asvSwitch = (AnimSwitchView) findViewById(R.id.asv_sf_switch);
		// 选中背景
		setSwitchSelector(tvSwitch1);
		setSwitchSelector(tvSwitch2);
		setSwitchSelector(tvSwitch3);
		// 设置监听
		setSubViewOnClickListener(tvSwitch1);
		setSubViewOnClickListener(tvSwitch2);
		setSubViewOnClickListener(tvSwitch3);
		
		// The slide switch drives the whole device: on change every flag takes the new value, the
		// all-paths command is sent and refreshes pause as for a single-path click.
		asvSwitch.setmLeftIc(getResources().getDrawable(R.drawable.rf_sf_switch_off));
		asvSwitch.setmRightIc(getResources().getDrawable(R.drawable.rf_sf_switch_on));
		asvSwitch.setmCenterDesc(getString(R.string.rf_dhx_switch_slide_on), getString(R.string.rf_dhx_switch_slide_off));
		asvSwitch.setSwitchStatusChangeListener(new AnimSwitchView.SwitchStatusChange() {
			@Override
			public void onSwitchStatusChangeListener(AnimSwitchView animSwitchView, boolean isAnim) {
				path1 = path2 = path3 = isAnim;
				RFSwitchStat.sendAllCtrlCmd(isAnim, handle);
				clickSendCmdEvent();
				refreshUI();
			}
		});
		// 设置大圆的布局
		float scale = mThreePathScale;
		// With a 600 px base circle, one path uses 0.848 and gets 508 px, two paths use 1.0 and
		// get 600 px, and three paths use 0.732 and get 439 px.
		if (rfSwitchStat.group_num == 1) {// 单路
			scale = mTwoPathScale;
			// A single path hides all three path containers and keeps only the first circle image.
			viewContenerSwitch1.setVisibility(View.GONE);
			viewContenerSwitch2.setVisibility(View.GONE);
			viewContenerSwitch3.setVisibility(View.GONE);
			imgvCircle1.setImageResource(R.drawable.rf_sf_panel_circle1);
		} else if (rfSwitchStat.group_num == 2) {// 二路
			scale = mOnePathScale;
			viewContenerSwitch3.setVisibility(View.GONE);
			imgvCircle1.setImageResource(R.drawable.rf_sf_panel_circle1);
			imgvCircle2.setImageResource(R.drawable.rf_sf_panel_circle2);
		} else {// 三路
			imgvCircle1.setImageResource(R.drawable.rf_sf_panel_circle1);
			imgvCircle2.setImageResource(R.drawable.rf_sf_panel_circle2);
			imgvCircle3.setImageResource(R.drawable.rf_sf_panel_circle3);
		}
 		setCenterImgLayout(imgvCenter, scale);
 	}
 	
 	private void setCenterImgLayout(ImageView iv, float scale) {
		ViewGroup.LayoutParams centerLp = iv.getLayoutParams();
		// The int cast truncates, so 600 * 0.732 = 439.2 becomes 439.
		int centerCircleSize = (int)(mDefCenterCircleSize * scale); 
		centerLp.width = centerCircleSize;
		centerLp.height = centerCircleSize;
		iv.setLayoutParams(centerLp);
	}
    
	// 兼容2.3 属性动画
 	@SuppressLint("NewApi")
 	private void setViewAlpha(View view, float alpha) {
 		// Before Honeycomb the call does nothing, so the slide switch is not dimmed there.
 		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
 			view.setAlpha(alpha);
 		}
 	}
    
	private void setCenterTextColor(TextView target, String txt) {
    	// 设置颜色
		if (txt.contains("|")) {
			SpannableString span = new SpannableString(txt);
			// Only the first "|" gets the colour span; in "1 | 2 | 3" the bar at index 2 gets the
			// range [2,3) and the second bar keeps the normal colour.
			int index = txt.indexOf("|");
			span.setSpan(new ForegroundColorSpan(0x80ffffff), index, index + 1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			target.setText(span);
		} else {
			target.setText(txt);
		}
    }
    
	@Override
	protected void initSubView()
	{
		super.initSubView();
		// Containers are found before initSwitchsView, which hides some of them according to
		// group_num.
		viewContenerSwitch1 = findViewById(R.id.rel_sf_content1);
		viewContenerSwitch2 = findViewById(R.id.rel_sf_content2);
		viewContenerSwitch3 = findViewById(R.id.rel_sf_content3);
		initSwitchsView();
	}
    
}
