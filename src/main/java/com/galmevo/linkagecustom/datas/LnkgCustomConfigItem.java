/*
 * Extends LnkgConfigItem with the extra configuration fields that custom linkage JSON may carry,
 * such as union_config, extra types, icons, end descriptions, section nodes and colour-picker
 * ranges. Known JSON keys come from the JsonKey constants, lower-cased in declaration order.
 * containUnknownKey uses this list, together with the manifest's compatibility keys, to flag keys
 * the mapping does not recognise. supportUiType screens a raw JSON object by its ui_type before
 * mapping. The item always reports itself complete, and sameConfig and rangeValid keep the
 * parent's behaviour.
 */
package com.galmevo.linkagecustom.datas;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.galmevo.linkage.datas.LnkgConfigItem;
import com.galmevo.linkagecustom.uis.view.ViewType;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

/**
 * 联动自定义,配置定义映射类
 *
 */
public class LnkgCustomConfigItem extends LnkgConfigItem {
	/**
	 * Filled once at class load with one entry per JsonKey constant, so index equals ordinal; for
	 * example, UI_TYPE (ordinal 2) maps to "ui_type".
	 */
	private static ArrayList<String> jsonkeys = initKeys();

	/**
	 * Each constant lower-cased must match a JSON field name. A constant missing from this list
	 * makes its key count as unknown unless the manifest treats it as a compatibility key.
	 */
	enum JsonKey {
		CONFIG_NAME,
		SET_VALUE,
		UI_TYPE,
		TITLE,
		SET_PARAMS,
		UNIT,
		RANGE_DESC,
		RANGE_VALUE,
		VALUE_MAP,
		VALUE_DESC,
		RANGE,
		STEP,
		IMAGE_ARRAY,
		UNION_CONFIG,
		/**补充拓展类型*/
		EXTTYPE,
		EXTRA_TYPE,
		SELECT_TYPE,
		ICON,
		START_DESC,
		END_DESC,
		SECT_DESC,
		SECT_NODE,
		HORIZON_RANGE,
		VERTICAL_RANGE,
		SUPPORT_BIT,
	}

	private static ArrayList<String> initKeys() {
		final ArrayList<String> jsonkeys = new ArrayList<>();
		for (JsonKey keys : JsonKey.values()) {
			jsonkeys.add(keys.toString().toLowerCase(Locale.ENGLISH));
		}
		return jsonkeys;
	}

	public static String getKeyString(JsonKey key) {
		return jsonkeys.get(key.ordinal());
	}

	/**
	 * 判断一个key是不是LnkgCustomConfigItem已知的,没有包含的就不是,包含的可能是,
	 * 要入参为需要判断的key
	 *
	 * @param key the key
	 * @return true, if is unknown key
	 */
	public static boolean isUnknownKey(String key) {
		// A key is unknown only when it is in neither list; for example, "unit" is known through
		// UNIT, while any other key depends on LnkgCustomManifest.isCompatibilityKey.
		return !jsonkeys.contains(key) && !LnkgCustomManifest.isCompatibilityKey(key);
	}

	/**
	 * Stops at the first unknown key and returns true. A null object or a null key set gives
	 * false.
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

	/**
	 * 关联的union配置名
	 */
	public String union_config;
	/**
	 * 拓展类型,
	 */
	public ArrayList<Integer> exttype;
	/**
	 * 额外类型<br>
	 * 默认参数可以选多个输入<br>
	 * SwitchBtn型配置有效
	 */
	public ArrayList<Integer> extra_type;
	/**
	 * 设备类型筛选条件<br>
	 * 公共配置有效
	 */
	public int select_type;
	/**
	 * 自定义图标<br>
	 * 单个选择型配置有效
	 */
	public String icon;
	/**
	 * 起始端描述文字<br>
	 * 开关型、选择型配置时才有效，其他型暂时不用
	 */
	public String start_desc;
	/**
	 * 结束端描述文字<br>
	 * 开关型、选择型配置时才有效，其他型暂时不用
	 */
	public String end_desc;
	/**
	 * 末端，比如20度、20S、30%摸、颜色<br>
	 * Edit型配置有效
	 */
	public ArrayList<String> sect_desc;
	/**
	 * 各个末端点对应的值
	 */
	public ArrayList<Integer> sect_node;
	/**
	 * 水平范围<br>
	 * 水平颜色选择器控件的xy范围, 采用百分比方式
	 */
	public ArrayList<Integer> horizon_range;
	/**
	 * 垂直范围<br>
	 * 垂直颜色选择器控件的xy范围, 采用百分比方式
	 */
	public ArrayList<Integer> vertical_range;
	/**
	 * SwitchBtn->value_desc -> CheckBox的title
	 *
	 **/
	public ArrayList<String> value_desc;
	/**
	 * 设备配置对应的位值,一个bit对应一个配置类型<br>
	 * 当前用于:区分设备配置类型,是私有还是公共,或者不需要用的<br>
	 * 公共配置有效
	 */
	public Integer support_bit;

	/**
	 * Returns false for null JSON. The ui_type entry is read with getInteger, and a missing entry
	 * gives false.
	 */
	public static boolean supportUiType(JSONObject json) {
		if (null == json) {
			return false;
		}
		final Integer ui_type = json
				.getInteger(getKeyString(JsonKey.UI_TYPE));
		// A ui_type that is present must also pass ViewType.checkLnkgeCustomUiID. getInteger reads
		// the entry as an Integer.
		return null != ui_type && ViewType.checkLnkgeCustomUiID(ui_type);
	}

	/**
	 * Always reports complete. serialize = false keeps this getter out of fastjson output, so no
	 * "complete" field is written.
	 */
	@Override
	@JSONField(serialize = false)
	public boolean isComplete() {
		return true;
	}

	/**
	 * Delegates unchanged to LnkgConfigItem.
	 */
	@Override
	public boolean sameConfig(String name) {
		return super.sameConfig(name);
	}

	@Override
	public boolean rangeValid() {
		return super.rangeValid();
	}
}
