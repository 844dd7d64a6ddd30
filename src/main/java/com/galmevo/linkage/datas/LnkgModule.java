/*
 * Models a linkage module template: its metadata, if/then image lists, a background colour, and
 * the trigger (if) and executive (then) device config lists. parseModule builds it from a JSON
 * string with fastjson. It marks the module unsupported when checkJson finds an unknown key or the
 * app version compares below min_android_version. It then calls downloadImage and, for supported
 * modules once the manifest is ready, lets the manifest fill in default values. downloadImage asks
 * LinkageCache for each image URL, passing this module as the CacheRegister; paths known at once
 * replace their URLs immediately, later ones arrive through update, and both are recorded in
 * imageDownload for isComplete. The rule-building helpers match device configs by primeKey.
 */
package com.galmevo.linkage.datas;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.lnkg.parse.JsonCompatibleChecker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class LnkgModule implements LinkageCache.CacheRegister {
	private static final String HEX_PREFIX = "0x";
	/**
	 * Lower-cased JsonKey names in ordinal order, so MIN_ANDROID_VERSION becomes
	 * min_android_version; getKeyString indexes it by ordinal, and any top-level key not in it
	 * fails checkJson.
	 */
	private static ArrayList<String> jsonkeys;
	static {
		jsonkeys = initKeys();
	}

	/**
	 * Adding or reordering constants changes both the accepted top-level keys and what
	 * getKeyString returns, since both come from this order.
	 */
	enum JsonKey {
		MODULE_ID, MIN_ANDROID_VERSION, MIN_IPHONE_VERSION, MODULE_NAME, DESC, DESC_DELIMITER, IF_IMAGE, THEN_IMAGE, BG_COLOR, IF, THEN
	}

	public int module_id;
	String min_android_version;
	String min_iphone_version;
	public String module_name;
	public String desc;
	public String desc_delimiter;
	/**
	 * The JSON key if_image holds the source URLs; the separate if_image list holds the same
	 * entries with each cached image path swapped in for its URL.
	 */
	@JSONField(name = "if_image")
	public ArrayList<String> if_image_url;
	ArrayList<String> if_image;
	@JSONField(name = "then_image")
	public ArrayList<String> then_image_url;
	ArrayList<String> then_image;
	/**
	 * Parsed from a hex string by setBg_color and printed back by getBg_color.
	 */
	long bg_color;
	/**
	 * Trigger device configs, filled from the if array by setIf.
	 */
	ArrayList<LnkgModuleDeviceConfig> if_config;
	public ArrayList<LnkgModuleDeviceConfig> then;
	/**
	 * Distinct local image paths obtained so far; it stays null until downloadImage sees at least
	 * one URL list.
	 */
	private Set<String> imageDownload;
	/**
	 * Cleared by parseModule when key validation fails, the version check fails or parsing throws.
	 */
	private boolean isSupport = true;

	public LnkgModule() {
	}

	/**
	 * Lists and device configs are copied, so edits to the copy do not reach the source.
	 * imageDownload and isSupport are not copied, so the copy has no recorded downloads and counts
	 * as supported.
	 */
	public LnkgModule(LnkgModule module) {
		module_id = module.module_id;
		min_android_version = module.min_android_version;
		min_iphone_version = module.min_iphone_version;
		module_name = module.module_name;
		desc = module.desc;
		desc_delimiter = module.desc_delimiter;
		if (module.if_image != null) {
			if_image = new ArrayList<String>(module.if_image.size());
			if_image.addAll(module.if_image);
		}
		if (module.if_image_url != null) {
			if_image_url = new ArrayList<String>(module.if_image_url.size());
			if_image_url.addAll(module.if_image_url);
		}
		if (module.then_image != null) {
			then_image = new ArrayList<String>(module.then_image.size());
			then_image.addAll(module.then_image);
		}
		if (module.then_image_url != null) {
			then_image_url = new ArrayList<String>(module.then_image_url.size());
			then_image_url.addAll(module.then_image_url);
		}
		bg_color = module.bg_color;
		if (module.if_config != null) {
			if_config = new ArrayList<LnkgModuleDeviceConfig>(module.if_config.size());
			for (LnkgModuleDeviceConfig config : module.if_config) {
				if_config.add(new LnkgModuleDeviceConfig(config));
			}
		}
		if (module.then != null) {
			then = new ArrayList<LnkgModuleDeviceConfig>(module.then.size());
			for (LnkgModuleDeviceConfig config : module.then) {
				then.add(new LnkgModuleDeviceConfig(config));
			}
		}
	}

	/**
	 * 该函数功能分两步
	 * 1. 检查模板顶层是否有未知字段
	 * 2. 检查if/then中每个设备配置是否有未知字段
	 */
	public static boolean checkJson(JSONObject json) {
		if (containUnknownKey(json)) {
			return false;
		}

		JSONArray array = json.getJSONArray(getKeyString(JsonKey.IF));
		if (array != null) {
			for (int i = 0; i < array.size(); ++i) {
				JSONObject con = array.getJSONObject(i);
				if (!LnkgModuleDeviceConfig.checkJson(con)) {
					return false;
				}
			}
		}

		array = json.getJSONArray(getKeyString(JsonKey.THEN));
		if (array != null) {
			for (int i = 0; i < array.size(); ++i) {
				JSONObject con = array.getJSONObject(i);
				if (!LnkgModuleDeviceConfig.checkJson(con)) {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * A null object counts as having no unknown keys.
	 */
	private static boolean containUnknownKey(JSONObject json) {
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

	/**
	 * result first mirrors urls, then each URL that has a cached path is replaced by that path; an
	 * empty path leaves the URL in place for update to swap later. With urls [a, a], the first
	 * pass replaces result[0] and the second finds a at index 1, so each duplicate is replaced
	 * once.
	 */
	private void doDownloadImage(ArrayList<String> urls, ArrayList<String> result) {
		if (urls != null) {
			result.addAll(urls);
			for (String url : urls) {
				String img = LinkageCache.getInstance(CLibApplication.getAppContext())
						.getImage(url, this);
				if (!TextUtils.isEmpty(img)) {
					int idx = result.indexOf(url);
					if (idx >= 0) {
						result.set(idx, img);
						imageDownload.add(img);
					}
				}

			}
		}
	}

	/**
	 * Moves every global config out of configs into datas after tagging it with pos. After
	 * remove(i), i-- keeps the following element from being skipped: with [g, d], g is removed at
	 * 0, i drops to -1, and the loop then checks d at index 0.
	 */
	private void doPickupGlobalConfig(ArrayList<LnkgModuleDeviceConfig> configs,
			HashMap<String, ArrayList<LnkgGlobalConfigItemDigest>> datas, LnkgConfigItemDigest.POS pos) {
		for (int i = 0; i < configs.size(); ++i) {
			LnkgDeviceConfig config = configs.get(i);
			if (config.isGlobalConfig()) {
				config.globalTagSet(pos);
				configs.remove(i);
				config.extractConfigs(datas);
				i--;
			}
		}
	}

	public static String getKeyString(JsonKey k) {
		return jsonkeys.get(k.ordinal());
	}

	/**
	 * Locale.ENGLISH keeps the lower-casing independent of the device locale, so a key such as IF
	 * does not become a dotless i under a Turkish locale.
	 */
	private static ArrayList<String> initKeys() {
		ArrayList<String> keys = new ArrayList<String>();
		for (JsonKey key : JsonKey.values()) {
			keys.add(key.toString().toLowerCase(Locale.ENGLISH));
		}

		return keys;
	}

	private static boolean isUnknownKey(String key) {
		return !jsonkeys.contains(key);
	}

	public static LnkgModule parseModule(String json) {
		LnkgModule module = null;
		try {
			JSONObject jsonObject = JSONObject.parseObject(json);
			// The object is built before validation, so an unsupported module is still returned,
			// just flagged.
			module = JSON.toJavaObject(jsonObject, LnkgModule.class);
			if (!checkJson(jsonObject)) {
				module.setSupport(false);
			} else {
				String appVersion = MyUtils.getAppVersionName();
				if (module.min_android_version != null) {
					// A negative comparison of the app version against the minimum marks the
					// module unsupported; a null minimum skips the check.
					int ret = JsonCompatibleChecker.compareVersion(appVersion, module.min_android_version);
					if (ret < 0) {
						module.setSupport(false);
					}
				}
			}
		} catch (Exception e) {
			// If parseObject or toJavaObject throws first, module is still null and null is
			// returned.
			if (module != null) {
				module.setSupport(false);
			}
			Log.CLibService.e("parse module json failed, json = " + json);
			e.printStackTrace();
		}
		// Images are fetched even for unsupported modules; manifest defaults apply only to
		// supported ones.
		if (module != null) {
			module.downloadImage();
			if (module.isSupport() && LinkageManager.getInstance().isManifestReady()) {
				LinkageManager.getInstance().getManifest().setDefValues(module);
			}
		}

		return module;
	}

	/**
	 * For each then config at index i whose primeKey no non-null entry of configs shares, a fresh
	 * copy is written into configs at the same index, overwriting what is there. configs must hold
	 * at least then.size() slots or set throws. For example, then [A, B] with configs [A', null]
	 * gives [A', copy of B].
	 */
	void addRestExecutiveDevice(ArrayList<LnkgRuleExecutiveDeviceConfig> configs) {
		if (then != null) {
			for (int i = 0; i < then.size(); ++i) {
				LnkgModuleDeviceConfig mConfig = then.get(i);
				boolean find = false;
				for (LnkgRuleExecutiveDeviceConfig rConfig : configs) {
					if (rConfig != null && rConfig.primeKey().equals(mConfig.primeKey())) {
						find = true;
						break;
					}
				}
				if (!find) {
					LnkgModuleDeviceConfig copy = new LnkgModuleDeviceConfig(mConfig);
					configs.set(i, new LnkgRuleExecutiveDeviceConfig(copy));
				}
			}
		}
	}

	/**
	 * Same index-aligned filling as addRestExecutiveDevice, applied to trigger configs against
	 * if_config.
	 */
	void addRestTriggerDevice(ArrayList<LnkgRuleTriggerDeviceConfig> configs) {
		if (if_config != null) {
			for (int i = 0; i < if_config.size(); ++i) {
				LnkgModuleDeviceConfig mConfig = if_config.get(i);
				boolean find = false;
				for (LnkgRuleTriggerDeviceConfig rConfig : configs) {
					if (rConfig != null && rConfig.primeKey().equals(mConfig.primeKey())) {
						find = true;
						break;
					}
				}
				if (!find) {
					LnkgModuleDeviceConfig copy = new LnkgModuleDeviceConfig(mConfig);
					configs.set(i, new LnkgRuleTriggerDeviceConfig(copy));
				}

			}
		}
	}

	/**
	 * Both result lists are rebuilt from the URL lists on each call, while imageDownload is kept
	 * across calls.
	 */
	public void downloadImage() {
		if_image = new ArrayList<String>();
		then_image = new ArrayList<String>();
		if (if_image_url != null || then_image_url != null) {
			if (imageDownload == null) {
				imageDownload = new HashSet<String>();
			}
		}
		doDownloadImage(if_image_url, if_image);
		doDownloadImage(then_image_url, then_image);
	}

	int executiveSize() {
		return then == null ? 0 : then.size();
	}

	public String getBg_color() {
		// Only the low 32 bits are printed, without leading zeros: 0xFF336699 gives 0xff336699 and
		// 0x0000FF00 gives 0xff00.
		int lowBit = (int) (bg_color & 0xFFFFFFFFL);
		return HEX_PREFIX + Integer.toHexString(lowBit);
	}

	public ArrayList<LnkgModuleDeviceConfig> getIf() {
		return if_config;
	}

	LnkgModuleDeviceConfig getIfConfig(int index) {
		// Returns null when the list is missing or index is past the end; index must not be
		// negative.
		return if_config != null && if_config.size() > index ? if_config.get(index) : null;
	}

	public String getMin_android_version() {
		return null;
	}

	public String getMin_iphone_version() {
		return null;
	}

	LnkgModuleDeviceConfig getThenConfig(int idx) {
		return then != null && then.size() > idx ? then.get(idx) : null;
	}

	/**
	 * Returns the first then index whose primeKey equals that of config, or -1 when none matches
	 * or then is null.
	 */
	int indexOfExecutiveDevice(LnkgDeviceConfig config) {
		if (then != null) {
			for (int i = 0; i < then.size(); ++i) {
				if (then.get(i).primeKey().equals(config.primeKey())) {
					return i;
				}
			}
		}

		return -1;
	}

	/**
	 * Same search as indexOfExecutiveDevice, over if_config.
	 */
	int indexOfTriggerDevice(LnkgDeviceConfig config) {
		if (if_config != null) {
			for (int i = 0; i < if_config.size(); ++i) {
				if (if_config.get(i).primeKey().equals(config.primeKey())) {
					return i;
				}
			}
		}

		return -1;
	}

	/**
	 * True with no images, or when the distinct local paths recorded match the distinct URL
	 * count. 2 if-URLs plus 1 different then-URL need 3.
	 */
	@JSONField(serialize = false)
	public boolean isComplete() {
		Set<String> urls = new HashSet<String>();
		if (if_image_url != null) {
			urls.addAll(if_image_url);
		}
		if (then_image_url != null) {
			urls.addAll(then_image_url);
		}
		int astSize = urls.size();

		return astSize == 0 || (imageDownload != null && imageDownload.size() == astSize);
	}

	boolean isSupport() {
		return isSupport;
	}

	/**
	 * Removes global configs from if_config and then, so the module itself changes, and returns
	 * them gathered in one map; both lists must be non-null.
	 */
	HashMap<String, ArrayList<LnkgGlobalConfigItemDigest>> pickupGlobalConfig() {
		HashMap<String, ArrayList<LnkgGlobalConfigItemDigest>> configs = new HashMap<String, ArrayList<LnkgGlobalConfigItemDigest>>();
		doPickupGlobalConfig(if_config, configs, LnkgConfigItemDigest.POS.POS_IF);
		doPickupGlobalConfig(then, configs, LnkgConfigItemDigest.POS.POS_THEN);
		return configs;
	}

	public void setBg_color(Object val) {
		// val must be a String with a two-character prefix such as 0x; the rest is read as hex
		// into a long, so 0xFF336699 becomes 4281558681.
		String colorStr = (String) val;
		bg_color = Long.parseLong(colorStr.substring(2), 16);
	}

	/**
	 * Each if config receives the export's if entry with the same primeKey and each then config
	 * the matching then entry, with isIf set accordingly.
	 */
	void setConfigValues(LnkgModuleExport moduleExport) throws Exception {
		module_name = moduleExport.module_name;
		if (if_config != null) {
			for (LnkgModuleDeviceConfig config : if_config) {
				config.setConfigValues(moduleExport.findIfDeviceConfig(config.primeKey()), true);
			}
		}
		if (then != null) {
			for (LnkgModuleDeviceConfig config : then) {
				config.setConfigValues(moduleExport.findThenDeviceConfig(config.primeKey()), false);
			}
		}
	}

	public void setIf(Object val) {
		// Each array element is turned into a LnkgModuleDeviceConfig, replacing any previous list.
		JSONArray array = (JSONArray) val;
		if_config = new ArrayList<LnkgModuleDeviceConfig>();
		for (int i = 0; i < array.size(); ++i) {
			JSONObject jsonObject = array.getJSONObject(i);
			if_config.add(JSONObject.toJavaObject(jsonObject, LnkgModuleDeviceConfig.class));
		}
	}

	public void setMin_android_version(Object val) {
		min_android_version = (String) val;
	}

	public void setMin_iphone_version(Object val) {
		min_iphone_version = (String) val;
	}

	void setSupport(boolean isSupport) {
		this.isSupport = isSupport;
	}

	int triggerSize() {
		return if_config == null ? 0 : if_config.size();
	}

	@Override
	public void update(String src, int tag, LinkageCache.TYPE type, String dst) {
		// Only image events are handled. The first entry equal to src in if_image becomes dst;
		// failing that, the first such entry in then_image does. dst is added to imageDownload,
		// and tag is ignored.
		if (type == LinkageCache.TYPE.TYPE_IMG) {
			int idx;
			boolean isFind = false;
			if (if_image != null) {
				idx = if_image.indexOf(src);
				if (idx >= 0) {
					if_image.set(idx, dst);
					imageDownload.add(dst);
					isFind = true;
				}
			}

			if (isFind) {
				return;
			}

			if (then_image != null) {
				idx = then_image.indexOf(src);
				if (idx >= 0) {
					then_image.set(idx, dst);
					imageDownload.add(dst);
					isFind = true;
				}
			}
		}
	}

}
