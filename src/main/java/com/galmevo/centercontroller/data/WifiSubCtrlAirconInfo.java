/*
 * Holds the data of one air-conditioner unit under a controller: its unit record plus a brand code
 * and a mode code. It builds its device object through a static, replaceable generator, and
 * cloning gives the copy its own unit record.
 */
package com.galmevo.centercontroller.data;

import android.support.annotation.NonNull;

import com.galmevo.centercontroller.dev.WifiSubCtrlAirconDev;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.data.WifiDevInfo;
import com.galmevo.wukit.dev.DevAppliType;
import com.galmevo.wukit.dev.DevAppliTypeData;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;

public class WifiSubCtrlAirconInfo extends WifiDevInfo
{
	/**
	 * Static, so setDevGenerator changes the factory for all instances; the default wraps the info
	 * in a WifiSubCtrlAirconDev.
	 */
	private static DevGenerator sDevGenerator = new DevGenerator()
	{
		@Override
		public DevInterface createDevInterface(DevInfoInterface info)
		{
			return new WifiSubCtrlAirconDev((WifiSubCtrlAirconInfo)info);
		}
	};

	public static void setDevGenerator(DevGenerator devGenerator)
	{
		sDevGenerator = devGenerator;
	}

	public ClibAcCtrlDev  mDev;
	public byte           mBrandCode;
	public byte           mModeCode;

	@Override
	public WifiSubCtrlAirconInfo clone()
	{
		WifiSubCtrlAirconInfo obj = (WifiSubCtrlAirconInfo) super.clone();
		try
		{
			obj.mDev = mDev == null ? null : mDev.clone();
		}
		catch (CloneNotSupportedException e)
		{
			// If cloning fails, the copy is returned with mDev still shared with the original.
			e.printStackTrace();
		}
		return obj;
	}

	@Override
	public DevInterface createDevInterface()
	{
		return sDevGenerator.createDevInterface(this);
	}

	@NonNull
	@Override
	public DevAppliType getDevAppliType()
	{
		return DevAppliType.TEMP_CONTROL;
	}

	@Override
	public void getDevAppliTypeData(@NonNull DevAppliTypeData data)
	{
		data.setData(isOnline());
	}
}
