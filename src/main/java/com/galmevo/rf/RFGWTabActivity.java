/*
 * A tab container for an RF gateway. The "isCbGw" extra picks a three-tab layout (device control,
 * light groups, settings) or a two-tab one without groups. The label, icon and page arrays are
 * matched by position, and all three read mIsCbDevice, so it has to be set before the tabs are
 * built. On each tab switch the title buttons are cleared. The group tab then gets an add button
 * that opens device selection for this gateway.
 */
package com.galmevo.rf;

import android.content.res.ColorStateList;
import android.view.View;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.BaseSimpleTabActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.smartsettings.GatewaySmartSettingsActivity;
import com.galmevo.linkage.label.LightGroupDevSelectActivity;

public class RFGWTabActivity extends BaseSimpleTabActivity
{
	/**
	 * Looked up from the handle on each data refresh. It is null when no device matches, which the
	 * title and the add button both check.
	 */
	private DevInfo mDevInfo;
	/**
	 * Bundle.getBoolean gives false when the extra is absent, which selects the two-tab layout.
	 */
	private boolean mIsCbDevice;

	private void addLightAddBtn()
	{
		addTitleButton(R.drawable.com_title_add, new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (null != mDevInfo)
				{
					// Opens device selection for this gateway's handle. A tap does nothing while
					// the device is unknown.
					LightGroupDevSelectActivity.showThisPage(RFGWTabActivity.this, -1, "",
							mDevInfo.handle, getString(R.string.label_select_device));
				}
			}
		});
	}

	@Override
	protected int[] getChildPageDesc()
	{
		int[] childPageDesc;
		// These labels line up by index with getChildPageIcons and getChildPages. A new tab needs
		// an entry at the same position in all three.
		if(mIsCbDevice){
			childPageDesc = new int[] {R.string.list_tab_dev,
					R.string.list_tab_group,
					R.string.tab_settings};
		}else{
			childPageDesc = new int[] {R.string.list_tab_dev,
					R.string.tab_settings};
		}
		return childPageDesc;
	}

	@Override
	protected int[] getChildPageIcons()
	{
		int[] childPageIcons;
		if(mIsCbDevice){
			childPageIcons = new int[] {R.drawable.tab_dev_clickeed,
				R.drawable.img_tab_list_group,
				R.drawable.rf_gw_tab_set};
		}else{
			childPageIcons = new int[] {R.drawable.tab_dev_clickeed,
				R.drawable.rf_gw_tab_set};
		}
		return childPageIcons;
	}

	@Override
	protected Class[] getChildPages()
	{
		Class[] subClazz;
		if(mIsCbDevice){
		    subClazz = new Class[] { 
					RFGWDNewControlActivity.class, 
					RFGWDLightGroupActivity.class,
					GatewaySmartSettingsActivity.class };
		}else{
			subClazz = new Class[] { 
					RFGWDNewControlActivity.class, 
					GatewaySmartSettingsActivity.class };
		}
		return subClazz;
	}

	@Override
	protected ColorStateList getColorStateList()
	{
		return getResources().getColorStateList(R.color.color_state_white_or_alpha);
	}

	@Override
	protected void getExtraData()
	{
		super.getExtraData();
		// Must run before the tab arrays are built, because they all branch on this flag.
		mIsCbDevice = this.extra.getBoolean("isCbGw");
	}

	@Override
	protected boolean initOrRefreshData()
	{
		mDevInfo = MyUtils.getDevByHandle(this.handle, isPhoneUser);
		// Returns false when no device matches the handle.
		return null != mDevInfo;
	}

	@Override
	protected void initOrRefreshUi()
	{
		super.initOrRefreshUi();
		setTabItemBackgroundColor(getResources().getColor(R.color.rf_tab_bg));
	}

	@Override
	protected void refreshTitle()
	{
		if (null != mDevInfo)
		{
			setTitle(WuDev.getWuDevName(mDevInfo));
		}
	}

	@Override
	protected void tabChanged(String id, int position)
	{
		super.tabChanged(id, position);
		// Clearing first means the add button exists only while the group tab is shown. Each
		// return to that tab adds one fresh button.
		cleranTitleButton();
		// The id is compared with the same label strings used in getChildPageDesc, so renaming a
		// label changes which branch runs.
		if (id.equals(this.getString(R.string.list_tab_dev)))
		{
			setBackButtonVisibility(true);
		}
		else if (id.equals(this.getString(R.string.list_tab_group)))
		{
			setBackButtonVisibility(false);
			addLightAddBtn();
		}
		else if (id.equals(this.getString(R.string.tab_settings)))
		{
			setBackButtonVisibility(false);
		}
	}
	
}
