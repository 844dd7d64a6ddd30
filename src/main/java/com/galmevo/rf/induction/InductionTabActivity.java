/*
 * Shows one RF induction slave device as three tabs, control, history records and smart settings,
 * each a separate activity started with the same extras bundle. onCreate reads the launching
 * intent's extras, sets the title through initData, builds the tabs in initPage and can jump
 * straight to the history tab. On every tab change the listener reloads the device title and
 * restyles all three tab indicators: the settings tab gets a white background with gray-tinted
 * neighbours, the other two the panel background. onStart or onResume creates a static history
 * helper when supportNewHistory holds, and onPause saves its histories and drops it.
 */
package com.galmevo.rf.induction;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.HmBodyInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDevGroupInfo;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.RFDevStatu;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.DevUpgradeRunCheck;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.AirPlugListActivty;
import com.galmevo.airplug.AppAboutActivity;
import com.galmevo.airplug.AppAboutNewActivity;
import com.galmevo.airplug.BaseTabActivity;
import com.galmevo.airplug.PhoneSlaveListActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.WujiaListActivity;
import com.galmevo.airplug.smartsettings.InductionSmartSettingsActivity;

import java.util.ArrayList;
import java.util.List;

public class InductionTabActivity extends BaseTabActivity
{

	/**
	 * Public and static so that code outside this activity can reach the one helper; it is created
	 * in onStart or onResume only when supportNewHistory() holds, and cleared in onPause, so it may be null.
	 */
	public static InductionHistoryV3Helper sharedInductionHelper = null;

	/**
	 * Read from the "is_show_history" extra; when true, onCreate switches to tab index 1, the
	 * history tab, after the tabs are built.
	 */
	private boolean isShowHistory;
	/**
	 * Device handle from the "handle" extra, left at 0 when the intent has no extras; it drives
	 * every device lookup here and is passed to each tab and to the history helper.
	 */
	private int handle;
	private int devType;
	/**
	 * The launching intent's extras, shared with all three tab intents after onCreate adds handle,
	 * devType and sn; onCreate and initData use it without a null check, so the activity must be
	 * started with extras.
	 */
	private Bundle Extras;
	/**
	 * Id of the shown tab, which is that tab's title string; set in initPage and on each tab
	 * change.
	 */
	private String currentPage;

	private TabwidgetHolder tvTab1;
	private TabwidgetHolder tvTab2;
	private TabwidgetHolder tvTab3;

	/**
	 * Title color of unfocused tabs; fontFocusColor, opaque white, marks the focused title and the
	 * tab top lines.
	 */
	private int fontColor;
	private int fontFocusColor;
	/**
	 * Replaced in onCreate by 2dp converted to pixels for the current screen.
	 */
	private int imgPadding = 2;
	/**
	 * Reassigned by both initData and supportNewHistory, each from its own lookup by handle.
	 */
	private Obj obj;
	private int panelTabBgColor;
	private DevInfo devInfo = null;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		// These values are set before any TabwidgetHolder is built, because initHolderView reads
		// fontFocusColor and imgPadding.
		fontFocusColor = 0xFFFFFFFF;
		fontColor = getResources().getColor( R.color.trans_font_light );
		imgPadding = ScreenUtil.dp2px(this, 2.0f);
		panelTabBgColor = getResources().getColor(R.color.rf_tab_bg);
		super.onCreate( savedInstanceState );
		// Must run before initData and initPage, which both read handle and Extras.
		getExtraData();
		setContentView( R.layout.viewpager );

		setTitleVisibility( true );
		setTitle( getString( R.string.slave_rf_induction ) );
		initData();

		Extras.putInt( "handle", handle );
		// The cast assumes the handle resolves to a Slave; with no rfdev the tabs receive only the
		// handle, without devType or sn.
		if ( obj != null && ( ( Slave ) obj ).rfdev != null )
		{
			devType = ( ( Slave ) obj ).rfdev.dev_type;
			Extras.putInt( "devType", devType );
			Extras.putLong( "sn", obj.sn );
		}

		initPage();
		// initPage has already selected tab 0, so this switch goes through the tab change listener
		// and gives the history tab its focused styling.
		if ( isShowHistory )
		{
			tabHost.setCurrentTab( 1 );
		}
	}

	/**
	 * Holds the views of one inflated tab indicator; as an inner class it reads the enclosing
	 * activity's colors and padding.
	 */
	public class TabwidgetHolder
	{
		/**
		 * 每个下部显示项
		 */
		View content;
		/**
		 * 与下部显示项对应的图标
		 */
		ImageView img_line;
		/**
		 * 显示标题
		 */
		TextView tabwidget_title;
		/**
		 * 分割线
		 */
		View top_line;

		public void initHolderView( View view )
		{
			content = view;

			tabwidget_title = ( TextView ) view
					.findViewById( R.id.TextView_tabwidget_title );
			img_line = ( ImageView ) view
					.findViewById( R.id.ImageView_tabwidget_line );
			top_line = view.findViewById(R.id.View_tab_line);

			// Every top line starts white; setTabTopLineColor recolors all three when the selected
			// tab changes.
			top_line.setBackgroundColor(InductionTabActivity.this.fontFocusColor);
			img_line.setPadding( imgPadding, imgPadding, imgPadding, imgPadding );
		}
	}

	/**
	 * With no extras, handle stays 0 and isShowHistory stays false.
	 */
	private void getExtraData()
	{
		Extras = getIntent().getExtras();
		if ( Extras != null )
		{
			handle = Extras.getInt( "handle" );
			isShowHistory = Extras.getBoolean( "is_show_history", false );
		}
	}

	/**
	 * Offers a single device-info item, with the gate lock icon for door-lock devices and the
	 * induction icon otherwise; the listener identifies the tapped item by comparing its text with
	 * string resources, so labels and comparisons must share the same resources.
	 */
	@Deprecated
	private void initMoreMenu()
	{
		List<MoreMenuData> list = new ArrayList<MoreMenuData>();
		int imgSrc = R.drawable.img_rf_induction;

		// device type 2 is the gate lock
		if ( devType == RFDevStatu.D_T_DOOR_LOCK )
		{
			imgSrc = R.drawable.img_gate_lock;
		}

		list.add( new MoreMenuData( imgSrc, getString( R.string.dev_info_title ) ) );
		setMoreMenu( true, list, new CustomDialogInterface.OnClickListener()
		{
			@Override
			public void onClick( CustomDialogInterface dialog, int whichView,
					CharSequence text )
			{
				if ( text.equals( getString( R.string.sys_settings_about ) ) )
				{
					Intent intent = new Intent();
					intent.putExtra( "handle", handle );
					intent.putExtra( "is_v3_list", true );

					// The flag chooses which about-page activity opens; both receive the handle
					// and "is_v3_list".
					if ( ConfigUtils.is_new_app_about == true )
					{
						intent.setClass( InductionTabActivity.this,
								AppAboutNewActivity.class );
					}
					else
					{
						intent.setClass( InductionTabActivity.this,
								AppAboutActivity.class );
					}
					startActivity( intent );
				}
				else if ( text.equals( getString( R.string.dev_info_title ) ) )
				{
					if ( obj != null )
					{
						UIHelper.showSlaveInfoPage( InductionTabActivity.this,
								obj );
					}
				}
				else if ( text.equals( getString( R.string.sys_dev_reroot ) ) )
				{
					if ( devInfo != null && devInfo.is_online )
					{
						showRebootDialog( devInfo );
					}
					else
					{
						AlertToast.showAlert( InductionTabActivity.this,
								getString(R.string.sys_dev_offline) );
					}
				}
				else if ( text.equals( getString( R.string.more_menu_upgrade ) ) )
				{
					// The download callback goes to the group list's handler when groups are
					// supported, else to the phone or the plug list's handler depending on
					// isPhoneUser; the download then starts and this activity closes.
					if ( devInfo != null && devInfo.isUpgradeRead() )
					{
						if ( ConfigUtils.is_support_group )
						{
							devInfo.upInfo
									.setDownLoadCallbackHandler( WujiaListActivity.showUpgradeHandler );
						}
						else
						{
							if ( isPhoneUser )
							{
								devInfo.upInfo
										.setDownLoadCallbackHandler( PhoneSlaveListActivity.showUpgradeHandler );
							}
							else
							{
								devInfo.upInfo
										.setDownLoadCallbackHandler( AirPlugListActivty.showUpgradeHandler );
							}
						}

						devInfo.upInfo.download();
						finish();
						return;
					}
				}
			}
		} );
	}

	/**
	 * Each tab's id is its title string, and the listener compares tabId against those same
	 * strings, so ids and titles must stay equal.
	 */
	private void initPage()
	{

		currentPage = getString( R.string.gatelock_control );
		Intent controlIntent = new Intent( this,
				InductionControlActivity.class );
		controlIntent.putExtras( Extras );

		Intent historyIntent = new Intent( this,
				InductionHistoryV3Activity.class );
		historyIntent.putExtras( Extras );

		Intent setIntent = new Intent( this,
				InductionSmartSettingsActivity.class );
		setIntent.putExtras( Extras );

		// setup must come before addTab on this TabHost.
		tabHost.setup();

		View tab = LayoutInflater.from( this ).inflate( R.layout.tabwidget,
				null );
		tvTab1 = new TabwidgetHolder();
		tvTab1.initHolderView( tab );
		tvTab1.tabwidget_title.setText( getString( R.string.gatelock_control ) );
		tvTab1.img_line.setImageResource( R.drawable.rf_ds_tab_panel );

		tab = LayoutInflater.from( this ).inflate( R.layout.tabwidget, null );
		tvTab2 = new TabwidgetHolder();
		tvTab2.initHolderView( tab );
		tvTab2.tabwidget_title.setText( getString( R.string.gatelock_record ) );
		tvTab2.img_line.setImageResource( R.drawable.rf_ds_tab_his );

		tab = LayoutInflater.from( this ).inflate( R.layout.tabwidget, null );
		tvTab3 = new TabwidgetHolder();
		tvTab3.initHolderView( tab );
		tvTab3.tabwidget_title.setText( getString( R.string.tab_settings ) );
		tvTab3.img_line.setImageResource( R.drawable.rf_ds_tab_set );

		// All indicators are reset to unfocused first, then the control tab is styled as focused,
		// since it is the tab shown first.
		clearTabImgFilter();
		tvTab1.tabwidget_title.setTextColor( fontFocusColor );
		tvTab1.img_line.setImageResource( R.drawable.rf_ds_tab_panel_foc );

		tabHost.addTab( tabHost
				.newTabSpec( getString( R.string.gatelock_control ) )
				.setIndicator( tvTab1.content ).setContent( controlIntent ) );

		tabHost.addTab( tabHost
				.newTabSpec( getString( R.string.gatelock_record ) )
				.setIndicator( tvTab2.content ).setContent( historyIntent ) );

		tabHost.addTab( tabHost.newTabSpec( getString( R.string.tab_settings ) )
				.setIndicator( tvTab3.content ).setContent( setIntent ) );

		tabHost.setOnTabChangedListener( MyTabChangedListener );

		tabHost.setCurrentTab( 0 );
		// Every indicator gets the panel background that the control and history tabs use.
		setTabItemBackgroudColor(panelTabBgColor);
	}

	/**
	 * Removes the gray tint the settings branch applies and restores the unfocused icons and title
	 * color; callers then style the selected tab.
	 */
	private void clearTabImgFilter()
	{
		tvTab1.img_line.clearColorFilter();
		tvTab2.img_line.clearColorFilter();
		tvTab3.img_line.clearColorFilter();

		tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel);
		tvTab2.img_line.setImageResource(R.drawable.rf_ds_tab_his);
		tvTab3.img_line.setImageResource(R.drawable.rf_ds_tab_set);

		tvTab1.tabwidget_title.setTextColor( fontColor );
		tvTab2.tabwidget_title.setTextColor( fontColor );
		tvTab3.tabwidget_title.setTextColor( fontColor );
	}

	private void setTabItemBackgroudColor(int color ) {
		tvTab1.content.setBackgroundColor(color);
		tvTab2.content.setBackgroundColor(color);
		tvTab3.content.setBackgroundColor(color);

	}

	/**
	 * The null checks let this run even when holders or their top lines do not exist.
	 */
	private void setTabTopLineColor(int color ){
		if(tvTab1 != null && tvTab1.top_line != null){
			tvTab1.top_line.setBackgroundColor(color);
		}
		if(tvTab2 != null && tvTab2.top_line != null){
			tvTab2.top_line.setBackgroundColor(color);
		}
		if(tvTab3 != null && tvTab3.top_line != null){
			tvTab3.top_line.setBackgroundColor(color);
		}

	}

	private TabHost.OnTabChangeListener MyTabChangedListener = new TabHost.OnTabChangeListener()
	{

		@Override
		public void onTabChanged( String tabId )
		{
			// Only the control tab shows the back button; every other tab leaves this false.
			boolean showBackButton = false;
			int lineColor = fontFocusColor;

			currentPage = tabId;
			// Each change reloads the device and title, so a renamed device is reflected on
			// switching tabs.
			initData();
			clearTabImgFilter();
			cleranTitleButton();
			if ( getString( R.string.gatelock_control ).equals( tabId ) )
			{
				tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel_foc);
				tvTab1.tabwidget_title.setTextColor( fontFocusColor );

				setTabItemBackgroudColor(panelTabBgColor);
				showBackButton = true;
			}
			else if ( getString( R.string.gatelock_record ).equals( tabId ) )
			{
				tvTab2.img_line.setImageResource(R.drawable.rf_ds_tab_his_foc);
				tvTab2.tabwidget_title.setTextColor( fontFocusColor );

				setTabItemBackgroudColor(panelTabBgColor);
			}
			else if ( getString( R.string.tab_settings ).equals( tabId ) )
			{
				// Settings tab: white background, light black_10 top lines, and the other two tabs
				// show their focused icons tinted gray with gray titles.
				lineColor = getResources().getColor(R.color.black_10);
				setTabItemBackgroudColor(0xFFFFFFFF);
				tvTab3.img_line.setImageResource(R.drawable.rf_ds_tab_set_foc);
				tvTab3.tabwidget_title.setTextColor( main_color );

				tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel_foc);
				tvTab2.img_line.setImageResource(R.drawable.rf_ds_tab_his_foc);
				tvTab1.img_line.setColorFilter( main_gray_color );
				tvTab1.tabwidget_title.setTextColor( main_gray_color );
				tvTab2.img_line.setColorFilter( main_gray_color );
				tvTab2.tabwidget_title.setTextColor( main_gray_color );
			}

			setTabTopLineColor(lineColor);
			// The more menu is hidden whatever tab is chosen.
			setMoreMenuGone(true);

			setBackButtonVisibility( showBackButton );
		}
	};

	/**
	 * Title order: the group name when "is_group_ctrl" is set (group_id defaults to 0), else the
	 * slave's WuDev name, then getObjName as fallback; the title stays empty when no object is
	 * found.
	 */
	public void initData()
	{
		obj = UserManager.getObjByHandle( handle, isPhoneUser );
		String title = "";
		if ( obj != null )
		{
			if ( Extras.getBoolean( "is_group_ctrl", false ) )
			{
				byte groupid = Extras.getByte( "group_id", ( byte ) 0 );
				RFDevGroupInfo info = RFDevGwInfo.getRFGroupInfoByDev(
						obj.dev_info, groupid );
				if ( info != null && ! TextUtils.isEmpty( info.name ) )
				{
					title = info.name;
				}
			}
			else if ( obj instanceof Slave )
			{
				title = WuDev.getWuDevName( ( ( Slave ) obj ) );
			}

			if ( TextUtils.isEmpty( title ) )
			{
				title = obj.getObjName();
			}
		}
		setTitle( title );
	}

	/**
	 * Acts only when the device has an upgrade ready and its sn is not yet recorded; recording the
	 * sn first makes restoreMoreMenu run once per device while DevUpgradeRunCheck keeps it.
	 */
	@Override
	public void onClickImageMore()
	{
		DevInfo checkdev = MyUtils.getDevByHandle( handle, isPhoneUser );

		if ( checkdev != null && checkdev.isUpgradeRead()
				&& ! DevUpgradeRunCheck.getInstance().findCheckedDev( checkdev.sn ) )
		{
			DevUpgradeRunCheck.getInstance().addCheckedDev(checkdev.sn);
			restoreMoreMenu();
		}
	}

	/**
	 * The dialog is given the device handle and its serial number formatted for display.
	 */
	private void showRebootDialog(final DevInfo info )
	{
		CustomSlidDialog.msgDevRebootDialog( this, info.handle,
				MyUtils.formatSnShow( info.sn ) ).show();
	}

	/**
	 * Replaces obj with the slave lookup as a side effect; server history or macbee v20 support
	 * returns true before the HmBodyInfo flag is checked, so that flag matters only when both are
	 * false.
	 */
	private boolean supportNewHistory()
	{
		obj = MyUtils.getSlaveBySlaveHandle( handle, isPhoneUser );
		if ( obj != null && obj instanceof Slave )
		{
			Slave sl = ( Slave ) obj;
			if ( sl.supportHisFromServer() == true )
			{
				return true;
			}

			if ( sl.rfdev != null && sl.rfdev.is_support_macbee_v20 == true )
			{
				return true;
			}

			if ( sl.rfdev != null && sl.rfdev.dev_priv_data instanceof HmBodyInfo )
			{
				return ( ( HmBodyInfo ) sl.rfdev.dev_priv_data ).is_support_new_history;
			}
		}

		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Clears pending counts and saves all histories before the helper is dropped. onResume
		// builds a fresh one.
		if (sharedInductionHelper != null) {
			sharedInductionHelper.clearRemainCount();
			sharedInductionHelper.saveAllHistories();
			sharedInductionHelper = null;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		if(supportNewHistory() == true) {
			// Built on every start when supported; onPause normally cleared the previous one.
			sharedInductionHelper = new InductionHistoryV3Helper(this, handle);
		}
	}

	@Override
	protected void onResume() {
		// Before super.onResume, which resumes the tab pages that use the helper.
		if (sharedInductionHelper == null && supportNewHistory() == true) {
			sharedInductionHelper = new InductionHistoryV3Helper(this, handle);
		}

		super.onResume();
	}
}
