/*
 * Supplies fallback answers for devices whose reported type or sub-type is 0xFF. These are a
 * generic unknown-device icon and title, a fixed gray status string, and a centered alert in place
 * of the control and smart-config pages. The group, open-state, data-check and set-power queries
 * get false, null or 0. It fits into the WuDev hierarchy by overriding these getters, so code that
 * asks a matched descriptor for display text or navigation gets these defaults.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;

public class UnkownDev extends WuDev
{
	public UnkownDev(int[] types, ArrayList<String> headers)
	{
		super(types, headers);
	}
	
	public UnkownDev(int[] types, int[][] extTypes, ArrayList<String> headers)
	{
		super(types, extTypes, headers);
	}
	
	/**
	 * Matches when either r_type or dt equals 0xFF and ignores name. So r_type 0x10 with dt 0xFF
	 * still matches, while 0xFE in both does not.
	 */
	@Override
	public boolean isMyDev(int r_type, int dt, String name)
	{
		if(r_type==0xFF || dt==0xFF)
			return true;
		
		return false;
	}
	
	public WuGroup getDevGroup()
	{
		return null;
	}
	
	public int getGroupNameRid()
	{
		return 0;
	}
	
	public int getGroupTitleRid()
	{
		return R.string.slave_unkown_type;
	}
	
	public int getGroupIconRid()
	{
		return 0;
	}
	
	public int getDevBigIconNewRid()
	{
		return 0;
	}
	
	public int getDevIconNewRid()
	{
		return 0;
	}
	
	public int getDevIconRid()
	{
		return R.drawable.device_unknown;
	}
	
	public int getDevListTabColorRid()
	{
		return R.color.tab_color_def;
	}
	
	public int getDevDescColor(Context context, DevInfo dev)
	{
		return context.getResources().getColor(R.color.read_gray);
	}

	public int getDevAttribute() {
		return 0;
	}

	public int getAppliType() {
		return 0;
	}

	public String getDevDescText(Context context, DevInfo dev)
	{
		return context.getString(R.string.unkown_type_state);
	}
	
	/**
	 * The superclass result wins whenever it is non-null. Otherwise the fixed unknown-state text
	 * gets one read_gray color span from index 0 to its length, covering every character.
	 */
	public SpannableStringBuilder getDevDescTextAndColor(Context context, DevInfo dev)
	{
		SpannableStringBuilder stateString = super.getDevDescTextAndColor(context, dev);
		if (stateString != null)
			return stateString;
		StringBuffer b = new StringBuffer();
		String dev_text = getDevDescText(context, dev);
		b.append(dev_text);

		int length = b.length();
		stateString = new SpannableStringBuilder(b);
		stateString.setSpan(new ForegroundColorSpan(getDevDescColor(context, dev)), 0, length,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return stateString;
	}
	
	/**
	 * Shows a centered alert instead of navigating and never reads bundle; gotoSmartconfigNextPage
	 * below does the same.
	 */
	public void gotoControlPage(BaseActivity context, Bundle bundle) 
	{
		AlertToast.showAlertCenter(context, context.getString(R.string.sceneedit_unknown_type_info));
	}
	
	public void gotoSmartconfigNextPage(BaseActivity context, Bundle bundle) 
	{
		
		AlertToast.showAlertCenter(context, context.getString(R.string.sceneedit_unknown_type_info));
	}
	
	public boolean gotoGroupControlPage(BaseActivity context, DevInfo d, Bundle bundle)
	{
		return false;
	}
	
	public boolean isSupportGroup() {
		return false;
	}
	
	public boolean checkData(DevInfo dev)
	{
		return false;
	}
	
	public boolean isSupportSetPower()
	{
		return false;
	}
	
	public boolean setPower(DevInfo dev, boolean on)
	{
		return false;
	}
	
	/**
	 * Reports the fixed state 2 whatever dev is, while setPower and isSupportSetPower both return
	 * false.
	 */
	public int getPowerStat(DevInfo dev)
	{
		return 2;
	}

	@Override
	public boolean isDevOpen(DevInfo dev) {
		return false;
	}

	@Override
	public boolean setDevOpen(DevInfo dev, boolean isOpen) {
		return false;
	}

	public int getUpgradeTipRid()
	{
		return 0;
	}

	public int getLnkgType()
	{
		return 0;
	}
}
