/*
 * Hosts an RF water sensor's three tabs: control panel, history and settings, each a child
 * activity started from an Intent built from the same extras bundle. onCreate reads the device
 * handle and a show-history flag, looks up the device object, adds its dev type and serial to the
 * bundle, then initPage builds the tabs. The tab change listener restyles every indicator and
 * refreshes the title on each switch. onStart registers the history helper with a callback that
 * reads the device's new-history flag, and onPause flushes the history records kept for the
 * handle.
 */
package com.galmevo.rf.watersensor;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixnezo.clib.CommDetector;
import com.ixnezo.clib.CommDetectorStat;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.CommHistoryUtils;
import com.ixnezo.utils.DevUpgradeRunCheck;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.BaseTabActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.smartsettings.AlarmSlaveSmartSettingsActivity;
import com.galmevo.history.HistoryRecordAgent;

import java.util.ArrayList;
import java.util.List;

public class WaterSensorTab extends BaseTabActivity {
	private TabwidgetHolder tvTab1, tvTab2, tvTab3;
	/**
	 * Tag of the selected tab; tags are the localized tab titles, set by the change listener.
	 */
	private String currentPage;
	/**
	 * Intent extras, enriched in onCreate with devType and sn before initPage hands them to all
	 * three child intents.
	 */
	private Bundle Extras;
	/**
	 * Device handle used for object lookup and as the key for history records; stays 0 when the
	 * intent has no extras.
	 */
	private int handle;
	private int devType;
	private Obj obj;
	private boolean isShowHistory;
	private int fontFocusColor;
	private int fontColor;
	private int panelTabBgColor;
	/**
	 * Replaced in onCreate by 2dp in pixels; this must happen before initPage, because
	 * initHolderView reads it.
	 */
	private int imgPadding = 2;

	/**
	 * Views of one inflated tab indicator; as an inner class it reads the activity's
	 * fontFocusColor and imgPadding when initHolderView runs.
	 */
	public class TabwidgetHolder {
		View content;
		ImageView img_line;
		TextView tabwidget_title;
		View top_line;

		public void initHolderView(View v) {
			content = v;
			tabwidget_title = (TextView) v
					.findViewById(R.id.TextView_tabwidget_title);
			img_line = (ImageView) v
					.findViewById(R.id.ImageView_tabwidget_line);
			top_line = v.findViewById(R.id.View_tab_line);
			top_line.setBackgroundColor(fontFocusColor);
			img_line.setPadding(imgPadding, imgPadding, imgPadding, imgPadding);
		}
	}
	/**
	 * The tag passed in is a localized title, so it is matched against the same getString values
	 * given to newTabSpec.
	 */
	private TabHost.OnTabChangeListener MyTabChangedListener = new TabHost.OnTabChangeListener() {
		public void onTabChanged(String arg0) {
			boolean isShowBackButton = false;
			int tabTopLineColor = fontFocusColor;
			currentPage = arg0;
			initData();
			// Every tab is reset to its unfocused look first, so only the selected tab is
			// highlighted below.
			clearTabImgFilter();
			cleranTitleButton();
			if (getString(R.string.gatelock_control).equals(arg0)) {
				tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel_foc);
				tvTab1.tabwidget_title.setTextColor(fontFocusColor);
				isShowBackButton = true;
				setTabItemBackgroudColor(panelTabBgColor);
			} else if (getString(R.string.gatelock_record).equals(arg0)) {
				tvTab2.img_line.setImageResource(R.drawable.rf_ds_tab_his_foc);
				tvTab2.tabwidget_title.setTextColor(fontFocusColor);
				setTabItemBackgroudColor(panelTabBgColor);
			} else if (getString(R.string.tab_settings).equals(arg0)) {
				tvTab3.img_line.setImageResource(R.drawable.rf_ds_tab_set_foc);
				tvTab3.tabwidget_title.setTextColor(main_color);
				tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel_foc);
				tvTab2.img_line.setImageResource(R.drawable.rf_ds_tab_his_foc);
				tvTab1.img_line.setColorFilter(main_gray_color);
				tvTab1.tabwidget_title.setTextColor(main_gray_color);
				tvTab2.img_line.setColorFilter(main_gray_color);
				tvTab2.tabwidget_title.setTextColor(main_gray_color);
				setTabItemBackgroudColor(Color.WHITE);
				tabTopLineColor = getResources().getColor(R.color.black_10);
			}
			// White top line by default; only the settings branch changes it.
			setTabTopLineColor(tabTopLineColor);
			setMoreMenuGone(true);
			setBackButtonVisibility(isShowBackButton);
		}
	};

	/**
	 * The color filters must be cleared here, or the grey tint from the settings tab would stay
	 * after switching to another tab.
	 */
	private void clearTabImgFilter() {
		tvTab1.img_line.clearColorFilter();
		tvTab2.img_line.clearColorFilter();
		tvTab3.img_line.clearColorFilter();
		tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel);
		tvTab2.img_line.setImageResource(R.drawable.rf_ds_tab_his);
		tvTab3.img_line.setImageResource(R.drawable.rf_ds_tab_set);
		tvTab1.tabwidget_title.setTextColor(fontColor);
		tvTab2.tabwidget_title.setTextColor(fontColor);
		tvTab3.tabwidget_title.setTextColor(fontColor);
	}

	/**
	 * With no extras, handle and isShowHistory keep their defaults of 0 and false.
	 */
	private void getExtraData() {
		Extras = getIntent().getExtras();
		if(Extras != null) {
			handle = Extras.getInt("handle");
			isShowHistory = Extras.getBoolean("is_show_history", false);
		}
	}

	/**
	 * Builds a one-entry more menu whose entry opens the slave info page, but only when obj has
	 * been resolved.
	 */
	@Deprecated
	private void initMoreMenu() {
		List<MoreMenuData> moreMenus = new ArrayList<MoreMenuData>();
		MoreMenuData moreMenuData = new MoreMenuData(R.drawable.img_rf_water_sensor,
				getString(R.string.dev_info_title));
		moreMenus.add(moreMenuData);
		setMoreMenu(true,moreMenus, new CustomDialogInterface.OnClickListener() {
			@Override
			public void onClick(CustomDialogInterface dialog, int which,
					CharSequence name) {
				if (name.equals(getString(R.string.dev_info_title)) && obj != null) {
					UIHelper.showSlaveInfoPage(WaterSensorTab.this, obj);
				}
			}
		});
	}

	/**
	 * tabHost.setup() must run before addTab. Tab 1 is styled as focused by hand, because the
	 * change listener is attached only after the tabs are added.
	 */
	private void initPage() {
		currentPage = getString(R.string.gatelock_control);
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		Intent intent1 = new Intent(this, WaterSensorPanelActivity.class);
		intent1.putExtras(Extras);
		Intent intent2 = new Intent(this, WaterSensorHistoryActivity.class);
		intent2.putExtras(Extras);
		Intent intent3 = new Intent(this, AlarmSlaveSmartSettingsActivity.class);
		intent3.putExtras(Extras);

		tabHost.setup();
		View viewTab1 = layoutInflater.inflate(R.layout.tabwidget, null);
		tvTab1 = new TabwidgetHolder();
		tvTab1.initHolderView(viewTab1);
		tvTab1.tabwidget_title.setText(getString(R.string.gatelock_control));
		tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel);

		View viewTab2 = layoutInflater.inflate(R.layout.tabwidget, null);
		tvTab2 = new TabwidgetHolder();
		tvTab2.initHolderView(viewTab2);
		tvTab2.tabwidget_title.setText(getString(R.string.gatelock_record));
		tvTab2.img_line.setImageResource(R.drawable.rf_ds_tab_his);

		View viewTab3 = layoutInflater.inflate(R.layout.tabwidget, null);
		tvTab3 = new TabwidgetHolder();
		tvTab3.initHolderView(viewTab3);
		tvTab3.tabwidget_title.setText(getString(R.string.tab_settings));
		tvTab3.img_line.setImageResource(R.drawable.rf_ds_tab_set);

		// Puts all three titles in fontColor before tab 1 is recolored as focused.
		clearTabImgFilter();
		tvTab1.tabwidget_title.setTextColor(fontFocusColor);
		tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel_foc);

		tabHost.addTab(tabHost.newTabSpec(getString(R.string.gatelock_control))
				.setIndicator(viewTab1).setContent(intent1));
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.gatelock_record))
				.setIndicator(viewTab2).setContent(intent2));
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.tab_settings))
				.setIndicator(viewTab3).setContent(intent3));
		tabHost.setOnTabChangedListener(MyTabChangedListener);
		tabHost.setCurrentTab(0);
		setTabItemBackgroudColor(panelTabBgColor);
	}

	/**
	 * Walks obj, Slave, rfdev, dev_priv_data as CommDetector, then its stat; a missing link at any
	 * step returns false. It also refreshes the obj field as a side effect.
	 */
	private boolean isSupportNewHistory() {
		obj = UserManager.getObjByHandle(handle, isPhoneUser);
		if (obj == null || obj.dev_info == null || !(obj instanceof Slave)) {
			return false;
		}
		Slave slave = (Slave) obj;
		if (slave == null || slave.rfdev == null || slave.rfdev.dev_priv_data == null) {
			return false;
		}
		CommDetector commDetector = (CommDetector) slave.rfdev.dev_priv_data;
		CommDetectorStat commDetectorStat = commDetector.stat;
		if (commDetectorStat == null) {
			return false;
		}
		return commDetectorStat.is_support_new_history;
	}

	/**
	 * 是否为合法的历史记录模式
	 * @param rfCommHistoryItem 历史记录
	 * @return true 合法的历史记录模式; false 非法的历史记录模式
	 */
	public static boolean isValidHisInfo(RfCommHistoryItem rfCommHistoryItem) {
		// Types 0, 1 and 3 count as valid; for example type 2 returns false.
		boolean ret = false;
		switch (rfCommHistoryItem.type) {
			case 0:
			case 1:
			case 3:
				ret = true;
				break;
			default:
				break;
		}
		return ret;
	}

	/**
	 * 是否为合法的历史记录模式
	 * @param commHistory 历史记录
	 * @return true 合法的历史记录模式; false 非法的历史记录模式
	 */
	public static boolean isValidHisInfo(CommHistoryUtils.CommHistory commHistory) {
		// Unlike the overload above, info_type 0, 1 and 2 are valid, and 3 is not.
		boolean ret = false;
		switch (commHistory.info_type) {
			case 0:
			case 1:
			case 2:
				ret = true;
				break;
			default:
				break;
		}
		return ret;
	}

	@Override
	public void onClickImageMore() {
		// Runs restoreMoreMenu only when the device has its upgrade-read flag set and its serial
		// is not yet recorded. Recording the serial first keeps this to one run per serial while
		// that record lasts.
		DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser);
		if(dev != null && dev.isUpgradeRead() && !DevUpgradeRunCheck.getInstance().findCheckedDev(dev.sn)){
			DevUpgradeRunCheck.getInstance().addCheckedDev(dev.sn);
			restoreMoreMenu();
		}
	}

	/**
	 * Runs from onCreate and on every tab change, so the title follows the device's current name;
	 * obj is cast to Slave for the name lookup.
	 */
	public void initData() {
		obj = UserManager.getObjByHandle(handle, isPhoneUser);
		setTitle(WuDev.getWuDevName((Slave)obj));

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// These colors must be set before initPage and the listener read them.
		fontFocusColor = Color.WHITE;
		fontColor = getResources().getColor(R.color.trans_font_light);
		imgPadding = ScreenUtil.dp2px(this, 2);
		panelTabBgColor = getResources().getColor(R.color.rf_tab_bg);
		super.onCreate(savedInstanceState);
		getExtraData();
		setContentView(R.layout.viewpager);
		setTitleVisibility(true);
		initData();
		// Writes the handle back so the bundle for the child tabs carries the key even if it was
		// absent.
		Extras.putInt("handle", handle);
		// devType and sn are added only when obj exists and has an rfdev; otherwise the child tabs
		// get neither.
		if (obj != null && ((Slave)obj).rfdev != null) {
			devType = ((Slave)obj).rfdev.dev_type;
			Extras.putInt("devType", devType);
		    Extras.putLong("sn", obj.sn);
		}
		initPage();
		// Switches to the history tab (index 1). Because the listener is already attached, this
		// also applies the history tab's styling.
		if (isShowHistory) {
			tabHost.setCurrentTab(1);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clears the remaining count for the handle first, then saves all histories for it.
		HistoryRecordAgent.getInstance().clearRemainCount(handle,true);
		HistoryRecordAgent.getInstance().saveAllHistories(handle);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (currentPage != null
				&& getString(R.string.gatelock_control).equals(currentPage)) {
		}
		// The callback ignores the version argument and answers from the device's current stat
		// flag.
		HistoryRecordAgent.getInstance().checkInitHistoryHelper(handle, new HistoryRecordAgent.OnSupportV1Listener() {
			@Override
			public boolean isSupport(int version) {
				return isSupportNewHistory();
			}
		});

	}

	/**
	 * The argument is a color value passed to setBackgroundColor; all three indicators get the
	 * same strip color.
	 */
	private void setTabItemBackgroudColor(int resId) {
		tvTab1.content.setBackgroundColor(resId);
		tvTab2.content.setBackgroundColor(resId);
		tvTab3.content.setBackgroundColor(resId);
	}

	/**
	 * The null checks let this run even before the holders are built.
	 */
	private void setTabTopLineColor(int color){
		if(tvTab1!=null && tvTab1.top_line!=null){
			tvTab1.top_line.setBackgroundColor(color);
		}
		if(tvTab2!=null && tvTab2.top_line!=null){
			tvTab2.top_line.setBackgroundColor(color);
		}
		if(tvTab3!=null && tvTab3.top_line!=null){
			tvTab3.top_line.setBackgroundColor(color);
		}
	}
}
