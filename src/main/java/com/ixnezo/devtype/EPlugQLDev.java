/*
 * Describes one plug device type to the app's device framework by overriding WuDev hooks with
 * fixed codes, resource ids, navigation targets and on/off handling. Reading the on/off state goes
 * through getEplugOemInfo, which finds the DevInfo by handle along a path chosen by whether the
 * app runs as a phone user. Switching goes straight to CLib.ClEoSetOnoff. Sub-device info, the
 * timer API and the electricity API all come from the device's com_udp_info, each guarded by a
 * null check or a support flag.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.EplugOEMInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.typeapis.ElecApi;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.SoundUtls;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.CommSoundHelper;
import com.galmevo.eplug.EplugModInfoActivity;
import com.galmevo.eplug.qlny.EplugQLTabActivity;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
@Deprecated
public class EPlugQLDev extends WuDev {

	public EPlugQLDev(int[] types, ArrayList<String> headers) {
		super(types, headers);
	}

	public EPlugQLDev(int[] types, int[][] extTypes, ArrayList<String> headers) {
		super(types, extTypes, headers);
	}

	/**
	 * A phone user resolves the handle directly through CLib.DevLookup. Otherwise the handle names
	 * a user, and that user's master device is used. Returns null when the user is unknown or any
	 * link in devInfo.com_udp_info.device_info is missing. The cast on the return line expects
	 * device_info to be an EplugOEMInfo; any other subtype throws ClassCastException.
	 */
	public static EplugOEMInfo getEplugOemInfo(boolean isPhoneUser, int handle) {
		DevInfo devInfo = null;
		if (isPhoneUser)
			devInfo = CLib.DevLookup(handle);
		else {
			UserInfo info = UserManager.sharedUserManager().findUserByHandle(handle);
			if (info != null)
				devInfo = info.getMasterDeviceInfo();
		}
		if (devInfo == null || devInfo.com_udp_info == null || devInfo.com_udp_info.device_info == null)
			return null;

		return (EplugOEMInfo) devInfo.com_udp_info.device_info;
	}

	@Override
	public int getDevAttribute() {
		return 1;
	}

	@Override
	public int getAppliType() {
		return 4;
	}

	@Override
	public TimerApi getTimerApi(DevInfo info) {
		// Returns com_udp_info itself as the TimerApi, but only when it reports period-timer
		// support; otherwise null. The caller must pass a non-null info, since it is dereferenced
		// without a check.
		if (info.com_udp_info != null && info.com_udp_info.is_support_period_timer)
			return info.com_udp_info;
		return null;
	}

	@Override
	public boolean isSupportSetPower() {
		return false;
	}

	@Override
	public WuGroup getDevGroup() {
		return WuGroup.GROUP_WUNENG;
	}

	@Override
	public int getDevIconRid() {
		return R.drawable.device_ql;
	}

	@Override
	public int getDevIconNewRid() {
		return R.drawable.dev_icon_wuneng;
	}

	@Override
	public int getDevBigIconNewRid() {
		return R.drawable.dev_icon_wuneng1;
	}
	
	@Override
	public int getDevListTabColorRid() {
		return R.color.tab_color_tmc_yl;
	}
	
	@Override
	public boolean isSupportGroup() {
		return false;
	}

	@Override
	public int getGroupTitleRid() {
		return R.string.ql_devname;
	}

	@Override
	public int getGroupIconRid() {
		return R.drawable.group_icon_wuneng;
	}

	@Override
	public int getGroupNameRid() {
		return R.string.slave_101;
	}

	@Override
	public int getLnkgType() {
		return 0;
	}

	@Override
	public int getPowerStat(DevInfo info) {
		// Always 2, the value HtchpDev documents as having no power state, so the on/off state is
		// reported through isDevOpen instead.
		return 2;
	}

	@Override
	public int getUpgradeTipRid() {
		return R.string.v3_dev_upgrate_desc;
	}

	@Override
	public void gotoControlPage(BaseActivity ac, Bundle b) {
		Intent intent = new Intent();
		intent.putExtras(b);
		intent.setClass(ac, EplugQLTabActivity.class);
		ac.startActivity(intent);
	}

	@Override
	public boolean gotoGroupControlPage(BaseActivity ac, DevInfo info, Bundle b) {
		return false;
	}

	@Override
	public void gotoSmartconfigNextPage(BaseActivity ac, Bundle b) {
		Intent intent = new Intent(ac, EplugModInfoActivity.class);
		intent.putExtras(b);
		ac.startActivity(intent);
	}

	@Override
	public boolean isDevOpen(DevInfo info) {
		boolean ret = false;
		// The passed info only gates the lookup: it must be non-null and carry a non-null eplug.
		// The returned state comes from the OEM info found again by handle, not from info.eplug.
		if (info == null || info.eplug == null)
			return ret;
		EplugOEMInfo oInfo = getEplugOemInfo(Config.getInstance().getAirPlugIsPhoneUser(), info.handle);
		if (oInfo != null)
			ret = oInfo.onoff;
		return ret;
	}

	@Override
	public boolean setDevOpen(DevInfo info, boolean open) {
		boolean ret = false;

		// Short-circuit order means an offline or null device never reaches the native call. The
		// result is true only when ClEoSetOnoff returns 0.
		if (info != null && info.isDevOnline() && (CLib.ClEoSetOnoff(info.handle, open) == 0))
			ret = true;
		return ret;
	}

	@Override
	public boolean setPower(DevInfo info, boolean open) {
		return false;
	}

	@Override
	public void setPowerEffect(SoundUtls soundUtls, boolean open) {
		// Both arguments are ignored; the same sound id 7 plays whether the device is turned on or
		// off.
		CommSoundHelper.getInstance().playSound(7);
	}

	@Override
	public String getDevDescText(Context ctx, DevInfo info) {

		return super.getDevDescText(ctx, info);
	}

	@Override
	public int getDevDescColor(Context ctx, DevInfo info) {
		return ctx.getResources().getColor(getDevCommStatusColor(info));
	}

	@Override
	public SpannableStringBuilder getDevDescTextAndColor(Context ctx, DevInfo info) {
		// The parent result wins when it is non-null. Otherwise the plain description is wrapped
		// and coloured over its full length. For example, a 6-character text gets one span
		// covering [0, 6). SPAN_EXCLUSIVE_EXCLUSIVE keeps text later inserted at either end
		// uncoloured.
		SpannableStringBuilder ret = super.getDevDescTextAndColor(ctx, info);
		StringBuffer bufferString = null;
		int len;

		if (ret == null) {
			bufferString = new StringBuffer();
			bufferString.append(getDevDescText(ctx, info));
			len = bufferString.length();

			ret = new SpannableStringBuilder(bufferString);
			ForegroundColorSpan redSpan = new ForegroundColorSpan(getDevDescColor(ctx, info));
			ret.setSpan(redSpan, 0, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return ret;
	}

	@Override
	public boolean checkData(DevInfo data) {
		return false;
	}

	@Override
	public Object getSubDevInfo(DevInfo data) {

		Object ret = null;
		// Returns the raw device_info object, or null if data, com_udp_info or device_info is
		// missing. It checks the same chain as isSubDevInfoValid below, which does not look at
		// online or login state.
		if (data != null && data.com_udp_info != null && data.com_udp_info.device_info != null) {
			ret = data.com_udp_info.device_info;
		}
		return ret;
	}

	@Override
	public boolean isSubDevInfoValid(DevInfo data) {
		boolean ret = false;
		if (data == null)
			return ret;
		if (data.com_udp_info != null && data.com_udp_info.device_info != null)
			ret = true;
		return ret;
	}

	@Override
	public ElecApi getElecApi(DevInfo data) {
		ElecApi ret = null;
		// data must be non-null. com_udp_info doubles as the ElecApi when its
		// electricity-statistics flag is set.
		if (data.com_udp_info != null && data.com_udp_info.is_suppport_elec_stat)
			ret = data.com_udp_info;
		return ret;
	}
}
