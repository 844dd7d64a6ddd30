/*
 * Adapts RF wall-switch slaves, including fan-lamp, single-switch and Ys-extension variants, to
 * the app's device-type interface. It supplies icons, descriptions, list titles, control-page
 * routing, power commands and JSON linkage snapshots for these slaves. Nearly every method
 * resolves a Slave from a handle, reads the RFSwitchStat held in rfdev.dev_priv_data through
 * getSwitchStat, and branches on the fan-lamp or single-switch flags and on group_num.
 * buildDeviceData puts a placeholder stat in place when the slave has none, and the navigation
 * checks depend on that stat having group_num above zero. Custom path names are saved by
 * storeKeyName into CommonDict under the slave serial, and restoreServerName loads them back into
 * the stat.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFSwitchName;
import com.ixnezo.clib.RFSwitchStat;
import com.ixnezo.clib.ShortcutPower;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.dict.CommonDict;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.MultiNumDisplayView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.linkagecustom.datas.LnkgCustomUtils;
import com.galmevo.rf.sfswitch.MlSwitchCtrlPanelActivity;
import com.galmevo.rf.sfswitch.SFSwitchTabActivity;
import com.galmevo.rf.sfswitch.yinsu.YsSwitchTabActivity;
import com.galmevo.rf.sfswitch.yinsu.fanlamp.YsFanLampPanelActivity;
import com.galmevo.rf.sfswitch.yinsu.singleswitch.YsSingleSwitchActivity;
import com.galmevo.useranalysis.UserAnalysisAgent;

import java.util.ArrayList;
import java.util.BitSet;

public class RFLHXSwitchDev extends RFSlaveDev
{
	/**
	 * Path count given to the placeholder stat that buildDeviceData creates when a slave has no
	 * stat or reports zero paths.
	 */
	private static final int SF_BUILD_GROUP_NUM = 4;
	public static final int MAX_TIMER_COUNT = 8;

    public RFLHXSwitchDev(int[] types, ArrayList<String> headers)
    {
        super(types, headers);
    }

    public RFLHXSwitchDev(int[] types, int[][] extTypes, ArrayList<String> headers)
    {
        super(types, extTypes, headers);
    }

    /**
     * 根据开关类型返回设备描述
     */
    private int getDevDescRid(Slave rfSlave) {
        // Checks smart switch, then fan lamp, then single switch, and the first match wins. A stat
        // that reports both smart and fan lamp therefore gets the smart-switch text. A null or
        // unmatched stat falls back to the superclass no-argument description.
        RFSwitchStat switchStat = getSwitchStat(rfSlave);
        if (switchStat != null) {
            if (switchStat.isSmartSwitch()) {
                return R.string.rfgw_type_dianwei_switch;
            }

            if (switchStat.isFanLampDevice()) {
                return R.string.ysfl_dev_fan_lamp;
            }

            if (switchStat.isSingleSwitchDevice()) {
                return R.string.ysss_dev_single_switch;
            }
        }

        return getScanDevDescRid(); /* 其他设备 */
    }

    /**
     * 获取RFSlave中拓展类型的智能开关单品时用到的结构体信息
     */
    public static RFSwitchStat getSwitchStat(Slave rfSlave) {
        // Returns null for a missing slave, a missing rfdev, or private data of another type, so
        // callers need only one null check before they use the result.
        if (rfSlave == null || rfSlave.rfdev == null || rfSlave.rfdev.dev_priv_data == null
                || !(rfSlave.rfdev.dev_priv_data instanceof RFSwitchStat)) {
            return null;
        }

        return (RFSwitchStat) rfSlave.rfdev.dev_priv_data;
    }

    /**
     * 是否是云速途端器，设备类型30，拓展类型156
     */
    public static boolean isYinSuTongDuanQi(Slave rfSlave) {
        // Requires both the gateway device type and the matching extension type. An ext_type match
        // alone is not enough, unlike isYsType.
        return  rfSlave != null && Slave.IJ_RFGW == rfSlave.dev_type && Slave.RF_EXT_TYPE_YSTDQ == rfSlave.ext_type;
    }

    @Override
    public void buildDeviceData(@Nullable DevInfo devInfo, @Nullable Slave slave) {
        super.buildDeviceData(devInfo, slave);
        // Expects slave.rfdev to be non-null and dev_priv_data to be null or an RFSwitchStat,
        // because it is cast directly rather than through getSwitchStat.
        if (slave != null) {
            RFSwitchStat switchStat = (RFSwitchStat) slave.rfdev.dev_priv_data;
            // The placeholder has four paths and timer support, so later checks on group_num > 0
            // pass. A stat that already has paths is left untouched.
            if (switchStat == null || switchStat.group_num == 0) { // 开关数据为空或路数为0
                RFSwitchStat sf = new RFSwitchStat();
                sf.group_num = SF_BUILD_GROUP_NUM;
                sf.support_time = true;

                slave.rfdev.dev_priv_data = sf;
            }
        }
    }

    @Override
    public boolean compareTo(Object dev1, Object dev2) {
        // The arguments are cast to Slave. The result is true only when the first slave has a stat
        // and RFSwitchStat.equals accepts the second one, so a first slave without a stat always
        // compares false.
        if (dev1 == null || dev2 == null) {
            return false;
        }

        RFSwitchStat statDev1 = getSwitchStat((Slave) dev1);
        RFSwitchStat statDev2 = getSwitchStat((Slave) dev2);
        return statDev1 != null ? statDev1.equals(statDev2) : false;
    }

	@Override
	public int dttype2Exttype(int dt)
	{
		// dt = 55, et = 106
		if (dt == 55)
			return 106;

		if (dt == 4)
			return 37;
		else if (dt == 29)
			return 75;
		else if (dt == 30)
			return 76;
		else if (dt == 37)
			return 102;
		else if (dt == 71)
			return 145;
		else if (dt == 72)
			return 146;
		else if (dt == 77)//云速途端器
		    return 156;

		return super.dttype2Exttype(dt);
	}

	@Override
	public int exttype2DtType(int extType)
	{
		// et = 106, dt = 55
		if (extType == 106)
			return 55;

		if (extType == 37)
			return 4;
		else if (extType == 75)
			return 29;
		else if (extType == 76)
			return 30;
		else if (extType == 102)
			return 37;
		else if (extType == 145)
			return 71;
		else if (extType == 146)
			return 72;
		else if (extType == 156)//云速途端器
		    return 77;

		return super.exttype2DtType(extType);
	}

	@Override
	public int getAppliType()
	{
		return 4;
	}

	@Override
	public int getCategoryColor(Context context)
	{
		return context.getResources().getColor(R.color.purple);
	}

	@Override
    public Class<?> getControlPageClass(@NonNull Bundle parms) {
		// Reads "handle" from the bundle and looks the slave up with the phone-user flag false.
		// Non-Ys or unknown slaves get the multi-path panel. Ys single switches get their own page
		// and other Ys devices get the tab page. Unlike gotoControlPage, this does not look at
		// sub_mode or support_time.
		int handle = parms.getInt("handle");
		Class<?> cls = null;
    	Slave rfSlave = MyUtils.getSlaveBySlaveHandle(handle, false);
        if (rfSlave == null || !isYsType(rfSlave)) { // 如果不是Ys设备,直接返回多路开关面板
            cls = MlSwitchCtrlPanelActivity.class;
        } else {
            RFSwitchStat switchStat = (RFSwitchStat) rfSlave.rfdev.dev_priv_data;
            if (switchStat != null && switchStat.isSingleSwitchDevice()) {
                cls = YsSingleSwitchActivity.class;
            } else {
                cls = YsSwitchTabActivity.class;
            }
        }

		return cls;
	}

	@Override
    public int getDevAttribute() {
        return 1;
    }

	@Override
    public int getDevBigIconNewRid() {
        return R.drawable.dev_icon_dhx1;
    }

    @Override
    public int getDevBigIconNewRid(DevInfo devInfo) {
        // The lookup goes through UserManager and the stored phone-user flag. A slave without a
        // stat, or one that is neither fan lamp nor single switch, keeps the superclass icon.
        Slave rfSlave = (Slave) UserManager.getObjByHandle(devInfo.handle, Config.getInstance(CLibApplication.getAppContext()).getAirPlugIsPhoneUser());
        RFSwitchStat switchStat = getSwitchStat(rfSlave);
        if (switchStat != null) {
            if (switchStat.isFanLampDevice()) { // 风扇灯
                return R.drawable.dev_icon_fanlamp1;
            }

            if (switchStat.isSingleSwitchDevice()) { // 单品开关
                return R.drawable.dev_icon_single_switch1;
            }
        }
        return super.getDevBigIconNewRid(devInfo);
    }

    @Override
	public String getDevDescText(Context context, DevInfo dev)
	{
		// Text from the superclass is used whenever it is non-null. Otherwise fan lamps and single
		// switches return their linkage description before the multi-path formatting runs.
		String desc = super.getDevDescText(context, dev);
		if (desc == null)
		{
			StringBuilder sb = new StringBuilder();
			Slave rf = MyUtils.getSlaveBySlaveHandle(dev.handle, Config.getInstance().getAirPlugIsPhoneUser());
			RFSwitchStat switchStat = getSwitchStat(rf);
			if (switchStat != null) {
			    if (switchStat.isFanLampDevice()) { // 风扇灯
			        return LnkgCustomUtils.getFanLampDesc(context, switchStat.on_off_stat, " | ");
                }

                if (switchStat.isSingleSwitchDevice()) {
			        // 单品开关
                    return LnkgCustomUtils.getSwitchDesc(context, switchStat.getSwitchStat(0));
                }
            }
			// An open device needs to be online with on_off_stat > 0. The loop always reads paths
			// 0 to 3 whatever group_num is.
			if (isDevOpen(dev) && switchStat != null)
			{
				// With S as the span text and paths 1 and 3 on, the builder holds ON+S, then |S1S,
				// then |S3S. replaceFirst then drops the first "|", giving ON S S1S|S3S.
				sb.append(context.getString(R.string.plug_on) + context.getString(R.string.rf_dhx_switch_whitch_span));
				int cnt = 0;
				for (int i = 0; i <= 3; i++)
				{
					if (switchStat.getSwitchStat(i))
					{
						sb.append("|").append(context.getString(R.string.rf_dhx_switch_whitch_span)).append((i + 1) + context.getString(R.string.rf_dhx_switch_whitch_span));
						cnt++;
					}
				}
				// A single-path switch drops the path list and shows on or off, depending on
				// whether any of the four bits read above is set.
				if (switchStat.group_num == 1)
				{
					sb.setLength(0);
					desc = sb.append(cnt > 0 ? context.getString(R.string.plug_on) : context.getString(R.string.plug_off)).toString();
				}
				else
				{
					desc = sb.toString().replaceFirst("\\|", "");
				}
			}
			else
			{
				// Reached when the device is closed, offline or has no stat.
				desc = context.getString(R.string.plug_off);
			}

		}
		return desc;
	}

	@Override
    public View getDevDescView(DevInfo dev) {
		View show_view = null;
		Context context = CLibApplication.getAppContext();
        // Returns no view when the superclass has text, the device is offline, the stat is
        // missing, or the device is a fan lamp or single switch. A single-path device that is not
        // the gateway terminal also gets no view.
        String desc = super.getDevDescText(context, dev);
        if (desc == null) {
            if (dev != null && dev.isDevOnline()) {
                Slave rfSlave = MyUtils.getSlaveBySlaveHandle(dev.handle, Config.getInstance().getAirPlugIsPhoneUser());
                RFSwitchStat switchStat = getSwitchStat(rfSlave);
                if (switchStat != null && (switchStat.group_num > 1 || isYinSuTongDuanQi(rfSlave)) && !switchStat.isFanLampDevice()
                        && !switchStat.isSingleSwitchDevice()) { // 如果是多路开关或者是途端器，则开关状态用数字表示
                    // A gateway terminal can pass the outer check with group_num 0. This guard
                    // avoids building a display with zero digits.
                    if (switchStat.group_num > 0) {
                        MultiNumDisplayView multiNumDisplayView = new MultiNumDisplayView(CLibApplication.getAppContext());
                        // One flag per reported path. Index i is read from getSwitchStat(i), so a
                        // three-path switch shows three digits.
                        boolean[] swOn = new boolean[switchStat.group_num];
                        for (int i = 0; i < swOn.length; i++) {
                            swOn[i] = switchStat.getSwitchStat(i);
                        }
                        multiNumDisplayView.setNumCnt(swOn.length);
                        multiNumDisplayView.setState(swOn);
                        show_view = multiNumDisplayView;
                    }
                }
            }
        }
		return show_view;
	}

	@Override
	public WuGroup getDevGroup()
	{
		return WuGroup.GROUP_DHX;
	}

	@Override
    public int getDevIconNewRid() {
        return R.drawable.dev_icon_dhx;
    }

    @Override
    public int getDevIconRid() {
        return R.drawable.rf_sf_switch_ic;
    }

    @Override
    public int getDevIconRid(DevInfo dev) {
        Slave rfSlave = (Slave) UserManager.getObjByHandle(dev.handle, Config.getInstance(CLibApplication.getAppContext()).getAirPlugIsPhoneUser());
        RFSwitchStat switchStat = getSwitchStat(rfSlave);
        if (switchStat != null) {
            if (switchStat.isFanLampDevice()) {
                return R.drawable.dev_icon_fanlamp1;
            }

            if (switchStat.isSingleSwitchDevice()) {
                return R.drawable.dev_icon_single_switch1;
            }
        }
        return super.getDevIconRid(dev);
    }

    @Override
    public int getDevInRFPageIconRid() {
        return R.drawable.img_new_rfgwd_sf_switch_panel;
    }

    @Override
	public SpannableStringBuilder getDevListItemTitle(Context context, DevInfo dev, UserInfo other)
	{
		SpannableStringBuilder sb = new SpannableStringBuilder();
		// This first block fills in the nickname or serial. Whenever other is null, the
		// default-nickname branch below also runs and replaces sb, so this text is dropped.
		if (other == null && dev != null)
		{
			if (TextUtils.isEmpty(dev.nickname))
			{
				sb.append(String.valueOf(dev.sn));
			}
			else
			{
				sb.append(dev.nickname);
			}
		}
		if (dev != null)
		{
			// Default naming applies when there is no nickname, no other user, or the other user's
			// local nickname is blank or equals the serial.
			if (TextUtils.isEmpty(dev.nickname) || other == null || String.valueOf(dev.sn).equals(other.local_nickname) || other.local_nickname.equals("")) // 默认昵称
			{
				StringBuffer buff = new StringBuffer();
				int color = context.getResources().getColor(R.color.gray);
				buff.append(context.getResources().getString(getScanDevDescRid(dev)));
				// begin is the length before " [", so the span starts at begin+1 and skips the
				// space. With a description "Switch", begin is 6 and only the bracketed serial
				// from index 7 to the end is gray and 10dp.
				int begin = buff.length();
				buff.append(" [" + MyUtils.formatSnLast4Show(dev.sn) + "]");
				int end = buff.length();
				sb = new SpannableStringBuilder(buff);
				// 灰色
				sb.setSpan(new ForegroundColorSpan(color), begin + 1, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				// 字号
				sb.setSpan(new AbsoluteSizeSpan(MyUtils.dip2px(context, 10)), begin + 1, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			else
			{
				// Reached only when other is non-null, and in that case sb is still empty here.
				sb.append(dev.nickname);
			}
		}
		return sb;
	}

    @Override
    public int getGroupIconRid() {
        return R.drawable.group_icon_dhx;
    }

	@Override
    public int getGroupNameRid() {
        return R.string.rf_switch_panel;
    }

    @Override
    public int getGroupTitleRid() {
        return R.string.rf_switch_panel;
    }

    @Override
	public int getGroupType()
	{
		return 4;
	}

	@Override
    public int getLauncherDrawableRes(int handle) {
	    Slave slave = (Slave) UserManager.getObjByHandle(handle, false);
	    RFSwitchStat switchStat = getSwitchStat(slave);
	    if (switchStat != null) {
	        if (switchStat.isFanLampDevice()) {
	            return R.drawable.ic_launcher_fan_lamp_drawable;
            }

            if (switchStat.isSingleSwitchDevice()) {
                return R.drawable.ic_launcher_ys_single_switch_drawable;
            }
        }
        return R.drawable.ic_launcher_switch_panel_drawable;
    }

    @Override
	public int getLnkgType()
	{
		return 2;
	}

	@Override
    public int getPowerStat(DevInfo dev) {
        // Returns 0 when the device is open and 1 otherwise.
        return isDevOpen(dev) ? 0 : 1;
    }

    @Override
    public int getScanDevDescRid(DevInfo dev) {
        // Resolves the slave by handle and shares getDevDescRid with the Slave overload, so both
        // give the same text for the same slave.
        Slave rfSlave = MyUtils.getSlaveBySlaveHandle(dev.handle, Config.getInstance(CLibApplication.getAppContext()).getAirPlugIsPhoneUser());
        return getDevDescRid(rfSlave);
    }

    @Override
    public int getScanDevDescRid(Slave dev) {
        return getDevDescRid(dev);
    }

    @Override
	public SpannableString getShortcutDevDesc(Context context, DevInfo dev)
	{
		// The all-off text stays when dev is null, the device is offline or the stat is missing.
		// Unlike getDevDescText, this method does not require isDevOpen.
		StringBuilder sb = new StringBuilder(context.getString(R.string.rf_dhx_switch_all_off));
		if (dev != null)
		{// 设备在线
			if (dev.isDevOnline())
			{
				Slave rf = MyUtils.getSlaveBySlaveHandle(dev.handle, false);
				RFSwitchStat switchStat = getSwitchStat(rf);
				if (switchStat != null)
				{
				    sb.setLength(0);
				    if (switchStat.isFanLampDevice()) { // 风扇灯
				        return new SpannableString(LnkgCustomUtils.getFanLampDesc(context, switchStat.on_off_stat, " | "));
                    }

                    if (switchStat.isSingleSwitchDevice()) { // 是单品开关
                        return new SpannableString(LnkgCustomUtils.getSwitchDesc(context, switchStat.getSwitchStat(0)));
                    }

					// Builds the same path list as getDevDescText. With group_num above 1 and no
					// path on, it returns plain off instead of the ON prefix on its own.
					String str = context.getString(R.string.rf_dhx_switch_whitch_span);
					sb.append(context.getString(R.string.plug_on) + str);
					int cnt = 0;
					for (int i = 0; i <= 3; i++)
					{
						if (switchStat.getSwitchStat(i))
						{
							sb.append("|").append(str).append((i + 1) + str);
							cnt++;
						}
					}
					if (switchStat.group_num == 1)
					{
						sb.setLength(0);
						return new SpannableString(sb.append(cnt > 0 ? context.getString(R.string.plug_on) : context.getString(R.string.plug_off)).toString());
					}
					else
					{
						if (cnt == 0)
						{
							return new SpannableString(context.getString(R.string.plug_off));
						}
						else
						{
							return new SpannableString(sb.toString().replaceFirst("\\|", ""));
						}
					}
				}
			}
		}
		return new SpannableString(sb);
	}

    @Nullable
    public ShortcutPower getShortcutPower(int slaveHandle) {
        // The lookup uses the phone-user flag false. A missing slave gives null, and the callers
        // below read that as disabled with zero remaining time.
        Slave rf = MyUtils.getSlaveBySlaveHandle(slaveHandle, false);
        if (rf != null)
            return rf.shortcuts_onoff;
        return null;
    }

    public boolean isShortcutPowerEnable(int slaveHandle) {
        ShortcutPower shortcutPower = getShortcutPower(slaveHandle);
        return shortcutPower != null && shortcutPower.enable;
    }

    public int getShortcutRemainTime(int slaveHandle) {
        ShortcutPower shortcutPower = getShortcutPower(slaveHandle);
        return shortcutPower != null ? shortcutPower.getRemainTime() : 0;
    }

    /**
     * 是否能设置room
     */
    @Override
    public boolean isSupportGroup() {
        return true;
    }

    @Override
    public BitSet getSlideActions(DevInfo dev) {
        // Actions 8 and 9 are added only for online devices whose version is not low and whose
        // stat reports at least one path. Otherwise the superclass set is returned unchanged.
        BitSet actions = super.getSlideActions(dev);
        if (dev != null && dev.isDevOnline() && !dev.isDevVersionLow()) {
            Slave rf = MyUtils.getSlaveBySlaveHandle(dev.handle, false);
            RFSwitchStat switchStat = getSwitchStat(rf);
            if (switchStat != null && switchStat.group_num > 0) {
                actions.set(8);
                actions.set(9);
            }
        }
        return actions;
    }

    @Override
    public void gotoControlPage(BaseActivity activity, Bundle parms)
	{
		// A missing stat or zero paths shows the loading toast and does not navigate. The
		// analytics event is recorded only after this check passes.
		int handle = parms.getInt("handle");
		RFSwitchStat switchStat = null;
		Slave rfSlave = (Slave) UserManager.getObjByHandle(handle, Config.getInstance(activity).getAirPlugIsPhoneUser());
		if (rfSlave != null && rfSlave.rfdev != null && rfSlave.rfdev.dev_priv_data instanceof RFSwitchStat) {
            switchStat = (RFSwitchStat) rfSlave.rfdev.dev_priv_data;
        }
		if (switchStat == null || switchStat.group_num <= 0)
		{
			AlertToast.showAlert(activity, getString(R.string.linage_loading_dev_info));
			return;
		}
		UserAnalysisAgent.Dev.mcbSwitchPanel(activity);
		Intent intent = new Intent();

		// Ys devices need sub_mode 1 to 4. Mode 4 opens the single-switch page and modes 1 to 3
		// open the tab page.
		if (isYsType(rfSlave)) { // Ys设备
            // sub_mode不在1~4之间时不跳转
            if (1 != switchStat.sub_mode && 2 != switchStat.sub_mode
                    && 3 != switchStat.sub_mode && 4 != switchStat.sub_mode) {
                AlertToast.showAlert(activity, getString(R.string.linage_loading_dev_info));
                return;
            }
            if (4 == switchStat.sub_mode) {
                intent.setClass(activity, YsSingleSwitchActivity.class);
            } else {
                intent.setClass(activity, YsSwitchTabActivity.class);
            }
        } else {
            // Other devices pick their page by timer support. The placeholder from buildDeviceData
            // sets support_time, so it routes to SFSwitchTabActivity.
            if (switchStat.support_time) {
                // 支持定时
                intent.setClass(activity, SFSwitchTabActivity.class);
            } else {
                parms.putBoolean("ShowTitle", true);
                intent.setClass(activity, MlSwitchCtrlPanelActivity.class);
            }
        }

		// The whole incoming bundle, including "handle" and the ShowTitle flag when set, goes to
		// the target page.
		intent.putExtras(parms);
		activity.startActivity(intent);
	}

	@Override
	public boolean gotoGroupControlPage(BaseActivity activity, DevInfo dev, Bundle parms)
	{
		// Analytics is recorded before routing. A group made only of single switches or only of
		// fan lamps gets that page, while a mixed group or null parms gets the multi-path panel,
		// and the method always returns true.
		UserAnalysisAgent.Dev.mcbSwitchPanel(activity);
        if (parms != null) {
            int[] handles = parms.getIntArray("handles");
            // 组里都是单品开关设备
            if (RFSwitchStat.isAllSingleSwitchDevice(handles)) {
                gotoSpecificPage(activity, parms, YsSingleSwitchActivity.class);
                return true;
            }

            // 组里都是风扇灯设备
            if (RFSwitchStat.isAllFanLampDevice(handles)) {
                gotoSpecificPage(activity, parms, YsFanLampPanelActivity.class);
                return true;
            }
        }
        gotoSpecificPage(activity, parms, MlSwitchCtrlPanelActivity.class);
		return true;
	}

    /**
     * 判断数据是否可控
     */
    public boolean isDataValid(int handle) {
	    // Uses the same stat conditions as gotoControlPage, group_num > 0 and for Ys devices
	    // sub_mode 1 to 4. It looks the slave up with the phone-user flag false.
	    boolean isValid = false;
        Slave rfSlave = MyUtils.getSlaveBySlaveHandle(handle, false);
	    if (rfSlave != null && rfSlave.rfdev != null && rfSlave.rfdev.dev_priv_data != null
                && (rfSlave.rfdev.dev_priv_data instanceof RFSwitchStat)) {
	        RFSwitchStat switchStat = (RFSwitchStat) rfSlave.rfdev.dev_priv_data;
	        if (switchStat.group_num > 0) {
	            if (isYsType(rfSlave)) {
	                // Ys设备，仅sub_mode为1~4时可控
	                if (1 == switchStat.sub_mode || 2 == switchStat.sub_mode
                            || 3 == switchStat.sub_mode || 4 == switchStat.sub_mode) {
	                    isValid = true;
                    }
                } else {
                    // 非Ys设备
                    isValid = true;
                }
            }
        }
	    return isValid;
    }

	@Override
	public boolean isDevOpen(DevInfo dev)
	{
		boolean isopen = false;
		if (dev != null && dev.is_online)
		{
			Slave rf = MyUtils.getSlaveBySlaveHandle(dev.handle, Config.getInstance().getAirPlugIsPhoneUser());
			RFSwitchStat switchStat = getSwitchStat(rf);
			if (switchStat != null && switchStat.on_off_stat > 0)
			{
				isopen = true;
			}
		}
		return isopen;
	}

	/**
	 * 是否是Lhx类型，设备类型55，拓展类型106
	 */
	public boolean isLhxType(Slave rfSlave) {
	    // Only ext_type is compared, not the device type.
	    return rfSlave != null && rfSlave.ext_type == 106;
    }

	public boolean isPathOn(int subHandle, int pathIdx)
	{
		boolean isOn = false;
		// Reads the stat through RFSwitchStat.getStat for the sub-handle. A missing stat or an off
		// path gives false.
		RFSwitchStat switchStat = RFSwitchStat.getStat(subHandle);
		if (switchStat != null && switchStat.getSwitchStat(pathIdx))
		{
			isOn = true;
		}
		return isOn;
	}

	/**
	 * 是否是Ys类型，拓展类型156
	 */
	public boolean isYsType(Slave rfSlave) {
	    return rfSlave != null && rfSlave.ext_type == 156;
    }

    /**
     * 恢复Lhx/Ys智能开关的自定义路名信息
     */
    public void restoreServerName(Slave rfSlave, RFSwitchStat switchStat) {
        // Needs a non-zero serial and an Lhx or Ys slave. It always builds four names, so with
        // group_num 2 paths 0 and 1 are read from CommonDict and paths 2 and 3 get "". Any
        // existing keys are replaced.
        if (rfSlave != null && switchStat != null && 0 != rfSlave.sn) {
            if (isLhxType(rfSlave) || isYsType(rfSlave)) {
                switchStat.support_name_set = true;
                int groupNum = switchStat.group_num;
                RFSwitchName[] keys = new RFSwitchName[4];
                for (int i=0; i<4; ++i) {
                    if (i < groupNum) {
                        keys[i] = new RFSwitchName(CommonDict.getName(rfSlave.sn, i));
                    } else {
                        keys[i] = new RFSwitchName("");
                    }
                }
                switchStat.keys = keys;
            }
        }
    }

	@Override
	public boolean setDevOpen(DevInfo dev, boolean isopen)
	{
		boolean result = false;
		if (dev != null && dev.is_online)
		{
			// A return of 0 from sendAllMutexCtrlCmd counts as success. A null or offline device
			// returns false without sending a command.
			int ret = RFSwitchStat.sendAllMutexCtrlCmd(isopen, dev.handle);
			if (ret == 0)
			{
				result = true;
			}
		}
		return result;
	}

	@Override
	public boolean setPower(DevInfo dev, boolean isopen)
	{
		return setDevOpen(dev, isopen);
	}

	public void storeKeyName(Slave subDev, int path, String name)
	{
		if (subDev == null)
			return;

		if (isLhxType(subDev) || isYsType(subDev)) {
		    // Only Lhx and Ys slaves are stored, keyed by serial and path index. restoreServerName
		    // reads back with the same keys, so the path numbering must match.
		    CommonDict.setName(subDev.sn, path, name, CommonDict.getValidNum(subDev.handle));
        }
	}

	@Override
    public JSONObject toJsonObject(@NonNull Slave slave) {
        // Falls back to the superclass when there is no stat or no dev_info, because the serials
        // below come from dev_info.
        RFSwitchStat switchStat = getSwitchStat(slave);
        if (switchStat == null || slave.dev_info == null) {
            return super.toJsonObject(slave);
        }

        JSONObject json = new JSONObject();
        json.put("snapshot", 1);
        json.put("device", "single_line_fire");

        // The snapshot holds the path count and one onoff config taken from on_off_stat.
        json.put("line_count_max", switchStat.group_num);

        JSONObject config = buildConfig("onoff", switchStat.on_off_stat);
        json.put("then_result", buildJsonArray(config));

        // Devices that isSpecialLhxDev accepts also pass group_num when their serial JSON is
        // built.
        if (LnkgCustomUtils.isSpecialLhxDev(slave, switchStat.group_num)) {
            json.put("then_sn", buildSlaveSnJson(slave.dev_info.sn, slave.sn, switchStat.group_num));
        } else {
            json.put("then_sn", buildSlaveSnJson(slave.dev_info.sn, slave.sn));
        }

        return json;
    }
}
