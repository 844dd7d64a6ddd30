/*
 * Describes the home-server device type as a WuDev with no power control, no on/off switching and
 * no push alarms, placed in its own group with its own icons and launcher drawable. Opening the
 * control page records an analytics event and then starts HomeServerActivity; smart-config
 * continues to the module info page. setShowInfoContent builds the information screen from three
 * groups (system, Ethernet and debug) and links the serial-number item to the debug group.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.typeapis.TimerApi;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.showinfo.info.InfoBuildHelper;
import com.galmevo.common.showinfo.info.InfoGroupItem;
import com.galmevo.common.showinfo.info.InfoItem;
import com.galmevo.eplug.EplugModInfoActivity;
import com.galmevo.homeserver.HomeServerActivity;
import com.galmevo.useranalysis.UserAnalysisAgent;

import java.util.ArrayList;
import java.util.List;

public class HomeServerDev extends WuDev {

    /**
     * Both constructors are protected, so only subclasses or classes in this package can create
     * instances.
     */
    protected HomeServerDev(int[] types, ArrayList<String> headers) {
		super(types, headers);
	}

    protected HomeServerDev(int[] types, int[][] extTypes, ArrayList<String> headers) {
    	super(types, extTypes, headers);
	}

    @Override
	public boolean hasPushAlarm() {
		return false;
	}

	public boolean isSupportSetPower()
	{
		return false;
	}

	public boolean setPower(DevInfo info, boolean open)
	{
		return false;
	}

	@Override
	public int getAppliType() {
		return 4;
	}

	@Override
	public int getDevAttribute() {
		return 0;
	}

	@Override
	public int getPowerStat(DevInfo info)
	{
		return 0;
	}

	@Override
	public WuGroup getDevGroup() {
		return WuGroup.GROUP_HOMESERVER;
	}

	@Override
	public int getDevIconRid() {
		return R.drawable.dev_icon_home_server;
	}
	@Override
	public int getDevIconNewRid() {
		return R.drawable.dev_icon_home_server;
	}
	@Override
	public int getDevBigIconNewRid() {
		return R.drawable.dev_icon_home_server1;
	}

	@Override
	public int getDevListTabColorRid() {
		return R.color.main_color;
	}
	@Override
	public boolean isSupportGroup() {
		return true;
	}

	@Override
	public int getGroupTitleRid() {
		return R.string.home_server_name;
	}

	@Override
	public int getGroupIconRid() {
		return R.drawable.group_icon_home_server;
	}

	@Override
	public int getGroupNameRid() {
		return R.string.home_server_name;
	}

	@Override
	public int getLnkgType() {
		return 0;
	}
	
	@Override
	public int getUpgradeTipRid() {
		return R.string.v3_dev_upgrate_desc;
	}

    @Override
	public void gotoControlPage(BaseActivity ac, Bundle b) {
    	
    	// The analytics call comes before the activity starts. The bundle b is passed on unchanged
    	// as the intent extras.
    	UserAnalysisAgent.Dev.homeServer(ac);

        Intent it = new Intent(ac, HomeServerActivity.class);
        it.putExtras(b);
        ac.startActivity(it);
    }

	@Override
	public boolean gotoGroupControlPage(BaseActivity ac, DevInfo info, Bundle b) {
		
		return false;
	}

    @Override
	public void gotoSmartconfigNextPage(BaseActivity ac, Bundle b) {
		Intent it = new Intent(ac,  EplugModInfoActivity.class);
		it.putExtras(b);
		ac.startActivity(it);
	}


	@Override
	public boolean isDevOpen(DevInfo info)
	{
		// Always reports closed, and setDevOpen below always fails, so on/off control is not
		// offered for this type.
		return false;
	}

	@Override
	public boolean setDevOpen(DevInfo info, boolean open)
	{
		return false;
	}

	@Override
	public int getDevDescColor(Context ctx, DevInfo info) {
		return ctx.getResources().getColor(getDevCommStatusColor(info));
	}
	
	@Override
	public SpannableStringBuilder getDevDescTextAndColor(Context ctx, DevInfo info)
	{
		// Same fallback as the other types: when the parent returns null, the whole getDevDescText
		// result is coloured with the communication-status colour. For example, a 5-character text
		// gets a span over [0, 5).
		SpannableStringBuilder ret = super.getDevDescTextAndColor(ctx, info);
		StringBuffer bufferString=null;
		int len;
		if(ret == null)
		{
			bufferString = new StringBuffer();
			bufferString.append(getDevDescText(ctx, info));
			ret = new SpannableStringBuilder(bufferString);
			len = bufferString.length();
			ForegroundColorSpan redSpan = new ForegroundColorSpan(getDevDescColor(ctx, info));  
			ret.setSpan(redSpan, 0, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return ret;
	}
	
	/**
	 * Only a null DevInfo fails. Unlike HtchpDev, no sub-device info is needed for the data to
	 * count as present.
	 */
	public boolean checkData(DevInfo data)
	{
		if (data == null)
		    return false;
		return true;
	}
	
	@Override
	public int getLauncherDrawableRes(int productId) {
		return R.drawable.ic_launcher_home_server_drawable;
	}

	@Override
    public int getRealDeviceType() {
        return 4;
    }
	
	@Override
	public TimerApi getTimerApi(DevInfo info) {
		return super.getTimerApi(info);
	}

	@Override
    public void setShowInfoContent(List<InfoGroupItem> itemList) {
        // System Information
        final InfoGroupItem sysItemGroup = InfoBuildHelper.buildSysInfoGroup();
        final InfoItem snInfo = InfoBuildHelper.buildSnInfoItem();
        sysItemGroup.add(snInfo);
        sysItemGroup.addAll(InfoBuildHelper.buildVersionInfo());
        sysItemGroup.addAll(InfoBuildHelper.buildTimeInfo());

        // Ethernet Information
        final InfoGroupItem ethGroup = InfoBuildHelper.buildEthInfoGroup();
        // The Ethernet group holds a single IP-address item.
        ethGroup.add(InfoBuildHelper.buildIpAddressItem());

        // debug group
        final InfoGroupItem debugGroup = InfoBuildHelper.buildDebugInfoGroup();
        debugGroup.add(InfoBuildHelper.buildConnectPhoneNum());
        debugGroup.addAll(InfoBuildHelper.buildKernelInfo());

        // Groups are appended to the caller's list in this order, after any entries it already
        // holds.
        itemList.add(sysItemGroup);
        itemList.add(ethGroup);
        itemList.add(debugGroup);

        // Called last, so debugGroup already holds all its items when it is bound to the
        // serial-number item.
        InfoBuildHelper.bindHintInfos(snInfo, debugGroup);
    }
}
