/*
 * Shows and changes the adjustment settings of one device, chosen by the integer handle passed in
 * the launching intent. initViewAndData looks the user and device up again each time it runs, on
 * start and whenever a callback names this device or its user. It takes the device's airPlug and
 * ajust_info, shows or hides each setting bar from their support flags, and copies the current
 * values into the switches, checkbox and temperature text. Each click updates the local flag and
 * the display first, then sends the new value through CLib and shows an error for any non-zero
 * return code.
 */
package com.galmevo.airplug;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixnezo.clib.AirPlug;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.clib.WkParamAdjust;
import com.ixnezo.common.CustomWheelViewHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.permission.PermissionManager;
import com.ixnezo.utils.wheel.NumericWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * @file ParaAdjustActivity.java
 * @todo 参数校准界面
 */
public class ParaAdjustActivity extends BaseActivity {
	private UserInfo user;
	private DevInfo dev;
	/**
	 * Device handle from the intent extras; it stays 0 when the intent has no extras, because
	 * getExtraData then returns before reading it.
	 */
	private int handle;

	private AirPlug aplug;
	private WkParamAdjust wkPara;
	/**
	 * Local copies of the two toggle states; a click flips them, and every refresh overwrites them
	 * from the device data.
	 */
	private boolean airSwitch = false;
	private boolean windSwitch = false;
	private View codeAdjustBar;
	private View codeAdjust;
	private TextView airOn;
	private TextView airOff;
	private View windModeAdjustBar;
	private View windmodeAdjust;
	private TextView windOn;
	private TextView windOff;
	private View windAdjustBar;
	private CheckBox windAdjust;
	private View tempeAdjustBar;
	private TextView tempeDes;
	private TextView tempeUnit;
	// 无室温设备，隐藏室温调节
	private View tempeAdjustLayout;
	// 室温校准滚轮
	private NumericWheelAdapter tempList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Runs before setContentView so that handle is already set when the view and data setup
		// read it.
		getExtraData();

		// 设置 contentView
		setContentView(R.layout.para_adjust_activity);

		// 设置标题
		setTitleVisibility(true);
		setTitle(getString(R.string.parameter_adjust));
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Refreshes in onStart rather than onCreate, so returning to the screen shows the device's
		// latest values.
		initViewAndData();
	}

	@Override
	protected void initSubView() {
		super.initSubView();

		codeAdjustBar = findViewById(R.id.code_adjust_bar);
		codeAdjust = findViewById(R.id.code_adjust_switch);
		airOn = (TextView) findViewById(R.id.air_on_txt);
		airOff = (TextView) findViewById(R.id.air_off_txt);

		windModeAdjustBar = findViewById(R.id.windmode_adjust_bar);
		windmodeAdjust = findViewById(R.id.windmode_adjust_switch);
		windOn = (TextView) findViewById(R.id.wind_on_txt);
		windOff = (TextView) findViewById(R.id.wind_off_txt);
		windAdjustBar = findViewById(R.id.wind_adjust_bar);
		windAdjust = (CheckBox) findViewById(R.id.wind_adjust_checkbox);
		tempeAdjustBar = findViewById(R.id.tempe_adjust_bar);
		tempeDes = (TextView) findViewById(R.id.tempe_desc);
		tempeUnit = (TextView) findViewById(R.id.tempe_unit);
		tempeAdjustLayout = findViewById(R.id.tempe_adjust_layout);

		// 特殊处理的点击效果
		AppStyleManager.setClickWhiteSelectorStyle(this, tempeAdjustBar);

		setSubViewOnClickListener(codeAdjust);
		setSubViewOnClickListener(windmodeAdjust);
		setSubViewOnClickListener(windAdjust);
		setSubViewOnClickListener(tempeAdjustBar);
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);

		int id = v.getId();
		if (id == R.id.code_adjust_switch) {
			// When the permission check fails, the refresh redraws the switch from device data and
			// nothing is sent; the same pattern repeats for the other two toggles.
			if (!PermissionManager.checkPermission(808)) {
				initViewAndData();
			} else {
				airSwitch = !airSwitch;
				setCodeAdjust(airSwitch);

				// The display has already been updated, so a non-zero code leaves the screen
				// showing the new value until the next refresh redraws it.
				int retCode = CLib.ClAcModifyMatchOnoffStatus(handle, airSwitch);
				Log.Activity.d("paraAdjust----- handle = " + handle + "         airSwitch=" + airSwitch);
				if (0 != retCode) {
					CLib.showRSErro(getBaseContext(), retCode);
				}
			}
		} else if (id == R.id.windmode_adjust_switch) {
			if (!PermissionManager.checkPermission(808)) {
				initViewAndData();
			} else {
				windSwitch = !windSwitch;
				setWindMode(windSwitch);

				int retCode;
				// The flag is sent as byte 1 when true and byte 0 when false.
				if (windSwitch) {
					retCode = CLib.ClSaSetFanStat(handle, (byte) 1);
				} else {
					retCode = CLib.ClSaSetFanStat(handle, (byte) 0);
				}

				if (0 != retCode) {
					CLib.showRSErro(getBaseContext(), retCode);
				}
			}
		} else if (id == R.id.wind_adjust_checkbox) {
			if (!PermissionManager.checkPermission(808)) {
				initViewAndData();
			} else {
				// The checkbox has already changed its own checked state by this point, so
				// isChecked() is the new value; on a failed permission check the refresh resets it
				// from wkPara.
				int retCode = CLib.ClSaSetFanSpeedOpposite(handle, windAdjust.isChecked());
				if (0 != retCode) {
					CLib.showRSErro(getBaseContext(), retCode);
				}
			}
		} else if (id == R.id.tempe_adjust_bar) {
			showTempeDialog();
		}
	}

	@Override
	protected void CallbackHandler(int event, int obj_handle, int msg) {
		Log.CLib.i(String.format("Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d", event, obj_handle, msg));
		super.CallbackHandler(event, obj_handle, msg);
		// Events are handled only when they name this device's handle or its user's handle; events
		// for other objects only reach the base handler.
		if ((handle == obj_handle) || ((user != null) && (user.UserHandle == obj_handle))) {
			switch (event) {
				case 1:
					initViewAndData();
					checkStatus(event, obj_handle, dev);
					break;
				case 4: {
					initViewAndData();
					checkStatus(event, obj_handle, dev);
				}
				break;
				default:
					break;
			}
		}
	}

	private void getExtraData() {
		Bundle extras = this.getIntent().getExtras();
		if (extras == null) {
			return;
		}
		handle = extras.getInt("handle");
	}

	/**
	 * Each step returns early when user, device, airPlug or ajust_info is missing, so the views
	 * keep whatever they last showed.
	 */
	public void initViewAndData() {
		if (isPhoneUser) {
			user = CLib.UserLookup(handle);
			dev = CLib.DevLookup(handle);
		} else {
			user = UserManager.sharedUserManager().findUserByHandle(handle);
			if (user != null) {
				dev = user.getMasterDeviceInfo();
			}
		}
		if ((dev == null) || (user == null)) {
			return;
		}
		if (dev.airPlug != null) {
			aplug = dev.airPlug;
		} else {
			return;
		}
		if ((aplug == null) || (aplug.ajust_info == null)) {
			return;
		}
		wkPara = aplug.ajust_info;
		if (wkPara == null) {
			return;
		}
		// The code and wind mode bars need both parameter adjust support and their own flag; the
		// wind speed bar needs only parameter adjust support.
		if (isSupportParaAdjust()) {
			if (isSameCode()) {
				codeAdjustBar.setVisibility(View.VISIBLE);
			} else {
				codeAdjustBar.setVisibility(View.GONE);
			}
			if (isSameFan()) {
				windModeAdjustBar.setVisibility(View.VISIBLE);
			} else {
				windModeAdjustBar.setVisibility(View.GONE);
			}
			windAdjustBar.setVisibility(View.VISIBLE);
		} else {
			codeAdjustBar.setVisibility(View.GONE);
			windModeAdjustBar.setVisibility(View.GONE);
			windAdjustBar.setVisibility(View.GONE);
		}

		if (isSupportTempeAdjust()) {
			tempeAdjustLayout.setVisibility(View.VISIBLE);
		} else {
			tempeAdjustLayout.setVisibility(View.GONE);
		}
		airSwitch = aplug.onoff;
		setCodeAdjust(airSwitch);

		// The wind mode switch shows as on only when wind_direct is 0; any other value shows it as
		// off.
		windSwitch = isWindDirect();
		setWindMode(windSwitch);

		windAdjust.setChecked(wkPara.is_fan_speed_opposite);
		tempeDes.setText(String.valueOf(MyUtils.getDisplayTemp(this, aplug.room_temp)));
		tempeUnit.setText(MyUtils.getTempUintString(this));

	}

	private boolean isSupportParaAdjust() {
		return ((aplug != null) && (aplug.is_support_param_ajust));
	}

	private boolean isSupportTempeAdjust() {
		return ((aplug != null) && (aplug.is_support_room_temp_ajust));
	}

	private boolean isSameCode() {
		return ((wkPara != null) && (wkPara.is_same_onoff_code));
	}

	private boolean isSameFan() {
		return ((wkPara != null) && (wkPara.is_same_fan));
	}

	/**
	 * Returns false when no airPlug has been loaded yet.
	 */
	private boolean isWindDirect() {
		return ((aplug != null) && (aplug.wind_direct == 0));
	}

	@SuppressWarnings("unused")
	private void printLog() {
		Log.Activity.d("paraAdjust----- is_support_param_ajust = " + aplug.is_support_param_ajust);
		Log.Activity.d("paraAdjust----- is_support_room_temp_ajust = " + aplug.is_support_room_temp_ajust);
		Log.Activity.d("paraAdjust----- wkPara.is_same_onoff_code = " + wkPara.is_same_onoff_code);
		Log.Activity.d("paraAdjust----- wkPara.is_same_fan = " + wkPara.is_same_fan);
		Log.Activity.d("paraAdjust----- is_support_elec_ajust = " + aplug.is_support_elec_ajust);
		Log.Activity.d("paraAdjust----- wkPara.is_fan_speed_opposite = " + wkPara.is_fan_speed_opposite);
	}

	private void setCodeAdjust(boolean onoff) {
		if (onoff) {
			codeAdjust.setBackgroundResource(R.drawable.para_adjust_on);
			airOff.setVisibility(View.GONE);
			airOn.setVisibility(View.VISIBLE);
		} else {
			codeAdjust.setBackgroundResource(R.drawable.para_adjust_off);
			airOff.setVisibility(View.VISIBLE);
			airOn.setVisibility(View.GONE);
		}
	}

	private void setWindMode(boolean onoff) {
		if (onoff) {
			windmodeAdjust.setBackgroundResource(R.drawable.para_adjust_on);
			windOff.setVisibility(View.GONE);
			windOn.setVisibility(View.VISIBLE);
		} else {
			windmodeAdjust.setBackgroundResource(R.drawable.para_adjust_off);
			windOff.setVisibility(View.VISIBLE);
			windOn.setVisibility(View.GONE);
		}
	}

	/** 弹出室温校准选择框 */
	private void showTempeDialog() {
		// Wheel entries come from the device's allowed range, so wheel position 0 corresponds to
		// env_room_temp_low.
		final ArrayList<String> wheelData = MyUtils.getTempDescs(this /* activity */,
				aplug.env_room_temp_low, aplug.env_room_temp_high);

		CustomWheelViewHelper.CustomWheelItem wheelItem = CustomWheelViewHelper.buildWheelItem()
				// 添加滚轮数据源
				.addDataSource(wheelData)
				// 设置滚轮的单位标签
				.label(MyUtils.getTempUintString(this /* activity */));

		// 设备返回的温度值在有效温度区间时，根据设备返回值定位滚轮到指定的温度位置
		// 可以通过设置下面的 currentValue 做到
		if (aplug.env_room_temp_low <= aplug.room_temp && aplug.room_temp <= aplug.env_room_temp_high) {
			// Example: with env_room_temp_low 16, env_room_temp_high 30 and room_temp 20, the
			// wheel opens at position 4.
			wheelItem.currentValue(aplug.room_temp - aplug.env_room_temp_low);
		} else {
			// 否则设置滚轮定位到位置 5
			wheelItem.currentValue(5);
		}

		List<CustomWheelViewHelper.CustomWheelItem> wheelItems = new ArrayList<CustomWheelViewHelper.CustomWheelItem>();
		wheelItems.add(wheelItem);

		// 滚轮选择框的取消、确定事件监听器，下面的便利方法提供了默认实现
		CustomWheelViewHelper.OnCustomWheelDialogDefaultListener listener = new CustomWheelViewHelper.OnCustomWheelDialogDefaultListener() {
			@Override
			public void onSure(String... values) {
				// 用户选择确定，values 返回是从每个滚轮「当前选中的值」
				if (values != null && values.length == 3 && PermissionManager.checkPermission(808)) {
					// The chosen value is mapped back to its position by text lookup; indexOf
					// returns -1 when the text is not in wheelData.
					int index = wheelData.indexOf(values[0]);

					// 减去 5 代表以 wheel 位置 5 为起点，再乘以 10
					short tempAdjustValue = (short) ((index - 5) * 10);
					Log.Activity.d("paraAdjust----- tempAdjustValue = " + tempAdjustValue);
					// The offset is sent through CLib as a short value relative to wheel position
					// 5, not as the chosen temperature.
					int retCode = CLib.ClCommUdpSetEnvTempAdjustValue(handle, tempAdjustValue);

					if (0 != retCode) {
						CLib.showRSErro(getBaseContext(), retCode);
					}
				}
			}
		};

		// 显示滚轮选择框
		CustomWheelViewHelper.showCustomWheelDialog(
				this /* activity */,
				getString(R.string.tempe_adjust) /* wheel dialog title */,
				wheelItems /* wheel items list */,
				listener);
	}
}
