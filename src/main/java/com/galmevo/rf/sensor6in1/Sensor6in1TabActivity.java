/*
 * Hosts the six-in-one sensor's panel, history and settings pages as tabs. Page classes, icons and
 * labels are parallel arrays read by index, so their entries must stay in the same order.
 * initOrRefreshData looks up the slave for the handle and reports whether its info has a valid
 * hardware type. The is_show_history extra selects the history tab on creation.
 */
package com.galmevo.rf.sensor6in1;

import android.content.res.ColorStateList;
import android.os.Bundle;

import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFMultiSensorInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.devtype.RFSensor6in1Dev;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.BaseSimpleTabActivity;
import com.galmevo.airplug.R;

public class Sensor6in1TabActivity extends BaseSimpleTabActivity {
	private Slave mSlave;
	private boolean isShowHistory;
	@Override
	protected Class[] getChildPages() {
		return new Class[]{
				Sensor6in1PanelActivity.class,
				Sensor6in1HistoryActivity.class,
				Sensor6in1SettingActivity.class,
		};
	}

	@Override
	protected int[] getChildPageIcons() {
		return new int[]{
				R.drawable.rf_tab_sensor_6in1_panel,
				R.drawable.tab_history,
				R.drawable.jiade_ic_setting,
		};
	}

	@Override
	protected int[] getChildPageDesc() {
		return new int[]{
				R.string.rf_6in1_tab_panel,
				R.string.rf_6in1_tab_history,
				R.string.rf_6in1_tab_setting,
		};
	}

	@Override
	protected boolean initOrRefreshData() {

		Obj sobj = MyUtils.getSlaveBySlaveHandle(handle,isPhoneUser);
		if (null != sobj && sobj.dev_info != null) {
			// When the lookup fails or returns no device info, mSlave keeps its earlier value,
			// which is null on the first call.
			mSlave = (Slave) sobj;
		}
		RFMultiSensorInfo info = RFMultiSensorInfo.getDevInfo(mSlave);
		return RFSensor6in1Dev.isHwTypeValid(info);

	}

	@Override
	protected void refreshTitle() {
		WuDev.getWuDevName(mSlave);
	}

	@Override
	protected void getExtraData() {
		super.getExtraData();
		if(extra != null){
			isShowHistory = extra.getBoolean("is_show_history", false);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(isShowHistory){
			// Index 1 is Sensor6in1HistoryActivity in getChildPages.
			setCurrentTab(1);
		}
		setTitleVisibility(false);
		setImmerseStyle(false, true);
		setTabItemBackgroundColor(getResources().getColor(R.color.black_30));
	}


	@Override
	protected ColorStateList getColorStateList() {
		return getResources().getColorStateList(R.color.color_state_white_or_alpha);
	}
	
}
