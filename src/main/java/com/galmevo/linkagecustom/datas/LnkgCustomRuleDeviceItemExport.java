/*
 * Holds one device item of a custom linkage rule in an editable form: a delay, a device
 * configuration set, or a list of scenes, as item_type selects. The package-private constructor
 * builds it from an inner rule item and a manifest. For configuration items it copies serials,
 * gateway groups and config entries, then finds the if or then group whose configs match. Group
 * changes and resets go through fillDefaultGroupConfig, which rebuilds configs from the group's
 * templates, filters them against the live state of the selected devices (queried from UserManager
 * and LinkageManager), marks prime configs, repairs mutex indexes and recomputes mutex states in
 * that order. Selected serials in sn can be snapshotted into bak_sn for later lookup.
 */
package com.galmevo.linkagecustom.datas;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ixnezo.clib.AirPlugNoScreenKeyInfo;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.LedeLampInfo;
import com.ixnezo.clib.RFDevGroupInfo;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.RFIrtKey;
import com.ixnezo.clib.RFLightState;
import com.ixnezo.clib.RFMultiSensorInfo;
import com.ixnezo.clib.RcFixedKeyInfo;
import com.ixnezo.clib.RcUserKeyInfo;
import com.ixnezo.clib.RfWukongInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.datas.LnkgEditException;
import com.galmevo.linkage.datas.LnkgGwGroup;
import com.galmevo.linkage.datas.LnkgGwGroupExport;
import com.galmevo.linkage.datas.LnkgUpdateExcption;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LnkgCustomRuleDeviceItemExport extends LnkgCustomDeepCloneBase<LnkgCustomRuleDeviceItemExport> {
	private static final long serialVersionUID = 1111111111111111111L;
	/**
	 * Key of the manifest's then-extra config that supplies the delay icon and its allowed range.
	 */
	private static final String DELAY_EXTRA_KEY = "delay";
	/** 联动设备项字段类型-最小值 */
	public static final int TYPE_MIN = 0;
	/** 联动设备项字段类型-延时整文(delay) */
	public static final int TYPE_DELAY = 1;
	/** 联动设备项字段类型-设备开关整文(device)(设备的开关联动字段) */
	public static final int TYPE_CONFIG = 2;
	/** 联动设备项字段类型-情景模式 */
	public static final int TYPE_SCENE = 3;
	/** 联动设备项字段类型-最大值 */
	public static final int TYPE_MAX = 4;

	/**
	 * Changed only by the constructors and setItemType, which accepts only values strictly between
	 * TYPE_MIN and TYPE_MAX, so 1 to 3.
	 */
	private int item_type = TYPE_DELAY;
	public String icon;
	/**
	 * Manifest device for configuration items; stays null for delay and scene items unless set,
	 * and most config methods return early when it is null.
	 */
	protected LnkgCustomManifestDeviceExport device;
	/**
	 * Each entry is a master serial, optionally with slave serials; getSelectDevSn flattens an
	 * entry to its slaves when it has any, otherwise to its master.
	 */
	public ArrayList<LnkgCustomDevSn> sn;
	/**
	 * Snapshot written by backupSelectedSn, cleared by resetBackupSelectedSn, and read by
	 * findBakDevSn and getBakSelectDevSn.
	 */
	private ArrayList<LnkgCustomDevSn> bak_sn = null;
	public long configUid = 0;
	public Integer delay;
	/**
	 * Delay range filled by initDelayIconAndRange, which falls back to 0..600 with step 1 when the
	 * manifest range is not valid.
	 */
	public int rangMin;
	public int rangMax;
	public int rangStep;

	/**
	 * The if or then group whose config templates fillDefaultGroupConfig expands into configs;
	 * null when no group matched.
	 */
	public LnkgCustomGroupItemExport current_select_group = null;

	/**
	 * Chooses between the device's if_group and then_group in every group lookup and controls
	 * whether getTriggerRelation returns a value.
	 */
	private boolean isTrigger = false;

	/**
	 * Sorts a copy of configs in checkMutexState; the sorted order decides which item of a mutex
	 * index is seen first and which items impose exclusions before others.
	 */
	private LnkgCustomMutexComparator mutexComparator = new LnkgCustomMutexComparator();

	/** 只有配置联动设备的情况下有可能存在多个组序号，此处是全部的组 */
	public ArrayList<LnkgGwGroupExport> group;
	/** 多个开关项，多个联动设备项选择会有这个(联动设备项的combination) */
	public ArrayList<LnkgCustomRuleConfigItemExport> configs;
	/**
	 * Only "and" or "or" through setTriggerRelation; the constructor copies the inner value as it
	 * stands.
	 */
	private String trigger_relation;

	// 场景模式
	public ArrayList<Integer> exec_scenes;

	/**
	 * Copied from the inner item only for configuration items.
	 */
	public Integer line_count_max;
	
	/**
	 * Leaves item_type at TYPE_DELAY with a null delay and a zero range.
	 */
	public LnkgCustomRuleDeviceItemExport() {

	}

	/**
	 * The device is attached afterwards through setConfigDevice, which by default selects the
	 * first group and fills its default configs.
	 */
	public LnkgCustomRuleDeviceItemExport(boolean trigger) {
		this.item_type = TYPE_CONFIG;
		setConfigTrigger(trigger);
	}
	
	/**
	 * If the manifest is null or lacks the delay config, the exception is only printed, so icon
	 * stays null and rangMin, rangMax and rangStep all stay 0 rather than the 0..600 fallback.
	 */
	public LnkgCustomRuleDeviceItemExport(int delay, LnkgCustomManifest manifest) {
		this.item_type = TYPE_DELAY;
		this.delay = delay;
		
		try {
			initDelayIconAndRange(manifest);
		} catch (LnkgEditException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Throws for a null inner item or manifest, and LnkgUpdateExcption when the device or the
	 * delay config cannot be found in the manifest.
	 */
	LnkgCustomRuleDeviceItemExport(LnkgCustomRuleDeviceItem inner, LnkgCustomManifest manifest) throws LnkgEditException {
		if (inner == null || manifest == null) {
			throw new LnkgCustomInValidParamException("create LnkgCustomRuleDeviceItemExport fail,inner = " + inner + ",manifest = " + manifest);
		}
		this.item_type = inner.getItem_type();


		if (this.item_type == TYPE_CONFIG) {
			// The inner item names its device; it must resolve to a manifest entry before any
			// config can be built.
			LnkgCustomManifestDevice outer_device = manifest.findDeviceConfig(inner.device);
			if (outer_device == null) {
				throw new LnkgUpdateExcption("the device is not found in manifest. the device : " + inner.device);
			}
			this.device = new LnkgCustomManifestDeviceExport(outer_device, manifest);
			this.line_count_max = inner.line_count_max;
			this.trigger_relation = inner.trigger_relation;
			if (!LnkgCustomUtils.isEmpty(inner.sn)) {
				// Copies the list so edits to this item do not change the inner list; the serial
				// entries themselves are shared.
				sn = new ArrayList<>(inner.sn.size());
				sn.addAll(inner.sn);
			}

			// Always non-null for configuration items, even when the inner item has no groups.
			group = new ArrayList<>();
			if (!LnkgCustomUtils.isEmpty(inner.group)) {
				for (LnkgGwGroup gwGroup : inner.group) {
					group.add(new LnkgGwGroupExport(gwGroup));
				}
			}

			if (!LnkgCustomUtils.isEmpty(inner.configs)) {
				configs = new ArrayList<>(inner.configs.size());
				for (LnkgCustomRuleConfigItem item : inner.configs) {
					configs.add(new LnkgCustomRuleConfigItemExport(item, inner.device, manifest));
				}
				// Needs device assigned above, because the repair reads device.support_config.
				checkAndInitMutexIndex();
			}

			// Then groups are searched first; isTrigger becomes true only when that fails, and
			// stays true even if no if group matches, leaving current_select_group null.
			current_select_group = checkCurrentSelectGroup(false);
			if (current_select_group == null) {
				// THEN组中未找到时，使用的组有可能是IF组
				isTrigger = true;
				current_select_group = checkCurrentSelectGroup(true);
			}
		}
		else if (this.item_type == TYPE_DELAY) {
			this.delay = inner.delay;

			// An exception here propagates to the caller, unlike the public delay constructor.
			initDelayIconAndRange(manifest);
		}
		else if (this.item_type == TYPE_SCENE) {
			// exec_scenes stays null when the inner item has no scenes.
			if (!LnkgCustomUtils.isEmpty(inner.exec_scenes)) {
				exec_scenes = new ArrayList<>(inner.exec_scenes.size());
				exec_scenes.addAll(inner.exec_scenes);
			}
		}
	}

	// 根据联动ConfigItem内部数据的状态，初始化互斥字段并设置，允许外部直接创建后直接使用互斥的功能，保持该功能在此处的内聚性
	private void checkAndInitMutexIndex() {
		// Any mutexIndex outside 0..support_config.size()-1 is replaced by device.findConfigIndex;
		// with 5 supported configs, an index of -1 or 7 is looked up again while 3 is kept.
		if (LnkgCustomUtils.isEmpty(configs) || device == null || LnkgCustomUtils.isEmpty(device.support_config)) {
			return;
		}
		for (LnkgCustomRuleConfigItemExport item : configs) {
			if (item.config_name.mutexIndex >= 0 && item.config_name.mutexIndex < device.support_config.size()) {
				continue;
			}
			// 检测到互斥的序号错误
			item.config_name.mutexIndex = device.findConfigIndex(item.config_name);
		}
	}

	/** 设置配置组内部的关联配置项的选中状态 */
	private void checkPrimeConfig() {
		// A prime name matches an item either by its own name or by its parent_cfg_name, so a
		// union item placed under that config is checked too; prime items are never unchecked by
		// setSpecialMutexState.
		if (current_select_group == null || LnkgCustomUtils.isEmpty(configs) || LnkgCustomUtils.isEmpty(current_select_group.prime_config)) {
			return;
		}
		for (String name : current_select_group.prime_config) {
			for (LnkgCustomRuleConfigItemExport item : configs) {
				if (item.isSameConfig(name) || (item.config_name != null && name.equals(item.config_name.parent_cfg_name))) {
					item.checked = true;
					item.isPrimeConfig = true;
				}
			}
		}
	}

	/**
	 * 检测设备和支持的功能列表，将不支持的设备从列表中移除
	 * @param existConifgs 待检测的配置项列表
	 */
	private void checkSelectDeviceForConfigs(ArrayList<LnkgCustomRuleConfigItemExport> existConifgs) {
		// Filters the given list in place against the selected devices, including slaves reached
		// through gateway groups; with no selected device nothing is removed.
		ArrayList<Long> sns = getSelectDevSn(true);
		if (LnkgCustomUtils.isEmpty(sns) || LnkgCustomUtils.isEmpty(existConifgs)) {
			return;
		}
		// 选择了多个设备时，移除只支持单个设备的配置项
		if (!isConfigSingleDevice()) {
			for (int i = 0; i < existConifgs.size(); i++) {
				if (existConifgs.get(i).config_name.requireDeviceSingle()) {
					existConifgs.remove(i);
					i--;
				}
			}
		}
		for (int i=0 ; i<existConifgs.size() ; i++) {
			LnkgCustomRuleConfigItemExport item = existConifgs.get(i);
			// 先判断支持灯效的情景
			boolean isFading = item.lightFading();
			boolean existType = !LnkgCustomUtils.isEmpty(item.config_name.extra_type);
			// Items with extra types, light fading or a support bit are kept only if at least one
			// selected device satisfies them.
			if (existType || isFading || item.config_name.support_bit != null) {
				boolean matched = false;
				for (Long sn : sns) {
					Slave matchSlave = UserManager.sharedUserManager().findPriorSlaveBySn(sn);
					if (matchSlave == null || matchSlave.rfdev == null) {
						continue;
					}
					if (matchSlave.rfdev.dev_priv_data instanceof RFLightState) {
						// 支持的类型的是否相等、灯效
						RFLightState state = (RFLightState) matchSlave.rfdev.dev_priv_data;
						// 带有开灯时灯效功能的，要同时判断位及灯效
						boolean ext = isFading && state.is_support_delay;
						// Fading needs both the light state's delay support and supportLightFading
						// on the device info, which falls back to the master found by handle when
						// the slave has none.
						if (ext) {
							DevInfo info = matchSlave.dev_info;
							if (info == null) {
								info = UserManager.sharedUserManager().findMasterByHandle(matchSlave.masterDevHandle);
							}
							// 设备必须支持灯效功能
							ext &= (null != info && info.supportLightFading());
						}

						// Matches when the lamp type of the light state appears in the item's
						// extra_type list.
						boolean type = existType && item.config_name.extra_type.indexOf(state.lamp_type) >= 0;
						// 只需判断设备类型及该配置项是否需要开灯灯效
						if (isFading && existType) {
							matched = ext && type;
						}
						// 只需判断设备是否支持灯效或者是指定的设备类型
						else {
							matched = (isFading && ext) || (existType && type);
						}
						if (matched) {
							// 存在即判断为存在
							break;
						}
					}
					else if (item.config_name.support_bit != null && matchSlave.rfdev != null && matchSlave.rfdev.dev_priv_data instanceof RFMultiSensorInfo) {
						RFMultiSensorInfo msInfo = RFMultiSensorInfo.getDevInfo(matchSlave);
						if (msInfo != null && msInfo.isTypeSupport(item.config_name.support_bit)) {
							matched = true;
							break;
						}
					}
				}
				// A failed check removes the item and skips all later checks for it.
				if (!matched) {
					existConifgs.remove(i);
					i--;
					continue;
				}
			}

			// The ext_type comes from the linkage device list first, else from the slave; serials
			// found in neither are skipped.
			if (!LnkgCustomUtils.isEmpty(item.config_name.exttype)) {
				boolean matched = false;
				for (Long sn : sns) {
					int ext_type = 0;
					DevInfo info = LinkageManager.getInstance().findDevBySn(sn);
					if (info == null) {
						Slave slave = UserManager.sharedUserManager().findPriorSlaveBySn(sn);
						if (slave != null) {
							ext_type = slave.ext_type;
						}
						else {
							continue;
						}
					}
					else {
						ext_type = info.ext_type;
					}
					if (item.config_name.exttype.indexOf(ext_type) >= 0) {
						matched = true;
						break;
					}
				}
				if (!matched) {
					existConifgs.remove(i);
					i--;
					continue;
				}
			}
			// 判断灯是否支持Wc功能
			if (item.needCheckWifiWcKey()) {
				boolean matched = false;
				for (Long sn : sns) {
					DevInfo info = LinkageManager.getInstance().findDevBySn(sn);
					if (info == null) {
						continue;
					}
					LedeLampInfo lampInfo = LedeLampInfo.findLampInfoByHandle(info.handle);
					if (lampInfo != null && lampInfo.isSupportWc()) {
						matched = true;
						break;
					}
				}
				if (!matched) {
					existConifgs.remove(i);
					i--;
					continue;
				}
			}
			// Kept when some selected device has a matched set-top box with at least one fixed key
			// that has a code.
			if (item.needCheckStb()) {
				boolean matched = false;
				for (Long sn : sns) {
					DevInfo info = LinkageManager.getInstance().findDevBySn(sn);
					if (info != null && info.airPlug != null && info.airPlug.priv_rc != null && info.airPlug.priv_rc.stb_info != null && info.airPlug.priv_rc.stb_info.is_matched) {
						RcFixedKeyInfo[] fk = info.airPlug.priv_rc.stb_info.fk;
						if (fk == null || fk.length <= 0) {
							continue;
						}
						boolean isEmpty = true;
						for (RcFixedKeyInfo fixed : fk) {
							if (fixed.has_code) {
								isEmpty = false;
								break;
							}
						}
						// 只要有一个队列有信号，即可显示
						if (!isEmpty) {
							matched = true;
							break;
						}
					}
				}
				if (!matched) {
					existConifgs.remove(i);
					i--;
					continue;
				}
			}
			// Same rule as the set-top box check, applied to the matched TV's fixed keys.
			if (item.needCheckTv()) {
				boolean matched = false;
				for (Long sn : sns) {
					DevInfo info = LinkageManager.getInstance().findDevBySn(sn);
					if (info != null && info.airPlug != null && info.airPlug.priv_rc != null && info.airPlug.priv_rc.tv_info != null && info.airPlug.priv_rc.tv_info.is_matched) {
						RcFixedKeyInfo[] fk = info.airPlug.priv_rc.tv_info.fk;
						if (fk == null || fk.length <= 0) {
							continue;
						}
						boolean isEmpty = true;
						for (RcFixedKeyInfo fixed : fk) {
							if (fixed.has_code) {
								isEmpty = false;
								break;
							}
						}
						// 只要有一个队列有信号，即可显示
						if (!isEmpty) {
							matched = true;
							break;
						}
					}
				}
				if (!matched) {
					existConifgs.remove(i);
					i--;
					continue;
				}
			}
			// Kept when a matched set-top box has at least one user key that has a code.
			if (item.needCheckCustomStbKey()) {
				boolean matched = false;
				for (Long sn : sns) {
					DevInfo info = LinkageManager.getInstance().findDevBySn(sn);
					if (info != null && info.airPlug != null && info.airPlug.priv_rc != null && info.airPlug.priv_rc.stb_info != null && info.airPlug.priv_rc.stb_info.is_matched) {
						RcUserKeyInfo[] uk = info.airPlug.priv_rc.stb_info.uk;
						if (uk == null || uk.length <= 0) {
							continue;
						}
						boolean isEmpty = true;
						for (RcUserKeyInfo key : uk) {
							if (key.has_code) {
								isEmpty = false;
								break;
							}
						}
						// 只要有一个队列有信号，即可显示
						if (!isEmpty) {
							matched = true;
							break;
						}
					}
				}
				if (!matched) {
					existConifgs.remove(i);
					i--;
					continue;
				}
			}
			// Kept when some selected device has at least one learned key.
			if (item.needCheckLearnIrKey()) {
				boolean matched = false;
				for (Long sn : sns) {
					DevInfo info = LinkageManager.getInstance().findDevBySn(sn);
					if (info != null && info.airPlug != null && info.airPlug.keys != null && info.airPlug.keys.length > 0) {
						AirPlugNoScreenKeyInfo[] keys = info.airPlug.keys;
						boolean isEmpty = true;
						for (AirPlugNoScreenKeyInfo key : keys) {
							if (key.is_learn_code) {
								isEmpty = false;
								break;
							}
						}
						if (!isEmpty) {
							matched = true;
							break;
						}
					}
				}
				if (!matched) {
					existConifgs.remove(i);
					i--;
					continue;
				}
			}
			// Kept when some selected slave carries an IR state with at least one valid key.
			if (item.needCheckCustomKey()) {
				boolean matched = false;
				for (Long sn : sns) {
					Slave slave = (Slave) UserManager.getObjBySn(sn, false);
					if (slave == null || slave.rfdev == null) {
						continue;
					}
					if (slave.rfdev.dev_priv_data instanceof RfWukongInfo) {
						RfWukongInfo wukong = (RfWukongInfo)slave.rfdev.dev_priv_data;
						if (wukong.irt_state == null || wukong.irt_state.key == null || wukong.irt_state.key.length <= 0) {
							continue;
						}
						boolean isEmpty = true;
						for (RFIrtKey key : wukong.irt_state.key) {
							if (key.valid) {
								isEmpty = false;
								break;
							}
						}
						// 只要有一个队列有信号，即可显示
						if (!isEmpty) {
							matched = true;
							break;
						}
					}
				}
				if (!matched) {
					existConifgs.remove(i);
					i--;
					continue;
				}
			}
		}
	}

	/**
	 * With justDefault true, configs become the group's defaults as they come; with false, every
	 * item starts unchecked and value, checked and prime flags are restored by name from the
	 * previous list.
	 */
	private void fillDefaultGroupConfig(boolean justDefault) {
		if (current_select_group == null || LnkgCustomUtils.isEmpty(current_select_group.configs)) {
			return;
		}
		if (configs == null) {
			configs = new ArrayList<>();
		}

		// The old items are copied out first because configs is cleared and refilled in place.
		ArrayList<LnkgCustomRuleConfigItemExport> bak_configs = null;
		if (!justDefault) {
			bak_configs = new ArrayList<>(configs.size());
			bak_configs.addAll(configs);
		}
		configs.clear();

		// Stay null when justDefault is true, so no restore happens; otherwise they are reassigned
		// on each pass.
		LnkgCustomRuleConfigItemExport bak_union = null;
		LnkgCustomRuleConfigItemExport bak_config = null;
		for (LnkgCustomConfigItemExport config : current_select_group.configs) {
			// 关联配置项
			if (config.union_config != null) {
				if (!justDefault) {
					bak_union = findRuleConfigItemExport(bak_configs, config.union_config.config_name);
				}
				LnkgCustomRuleConfigItemExport union = config.union_config.toDefaultRuleConfigItem();
				union.config_name.parent_cfg_name = config.config_name;
				if (!justDefault) {
					union.checked = false;
				}
				if (bak_union != null) {
					union.setConfigValue(bak_union.getConfigValue());
					union.checked = bak_union.checked;
					union.isPrimeConfig = bak_union.isPrimeConfig;
					union.modifyConfigItemOrder();
				}
				configs.add(union);
			}
			// 普通开关项配置
			if (!justDefault) {
				bak_config = findRuleConfigItemExport(bak_configs, config.config_name);
			}
			LnkgCustomRuleConfigItemExport tmp_config = config.toDefaultRuleConfigItem();
			// Plain configs carry no parent, so only union items are matched through a parent
			// name.
			tmp_config.config_name.parent_cfg_name = null;
			if (!justDefault) {
				tmp_config.checked = false;
			}
			if (bak_config != null) {
				tmp_config.setConfigValue(bak_config.getConfigValue());
				tmp_config.checked = bak_config.checked;
				tmp_config.isPrimeConfig = bak_config.isPrimeConfig;
				tmp_config.modifyConfigItemOrder();
			}
			configs.add(tmp_config);
		}
		// 根据当前选择的设备列表，重新判断需要删除的配置项
		checkSelectDeviceForConfigs();
		checkPrimeConfig();
		// 初始化互斥序号
		checkAndInitMutexIndex();
		// 再重新设置正确的互斥状态
		checkMutexState();
	}

	/**
	 * Returns the first item whose config name equals name, or null for an empty list, an empty
	 * name or no match.
	 */
	private LnkgCustomRuleConfigItemExport findRuleConfigItemExport(List<LnkgCustomRuleConfigItemExport> inner, String name) {
		if (LnkgCustomUtils.isEmpty(inner) || TextUtils.isEmpty(name)) {
			return null;
		}
		for (LnkgCustomRuleConfigItemExport inner_item : inner) {
			if (inner_item.config_name != null && name.equals(inner_item.config_name.config_name)) {
				return inner_item;
			}
		}
		return null;
	}

	/**
	 * With a valid range [0, 3600] and step 0 or null, the result is rangMin 0, rangMax 3600 and
	 * rangStep 1.
	 */
	private void initDelayIconAndRange(LnkgCustomManifest manifest) throws LnkgEditException {
		if (manifest == null) {
			throw new LnkgCustomInValidParamException("crate delay config, but the LnkgCustomManifest is null.");
		}
		LnkgCustomConfigItem config_item = manifest.findThenExtraConfig(DELAY_EXTRA_KEY);
		if (config_item == null) {
			throw new LnkgUpdateExcption("find the delay icon is failed.");
		}
		if (!TextUtils.isEmpty(config_item.icon)) {
			icon = LnkgCustomUtils.getAbsoluteIcon(config_item.icon);
		}

		if (config_item.rangeValid()) {
			this.rangMin = config_item.range.get(0);
			this.rangMax = config_item.range.get(1);
			this.rangStep = (config_item.step != null && config_item.step != 0) ? config_item.step : 1;
		}
		else {
			this.rangMin = 0;
			this.rangMax = 600;
			this.rangStep = 1;
		}
	}

	/**
	 * Only Integer against Integer, compared by value, and ArrayList against ArrayList, via
	 * LnkgCustomUtils.equals, can be equal; null or any other pairing, such as Integer 1 against
	 * Long 1, gives false.
	 */
	private boolean mutextEqual(Object obj1, Object obj2) {
		if (obj1 == null || obj2 == null) {
			return false;
		}
		if ((obj1 instanceof Integer && !(obj2 instanceof Integer)) ||
			(obj1 instanceof ArrayList && !(obj2 instanceof ArrayList))) {
			return false;
		}
		if (obj1 instanceof Integer && obj2 instanceof Integer) {
			return ((Integer) obj1).intValue() == ((Integer) obj2).intValue();
		}
		else if (obj1 instanceof ArrayList && obj2 instanceof ArrayList) {
			return LnkgCustomUtils.equals((ArrayList)obj1, (ArrayList)obj2);
		}
		return false;
	}

	// 将指定互斥序号的配置项设置为给定的互斥状态及互斥的关联配置项名称，状态为0时不处理
	private void setSpecialMutexState(int index, byte state, String name) {
		if (state == 0) {
			return;
		}
		if (LnkgCustomUtils.isEmpty(configs)) {
			return;
		}
		for (LnkgCustomRuleConfigItemExport export_item : configs) {
			if (export_item.config_name.mutexIndex != index) {
				continue;
			}
			export_item.config_name.setMutexState(state);
			export_item.config_name.mutex_config_name = name;
			if (!export_item.isPrimeConfig) {
				export_item.checked = false;
			}
		}
	}

	/**
	 * Without slaves, adds a master-only entry unless one exists; with slaves, adds them to the
	 * first entry for that master or creates a new entry. Returns true on every path.
	 */
	@Deprecated
	public boolean addSelectDevSn(long master_sn, Long... slave_sns) {
		if (sn == null) {
			sn = new ArrayList<>();
		}

		if (slave_sns == null || slave_sns.length == 0) {
			// 已存在的直接返回
			for (LnkgCustomDevSn dev : sn) {
				if (dev.master_sn == master_sn && !dev.existSlaveSn()) {
					return true;
				}
			}
			sn.add(new LnkgCustomDevSn(master_sn));
			return true;
		}
		else {
			for (LnkgCustomDevSn dev : sn) {
				if (dev.master_sn == master_sn) {
					for (Long slave : slave_sns) {
						dev.addSlave(slave);
					}
					return true;
				}
			}
			sn.add(new LnkgCustomDevSn(master_sn, slave_sns));
			return true;
		}
	}

	/**
	 * Copies the list so later changes to sn do not touch the backup; entries are shared.
	 */
	public void backupSelectedSn() {
		int len = sn == null ? 0 : sn.size();
		bak_sn = new ArrayList<>(len);
		if (sn != null) {
			bak_sn.addAll(sn);
		}
	}

	/**
	 * Acts only when the name differs from the current group. If no group has that name the
	 * current group stays and its defaults are still refilled.
	 */
	public void changeCurrentGroup(String group_name) {
		if (current_select_group == null || current_select_group.name == null || !current_select_group.name.equals(group_name)) {
			// 查找失败后不需要还原

			if (isTrigger) {
				for (LnkgCustomGroupItemExport group_item : device.custom_linkage.if_group) {
					if (group_item.name.equals(group_name)) {
						current_select_group = group_item;
						break;
					}
				}
			}
			else {
				for (LnkgCustomGroupItemExport group_item : device.custom_linkage.then_group) {
					if (group_item.name.equals(group_name)) {
						current_select_group = group_item;
						break;
					}
				}
			}

			fillDefaultGroupConfig(true);
		}
	}
	
	/**
	 * Without a named current group it falls back to the first group and its defaults; otherwise
	 * it rebuilds configs with the previous values restored.
	 */
	public void changeGroupToDefault() {
		if (current_select_group == null || TextUtils.isEmpty(current_select_group.name)) {
			initDefaultRuleDeviceItem();
		}
		else {
			fillDefaultGroupConfig(false);
		}
	}

	/**
	 * The first group whose checkSameConfig accepts the current configs wins; null when configs is
	 * empty, the device or its linkage is missing, or nothing matches.
	 */
	public LnkgCustomGroupItemExport checkCurrentSelectGroup(boolean trigger) {
		if (!LnkgCustomUtils.isEmpty(configs) && device != null && device.custom_linkage != null) {
			if (trigger) {
				if (LnkgCustomUtils.isEmpty(device.custom_linkage.if_group)) {
					return null;
				}
				for (LnkgCustomGroupItemExport item : device.custom_linkage.if_group) {
					if (item.checkSameConfig(configs)) {
						return item;
					}
				}
			}
			else {
				if (LnkgCustomUtils.isEmpty(device.custom_linkage.then_group)) {
					return null;
				}
				for (LnkgCustomGroupItemExport item : device.custom_linkage.then_group) {
					if (item.checkSameConfig(configs)) {
						return item;
					}
				}
			}
		}
		return null;
	}

	public boolean checkHasSelectConfig() {
		if (!LnkgCustomUtils.isEmpty(configs)) {
			for (LnkgCustomRuleConfigItemExport item : configs) {
				if (item.checked) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Rebuilds mutex states from scratch: each checked or prime item looks up its row in
	 * device.getMutex() and marks the other mutex indexes it excludes.
	 */
	public void checkMutexState() {
		if (device == null || item_type != TYPE_CONFIG) {
			return;
		}
		// 先清除互斥位状态
		clearConfigMutexState();
		ArrayList<ArrayList<LnkgCustomMutexItem>> mutex = device.getMutex();
		if (LnkgCustomUtils.isEmpty(configs) || LnkgCustomUtils.isEmpty(mutex)) {
			return;
		}

		ArrayList<LnkgCustomRuleConfigItemExport> tmp_configs = new ArrayList<>(this.configs.size());
		tmp_configs.addAll(this.configs);
		Collections.sort(tmp_configs, mutexComparator);
		LnkgCustomRuleConfigItemExport item;

		// 记录各互斥序号的选中状态
		HashMap<Integer, Boolean> index_checked = new HashMap<>();
		Boolean group_item_checked = null;

		for (int j = 0; j < tmp_configs.size(); j++) {
			item = tmp_configs.get(j);
			// The first item seen for a mutex index fixes the checked state of all later items
			// with that index; with A and B both at index 2 and A checked and sorted first, B
			// becomes checked.
			group_item_checked = index_checked.get(item.config_name.mutexIndex);
			if (group_item_checked == null) {
				index_checked.put(item.config_name.mutexIndex, item.checked);
			}
			// 同一序号的配置项使用第一项的勾选状态
			else {
				item.checked = group_item_checked;
			}
			int check_index = 0;
			// 只处理未处于互斥状态的配置项
			if (item.config_name.mutex_state != 0) {
				continue;
			}
			// 需要：一种是主动设置的，二种是已设置的
			if (!item.isPrimeConfig && !item.checked) {
				continue;
			}
			// Falls back to a lookup when the stored index is outside the mutex table.
			if (item.config_name.mutexIndex < 0 || item.config_name.mutexIndex >= mutex.size()) {
				// 新添加的项进来会找不到设备，需要直接查找序号，因为可能存在多个相同的字段
				check_index = device.findConfigIndex(item.config_name);
			}
			else {
				check_index = item.config_name.mutexIndex;
			}
			if (check_index < 0 || check_index >= mutex.size()) {
				continue;
			}
			ArrayList<LnkgCustomMutexItem> inner_mutex = mutex.get(check_index);
			LnkgCustomMutexItem inner;
			for (int i = 0; i < inner_mutex.size(); i++) {
				// The item's own slot passes state 0, which setSpecialMutexState ignores, so an
				// item never excludes itself.
				if (i == check_index) {
					setSpecialMutexState(i, (byte) 0, item.config_name.title);
					continue;
				}
				inner = inner_mutex.get(i);
				Object obj_value = inner.getSet_value();
				// Integer.MAX_VALUE in the table means the other index is always excluded with
				// state 2; Integer.MIN_VALUE means it never is.
				if (obj_value instanceof Integer && obj_value.equals(Integer.MAX_VALUE)) {
					setSpecialMutexState(i, (byte) 2, item.config_name.title);
					continue;
				}
				else if (obj_value instanceof Integer && obj_value.equals(Integer.MIN_VALUE)) {
					setSpecialMutexState(i, (byte) 0, item.config_name.title);
					continue;
				}

				// State 1 is set only when the table value equals this item's current value, using
				// mutextEqual.
				if (mutextEqual(obj_value, item.getConfigValue())) {
					setSpecialMutexState(i, (byte) 1, item.config_name.title);
				}
				else {
					// State 0 leaves entries unchanged, so an index excluded by an earlier item
					// stays excluded.
					setSpecialMutexState(i, (byte) 0, item.config_name.title);
				}
			}
		}
	}

	/** 过滤掉与已选设备组不相匹配的情景 */
	public void checkSelectDeviceForConfigs() {
		ArrayList<LnkgCustomGroupItemExport> checkGroup = null;
		if (isTrigger) {
			checkGroup = device.custom_linkage.if_group;
		}
		else {
			checkGroup = device.custom_linkage.then_group;
		}
		if (!LnkgCustomUtils.isEmpty(checkGroup)) {
			ArrayList<LnkgCustomRuleConfigItemExport> checkCfgs = new ArrayList<>();
			for (LnkgCustomGroupItemExport export : checkGroup) {
				// One scratch list is reused, so it must be cleared before each group.
				checkCfgs.clear();
				for (LnkgCustomConfigItemExport check : export.configs) {
					checkCfgs.add(check.toDefaultRuleConfigItem());
				}
				// 检测需要过滤项
				checkSelectDeviceForConfigs(checkCfgs);
				if (checkCfgs.isEmpty()) {
					export.existValidConfig = false;
				}
				else {
					export.existValidConfig = true;
				}
			}
		}
		checkSelectDeviceForConfigs(configs);
	}

	/**
	 * Resets every config's mutex state to 0 and drops the excluding config name.
	 */
	public void clearConfigMutexState() {
		if (LnkgCustomUtils.isEmpty(configs)) {
			return;
		}
		for (LnkgCustomRuleConfigItemExport export_item : configs) {
			if (export_item.config_name != null) {
				export_item.config_name.mutex_config_name = null;
				export_item.config_name.setMutexState((byte) 0);
			}
		}
	}

	public void clearSelectSn() {
		if (!LnkgCustomUtils.isEmpty(sn)) {
			sn.clear();
		}
	}

	public boolean containSlaveSn(long slave_sn) {
		if (!LnkgCustomUtils.isEmpty(sn)) {
			for (LnkgCustomDevSn sn_item : sn) {
				if (sn_item.containSlaveSn(slave_sn)) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean containSn(long device_sn) {
		if (!LnkgCustomUtils.isEmpty(sn)) {
			for (LnkgCustomDevSn sn_item : sn) {
				if (sn_item.containSn(device_sn)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Compares every field except bak_sn and mutexComparator, the same fields hashCode uses, so
	 * equal items hash alike.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		LnkgCustomRuleDeviceItemExport that = (LnkgCustomRuleDeviceItemExport) o;

		if (item_type != that.item_type) return false;
		if (configUid != that.configUid) return false;
		if (rangMin != that.rangMin) return false;
		if (rangMax != that.rangMax) return false;
		if (rangStep != that.rangStep) return false;
		if (isTrigger != that.isTrigger) return false;
		if (device != null ? !device.equals(that.device) : that.device != null) return false;
		if (trigger_relation != null ? !trigger_relation.equals(that.trigger_relation) : that.trigger_relation != null)
			return false;
		if (sn != null ? !sn.equals(that.sn) : that.sn != null) return false;
		if (group != null ? !group.equals(that.group) : that.group != null) return false;
		if (configs != null ? !configs.equals(that.configs) : that.configs != null) return false;
		if (delay != null ? !delay.equals(that.delay) : that.delay != null) return false;
		if (icon != null ? !icon.equals(that.icon) : that.icon != null) return false;
		if (exec_scenes != null ? !exec_scenes.equals(that.exec_scenes) : that.exec_scenes != null) return false;
		if (line_count_max != null ? !line_count_max.equals(that.line_count_max) : that.line_count_max != null)
			return false;
		return current_select_group != null ? current_select_group.equals(that.current_select_group) : that.current_select_group == null;

	}

	@Override
	public int hashCode() {
		int result = item_type;
		result = 31 * result + (int) (configUid ^ (configUid >>> 32));
		result = 31 * result + (device != null ? device.hashCode() : 0);
		result = 31 * result + (trigger_relation != null ? trigger_relation.hashCode() : 0);
		result = 31 * result + (sn != null ? sn.hashCode() : 0);
		result = 31 * result + (group != null ? group.hashCode() : 0);
		result = 31 * result + (configs != null ? configs.hashCode() : 0);
		result = 31 * result + (delay != null ? delay.hashCode() : 0);
		result = 31 * result + (icon != null ? icon.hashCode() : 0);
		result = 31 * result + rangMin;
		result = 31 * result + rangMax;
		result = 31 * result + rangStep;
		result = 31 * result + (exec_scenes != null ? exec_scenes.hashCode() : 0);
		result = 31 * result + (line_count_max != null ? line_count_max.hashCode() : 0);
		result = 31 * result + (current_select_group != null ? current_select_group.hashCode() : 0);
		result = 31 * result + (isTrigger ? 1 : 0);
		return result;
	}

	/**
	 * First backup entry that matches wins: a master match gives a master-only entry, a slave
	 * match gives the master with only that slave. With backup (10, [11, 12]), 12 gives (10, [12])
	 * and 10 gives (10).
	 */
	@Nullable
	public LnkgCustomDevSn findBakDevSn(long sn) {
		if (!LnkgCustomUtils.isEmpty(bak_sn)) {
			for (LnkgCustomDevSn dev_sn : bak_sn) {
				if (dev_sn.master_sn == sn) {
					return new LnkgCustomDevSn(sn);
				}
				if (dev_sn.containSlaveSn(sn)) {
					return new LnkgCustomDevSn(dev_sn.master_sn, new Long[]{sn});
				}
			}
		}
		return null;
	}

	@NonNull
	public ArrayList<Long> getBakSelectDevSn() {
		ArrayList<Long> list = new ArrayList<>();
		if (!LnkgCustomUtils.isEmpty(bak_sn)) {
			for (LnkgCustomDevSn dev : bak_sn) {
				if (dev.existSlaveSn()) {
					list.addAll(dev.slave_sn);
				}
				else {
					list.add(dev.master_sn);
				}
			}
		}
		return list;
	}
	
	public LnkgCustomManifestDeviceExport getConfigDevice() {
		return device;
	}

	public boolean getConfigTrigger() {
		return isTrigger;
	}

	public int getItemType() {
		return item_type;
	}

	@NonNull
	public ArrayList<Long> getSelectDevSn(boolean exist_group) {
		Set<Long> set = new HashSet<>();

		if (!LnkgCustomUtils.isEmpty(sn)) {
			for (LnkgCustomDevSn dev : sn) {
				if (dev.existSlaveSn()) {
					set.addAll(dev.slave_sn);
				}
				else {
					set.add(dev.master_sn);
				}
			}
		}

		if (exist_group && !LnkgCustomUtils.isEmpty(group)) {
			for (LnkgGwGroupExport gwgroup : group) {
				// Groups without ids or with gateway serial 0 are skipped.
				if (LnkgCustomUtils.isEmpty(gwgroup.gid) || gwgroup.gwsn == 0) {
					continue;
				}
				DevInfo gw_dev = UserManager.sharedUserManager().findDevBySn(gwgroup.gwsn);
				// Only gateways whose device info is RFDevGwInfo can resolve group ids into slave
				// serials.
				if (gw_dev == null || gw_dev.com_udp_info == null || !(gw_dev.com_udp_info.device_info instanceof RFDevGwInfo)) {
					continue;
				}
				RFDevGwInfo gw_info = (RFDevGwInfo)gw_dev.com_udp_info.device_info;
				for (Integer gid : gwgroup.gid) {
					RFDevGroupInfo group_info = gw_info.getGroupInfoById(gid);
					if (group_info == null || group_info.dev_sn == null || group_info.dev_sn.length <= 0) {
						continue;
					}
					for (long slave_sn : group_info.dev_sn) {
						Slave inner_slave = UserManager.sharedUserManager().findSlaveBySnPair(gwgroup.gwsn, slave_sn);
						if (inner_slave == null || device == null) {
							continue;
						}

						if (device.isSameDeviceExtraType(inner_slave.getRfLightLampType()) &&
							device.isSameDeviceType(inner_slave.dev_type, inner_slave.ext_type)) {
							set.add(slave_sn);
						}
					}
				}
			}
		}

		ArrayList<Long> ret = new ArrayList<>(set.size());
		ret.addAll(set);
		return ret;
	}

	/**
	 * Returns null for non-trigger items even if a relation is stored.
	 */
	public String getTriggerRelation() {
		return isTrigger ? trigger_relation : null;
	}

	/**
	 * Picks the first group like initDefaultRuleDeviceItem but fills with justDefault false,
	 * restoring existing values by name.
	 */
	public void initConfiguredRuleDeviceItem() {
		if (this.device == null || this.device.custom_linkage == null) {
			return;
		}
		if (isTrigger) {
			if (LnkgCustomUtils.isEmpty(this.device.custom_linkage.if_group)) {
				return;
			}
			current_select_group = device.custom_linkage.if_group.get(0);
			if (LnkgCustomUtils.isEmpty(current_select_group.configs)) {
				return;
			}
		}
		else {
			if (LnkgCustomUtils.isEmpty(this.device.custom_linkage.then_group)) {
				return;
			}
			current_select_group = device.custom_linkage.then_group.get(0);
			if (LnkgCustomUtils.isEmpty(current_select_group.configs)) {
				return;
			}
		}

		fillDefaultGroupConfig(false);
	}

	/**
	 * Selects the first if or then group and fills its default configs; does nothing when that
	 * group has no configs.
	 */
	public void initDefaultRuleDeviceItem() {
		if (this.device == null || this.device.custom_linkage == null) {
			return;
		}
		if (isTrigger) {
			if (LnkgCustomUtils.isEmpty(this.device.custom_linkage.if_group)) {
				return;
			}
			current_select_group = device.custom_linkage.if_group.get(0);
			if (LnkgCustomUtils.isEmpty(current_select_group.configs)) {
				return;
			}
		}
		else {
			if (LnkgCustomUtils.isEmpty(this.device.custom_linkage.then_group)) {
				return;
			}
			current_select_group = device.custom_linkage.then_group.get(0);
			if (LnkgCustomUtils.isEmpty(current_select_group.configs)) {
				return;
			}
		}

		fillDefaultGroupConfig(true);
	}

	/**
	 * With no direct selection the group-derived count decides, so zero devices also count as
	 * single. With one entry, a master alone or a master with exactly one slave is single; (10,
	 * [11, 12]) is not.
	 */
	public boolean isConfigSingleDevice() {
		if (LnkgCustomUtils.isEmpty(sn)) {
			// 未直接选择设备时，按分组中的设备数判断
			return getSelectDevSn(true).size() <= 1;
		}
		else {
			if (sn.size() <= 1) {
				LnkgCustomDevSn dev = sn.get(0);
				if (!dev.existSlaveSn()) {
					return true;
				}
				if (dev.slave_sn.size() == 1) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Without slaves removes the first entry for the master; with slaves removes them from that
	 * entry, which stays even if it ends up with none. Returns false when no entry has that
	 * master.
	 */
	@Deprecated
	public boolean removeSelectDevSn(long master_sn, Long... slave_sns) {
		if (sn == null) {
			sn = new ArrayList<>();
		}

		if (slave_sns == null || slave_sns.length == 0) {
			for (LnkgCustomDevSn dev : sn) {
				if (dev.master_sn == master_sn) {
					sn.remove(dev);
					return true;
				}
			}
		}
		else {
			for (LnkgCustomDevSn dev : sn) {
				if (dev.master_sn == master_sn) {
					for (Long slave : slave_sns) {
						dev.slave_sn.remove(slave);
					}
					return true;
				}
			}
		}

		return false;
	}
	
	public void resetBackupSelectedSn() {
		bak_sn = null;
	}

	public void setConfigDevice(LnkgCustomManifestDeviceExport configDevice) {
		setConfigDevice(configDevice, true);
	}

	/**
	 * With init true the first group of the new device is selected and its defaults are filled.
	 */
	public void setConfigDevice(LnkgCustomManifestDeviceExport device, boolean init) {
		this.device = device;
		if (init) {
			initDefaultRuleDeviceItem();
		}
	}

	public void setConfigTrigger(boolean trigger) {
		isTrigger = trigger;
	}

	/** 必须为内置的类型 */
	public boolean setItemType(int type) {
		if (type > TYPE_MIN && type < TYPE_MAX) {
			item_type = type;
			return true;
		}
		return false;
	}

	public void setLine_count_max(Integer line_count_max) {
		this.line_count_max = line_count_max;
	}

	/**
	 * Only the exact strings "and" and "or" are stored; null or any other value returns false and
	 * keeps the old one.
	 */
	public boolean setTriggerRelation(String trigger_relation) {
		if ("and".equals(trigger_relation) || "or".equals(trigger_relation)) {
			this.trigger_relation = trigger_relation;
			return true;
		}
		return false;
	}

}
