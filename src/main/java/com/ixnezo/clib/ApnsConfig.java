package com.ixnezo.clib;

import android.content.Context;
import java.util.Locale;

/**
 * The push registration of the phone on a device: need_push asks the device to push to token,
 * the phone's push id, in the language of the app.
 */
public class ApnsConfig {
	public static final byte ACTION_QUERY = 0;
	public static final byte ACTION_SET = 1;
	public byte action;
	public boolean need_push;
	public String token;
	public String language;
	public String app_name;

	public ApnsConfig() {
	}

	public ApnsConfig(Context context, boolean needPush, String token) {
		this.need_push = needPush;
		this.token = token;
		this.language = Locale.getDefault().getLanguage();
		this.app_name = context.getPackageName();
	}

	/** The registration the device holds, or null before it has answered a query. */
	public static ApnsConfig getApnsConfig(int handle) {
		return CLib.ClGetUserApnsConfig(handle);
	}

	/** The device does not push to this phone yet. */
	public boolean isNeedRegist() {
		return !need_push;
	}

	public int queryApnsConfig(int handle) {
		action = ACTION_QUERY;
		return CLib.ClUserApnsConfig(handle, this);
	}

	public int setApnsConfig(int handle) {
		action = ACTION_SET;
		return CLib.ClUserApnsConfig(handle, this);
	}

	@Override
	public String toString() {
		return "ApnsConfig{action=" + action + ", need_push=" + need_push + ", token=" + token
				+ ", language=" + language + ", app_name=" + app_name + "}";
	}
}
