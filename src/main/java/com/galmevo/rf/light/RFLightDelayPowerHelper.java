/*
 * Keeps per-target delayed on/off durations in a private SharedPreferences file and checks whether
 * RF light devices support that delay. Keys combine the target type, the serial number found from
 * a device handle, and an id. Reads return 8 when no value is stored. The support checks are
 * static: each looks up the device and reads is_support_delay from its RFLightState private data.
 * The lazily created singleton opens the preferences file once, from the application context.
 */
package com.galmevo.rf.light;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFLightState;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.galmevo.airplug.CLibApplication;

import java.util.Iterator;
import java.util.List;

public class RFLightDelayPowerHelper {

	/**
	 * The ordinal of each constant goes into the stored key, so reordering these constants changes
	 * the keys and hides values saved earlier.
	 */
	public enum TYPE {
		DEVICE, GROUP, REMOTER
	}
	
	private static final String PREF_NAME = "rf_light_delay";
	//默认的延时开/关时长
	private static final byte DF_DELAY_VALUE = 8;

	private static RFLightDelayPowerHelper instance;
	private SharedPreferences mSharedPreferences;

	//获取单例
	public static RFLightDelayPowerHelper getInstance() {
		// Created on first use without synchronization.
		if (instance == null) {
			instance = new RFLightDelayPowerHelper();
		}
		return instance;
	}

	public RFLightDelayPowerHelper() {
		this.mSharedPreferences = CLibApplication.getAppContext()
				.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	//生成一个key
	private String buildKey(TYPE type, int handle, int id) {
		// For example, GROUP (ordinal 1) with serial 123 and id 5 gives "type1_123_5".
		return "type" + type.ordinal() + "_" + UserManager.sharedUserManager().findSnByHandle(handle) + "_" + id;
	}

	//判断某个设备是否支持延时开/关, 通过句柄
	public static boolean isSupportDelay(int handle) {
		Obj obj = UserManager.sharedUserManager().findObjectByHandle(handle);
		// A missing object, or one that is not a Slave, counts as unsupported.
		if (obj == null || !(obj instanceof Slave)) {
			return false;
		}
		return isSupportDelay((Slave) obj);
	}

	//判断某个设备是否支持延时开/关, 通过sn
	public static boolean isSupportDelay(long sn) {
		Obj obj = UserManager.sharedUserManager().findObjBySn(sn);
		if (obj == null || !(obj instanceof Slave)) {
			return false;
		}
		return isSupportDelay((Slave) obj);
	}

	//判断某个设备是否支持延时开/关
	public static boolean isSupportDelay(Slave slave) {
		boolean isSupportDelay = false;
		// Any null link in this chain, or private data of another type, leaves the result false.
		if (slave.rfdev != null && slave.rfdev.dev_priv_data != null && slave.rfdev.dev_priv_data instanceof RFLightState) {
			RFLightState state = (RFLightState) slave.rfdev.dev_priv_data;
			Log.Activity.d("DEBUG sn = " + slave.sn + ", is_support_delay = " + state.is_support_delay);
			isSupportDelay = state.is_support_delay;
		}
		return isSupportDelay;
	}

	//判断一组设备是否都支持延时开/关, 通过sn
	public static boolean isSupportDelay(List<Long> sns) {
		// A null list gives false, while an empty list gives true because the loop never runs.
		if (sns != null) {
			Iterator<Long> iterator = sns.iterator();
			while (iterator.hasNext()) {
				if (!isSupportDelay(iterator.next().longValue())) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	//判断一组设备是否都支持延时开/关, 通过句柄
	public static boolean isSupportDelay(int[] handles) {
		boolean isSupportDelay = false;
		if (handles != null) {
			// Starts true so an empty array gives true; a null array stays false.
			isSupportDelay = true;
			for (int handle : handles) {
				if (!isSupportDelay(handle)) {
					isSupportDelay = false;
					break;
				}
			}
		}
		return isSupportDelay;
	}

	//判断一组设备是否都支持延时开/关, 通过sn
	public static boolean isSupportDelay(long[] sns) {
		boolean isSupportDelay = false;
		if (sns != null) {
			isSupportDelay = true;
			for (long sn : sns) {
				if (!isSupportDelay(sn)) {
					isSupportDelay = false;
					break;
				}
			}
		}
		return isSupportDelay;
	}

	//获取延时开/关时长
	public byte getDelayValue(TYPE type, int handle, int id) {
		String key = buildKey(type, handle, id);

		Log.Activity.d("DEBUG key = " + key + ", handle = " + handle + ", id = " + id);

		// The stored int is narrowed to a byte, so 200 would come back as -56.
		return (byte) getDelayValue(key);
	}

	//获取延时开/关时长
	public int getDelayValue(String key) {
		// The default of 8 is returned when nothing has been saved under the key.
		return mSharedPreferences.getInt(key, DF_DELAY_VALUE);
	}

	//删除延时开/关记录
	public void removeDelayKey(TYPE type, int handle, int id) {
		String key = buildKey(type, handle, id);

		Log.Activity.d("DEBUG key = " + key + ", handle = " + handle + ", id = " + id);

		removeDelayKey(key);
	}

	//删除延时开/关记录
	public void removeDelayKey(String key) {
		// apply() updates the in-memory values at once and writes to disk in the background.
		mSharedPreferences.edit().remove(key).apply();
	}
	
	/**
	 * 保存延时开/关时长
	 * @param type 类型，设备、组或遥控器
	 * @param handle 句柄，用于查找sn生成key
	 * @param id 与类型、sn一起生成key的id
	 * @param value 延时开/关时长
	 */
	public void setDelayValue(TYPE type, int handle, int id, int value) {
		String key = buildKey(type, handle, id);

		Log.Activity.d("DEBUG key = " + key + ", handle = " + handle + ", id = " + id + ", value = " + value);

		setDelayValue(key, value);
	}

	//保存延时开/关时长
	public void setDelayValue(String key, int value) {
		mSharedPreferences.edit().putInt(key, value).apply();
	}

}
