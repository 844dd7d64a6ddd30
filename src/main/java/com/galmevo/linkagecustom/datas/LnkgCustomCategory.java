/*
 * Maps a category entry from the custom linkage JSON, holding a name and an icon, and checks
 * whether a parsed JSON object has keys outside that set. The key list is built once from the
 * JsonKey constants, lower-cased, so a constant's ordinal is also the index of its JSON key
 * string. Keys that LnkgCustomManifest.isCompatibilityKey accepts are not counted as unknown.
 */
package com.galmevo.linkagecustom.datas;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

/**
 * 厂商类别定义映射类
 *
 */
public class LnkgCustomCategory {
	private static ArrayList<String> jsonkeys = initKeys();

	/**
	 * 厂商图标
	 */
	public String icon;
	/**
	 * 厂商名字
	 */
	public String name;

	enum JsonKey {
		/**
		 * name
		 */
		NAME,
		/**
		 * icon
		 */
		ICON
	}

	private static ArrayList<String> initKeys() {
		final ArrayList<String> jsonkeys = new ArrayList<>();
		for (JsonKey keys : JsonKey.values()) {
			jsonkeys.add(keys.toString().toLowerCase(Locale.ENGLISH));
		}
		return jsonkeys;
	}

	public static String getKeyString(JsonKey key) {
		// Works because initKeys adds keys in enum declaration order; for example, ICON (ordinal
		// 1) returns "icon".
		return jsonkeys.get(key.ordinal());
	}

	/**
	 * 判断一个key是不是LnkgCustomCategory已知的,没有包含的就不是,包含的可能是,
	 * 要入参为需要判断的key
	 *
	 * @param key the key
	 * @return true, if is unknown key
	 */
	public static boolean isUnknownKey(String key) {
		return !jsonkeys.contains(key) && !LnkgCustomManifest.isCompatibilityKey(key);
	}

	/**
	 * Returns true at the first unknown key. A null object or a null key set gives false.
	 */
	public static boolean containUnknownKey(JSONObject json) {
		if (null == json) {
			return false;
		}
		Set<String> keys = json.keySet();
		if (null == keys) {
			return false;
		}
		for (String key : keys) {
			if (isUnknownKey(key)) {
				return true;
			}
		}
		return false;
	}
}
