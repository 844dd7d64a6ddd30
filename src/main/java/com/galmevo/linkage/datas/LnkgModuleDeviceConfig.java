/*
 * Describes one device entry in a module template on top of LnkgDeviceConfig: the JSON keys a
 * device entry may carry, user-editable config items, group settings, line_count_max, and the
 * selected serials produced when the entry becomes part of a rule. checkJson checks keys at this
 * level, defers to the parent check, then checks each for_user_config item. setConfigValues pulls
 * the user's choices from a LnkgModuleConfigExport, and isIf decides whether sns is exposed as
 * if_sn or then_sn.
 */
package com.galmevo.linkage.datas;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

public class LnkgModuleDeviceConfig extends LnkgDeviceConfig {
	enum JsonKey {
		SELECT_TYPE, DEVICE, PRIORITY, FIXED_CONFIG, FOR_USER_CONFIG, LABEL, GROUP, LINE_COUNT_MAX
	}

	/**
	 * Lower-cased JsonKey names in ordinal order; any key of a device entry outside this list
	 * fails checkJson.
	 */
	private static ArrayList<String> jsonkeys;
	static {
		jsonkeys = initKeys();
	}

	private ArrayList<LnkgGwGroup> group;
	public Integer line_count_max;
	/**
	 * A nonzero value lets generateExport create a group list; setGroup sets it from an integer
	 * group value.
	 */
	int groupEnable = 1;
	public ArrayList<LnkgConfigItemDigest> for_user_config;

	// rule 转换
	private ArrayList<Object> sns;
	/**
	 * Chooses which of getIf_sn and getThen_sn exposes sns.
	 */
	private boolean isIf;

	public LnkgModuleDeviceConfig() {
	}

	public LnkgModuleDeviceConfig(LnkgModuleDeviceConfig config) {
		// for_user_config items and sns entries are copied one by one, and sns entries that are
		// neither Long nor RfSn are dropped. The group list is new but shares its LnkgGwGroup
		// objects.
		super(config);
		if (config.for_user_config == null) {
			for_user_config = null;
		} else {
			for_user_config = new ArrayList<LnkgConfigItemDigest>(config.for_user_config.size());
			for (LnkgConfigItemDigest digest : config.for_user_config) {
				for_user_config.add(new LnkgConfigItemDigest(digest));
			}
		}
		if (config.sns != null) {
			sns = new ArrayList<Object>(config.sns.size());
			for (Object obj : config.sns) {
				if (obj instanceof Long) {
					sns.add(Long.valueOf(((Long) obj).longValue()));
					continue;
				}
				if (obj instanceof RfSn) {
					sns.add(new RfSn((RfSn) obj));
				}
			}

		}
		this.isIf = config.isIf;
		this.label = config.label;
		this.groupEnable = config.groupEnable;
		this.line_count_max = config.line_count_max;
		if (config.group != null) {
			group = new ArrayList<LnkgGwGroup>(config.group);
		}
	}

	static boolean checkJson(JSONObject json) {
		if (containUnknownKey(json)) {
			return false;
		}
		// After the key check, the parent's checkJson must also pass, and then every
		// for_user_config item must have only known keys.
		if (!LnkgDeviceConfig.checkJson(json)) {
			return false;
		}

		JSONArray array = json.getJSONArray(getKeyString(JsonKey.FOR_USER_CONFIG));
		if (array != null) {
			for (int i = 0; i < array.size(); ++i) {
				JSONObject object = array.getJSONObject(i);
				if (LnkgConfigItemDigest.containUnknownKey(object)) {
					return false;
				}
			}
		}
		return true;
	}

	static boolean containUnknownKey(JSONObject json) {
		// A null object counts as having no unknown keys.
		if (json == null) {
			return false;
		}
		Set<String> keys = json.keySet();
		if (keys != null) {
			for (String key : keys) {
				if (isUnknownKey(key)) {
					return true;
				}
			}
		}

		return false;
	}

	public static String getKeyString(JsonKey k) {
		return jsonkeys.get(k.ordinal());
	}

	private static ArrayList<String> initKeys() {
		ArrayList<String> keys = new ArrayList<String>();
		for (JsonKey key : JsonKey.values()) {
			keys.add(key.toString().toLowerCase(Locale.ENGLISH));
		}

		return keys;
	}

	static boolean isUnknownKey(String key) {
		return !jsonkeys.contains(key);
	}

	@Override
	public void addConfigItem(LnkgConfigItemDigest config) {
		// Items that addFixedConfigItem rejects go to for_user_config, which is created on first
		// use.
		if (!addFixedConfigItem(config)) {
			if (for_user_config == null) {
				for_user_config = new ArrayList<LnkgConfigItemDigest>();
			}
			for_user_config.add(config);
		}
	}

	@Override
	LnkgModuleConfigExport generateExport(LnkgManifest manifest) throws LnkgUpdateExcption {
		LnkgModuleConfigExport licExport = super.generateExport(manifest);
		// label is an int here and becomes true for any nonzero value.
		licExport.label = label != 0;
		if (groupEnable != 0) {
			licExport.group = new ArrayList<LnkgGwGroupExport>();
		}
		return licExport;
	}

	public ArrayList<LnkgGwGroup> getGroup() {
		return group;
	}

	/**
	 * Only one of getIf_sn and getThen_sn returns sns, chosen by isIf.
	 */
	public ArrayList<Object> getIf_sn() {
		if (isIf) {
			return sns;
		}
		return null;
	}

	public Integer getLine_count_max() {
		return line_count_max;
	}

	public ArrayList<Object> getThen_sn() {
		if (!isIf) {
			return sns;
		}
		return null;
	}

	@Override
	boolean isGlobalConfig() {
		// The entry is global when device equals the manifest key string for GLOBAL_CONFIG.
		return device.equals(LnkgManifest.getKeyString(LnkgManifest.JsonKey.GLOBAL_CONFIG));
	}

	void setConfigValues(LnkgModuleConfigExport configExport, boolean isIf) {
		// isIf is always stored; with a null export nothing else changes.
		this.isIf = isIf;
		if (configExport != null) {
			sns = configExport.getSelectSnJsonForm();
			if (!this.isIf) {
				// Only a then-side single_line_fire device derives line_count_max from the
				// selected serials.
				if ("single_line_fire".equals(configExport.device)) {
					// 单线火线设备需要 line_count_max
					setLine_count_max(LnkgCompatUtils.doSlfCompatTrans(sns));
				}
			}
			// Groups are replaced only when the export has some; otherwise earlier groups stay.
			if (configExport.group != null && configExport.group.size() > 0) {
				group = new ArrayList<LnkgGwGroup>();
				for (LnkgGwGroupExport export : configExport.group) {
					LnkgGwGroup lnkgGwGroup = new LnkgGwGroup();
					lnkgGwGroup.setValue(export);
					group.add(lnkgGwGroup);
				}
			}

			if (for_user_config != null) {
				for (LnkgConfigItemDigest configItemDigest : for_user_config) {
					// Each user item takes the export item with the same primeKey, which may be
					// null.
					configItemDigest.setConfigValues(configExport.findConfigItem(configItemDigest
							.primeKey()));
				}
			}
		}
	}

	public void setGroup(Object val) {
		// Anything but an Integer is ignored, leaving groupEnable at its current value.
		if (val == null || !(val instanceof Integer)) {
			return;
		}
		groupEnable = (Integer) val;
	}

	public void setLine_count_max(Integer line_count_max) {
		this.line_count_max = line_count_max;
	}

	@Override
	public ArrayList<LnkgConfigItemDigest> userConfigItems() {
		return for_user_config;
	}
}
