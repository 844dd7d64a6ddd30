/*
 * DevLabelItem holds the display state of one row in a labelled device list: either a label
 * heading that sums up its devices, or one device or sub-device row. Static helpers turn a WuDev
 * and DevInfo pair into icon colours, main description text and alarm text. Instance methods turn
 * the counters openDevNum, onlineDevNum and totalDevNum into group and shortcut summaries, chosen
 * by the device group of wuDev. devAttr, together with isOpen and devIsChild, picks the number,
 * backgrounds, icons and captions of up to four swipe buttons, so those getters must agree for any
 * given devAttr value. Callers fill the public fields before these methods read them.
 */
package com.galmevo.linkage.label;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.devtype.WuGroup;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Locale;

public class DevLabelItem implements Serializable {
	private static final long serialVersionUID = 4L;
	/**
	 * TYPE_ITEM values are stored in itemType and TYPE_GROUP values in groupType;
	 * TYPE_ITEM_DEV_LIST and TYPE_GROUP_DEV share the value 1 but live in different fields.
	 */
	public static final byte TYPE_ITEM_LABEL_LIST = 0;
	public static final byte TYPE_ITEM_DEV_LIST = 1;
	public static final byte TYPE_GROUP_DEV = 1;
	public static final byte TYPE_GROUP_GATE = 2;

	public static final byte TYPE_DEV_NORMAL = 0;
	public static final byte TYPE_DEV_UNBIND = 1;
	public static final byte TYPE_DEV_SCAN_LAN = 2;
	public static final byte TYPE_DEV_GW_DEV = 3;//关联的网关设备(包括子设备，包括网关类型 网关本身不能显示出子设备)
	public static final byte TYPE_DEV_DIS_GW_DEV = 4;//未关联的网关设备
	public static final byte TYPE_DEV_SINGLE = 5;

	public DevInfo devInfo = null;//设备信息
	public WuDev wuDev = null;//对应设备类
	public int handle = 0;//子设备的handle 对于独立设备 该值为0，对于网关子设备，该值为网关子设备handle 
	/**
	 * subType and extType are passed to wuDev.isMyDev in compareTo to decide whether another item
	 * is the same kind of device.
	 */
	public int subType = 0;
	public int extType = 0;
	/**
	 * compareTo checks sn first to identify a device, and equals uses sn together with handle to
	 * identify child rows.
	 */
	public long sn = 0;//该值为设备的sn
	public String itemTitle = null;//主标题 主要用于悬浮框标签栏目的标题
	public String devName = null;//设备名字
	public int devIcon = 0;//设备图标
	public CharSequence devDesc = null;//设备描述
	public boolean isLightGroup = false;//是否是组合开关的标签
	public boolean isOpen = false;//该只能开关的开关或者该组开关的总开关，当isOpen为true标识开关打开 false表示开关未打开
	public boolean devIsChild = false;//当该设备为组合/四联开关/子设备时，该值为true
	/**
	 * These counters feed getDevGroupDesc and getShortcutDesc; the standby shortcut derives its
	 * first number as totalDevNum minus openDevNum.
	 */
	public int onlineDevNum = 0;//当该标签栏为标签栏目时，该值表示这个标签栏中在线的设备数量  标签栏目的在线数量为本列表中所有的设备在线/离线数目，对于子设备的在线状态，为其父设备的在线/离线状态
	public int openDevNum = 0;//当该标签栏为标签栏目时，该值表示这个标签栏中打开的设备/子设备数量
	public int totalDevNum = 0;//当该标签栏为标签栏目时，该值表示这个标签栏中所有设备/子设备数量
	/**
	 * getMainDesc reads alarmLowBatteryNum and alarmOtherNum to put a count in front of the alarm
	 * text when they are above zero.
	 */
	public int alarmLowBatteryNum = 0;//电量低告警数量
	public int alarmOtherNum = 0;//其他告警数量
	/**
	 * devAttr drives getCurShowType, the slide-count methods and every slide button getter; a
	 * value outside the listed ones falls to each switch's default, which is null in the two
	 * caption getters that have none.
	 */
	public int devAttr = 0;//滑动按钮属性 0:无 1/4:开关 2:布防撤防 3:全部布防撤防 7:删除改名
	public boolean devExistLabel = false;//判断设备是否存在标签
	public boolean selected = false;
	public byte groupType = 0;//标识为标签分组 dev:设备列表 gw:网关设备列表
	public byte itemType = 0;//标识为结点类型  0:标签 1:设备
	public byte devType = 0;//标识设备类型  如androidPad
	public int devBigIcon = 0;//设备大图标
	public int devIconColor = 0;//设备图标颜色 为0时用默认颜色
	public SpannableStringBuilder devMainContent = null;//设备主描述
	public SpannableString devDescState = null;//设备非实时状态刷新
	public SpannableString devRealTimeState = null;//设备实时状态刷新
	public View customDevStateView = null;//设备自定义状态显示栏目
	public ViewGroup customDevStateViewParent = null;
	public int devDescStateColor = Color.BLACK;//设备状态显示颜色
	public int devRightIconRid = 0;//设备右侧图标
	public String devRightDesc = null;//设备右侧文字描述

	public ArrayList<Long> sns = null;
	public boolean devRightArrowExist = false;//设备菜单右侧是否存在箭头
	public boolean isAllExpandAble = false;//组(开关/四联/网关)是否支持全组开关点击打开该组展开

	/**
	 * Any non-zero isAlarm makes getRightImgColor return the alarm colour, ahead of the upgrade
	 * check.
	 */
	public int isAlarm = 0;  //0无告警
	/**
	 * getMainDescColor and getMainDesc read childAlarm; a value of 5 keeps the device's own main
	 * description in getMainDesc.
	 */
	public int childAlarm = 0;  //仅子项有,0无告警，1电量低，2中断告警，3有告警,4遥控器告警,5暂停

	//点击展开控制列表类型
	public static final int SLIDE_DEV_LIST_NONE = 2;
	/**
	 * getDevListSlideNum returns these SLIDE_DEV_LIST values; they do not line up with the
	 * SLIDE_NUM values below.
	 */
	public static final int SLIDE_DEV_LIST_NORMAL = 3; //展示两个按钮
	public static final int SLIDE_DEV_LIST_GATEWAY = 4; //展示4个按钮

	//滑动显示控制
	public static final int SLIDE_NUM_NONE = 0;//不显示出按钮
	/**
	 * getSlideNum and getDevGroupSlideNum return these SLIDE_NUM values.
	 */
	public static final int SLIDE_NUM_CHILD = 1;//显示其它设备或者组里的子项
	public static final int SLIDE_NUM_GROUP = 2;//显示全部开和全部关2个按钮
	public static final int SLIDE_NUM_GATEWAY = 3;//网关体征显示全部布防撤防
	public static final int SLIDE_NUM_FOUR = 4;//删除改名标签全部开全部关4个横滑的状态

	/**
	 * getGrouptypeByGroupId produces these description kinds, and getDevGroupDesc and
	 * getDevClassicDesc consume them.
	 */
	public static final byte TYPE_GROUP_DESC_SWITCH = 1;//组合开关描述
	public static final byte TYPE_GROUP_DESC_DEFENCE = 2;//传感器描述
	public static final byte TYPE_GROUP_DESC_POWER = 3;//微能设备描述
	public static final byte TYPE_GROUP_DESC_ONLINE = 4;//在线状态描述

	public Object extraData; // 设备附加数据
	/**
	 * Maps a device group to a description kind; any group not listed here, such as GROUP_LIGHT,
	 * gets the online-count kind. A null group throws NullPointerException, because Java cannot
	 * switch on a null enum.
	 */
	public static byte getGrouptypeByGroupId(WuGroup groupId) {
		byte type = TYPE_GROUP_DESC_ONLINE;

		switch (groupId) {
			case GROUP_AIRPLUG:
			case GROUP_AIRPLUG_ENH:
			case GROUP_AIRPLUG_MINI:
			case GROUP_ZHCURTAIN://窗帘
			case GROUP_THERMOST://地暖
			case GROUP_LINKON:
			case GROUP_DHX://斗霍兴
			case GROUP_CAMERA://摄像头
			case GROUP_SMARTBOX://smartbox
			case GROUP_PAD_MUSIC://Android Pad
				type = TYPE_GROUP_DESC_SWITCH;
				break;
			case GROUP_GAS:
			case GROUP_INDUCATION:
			case GROUP_INDUCATION_WUAN:
			case GROUP_SMOKE:
			case GROUP_CH2O:
			case GROUP_CO:
			case GROUP_CO_WUAN:
			case GROUP_WATER:
			case GROUP_MEGNETIC:
			case GROUP_DOORLOCK:
			case GROUP_YT_DOORLOCK:
			case GROUP_HUTLON://虎腾龙
				type = TYPE_GROUP_DESC_DEFENCE;
				break;
			case GROUP_WUNENG:
			case GROUP_WUNENG_86:
				type = TYPE_GROUP_DESC_POWER;
				break;
			default:
				break;
		}

		return type;
	}

	/**
	 * Shortcut kinds are private; only getShortcutTypeByGroupId produces them and only
	 * getShortcutDesc reads them.
	 */
	private static final byte TYPE_SHORTCUT_DESC_STANDBY = 1;//所有待机
	private static final byte TYPE_SHORTCUT_DESC_LIGHT = 2;//组合开关
	private static final byte TYPE_SHORTCUT_DESC_DEFENCE = 3;//传感器描述
	private static final byte TYPE_SHORTCUT_DESC_OPEN = 4;//所有开
	private static final byte TYPE_SHORTCUT_DESC_SWITCH = 5;//所有开
	/**
	 * This mapping differs from getGrouptypeByGroupId: for example GROUP_GAS falls to OPEN here
	 * but maps to DEFENCE there, and the light groups get their own kind only here.
	 */
	private byte getShortcutTypeByGroupId(WuGroup groupId) {
		byte type = TYPE_SHORTCUT_DESC_OPEN;

		switch (groupId) {
			case GROUP_LIGHT:
			case GROUP_L5_LIGHT:
			case GROUP_LEDE_LIGHT:
				type = TYPE_SHORTCUT_DESC_LIGHT;
				break;
			case GROUP_AIRPLUG:
			case GROUP_AIRPLUG_ENH:
			case GROUP_AIRPLUG_MINI:
			case GROUP_THERMOST:
			case GROUP_AIRPLUG_PANEL:
			case GROUP_LINKON:
			case GROUP_HEATING://地暖
				type = TYPE_SHORTCUT_DESC_STANDBY;
				break;
			case GROUP_INDUCATION:
			case GROUP_INDUCATION_WUAN:
			case GROUP_MEGNETIC:
			case GROUP_DOORLOCK:
			case GROUP_YT_DOORLOCK:
				type = TYPE_SHORTCUT_DESC_DEFENCE;
				break;
			case GROUP_WUNENG:
			case GROUP_WUNENG_86:
				type = TYPE_SHORTCUT_DESC_SWITCH;
				break;
			default:
				break;
		}

		return type;
	}

	/**
	 * 获取告警描述
	 */
	public static String getAlarmDesc(Context ctx, WuDev mWuDev, DevInfo dev) {
		String desc;
		// The alarm code from hasAlarm picks the text. Codes 2 and 5 reuse the device's own
		// description text. Code 3, and any unlisted code including 0, yield the generic alarm
		// text, so the result alone does not show whether an alarm exists.
		switch (mWuDev.hasAlarm(dev)) {
			case 1://电量低
				desc = ctx.getString(R.string.alarm_batteraylow_desc);
				break;
			case 2:
			case 5:
				desc = mWuDev.getDevDescText(ctx, dev);
				break;
			case 3:
				desc = ctx.getString(R.string.alarm_desc);
				break;
			case 4://遥控
				desc = ctx.getString(R.string.slave_rf_pause);
				break;
			default:
				desc = ctx.getString(R.string.alarm_desc);
				break;
		}
		return desc;
	}

	/**
	 * 获取设备组的简短描述
	 */
	public String getDevGroupDesc(Context ctx) {
		String desc = "";
		// getGroupDescType only ever returns one of the four kinds below, so the empty default is
		// replaced in every case.
		byte groupType = getGroupDescType();
		switch (groupType) {
			case TYPE_GROUP_DESC_SWITCH:
				// The switch and defence strings take open, online and total counts in that order;
				// for example 2 open, 3 online of 5 passes (2, 3, 5). The power string drops the
				// online count, and the online string drops the open count.
				desc = String.format(ctx.getString(R.string.label_group_switch_desc),
						openDevNum, onlineDevNum, totalDevNum);
				break;
			case TYPE_GROUP_DESC_DEFENCE:
				desc = String.format(ctx.getString(R.string.label_group_defence_desc),
						openDevNum, onlineDevNum, totalDevNum);
				break;
			case TYPE_GROUP_DESC_POWER:
				desc = String.format(ctx.getString(R.string.label_group_wuneng_desc),
						openDevNum, totalDevNum);
				break;
			case TYPE_GROUP_DESC_ONLINE:
				desc = String.format(ctx.getString(R.string.label_group_online_desc),
						onlineDevNum, totalDevNum);
				break;
		}

		return desc;
	}

	/**
	 * 获取快捷方式的组描述
	 */
	public String getShortcutDesc(Context ctx) {
		String desc;
		// Without a wuDev the group is unknown, so the plain open-count wording is used.
		switch (wuDev != null ? getShortcutTypeByGroupId(wuDev.getDevGroup()) : TYPE_SHORTCUT_DESC_OPEN) {
			case TYPE_SHORTCUT_DESC_STANDBY:
				desc = String.format(Locale.getDefault(), ctx.getString(R.string.shortcut_group_standby_desc),
						totalDevNum - openDevNum, totalDevNum);
				break;
			case TYPE_SHORTCUT_DESC_LIGHT:
				desc = String.format(Locale.getDefault(), ctx.getString(R.string.shortcut_group_light_desc),
						openDevNum, totalDevNum);
				break;
			case TYPE_SHORTCUT_DESC_DEFENCE:
				desc = String.format(Locale.getDefault(), ctx.getString(R.string.shortcut_group_defence_desc),
						openDevNum, totalDevNum);
				break;
			case TYPE_SHORTCUT_DESC_OPEN:
				desc = String.format(Locale.getDefault(), ctx.getString(R.string.shortcut_group_open_desc),
						openDevNum, totalDevNum);
				break;
			case TYPE_SHORTCUT_DESC_SWITCH:
				desc = String.format(Locale.getDefault(), ctx.getString(R.string.shortcut_group_switch_desc),
						openDevNum, totalDevNum);
				break;
			default:
				desc = "";
				break;
		}
		return desc;
	}

	/**
	 * Checks run in a fixed order of precedence: isContains first, then a missing device, then an
	 * alarm, then online state. The first match returns.
	 */
	public static int getMainIconColor(Context ctx,DevLabelItem label, DevInfo dev, boolean isContains) {
		int color;

		if (isContains) {
			color = ctx.getResources().getColor(R.color.dev_icon_bg_color);
			return color;
		}

		if (dev == null) {
			color = ctx.getResources().getColor(R.color.dev_unbind_offline_error);
			return color;
		}

		// The device class is resolved through the ShareData callback; if none is found, the alarm
		// check is skipped and only online state decides.
		WuDev mDev  = ShareData.getDevTypeCallback().getDevTypeClass(dev);
		if(mDev != null && mDev.hasAlarm(dev) != 0) {
			color = ctx.getResources().getColor(R.color.alarm_color_4);
			return color;
		}

		// Only when not all parts are online does the kind of device matter. A standalone
		// sub-device counts as normal only when obj_status equals 2, and a main device is judged
		// by is_online.
		if (dev.isDevAllOnline()) {
			color = ctx.getResources().getColor(R.color.dev_icon_bg_color);
		} else {
			if (dev.is_slave) {// 独立子设备
				if (dev.obj_status == 2) {
					color = ctx.getResources().getColor(R.color.dev_icon_bg_color);
				} else {
					color = ctx.getResources().getColor(R.color.dev_unbind_offline_error);
				}
			} else {
				if (dev.is_online) {
					color = ctx.getResources().getColor(R.color.dev_icon_bg_color);
				} else {
					color = ctx.getResources().getColor(R.color.dev_unbind_offline_error);
				}
			}
		}
		return color;
	}

	/**
	 * Uses the application context, so it can be called without a Context; an unknown kind falls
	 * back to the online wording.
	 */
	public static String getDevClassicDesc(byte type) {
		Context ctx = CLibApplication.getAppContext();
		String desc = ctx.getString(R.string.classic_num_desc_online);

		switch (type) {
			case TYPE_GROUP_DESC_SWITCH:
				desc = ctx.getString(R.string.classic_num_desc_open);
				break;
			case TYPE_GROUP_DESC_DEFENCE:
				desc = ctx.getString(R.string.classic_num_desc_defend);
				break;
			case TYPE_GROUP_DESC_POWER:
				desc = ctx.getString(R.string.classic_num_desc_wuneng);
				break;
			case TYPE_GROUP_DESC_ONLINE:
				desc = ctx.getString(R.string.classic_num_desc_online);
				break;
			default:
				desc = ctx.getString(R.string.classic_num_desc_online);
				break;
		}

		return desc;
	}

	public static SpannableString getMainDesc(Context ctx, DevLabelItem label, WuDev mWuDev, DevInfo dev) {
		// A null mWuDev returns null at once, because the alarm overrides below are skipped too.
		SpannableString deviceDesc = mWuDev != null ? mWuDev.getDevMainDesc(dev) : null;

		if (mWuDev != null) {
			// Alarm codes 3 and 1 are tested before childAlarm, so a low-battery or other alarm
			// replaces the text even when childAlarm is 5.
			int alarm = mWuDev.hasAlarm(dev);
			if (alarm == 3) {  //其他告警
				if(label.alarmOtherNum > 0) {
					// With a count the text becomes the number followed by the alarm_num_desc
					// string, e.g. alarmOtherNum 3 gives "3" plus that string.
					deviceDesc = new SpannableString(label.alarmOtherNum + ctx.getString(R.string.alarm_num_desc));
				} else {
					deviceDesc = new SpannableString(ctx.getString(R.string.alarm_desc));
				}
			} else if(alarm == 1){ //电量低
				if(label.alarmLowBatteryNum > 0) {
					deviceDesc = new SpannableString(label.alarmLowBatteryNum + ctx.getString(R.string.alarm_num_desc));
				} else {
					deviceDesc = new SpannableString(ctx.getString(R.string.alarm_batteraylow_desc));
				}
			} else if(alarm == 2 || label.childAlarm == 5) {//中断已经手动暂停
				//保持设备主描述
			} else if(alarm == 4) {  //遥控
				deviceDesc = new SpannableString(ctx.getString(R.string.slave_rf_pause));
			}
		}
		return deviceDesc;
	}

	public static int getMainDescColor(Context ctx, DevLabelItem label){
		// Device and gateway group rows turn red only for childAlarm 2, 3 or 5, so low battery (1)
		// and remote (4) stay black there. Other rows, including the default groupType 0, turn red
		// for any non-zero childAlarm.
		if(label.groupType == TYPE_GROUP_DEV || label.groupType == TYPE_GROUP_GATE) {
			int showColor = ctx.getResources().getColor(R.color.black_85);
			if(label.childAlarm == 3 || label.childAlarm == 2 || label.childAlarm == 5) {//有告警子项/中断告警/暂停，显示红色
				showColor = ctx.getResources().getColor(R.color.alarm_color_4);
			}
			return showColor;
		}else {
			int showColor = ctx.getResources().getColor(R.color.black_85);
			if(label.childAlarm != 0) {
				showColor =  ctx.getResources().getColor(R.color.alarm_color_4); //有告警，颜色设置为红色
			}
			return showColor;
		}
	}

	public static int getRightImgColor(Context ctx, DevLabelItem label) {
		// A null label yields 0 instead of a resolved colour.
		if(label == null) {
			return 0;
		}

		// 有告警
		if(label.isAlarm != 0) {
			return ctx.getResources().getColor(R.color.alarm_color_4);
		}

		// A right-side icon being set is treated as an upgrade marker and gets the upgrade colour.
		if (label.devRightIconRid != 0) {//有升级
			return ctx.getResources().getColor(R.color.upgrade);
		} else {
			return ctx.getResources().getColor(R.color.black_85);
		}
	}

	/**
	 * 判断其是否是相同项
	 */
	public boolean compareTo(DevLabelItem item) {
		// Both items need devInfo and wuDev, and must agree on is_slave, before anything else is
		// compared; otherwise the result is false.
		if (item == null || (this.devInfo == null || item.devInfo == null)) {
			return false;
		}
		if (this.wuDev == null || item.wuDev == null) {
			return false;
		}
		if (this.devInfo.is_slave != item.devInfo.is_slave) {
			return false;
		}

		boolean ret = false;
		// The same instance, or an equal sn, decides the match before any type-specific
		// comparison.
		if (this == item || this.sn == item.sn) {
			ret = true;
		} else if (wuDev.isMyDev(item.subType, item.extType)) {
			if (this.devInfo.is_slave) {
				Slave mSlave = MyUtils.getSlaveBySlaveHandle(handle, false);
				Slave mSlave2 = MyUtils.getSlaveBySlaveHandle(item.handle, false);
				ret = wuDev.compareTo(mSlave, mSlave2);
			} else {
				ret = wuDev.compareTo(devInfo, item.devInfo);
			}
		}

		return ret;
	}

	public boolean isDevOnline() {
		// Without devInfo the row is reported offline.
		if(devInfo == null) {
			return false;
		}
		return devInfo.isDevOnline();
	}

	public boolean isDevAllOnline() {
		// Without devInfo the row is reported as not all online.
		if(devInfo == null) {
			return false;
		}
		return devInfo.isDevAllOnline();
	}

	/**
	 * Returns the action the row offers, which is the opposite of its current state: an open
	 * switch (devAttr 1 or 4) offers CLOSE. For devAttr 2 an open row offers OFFENCE, otherwise
	 * DEFENCE. devAttr 0, 3, 7 and unlisted values give NONE.
	 */
	public SlideType getCurShowType() {
		SlideType type = SlideType.NONE;
		switch (devAttr) {
			case 0:
				break;
			case 1:
			case 4:
				type = isOpen ? SlideType.CLOSE : SlideType.OPEN;
				break;
			case 2:
				type = isOpen ? SlideType.OFFENCE : SlideType.DEFENCE;
				break;
			case 3:
				break;
		}
		return type;
	}

	public byte getGroupDescType(){
		// With no wuDev the online-count kind is used, matching the default of
		// getGrouptypeByGroupId.
		return wuDev != null ? getGrouptypeByGroupId(wuDev.getDevGroup()) : TYPE_GROUP_DESC_ONLINE;
	}

	/**
	 * 获取滑动按钮数
	 */
	public int getSlideNum() {
		// The order matters: devAttr 0, 3 and 7 are tested before devIsChild, so a child row with
		// devAttr 7 still gets four buttons. Every remaining value gives CHILD for child rows and
		// GROUP otherwise.
		if (devAttr == 0) {
			return SLIDE_NUM_NONE;
		} else if (devAttr == 3) {
			return SLIDE_NUM_GROUP;
		} else if (devAttr == 7) {//删除改名
			return SLIDE_NUM_FOUR;
		} else if (devIsChild) {
			return SLIDE_NUM_CHILD;
		} else {
			return SLIDE_NUM_GROUP;
		}
	}

	/**
	 * 获取第一个滑动按钮背景
	 */
	public int getSlideFirstBg(){
		int bg = R.drawable.selector_label_slide_open_bg;
		// Child rows show the opposite of their current state, while group rows always start with
		// open (devAttr 1/4) or defence (devAttr 2). devAttr 3 always uses defence.
		switch (devAttr){
			case 0:
			case 7:
				bg = R.drawable.selector_label_slide_open_bg;
				break;
			case 1:
			case 4:
				bg = devIsChild ? (isOpen? R.drawable.selector_label_slide_close_bg : R.drawable.selector_label_slide_open_bg) :
						R.drawable.selector_label_slide_open_bg;
				break;
			case 2:
				bg = devIsChild ? (isOpen? R.drawable.selector_label_slide_offence_bg : R.drawable.selector_label_slide_defence_bg) :
						R.drawable.selector_label_slide_defence_bg;
				break;
			case 3:
				bg = R.drawable.selector_label_slide_defence_bg;
				break;
		}
		return bg;
	}

	/**
	 * 获取第一个滑动按钮图标
	 */
	public int getSlideFirstIcon(){
		int icon = R.drawable.label_open;
		// The icon choices mirror getSlideFirstBg case by case, so a change to one should be made
		// to the other.
		switch (devAttr){
			case 0:
			case 7:
				icon = R.drawable.label_open;
				break;
			case 1:
			case 4:
				icon = devIsChild ? (isOpen? R.drawable.label_close : R.drawable.label_open) :
						R.drawable.label_open;
				break;
			case 2:
				icon = devIsChild ? (isOpen? R.drawable.label_offence : R.drawable.label_defence) :
						R.drawable.label_defence;
				break;
			case 3:
				icon = R.drawable.label_defence;
				break;
		}
		return icon;
	}

	/**
	 * 获取第一个滑动按钮图标颜色
	 */
	public int getSlideFirstIconColor(Context ctx){
		return ctx.getResources().getColor(R.color.white);
	}

	/**
	 * 获取第一个滑动按钮描述
	 */
	public String getSlideFirstName(Context ctx){
		String name = null;
		// Captions follow the same cases as the first icon; devAttr 3 uses the "all" defence
		// caption, and unlisted values return null.
		switch (devAttr){
			case 0:
				name = "";
				break;
			case 1:
			case 4:
				name = devIsChild ? (isOpen? ctx.getString(R.string.label_close) : ctx.getString(R.string.label_open)) :
						ctx.getString(R.string.label_open);
				break;
			case 2:
				name = devIsChild ? (isOpen? ctx.getString(R.string.label_offence) : ctx.getString(R.string.label_defence)) :
						ctx.getString(R.string.label_defence);
				break;
			case 3:
				name =ctx.getString(R.string.label_slide_defence);
				break;
			case 7:
				name = ctx.getString(R.string.label_open);
				break;
		}
		return name;
	}

	/**
	 * 获取第二个滑动按钮背景
	 */
	public int getSlideSecordBg(){
		int bg = R.drawable.selector_label_slide_close_bg;
		// Child rows get the close background for every devAttr except 3. Non-child rows with
		// devAttr 2 or 3 get the offence background, and all others get close.
		if(devIsChild && devAttr != 3) {
			bg = R.drawable.selector_label_slide_close_bg;

		} else {
			switch (devAttr){
				case 7:
				case 0:
					bg = R.drawable.selector_label_slide_close_bg;
					break;
				case 1:
				case 4:
					bg = R.drawable.selector_label_slide_close_bg;
					break;
				case 3:
				case 2:
					bg = R.drawable.selector_label_slide_offence_bg;
					break;
			}
		}
		return bg;
	}

	/**
	 * 获取第二个滑动按钮图标
	 */
	public int getSlideSecordIcon(){
		int icon = R.drawable.label_close;
		// Same branching as getSlideSecordBg, so a child with devAttr 2 shows the close icon.
		if(devIsChild && devAttr != 3) {
			icon = R.drawable.label_close;

		} else {
			switch (devAttr){
				case 7:
				case 0:
					icon = R.drawable.label_close;
					break;
				case 1:
				case 4:
					icon = R.drawable.label_close;
					break;
				case 3:
				case 2:
					icon = R.drawable.label_offence;
					break;
			}
		}
		return icon;
	}

	/**
	 * 获取第二个滑动按钮图标颜色
	 */
	public int getSlideSecordIconColor(Context ctx){
		return ctx.getResources().getColor(R.color.white);
	}

	/**
	 * 获取第二个滑动按钮描述
	 */
	public String getSlideSecordName(Context ctx){
		String name = null;
		// devAttr 3 is tested before devIsChild, so child gateway rows keep a caption. Other child
		// rows get an empty caption, and unlisted values on non-child rows return null.
		if(devAttr == 3) {
			name = ctx.getString(R.string.label_slide_offence);
		} else if(devIsChild) {
			name = "";
		} else {
			switch (devAttr){
				case 7:
					name = ctx.getString(R.string.label_close);
					break;
				case 0:
					name = "";
					break;
				case 1:
				case 4:
					name = ctx.getString(R.string.label_close);
					break;
				case 2:
					name = ctx.getString(R.string.label_offence);
					break;
			}
		}
		return name;
	}

	/**
	 * 获取第三个滑动按钮背景
	 */
	public int getSlideThirdBg(){
		int bg = R.drawable.selector_label_slide_bind_bg;
		// The third button is edit for devAttr 7 and bind for every other value, including
		// unlisted ones.
		switch (devAttr){
			case 7:
				bg = R.drawable.selector_label_slide_edit_bg;
				break;
			case 0:
				bg = R.drawable.selector_label_slide_bind_bg;
				break;
			case 1:
			case 4:
				bg = R.drawable.selector_label_slide_bind_bg;
				break;
			case 2:
				bg = R.drawable.selector_label_slide_bind_bg;
				break;
			case 3:
				bg = R.drawable.selector_label_slide_bind_bg;
				break;
		}
		return bg;
	}

	/**
	 * 获取第三个滑动按钮图标
	 */
	public int getSlideThirdIcon(){
		int icon = R.drawable.label_all_bind;
		switch (devAttr){
			case 7:
				icon = R.drawable.label_slide_edit;
				break;
			case 0:
				icon = R.drawable.label_all_bind;
				break;
			case 1:
			case 4:
				icon = R.drawable.label_all_bind;
				break;
			case 2:
				icon = R.drawable.label_all_bind;
				break;
			case 3:
				icon = R.drawable.label_all_bind;
				break;
		}
		return icon;
	}

	/**
	 * 获取第三个滑动按钮图标颜色
	 */
	public int getSlideThirdIconColor(Context ctx){
		return ctx.getResources().getColor(R.color.white);
	}

	/**
	 * 获取第三个滑动按钮描述
	 */
	public String getSlideThirdName(Context ctx){
		String name = ctx.getString(R.string.label_slide_bind);
		// Mirrors getSlideThirdBg: edit caption for 7, bind caption otherwise.
		switch (devAttr){
			case 7:
				name = ctx.getString(R.string.common_edit);
				break;
			case 0:
				name = ctx.getString(R.string.label_slide_bind);
				break;
			case 1:
			case 4:
				name = ctx.getString(R.string.label_slide_bind);
				break;
			case 2:
				name = ctx.getString(R.string.label_slide_bind);
				break;
			case 3:
				name = ctx.getString(R.string.label_slide_bind);
				break;
		}
		return name;
	}

	/**
	 * 获取第四个滑动按钮背景
	 */
	public int getSlideFourthBg(){
		int bg = R.drawable.selector_label_slide_delete_bg;
		// Every devAttr value yields the delete background.
		switch (devAttr){
			case 7:
				bg = R.drawable.selector_label_slide_delete_bg;
				break;
		}
		return bg;
	}

	/**
	 * 获取第四个滑动按钮图标
	 */
	public int getSlideFourthIcon(){
		int icon = R.drawable.label_slide_delete;
		switch (devAttr){
			case 7:
				icon = R.drawable.label_slide_delete;
				break;
		}
		return icon;
	}

	/**
	 * 获取第四个滑动按钮图标颜色
	 */
	public int getSlideFourthIconColor(Context ctx){
		return ctx.getResources().getColor(R.color.white);
	}

	/**
	 * 获取第四个滑动按钮描述
	 */
	public String getSlideFourthName(Context ctx){
		// Every devAttr value yields the delete caption.
		String name = ctx.getString(R.string.rf_group_del);
		switch (devAttr){
			case 7:
				name = ctx.getString(R.string.rf_group_del);
				break;
		}
		return name;
	}

	/**
	 * 获取列表栏目滑入按钮数
	 */
	public int getDevListSlideNum() {
		// For example devAttr 3 gives GATEWAY (4), devAttr 0 gives NONE (2), and anything else
		// gives NORMAL (3).
		int num = SLIDE_DEV_LIST_NORMAL;
		if (devAttr == 0) {
			num = SLIDE_DEV_LIST_NONE;
		} else if (devAttr == 3) {
			num = SLIDE_DEV_LIST_GATEWAY;
		}
		return num;
	}

	/**
	 * 获取设备分组栏目滑入按钮数
	 */
	public int getDevGroupSlideNum() {
		int num = SLIDE_NUM_NONE;
		// Unlike getSlideNum, devAttr 7 and unlisted values give NONE here; only 1, 2 and 4 give
		// two buttons, and 3 gives the gateway set.
		if (devAttr == 3) {
			num = SLIDE_NUM_GATEWAY;
		} else if(devAttr == 2 ||
				devAttr == 1 ||
				devAttr == 4) {
			num = SLIDE_NUM_GROUP;
		}
		return num;
	}

	/**
	 * Online rows sort before offline ones. Ties compare devMainContent first and then devName,
	 * both through MyUtils.compareTo.
	 */
	public static final Comparator<DevLabelItem> SortNameComparator = new Comparator<DevLabelItem>() {
		@Override
		public int compare(DevLabelItem lhs, DevLabelItem rhs) {
			boolean lhsOnline = lhs.isDevOnline();
			boolean rhsOnline = rhs.isDevOnline();
			if (lhsOnline == true && rhsOnline == false) {
				return -1;
			} else if(lhsOnline ==false && rhsOnline) {
				return 1;
			} else {
				int result = MyUtils.compareTo(lhs.devMainContent, rhs.devMainContent);
				if (result == 0) {
					result = MyUtils.compareTo(lhs.devName, rhs.devName);
				}
				return result;
			}
		}
	};

	@Override
	public boolean equals(Object other) {
		// For objects that are not DevLabelItem, this falls back to Object identity.
		if (other == null || !(other instanceof DevLabelItem)) {
			return super.equals(other);
		}

		DevLabelItem item = (DevLabelItem) other;

		// 标签条目
		if (!devIsChild) {
			// 若wuDev都存在则需设备组相同
			if (wuDev == null || item.wuDev == null || wuDev.getDevGroup() == item.wuDev.getDevGroup()) {
				// Non-child rows match by devName, or failing that by devMainContent, as long as
				// their device groups agree or either wuDev is missing. Only this item's
				// devIsChild picks the branch.
				if (devName != null && devName.equals(item.devName)) {
					return true;
				} else if (devMainContent != null && devMainContent.equals(item.devMainContent)) {
					return true;
				}
			}
		}
		// 其他条目，通过sn和handle标识
		else {
			// Child rows match only when both sn and handle are equal.
			if (sn == item.sn && handle == item.handle) {
				return true;
			}
		}

		return false;
	}

	/**
	 * getCurShowType returns only NONE, OPEN, CLOSE, DEFENCE and OFFENCE from this list.
	 */
	public enum SlideType{
		NONE, OPEN, CLOSE, DEFENCE, OFFENCE, OPEN_ALL, CLOSE_ALL, DEFENCE_ALL, OFFENCE_ALL, BIND_ALL, EDIT, DELETE
	}

	@Override
	public String toString() {
		// Only display and type fields are printed; sn, handle and the counters are left out.
		return "DevLabelItem{" +
				"devMainContent=" + devMainContent +
				", groupType=" + groupType +
				", itemType=" + itemType +
				", devType=" + devType +
				", devName='" + devName + '\'' +
				", wuDev=" + wuDev +
				'}';
	}
}
