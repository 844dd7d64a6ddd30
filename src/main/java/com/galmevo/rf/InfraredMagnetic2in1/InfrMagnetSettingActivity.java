/*
 * Shows the settings page for this infrared/magnetic RF device, with a single control item for its
 * report interval. When the page is built, initDevInfo looks up the device object by mHandle and
 * takes its private InductionS6Info data. The item's label is the current report_freq formatted as
 * minutes and seconds. Picking the item opens a wheel dialog. Confirming it sends the new interval
 * to the device through CLib, stores it in report_freq and asks cmdHandler for a refresh.
 */
package com.galmevo.rf.InfraredMagnetic2in1;

import android.os.Bundle;
import android.view.View;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.InductionS6Info;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.CustomWheelViewHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.permission.PermissionManager;
import com.galmevo.airplug.R;
import com.galmevo.airplug.smartsettings.BaseSmartSettingsActivity;
import com.galmevo.airplug.smartsettings.SmartSettingsItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class InfrMagnetSettingActivity extends BaseSmartSettingsActivity
{
	/**
	 * Device data shared between the item list and the dialog; set on each call to onProvideItems
	 * and null when the lookup fails.
	 */
	private InductionS6Info infrMagnet;


	@Override
	protected boolean obtainDevFlag()
	{
		return false;
	}


	@Override
	protected void obtainExtrasData(Bundle extras)
	{

	}


	@Override
	protected UIType obtainUIType()
	{
		return UIType.SMART_SECURITY;
	}


	@Override
	protected void initUIParams()
	{
		setTitleVisibility(false);
	}


	@Override
	protected ArrayList<SmartSettingsItem> onProvideItems()
	{
		ArrayList<SmartSettingsItem> items = new ArrayList<SmartSettingsItem>();

		// If the lookup fails, the list has no items of its own.
		infrMagnet = initDevInfo();
		if (infrMagnet != null)
		{
			SmartSettingsItem<String> indutySet = SmartSettingsItem.buildRightMoreItem(getString(R.string.rf_infrmagnet_settime), null,
					getHmBodyShowTime(infrMagnet.report_freq), new SmartSettingsItem.OnSelectedListener<String>()
					{
						@Override
						public void onSelected(View v, String id, String value)
						{
							showHMBodyDetectTimeDialog(value);
						}
					});
			indutySet.setTitleMsg(getString(R.string.device_control), null, true, true, null);
			items.add(indutySet);
		}
		return items;
	}


	@Override
	protected boolean isAddCommItems()
	{
		return true;
	}


	/**
	 * Splits a count of seconds into minutes and remainder, dropping a part that is zero: 90 gives
	 * "1" + minutes + "30" + seconds, 120 gives "2" + minutes, and 0 gives an empty string.
	 */
	private String getHmBodyShowTime(int time)
	{
		int timeMin = time / 60;
		int timeSec = time % 60;
		String minStr = getString(R.string.timeformat_mins_full);
		String secStr = getString(R.string.timeformat_seconds);
		if (timeMin == 0 && timeSec == 0)
		{
			return "";
		}
		else if (timeMin == 0)
		{
			return String.valueOf(timeSec) + secStr;
		}
		else if (timeSec == 0)
		{
			return String.valueOf(timeMin) + minStr;
		}
		return String.valueOf(timeMin) + minStr + String.valueOf(timeSec) + secStr;
	}


	private void showHMBodyDetectTimeDialog(String time)
	{
		// The labels in strs and the seconds list below must stay in the same order, because the
		// wheel position and onSure's switch both depend on that position.
		List<CustomWheelViewHelper.CustomWheelItem> items = new ArrayList<CustomWheelViewHelper.CustomWheelItem>();
		final ArrayList<String> strs = new ArrayList<String>();
		strs.add("05" + getString(R.string.timeformat_second));
		strs.add("10" + getString(R.string.timeformat_second));
		strs.add("30" + getString(R.string.timeformat_second));
		strs.add("45" + getString(R.string.timeformat_second));
		strs.add("01" + getString(R.string.timeformat_mins));
		strs.add("02" + getString(R.string.timeformat_mins));
		strs.add("03" + getString(R.string.timeformat_mins));
		strs.add("05" + getString(R.string.timeformat_mins));
		strs.add("10" + getString(R.string.timeformat_mins));
		strs.add("15" + getString(R.string.timeformat_mins));
		// Gives -1 when the stored interval is not exactly one of the wheel values.
		final int indexItem = Arrays.asList(5, 10, 30, 45, 60, 120, 180, 300, 600, 900).indexOf(infrMagnet.report_freq);
		items.add(CustomWheelViewHelper.buildWheelItem().addDataSource(strs).wheelIndex(0).currentValue(indexItem));
		CustomWheelViewHelper.OnCustomWheelDialogDefaultListener strDialogListener = new CustomWheelViewHelper.OnCustomWheelDialogDefaultListener()
		{
			@Override
			public void onSure(String... value)
			{
				// Default of 10 seconds; it is also what a label at position 1, or a label not
				// found in strs (-1), ends up sending.
				int time = 10;
				// Only a three-value result from the dialog is acted on, and only after the
				// permission check passes.
				if (value != null && value.length == 3)
				{
					if (PermissionManager.checkPermission(3401))
					{
						// Maps the chosen label back to seconds by its position in strs; position
						// 1 (10 seconds) has no case and keeps the default.
						switch (strs.indexOf(value[0]))
						{
						case 0:
							time = 5;
							break;

						case 2:
							time = 30;
							break;

						case 3:
							time = 45;
							break;

						case 4:
							time = 60;
							break;
						case 5:
							time = 120;
							break;
						case 6:
							time = 180;
							break;
						case 7:
							time = 300;
							break;
						case 8:
							time = 600;
							break;
						case 9:
							time = 900;
							break;

						default:
							break;
						}
						// the device takes the interval divided by 5
						int ret = CLib.ClRFDevComCtrl(mHandle, (byte) 0, (byte) 0, (byte) 2, (byte) (time / 5));
						// ret is only written to the log; report_freq is updated below whatever it
						// holds.
						Log.Activity.i("----set (byte) (time / 5): " + (byte) (time / 5) + ", ret: " + ret);
						// Keeps the local copy in step, so the next dialog opens on the chosen
						// value.
						infrMagnet.report_freq = time;
						cmdHandler.doRefreshNow();
					}
				}
			}
		};
		CustomWheelViewHelper.showCustomWheelDialog(this, getString(R.string.rf_infrmagnet_settime_title), items, strDialogListener);
	}


	/**
	 * Also stores the object's dev_info in the inherited devInfo field as a side effect. It
	 * returns the private data only when the object is a Slave whose rfdev and dev_priv_data are
	 * both set; otherwise it returns null.
	 */
	private InductionS6Info initDevInfo()
	{
		Obj obj = UserManager.getObjByHandle(mHandle, isPhoneUser);
		if (obj != null && obj.dev_info != null)
		{
			devInfo = obj.dev_info;
			if (obj instanceof Slave)
			{
				Slave sl = (Slave) obj;
				if (sl != null && sl.rfdev != null && sl.rfdev.dev_priv_data != null)
				{
					return (InductionS6Info) sl.rfdev.dev_priv_data;
				}
			}

		}
		return null;
	}
}
