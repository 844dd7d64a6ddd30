/*
 * Tracks the device's network type and screen state from system broadcasts and stores both in the
 * shared SystemInfo singleton. onReceive handles connectivity and hotspot broadcasts by calling
 * getCurrentNetType, which maps the active network to a code (1 for Wi-Fi, 2/3/4 for grouped
 * mobile subtypes, 5 when the hotspot is on, -1 for none). It then posts that code to the
 * registered Handler as a NETWORK_STATE_HANDLE_MSG message. Callers attach and detach that Handler
 * with setCallback and resetCallback; with no Handler set, only SystemInfo is updated.
 */
package com.galmevo.airplug;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixnezo.utils.Log;
import com.ixnezo.utils.SystemInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class SystemInfoBroadcast extends BroadcastReceiver {
	private static String TAG = "SystemInfoBroadcast";
	private static final String WIFI_AP_STATE_CHANGED = "android.net.wifi.WIFI_AP_STATE_CHANGED"; // wifi热点状态改变action
	/**
	 * Receives state messages only while non-null; onReceive checks it before either send, so no
	 * messages are posted before setCallback or after resetCallback.
	 */
	private Handler callbackHandler;
	public static final String NETWORK_STATE_KEY = "net_state";
	public static final int NETWORK_STATE_HANDLE_MSG = 0x00010001;
	/**
	 * SSID most recently reported to the handler as Wi-Fi, compared in onReceive to detect a
	 * switch between Wi-Fi networks whose net state stays 1.
	 */
	private String old_ssid;

	/**
	 * Wraps the code in a Bundle under NETWORK_STATE_KEY so the handler reads it from the message
	 * data rather than from arg fields.
	 */
	private void sendStateMsgToHandler(int new_state) {
		
		Bundle data = new Bundle();
		data.putInt(NETWORK_STATE_KEY, new_state);
		Message m = callbackHandler.obtainMessage();
		m.what = NETWORK_STATE_HANDLE_MSG;
		m.setData(data);
		callbackHandler.sendMessage(m);
	}

	/**
	 * Returns -1 when there is no active network or its type is neither Wi-Fi nor mobile; the
	 * hotspot check runs last and overrides any of these.
	 */
	public int getCurrentNetType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		int new_state = -1;
		if (info != null) {
			SystemInfo si_instance = SystemInfo.getInstance();
			// Cleared first so that any non-Wi-Fi result leaves SystemInfo with no SSID.
			si_instance.wifiSSID = null;
			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				
				new_state = 1;
				si_instance.wifiSSID = info.getExtraInfo();
			} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
				// Forgetting the SSID on mobile makes the next Wi-Fi connection count as a switch,
				// even to the same network.
				old_ssid = null;
				// 按移动网络子类型归类
				switch (info.getSubtype()) {
				case 3: // UMTS
				case 4: // CDMA
				case 5: // EVDO_0
				case 6: // EVDO_A
				case 8: // HSDPA
				case 9: // HSUPA
				case 10: // HSPA
				case 12: // EVDO_B
				case 15: // HSPAP
					new_state = 3;
					break;
				case 13: // LTE
				case 14: // EHRPD
					new_state = 4;
					break;
				default:
					new_state = 2;
					break;
				}
			}
		}
		
		// Example: mobile LTE (13) first gives 4, but an enabled hotspot replaces it with 5.
		if(isWifiApOpen(context)){
			Log.Activity.i("current network state is hotpot.");
			new_state = 5;
		}
		return new_state;
	}
	
	/**
	 * Reads the hotspot state through reflection on WifiManager's getWifiApState and
	 * WIFI_AP_STATE_ENABLED; any failure, such as a missing member, is caught and the result stays
	 * false.
	 */
	public boolean isWifiApOpen(Context context) {  
		boolean hasOpen = false;
		try {  
		    WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);  
		    Method method = manager.getClass().getDeclaredMethod("getWifiApState");  
		    int state = (Integer) method.invoke(manager);  
		    Field field = manager.getClass().getDeclaredField("WIFI_AP_STATE_ENABLED");  
		    int value = (Integer) field.get(manager);  
		    if (state == value) {  
		        hasOpen = true;  
		    } else {  
		    	hasOpen = false;  
		    }  

		} catch (Exception e) {  
			e.printStackTrace();
		}
		return hasOpen;
	} 
	

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		SystemInfo instance = SystemInfo.getInstance();
		boolean IsNetWork_Changed = false;
		
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action) || WIFI_AP_STATE_CHANGED.equals(action)) {
			int new_state = getCurrentNetType(context);
			// Compared before netState is overwritten, so the change flag reflects the previous
			// stored value.
			if (instance.netState != new_state) {
				IsNetWork_Changed = true;
			}
			instance.netState = new_state;
			
			if (callbackHandler != null) {
				// Same-state Wi-Fi with a new or unknown SSID sends two messages in order: -1,
				// then 1. old_ssid is updated whenever Wi-Fi is reported to the handler.
				if (!IsNetWork_Changed && new_state == 1) {
					// 判断是否为WIFI网络切换
					if (instance.wifiSSID == null || old_ssid == null
							|| !instance.wifiSSID.equals(old_ssid)) {
						// 先发送网络由旧WIFI到 未知的状态,方便服务关闭掉旧连接
						sendStateMsgToHandler(-1);
						IsNetWork_Changed = true;
						old_ssid = instance.wifiSSID;
					}
				}
				if (IsNetWork_Changed) {
					// 如果网络发生了变化, 通知CLIB
					sendStateMsgToHandler(new_state);
					if (new_state == 1) {
						old_ssid = instance.wifiSSID;
					}
				}
			}
		}
		// Screen events are checked independently of network actions and map on to 1, 2 and 3 in
		// SystemInfo.screen_state.
		if (Intent.ACTION_SCREEN_ON.equals(action)) {
			instance.screen_state = 1;
		} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
			instance.screen_state = 2;
		} else if (Intent.ACTION_USER_PRESENT.equals(action)) {
			instance.screen_state = 3;
		}
	}

	public void resetCallback() {
		callbackHandler = null;
	}

	public void setCallback(Handler h) {
		callbackHandler = h;
	}
}
