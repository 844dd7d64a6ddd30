/*
 * Hosts a three-tab screen for one device: a control panel, a history list and a settings page,
 * each an activity whose intent gets this activity's extras. onCreate reads the device handle from
 * the extras and resolves its object. It then loads colors and builds the tabs. A tab-change
 * listener restyles all three indicators on every switch. Tab ids are the localized tab names, so
 * the listener tells tabs apart by comparing against the stored names. Each time the screen
 * starts, a history query runs for the handle; on pause the remaining count is cleared and
 * histories are saved.
 */
package com.galmevo.rf.soundlight;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.screen.ScreenUtil;
import com.galmevo.airplug.BaseTabActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.smartsettings.SoundlightSmartSettingsActivity;
import com.galmevo.history.HistoryRecordAgent;

/**
 * 声光告警器 控制/历史/设置
 */
public class SoundLightTab extends BaseTabActivity
{
	/**
	 * Device object looked up from the handle; refreshed by initData on create and again on each
	 * tab change.
	 */
	private Obj obj;
	private int handle;
	private int panelTabBgColor;// 面板tab栏背景颜色
	private int fontColor;// 字体颜色(未选中)
	private int fontFocusColor;// 字体聚焦颜色
	/**
	 * Launch extras, reused as the extras of every tab's intent.
	 */
	private Bundle Extras;// 扩展参数
	private String tabName1; // 面板
	private String tabName2; // 历史
	private String tabName3; // 设置
	private TabHolder tabHolder1;
	private TabHolder tabHolder2;
	private TabHolder tabHolder3;
	/**
	 * Starts as 2 px; initRes replaces it with 2 dp converted to pixels before any tab holder is
	 * built.
	 */
	private int imgPadding = 2;
	private boolean isShowHistory;

	/**
	 * Bundle.getInt returns 0 when the key is absent, and writing handle back makes sure every
	 * tab's intent carries a "handle" entry, 0 in that case.
	 */
	private void getExtraData()
	{
		Extras = getIntent().getExtras();
		if (null != Extras)
		{
			handle = Extras.getInt("handle");
			isShowHistory = Extras.getBoolean("is_show_history", false);

			Extras.putInt("handle", handle);
		}
	}

	/**
	 * Prefers the caller's "showedTitle" extra and falls back to the device's name when it is
	 * absent or empty.
	 */
	private String getTitleName()
	{
		String title = Extras.getString("showedTitle");
		if(TextUtils.isEmpty(title))
			title = WuDev.getWuDevName(handle, isPhoneUser);
		return title;
	}

	/**
	 * Tab order here fixes the indices used below: 0 is the panel, 1 the history, 2 the settings.
	 */
	private void initPage()
	{
		/* 第一个 Tab (面板) */
		Intent intent1 = new Intent(this, SoundLightControlActivity.class);
		intent1.putExtras(Extras);
		tabName1 = getString(R.string.rf_soundlight_tab_control);
		View tab_view1 = LayoutInflater.from(this).inflate(R.layout.tabwidget,
				null);
		tabHolder1 = new TabHolder();
		tabHolder1.initHolderView(tab_view1);
		tabHolder1.desp.setText(tabName1);
		tabHolder1.img.setImageResource(R.drawable.rf_ds_tab_panel);
		tabHost.addTab(tabHost.newTabSpec(tabName1)
				.setIndicator(tab_view1).setContent(intent1));

		// 历史
		Intent intent2 = new Intent(this, SoundLightHistoryActivity.class);
		intent2.putExtras(Extras);
		tabName2 = getString(R.string.rf_soundlight_tab_history);
		View tab_view2 = LayoutInflater.from(this).inflate(R.layout.tabwidget,
				null);
		tabHolder2 = new TabHolder();
		tabHolder2.initHolderView(tab_view2);
		tabHolder2.desp.setText(tabName2);
		tabHolder2.img.setImageResource(R.drawable.rf_ds_tab_his);
		tabHost.addTab(tabHost.newTabSpec(tabName2)
				.setIndicator(tab_view2).setContent(intent2));


		// 三 设置
		Intent intent3 = new Intent(this, SoundlightSmartSettingsActivity.class);
		intent3.putExtras(Extras);
		tabName3 = getString(R.string.tab_settings);
		View tab_view3 = LayoutInflater.from(this).inflate(R.layout.tabwidget,
				null);
		tabHolder3 = new TabHolder();
		tabHolder3.initHolderView(tab_view3);
		tabHolder3.desp.setText(tabName3);
		tabHolder3.img.setImageResource(R.drawable.rf_ds_tab_set);
		tabHost.addTab(tabHost.newTabSpec(tabName3)
				.setIndicator(tab_view3).setContent(intent3));

		tabHost.setup();
		tabHost.setOnTabChangedListener(MyTabChangedListener);
		// 选中第一个
		resetTabWidgetStat();
		setTabItemBackgroundColor(panelTabBgColor);
		tabHolder1.desp.setTextColor(fontFocusColor);
		tabHolder1.img.setImageResource(R.drawable.rf_ds_tab_panel_foc);
		if(isShowHistory) tabHost.setCurrentTab(1);
		else tabHost.setCurrentTab(0);
	}

	/**
	 * Must run before initPage: TabHolder.initHolderView reads fontFocusColor and imgPadding, and
	 * initPage uses both tab colors.
	 */
	private void initRes()
	{

		fontFocusColor = Color.WHITE;
		fontColor = getResources().getColor(R.color.trans_font_light);
		panelTabBgColor = getResources().getColor(R.color.rf_tab_bg);
		imgPadding = ScreenUtil.dp2px(this, 2);
	}
	/**
	 * 判断某条历史记录是否属于有用的历史信息
	 * @return true 有用的信息
	 *          - false 没用的信息
	 */
	public static boolean isValidHisInfo(RfCommHistoryItem item){
		// Only history items of type 1 or 2 count as useful; any other type returns false.
		boolean flag = true;
		switch(item.type){
			case 1:
			case 2:
				flag = true;
				break;
			default:
				flag = false;
				break;
		}

		return flag;
	}

	/**
	 * Holds the views of one tab indicator inflated from R.layout.tabwidget, so the listener can
	 * recolor its background, title, icon and top line.
	 */
	public class TabHolder
	{
		View content;
		TextView desp; // 文字描述
		ImageView img; // Tab图标
		View top_line;

		public void initHolderView(View v)
		{
			content = v;
			desp = (TextView) v.findViewById(R.id.TextView_tabwidget_title);
			img = (ImageView) v.findViewById(R.id.ImageView_tabwidget_line);
			top_line = v.findViewById(R.id.View_tab_line);
			// The top line starts in the focus color; setTabTopLineColor changes it for each
			// selected tab.
			top_line.setBackgroundColor(fontFocusColor);

			img.setPadding(imgPadding, imgPadding, imgPadding, imgPadding);
		}
	}

	/**
	 * Returns all three indicators to the unfocused look; color filters are cleared here because
	 * selecting the settings tab tints the icons.
	 */
	private void resetTabWidgetStat()
	{
		tabHolder1.img.clearColorFilter();
		tabHolder2.img.clearColorFilter();
		tabHolder3.img.clearColorFilter();

		tabHolder1.img.setImageResource(R.drawable.rf_ds_tab_panel);
		tabHolder2.img.setImageResource(R.drawable.rf_ds_tab_his);
		tabHolder3.img.setImageResource(R.drawable.rf_ds_tab_set);
		tabHolder1.desp.setTextColor(fontColor);
		tabHolder2.desp.setTextColor(fontColor);
		tabHolder3.desp.setTextColor(fontColor);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// The history helper is checked and a query started each time the screen becomes visible,
		// for the current handle.
		HistoryRecordAgent.getInstance().checkInitHistoryHelper(handle, new HistoryRecordAgent.OnDefaultSupportV1Listener(true));
		HistoryRecordAgent.getInstance().startQueryHistory(handle);
	}

	@Override
	protected void onPause() {
		super.onPause();
		HistoryRecordAgent.getInstance().clearRemainCount(handle, true);
		HistoryRecordAgent.getInstance().saveAllHistories(handle);
	}




	// Tab栏监听器
	private TabHost.OnTabChangeListener MyTabChangedListener = new TabHost.OnTabChangeListener()
	{
		public void onTabChanged(String tabId)
		{
			boolean backEnable = false;
			int topColor = fontFocusColor;
			//操作Tab栏
			initData();
			resetTabWidgetStat();
			cleranTitleButton();

			if (tabId.equals(tabName1))
			{
				tabHolder1.img.setImageResource(R.drawable.rf_ds_tab_panel_foc);
				tabHolder1.desp.setTextColor(fontFocusColor);
				// Only the panel tab shows the back button; the history and settings tabs leave
				// backEnable false.
				backEnable = true;
				setTabItemBackgroundColor(panelTabBgColor);
			}
			else if (tabId.equals(tabName2))
			{
				tabHolder2.img.setImageResource(R.drawable.rf_ds_tab_his_foc);
				tabHolder2.desp.setTextColor(fontFocusColor);
				setTabItemBackgroundColor(panelTabBgColor);
			}
			else if (tabId.equals(tabName3))
			{
				// The settings tab uses an inverted style: white background, the accent color for
				// its own icon and text, and a light top line. The other two tabs show their
				// focused icons tinted gray instead of their normal icons.
				tabHolder3.img.setImageResource(R.drawable.rf_ds_tab_set_foc);
				tabHolder3.img.setColorFilter(main_color);
				tabHolder3.desp.setTextColor(main_color);
				setTabItemBackgroundColor(Color.WHITE);
				topColor = getResources().getColor(R.color.black_10);
				tabHolder1.img.setImageResource(R.drawable.rf_ds_tab_panel_foc);
				tabHolder2.img.setImageResource(R.drawable.rf_ds_tab_his_foc);

				tabHolder1.img.setColorFilter(main_gray_color);
				tabHolder2.img.setColorFilter(main_gray_color);
				tabHolder1.desp.setTextColor(main_gray_color);
				tabHolder2.desp.setTextColor(main_gray_color);
			}

			setTabTopLineColor(topColor);
			setBackButtonVisibility(backEnable);
		}
	};

	private void setTabItemBackgroundColor(int color)
	{
		tabHolder1.content.setBackgroundColor(color);
		tabHolder2.content.setBackgroundColor(color);
		tabHolder3.content.setBackgroundColor(color);
	}

	private void setTabTopLineColor(int color){
		if(tabHolder1 != null && tabHolder1.top_line != null) tabHolder1.top_line.setBackgroundColor(color);
		if(tabHolder2 != null && tabHolder2.top_line != null) tabHolder2.top_line.setBackgroundColor(color);
		if(tabHolder3 != null && tabHolder3.top_line != null) tabHolder3.top_line.setBackgroundColor(color);
	}

	/*
	 * 初始化
	 */
    public boolean initData()
    {
    	// Null when no object matches the handle for the current user type; onCreate treats that
    	// as fatal and finishes.
    	obj = UserManager.getObjByHandle(handle, isPhoneUser);
    	return (null != obj);
    }


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		//获取额外的数据
		getExtraData();

		setContentView(R.layout.viewpager);
		setTitleVisibility(true);
		setTitle(getTitleName());

		if (!initData())
		{
			Log.Activity.e("the obj is null !!!");
			this.finish();
		}

		initRes();
		initPage();
	}

}
