/*
 * Holds the Wi-Fi SSID (as text and as raw bytes) and the password for provisioning in one shared
 * instance, and turns the SSID into tagged byte arrays for SmartConfigSsidInfo. Tag 0 marks ASCII
 * or default-charset bytes, and tag i+1 marks encoding with SF_SUPPORT_CHARSET[i]. The getters
 * replace null fields with fallbacks, so callers never receive null.
 */
package com.galmevo.airplug.smartconfig;

import android.support.annotation.NonNull;

import com.ixnezo.clib.SmartConfigSsidInfo;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SystemInfo;
import com.ixnezo.utils.WifiConnect;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public final class SmartConfigDataBundle {
	public final static String SF_AP_SSID = "IXNEZO_TEST";
	public final static String SF_AP_PWD = "12345678";

	/**
	 * Order matters because index i is sent as tag i+1, so GBK is tag 1 and BIG5 is tag 2; a new
	 * charset appended here gets the next tag.
	 */
	public final static String[] SF_SUPPORT_CHARSET = {"GBK", "BIG5"};
	private final static String SF_UNKNOWN_SSID = "<unknown ssid>";

	/**
	 * Created on the first getInstance call and shared by every caller after that.
	 */
	private static SmartConfigDataBundle sInstance = null;

	private byte[] mSsidRaw;
	private String mSsid;
	private String mPassword;

	private SmartConfigDataBundle() {
		mSsid = "";
		mPassword = "";
	}

	public static SmartConfigDataBundle getInstance() {
		if (sInstance == null) {
			sInstance = new SmartConfigDataBundle();
		}
		return sInstance;
	}

	/**
	 * Returns null when the runtime lacks the charset, and buildSsidInfo then skips that charset.
	 */
	private static byte[] getStringEncode(@NonNull String string, @NonNull String encode) {
		byte[] result = null;
		try {
			result = string.getBytes(encode);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static boolean isUnknownSsid(String testSsid) {
		return SF_UNKNOWN_SSID.equals(testSsid);
	}

	/**
	 * Tries three ways in turn. An all-ASCII name gives one entry, tag 0, with default-charset
	 * bytes. If WifiConnect.encodeByCharset accepts connect's raw bytes for a charset, the result
	 * is that tag with the raw bytes unchanged. Otherwise the text is re-encoded in each available
	 * charset, one entry per charset (tags 1 and 2 when both exist). If neither charset exists, it
	 * falls back to tag 0.
	 */
	public SmartConfigSsidInfo[] buildSsidInfo(@NonNull WifiConnect connect) {
		byte[] rawSsid = connect.getRawSsid();
		String ssid = getSsid();
		Log.SmartConfig.d("build ssid info " + mSsid);

		if (MyUtils.isAllAsciiString(ssid)) {
			return (new SmartConfigSsidInfo[] {
				new SmartConfigSsidInfo((byte) 0, ssid.getBytes())
			});
		}

		for (int i = 0; i < SF_SUPPORT_CHARSET.length; ++i) {
			if (WifiConnect.encodeByCharset(rawSsid, ssid, SF_SUPPORT_CHARSET[i])) {
				return (new SmartConfigSsidInfo[] {
					new SmartConfigSsidInfo((byte) (i + 1), rawSsid)
				});
			}
		}

		List<SmartConfigSsidInfo> list = new ArrayList<>(SF_SUPPORT_CHARSET.length);
		for (int i = 0; i < SF_SUPPORT_CHARSET.length; ++i) {
			byte[] data = getStringEncode(ssid, SF_SUPPORT_CHARSET[i]);
			if (data != null) {
				list.add(new SmartConfigSsidInfo((byte) (i + 1), data));
			}
		}

		if (list.size() != 0) {
			SmartConfigSsidInfo[] results = new SmartConfigSsidInfo[list.size()];
			for (int i = 0; i < list.size(); ++i) {
				results[i] = list.get(i);
			}
			return results;
		}
		return (new SmartConfigSsidInfo[] {
			new SmartConfigSsidInfo((byte) 0, ssid.getBytes())
		});
	}

	public String getPassword() {
		// A null password is returned as the empty string.
		return mPassword == null ? "" : mPassword;
	}

	public String getSsid() {
		String ssid = mSsid == null ? SystemInfo.getInstance().wifiSSID : mSsid;
		return (mSsid == null ? "" : ssid);
	}

	public byte[] getSsidRaw() {
		// With no raw bytes set, this falls back to the default-charset bytes of getSsid.
		return mSsidRaw == null ? getSsid().getBytes() : mSsidRaw;
	}

	/**
	 * Runs the first two tests of buildSsidInfo, but on getSsidRaw instead of the connection's
	 * bytes. It returns true only when the name is non-ASCII and no supported charset matches.
	 */
	public boolean isUnknownEncodingSsid() {
		byte[] rawSsid = getSsidRaw();
		String ssid = getSsid();
		if (MyUtils.isAllAsciiString(ssid)) {
			return false;
		}

		for (int i = 0; i < SF_SUPPORT_CHARSET.length; ++i) {
			if (WifiConnect.encodeByCharset(rawSsid, ssid, SF_SUPPORT_CHARSET[i])) {
				return false;
			}
		}
		return true;
	}

	public void setPassword(String pwd) {
		mPassword = pwd;
	}

	public void setSsid(String ssid) {
		mSsid = ssid;
	}

	public void setSsidRaw(byte[] rawSsid) {
		mSsidRaw = rawSsid;
	}
}
