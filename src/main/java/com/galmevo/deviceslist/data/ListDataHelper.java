/*
 * Builds the data behind an expandable device list: a list of header items and, at the same index,
 * a list of child items for each header. Devices come from the user manager's bound Wi-Fi devices,
 * the RF slaves they hold, and the LAN probe list from CLib. Each DevInfo is mapped through the
 * ShareData callback to a WuDev, which supplies the icons, titles and alarm state that
 * buildChildItem and buildGroupItem copy into DevLabelItem objects. filterDevToGroup groups
 * devices by WuGroup, and filterGwDevToGroup groups them by RF gateway. The filter...ToClassic
 * methods insert one header and its child list at index 0, so callers can rely on headers and
 * child lists staying aligned by index.
 */
package com.galmevo.deviceslist.data;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.LanDevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.RFGWDev;
import com.ixnezo.devtype.RFSensor6in1Dev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.devtype.WuGroup;
import com.ixnezo.devtype.WukongENHDev;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.dict.CommonDict;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.label.DevLabelItem;
import com.galmevo.linkage.label.LabelHelper;
import com.galmevo.linkagecustom.datas.LnkgCustomUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ListDataHelper {
	/**
	 * Threshold for isNeedMerge: once a group counts more than this many devices, later children
	 * are built without the costlier fields.
	 */
	private static final int DEV_MERGE_NUM = 3;

	// 单例变量
	private static ListDataHelper sInstance = null;
	/**
	 * 获取单例对象.<br/>
	 * {@link ListDataHelper}<br/>
	 * @return
	 */
	public static ListDataHelper getInstance() {
		// Lazily creates the single instance; the second null check inside the class lock stops
		// two threads that both passed the first check from each creating one.
		if (sInstance == null) {
			synchronized (ListDataHelper.class) {
				if (sInstance == null) {
					sInstance = new ListDataHelper();
				}
			}
		}
		return sInstance;
	}

	/**
	 * Private so that getInstance is the only way to obtain the helper.
	 */
	private ListDataHelper() {}

	/**
	 * 为空调遥控、6合一传感器电表添加虚拟设备子项
	 * @param items
	 * @param childs
	 */
	private void handleVirtualDev(Context context, List<DevLabelItem> items, List<List<DevLabelItem>> childs) {
		// Relies on items and childs being aligned by index, so childs.get(i) is the child list of
		// header i.
		for (int i = 0; i < items.size(); ++i) {
			DevLabelItem item = items.get(i);
			if (item.wuDev != null) {
				WuGroup group = item.wuDev.getDevGroup();
				// Only headers whose WuDev belongs to one of these two groups get virtual
				// children; all other groups are left unchanged.
				if (WuGroup.GROUP_AIRPLUG_ENH == group) {
					List<DevLabelItem> itemList = childs.get(i);
					for (int j = 0; j < itemList.size(); ++j) {
						DevLabelItem child = itemList.get(j);
						if (child != null && child.devInfo != null) {
							DevLabelItem rcVirtual = buildChildItem(context, child.devInfo.buildAirPlugRcVirtualDevInfo(), false);
							if (rcVirtual != null) {
								// The virtual entry is inserted right after its real device, and
								// ++j moves past it so the loop does not build a second virtual
								// entry from the virtual one. For example, children [A, B] become
								// [A, A', B, B'].
								itemList.add(++j, rcVirtual);
							}
						}
					}
				} else if (WuGroup.GROUP_SENSOR_6IN1 == group) {
					List<DevLabelItem> itemList = childs.get(i);
					for (int j = 0; j < itemList.size(); ++j) {
						DevLabelItem child = itemList.get(j);
						if (child != null && child.devInfo != null) {
							DevLabelItem elecVirtual = buildChildItem(context, child.devInfo.buildVirtualDevInfo(
									254, 4), false);
							if (elecVirtual != null) {
								itemList.add(++j, elecVirtual);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 普通模式的设备列表，Rf传感器、摇控转发需要独立显示。
	 * @param context
	 * @param item
	 * @param nodeList
	 * @return
	 */
	public boolean filterDevToGroup(Context context,
			List<DevLabelItem> item, List<List<DevLabelItem>> nodeList) {
		// Returns false without touching anything when either output list is missing; otherwise
		// both lists are rebuilt from scratch.
		if (null == item || null == nodeList) {
			return false;
		}

		// Both lists must start empty, because filterSpecialDevToGroup finds a group's child list
		// by the group's index in its own local list, and that only lines up with item when item
		// starts empty.
		item.clear();
		nodeList.clear();

		// The later steps depend on this order: groups are built, then sorted, then virtual
		// children are added next to their sorted parents, then the unbound section is put first
		// and the LAN section last.
		filterSpecialDevToGroup(context, item, nodeList,
				getAllWifiRfDevs());

		// 设备分类排序
		LabelHelper.getInstance().sortGroupAndChildList(item, nodeList, 2);

		// 添加虚拟设备
		handleVirtualDev(context, item, nodeList);
		// 添加未绑定的设备
		filterUnBindDevToGroup(context, item, nodeList);
		// 添加支持的Lan设备
		filterLanScanDevToGroup(context, item, nodeList);

		return true;
	}

	/**
	 * 过滤出需要在局域网显示的设备
	 * @param item 响应的item
	 * @param expandedCholdList 该item下需要显示的子item
	 */
	private boolean filterLanScanDevToGroup(Context context, List<DevLabelItem> item,
	                                        List<List<DevLabelItem>> expandedCholdList) {

		// Appends a LAN header at the end of item, with a matching child list at the end of
		// expandedCholdList. Returns false and adds nothing when the probe list gives no
		// displayable devices.
		List<DevInfo> lanDevList = getLanDevs();
		if (null == lanDevList || lanDevList.isEmpty()) {
			return false;
		}

		DevLabelItem lanScanItem = new DevLabelItem();
		lanScanItem.devIsChild = false;

		lanScanItem.devIcon = R.drawable.tab_dev;
		lanScanItem.devBigIcon = R.drawable.group_icon_lans;

		lanScanItem.devAttr = 0;
		// devType 2 marks the LAN section; filterSnsToClassic uses the same value to rebuild this
		// section's children.
		lanScanItem.devType = 2;
		lanScanItem.itemType = 1;

		lanScanItem.devIconColor = context.getResources().getColor(R.color.black_20);
		lanScanItem.devMainContent = new SpannableStringBuilder(context.getString(R.string.f_list_lan_name));
		lanScanItem.devDescStateColor = context.getResources().getColor(R.color.comm_black_85);
		lanScanItem.devRightArrowExist = true;
		// The header keeps the serial numbers of all LAN devices, so a later view can request the
		// same set again.
		lanScanItem.sns = getArrLongSn(lanDevList);
		lanScanItem.totalDevNum = lanDevList.size();

		item.add(lanScanItem);

		List<DevLabelItem> lanScanChildList = new ArrayList<DevLabelItem>();
		DevLabelItem childItem = null;
		for (DevInfo lanDev : lanDevList) {
			// Devices that buildChildItem cannot map to a WuDev are dropped, so the child count
			// can be lower than totalDevNum.
			childItem = buildChildItem(context, lanDev, false);
			if (null != childItem) {
				childItem.devType = 2;
				childItem.devRightArrowExist = true;
				childItem.devDescState = new SpannableString(context.getString(R.string.f_list_lan_name));

				lanScanChildList.add(childItem);
			}
		}
		expandedCholdList.add(lanScanChildList);

		return true;
	}

	/**
	 * Collects the serial numbers of the non-null entries in order. Returns null only when the
	 * list itself is null.
	 */
	private ArrayList<Long> getArrLongSn(List<DevInfo> lanDevList) {
		if (lanDevList == null) {
			return null;
		}

		ArrayList<Long> arrLongSn = new ArrayList<Long>();

		for (DevInfo devInfo : lanDevList) {
			if (devInfo == null) {
				continue;
			}

			arrLongSn.add(devInfo.sn);
		}

		return arrLongSn;
	}

	/**
	 * 过滤出需要在未绑定设备显示的设备
	 * @param item 响应的item
	 * @param expandedCholdList 该item下需要显示的子item
	 */
	private boolean filterUnBindDevToGroup(Context context, List<DevLabelItem> item,
	                                       List<List<DevLabelItem>> expandedCholdList) {
		// Builds the unbound-device section. Both the header and its child list are inserted at
		// index 0, so they stay aligned and this section comes before the sorted groups.
		List<DevInfo> unBindDevList = getUnbindDevs();
		if (null == unBindDevList || unBindDevList.isEmpty()) {
			return false;
		}

		DevLabelItem unbindDevItem = new DevLabelItem();
		unbindDevItem.devIsChild = false;

		unbindDevItem.devIcon = R.drawable.tab_dev;
		unbindDevItem.devBigIcon = R.drawable.group_icon_unbind;

		unbindDevItem.devAttr = 0;
		unbindDevItem.itemType = 1;
		// devType 1 marks the unbound section, matching type 1 in filterSnsToClassic.
		unbindDevItem.devType = 1;

		unbindDevItem.devIconColor = context.getResources().getColor(R.color.black_20);
		unbindDevItem.devMainContent = new SpannableStringBuilder(context.getString(R.string.f_list_unbind_name));
		unbindDevItem.devDescStateColor = context.getResources().getColor(R.color.comm_black_85);
		unbindDevItem.devRightArrowExist = true;
		unbindDevItem.totalDevNum = unBindDevList.size();

		item.add(0, unbindDevItem);

		List<DevLabelItem> unbindDevChildList = new ArrayList<DevLabelItem>();
		DevLabelItem childItem = null;
		for (DevInfo unBindDev : unBindDevList) {
			childItem = buildChildItem(context, unBindDev, false);
			if (null != childItem) {
				childItem.devType = 1;
				childItem.devDescState = new SpannableString(context.getString(R.string.f_list_unbind_name));

				unbindDevChildList.add(childItem);
			}
		}
		expandedCholdList.add(0, unbindDevChildList);

		return true;
	}

	/**
	 * A probed LAN device is listed only if its run mode is valid, the app supports its type, and
	 * it is not already known through foundInList.
	 */
	private boolean isLanDevVaild(LanDevInfo probeListInfo, ArrayList<DevInfo> existDevList) {
		return isLanDevValid(probeListInfo) &&
				isSupportDev(probeListInfo) &&
				!foundInList(probeListInfo, existDevList);
	}

	/**
	 * 判断是否是一个有效的未绑定设备.<br/>
	 * 未绑定设备的dev_run_mode必须是1/2
	 * {@link LanDevInfo}
	 * @param dev
	 * @return
	 */
	private boolean isLanDevValid(LanDevInfo dev) {
		// Only dev_run_mode values 1 and 2 are accepted; any other value hides the probed device.
		return dev.dev_run_mode == 1 || dev.dev_run_mode == 2;
	}

	/**
	 * 未绑定设备，是否支持
	 * @return
	 */
	private boolean isSupportDev(LanDevInfo probeInfo) {
		return Config.getInstance().isAppSupportDevice(probeInfo.dev_type, probeInfo.ext_type);
	}

	/**
	 * 检查sn是否存在于列表中<br/>
	 * {@link LanDevInfo}
	 * @param probeInfo
	 * @param devlist
	 * @return
	 */
	private boolean foundInList(LanDevInfo probeInfo, ArrayList<DevInfo> devlist)
	{
		// A null probe entry counts as not found, so a caller that does not filter nulls first
		// would go on to treat it as new.
		boolean found = false;
		if (probeInfo == null) {
			return false;
		}

		// 不支持联动, 则过滤掉已添加的设备
		if (!Config.getInstance().is_support_linkage) {
			// Without linkage support, a device is already known when its serial matches a bound
			// Wi-Fi device in the given list.
			for (DevInfo dev: devlist) {
				if (dev != null && dev.sn == probeInfo.dev_sn) {
					found = true;
					break;
				}
			}

		} else {// 支持联动情况下 如果该设备已在联动中存在则过滤掉
			// With linkage support the given list is not consulted; the linkage manager's device
			// lookup decides instead.
			if (LinkageManager.getInstance().findDevBySn(probeInfo.dev_sn) != null) {
				found = true;
			}
		}

		return found;
	}

	/**
	 * 构建子节点数据.<br/>
	 * {@link DevLabelItem}<br/>
	 * {@link DevInfo}
	 * @param context
	 * @param info
	 * @param needMerge
	 *            如果当前处理的是Group的子节点，则需要跳过一些消耗时间的逻辑
	 * @return
	 */
	private DevLabelItem buildChildItem(Context context, DevInfo info, boolean needMerge) {
		if (null == info) {
			return null;
		}

		// The WuDev supplies every display field below, so a device type the callback does not
		// recognise yields null and the device is not shown.
		WuDev dev = ShareData.getDevTypeCallback().getDevTypeClass(info);
		// 造型必须有，否则不显示
		if (null == dev) {
			return null;
		}

		DevLabelItem childItem = new DevLabelItem();

		childItem.devIcon = dev.getDevIconNewRid();
		childItem.devName = dev.getWuDevName(info);
		childItem.devIsChild = true;
		childItem.sn = info.sn;
		childItem.devInfo = info;
		childItem.wuDev = dev;
		// The same hasAlarm result goes into both isAlarm and childAlarm.
		childItem.isAlarm = dev.hasAlarm(info);
		childItem.childAlarm = dev.hasAlarm(info);
		childItem.devType = 0;
		childItem.itemType = 1;
		childItem.devIconColor = DevLabelItem.getMainIconColor(context, childItem, info, false);
		childItem.devAttr = dev.getDevAttribute();
		// 大图标
		childItem.devBigIcon = dev.getDevBigIconNewRid(info);
		// 设备主要内容
		childItem.devMainContent = dev.getDevListItemTitle(context, info);
		// 设备描述
		childItem.devDescState = DevLabelItem.getMainDesc(context, childItem, dev, info);
		// 设备描述-更多
		childItem.devRealTimeState = dev.getDevMoreDesc(info);
		childItem.customDevStateView = dev.getDevDescView(info);

		// The right arrow is shown only for online devices.
		childItem.devRightArrowExist = info.is_online ? true: false;
		childItem.devDescStateColor = DevLabelItem.getMainDescColor(context, childItem);
		// needMerge is true once the group holds more than DEV_MERGE_NUM devices. In that case
		// handle, subtype, ext type, label membership, open state and desc text stay at their
		// defaults, so readers of those fields must allow for unset values.
		if (!needMerge) {
			childItem.handle = info.handle;
			childItem.subType =info.sub_type;
			childItem.extType =info.ext_type;
			childItem.devExistLabel = LabelHelper.getInstance().existSnInCurCommunity(info.sn);
			childItem.devIcon = dev.getDevIconNewRid();
			childItem.isOpen = dev.isDevOpen(info);
			childItem.devDesc = dev.getDevDescTextAndColor(context, info);
		}

		//info不为空则说明是自己的设备
		if (info.upInfo != null) {
			// The upgrade checks run in order and later matches overwrite earlier ones. A pending
			// slave upgrade sets the upgrade icon, a showable device upgrade sets the
			// click-to-update text, and an upgrade status from 3 to 6 replaces the icon with a
			// progress level and clears the text.
			if (null != info.rfSlaveUpgrade && info.rfSlaveUpgrade.canUpgrade()
					&& info.num_slave != 0) {
				childItem.devRightIconRid = R.drawable.list_dev_upgrade;
				childItem.devIconColor = context.getResources().getColor(R.color.dev_icon_bg_color);
			}
			if (info.upInfo.getCanShowUpgrade(info)) {
				childItem.devRightDesc = context.getString(R.string.rf_slave_click_update);
				childItem.devIconColor = context.getResources().getColor(R.color.upgrade);
			}

			int updateState = info.upInfo.getCurrentStatus();
			// For status values 3 through 6, getUpgradeLevel maps the current process to an icon
			// resource. devRightDesc is cleared so the progress icon is not paired with the
			// click-to-update text set just above.
			if (updateState >= 3
					&& updateState <= 6) {

				childItem.devRightIconRid = info.upInfo.getUpgradeLevel(info.upInfo.getProcess());
				childItem.devIconColor = context.getResources().getColor(R.color.upgrade);
				childItem.devRightDesc = "";
			}
		}

		return childItem;
	}

	/**
	 * 气泡的组头<br/>
	 * {@link DevLabelItem}<br/>
	 * {@link DevInfo}
	 * @param context
	 * @param ele
	 * @param dev
	 * @param group
	 * @return
	 */
	public DevLabelItem buildGroupItem(Context context, DevInfo ele, WuDev dev, WuGroup group) {
		// Builds a group header from a representative device. dev and group may be null, and are
		// then looked up from ele, so ele must be non-null and must map to a WuDev.
		DevLabelItem groupItem = new DevLabelItem();
		groupItem.devIsChild = false;
		if (null == dev) {
			dev = ShareData.getDevTypeCallback().getDevTypeClass(ele);
		}
		if (null == group) {
			group = dev.getDevGroup();
		}

		// Uses the group's name resource when there is one (id greater than 0); otherwise the
		// header falls back to the device serial as text.
		int groupNameId = dev.getGroupNameRid();
		if (groupNameId > 0) {
			groupItem.devName = context.getString(groupNameId);
		} else {
			groupItem.devName = ele.sn +"";
		}
		groupItem.devIcon = dev.getDevIconNewRid();
			// 大图标
		groupItem.devBigIcon = dev.getGroupIconRid();

		groupItem.devType = 0;
		groupItem.groupType = 1;
		// Whether the header can slide is decided per group by LabelHelper, unlike the class
		// headers, which set devAttr to 0.
		groupItem.devAttr = LabelHelper.getInstance().getGroupSlideAttr(group);
		groupItem.isOpen = dev.isDevOpen(ele);
		groupItem.devIconColor = context.getResources().getColor(R.color.dev_icon_bg_color);
		groupItem.itemType = 1;
		groupItem.devMainContent = new SpannableStringBuilder(groupItem.devName);
		groupItem.devRightArrowExist = true;
		groupItem.devDescStateColor = DevLabelItem.getMainDescColor(context, groupItem);

		//info不为空则说明是自己的设备
		if (ele.upInfo!= null &&ele.upInfo.getCanShowUpgrade(ele) ||
				(null != ele.rfSlaveUpgrade && ele.rfSlaveUpgrade.canUpgrade()
						&& ele.num_slave != 0 )) {
			groupItem.devRightIconRid = R.drawable.list_dev_upgrade;
		}

		groupItem.wuDev = dev;
		groupItem.devInfo = ele;

		return groupItem;
	}

	/**
	 * 针对某一类型设备分组
	 */
	public boolean filterWugroupToClassic(Context context, List<DevLabelItem> item,
	                                      List<List<DevLabelItem>> expandedCholdList, WuGroup group) {
		List<DevInfo> tmpList = getAllWifiRfDevs();

		DevLabelItem classItem = new DevLabelItem();
		classItem.devIsChild = false;

		classItem.devIcon = R.drawable.tab_dev;
		classItem.devAttr = 0;//设置为不可侧滑。
		classItem.devType = 5;

		item.add(0, classItem);

		List<DevLabelItem> childList = new ArrayList<DevLabelItem>();
		DevLabelItem childItem = null;
		if(tmpList != null && tmpList.size() > 0){
			for (int i = 0; i < tmpList.size(); i++) {
				DevInfo info = tmpList.get(i);
				if(info == null)
					continue;
				WuDev dev = ShareData.getDevTypeCallback().getDevTypeClass(info);
				// Only devices whose WuDev reports the requested group are listed; devices the
				// callback cannot map are skipped.
				if (null != dev && dev.getDevGroup() == group) {
					childItem = buildChildItem(context, info, false);
					if (null != childItem) {
						childItem.devType = 5;
						childList.add(childItem);
						if (null != childItem.devInfo) {
							// A virtual entry is added right after its real device: an air-plug
							// remote entry for WukongENHDev, and a derived entry for
							// RFSensor6in1Dev. Both get the same devType 5 as their parent.
							if (childItem.wuDev instanceof WukongENHDev) {
								// 空调遥控作为虚拟设备添加
								DevLabelItem rcVirtual = buildChildItem(context,
										childItem.devInfo.buildAirPlugRcVirtualDevInfo(), false);
								if (null != rcVirtual) {
									rcVirtual.devType = 5;
									childList.add(rcVirtual);
								}
							} else if (childItem.wuDev instanceof RFSensor6in1Dev) {
								// 6合一传感电表作为虚拟设备添加
								DevLabelItem elecVirtual = buildChildItem(context,
										childItem.devInfo.buildVirtualDevInfo(254,
												4), false);
								if (null != elecVirtual) {
									elecVirtual.devType = 5;
									childList.add(elecVirtual);
								}
							}
						}
					}
				}
			}
		}
		expandedCholdList.add(0, childList);

		return false;
	}

	/**
	 * 针对网关、遥控、红外为主的操作
	 * @param context
	 * @param item
	 * @param expandedCholdList
	 * @param classType
	 * @param sns
	 * @param type
	 * @return
	 */
	public boolean filterSnsToClassic(Context context, List<DevLabelItem> item,
	                                  List<List<DevLabelItem>> expandedCholdList, long classType, ArrayList<Long> sns, byte type) {
		DevLabelItem classItem = new DevLabelItem();
		classItem.devIsChild = false;

		classItem.devIcon = R.drawable.tab_dev;
		classItem.devAttr = 0;//设置为不可侧滑。
		classItem.devType = 5;
		classItem.sns = sns;
		item.add(0, classItem);

		if (type == 2) {
			// getLanDevs always returns a list, possibly empty, so this loop needs no null check.
			List<DevInfo> lanDevList = getLanDevs();

			List<DevLabelItem> childList = new ArrayList<DevLabelItem>();
			DevLabelItem childItem = null;
			for (DevInfo lanDev : lanDevList) {
				childItem = buildChildItem(context, lanDev, false);
				if (null != childItem) {
					childItem.devType = 2;
					childItem.devDescState = new SpannableString(context.getString(R.string.f_list_lan_name));

					childList.add(childItem);
				}
			}
			expandedCholdList.add(0, childList);
		} else if (type == 1) {
			List<DevInfo> unBindDevList = getUnbindDevs();

			List<DevLabelItem> childList = new ArrayList<DevLabelItem>();
			DevLabelItem childItem = null;
			for (DevInfo unBindDev : unBindDevList) {
				childItem = buildChildItem(context, unBindDev, false);
				if (null != childItem) {
					childItem.devType = 1;
					childItem.devDescState = new SpannableString(context.getString(R.string.f_list_unbind_name));

					childList.add(childItem);
				}
			}
			expandedCholdList.add(0, childList);
		} else {
			List<DevLabelItem> childList = new ArrayList<DevLabelItem>();
			DevLabelItem childItem = null;
			// classType is treated as the gateway serial here; when no such device exists, its
			// remote-control entries are simply left out.
			DevInfo info  = UserManager.sharedUserManager().findDevBySn(classType);
			if (info != null) {
				List<DevInfo> rmtList = RFDevGwInfo.buildRmtCtrlDevInfo(info);
				for(DevInfo rmt : rmtList){
					childItem = buildChildItem(context, rmt, false);
					if(childItem != null)
						childList.add(childItem);
				}
			}

			// The byte type widens to int subtype. For example, filterGatewayToClassic passes 3,
			// which takes the paired-lookup branch in getDevRfsBySns.
			List<DevInfo> rfDevList = getDevRfsBySns(classType, sns, type);
			// getDevRfsBySns returns null for missing or empty sns, so this check covers that case
			// as well as an empty result.
			if (!LnkgCustomUtils.isEmpty(rfDevList)) {
				for (DevInfo rfDev : rfDevList) {
					childItem = buildChildItem(context, rfDev, false);
					if (null != childItem) {
						childItem.devType = 5;
						childList.add(childItem);
						if (null != childItem.devInfo) {
							if (childItem.wuDev instanceof WukongENHDev) {
								// 空调遥控作为虚拟设备添加
								DevLabelItem rcVirtual = buildChildItem(context,
										childItem.devInfo.buildAirPlugRcVirtualDevInfo(), false);
								if (null != rcVirtual) {
									rcVirtual.devType = 5;
									childList.add(rcVirtual);
								}
							} else if (childItem.wuDev instanceof RFSensor6in1Dev) {
								// 6合一传感电表作为虚拟设备添加
								DevLabelItem elecVirtual = buildChildItem(context,
										childItem.devInfo.buildVirtualDevInfo(254,
												4), false);
								if (null != elecVirtual) {
									elecVirtual.devType = 5;
									childList.add(elecVirtual);
								}
							}
						}
					}
				}
			}
			expandedCholdList.add(0, childList);
		}

		return true;
	}

	/**
	 * 针对遥控器的分组
	 * @param context
	 * @param item
	 * @param expandedCholdList
	 * @return
	 */
	public boolean filterRemoterToClassic(Context context, List<DevLabelItem> item,
	                                      List<List<DevLabelItem>> expandedCholdList) {

		DevLabelItem classItem = new DevLabelItem();
		classItem.devIsChild = false;

		classItem.devIcon = R.drawable.tab_dev;
		classItem.devAttr = 0;//设置为不可侧滑。
		classItem.devType = 5;
		item.add(0, classItem);

		List<DevInfo> rmtList =new  ArrayList<DevInfo>();
		List<DevInfo> rfDevList = UserManager.sharedUserManager().getAllRFDevInfo();
		if(rfDevList == null || rfDevList.size() == 0)
			return false;
		for(DevInfo info : rfDevList){
			if (info != null)
				rmtList.addAll(RFDevGwInfo.buildRmtCtrlDevInfo(info));
		}
		if(rmtList == null || rmtList.size() == 0)
			return false;

		List<DevLabelItem> childList = new ArrayList<DevLabelItem>();
		DevLabelItem childItem = null;
		for (DevInfo rmt : rmtList) {
			childItem = buildChildItem(context, rmt, false);
			if (null != childItem) {
				childItem.devType = 5;
				childList.add(childItem);
			}
		}
		expandedCholdList.add(0, childList);

		return true;
	}

	/**
	 * Looks up each serial and keeps the matches, in the order of sns. Returns null when sns is
	 * null or empty.
	 */
	private ArrayList<DevInfo> getDevRfsBySns(long devSn, ArrayList<Long> sns, int subtype) {
		if (sns == null || sns.isEmpty()) {
			return null;
		}

		ArrayList<DevInfo> rfDevs = new ArrayList<DevInfo>();

		// subtype 1 looks among unbound RF slaves and keeps only those with obj_status 0.
		if (subtype == 1) {
			for (Long sn : sns) {
				DevInfo devInfo = UserManager.sharedUserManager().findUnbindRfBySn(sn);
				if (devInfo != null && devInfo.obj_status == 0) {
					rfDevs.add(devInfo);
				}
			}
		} else {
			for (Long sn : sns) {
				// Otherwise each serial is paired with devSn. Non-slave results are always kept,
				// and slaves only when obj_status is not 0.
				DevInfo devInfo = UserManager.sharedUserManager().findDevOrRfBySnPair(devSn, sn);
				if (devInfo != null) {
					if (!devInfo.is_slave) {
						rfDevs.add(devInfo);
					} else if (devInfo.is_slave && devInfo.obj_status != 0) {
						rfDevs.add(devInfo);
					}
				}
			}
		}

		return rfDevs;
	}

	/**
	 * 针对网关的分组
	 * @param context
	 * @param item
	 * @param expandedCholdList
	 * @return
	 */
	public boolean filterGatewayToClassic(Context context, List<DevLabelItem> item,
	                                      List<List<DevLabelItem>> expandedCholdList, long classType) {
		// classType is the gateway serial; its slave serials are collected here and listed through
		// the type-3 path of filterSnsToClassic.
		ArrayList<Long> sns = getGateWaySlaves(classType);

		filterSnsToClassic(context, item, expandedCholdList, classType, sns, (byte) 3);

		// Always returns false, whatever filterSnsToClassic added.
		return false;
	}


	/**
	 * Gateway view: returns false only for null output lists. Otherwise it clears both, groups
	 * bound Wi-Fi devices by gateway, puts the unbound section first and the LAN section last.
	 */
	public boolean filterGwDevToGroup(Context context,
			List<DevLabelItem> item, List<List<DevLabelItem>> nodeList) {
		if (null == item || null == nodeList) {
			return false;
		}
		// Uses getAllWifiDevs, not getAllWifiRfDevs, so RF slaves do not appear as separate
		// entries here; they are only counted under their gateway header.
		List<DevInfo> list = getAllWifiDevs();

		item.clear();
		nodeList.clear();

		//针对wifi设备中的网关则需要重新合并
		if(list!= null && !list.isEmpty()){
			filterGwDevToGroup(context, item, nodeList,
					list);
		}

		// 添加未绑定的设备
		filterUnBindDevToGroup(context, item, nodeList);
		// 添加支持的Lan设备
		filterLanScanDevToGroup(context, item, nodeList);
		return true;
	}

	/**
	 *
	 * @param context
	 * @param item
	 * @param expandedCholdList
	 * @param allGatesDev 网关可能有多个
	 */
	private boolean filterGwDevToGroup(Context context,
			List<DevLabelItem> item, List<List<DevLabelItem>> expandedCholdList, List<DevInfo> allGatesDev) {
		//单独处理网关下的子设备情况, 添加到对应的网关
		if (allGatesDev == null || allGatesDev.isEmpty()) {
			return false;
		}

		DevInfo element;
		DevLabelItem childItem, groupItem;
		List<DevLabelItem> rfList;

		rfList = new ArrayList<DevLabelItem>();
		for (int i = 0; i < allGatesDev.size(); i++) {
			element = allGatesDev.get(i);
			if (element == null){
				continue;
			}
			WuDev dev = ShareData.getDevTypeCallback().getDevTypeClass(element);
			if (dev != null && dev instanceof RFGWDev) {
				groupItem = new DevLabelItem();
				groupItem.devType = 3;
				groupItem.devIsChild = false;
				groupItem.devIcon = dev.getDevIconNewRid();
				// 大图标
				groupItem.devBigIcon = dev.getDevBigIconNewRid(element);
				groupItem.devAttr = 3;
				groupItem.groupType = 2;
				groupItem.itemType = 1;
				groupItem.devIconColor = context.getResources().getColor(R.color.dev_icon_bg_color);
				groupItem.devMainContent = new SpannableStringBuilder(WuDev.getWuDevName(element));
				groupItem.devDescStateColor = DevLabelItem.getMainDescColor(context, groupItem);

				// A pending slave upgrade sets the upgrade icon and remind text and clears the
				// right text. A showable device upgrade, checked after it, can still set the
				// click-to-update text and change the icon colour.
				if (null != element.rfSlaveUpgrade && element.rfSlaveUpgrade.canUpgrade()
						&& element.num_slave != 0) {
					groupItem.devRightIconRid = R.drawable.list_dev_upgrade;
					groupItem.devIconColor = context.getResources().getColor(R.color.dev_icon_bg_color);
					groupItem.devDescState = new SpannableString(context.getString(R.string.rf_gw_remind_upgrade));
					groupItem.devRightDesc = "";
				}

				if (element != null && element.upInfo != null && element.upInfo.getCanShowUpgrade(element)) {
					groupItem.devRightDesc = context.getString(R.string.rf_slave_click_update);
					groupItem.devIconColor = context.getResources().getColor(R.color.upgrade);
				}

				ArrayList<Long> slaveSns = new ArrayList<Long>();
				// hashSet keeps a slave serial from being counted twice when the gateway lists it
				// more than once.
				Set<Long> hashSet = new HashSet<Long>();
				if (element.objs != null && element.objs.length > 0) {
					for (Obj obj : element.objs) {
						if (obj == null) {
							continue;
						}
						if (obj instanceof Slave && !hashSet.contains(obj.sn) && obj.slaveBelongsGateway()) {
							slaveSns.add(obj.sn);
							hashSet.add(obj.sn);

							// A slave still counts toward totalDevNum when its DevInfo cannot be
							// found, but it then adds nothing to the alarm counts.
							DevInfo rfDevInfo = UserManager.sharedUserManager().findDevBySnPair(element.sn, obj.sn);
							if (rfDevInfo == null) {
								continue;
							}

							WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(rfDevInfo);
							if (wuDev != null) {
								int alarmType = wuDev.hasAlarm(rfDevInfo);
								// isAlarm keeps the last non-zero alarm seen, not the most severe.
								// Types 2, 3 and 5 add to alarmOtherNum, and type 1 adds to
								// alarmLowBatteryNum.
								if (alarmType != 0) {
									groupItem.isAlarm = alarmType;
									groupItem.childAlarm = alarmType;
								}

								if (alarmType == 3 ||
										alarmType == 2 ||
										alarmType == 5) {
									++groupItem.alarmOtherNum;
								} else if (alarmType == 1) {
									++groupItem.alarmLowBatteryNum;
								}
							}
						}
					}
				}

				// 根据告警类型设置组头的图标和描述
				if (groupItem.isAlarm == 2
						|| groupItem.isAlarm == 5
						|| groupItem.isAlarm == 3) {
					groupItem.devRightIconRid = R.drawable.icon_alarm;
					groupItem.devIconColor = context.getResources().getColor(R.color.alarm_color_4);
					groupItem.devDescStateColor = context.getResources().getColor(R.color.alarm_color_4);
					if (groupItem.alarmOtherNum > 0) {
						groupItem.devDescState = new SpannableString(groupItem.alarmOtherNum
								+ context.getString(R.string.alarm_num_desc));
					} else {
						groupItem.devDescState = new SpannableString(context.getString(R.string.alarm_desc));
					}
				} else if (groupItem.isAlarm == 1) {
					groupItem.devRightIconRid = R.drawable.battery_20;
				}

				// onlineDevNum counts only slaves that calculateOnlineNum confirms as fully
				// online; totalDevNum counts every distinct serial collected.
				groupItem.onlineDevNum = calculateOnlineNum(element.sn, slaveSns);
				groupItem.totalDevNum = slaveSns.size();
				groupItem.devRightArrowExist = true;
				groupItem.devInfo = element;
				groupItem.wuDev = dev;
				item.add(groupItem);
				// The empty list keeps expandedCholdList aligned with item; the gateway's slaves
				// are not added as children.
				expandedCholdList.add(new ArrayList<DevLabelItem>());
				continue;
			}

			childItem = buildChildItem(context, element, false);
			if (childItem == null) {
				continue;
			}

			rfList.add(childItem);
			if (null != childItem.devInfo) {
				if (childItem.wuDev instanceof WukongENHDev) {
					// 空调遥控作为虚拟设备添加
					DevLabelItem rcVirtual = buildChildItem(context,
							childItem.devInfo.buildAirPlugRcVirtualDevInfo(), false);
					if (null != rcVirtual) {
						rfList.add(rcVirtual);
					}
				} else if (childItem.wuDev instanceof RFSensor6in1Dev) {
					// 6合一传感电表作为虚拟设备添加
					DevLabelItem elecVirtual = buildChildItem(context,
							childItem.devInfo.buildVirtualDevInfo(254,
									4), false);
					if (null != elecVirtual) {
						rfList.add(elecVirtual);
					}
				}
			}
		}

		//不属于网关的设备显示在最后的分组中
		groupItem = new DevLabelItem();
		groupItem.devIsChild = false;
		groupItem.devType = 4;
		item.add(groupItem);
		expandedCholdList.add(rfList);

		return true;
	}

	/**
	 * 过滤出特殊的设备
	 * @param item 特殊级别的容器组头
	 * @param expandedCholdList 子分类
	 * @param notFilter 还未被过滤的设备
	 * @return 是否过滤出来 过滤出来返回true 否则false
	 */
	private boolean filterSpecialDevToGroup(Context context,
			List<DevLabelItem> item, List<List<DevLabelItem>> expandedCholdList, List<DevInfo> notFilter) {
		if (context == null || notFilter == null || notFilter.isEmpty()) {
			return false;
		}

		List<WuGroup> hasGroupList = new ArrayList<WuGroup>();

		DevInfo element;
		DevLabelItem childItem, groupItem;
		List<DevLabelItem> listDatas;
		for(int i=0;i<notFilter.size();i++){
			element = notFilter.get(i);
			Log.Activity.e("---dbg--dev type:"+Integer.toHexString(element.sub_type)+", exetype:"+Integer.toHexString(element.ext_type));

			//此处的dev有可能是rf管道虚拟出来的设备.
			WuDev dev = ShareData.getDevTypeCallback().getDevTypeClass(element);
			if (element == null || dev == null || !dev.isSupportGroup())
				continue;

			WuGroup group = dev.getDevGroup();
			// The first device of each group builds the header, so the group's name, icons and
			// open state all come from that device.
			if(!hasGroupList.contains(group)) {
				hasGroupList.add(group);
				groupItem = buildGroupItem(context, element, dev, group);
				item.add(groupItem);
			}

			int groupIndex = hasGroupList.indexOf(dev.getDevGroup());
			// A new group's index always equals the current child-list count, so this adds exactly
			// one list per new group.
			if (groupIndex >= expandedCholdList.size()){
				listDatas = new ArrayList<DevLabelItem>();
				expandedCholdList.add(listDatas);
			}

			// 更新Group中设备信息
			groupItem = item.get(groupIndex);

			// A device counts as online when it is not virtual and is all online. A device
			// matching (254, 3) counts as online regardless of its own state.
			boolean allOnline = !dev.isVirtualDev() && element.isDevAllOnline() || dev.isMyDev(254, 3);
			if (allOnline) {
				groupItem.onlineDevNum += 1;
			}

			// 除(254, 3)类型外, 虚拟设备不在分组中统计
			if (!dev.isVirtualDev() || dev.isMyDev(254, 3)) {
				groupItem.totalDevNum += 1;
			}

			int alarmType = 0;
			// Alarms are read only when obj_status is 2. Type 1 sets isAlarm without adding to a
			// count; types 2, 3 and 5 add to alarmOtherNum and set isAlarm.
			if (element.obj_status == 2) {
				alarmType = dev.hasAlarm(element);
				if (alarmType == 1) {//低功耗
					groupItem.isAlarm = alarmType;
				} else if (alarmType == 2 || alarmType == 3
						|| alarmType == 5) {
					groupItem.alarmOtherNum++;
					groupItem.isAlarm = alarmType;
				}
			}

			//info不为空则说明是自己的设备
			if (element.upInfo != null) {
				if (element.upInfo != null && element.upInfo.getCanShowUpgrade(element)) {
					groupItem.devRightIconRid = R.drawable.list_dev_upgrade;
					groupItem.devIconColor = context.getResources().getColor(R.color.upgrade);
				}
			}

			listDatas = expandedCholdList.get(groupIndex);
			// The header's icon and text are recomputed after each device, so they reflect every
			// device seen so far in the group.
			if (groupItem.isAlarm == 1) {//低功耗
				groupItem.devRightIconRid = R.drawable.battery_20;
			} else if (groupItem.isAlarm == 2
					|| groupItem.isAlarm == 3
					|| groupItem.isAlarm == 5) {
				if (groupItem.alarmOtherNum > 0) {
					groupItem.devRightIconRid = R.drawable.icon_alarm;
					groupItem.devDescStateColor = context.getResources().getColor(R.color.alarm_color_4);
				}
				groupItem.devDescState = new SpannableString(groupItem.alarmOtherNum +context.getString(R.string.alarm_num_desc));
				groupItem.devIconColor = context.getResources().getColor(R.color.alarm_color_4);
				groupItem.devDescStateColor = context.getResources().getColor(R.color.alarm_color_4);
			}

			// totalDevNum already includes this device, so the fourth counted device in a group
			// and later ones are built with needMerge true (4 > 3).
			childItem = buildChildItem(context, element, isNeedMerge(groupItem.totalDevNum));
			if (null != childItem) {
				listDatas.add(childItem);
			}
		}

		return true;
	}

	/**
	 * 同一个空间，多少个设备需要归到一个分类中.<br/>
	 * {@link #DEV_MERGE_NUM}
	 * @param size
	 * @return
	 */
	private boolean isNeedMerge(int size) {
		// Example: 3 gives false, 4 gives true.
		return size > DEV_MERGE_NUM;
	}

	/**
	 * 得到全部接入的Wifi设备
	 * @return
	 */
	public ArrayList<DevInfo> getAllWifiDevs() {
		// Bound Wi-Fi devices with duplicate serials dropped, keeping the first of each. A null
		// entry from the user manager would fail on ele.sn, since no null check is made here.
		ArrayList<DevInfo> result = new ArrayList<DevInfo>();
		Set<Long> hashSet = new HashSet<Long>();

		//WIFI设备添加
		ArrayList<DevInfo> wifiDevs;
		wifiDevs = UserManager.getAllDevInfo(false);
		if(wifiDevs != null){
			for(DevInfo ele : wifiDevs){
				if(!hashSet.contains(ele.sn)){
					result.add(ele);
					hashSet.add(ele.sn);
				}
			}
		}
		return result;
	}

	/**
	 * 全部处理的RFDev转换为独立对象
	 * @return
	 */
	public ArrayList<DevInfo> getAllWifiRfDevs() {
		// Flattens bound devices into a single list. Each device is followed by its remote-control
		// entries if it is an RF gateway, and then by virtual DevInfo objects for the slaves it
		// holds. Serials are deduplicated across all of these.
		ArrayList<DevInfo> result = new ArrayList<DevInfo>();
		Set<Long> hashSet = new HashSet<Long>();

		//WIFI设备添加
		ArrayList<DevInfo> wifiDevs;
		wifiDevs = UserManager.getAllDevInfo(false);
		Log.Activity.e("getAllWifiRfDevs ----  wifidev size = " + (wifiDevs != null ? wifiDevs.size() : 0));
		if(wifiDevs != null){
			for(DevInfo dev : wifiDevs){
				//过滤空设备
				if(dev == null)
				{
					continue;
				}

				//过滤重复设备
				if(hashSet.contains(dev.sn)){
					continue;
				}
				result.add(dev);
				hashSet.add(dev.sn);

				if(dev.isRFGwDev()){
					List<DevInfo> rmDevList;
					rmDevList = RFDevGwInfo.buildRmtCtrlDevInfo(dev);
					if(rmDevList != null && !rmDevList.isEmpty()){
						for(DevInfo slaveDev : rmDevList){
							result.add(slaveDev);
							hashSet.add(slaveDev.sn);
						}
					}
				}
				if (dev.getObjs() != null && dev.getObjs().length > 0) {
					for (Obj obj :dev.getObjs()) {
						if (obj == null || !(obj instanceof Slave)) {
							continue;
						}
						// Slaves not belonging to the gateway, and entries that carry the
						// gateway's own serial, are skipped.
						if (!obj.slaveBelongsGateway() || obj.sn == dev.sn) {
							continue;
						}
						//处理从设备已存在的情况。
						if(hashSet.contains(obj.sn)){
							int pos = 0;
							DevInfo oldDevinfo = null;
							for (DevInfo rfRet : result) {
								if (rfRet.sn == obj.sn) {
									oldDevinfo = rfRet;
									break;
								}
								++pos;
							}

							if (oldDevinfo != null) {
								if (oldDevinfo.compareToObj(obj) > 0) {
									result.set(pos, LabelHelper.getInstance().buildVirturalRFSlave((Slave) obj));
								}
							}
						}
						else{
							DevInfo rfitem = LabelHelper.getInstance().buildVirturalRFSlave((Slave) obj);
							result.add(rfitem);
							hashSet.add(rfitem.sn);

						}
					}
				}
			}
		}

		return result;
	}

	/**
	 * 计算在线数目
	 * @param devSn
	 * @param slaveSns
	 * @return
	 */
	private int calculateOnlineNum(long devSn, List<Long> slaveSns) {

		int onlineNum = 0;

		if (slaveSns == null || slaveSns.isEmpty()) {
			return onlineNum;
		}

		for (Long slaveSn : slaveSns) {
			Obj slaveObj = UserManager.sharedUserManager().findObjBySnPair(devSn, slaveSn);
			if (slaveObj == null || !(slaveObj instanceof Slave)) {
				continue;
			}

			if (((Slave) slaveObj).isSlaveAllOnline()) {
				++onlineNum;
			}
		}

		return onlineNum;
	}

	/**
	 * 获取网关的从设备列表
	 * @param gwSn
	 * @return
	 */
	public ArrayList<Long> getGateWaySlaves(long gwSn) {
		ArrayList<Long> slaveSns = new ArrayList<Long>();

		DevInfo devInfo = UserManager.sharedUserManager().findDevBySn(gwSn);
		if (devInfo == null || devInfo.objs == null) {
			return slaveSns;
		}

		for (Obj obj : devInfo.objs) {
			if (obj == null) {
				continue;
			}
			if (!obj.slaveBelongsGateway()) {
				continue;
			}
			if (obj.sn == devInfo.sn) {
				continue;
			}

			slaveSns.add(obj.sn);
		}

		return slaveSns;
	}

	/**
	 * 获取局域网内扫描到的、可显示的设备
	 * @return
	 */
	public ArrayList<DevInfo> getLanDevs() {
		ArrayList<DevInfo> result = new ArrayList<DevInfo>();
		Set<Long> hashSet = new HashSet<Long>();
		// Bound Wi-Fi devices are fetched so that isLanDevVaild can skip probe entries for devices
		// already listed.
		ArrayList<DevInfo> wifiDevs = getAllWifiDevs();

		LanDevInfo[] probeList = CLib.ClGetProbeList();
		if (probeList != null) {
			for (LanDevInfo probeInfo : probeList) {
				// A probe entry is skipped when it is null, already linked and joined to a
				// community, invalid, unsupported, already known, or a serial repeat from earlier
				// in the probe list.
				if (probeInfo == null || probeInfo.isLnkgAndJoinedCommunity()
						|| !isLanDevVaild(probeInfo, wifiDevs) || hashSet.contains(probeInfo.dev_sn)) {
					continue;
				}

				// Only type, ext type, serial and developer id are filled in; isLanDev marks the
				// entry as coming from the LAN probe.
				DevInfo lanDev = new DevInfo();
				lanDev.sub_type = probeInfo.dev_type;
				lanDev.ext_type = probeInfo.ext_type;
				lanDev.sn = probeInfo.dev_sn;
				lanDev.isLanDev = true;
				lanDev.developer_id = probeInfo.developer_id;
				result.add(lanDev);
				hashSet.add(probeInfo.dev_sn);
				// Each time the list is rebuilt, the dictionary entry for this type pair and
				// serial is deleted.
				CommonDict.deleteDict(lanDev.sub_type, lanDev.ext_type, lanDev.sn);
			}
		}
		return result;
	}

	/**
	 * 获取在线网关下未绑定的从设备
	 * @return
	 */
	public ArrayList<DevInfo> getUnbindDevs() {
		// Gathers slaves with status 0 from online gateways that hold objects, then drops any
		// whose serial is bound (status not 0) on any online gateway.
		ArrayList<DevInfo> result = new ArrayList<DevInfo>();
		Set<Long> hashSet = new HashSet<Long>();
		Set<Long> boundSns = new HashSet<Long>();

		ArrayList<DevInfo> wifiDevs = UserManager.getAllDevInfo(false);
		if (wifiDevs != null) {
			for (int i = 0; i < wifiDevs.size(); i++) {
				DevInfo dev = wifiDevs.get(i);
				if (dev == null || !dev.is_online || dev.objs == null || dev.objs.length <= 0) {
					continue;
				}
				for (Obj obj : dev.objs) {
					if (obj != null && obj.status != 0) {
						boundSns.add(obj.sn);
					}
					// A serial is added only once, even when several gateways hold it with status
					// 0.
					if (obj instanceof Slave && obj.status == 0 && !hashSet.contains(obj.sn)) {
						DevInfo rfitem = LabelHelper.getInstance().buildVirturalRFSlave((Slave) obj);
						if (rfitem != null) {
							CommonDict.deleteDict(rfitem.sub_type, rfitem.ext_type, rfitem.sn);
							result.add(rfitem);
							hashSet.add(obj.sn);
						}
					}
				}
			}

			// 在其他网关下已绑定的设备不算未绑定设备
			for (int i = 0; i < result.size(); i++) {
				if (boundSns.contains(result.get(i).sn)) {
					result.remove(i);
					i--;
				}
			}
		}
		return result;
	}

	/**
	 * The int serial is widened to long. The names come back in the order findGatewayBySlaveSn
	 * finds the gateways, and the array is empty when none match.
	 */
	public String[] getGatewayNames(int sn) {
		ArrayList<DevInfo> rt = findGatewayBySlaveSn(sn);
		String []ret = new String[rt.size()];
		for (int i = 0; i < rt.size(); i++) {
			ret[i] = rt.get(i).name;
		}
		return ret;
	}

	/**
	 * Scans every user's master device and returns the RF gateways whose object list contains the
	 * serial. When display stat support is on, only gateways with display_stat 2 are considered.
	 * The 6 only sets the list's starting capacity.
	 */
	public ArrayList<DevInfo> findGatewayBySlaveSn(long sn) {
		ArrayList<UserInfo> all;
		all = UserManager.sharedUserManager().getAllUserInfo();
		ArrayList<DevInfo> ret = new ArrayList<DevInfo>(6);
		if (all != null) {
			boolean find;
			for (UserInfo uinfo : all) {
				find = false;
				DevInfo gateway = uinfo.getMasterDeviceInfo();
				if (gateway == null || !gateway.isRFGwDev()) {
					continue;
				}
				if (Config.getInstance().is_support_dev_display_stat) {
					if (gateway.display_stat != 2) {
						continue;
					}
				}
				if (gateway.objs == null) {
					continue;
				}
				// The loop ends at the first matching object, so a gateway is added at most once.
				for (Obj obj : gateway.objs) {
					if (obj.sn == sn) {
						find = true;
						break;
					}
				}
				if (find) {
					ret.add(gateway);
				}

			}
		}
		return ret;
	}

}
