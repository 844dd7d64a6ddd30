/*
 * Holds a master serial number, optional slave serial numbers and a line count, built on RfSn. It
 * also checks parsed JSON for keys other than slave_sn, master_sn and slf_line_count. The
 * compatibility check is asked of a manifest instance passed in, and a null manifest makes the
 * check report no unknown keys. getSlave_sn hands out a copy of the slave list.
 */
package com.galmevo.linkagecustom.datas;

import com.alibaba.fastjson.JSONObject;
import com.galmevo.linkage.datas.RfSn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Set;

/**
 * 联动自定义,设备Sn映射类
 *
 */
public class LnkgCustomDevSn extends RfSn {

	private static final long serialVersionUID = 333333333333333333L;

	public LnkgCustomDevSn() {
	}

	public LnkgCustomDevSn(long mastersn) {
		super(mastersn);
	}

	/**
	 * 复制一个LnkgCustomDevSn对象
	 */
	public LnkgCustomDevSn(LnkgCustomDevSn src) {
		super(src);
	}

	/**
	 * slave_sn is replaced only when at least one slave number is given; with none, it keeps the
	 * value left by the implicit RfSn constructor.
	 */
	public LnkgCustomDevSn(long master_sn, Long... slave_sn) {
		this.master_sn = master_sn;
		if (null != slave_sn && slave_sn.length > 0) {
			this.slave_sn = new ArrayList<>();
			this.slave_sn.addAll(Arrays.asList(slave_sn));
		}
	}

	/**
	 * Same as above, and also stores the line count.
	 */
	public LnkgCustomDevSn(long master_sn, int slf_line_count, Long... slave_sn) {
		this.master_sn = master_sn;
		if (null != slave_sn && slave_sn.length > 0) {
			this.slave_sn = new ArrayList<>();
			this.slave_sn.addAll(Arrays.asList(slave_sn));
		}
		this.slf_line_count = slf_line_count;
	}

	enum JsonKey{
		SLAVE_SN,
		MASTER_SN,
		SLF_LINE_COUNT;
	}

	private static ArrayList<String> initKeys(){
		final ArrayList<String> keys = new ArrayList<>();
		for(JsonKey key : JsonKey.values()){
			keys.add(key.toString().toLowerCase(Locale.ENGLISH));
		}
		return keys;
	}

	/**
	 * Declared after initKeys. This works because initKeys uses only JsonKey, which is initialised
	 * when first used.
	 */
	private static ArrayList<String> jsonkeys = initKeys();

	static String getKeyString(JsonKey key){
		return jsonkeys.get(key.ordinal());
	}

	/**
	 * 判断一个key是不是LnkgCustomDevSn已知的,没有包含的就不是,包含的可能是,
	 * 要入参为需要判断的key
	 *
	 * @param key the key
	 * @return true, if is unknown key
	 */
	static boolean isUnknownKey(String key){
		// Checks only this class's own keys; compatibility is left to the caller.
		return !jsonkeys.contains(key);
	}

	public static boolean containUnknownKey(JSONObject json, LnkgCustomManifest manifest) {
		if (null == json || null == manifest) {
			return false;
		}
		Set<String> keys = json.keySet();
		if (null == keys) {
			return false;
		}
		for (String key : keys) {
			// A key is unknown only if it is outside slave_sn, master_sn and slf_line_count and
			// manifest.compatibilityKey rejects it. The first such key returns true.
			if (isUnknownKey(key) && !manifest.compatibilityKey(key)) {
				return true;
			}
		}
		return false;
	}

	public boolean existSlaveSn() {
		// A null slave list and an empty one both count as having no slaves.
		return null != slave_sn && !slave_sn.isEmpty();
	}

	public ArrayList<Long> getSlave_sn() {
		// Returns a new list, so callers can change it without touching slave_sn. The result is
		// null when slave_sn is null.
		ArrayList<Long> result = null;
		if (null != slave_sn) {
			result = new ArrayList<>(slave_sn.size());
			result.addAll(slave_sn);
		}
		return result;
	}
}
