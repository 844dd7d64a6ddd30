/*
 * Holds the editable state of one device entry of a module: its device key, name, selection mode,
 * device types, config items, label flag, selected serial numbers, groups and line count. primeKey
 * is the device string, and entries are matched by it. getSelectSnJsonForm turns the selected
 * serials into the list written back to rules.
 */
package com.galmevo.linkage.datas;

import com.ixnezo.common.UserManager;

import java.util.ArrayList;
import java.util.HashMap;

public class LnkgModuleConfigExport {
	public static final int SELECT_SINGLE = 1;
	public static final int SELECT_MULTI = 2;

	public String device;// 对象唯一编号
	public String deviceName; // 设备名称
	public int selectType;// 设备选择类型

	/**
	 * 可操作子设备信息 设备类型 : 设备子项
	 */
	public HashMap<Integer, ArrayList<Integer>> deviceTypes;
	public ArrayList<LnkgConfigItemExport> configs;
	public boolean label;

	/** 已选择的子设备列表 */
	public ArrayList<Long> selectDevcieSn;

	/** 分组列表 */
	public ArrayList<LnkgGwGroupExport> group;
	/** 单线火线模块:对应的line_count_max字段 */
	public Integer line_count_max;

	void addConfig(LnkgConfigItemExport config) {
		// configs must already exist; it is not created here.
		configs.add(config);
	}

	void addGroup(LnkgGwGroupExport groupExport) {
		// group exists only when LnkgModuleDeviceConfig.generateExport created it, which happens
		// only when grouping is enabled.
		group.add(groupExport);
	}

	LnkgConfigItemExport findConfigItem(String key) {
		for (LnkgConfigItemExport itemExport : configs) {
			if (itemExport.isCorrepondItem(key)) {
				return itemExport;
			}
		}

		return null;
	}

	public int getIfConfigNum(long sn) {
		return selectDevcieSn != null && selectDevcieSn.contains(sn) ? 1 : 0;
	}

	/**
	 * A serial that is its own master is added as a Long, slaves are merged into one RfSn per
	 * master, and a serial whose master lookup returns 0 is dropped. For example, master M
	 * followed by s1 and s2 under M2 gives [M, RfSn(M2, s1) with s2 added].
	 */
	ArrayList<Object> getSelectSnJsonForm() {
		if (selectDevcieSn == null) {
			return null;
		}
		ArrayList<Object> jsonSelectSn = new ArrayList<Object>();
		for (long sn : selectDevcieSn) {
			long rfMasterSn = UserManager.sharedUserManager().findMasterSnBySn(sn);
			if (rfMasterSn == sn) {
				jsonSelectSn.add(sn);
			} else if (rfMasterSn != 0) {
				// 同一主设备下的从设备合并到一个 RfSn 中
				int k = 0;
				for (k = 0; k < jsonSelectSn.size(); ++k) {
					if ((jsonSelectSn.get(k) instanceof RfSn)) {
						if (((RfSn) jsonSelectSn.get(k)).master_sn == rfMasterSn) {
							((RfSn) jsonSelectSn.get(k)).addSlave(sn);
							break;
						}
					}
				}
				// k reaches the list size only when no RfSn exists yet for this master.
				if (k == jsonSelectSn.size()) {
					jsonSelectSn.add(new RfSn(rfMasterSn, sn));
				}
			}
		}
		return jsonSelectSn;
	}

	boolean isCorrespondDeviceConfig(String handler) {
		return primeKey().equals(handler);
	}

	public boolean isRealDevice() {
		// An empty map, or type 0 alone with a null list or the list [0], counts as not real:
		// {0:[0]} is false, while {0:[0,1]} and {1:[0]} are true.
		if (deviceTypes == null || deviceTypes.size() == 0) {
			return false;
		}

		if (deviceTypes.containsKey(0) && deviceTypes.size() == 1) {
			ArrayList<Integer> gwFunTypes = deviceTypes.get(0);
			if (gwFunTypes == null || (gwFunTypes.size() == 1 && gwFunTypes.get(0) == 0)) {
				return false;
			}
		}
		return true;
	}

	String primeKey() {
		return device;
	}
}
