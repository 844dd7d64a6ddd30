/*
 * Holds the data of a Wi-Fi air-conditioning controller: its status, an array of per-unit records
 * and timer info. It builds its device object through a static, replaceable generator. Cloning
 * deep-copies these three members, so a copy can be changed without touching the original.
 * memberSequence lists five field names in a fixed order, including the three declared here.
 */
package com.galmevo.centercontroller.data;

import android.support.annotation.NonNull;

import com.galmevo.centercontroller.dev.WifiAcCtrlDev;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.data.WifiDevInfo;
import com.galmevo.wukit.dev.DevAppliType;
import com.galmevo.wukit.dev.DevAppliTypeData;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;

public class WifiAcCtrlInfo extends WifiDevInfo
{
	/**
	 * Static, so setDevGenerator swaps the factory for every instance at once; the default wraps
	 * the info in a WifiAcCtrlDev.
	 */
	private static DevGenerator sDevGenerator = new DevGenerator()
	{
		@Override
		public DevInterface createDevInterface(DevInfoInterface info)
		{
			return new WifiAcCtrlDev((WifiAcCtrlInfo)info);
		}
	};

	public static String[] memberSequence()
	{
		return new String[]{
				"mDigest",
				"mCommonInfo",
				"mStat",
				"mDevs",
				"mTimerInfo"
		};
	}

	public static void setDevGenerator(DevGenerator devGenerator)
	{
		sDevGenerator = devGenerator;
	}

	public ClibAcCtrlStat       mStat;
	public ClibAcCtrlDev[]      mDevs;
	public ClibAcCtrlTimerInfo  mTimerInfo;

	@Override
	public WifiAcCtrlInfo clone()
	{
		WifiAcCtrlInfo obj = (WifiAcCtrlInfo) super.clone();
		try
		{
			obj.mStat = mStat == null ? null : mStat.clone();
			// Cloning the array copies only references, so each slot is then replaced with a clone
			// of its own record.
			if (mDevs != null)
			{
				obj.mDevs = mDevs.clone();
				for (int i = 0; i < mDevs.length; i++)
				{
					obj.mDevs[i] = mDevs[i].clone();
				}
			}
			obj.mTimerInfo = mTimerInfo != null ? mTimerInfo.clone() : null;
		}
		catch (CloneNotSupportedException e)
		{
			// On failure the copy is still returned, and any member not yet reached stays shared
			// with the original.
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
