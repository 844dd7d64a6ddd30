/*
 * Shows and controls an RF wall switch with one to four paths, found through the handle passed in
 * the launching intent. refreshData looks the device up, takes its RFSwitchStat and copies each
 * path's state into the path1 to path4 flags; refreshUI then draws text, rings, name labels and
 * layout from those flags. Taps on a path button or the center image, and the all-on/all-off
 * slider, change the flags, send a command and redraw at once. Each send turns mRefreshSign off
 * for ten seconds, so device status events cannot redraw the page during that window;
 * mRefreshUiRunner turns it back on. Commands go to the single handle when mGroupHandles is empty,
 * and to every group handle otherwise.
 */
package com.galmevo.rf.sfswitch;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFSwitchStat;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.RFLHXSwitchDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.AppTimerManager;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.utils.ViewUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.popmenu.PopMenu;
import com.ixnezo.view.popmenu.PopMenuItem;
import com.ixnezo.view.popmenu.PopMenuItemClickListener;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.view.button.AnimSwitchView;

public class MlSwitchCtrlPanelActivity extends BaseActivity
{
	/**
	 * Device handle from the intent, 0 when absent; refreshData uses it to look the slave up again
	 * on every reload, and single-device commands are sent to it.
	 */
	private int 	handle = 0;
	private Slave slave;
	/**
	 * Device-type helper resolved once from the slave's dev_type and ext_type, then reused on
	 * every later reload.
	 */
	private WuDev mWudev;
	/**
	 * Taken from the slave's RF private data; most drawing methods use it without a null check, so
	 * they rely on refreshData having returned true.
	 */
	private RFSwitchStat rfSwitchStat;
	private DevInfo dev;

	/**
	 * Read from the "ShowTitle" extra, false by default; it sets title visibility only when the
	 * page controls a single device.
	 */
	private boolean mShowTitle;

	private SoundUtls soundUtls;

	// 前面四个打开状态
	private boolean path1;
	private boolean path2;
	private boolean path3;
	private boolean path4;

	/** 开关界面的相关控件 */
	private TextView tvSwitch1, tvSwitch2, tvSwitch3, tvSwitch4;
	private TextView tvSwitch1Name, tvSwitch2Name, tvSwitch3Name, tvSwitch4Name; 
	private ImageView imgvCircle1, imgvCircle2, imgvCircle3, imgvCircle4;
	private ImageView imgvCenter;
	private TextView txtvCenter;
	private View viewContenerSwitch1, viewContenerSwitch2, viewContenerSwitch3, viewContenerSwitch4;
	private AnimSwitchView asvSwitch;
	private RelativeLayout mControlLayout;
	private LinearLayout mNameLayout;

	/** 刷新UI */
	private boolean mRefreshSign;
	/**
	 * 10 * 1000 = 10000 ms. After a local tap or slide, status events are ignored for this long,
	 * so the flags just changed are not overwritten by reloads.
	 */
	private static final int SF_REFRESH_EFECT_TIME = 1000*10;

	private static final float SF_VIEW_FLOAT_NO_ALPHA = (float)(1.0);			// 全开/全关时 开关控件透明度
	private static final float SF_VIEW_FLOAT_ALPHA = (float)(0.4);					// 部分打开时 开关控件透明度
	private static final float SF_VIEW_FLOAT_NO_ALL_OPEN = (float)(0.7);
	private static final int SF_VIEW_ALPHA = 0x40000000;

	/**
	 * One of the colors passed to the path buttons' text color state list in setSwitchSelector.
	 */
	private int main_color = -14112028;
	private int mStrokeSize = 1;
	/**
	 * Center label size in dip for most states. The two sizes below replace it in the cases their
	 * comments name.
	 */
	private int normalTxtSize = 48;
	private int path4TxtSize = 30;  // 四路部分打开时的字体大小
	private int allCtrlEnTxtSize = 24;  // 非中文时全开/全关的字体大小

	/** 默认中心圆尺寸 */
	private int mDefCenterCircleSize = 300;

	// 不同路数时中心图标的缩放比例
	private float mFourPathScale = (float)(0.62);
	/**
	 * Each factor multiplies the base circle size in setCenterImgLayout. With the default base of
	 * 300 px, three paths give (int)(300 * 0.732) = 219 px.
	 */
	private float mThreePathScale = (float)(0.732);
	private float mTwoPathScale = (float)(0.848);
	private float mOnePathScale = (float)(1.0);

	/**
	 * Used by both routes to the rename screen, so onActivityResult can recognise the result.
	 */
	private static final int mRequestCode = 100;

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	/**
	 * Sound is set up first, then the device is loaded. If no switch state is found, the offline
	 * toast is shown and the activity finishes before any layout is inflated.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		soundUtls = new SoundUtls();
		soundUtls.initNormalSoundPool(this);
		soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());

		getExtraData();
		if(!refreshData())
		{
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			finish();
			return ;
		}
		setContentView(R.layout.activity_rf_ml_switch_panel);
		// An empty mGroupHandles means one device. The title is then its device-type name, or its
		// object name when that is empty, and the title buttons are added. Otherwise the group
		// title is always shown and no buttons are added.
		if (MyUtils.isArrayEmpty(mGroupHandles)) {
			setTitleVisibility(mShowTitle);
			setTitle(getString(R.string.rf_dhx_page_title));
			if(slave != null)
			{		
				String tmpName = WuDev.getWuDevName(slave);
				if(TextUtils.isEmpty(tmpName))
					setTitle(slave.getObjName());
				else
					setTitle(tmpName);
			}
			initMoreMenu();
		} else {
			setTitleVisibility(true);
			setTitle(mGroupTitle);
		}
	}

	// -----------------------------附加功能按钮回调--------------------------------------
	private void initMoreMenu() {
		// The more-menu button is added only for devices without support_time. Its help item is
		// added only when FAQ support is on and the virtual device built from the slave yields a
		// FAQ URL.
		if (rfSwitchStat != null && !rfSwitchStat.support_time) {
			addTitleButton(R.drawable.com_title_btn_more,
					new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PopMenu menu = new PopMenu(
							MlSwitchCtrlPanelActivity.this);
					final DevInfo virtualDev = (new DevInfo()).buildRFSlaveVirtualLkDev(slave);
					final WuDev wudev = ShareData.getDevTypeCallback().getDevTypeClass(virtualDev);
					// 获取设备的faqUrl
					if (ConfigUtils.supportFAQ && wudev != null
							&& wudev.getWudevFaqUrl(virtualDev) != null) {
						menu.addItem(new PopMenuItem(
								R.drawable.more_menu_help,
								getString(R.string.sys_settings_help)));
					}
					menu.addItem(new PopMenuItem(R.drawable.more_menu_dev_info,
							getString(R.string.dev_info_title)));

					// Items are matched by their displayed title, so these comparisons must use
					// the same string resources used when the items were added.
					menu.setOnItemClickListener(new PopMenuItemClickListener() {

						@Override
						public void onItemClick(String title) {
							if (getString(R.string.dev_info_title)
									.equals(title)) {
								if (slave != null) {
									UIHelper.showSlaveInfoPage(
											MlSwitchCtrlPanelActivity.this,
											slave);
								}
							} else if (getString(
									R.string.sys_settings_help)
									.equals(title)) {
								UIHelper.showWebViewPage(
										MlSwitchCtrlPanelActivity.this,
										wudev.getWudevFaqUrl(virtualDev),
										getString(R.string.sys_settings_help));
							}
						}
					});
					menu.show(v);
				}
			});
		}
		// The rename button appears for multi-path switches (group_num above 1) or for the device
		// type checked by isYinSuTongDuanQi. It is never added in group mode.
		if (slave != null && slave.rfdev != null) {
			boolean isShowButton = false;
			if (rfSwitchStat != null
					&& (rfSwitchStat.group_num > 1 || RFLHXSwitchDev.isYinSuTongDuanQi(slave))) {
				isShowButton = true;
			}
			if (isShowButton && MyUtils.isArrayEmpty(mGroupHandles)) {
				addTitleButton(R.drawable.air_edit, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(
								MlSwitchCtrlPanelActivity.this,
								MlRenameActivity.class);
						intent.putExtra("handle", handle);
						MlSwitchCtrlPanelActivity.this.startActivityForResult(intent, mRequestCode);
					}
				});
			}
		}
	}

	// -----------------------------UI回调--------------------------------------
	@Override
	protected void onResume()
	{
		super.onResume();
		// Resuming turns device-driven refresh back on even if the ten-second timer from an
		// earlier tap is still pending.
		mRefreshSign = true;
		if(refreshData())
		{
			refreshUI();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful return from the rename screen triggers a reload, so edited path names
		// show at once.
		if (requestCode == mRequestCode && resultCode == RESULT_OK) {
			refreshData();
			refreshUI();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Removing the pending runner stops it from calling CallbackHandler after the activity has
		// been destroyed.
		mEffectRefreshHandler.removeCallbacks(mRefreshUiRunner);
		if (soundUtls != null) {
			soundUtls.release();
		}
	}

	@Override
	protected void CallbackHandler(int id, int handle, int param)
	{
		super.CallbackHandler(id, handle, param);
		// For these event ids the page reloads and redraws only while mRefreshSign is set.
		// checkStatus runs either way, with the event's own handle parameter rather than the
		// field.
		switch (id)
		{
			case 4:
			case 2163:
			case 2164:
			case 2166:
				if(mRefreshSign && refreshData())
				{
					refreshUI();
				}

				checkStatus(id, handle, dev);
				break;
		}
	}
	// -----------------------------以上均为UI回调--------------------------------------

	// -----------------------------初始化UI相关------------------------------------
	@Override
	protected void initSubView()
	{
		// Finds every control, styles and wires the four path buttons, connects the slider and
		// sizes the panel. setCenterParams reads rfSwitchStat, so the switch state must already be
		// loaded.
		super.initSubView();
		viewContenerSwitch1 = findViewById(R.id.rel_ml_content1);
		viewContenerSwitch2 = findViewById(R.id.rel_ml_content2);
		viewContenerSwitch3 = findViewById(R.id.rel_ml_content3);
		viewContenerSwitch4 = findViewById(R.id.rel_ml_content4);
		tvSwitch1 = (TextView)findViewById(R.id.txtv_ml_switch1);
		tvSwitch2 = (TextView)findViewById(R.id.txtv_ml_switch2);
		tvSwitch3 = (TextView)findViewById(R.id.txtv_ml_switch3);
		tvSwitch4 = (TextView)findViewById(R.id.txtv_ml_switch4);

		tvSwitch1Name = (TextView) findViewById(R.id.txtv_ml_switch1_name);
		tvSwitch2Name = (TextView) findViewById(R.id.txtv_ml_switch2_name);
		tvSwitch3Name = (TextView) findViewById(R.id.txtv_ml_switch3_name);
		tvSwitch4Name = (TextView) findViewById(R.id.txtv_ml_switch4_name);

		imgvCircle1 = (ImageView)findViewById(R.id.imgv_ml_switch_circle1);
		imgvCircle2 = (ImageView)findViewById(R.id.imgv_ml_switch_circle2);
		imgvCircle3 = (ImageView)findViewById(R.id.imgv_ml_switch_circle3);
		imgvCircle4 = (ImageView)findViewById(R.id.imgv_ml_switch_circle4);
		imgvCenter = (ImageView)findViewById(R.id.imgv_ml_switch_center);
		mNameLayout = (LinearLayout)findViewById(R.id.rel_mldhx_nameLayout);
		mControlLayout = (RelativeLayout)findViewById(R.id.rl_ml_switch_show);
		txtvCenter = (TextView)findViewById(R.id.txtv_ml_switch_center);
		asvSwitch  = (AnimSwitchView)findViewById(R.id.asv_ml_switch);

		// 开关背景选择器..图片与内容互相独立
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
		asvSwitch.setmCenterDesc(getString(R.string.rf_dhx_switch_slide_on),getString(R.string.rf_dhx_switch_slide_off));
		// A slide sets all four flags to the new state and sends one all-control command, to the
		// single handle or to every group handle. It then plays the click sound, starts the
		// suppression window and redraws from the local flags.
		asvSwitch.setSwitchStatusChangeListener(new AnimSwitchView.SwitchStatusChange() {
			@Override
			public void onSwitchStatusChangeListener(AnimSwitchView animSwitchView, boolean isOn) {
				path1 = isOn;
				path2 = isOn;
				path3 = isOn;
				path4 = isOn;
				if (MyUtils.isArrayEmpty(mGroupHandles)) {
					rfSwitchStat.sendAllCtrlCmd(isOn, handle);
				} else {
					rfSwitchStat.sendAllCtrlCmd(isOn, mGroupHandles);
				}
				soundUtls.playSound(1);
				clickSendCmdEvent();
				refreshUI();
			}
		});

		setCenterParams();

	}

	/**
	 * Chooses images by path count. All paths on gives the plain images, all off gives the _close
	 * ones, and a mix gives _un rings for on paths, _close rings for off paths and the _un center.
	 * Counts outside 1 to 4 leave every image unchanged, and rings beyond group_num are not
	 * touched.
	 */
	private void setImageViewStatus()
	{
		if(rfSwitchStat == null)
			return;
		if(rfSwitchStat.group_num == 1)
		{
			if(path1)
			{
				imgvCircle1.setImageResource(R.drawable.rf_sf_panel_circle1);
				imgvCenter.setImageResource(R.drawable.rf_sf_panel_center);
			}
			else
			{
				imgvCircle1.setImageResource(R.drawable.rf_sf_panel_circle1_close);
				imgvCenter.setImageResource(R.drawable.rf_sf_panel_center_close);
			}
		}
		else if(rfSwitchStat.group_num == 2)
		{
			if(path1 && path2)
			{
				imgvCircle1.setImageResource(R.drawable.rf_sf_panel_circle1);
				imgvCircle2.setImageResource(R.drawable.rf_sf_panel_circle2);
				imgvCenter.setImageResource(R.drawable.rf_sf_panel_center);
			}
			else if( (!path1) && (!path2) )
			{
				imgvCircle1.setImageResource(R.drawable.rf_sf_panel_circle1_close);
				imgvCircle2.setImageResource(R.drawable.rf_sf_panel_circle2_close);
				imgvCenter.setImageResource(R.drawable.rf_sf_panel_center_close);
			}
			else
			{
				if(path1)
				{
					imgvCircle1.setImageResource(R.drawable.rf_sf_panel_circle1_un);
				}
				else
				{
					imgvCircle1.setImageResource(R.drawable.rf_sf_panel_circle1_close);
				}
				if(path2)
				{
					imgvCircle2.setImageResource(R.drawable.rf_sf_panel_circle2_un);
				}
				else
				{
					imgvCircle2.setImageResource(R.drawable.rf_sf_panel_circle2_close);
				}
				imgvCenter.setImageResource(R.drawable.rf_sf_panel_center_un);
			}
		}
		else if(rfSwitchStat.group_num == 3)
		{
			if(path1 && path2 && path3)
			{
				imgvCircle1.setImageResource(R.drawable.rf_sf_panel_circle1);
				imgvCircle2.setImageResource(R.drawable.rf_sf_panel_circle2);
				imgvCircle3.setImageResource(R.drawable.rf_sf_panel_circle3);
				imgvCenter.setImageResource(R.drawable.rf_sf_panel_center);
			}
			else if((!path1) && (!path2) && (!path3))
			{
				imgvCircle1.setImageResource(R.drawable.rf_sf_panel_circle1_close);
				imgvCircle2.setImageResource(R.drawable.rf_sf_panel_circle2_close);
				imgvCircle3.setImageResource(R.drawable.rf_sf_panel_circle3_close);
				imgvCenter.setImageResource(R.drawable.rf_sf_panel_center_close);
			}
			else
			{
				if(path1)
				{
					imgvCircle1.setImageResource(R.drawable.rf_sf_panel_circle1_un);
				}
				else
				{
					imgvCircle1.setImageResource(R.drawable.rf_sf_panel_circle1_close);
				}
				if(path2)
				{
					imgvCircle2.setImageResource(R.drawable.rf_sf_panel_circle2_un);
				}
				else
				{
					imgvCircle2.setImageResource(R.drawable.rf_sf_panel_circle2_close);
				}
				if(path3)
				{
					imgvCircle3.setImageResource(R.drawable.rf_sf_panel_circle3_un);
				}
				else
				{
					imgvCircle3.setImageResource(R.drawable.rf_sf_panel_circle3_close);
				}
				imgvCenter.setImageResource(R.drawable.rf_sf_panel_center_un);
			}
		}
		else if(rfSwitchStat.group_num == 4)
		{
			if(path1 && path2 && path3 && path4)
			{
				imgvCircle1.setImageResource(R.drawable.rf_sf_panel_circle1);
				imgvCircle2.setImageResource(R.drawable.rf_sf_panel_circle2);
				imgvCircle3.setImageResource(R.drawable.rf_sf_panel_circle3);
				imgvCircle4.setImageResource(R.drawable.rf_sf_panel_circle4);
				imgvCenter.setImageResource(R.drawable.rf_sf_panel_center);
			}
			else if((!path1) && (!path2) && (!path3) && (!path4) )
			{
				imgvCircle1.setImageResource(R.drawable.rf_sf_panel_circle1_close);
				imgvCircle2.setImageResource(R.drawable.rf_sf_panel_circle2_close);
				imgvCircle3.setImageResource(R.drawable.rf_sf_panel_circle3_close);
				imgvCircle4.setImageResource(R.drawable.rf_sf_panel_circle4_close);
				imgvCenter.setImageResource(R.drawable.rf_sf_panel_center_close);
			}
			else
			{
				if(path1)
				{
					imgvCircle1.setImageResource(R.drawable.rf_sf_panel_circle1_un);
				}
				else
				{
					imgvCircle1.setImageResource(R.drawable.rf_sf_panel_circle1_close);
				}
				if(path2)
				{
					imgvCircle2.setImageResource(R.drawable.rf_sf_panel_circle2_un);
				}
				else
				{
					imgvCircle2.setImageResource(R.drawable.rf_sf_panel_circle2_close);
				}
				if(path3)
				{
					imgvCircle3.setImageResource(R.drawable.rf_sf_panel_circle3_un);
				}
				else
				{
					imgvCircle3.setImageResource(R.drawable.rf_sf_panel_circle3_close);
				}
				if(path4)
				{
					imgvCircle4.setImageResource(R.drawable.rf_sf_panel_circle4_un);
				}
				else
				{
					imgvCircle4.setImageResource(R.drawable.rf_sf_panel_circle4_close);
				}
				imgvCenter.setImageResource(R.drawable.rf_sf_panel_center_un);
			}
		}
	}

	/**
	 * Reads the handle and the ShowTitle flag, then converts the 1 dp stroke to pixels: at density
	 * 3.0 it becomes Math.round(3.0 * 1) = 3. It runs once, from onCreate, so the stroke is scaled
	 * only once.
	 */
	private void getExtraData()
	{
		handle = (Integer)getIntent().getIntExtra("handle", 0);
		Bundle bundle = this.getIntent().getExtras();
		if(bundle != null)
		{
			mShowTitle = bundle.getBoolean("ShowTitle", false);
		}

		mStrokeSize = Math.round(getResources().getDisplayMetrics().density * mStrokeSize);
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v)
	{
		super.baseViewOnClickListerCallBack(v);
		// When AppTimerManager.clickInTime(300) returns true, the click is dropped before the
		// sound plays or onClickView runs.
		if(AppTimerManager.clickInTime(300))
		{
			return;
		}
		
		// 播放音效
		soundUtls.playSound(1);
		onClickView(v);
	}

	/**
	 * Looks the slave up by handle on every call and returns whether a switch state is held. If
	 * the slave is not found, or its private data is not an RFSwitchStat, the earlier rfSwitchStat
	 * is kept. After one success the method therefore keeps returning true with that earlier
	 * state.
	 */
	private boolean refreshData()
	{
		slave = (Slave) UserManager.getObjByHandle(handle, isPhoneUser);
		if(slave != null)
		{
			if(mWudev == null)
			{
				mWudev = ShareData.getDevTypeCallback().getDevTypeClass(slave.dev_type, slave.ext_type);
			}
			dev = slave.dev_info;
			if(slave.rfdev != null && slave.rfdev.dev_priv_data instanceof RFSwitchStat)
			{
				rfSwitchStat = (RFSwitchStat)slave.rfdev.dev_priv_data;
				if (mWudev != null && mWudev instanceof RFLHXSwitchDev) {
					((RFLHXSwitchDev) mWudev).restoreServerName(slave, rfSwitchStat);
				}
			}
		}
		if(rfSwitchStat != null)
		{
			path1 = rfSwitchStat.getSwitchStat(0);
			path2 = rfSwitchStat.getSwitchStat(1);
			path3 = rfSwitchStat.getSwitchStat(2);
			path4 = rfSwitchStat.getSwitchStat(3);

			// For a single switch the other three flags copy path1, so the all-on and all-off
			// checks in the drawing code treat the device as one switch.
			if(rfSwitchStat.isSingleSwitch())
			{
				path2 = path1;
				path3 = path1;
				path4 = path1;
			}
		}

		return rfSwitchStat != null;
	}

	/**
	 * Redraws from the path flags and rfSwitchStat in this order: center text, button selection
	 * and names, images, then layout rules and which of the four path containers show.
	 */
	private void refreshUI()
	{
		// 刷新中间文字
		refreshCenterText();
		// 刷新开关状态
		tvSwitch1.setSelected(path1);
		tvSwitch2.setSelected(path2);
		tvSwitch3.setSelected(path3);
		tvSwitch4.setSelected(path4);
		setRoadName(tvSwitch1Name, 0, path1);
		setRoadName(tvSwitch2Name, 1, path2);
		setRoadName(tvSwitch3Name, 2, path3);
		setRoadName(tvSwitch4Name, 3, path4);

		// 刷新中心图标
		setImageViewStatus();

		// Without name support the name labels are hidden, the name row takes weight 1 and is
		// centered, and the slider is pinned to the parent's bottom.
		if (rfSwitchStat != null && rfSwitchStat.support_name_set) {
			tvSwitch1Name.setVisibility(View.VISIBLE);
			tvSwitch2Name.setVisibility(View.VISIBLE);
			tvSwitch3Name.setVisibility(View.VISIBLE);
			tvSwitch4Name.setVisibility(View.VISIBLE);
		} else {
			tvSwitch1Name.setVisibility(View.GONE);
			tvSwitch2Name.setVisibility(View.GONE);
			tvSwitch3Name.setVisibility(View.GONE);
			tvSwitch4Name.setVisibility(View.GONE);
			LinearLayout.LayoutParams nameparams = (LinearLayout.LayoutParams) mNameLayout.getLayoutParams();
			nameparams.weight = 1;
			nameparams.gravity = Gravity.CENTER;
			mNameLayout.setLayoutParams(nameparams);

			RelativeLayout.LayoutParams imgparams =  (RelativeLayout.LayoutParams) asvSwitch.getLayoutParams();
			imgparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			asvSwitch.setLayoutParams(imgparams);
		}
		// A single path (group_num below 2) on any device other than the isYinSuTongDuanQi type
		// drops the name row and docks the slider at the bottom with a 150 dp top margin.
		// Otherwise the slider is centered with a 20 dp margin and the name row shows.
		if (rfSwitchStat != null && rfSwitchStat.group_num < 2 && !RFLHXSwitchDev.isYinSuTongDuanQi(slave)) {
			RelativeLayout.LayoutParams imgParams =  (RelativeLayout.LayoutParams) asvSwitch.getLayoutParams();
			imgParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			imgParams.topMargin = MyUtils.dip2px(MlSwitchCtrlPanelActivity.this,150);
			imgParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
			asvSwitch.setLayoutParams(imgParams);
			mNameLayout.setVisibility(View.GONE);
		} else {
			RelativeLayout.LayoutParams imgParams =  (RelativeLayout.LayoutParams) asvSwitch.getLayoutParams();
			imgParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			imgParams.topMargin = MyUtils.dip2px(MlSwitchCtrlPanelActivity.this,20);
			asvSwitch.setLayoutParams(imgParams);
			mNameLayout.setVisibility(View.VISIBLE);
		}

		// The scale starts at the four-path value, so any group_num outside 1 to 3 sizes the
		// center like four paths.
		float scale = mFourPathScale;

		if(rfSwitchStat.group_num == 1)
		{
			scale = mOnePathScale;

			viewContenerSwitch4.setVisibility(View.GONE);
			viewContenerSwitch3.setVisibility(View.GONE);
			viewContenerSwitch2.setVisibility(View.GONE);
			viewContenerSwitch1.setVisibility(View.VISIBLE);

			// Except for the isYinSuTongDuanQi type, a single path hides its button as well, and
			// the center image becomes the tap target; onClickView maps that tap to path index 0.
			if (!RFLHXSwitchDev.isYinSuTongDuanQi(slave)) {
				viewContenerSwitch1.setVisibility(View.GONE);
				setOnClickListner(imgvCenter);
			}
		}
		else if(rfSwitchStat.group_num == 2)
		{
			scale = mTwoPathScale;

			viewContenerSwitch1.setVisibility(View.VISIBLE);
			viewContenerSwitch2.setVisibility(View.VISIBLE);
			viewContenerSwitch3.setVisibility(View.GONE);
			viewContenerSwitch4.setVisibility(View.GONE);
		}
		else if(rfSwitchStat.group_num == 3)
		{
			scale = mThreePathScale;

			viewContenerSwitch1.setVisibility(View.VISIBLE);
			viewContenerSwitch2.setVisibility(View.VISIBLE);
			viewContenerSwitch3.setVisibility(View.VISIBLE);
			viewContenerSwitch4.setVisibility(View.GONE);
		}
		else if(rfSwitchStat.group_num == 4)
		{
			scale = mFourPathScale;

			viewContenerSwitch1.setVisibility(View.VISIBLE);
			viewContenerSwitch2.setVisibility(View.VISIBLE);
			viewContenerSwitch3.setVisibility(View.VISIBLE);
			viewContenerSwitch4.setVisibility(View.VISIBLE);
		}

		setCenterImgLayout(imgvCenter, scale);
	}

	/** 刷新中心文字 */
	private void refreshCenterText()
	{
		String str = null;
		int txtSize = normalTxtSize;
		// 全开/全关时显示开关状态..部分打开时显示已打开的路数

		if(rfSwitchStat.group_num == 1)
		{
			// The smaller size is used when the app language is not Chinese and the device is not
			// a single switch.
			if(!ConfigUtils.languageManager.isLanguage(LanguageManager.LanguageId.LANG_ZH)
					&& !rfSwitchStat.isSingleSwitch()) {
				txtSize = allCtrlEnTxtSize;
			}
			if(path1)
			{
				setViewAlpha(asvSwitch, SF_VIEW_FLOAT_NO_ALPHA);
				str = getString(R.string.guard_title_on);
				asvSwitch.immeSwitch(true);

			}
			else
			{
				setViewAlpha(asvSwitch, SF_VIEW_FLOAT_NO_ALPHA);
				str = getString(R.string.guard_title_off);
				asvSwitch.immeSwitch(false);
			}
		}
		else if(rfSwitchStat.group_num == 2)
		{
			if(path1 && path2)
			{
				setViewAlpha(asvSwitch, SF_VIEW_FLOAT_NO_ALPHA);
				str = getString(R.string.rf_dhx_switch_all_on);
				if(!ConfigUtils.languageManager.isLanguage(LanguageManager.LanguageId.LANG_ZH)
						&& !rfSwitchStat.isSingleSwitch()) {
					txtSize = allCtrlEnTxtSize;
				}
				asvSwitch.immeSwitch(true);

			}
			else if( (!path1) && (!path2))
			{
				setViewAlpha(asvSwitch, SF_VIEW_FLOAT_NO_ALPHA);
				str = getString(R.string.rf_dhx_switch_all_off);
				if(!ConfigUtils.languageManager.isLanguage(LanguageManager.LanguageId.LANG_ZH)
						&& !rfSwitchStat.isSingleSwitch()) {
					txtSize = allCtrlEnTxtSize;
				}
				asvSwitch.immeSwitch(false);
			}
			else
			{
				// With two paths, a mixed state has exactly one path on, so the label is just that
				// path's number.
				setViewAlpha(asvSwitch, SF_VIEW_FLOAT_ALPHA);
				if(path1)
					str = "1";
				if(path2)
					str = "2";
			}
		}
		else if(rfSwitchStat.group_num == 3)
		{
			if(path1 && path2 && path3)
			{
				setViewAlpha(asvSwitch, SF_VIEW_FLOAT_NO_ALPHA);
				if(rfSwitchStat.isSingleSwitch())
					str = getString(R.string.guard_title_on);
				else
				{
					str = getString(R.string.rf_dhx_switch_all_on);
					if(!ConfigUtils.languageManager.isLanguage(LanguageManager.LanguageId.LANG_ZH)
							&& !rfSwitchStat.isSingleSwitch()) {
						txtSize = allCtrlEnTxtSize;
					}
				}
				asvSwitch.immeSwitch(true);
			}
			else if((!path1) && (!path2) && (!path3))
			{
				setViewAlpha(asvSwitch, SF_VIEW_FLOAT_NO_ALPHA);
				if(rfSwitchStat.isSingleSwitch())
					str = getString(R.string.guard_title_off);
				else
				{
					str = getString(R.string.rf_dhx_switch_all_off);
					if(!ConfigUtils.languageManager.isLanguage(LanguageManager.LanguageId.LANG_ZH)
							&& !rfSwitchStat.isSingleSwitch()) {
						txtSize = allCtrlEnTxtSize;
					}
				}
				asvSwitch.immeSwitch(false);
			}
			else
			{
				// Example: path1 and path3 on with path2 off gives "1", then "1 | 3".
				setViewAlpha(asvSwitch, SF_VIEW_FLOAT_ALPHA);
				if(path1)
					str = "1";
				if(path2)
				{
					if(str == null)
						str = "2";
					else
						str += " | 2";
				}
				if(path3)
				{
					if(str == null)
						str = "3";
					else
						str += " | 3";
				}
			}
		}
		else
		{
			if(path1 && path2 && path3 && path4)
			{
				setViewAlpha(asvSwitch, SF_VIEW_FLOAT_NO_ALPHA);
				if(rfSwitchStat.isSingleSwitch())
					str = getString(R.string.guard_title_on);
				else
				{
					str = getString(R.string.rf_dhx_switch_all_on);
					if(!ConfigUtils.languageManager.isLanguage(LanguageManager.LanguageId.LANG_ZH)
							&& !rfSwitchStat.isSingleSwitch()) {
						txtSize = allCtrlEnTxtSize;
					}
				}
				asvSwitch.immeSwitch(true);
			}
			else if((!path1) && (!path2) && (!path3) && (!path4) )
			{
				setViewAlpha(asvSwitch, SF_VIEW_FLOAT_NO_ALPHA);
				if(rfSwitchStat.isSingleSwitch())
					str = getString(R.string.guard_title_off);
				else
				{
					str = getString(R.string.rf_dhx_switch_all_off);
					if(!ConfigUtils.languageManager.isLanguage(LanguageManager.LanguageId.LANG_ZH)
							&& !rfSwitchStat.isSingleSwitch()) {
						txtSize = allCtrlEnTxtSize;
					}
				}
				asvSwitch.immeSwitch(false);
			}
			else
			{
				// The smaller 30 dip size leaves room for labels up to "1 | 2 | 3", which is the
				// label when only path4 is off.
				txtSize = path4TxtSize;
				setViewAlpha(asvSwitch, SF_VIEW_FLOAT_ALPHA);
				if(path1)
					str = "1";
				if(path2)
				{
					if(str == null)
						str = "2";
					else
						str += " | 2";
				}
				if(path3)
				{
					if(str == null)
						str = "3";
					else
						str += " | 3";
				}
				if(path4)
				{
					if(str == null)
						str = "4";
					else
						str += " | 4";
				}
			}
		}

		// 刷新文字大小
		txtvCenter.setTextSize(TypedValue.COMPLEX_UNIT_DIP, txtSize);
		// setCenterTextColor calls str.contains, so str must be set by now. Every branch
		// guarantees this: full states assign a string, and a mixed state always has at least one
		// path on.
		setCenterTextColor(txtvCenter, str);
	}

	// 设置开关名称
	private void setRoadName(TextView view, int num, boolean isOn) {
		// Names of on paths are opaque white and names of off paths half-transparent white. A
		// stored name is shown only when its key has valid == 1 and a non-empty name; otherwise
		// the no-nickname string is shown. Names longer than four characters break after the
		// fourth, so "Kitchen" shows as "Kitc" above "hen".
		if(isOn)
			view.setTextColor(0xFFFFFFFF);
		else
			view.setTextColor(0x80FFFFFF);
		if(rfSwitchStat.keys != null && rfSwitchStat.keys.length > 0){
			if(rfSwitchStat.keys[num].valid == 1 && !TextUtils.isEmpty(rfSwitchStat.keys[num].name)){
				String str = rfSwitchStat.keys[num].name;
				if (str.length() > 4) {
					String str1 = str.substring(0, 4) + "\n" + str.substring(4, str.length());
					view.setText(str1);
				} else {
					view.setText(rfSwitchStat.keys[num].name);
				}

			}else{
				view.setText(getResources().getString(R.string.no_user_nickname));
			}


		}else{
			view.setText(getResources().getString(R.string.no_user_nickname));
		}

	}

	/** 设置中心大小 */
	private void setCenterImgLayout(ImageView imgv, float scale)
	{
		// Width and height both become the base size times the scale, truncated. On a 1920 px tall
		// screen without support_time, the base is 936 px, and four paths give (int)(936 * 0.62) =
		// 580 px.
		int siz = (int)(mDefCenterCircleSize * scale);
		ViewGroup.LayoutParams params = imgv.getLayoutParams();
		params.width = siz;
		params.height = siz;
		imgv.setLayoutParams(params);
	}

	/** 设置布局参数 */
	private void setCenterParams() {
		// Devices with support_time get 0.4375 of the screen height and a top-aligned slider;
		// others get 0.4875 and a vertically centered slider. That height becomes the control
		// area's height, the width and height of every ring, and the base circle size later scaled
		// by setCenterImgLayout.
		float percent;
		if (rfSwitchStat.support_time) {
			percent = (float) 0.4375;
		} else {
			percent = (float) 0.4875;
		}
		RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) asvSwitch.getLayoutParams();
		if (rfSwitchStat.support_time) {
			params2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		} else {
			params2.addRule(RelativeLayout.CENTER_VERTICAL);
		}
		asvSwitch.setLayoutParams(params2);
		mDefCenterCircleSize = (int) (ScreenUtil.getScreenHeight() * percent);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mControlLayout.getLayoutParams();
		params.height = (int) (ScreenUtil.getScreenHeight() * percent);
        mControlLayout.setLayoutParams(params);
		RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) imgvCircle1.getLayoutParams();
		params1.width = (int)(ScreenUtil.getScreenHeight() * percent);
		params1.height = (int)(ScreenUtil.getScreenHeight() * percent);
		imgvCircle1.setLayoutParams(params1);
		RelativeLayout.LayoutParams params22 = (RelativeLayout.LayoutParams) imgvCircle2.getLayoutParams();
		params22.width = (int)(ScreenUtil.getScreenHeight() * percent);
		params22.height = (int)(ScreenUtil.getScreenHeight() * percent);
		imgvCircle2.setLayoutParams(params22);
		RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) imgvCircle3.getLayoutParams();
		params3.width = (int)(ScreenUtil.getScreenHeight() * percent);
		params3.height = (int)(ScreenUtil.getScreenHeight() * percent);
		imgvCircle3.setLayoutParams(params3);
		RelativeLayout.LayoutParams params4 = (RelativeLayout.LayoutParams) imgvCircle4.getLayoutParams();
		params4.width = (int)(ScreenUtil.getScreenHeight() * percent);
		params4.height = (int)(ScreenUtil.getScreenHeight() * percent);
		imgvCircle4.setLayoutParams(params4);
	}

	/** 设置中心文字颜色 */
	private void setCenterTextColor(TextView txtv, String str)
	{
		// 是否包含 |
		if(str.contains("|"))
		{
			// Every '|' in str is drawn in half-transparent white.
			SpannableString builder = new SpannableString(str);
			// The search restarts one character past each match, so every separator gets its own
			// one-character span.
			int index = str.indexOf("|");
			while (index >= 0) {
				builder.setSpan(new ForegroundColorSpan(0x80FFFFFF), index, index+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				index = str.indexOf("|", index + 1);
			}
			txtv.setText(builder);
		}
		else
		{
			txtv.setText(str);
		}
	}

	/** 设置选择器 */
	private void setSwitchSelector(final TextView txtv)
	{
		// 背景选择器
		txtv.setBackgroundDrawable(ViewUtils.buildStateListDrawable(ViewUtils.buildShapeStrokeCircleDrawable(0x80FFFFFF, 0x80FFFFFF, mStrokeSize),
				ViewUtils.buildShapeStrokeCircleDrawable(0xFFFFFFFF, 0xFFFFFFFF, mStrokeSize),
				ViewUtils.buildShapeStrokeCircleDrawable(0x80FFFFFF, 0x80FFFFFF, mStrokeSize),
				ViewUtils.buildShapeStrokeCircleDrawable(0x80FFFFFF, 0, mStrokeSize)));
		// 文字选择器
		txtv.setTextColor(ViewUtils.buildColorStateListDrawable(0x80FFFFFF, main_color, 0x50000000, 0x80FFFFFF));
	}

	// -----------------------------------------------------------

	// 点击View控件
	private void onClickView(View v)
	{
		// Toggles the tapped path's flag, sends it as a per-path command with index 0 to 3, and
		// redraws at once from the local flag. The fallback branch, reached only outside group
		// mode, opens the rename screen and then sends index 2 with the unchanged path3 value;
		// this is why sign starts as path3.
		int id = 0;
		boolean sign = path3;
		if(v == tvSwitch1 || v == imgvCenter)
		{
			id = 0;
			path1 = !path1;
			sign = path1;
		}
		else if(v == tvSwitch2)
		{
			id = 1;
			path2 = !path2;
			sign = path2;
		}
		else if(v == tvSwitch3)
		{
			id = 2;
			path3 = !path3;
			sign = path3;
		}
		else if(v == tvSwitch4)
		{
			id = 3;
			path4 = !path4;
			sign = path4;
		}else {
			if (!MyUtils.isArrayEmpty(mGroupHandles)) {
				return;
			}
			Intent intent = new Intent(MlSwitchCtrlPanelActivity.this,
					MlRenameActivity.class);
			intent.putExtra("handle", handle);
			startActivityForResult(intent, mRequestCode);
			id = 2;
		}

		// The suppression window starts before the command is sent, so status events that arrive
		// meanwhile do not overwrite the flag just toggled.
		clickSendCmdEvent();

		if (MyUtils.isArrayEmpty(mGroupHandles)) {
			rfSwitchStat.sendCtrlCmd(id, sign, handle);
		} else {
			rfSwitchStat.sendCtrlCmd(id, sign, mGroupHandles);
		}

		refreshUI();
	}

	protected void clickSendCmdEvent() {
		// 点击后，在一定时间内的被CTRL刷新都无效
		mRefreshSign = false;
		// The pending runner is removed first, so each new tap restarts the full ten-second window
		// instead of ending at an earlier tap's deadline.
		mEffectRefreshHandler.removeCallbacks(mRefreshUiRunner);
		mEffectRefreshHandler.postDelayed(mRefreshUiRunner,
				SF_REFRESH_EFECT_TIME);
	}

	/**
	 * When the window ends, refresh is turned back on. If the page is visible, a synthetic event 4
	 * sent through CallbackHandler reloads and redraws the page.
	 */
	private Runnable mRefreshUiRunner = new Runnable() {

		@Override
		public void run() {
			mRefreshSign = true;
			if (isPageVisible) {
				CallbackHandler(4, handle, 0);
			}
		}
	};

	/**
	 * The no-argument Handler binds to the thread that creates the activity, the main thread, so
	 * the runner runs there and may touch views.
	 */
	private Handler mEffectRefreshHandler = new Handler();
	// 设置动画透明度
	@SuppressLint("NewApi")
	private void setViewAlpha(View v, float alpha)
	{
		// View.setAlpha does not exist below API 11, so on older versions the call is skipped and
		// the view keeps its current alpha.
		if (Build.VERSION.SDK_INT >= 11)
		{ // API 11
			v.setAlpha(alpha);
		}
	}

}
