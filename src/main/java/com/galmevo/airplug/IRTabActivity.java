/*
 * Hosts three tabs (equipment, scene and area), each backed by its own activity that receives this
 * screen's extras, including the device handle and a flag that hides its title. The tab change
 * listener underlines and colors the chosen tab's indicator and dims the other two. The title bar
 * gets a more menu whose items open device info, settings, reboot or about, or leave the screen.
 * It also gets an add button whose target depends on the current tab tag. Equipment, area and
 * scene limits come from ConfigUtils.getCLibInfo().limit and are checked only when that object is
 * present.
 */
package com.galmevo.airplug;

import com.galmevo.eplug.DevInfoActivity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixnezo.clib.Area;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.SlaveStatInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialogInterface;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class IRTabActivity extends BaseTabActivity {
	/**
	 * Extras shared by all three tab intents; never null once onCreate has run.
	 */
	Bundle Extras;
	/**
	 * Device handle from the launching intent; stays 0 when no extras arrive.
	 */
	int handle;

	/**
	 * Snapshot taken once in onCreate and used for the menu title and reboot. The add button and
	 * the device info item look the device up again on each tap.
	 */
	DevInfo dev;

	private TabwidgetHolder tvTab1;
	private TabwidgetHolder tvTab2;
	private TabwidgetHolder tvTab3;

	/**
	 * Tabs are tagged with the same localized strings compared here, so each tag matches exactly
	 * one branch. The selected tab gets a visible underline and main_color text; the other two get
	 * hidden underlines and background color.
	 */
	private TabHost.OnTabChangeListener MyTabChangedListener = new TabHost.OnTabChangeListener() {
		@Override
		public void onTabChanged(String tabTag) {
			if (getString(R.string.tab_equipment).equals(tabTag)) {
				tvTab1.img_line.setVisibility(View.VISIBLE);
				colorUtils.SetTextColor(tvTab1.tabwidget_title, R.color.main_color);
				tvTab2.img_line.setVisibility(View.GONE);
				colorUtils.SetTextColor(tvTab2.tabwidget_title, R.color.background);
				tvTab3.img_line.setVisibility(View.GONE);
				colorUtils.SetTextColor(tvTab3.tabwidget_title, R.color.background);
			} else if (getString(R.string.tab_scene).equals(tabTag)) {
				tvTab1.img_line.setVisibility(View.GONE);
				colorUtils.SetTextColor(tvTab1.tabwidget_title, R.color.background);
				tvTab2.img_line.setVisibility(View.VISIBLE);
				colorUtils.SetTextColor(tvTab2.tabwidget_title, R.color.main_color);
				tvTab3.img_line.setVisibility(View.GONE);
				colorUtils.SetTextColor(tvTab3.tabwidget_title, R.color.background);
			} else if (getString(R.string.tab_area).equals(tabTag)) {
				tvTab1.img_line.setVisibility(View.GONE);
				colorUtils.SetTextColor(tvTab1.tabwidget_title, R.color.background);
				tvTab2.img_line.setVisibility(View.GONE);
				colorUtils.SetTextColor(tvTab2.tabwidget_title, R.color.background);
				tvTab3.img_line.setVisibility(View.VISIBLE);
				colorUtils.SetTextColor(tvTab3.tabwidget_title, R.color.main_color);
			}
		}
	};

	private void initPage() {
		// Each tab's content is a full activity started from an intent carrying the shared extras,
		// so ShowTitle must already be in Extras before this method runs.
		Intent intent1 = new Intent(this, EquipmentListActivity.class);
		intent1.putExtras(Extras);
		Intent intent2 = new Intent(this, SceneListActivity.class);
		intent2.putExtras(Extras);
		Intent intent3 = new Intent(this, AreaActivity.class);
		intent3.putExtras(Extras);
		// TabHost needs setup before any tab is added.
		tabHost.setup();
		// Indicators are inflated without a parent, which is why the class suppresses the
		// InflateParams lint check.
		View tabview_one = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		tvTab1 = new TabwidgetHolder();
		tvTab1.initTabwidgetHolder(tabview_one);
		tvTab1.tabwidget_title.setText(getString(R.string.tab_equipment));
		// Only the first tab starts highlighted, matching setCurrentTab(0) below.
		tvTab1.img_line.setVisibility(View.VISIBLE);
		colorUtils.SetTextColor(tvTab1.tabwidget_title, R.color.main_color);
		View tabview_two = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		tvTab2 = new TabwidgetHolder();
		tvTab2.initTabwidgetHolder(tabview_two);
		tvTab2.tabwidget_title.setText(getString(R.string.tab_scene));
		tvTab2.img_line.setVisibility(View.GONE);
		View tabview_three = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		tvTab3 = new TabwidgetHolder();
		tvTab3.initTabwidgetHolder(tabview_three);
		tvTab3.tabwidget_title.setText(getString(R.string.tab_area));
		tvTab3.img_line.setVisibility(View.GONE);
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.tab_equipment))
				.setIndicator(tabview_one).setContent(intent1));
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.tab_scene))
				.setIndicator(tabview_two).setContent(intent2));
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.tab_area))
				.setIndicator(tabview_three).setContent(intent3));

		// The listener is attached only after all three tabs have been added.
		tabHost.setOnTabChangedListener(MyTabChangedListener);
		tabHost.setCurrentTab(0); 
	}

	/**
	 * Holds the title text and underline image of one inflated indicator; if the view is null,
	 * both stay null.
	 */
	public class TabwidgetHolder {
		TextView tabwidget_title;
		ImageView img_line;

		public void initTabwidgetHolder(View view) {
			if (view != null) {
				tabwidget_title = (TextView) view
						.findViewById(R.id.TextView_tabwidget_title);
				img_line = (ImageView) view
						.findViewById(R.id.ImageView_tabwidget_line);
			}
		}
	}

	private void initTitle() {
		List<MoreMenuData> list = new ArrayList<MoreMenuData>();
		String titleControlCenter = getString(R.string.control_center);
		// The first menu label falls back to the control center text and is replaced by a sub-type
		// title when the device was found. Because this label varies, the click handler matches it
		// with is_gateway_title instead of a fixed string.
		String titleFun = titleControlCenter;
		if (dev != null) {
		    titleFun = SlaveStatInfo.getDevInfoTitle(this, dev.sub_type);
		}
		list.add(new MoreMenuData(R.drawable.fun_dev_control_center, titleFun));
		list.add(new MoreMenuData(R.drawable.fun_set_color, getString(R.string.system_settings)));
		list.add(new MoreMenuData(R.drawable.sys_reboot, getString(R.string.sys_dev_reroot)));
		list.add(new MoreMenuData(R.drawable.sys_us, getString(R.string.sys_settings_about)));
		UserInfo userinfo = CLib.UserLookup(handle);
		// Phone users get a return item that sets BaseActivity.showBindTip and finishes this
		// screen; other users get an exit item that opens the account switcher.
		if (userinfo != null && userinfo.is_phone_user) 
		{
			list.add(new MoreMenuData(R.drawable.set_logout, getString(R.string.phone_main_title)));
		}
		else{
			list.add(new MoreMenuData(R.drawable.set_logout, getString(R.string.phone_more_exit)));
		}
		setMoreMenu(true, list, new CustomDialogInterface.OnClickListener() {
			@Override
			public void onClick(CustomDialogInterface dialog, int p,
					CharSequence itemName) {
				if (SlaveStatInfo.is_gateway_title(IRTabActivity.this, itemName)) {
					DevInfo devInfo = CLib.DevLookup(handle);
					if (devInfo != null) {
						Slave slave = null;
						if (devInfo.objs != null)
							slave = (Slave) devInfo.objs[devInfo.idx_slave];
						if (slave != null && slave.status == 2) {
							Intent intent = new Intent(IRTabActivity.this, DevInfoActivity.class);
							intent.putExtra("slave_handle", slave.handle);
							intent.putExtra("slave_sn", slave.sn);
							intent.putExtra("slave_name", slave.name);
							intent.putExtra("slave_type", slave.dev_type);
							startActivity(intent);
						}else{
							AlertToast.showAlert(IRTabActivity.this, getString(R.string.sys_dev_offline));
						}
					}
				} else if (itemName.equals(getString(R.string.sys_settings_about))) {
					Intent intapp = new Intent();
					intapp.putExtra("handle", handle);
				    // ConfigUtils.is_new_app_about decides which about screen opens; both screens
				    // get the handle.
				    if(ConfigUtils.is_new_app_about)
				    {
				         intapp.setClass(IRTabActivity.this, AppAboutNewActivity.class);
				    }
				    else
				    {
				        intapp.setClass(IRTabActivity.this, AppAboutActivity.class);
				    }
					startActivity(intapp);
				} else if (itemName.equals(getString(R.string.system_settings))) {
					Intent intent = new Intent(IRTabActivity.this, SystemSettingsActivity.class);
					intent.putExtra("handle", handle);
					startActivity(intent);
				} else if (itemName.equals(getString(R.string.sys_dev_reroot))) {
					// Reboot needs checkLoginType to pass and the slave's sn to equal the device's
					// sn, and the tap does nothing if either fails or the device or slave is
					// missing. An offline slave gets a toast instead of the dialog.
					if (DevInfo.checkLoginType(handle, IRTabActivity.this, getBaseContext())) {
						if (dev != null && dev.objs != null) {
							Slave slave = (Slave) dev.objs[dev.idx_slave];
							if (slave != null) {
								if (slave.sn == dev.sn) {
									if (slave.status == 2) {
										showRebootDialog(slave);
									}else{
										AlertToast.showAlert(IRTabActivity.this, getString(R.string.sys_dev_offline));
									}
								}
							}
						}
					}
				} else if (itemName.equals(getString(R.string.phone_more_exit))) { // 注销帐号
					// The account switcher opens even without user info, in which case it gets no
					// handle or username extras; this screen finishes afterwards.
					Intent userIntent = new Intent(IRTabActivity.this, SwitchAccountActivity.class);
					UserInfo userinfo = CLib.UserLookup(handle);
					if (userinfo != null) {
						userIntent.putExtra("handle", handle);
						userIntent.putExtra("username", userinfo.username);
					}
					startActivity(userIntent);
					finish();
				}else if(itemName.equals(getString(R.string.phone_main_title)))
				{
					BaseActivity.showBindTip=true;
					finish();
				}
				
			}
		});

		addTitleButton(R.drawable.com_title_add, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (DevInfo.checkLoginType(handle, IRTabActivity.this, getBaseContext())) {
					// The current tab tag decides what gets added; a device that is not found or
					// is offline stops here with a toast.
					String tab = tabHost.getCurrentTabTag(); // 获得当前的TAB,并且根据标签跳转到不同的页面
					DevInfo devInfo = CLib.DevLookup(handle);
					if (devInfo == null) {
						AlertToast.showAlert(IRTabActivity.this, getString(R.string.common_err_getdata));
					}else{
						if (!devInfo.is_online) {
							AlertToast.showAlert(IRTabActivity.this, getString(R.string.sys_dev_offline));
						}else{
							if (getString(R.string.tab_equipment).equals(tab)) {
								// For example, with max_equipment 20 and num_equipment 20 the
								// limit toast shows; at 19 the IR equipment list opens, provided
								// has_ir is set.
								if (ConfigUtils.getCLibInfo() != null && ConfigUtils.getCLibInfo().limit != null &&	devInfo.num_equipment >= ConfigUtils.getCLibInfo().limit.max_equipment) {
									AlertToast.showAlert(IRTabActivity.this, getString(R.string.equip_over_max));
								}else{
									if (devInfo.has_ir) {
										Intent intent = new Intent(IRTabActivity.this, EquipSupportListActivity.class);
										intent.putExtra("handle", handle);
										startActivity(intent);
									}else{
										AlertToast.showAlert(IRTabActivity.this, getString(R.string.equip_no_support_add));
									}
								}
							} else if (getString(R.string.tab_area).equals(tab)) {
								Area[] areas = devInfo.areas;
								// A null areas array skips the limit check and falls through to
								// the has_area test.
								if (ConfigUtils.getCLibInfo() != null && ConfigUtils.getCLibInfo().limit != null &&
										areas != null && areas.length >= ConfigUtils.getCLibInfo().limit.max_area) {
									AlertToast.showAlert(IRTabActivity.this, getString(R.string.area_full));
								} else {
									if (devInfo.has_area) {
										Intent intent = new Intent(IRTabActivity.this, AreaEditActivity.class);
										Bundle bundle = new Bundle();
										// AreaEditActivity receives the handle under the key
										// user_handle, not handle.
										bundle.putInt("user_handle", handle);
										intent.putExtras(bundle);
										startActivity(intent);
									}else{
										AlertToast.showAlert(IRTabActivity.this, getString(R.string.area_not_supprt));
									}
								}
							} else if (getString(R.string.tab_scene).equals(tab)) {
								// As with areas, a null scenes array skips the limit;
								// SceneEditActivity gets the handle together with scene_action 1.
								if ((ConfigUtils != null && ConfigUtils.getCLibInfo() != null &&
										ConfigUtils.getCLibInfo().limit != null) &&
										(devInfo.scenes != null && devInfo.scenes.length >=
										ConfigUtils.getCLibInfo().limit.max_scene)) {
									AlertToast.showAlert(IRTabActivity.this, getString(R.string.scene_over_max));
								} else {
									if (devInfo.has_scene) {
										Intent intent = new Intent(IRTabActivity.this, SceneEditActivity.class);
										Bundle bundle = new Bundle();
										bundle.putInt("handle", handle);
										bundle.putInt("scene_action", 1);
										intent.putExtras(bundle);
										startActivity(intent);
									} else {
										AlertToast.showAlert(IRTabActivity.this, getString(R.string.scene_not_supprt));
									}
								}
							} 
						}
					}
				}
			}
		});
		setTitle(getString(R.string.app_name));
	}
	
	private void showRebootDialog(Slave slave){
		// The dialog is given the slave handle and its sn formatted for display.
		CustomSlidDialog.msgDevRebootDialog(this, slave.handle, MyUtils.formatSnShow(slave.sn)).show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewpager);

		// A missing bundle is replaced so the later putBoolean and putExtras calls have a target;
		// in that case handle is not read and stays 0.
		Extras = getIntent().getExtras();
		if (Extras == null) {
			Extras = new Bundle();
		}else{
			handle = Extras.getInt("handle", 0);
		}
		// Set before initPage builds the tab intents, so each tab activity sees ShowTitle as
		// false.
		Extras.putBoolean("ShowTitle", false);

		// Looked up before initTitle, which needs dev to choose the first menu label.
		dev = CLib.DevLookup(handle);

		initTitle();
		initPage();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
}
