/*
 * Adapts an RF multi-group switch box to the device-list interface. getSmartboxStat pulls a
 * KndSmartBoxInfo out of the slave's rfdev.dev_priv_data, and the status, status text,
 * multi-switch view, slide actions, equality check and JSON snapshot are all read from that
 * object. The slave is looked up by handle through MyUtils.getSlaveBySlaveHandle, using the
 * phone-user flag from Config. On/off goes out through CLib.ClkghCtrl. buildDeviceData seeds a
 * four-group default when no data exists yet, and the remaining members return fixed icons,
 * strings, pages and type mappings.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.KndBindGroup;
import com.ixnezo.clib.KndBindItem;
import com.ixnezo.clib.KndSmartBoxInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.MultiNumDisplayView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.rf.smartbox.SmartBoxNewTabActivity;
import com.galmevo.rf.smartbox.SmartboxPanelActivity;
import com.galmevo.useranalysis.UserAnalysisAgent;

import java.util.ArrayList;
import java.util.BitSet;

public class RFSmartBoxDev extends RFSlaveDev{

	
	public RFSmartBoxDev(int types[], 
			ArrayList<String> headers )
	{
		super(types, headers);

	}


	public RFSmartBoxDev(int types[], int extTypes[][], 
			ArrayList<String> headers )
	{
		super(types, extTypes, headers);
	
	}
	
	@Override
	public int getDevIconRid()
	{
		return R.drawable.rf_smart_box_ic;
	}

	/**
	 * Yields the box state only when slave, rfdev and dev_priv_data are all non-null and the data
	 * really is a KndSmartBoxInfo. Every other case, including private data of a different class,
	 * gives null, so each caller must check the result.
	 */
	private KndSmartBoxInfo getSmartboxStat(@Nullable Slave slave){
		if (slave != null && 
				slave.rfdev != null &&
				slave.rfdev.dev_priv_data != null &&
				slave.rfdev.dev_priv_data instanceof KndSmartBoxInfo)
			return (KndSmartBoxInfo) slave.rfdev.dev_priv_data;
		else
			return null;
	}

	/**
	 * Runs the base build first. If the slave still has no private data, it installs a state with
	 * group_num 4 and four groups whose item arrays are empty, so later reads find groups instead
	 * of null. Data that already exists is never replaced.
	 */
	@Override
	public void buildDeviceData(@Nullable DevInfo devInfo, @Nullable Slave slave) {
		super.buildDeviceData(devInfo, slave);
		// no data yet: fill in four empty bind groups
		if (slave != null && slave.rfdev.dev_priv_data == null) {
			KndSmartBoxInfo boxInfo = new KndSmartBoxInfo();
			boxInfo.group_num = 4;
			boxInfo.bind_info = new KndBindGroup[4];
			for (int i = 0; i < 4; i++) {
				KndBindGroup group = new KndBindGroup();
				group.items = new KndBindItem[0];
				boxInfo.bind_info[i] = group;
			}
			slave.rfdev.dev_priv_data = boxInfo;
		}
	}
	
	public int getLnkgType() {
		return 0;
	}

	/**
	 * Same result as setDevOpen: true only for an online device whose library call returned 0.
	 */
	public boolean setPower(DevInfo devInfo, boolean on) {
		return this.setDevOpen(devInfo, on);
	}

	public int getAppliType() {
		return 4;
	}

	/**
	 * Open means the device is online, its slave has box state, and switch_stat is above zero. An
	 * offline device, a missing slave or missing state all give false.
	 */
	public boolean isDevOpen(DevInfo devInfo) {
		boolean ret = false;
		if (devInfo != null && devInfo.isDevOnline()) {
			KndSmartBoxInfo stat = getSmartboxStat(MyUtils.getSlaveBySlaveHandle(devInfo.handle,
					Config.getInstance().getAirPlugIsPhoneUser()));
			if (stat != null && stat.switch_stat > 0)
				ret = true;
		}
		return ret;
	}

	/**
	 * The mapping is inverted: an open box reports 0, while a closed or offline box reports 1.
	 */
	public int getPowerStat(DevInfo devInfo) {
		
		return isDevOpen(devInfo) ? 0 :1;
	}

	/**
	 * Sends a single command with 0xFF as the second argument and 255 (on) or 0 (off) as the
	 * value. It succeeds only when CLib.ClkghCtrl returns 0, and a null or offline device sends
	 * nothing.
	 */
	public boolean setDevOpen(DevInfo devInfo, boolean open) {
		boolean ret = false;
		if (devInfo != null && devInfo.isDevOnline()) {
			int op = open ? 255 : 0;
			if (0 == CLib.ClkghCtrl(devInfo.handle, (byte) 0xFF, (byte) (op & 0xFF))) {
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * For an open box with state, it starts with the on text plus the span string, then adds a
	 * "|"-prefixed, 1-based entry for each set group among 0 to 3. replaceFirst then drops the
	 * first "|". Example: with groups 0 and 2 on, the result holds entries for 1 and 3, and only
	 * the "|" before the first entry is removed. A closed box uses the base text instead.
	 */
	@Override
	public String getDevDescText(Context context, DevInfo devInfo) {
		StringBuilder desc = new StringBuilder();
		if (isDevOpen(devInfo)) {
			int onnum = 0;
			KndSmartBoxInfo stat = getSmartboxStat(MyUtils.getSlaveBySlaveHandle(devInfo.handle,
					Config.getInstance().getAirPlugIsPhoneUser()));
			if (stat != null) {
				desc.append(context.getString(R.string.plug_on)
						+ context.getString(R.string.rf_dhx_switch_whitch_span));
				// Only indexes 0 to 3 are checked, whatever group_num reports.
				for (int i = 0; i <= 3; i++) {
					if (stat.getSmartboxStat(i)) {
						desc.append("|");
						desc.append(context.getString(R.string.rf_dhx_switch_whitch_span));
						desc.append((i + 1) + context.getString(R.string.rf_dhx_switch_whitch_span));
						onnum++;
					}
				}
				// A single-group box throws away the built text and shows plain on or off,
				// depending on whether any checked group was on.
				if (stat.group_num == 1) {
					desc.setLength(0);
					desc.append(onnum > 0 ? context.getString(R.string.plug_on) : context
							.getString(R.string.plug_off));
					return desc.toString();
				}
				else {
					String ret = desc.toString();
					return ret.replaceFirst("\\|","");
				}
			}
		}
		else
			desc.append(super.getDevDescText(context, devInfo));
		// Reached when the box is closed, or when it is open but has no state, in which case desc
		// is still empty and "" is returned. StringBuilder appends a null base text as the literal
		// "null", and that value is what switches to the all-off string.
		if (desc == null || desc.toString().equals("null"))
			return context.getString(R.string.rf_dhx_switch_all_off);
		else
			return desc.toString();
	}

	@Override
	public int getDevBigIconNewRid() {
		return R.drawable.dev_icon_smartbox;
	}

	@Override
	public int getDevIconNewRid() {
		return R.drawable.dev_icon_smartbox;
	}

	@Override
	public int getGroupIconRid() {
		return R.drawable.group_icon_smartbox;
	}

	@Override
	public int getGroupNameRid() {
		return R.string.smartbox_title;
	}

	@Override
	public int getGroupTitleRid() {
		return R.string.smartbox_title;
	}

	/**
	 * Adds action bit 5 only for an online box that is not on a low version and whose state
	 * reports at least one group. Otherwise the base set comes back unchanged.
	 */
	@Override
	public BitSet getSlideActions(DevInfo devInfo) {
		BitSet actions = super.getSlideActions(devInfo);
		if (devInfo == null || !devInfo.isDevOnline() || devInfo.isDevVersionLow()) return actions;
		KndSmartBoxInfo stat = getSmartboxStat(MyUtils.getSlaveBySlaveHandle(devInfo.handle,
				Config.getInstance().getAirPlugIsPhoneUser()));
		if (stat != null && stat.group_num > 0) {
			actions.set(5);
		}
		return actions;
	}

	@Override
	public int getLauncherDrawableRes(int shortcutId) {
		return R.drawable.ic_launcher_light_ctrl_drawable;
	}

	@Override
	public SpannableStringBuilder getDevDescTextAndColor(Context context,
			DevInfo devInfo) {
		return super.getDevDescTextAndColor(context, devInfo);
	}

	/**
	 * With state and dev_info present, it emits a snapshot containing device "single_line_fire", a
	 * then_result array with one "onoff" config built from switch_stat, and then_sn built from
	 * both serial numbers. A null slave gets null state, so it falls through to the base JSON.
	 */
	@Override
	public JSONObject toJsonObject(Slave slave) {
	    KndSmartBoxInfo smartboxStat = getSmartboxStat(slave);
	    JSONObject jsonObj = null; 
	    if (smartboxStat == null || slave.dev_info == null) {
	        jsonObj = super.toJsonObject(slave);
	    } else {
	        jsonObj = new JSONObject();
	        jsonObj.put("snapshot", 1);
	        jsonObj.put("device", "single_line_fire");
	        
	        JSONObject[] triggerObjs = new JSONObject[]{buildConfig("onoff", smartboxStat.switch_stat)};
	        jsonObj.put("then_result", buildJsonArray(triggerObjs));
	        jsonObj.put("then_sn", buildSlaveSnJson(slave.dev_info.sn, slave.sn));
	    }
	    return jsonObj;
	}
	
	/**
	 * Maps dttype 62 to ext type 114, and exttype2DtType below is the exact inverse. Change both
	 * together. All other values go to the base mapping.
	 */
	@Override
	public int dttype2Exttype(int dttype) {
		switch(dttype) {
		case 62:
			return 114;
		}
		return super.dttype2Exttype(dttype);
	}

	@Override
	public int exttype2DtType(int exttype) {
		switch(exttype) {
		case 114:
			return 62;
		}
		return super.exttype2DtType(exttype);
	}
	
	/**
	 * Both arguments are cast to Slave, so a non-null object of another type throws
	 * ClassCastException. Two slaves that both lack state compare unequal, because only a non-null
	 * first state is compared.
	 */
	@Override
	public boolean compareTo(@Nullable Object object1, @Nullable Object object2) {
		if (object1 == null || object2 == null)
			return false;
		
		KndSmartBoxInfo dataObj1 = getSmartboxStat((Slave) object1);
		KndSmartBoxInfo dataObj2 = getSmartboxStat((Slave) object2);
		if (dataObj1 != null)
			return dataObj1.equals(dataObj2);
		else
			return false;
	}

	@Override
	public boolean isSupportGroup() {
		return true;
	}

	@Override
	public int getDevAttribute() {
		return 1;
	}

	/**
	 * Logs the analytics event, then opens SmartboxPanelActivity through the base helper. It
	 * always reports that a page was handled.
	 */
	@Override
	public boolean gotoGroupControlPage(BaseActivity context, DevInfo devInfo, Bundle data) {
		UserAnalysisAgent.Dev.mcbSmartBox(context);
		super.gotoSpecificPage(context, data, SmartboxPanelActivity.class);
		return true;
	}

	/**
	 * The single-device page is SmartBoxNewTabActivity, the same class that getControlPageClass
	 * returns, not the panel used for groups.
	 */
	@Override
	public void gotoControlPage(BaseActivity context,  Bundle data) {
		UserAnalysisAgent.Dev.mcbSmartBox(context);
		UIHelper.showPage(context, SmartBoxNewTabActivity.class, data);
	}

	@Override
	public Class<?> getControlPageClass(@NonNull Bundle data) {
		return SmartBoxNewTabActivity.class;
	}

	/**
	 * A view is built only when the base text is null, the device is online and the state has more
	 * than one group. Each indicator is filled from getSmartboxStat(i) for i below group_num.
	 * Example: group_num 3 with only group 1 set gives {false, true, false}. In every other case
	 * null is returned.
	 */
	@Override
	public View getDevDescView(DevInfo devInfo) {
		String str = super.getDevDescText(CLibApplication.getAppContext(), devInfo);
		if (str == null && devInfo != null && devInfo.isDevOnline()) {
			KndSmartBoxInfo stat = getSmartboxStat(MyUtils.getSlaveBySlaveHandle(devInfo.handle,
					Config.getInstance().getAirPlugIsPhoneUser()));
			if (stat!=null && stat.group_num > 1) {
				Context ctx = CLibApplication.getAppContext();
				boolean []switchs = new boolean[stat.group_num];
				MultiNumDisplayView view = new MultiNumDisplayView(ctx);
				for (int i = 0; i<switchs.length;i++) {
					switchs[i] = stat.getSmartboxStat(i);
				}
				view.setNumCnt(switchs.length);
				view.setState(switchs);
				return view;
			}
		}
		return null;
	}

	@Override
	public int getDevInRFPageIconRid() {
		return R.drawable.img_new_rfgwd_sb_box;
	}

	@Override
	public int getCategoryColor(Context context) {
		return context.getResources().getColor(R.color.purple);
	}

	@Override
	public WuGroup getDevGroup() {
		return WuGroup.GROUP_SMARTBOX;
	}

	@Override
	public int getGroupType() {
		return 0;
	}

}
