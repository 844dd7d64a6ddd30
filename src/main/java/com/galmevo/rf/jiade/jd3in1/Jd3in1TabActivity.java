/*
 * Hosts a three-tab screen (panel, history, settings) for one device handle and keeps the tab
 * indicators styled to show which tab is current. onCreate runs initResources, then getExtraData,
 * then initPage. Colors and padding must exist before the indicator views are built, and the
 * launching extras must be read before they are forwarded to each tab's activity. Each tab change
 * first resets all indicators to the gray look and then highlights the selected one. While the
 * activity is started, a history helper for the same handle is published in a static field; on
 * stop it is told to save its histories and is cleared.
 */
package com.galmevo.rf.jiade.jd3in1;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.screen.ScreenUtil;
import com.galmevo.airplug.BaseTabActivity;
import com.galmevo.airplug.R;

public class Jd3in1TabActivity extends BaseTabActivity {
    private Bundle mExtras;
    private TabHolder mTabHolder1;
    private TabHolder mTabHolder2;
    private TabHolder mTabHolder3;
    /**
     * Device handle from the launching extras; it stays 0 when the extras lack it, and it feeds
     * the title lookup and the history helper.
     */
    private int handle;
    /**
     * When true, initPage opens on the second tab instead of the first.
     */
    private boolean isShowHistory;
    private int  fontFocusColor;// 当前页标题字体颜色
    private int  fontColor;		// 其它页标题字体颜色
    private int imgPadding;    // 图片默认padding
    private DevInfo dev;
    private int panelTabBgColor;

    /**
     * Static, so code outside this instance can reach the helper; it is replaced on every onStart
     * and is null after onStop, so readers must check for null.
     */
    public static Jd3in1HistoryHelper sharedJd3in1HistoryHelper;

    private TabHost.OnTabChangeListener onTabChangedListener = new TabHost.OnTabChangeListener() {

		// Tab ids are the same label strings passed to newTabSpec in initPage, so matching the id
		// against those strings tells which indicator to highlight; back_disabled ends up true
		// only for the panel tab.
		@Override
		public void onTabChanged(String tabId) {
			boolean back_disabled = false;
			clearTabImgFilter();
			if(getString(R.string.rf_jiade_3in1_tab_panel).equals(tabId)) {
				mTabHolder1.tabIcon.setColorFilter(main_color);
				mTabHolder1.tabDesc.setTextColor(fontFocusColor);
				back_disabled = true;
			} else if(getString(R.string.rf_jiade_3in1_tab_history).equals(tabId)) {
				mTabHolder2.tabIcon.setColorFilter(main_color);
				mTabHolder2.tabDesc.setTextColor(fontFocusColor);
			} else if(getString(R.string.tab_settings).equals(tabId)) {
				mTabHolder3.tabIcon.setColorFilter(main_color);
				mTabHolder3.tabDesc.setTextColor(fontFocusColor);
			}
            setBackButtonVisibility(back_disabled);
		}
	};

    /**
     * Puts all three indicators into the unselected look, with a gray icon tint and fontColor
     * text, and callers then highlight one tab. It needs the three holders, so it can only run
     * after initPage has built them.
     */
    private void clearTabImgFilter() {
		mTabHolder1.tabIcon.clearColorFilter();
		mTabHolder2.tabIcon.clearColorFilter();
		mTabHolder3.tabIcon.clearColorFilter();

		mTabHolder1.tabIcon.setColorFilter(main_gray_color);
		mTabHolder2.tabIcon.setColorFilter(main_gray_color);
		mTabHolder3.tabIcon.setColorFilter(main_gray_color);
		mTabHolder1.tabDesc.setTextColor(fontColor);
		mTabHolder2.tabDesc.setTextColor(fontColor);
		mTabHolder3.tabDesc.setTextColor(fontColor);
	}

    /**
     * If the intent has no extras, the handle and the history flag keep their defaults of 0 and
     * false.
     */
    private void getExtraData() {
		mExtras = this.getIntent().getExtras();
		if (mExtras != null) {
			handle = mExtras.getInt("handle");
			isShowHistory = mExtras.getBoolean("is_show_history", false);
		}
	}

	private void initPage() {
		Intent it1 = new Intent(this, Jd3in1PanelActivity.class);
		it1.putExtras(mExtras);

		Intent it2 = new Intent(this, Jd3in1HistoryActivity.class);
		it2.putExtras(mExtras);

		Intent it3 = new Intent(this, Jd3in1DevinfoActivity.class);
		// Intent.putExtras copies the bundle's entries, so the two intents above do not carry this
		// flag; only the third tab's intent gets is_rf_slave.
		mExtras.putBoolean("is_rf_slave", true);
		it3.putExtras(mExtras);

		//页面切换，设置相关初始化
		tabHost.setup();
		//添加主页
		View tabDeviceView1 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		mTabHolder1 = new TabHolder();
		mTabHolder1.initHolderView(tabDeviceView1);
		mTabHolder1.tabDesc.setText(getString(R.string.rf_jiade_3in1_tab_panel));
		mTabHolder1.tabIcon.setImageResource(R.drawable.rf_ds_tab_panel_foc);

		//添加历史
		View tabDeviceView2 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		mTabHolder2 = new TabHolder();
		mTabHolder2.initHolderView(tabDeviceView2);
		mTabHolder2.tabDesc.setText(getString(R.string.rf_jiade_3in1_tab_history));
		mTabHolder2.tabIcon.setImageResource(R.drawable.rf_ds_tab_his_foc);

		//添加设置
		View tabDeviceView3 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		mTabHolder3 = new TabHolder();
		mTabHolder3.initHolderView(tabDeviceView3);
		mTabHolder3.tabDesc.setText(getString(R.string.tab_settings));
		mTabHolder3.tabIcon.setImageResource(R.drawable.rf_ds_tab_set);

		// 添加Tab
		tabHost.addTab(tabHost.newTabSpec(this.getString(R.string.rf_jiade_3in1_tab_panel)).setIndicator(tabDeviceView1).setContent(it1));
		tabHost.addTab(tabHost.newTabSpec(this.getString(R.string.rf_jiade_3in1_tab_history)).setIndicator(tabDeviceView2).setContent(it2));
		tabHost.addTab(tabHost.newTabSpec(this.getString(R.string.tab_settings)).setIndicator(tabDeviceView3).setContent(it3));

		// The listener is set after all tabs are added, so the automatic selection of the first
		// tab during addTab does not reach it.
		tabHost.setOnTabChangedListener(onTabChangedListener);

		setTabItemBackgroundColor(panelTabBgColor);
		clearTabImgFilter();
		// Switching to tab 1 changes the current tab and fires the listener, which highlights the
		// history indicator. Staying on tab 0 fires nothing, so the panel indicator is highlighted
		// by hand here.
		if (isShowHistory) {
			tabHost.setCurrentTab(1);
		} else {
			mTabHolder1.tabIcon.setImageResource(R.drawable.rf_ds_tab_panel_foc);
			mTabHolder1.tabIcon.setColorFilter(main_color);
			mTabHolder1.tabDesc.setTextColor(fontFocusColor);
		}
	}

	private void initResources() {
		// Focus and normal text colors reuse the inherited main and gray tint colors; the 2 dp
		// padding is converted to pixels for the screen density.
		fontFocusColor = main_color;
		fontColor      = main_gray_color;
		imgPadding = ScreenUtil.dp2px(this, 2.0f);
		panelTabBgColor = getResources().getColor(R.color.white);
	}

	/**
	 * The argument goes straight to setBackgroundColor, so it must be a color value such as
	 * panelTabBgColor, not a resource id.
	 */
	private void setTabItemBackgroundColor(int resId) {
		mTabHolder1.tabView.setBackgroundColor(resId);
		mTabHolder2.tabView.setBackgroundColor(resId);
		mTabHolder3.tabView.setBackgroundColor(resId);
	}

	// 文字+图片 的tabview
	public class TabHolder{
		public View tabView;
		public TextView tabDesc;
		public ImageView tabIcon;

		/**
		 * Binds the title, icon and divider views inside one inflated tabwidget layout, paints the
		 * divider white and pads the icon by imgPadding, which initResources must already have
		 * set.
		 */
		public void initHolderView(View tabView) {
			this.tabView = tabView;
			this.tabDesc = (TextView) tabView.findViewById(R.id.TextView_tabwidget_title);
			this.tabIcon = (ImageView) tabView.findViewById(R.id.ImageView_tabwidget_line);
			View line = tabView.findViewById(R.id.View_tab_line);
			line.setBackgroundColor(Color.WHITE);
			tabIcon.setPadding(imgPadding, imgPadding, imgPadding, imgPadding);
		}
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.viewpager);
        setTitleVisibility(true);

        initResources();
        getExtraData();
        initPage();
    }

	@Override
    protected void onResume() {
        super.onResume();
		// The title is looked up from the handle on every resume, so it shows the device name
		// current at that moment.
		setTitle(WuDev.getWuDevName(handle, isPhoneUser));
    }

	@Override
    protected void onStart() {
        super.onStart();
		// A new helper is built for the handle on each start and begins querying; onStop saves and
		// drops it, so each start/stop pair owns one helper.
		sharedJd3in1HistoryHelper = new Jd3in1HistoryHelper(this.getApplicationContext(), handle);
		sharedJd3in1HistoryHelper.startQueryHistory();
    }

	@Override
    protected void onStop() {
        super.onStop();
		if (sharedJd3in1HistoryHelper != null) {
			// The remaining count is cleared and all histories are saved before the static
			// reference is dropped.
			sharedJd3in1HistoryHelper.clearRemainCount();
			sharedJd3in1HistoryHelper.saveAllHistories();
			sharedJd3in1HistoryHelper = null;
		}
    }
}
