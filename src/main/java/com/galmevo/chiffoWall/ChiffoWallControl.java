/*
 * Activity for one ChiffoWall device, chosen by the int "handle" extra, with a power button and
 * two tabs that swap a floor fragment and a water fragment into a single container. refresh looks
 * the device up again by handle, caches its ChiffoWall status, updates the title and the power
 * label, and refreshes only the visible fragment. SDK callbacks for events 1–4 and 11 run refresh,
 * and the power button sends the opposite of the cached on/off state through CLib.
 */
package com.galmevo.chiffoWall;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.ChiffoWall;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

/**
 * 壁挂炉的控制界面: 开关, 采暖和热水两页(各自调温度)
 */
public class ChiffoWallControl extends BaseActivity implements View.OnClickListener {

	private int handle;
	private DevInfo dev;
	private ChiffoWall chiffoInfo;

	private FragmentCenterFloorControl floorFragment = new FragmentCenterFloorControl();
	private FragmentCenterWaterControl waterFragment = new FragmentCenterWaterControl();
	private boolean showFloor = true;
	private Button btnPower;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Without extras, handle stays 0 and the fragments and refresh work with that value.
			handle = extras.getInt("handle", 0);
		}
		// Both fragments get the handle before any transaction attaches them.
		floorFragment.setHandle(handle);
		waterFragment.setHandle(handle);
		setContentView(R.layout.page_chiffo_wall);
		// Runs after setContentView so that fl_chiffo_content and the tab buttons exist; refresh
		// then uses btnPower, which initSubView assigns.
		showPage(true);
		refresh();
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		btnPower = (Button) findViewById(R.id.btn_chiffo_power);
		btnPower.setOnClickListener(this);
		findViewById(R.id.btn_chiffo_floor).setOnClickListener(this);
		findViewById(R.id.btn_chiffo_water).setOnClickListener(this);
	}

	private void showPage(boolean floor) {
		showFloor = floor;
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fl_chiffo_content, floor ? floorFragment : waterFragment).commit();
		findViewById(R.id.btn_chiffo_floor).setSelected(floor);
		findViewById(R.id.btn_chiffo_water).setSelected(!floor);
	}

	private void refresh() {
		dev = MyUtils.getDevByHandle(handle, isPhoneUser);
		setTitle(WuDev.getWuDevName(dev));
		// Cleared first so that a device that is missing, has no UDP info or carries another
		// status type leaves chiffoInfo null, which the power button treats as offline.
		chiffoInfo = null;
		if (dev != null && dev.com_udp_info != null && dev.com_udp_info.device_info instanceof ChiffoWall) {
			chiffoInfo = (ChiffoWall) dev.com_udp_info.device_info;
		}
		// A missing status shows the turn-on label.
		btnPower.setText(chiffoInfo != null && chiffoInfo.is_on ? R.string.cmac_power_shutdown
				: R.string.cmac_power_turn_on);
		if (showFloor) {
			floorFragment.refresh();
		} else {
			waterFragment.refresh();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_chiffo_floor) {
			showPage(true);
		} else if (id == R.id.btn_chiffo_water) {
			showPage(false);
		} else if (id == R.id.btn_chiffo_power) {
			// The command flips the cached is_on; the label is not touched here and only changes
			// on the next refresh triggered by an SDK event.
			if (chiffoInfo == null) {
				AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			} else if (CLib.ClChiffoCtrlOnoff(handle, !chiffoInfo.is_on) != 0) {
				AlertToast.showAlert(this, getString(R.string.common_fail));
			}
		}
	}

	@Override
	protected void CallbackHandler(int event, int objHandle, int errNo) {
		super.CallbackHandler(event, objHandle, errNo);
		// Events 1–4 and 11 reread the device; every other event goes only to the base handler.
		switch (event) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 11:
			refresh();
			// checkStatus receives the dev that the refresh just above fetched.
			checkStatus(event, handle, dev);
			break;
		default:
			break;
		}
	}
}
