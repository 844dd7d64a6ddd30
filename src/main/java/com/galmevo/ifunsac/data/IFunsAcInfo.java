/*
 * Full state record for one unit of this family, adding router status and DHCP, WAN and AP configs
 * to the base Wi-Fi info. It builds its device object through a replaceable static generator. Its
 * clone copies each nested config, so edits to the copy stay separate.
 */
package com.galmevo.ifunsac.data;

import android.support.annotation.NonNull;

import com.galmevo.ifunsac.dev.IFunsAcDev;
import com.galmevo.wukit.data.ClibApConfig;
import com.galmevo.wukit.data.ClibDHCPConfig;
import com.galmevo.wukit.data.ClibWanConfig;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.data.WifiDevInfo;
import com.galmevo.wukit.dev.DevAppliType;
import com.galmevo.wukit.dev.DevAppliTypeData;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;

/**
 * 无风系列空调基本信息
 */

public class IFunsAcInfo extends WifiDevInfo {

	/**
	 * The first two names are not declared in this class but are listed ahead of its own fields.
	 */
	public static String[] memberSequence() {
		return new String[]{ "mDigest", "mCommonInfo",
				"mRouterStat", "mDhcpConfig", "mWanConfig", "mApConfig" };
	}

	public ClibRouterStat mRouterStat; //router信息
	public ClibDHCPConfig mDhcpConfig; //DHCP配置
	public ClibWanConfig mWanConfig; //无线 WAN 口配置
	public ClibApConfig mApConfig; // AP配置

	/**
	 * Static, so setDevGenerator swaps the factory for every instance at once; the default wraps
	 * the info in an IFunsAcDev.
	 */
	private static DevGenerator sDevGenerator = new DevGenerator() {

		@Override
		public DevInterface createDevInterface(DevInfoInterface info) {
			IFunsAcInfo devInfo = (IFunsAcInfo) info;
			return new IFunsAcDev(devInfo);
		}
	};

	@Override
	public DevInterface createDevInterface() {

		return sDevGenerator.createDevInterface(this);
	}

	public static void setDevGenerator(DevGenerator devGenerator) {
		sDevGenerator = devGenerator;
	}

    @Override
    public IFunsAcInfo clone() {
    	IFunsAcInfo devInfo = (IFunsAcInfo) super.clone();
		// If a nested clone throws, the trace is printed and the copy is still returned, with the
		// fields not yet reached still shared with the original.
		try {
			devInfo.mRouterStat = mRouterStat == null ? null : mRouterStat.clone();
			devInfo.mDhcpConfig = mDhcpConfig == null ? null : mDhcpConfig.clone();
			devInfo.mWanConfig = mWanConfig == null ? null : mWanConfig.clone();
			devInfo.mApConfig = mApConfig != null ? mApConfig.clone() : null;

		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
        return devInfo;
    }

	@NonNull
	@Override
	public DevAppliType getDevAppliType() {
		return DevAppliType.APPLIANCE;
	}

	@Override
	public void getDevAppliTypeData(@NonNull DevAppliTypeData data) {
		// The only data passed along is the online flag.
		data.setData(isOnline());
	}
}
