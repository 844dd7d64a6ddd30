/*
 * Hosts a three-tab screen (control, history, settings) for one sensor device, identified by an
 * integer handle from the launching intent. onCreate reads the extras and resolves the device
 * object through UserManager. It writes devType and sn into the shared Extras bundle, then builds
 * the tabs, and each tab's child activity receives that bundle. The tab-change listener re-reads
 * the device data and restyles indicators, icons and the back button for the selected tab. onStart
 * and onPause drive HistoryRecordAgent for the same handle, first preparing its helper and later
 * saving the histories.
 */
package com.galmevo.rf.sc;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixnezo.clib.CommDetector;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDevStatu;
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
import com.galmevo.airplug.smartsettings.SensorSmartSettingsActivity;
import com.galmevo.history.HistoryRecordAgent;

import java.util.ArrayList;
import java.util.List;

public class SensorTab extends BaseTabActivity {

	/**
	 * Focus colour for tab titles and top lines. onCreate sets it to white before any tab view
	 * exists.
	 */
	private int fontFocusColor;
	private int fontColor;
	private TabwidgetHolder tvTab1, tvTab2, tvTab3;
	/**
	 * Bundle from the launching intent. initData writes devType and sn into it, and initPage
	 * attaches it to every tab intent, so initData has to run before initPage.
	 */
	private Bundle	Extras;
	/**
	 * Device handle from the "handle" extra. It stays 0 when the intent carried no extras.
	 */
	private int handle;
	private Obj		obj;
	@SuppressWarnings("unused")
	private int devType;
	private boolean isShowHistory;
	/**
	 * Tag of the selected tab, equal to the localised title string used as the tab spec tag.
	 */
	private String currentPage;
	private int panelTabBgColor;
	/**
	 * The default of 2 is replaced in onCreate by 2 dp converted to pixels through ScreenUtil.
	 */
	private int imgPadding = 2;
	
	/**
	 * Returns all three tabs to the unfocused state by removing tints, restoring the normal icons
	 * and resetting the title colour. The change listener then highlights only the selected tab.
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

	private void getExtraData() {
		Extras = getIntent().getExtras();
		if (Extras != null) {
			handle = Extras.getInt("handle");
			// Defaults to false, so the screen opens on the control tab unless the caller asks for
			// history.
			isShowHistory = Extras.getBoolean("is_show_history", false);
		}
    }
	
	@Deprecated
	private void initMoreMenu() {
		List<MoreMenuData> menuList = new ArrayList<MoreMenuData>();
		int resId = R.drawable.yt_dev_info;
		if(RFDevStatu.D_T_HMCO == devType) {
			resId = R.drawable.img_rf_co_sensor;
		} else if (RFDevStatu.D_T_HMYW == devType) {
			resId = R.drawable.img_rf_smoke_sensor;
		} else if (RFDevStatu.D_T_GAS == devType) {
			resId = R.drawable.rf_gas;
		} else if (RFDevStatu.D_T_HMQJ == devType) {
			resId = R.drawable.img_rf_sos_sensor;
		}
		
		menuList.add(new MoreMenuData(resId, getString(R.string.dev_info_title)));
		setMoreMenu(true, menuList, new CustomDialogInterface.OnClickListener() {
			
			@Override
			public void onClick(CustomDialogInterface cdi, int position, CharSequence con) {
				if (con.equals(getString(R.string.dev_info_title)) && obj!=null) {
					//设备信息
					UIHelper.showSlaveInfoPage(SensorTab.this, obj);
				}
			}
		});
	}
	
	/**
	 * Tab ids are localised title strings, so each branch matches by comparing tabId with
	 * getString of the same resource initPage used as the tag. Only the control tab shows the back
	 * button. The settings tab gets a white background, grey-tinted focused icons on the other two
	 * tabs and a black_10 top line. The other tabs keep the panel colour and the focus colour.
	 */
	private TabHost.OnTabChangeListener MyTabChangedListener = new TabHost.OnTabChangeListener(){
		@Override
		public void onTabChanged(String tabId) {
			boolean isShowBack = false;
			int topLineColor = fontFocusColor;
			currentPage = tabId;
			// Runs on every switch, refreshing the title and rewriting devType and sn in Extras.
			initData();
			clearTabImgFilter();
			cleranTitleButton();
			if(getString(R.string.gatelock_control).equals(tabId)){
				tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel_foc);
				tvTab1.tabwidget_title.setTextColor(fontFocusColor);
				//设置 tab 背景色
				setTabItemBackgroudColor(panelTabBgColor);
				
				isShowBack = true;
			} else if(getString(R.string.gatelock_record).equals(tabId)){
				tvTab2.img_line.setImageResource(R.drawable.rf_ds_tab_his_foc);
				tvTab2.tabwidget_title.setTextColor(fontFocusColor);
				//设置 tab 背景色
				setTabItemBackgroudColor(panelTabBgColor);
			} else if(getString(R.string.tab_settings).equals(tabId)){
				tvTab3.img_line.setImageResource(R.drawable.rf_ds_tab_set_foc);
				tvTab3.tabwidget_title.setTextColor(main_color);
				tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel_foc);
				tvTab2.img_line.setImageResource(R.drawable.rf_ds_tab_his_foc);
				
				tvTab1.img_line.setColorFilter(main_gray_color);
				tvTab1.tabwidget_title.setTextColor(main_gray_color);
				
				tvTab2.img_line.setColorFilter(main_gray_color);
				tvTab2.tabwidget_title.setTextColor(main_gray_color);

				
				//设置 tab 背景色
				setTabItemBackgroudColor(Color.WHITE);
				topLineColor = getResources().getColor(R.color.black_10);
			}
			//设置 tab上面的线条 颜色
			setTabTopLineColor(topLineColor);
			
			setMoreMenuGone(true);
			setBackButtonVisibility(isShowBack);
		}
	};
	
	/**
	 * Tabs are added in the order control, history, settings, so they take indices 0, 1 and 2.
	 * onCreate relies on this when it selects index 1 for history.
	 */
	private void initPage(){
		currentPage = getString(R.string.gatelock_control);
		Intent intent1 = new Intent(this, SensorControlActivity.class);
		intent1.putExtras(Extras);
		
		Intent intent2 = new Intent(this, SensorHistoryActivity.class);
		intent2.putExtras(Extras);
		
		Intent intent3 = new Intent(this, SensorSmartSettingsActivity.class);
		intent3.putExtras(Extras);
		
		tabHost.setup();
		View tabview_weekly = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		tvTab1 = new TabwidgetHolder();
		tvTab1.initHolderView(tabview_weekly);
		tvTab1.tabwidget_title.setText(getString(R.string.gatelock_control));
		tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel);
		
		View tabview_history = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		tvTab2 = new TabwidgetHolder();
		tvTab2.initHolderView(tabview_history);
		tvTab2.tabwidget_title.setText(getString(R.string.gatelock_record));
		tvTab2.img_line.setImageResource(R.drawable.rf_ds_tab_his);
		
		View tabview_settings = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		tvTab3 = new TabwidgetHolder();
		tvTab3.initHolderView(tabview_settings);
		tvTab3.tabwidget_title.setText(getString(R.string.tab_settings));
		tvTab3.img_line.setImageResource(R.drawable.rf_ds_tab_set);
		
		// Resets every tab, then marks only tab 1 as focused for the initial state.
		clearTabImgFilter();
	
		tvTab1.tabwidget_title.setTextColor(fontFocusColor);
		tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel_foc);
		
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.gatelock_control))
				.setIndicator(tabview_weekly)
				.setContent(intent1)
				);
		
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.gatelock_record))
				.setIndicator(tabview_history)
				.setContent(intent2)
				);
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.tab_settings))
				.setIndicator(tabview_settings)
				.setContent(intent3)
				);
		// Attached after all three tabs exist, because the listener touches every holder.
		tabHost.setOnTabChangedListener(MyTabChangedListener);
		tabHost.setCurrentTab(0);
		
		setTabItemBackgroudColor(panelTabBgColor);
	}
	
	/** 判断设备是否支持新的历史记录 */
	private boolean isSupportNewHistory() {
		boolean ret = false;
		obj = UserManager.getObjByHandle(handle, isPhoneUser);
		if (obj != null && obj.dev_info != null && obj instanceof Slave) {
			Slave slave = (Slave) obj;
			if (slave != null && slave.rfdev != null && slave.rfdev.dev_priv_data != null) {
				// The private data is cast to CommDetector, so this handle is expected to carry
				// detector data.
				CommDetector stat = (CommDetector) slave.rfdev.dev_priv_data;
				if (stat.stat != null) {
					ret = stat.stat.is_support_new_history;
				}
			}
		}
		return ret;
	}

	/** 判断设备是否支持 macbee v2.0 */
	private boolean isSupportV2History() {
		boolean ret = false;
		obj = UserManager.getObjByHandle(handle, isPhoneUser);
		if (obj != null && obj instanceof Slave) {
			Slave slave = (Slave) obj;
			if (slave.rfdev != null) {
				ret = slave.rfdev.is_support_macbee_v20;
			}
		}
		return ret;
	}
	
	/** 判断是否是有效的历史记录信息 */
	public static boolean isValidHisInfo(RfCommHistoryItem item) {
		switch (item.type) {
		case 0:
		case 1:
		case 3:
			return true;
		default:
			return false;
		}
	}
	
	/** 判断是否是有效的历史记录信息 */
	public static boolean isValidHisInfo(CommHistoryUtils.CommHistory item) {
		switch (item.info_type) {
		case 0:
		case 1:
		case 2:
			return true;
		default:
			return false;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Colours and padding are set before the views are built, because initPage and
		// TabwidgetHolder read them.
		fontFocusColor = Color.WHITE;
		fontColor = getResources().getColor(R.color.trans_font_light);
		imgPadding = ScreenUtil.dp2px(this, 2.0F);
		panelTabBgColor = getResources().getColor(R.color.rf_tab_bg);
		
		super.onCreate(savedInstanceState);
		getExtraData();

		setContentView(R.layout.viewpager);
		setTitleVisibility(true);
		// Runs before initPage so the child intents already carry devType and sn.
		initData();
		initPage();
		// Moving from index 0 to 1 after the tabs exist fires the change listener, which styles
		// the history tab.
		if(this.isShowHistory){
			tabHost.setCurrentTab(1);
		}		
	}	
	
	
	@Override
	public void onClickImageMore() {
		DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser);
		if(dev!=null && dev.isUpgradeRead() && !DevUpgradeRunCheck.getInstance().findCheckedDev(dev.sn)) {
			DevUpgradeRunCheck.getInstance().addCheckedDev(dev.sn);
			restoreMoreMenu();
		}
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Each time the screen leaves the foreground, the remaining count for this handle is
		// cleared and its histories are saved.
		HistoryRecordAgent.getInstance().clearRemainCount(handle, true);
		HistoryRecordAgent.getInstance().saveAllHistories(handle);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		if (currentPage!=null && getString(R.string.gatelock_control).equals(currentPage)) {
		}
		
		// The callback ignores protocol_version and answers through isSupportNewHistory, which
		// reads the device state at the time of the call.
		HistoryRecordAgent.getInstance().checkInitHistoryHelper(handle, new HistoryRecordAgent.OnSupportV1Listener() {
			@Override
			public boolean isSupport(int protocol_version) {
				return isSupportNewHistory();
			}
		});
	}

	/**
	 * Looks the object up again on each call. devType and sn change only when the object has
	 * rfdev, and the cast assumes the handle refers to a Slave. The title is set even when no
	 * object is found.
	 */
	public void initData() {
		obj = UserManager.getObjByHandle(handle, isPhoneUser);
		if(obj!=null)  {
			if(((Slave)obj).rfdev != null) {
				devType = ((Slave)obj).rfdev.dev_type;
				Extras.putInt("devType", devType);
				Extras.putLong("sn", obj.sn);
			}
		}
		setTitle(WuDev.getWuDevName(handle, isPhoneUser));
	}
	
	/**
	 * Views of one inflated tabwidget layout: content takes the tab background, img_line the icon,
	 * tabwidget_title the text, and top_line the coloured strip.
	 */
	public class TabwidgetHolder {
    	View content;
    	ImageView img_line;
    	TextView tabwidget_title;
    	View top_line;
    	
    	public void initHolderView(View content) {
    		this.content = content;
    		tabwidget_title = (TextView) content.findViewById(R.id.TextView_tabwidget_title);
    		img_line = (ImageView) content.findViewById(R.id.ImageView_tabwidget_line);
    		top_line = content.findViewById(R.id.View_tab_line);
    		// The strip starts in the focus colour. The change listener later recolours it through
    		// setTabTopLineColor.
    		top_line.setBackgroundColor(fontFocusColor);
    		img_line.setPadding(imgPadding, imgPadding, imgPadding, imgPadding);
    	}
    }
	
	/** 更改 tab 背景色 */
	private void setTabItemBackgroudColor(int color){
		tvTab1.content.setBackgroundColor(color);
		tvTab2.content.setBackgroundColor(color);
		tvTab3.content.setBackgroundColor(color);
	}
	
	
	/**
	 * Null-checks each holder and its strip, so it skips any tab whose views do not exist yet.
	 */
	private void setTabTopLineColor(int color) {
		if (tvTab1 != null && tvTab1.top_line != null) {
			tvTab1.top_line.setBackgroundColor(color);
		}
		if (tvTab2 != null && tvTab2.top_line != null) {
			tvTab2.top_line.setBackgroundColor(color);
		}
		if (tvTab3 != null && tvTab3.top_line != null) {
			tvTab3.top_line.setBackgroundColor(color);
		}
	}
}
