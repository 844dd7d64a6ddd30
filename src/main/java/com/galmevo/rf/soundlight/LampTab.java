/*
 * Hosts three tabs, panel, picture colour pick and scene, each an embedded activity started with a
 * copy of this activity's extras so all three get the same "handle". initPage builds each tab
 * indicator from the tabwidget layout through TabHolder and marks the first tab focused. On each
 * tab change the listener reloads obj, resets every indicator to its normal icon and faded text,
 * clears title buttons, then highlights the chosen tab and adds its title button. initRes must run
 * before initPage because TabHolder reads fontFocusColor and imgPadding.
 */
package com.galmevo.rf.soundlight;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.DevUpgradeRunCheck;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.galmevo.airplug.BaseTabActivity;
import com.galmevo.airplug.R;

public class LampTab extends BaseTabActivity {
	private Bundle Extras;
	private int handle;
	// 要展示的对象数据
	private Obj obj;

	/**
	 * Holds 2 until initRes passes it through ScreenUtil.dp2px; TabHolder then uses the result as
	 * icon padding on all four sides.
	 */
	private int imgPadding = 2;

	/**
	 * Set by initRes; tab backgrounds, normal text and focused text respectively.
	 */
	private int panelTabBgColor;
	private int fontColor;
	private int fontFocusColor;

	/**
	 * Each name is both the tab tag and its label; onTabChanged compares tabId against them.
	 */
	private String tabName1;
	private String tabName2;
	private String tabName3;
	
	private TabHolder tabHolder1;
	private TabHolder tabHolder2;
	private TabHolder tabHolder3;

	private TabHost.OnTabChangeListener MyTabChangedListener = new TabHost.OnTabChangeListener() {

		@Override
		public void onTabChanged(String tabId) {
			// Only the panel tab turns the back button on.
			boolean setBackBtn = false;
			// Reloads obj on every change; the result is not checked here.
			initData();
			resetTabWidgetStat();
			cleranTitleButton();
			if (tabId.equals(tabName1)) {
				tabHolder1.img.setImageResource(R.drawable.lede_tab_panel_focus);
				tabHolder1.desp.setTextColor(fontFocusColor);
				setBackBtn = true;
				setTabItemBackgroundColor(panelTabBgColor);
				addPanelTitleBtn();
			}else if(tabId.equals(tabName2)){
				tabHolder2.img.setImageResource(R.drawable.lede_tab_picture_focus);
				tabHolder2.desp.setTextColor(fontFocusColor);
				setTabItemBackgroundColor(panelTabBgColor);
				addPictureColorPickTitleBtn();
			}else if(tabId.equals(tabName3)){
				tabHolder3.img.setImageResource(R.drawable.lede_tab_scene_focus);
				tabHolder3.desp.setTextColor(fontFocusColor);
				setTabItemBackgroundColor(panelTabBgColor);
			}
			setBackButtonVisibility(setBackBtn);
		}
	};

	private void addPanelTitleBtn() {
	}

	/**
	 * The add button acts only when the current tab's activity is LampPictureColorPickActivity; on
	 * other activities a tap does nothing.
	 */
	private void addPictureColorPickTitleBtn(){
		addTitleButton(R.drawable.com_title_add, new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				Activity activity = getCurrentActivity();
				if(activity instanceof LampPictureColorPickActivity){
					((LampPictureColorPickActivity)activity).showPickPictureDialog();
				}
			}
		});
	}

	private void getExtraData() {
		Extras = getIntent().getExtras();
		if (null != Extras) {
			handle = Extras.getInt("handle");
			Extras.putInt("handle", this.handle);
		}
	}

	/**
	 * Uses the "showedTitle" extra, falling back to the device name from WuDev when it is empty or
	 * missing. Needs Extras to be non-null.
	 */
	private String getTitleName() {
		String title = Extras.getString("showedTitle");
		if (TextUtils.isEmpty(title)) {
			title = WuDev.getWuDevName(handle, isPhoneUser);
		}
		return title;
	}

	/**
	 * Tabs are added in panel, picture, scene order, each with its own copy of Extras; the tail
	 * sets the same focused look the listener gives the first tab, since no change event fires for
	 * the initial tab.
	 */
	private void initPage() {
		
		Intent panelIntent = new Intent(this, LampPanelActivity.class);
		panelIntent.putExtras(Extras);
		
		tabName1 = getString(R.string.rf_soundlight_lamp_tab_panel);
		View itemView = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		tabHolder1 = new TabHolder();
		tabHolder1.initHolderView(itemView);
		tabHolder1.desp.setText(tabName1);
		tabHolder1.img.setImageResource(R.drawable.lede_tab_panel);                        
		tabHost.addTab(tabHost.newTabSpec(tabName1).setIndicator(itemView).setContent(panelIntent));
		
		Intent pictureIntent = new Intent(this, LampPictureColorPickActivity.class);
		pictureIntent.putExtras(Extras);
		
		tabName2 = getString(R.string.rf_soundlight_lamp_tab_picture);
		itemView = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		tabHolder2 = new TabHolder();
		tabHolder2.initHolderView(itemView);
		tabHolder2.desp.setText(tabName2);
		tabHolder2.img.setImageResource(R.drawable.lede_tab_picture);                        
		tabHost.addTab(tabHost.newTabSpec(tabName2).setIndicator(itemView).setContent(pictureIntent));

		Intent sceneIntent = new Intent(this, LampScenceActivity.class);
		sceneIntent.putExtras(Extras);
		
		tabName3 = getString(R.string.rf_soundlight_lamp_tab_scene);
		itemView = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		tabHolder3 = new TabHolder();
		tabHolder3.initHolderView(itemView);
		tabHolder3.desp.setText(tabName3);
		tabHolder3.img.setImageResource(R.drawable.lede_tab_scene);        
		tabHost.addTab(tabHost.newTabSpec(tabName3).setIndicator(itemView).setContent(sceneIntent));


		tabHost.setup();
		tabHost.setOnTabChangedListener(MyTabChangedListener);
		
		resetTabWidgetStat();
		setTabItemBackgroundColor(panelTabBgColor);
		tabHolder1.desp.setTextColor(fontFocusColor);
		tabHolder1.img.setImageResource(R.drawable.lede_tab_panel_focus);
		addPanelTitleBtn();
	}

	private void initRes() {
		this.fontFocusColor = 0xffffffff;
		this.fontColor = 0x66ffffff;
		this.panelTabBgColor = 0x66000000;
		this.imgPadding = ScreenUtil.dp2px(this, imgPadding);
	}

	/**
	 * Puts all three indicators back to the unfocused icon and faded text before one is
	 * highlighted.
	 */
	private void resetTabWidgetStat() {
		tabHolder1.img.clearColorFilter();
		tabHolder2.img.clearColorFilter();
		tabHolder3.img.clearColorFilter();
		
		tabHolder1.img.setImageResource(R.drawable.lede_tab_panel);                        
		tabHolder2.img.setImageResource(R.drawable.lede_tab_picture);                        
		tabHolder3.img.setImageResource(R.drawable.lede_tab_scene);    
		
		tabHolder1.desp.setTextColor(fontColor);
		tabHolder2.desp.setTextColor(fontColor);
		tabHolder3.desp.setTextColor(fontColor);
	}

	/**
	 * All three tabs share one background colour.
	 */
	private void setTabItemBackgroundColor(int color) {
		tabHolder1.content.setBackgroundColor(color);
		tabHolder2.content.setBackgroundColor(color);
		tabHolder3.content.setBackgroundColor(color);
	}

	/**
	 * Returns false when no object exists for the handle.
	 */
	public boolean initData() {
		obj = UserManager.getObjByHandle(this.handle, isPhoneUser);
		return null != obj;
	}

	@Override
	public void onClickImageMore() {
		DevInfo info = MyUtils.getDevByHandle(handle, isPhoneUser);
		if(null != info){
			if(info.isUpgradeRead() && !DevUpgradeRunCheck.getInstance().findCheckedDev(info.sn)){
				DevUpgradeRunCheck.getInstance().addCheckedDev(info.sn);
				restoreMoreMenu();
			}
		}
	}

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// The handle must be read before initData looks it up.
		getExtraData();
		if (!initData()) {
			Log.Activity.e("the obj is null !!!");
			finish();
		}


		setContentView(R.layout.viewpager);
		setTitleVisibility(true);
		setTitle(getTitleName());
		setTitleBackgroudColor(getResources().getColor(R.color.transparent));
		setImmerseStyle(true, true);

		// Colours and padding must be set before initPage builds the tab holders.
		initRes();
		initPage();
	}
	
	
	
	/**
	 * Binds one tab indicator view: its root, title text and icon.
	 */
	public class TabHolder {
		View content;
		TextView desp;
		ImageView img;
		public void initHolderView(View root){
			this.content = root;
			desp = (TextView) root.findViewById(R.id.TextView_tabwidget_title);
			img = (ImageView) root
					.findViewById(R.id.ImageView_tabwidget_line);
			// The indicator's line always uses the focused font colour.
			root.findViewById(R.id.View_tab_line).setBackgroundColor(fontFocusColor);
			img.setPadding(imgPadding, imgPadding, imgPadding,
					imgPadding);
		}
	}
}
