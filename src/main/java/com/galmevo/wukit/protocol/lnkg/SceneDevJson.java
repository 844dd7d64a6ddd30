/*
 * A JSON object that a device fills in to describe its linkage settings. It holds an optional
 * "device" name, an "sn" array and a "configs" array. setSn writes either a plain serial array or
 * a master/slave object, and both forms are stored under the same "sn" key. Each config is a small
 * object built by buildConfig, pairing a config_name (usually one of the ACTION_ constants) with a
 * set_value. Calling a setter again replaces what the earlier call wrote under that key.
 */
package com.galmevo.wukit.protocol.lnkg;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.Arrays;

/**
 * 作用于所有的联动模块，为各种智能设备提供一个统一的获取场景设置内容的的json对象
 */
public class SceneDevJson extends JSONObject{
	
	/**
	 * 设备名称
	 */
	private static final String KEY_DEVICE = "device";
	
	/**
	 * 设备sn码
	 */
	private static final String KEY_SN = "sn";
	
	/**
	 * 设备联动内容
	 */
	private static final String KEY_CONFIGS = "configs";
	
	/**
	 * 联动配置的配置名称
	 */
	private static final String KEY_CONFIG_NAME= "config_name";
	/**
	 * 联动配置的设置值
	 */
	private static final String KEY_SET_VALUE = "set_value";

	/**
	 * 主设备sn
	 */
	private static final String KEY_MASTER_SN = "master_sn";
	/**
	 * 从设备sn
	 */
	private static final String KEY_SLAVE_SN = "slave_sn";
	
	/***************************WIFI风机盘管**************************/
	/**
	 * WIFI风机盘管，联动设置，模式
	 */
	public static final String ACTION_MODE = "mode";
	/**
	 * WIFI风机盘管，联动设置，设定温度
	 */
	public static final String ACTION_TEMP = "temp";
	/**
	 * WIFI风机盘管，联动设置，风机风速
	 */
	public static final String ACTION_WIND_FAN = "fan";
	/**
	 * WIFI风机盘管，联动设置，风机方向
	 */
	public static final String ACTION_WIND_DIR = "direction";
	/**
	 * WIFI风机盘管，联动设置，自动模式
	 */
	public static final String ACTION_AUTO_MODE = "auto_mode";
	/**
	 * 所有设备共用，联动设置，自定义联动设置量
	 */
	public static final String ACTION_CUSTOM_KEY = "custom_key";
	/**************************WIFI RGB灯*****************************/
	/**
	 * wifi rgb 灯，联动设置，模式
	 */
	public static final String ACTION_RGB_MODE = "rgb_mode";
	/**
	 * wifi rgb 灯亮度
	 */
	public static final String ACTION_RGB_L = "rgb_l";
	/**
	 * wifi 白色灯模式联动设置，亮度值
	 */
	public static final String ACTION_WC_L = "wc_l";
	/**
	 * wifi 白色灯模式联动设置，模式值
	 */
	public static final String ACTION_WC_MODE = "wc_mode";
	/**
	 * wifi rgb 场景模式联动设置场景选择
	 */
	public static final String ACTION_SCENE = "scene";
	/**
	 * wifi rgb 渐变模式速度
	 */
	public static final String ACTION_FLASH_SPEED = "flash_speed";
	/**
	 * wifi rgb 渐变模式方案播放模式
	 */
	public static final String ACTION_PLAY = "play";
	/**
	 * wifi rgb 音乐律动圈层
	 */
	public static final String ACTION_LAYER = "layer";
	
	/**
	 * wifi rgb 音乐律动亮度
	 */
	public static final String ACTION_BRIGHTLESS = "brightless";
	
	/**
	 * wifi rgb 灯光效果，联动亮度
	 */
	public static final String ACTION_BRIGHT_RGB= "bright_rgb";
	

	/**
	 * 百分比调节
	 */
	public static final String ACTION_PERCENT = "percent";

	/**
	 * Action names with no per-device note. They are passed to buildConfig like the constants
	 * above.
	 */
	public static final String ACTION_BELT_MODE = "belt_mode";
	public static final String ACTION_GARRISON  = "garrison";
	public static final String ACTION_CHOOSE    = "choose";
	public static final String ACTION_ONOFF     = "onoff";

	
	public SceneDevJson() {
		super();
	}
	
	public void setDeviceName(String deviceName) {
		// An empty or null name leaves "device" unset rather than writing an empty value.
		if (!TextUtils.isEmpty(deviceName)) put(KEY_DEVICE, deviceName);
	}
	
	/**
	 * 设置联动设置的设备sn
	 */
	public void setSn(long sn) {
		// A single serial is still wrapped in an array, for example setSn(7) stores "sn":[7].
		JSONArray snArray = buildJsonArray(sn);
		put(KEY_SN, snArray);
	}
	
	/**
	 * 设置主设备和从设备的sn
	 * @param bindUserId 主设备sn
	 * @param sn 从设备sn
	 */
	public void setSn(long bindUserId, long sn) {
		// setSn(3, 7) stores "sn":[{"master_sn":3,"slave_sn":[7]}], so the slave serial stays an
		// array while the master is a bare number.
		JSONObject snObject = buildSlaveSnObject(bindUserId, sn);
		JSONArray snArray = buildJsonArray(snObject);
		put(KEY_SN, snArray);
	}
	
	/**
	 * With no arguments this stores an empty "configs" array, and the configs are kept in the
	 * order given.
	 */
	public void setConfigs(JSONObject... configArray) {
		JSONArray configs = buildJsonArray(configArray);
		put(KEY_CONFIGS, configs);
	}
	
	private JSONObject buildSlaveSnObject(long bindUserId, long sn) {
		JSONObject object = new JSONObject();
		object.put(KEY_MASTER_SN, bindUserId);
		
		JSONArray slaveArray = buildJsonArray(sn);
		object.put(KEY_SLAVE_SN, slaveArray);
		return object;
	}
	
	/**
	 * Copies each serial into a new array in argument order. An empty argument list gives an empty
	 * array.
	 */
	private JSONArray buildJsonArray(long... params) {
		JSONArray array = new JSONArray();
		for (int i = 0; i < params.length; i++) {
			array.add(params[i]);
		}
		return array;
	}
	
	private JSONArray buildJsonArray(JSONObject... params) {
		JSONArray array = new JSONArray();
		array.addAll(Arrays.asList(params));
		return array;
	}
	
	/**
	 * For example, buildConfig(ACTION_TEMP, 26) gives {"config_name":"temp","set_value":26}.
	 */
	public static JSONObject buildConfig(String actionName, int value) {
		JSONObject config = new JSONObject();
		config.put(KEY_CONFIG_NAME, actionName);
		config.put(KEY_SET_VALUE, value);
		return config;
	}
	
	public static JSONObject buildConfig(String actionName, int[] params) {
		JSONObject config = new JSONObject();
		config.put(KEY_CONFIG_NAME, actionName);
		// When SysUtils.Arrays.isEmpty reports params as empty, set_value is left out entirely and
		// only config_name is written.
		if (!SysUtils.Arrays.isEmpty(params)) {
			// Two or more values become a JSON array, for example {1,2} gives "set_value":[1,2]. A
			// single value such as {5} is stored as the bare number 5, the same as the int
			// overload.
			if (params.length > 1) {
				JSONArray array = new JSONArray();
				for (int i : params) {
					array.add(i);
				}
				config.put(KEY_SET_VALUE, array);
			} else {
				config.put(KEY_SET_VALUE, params[0]);
			}
		}
		return config;
	}
}
