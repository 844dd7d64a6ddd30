/*
 * Stores and reads single values in one private preferences file named config, opened lazily
 * through the application context by whichever method runs first. save picks a typed setter from
 * the runtime type of the value and take picks the matching getter from the type of the default,
 * so a key should be read with a default of the kind it was written with.
 */
package com.galmevo.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.galmevo.airplug.CLibApplication;

import java.nio.charset.Charset;

public final class ConfigUtils {
	private static final String CONFIG_FILE_NAME = "config";
	private static SharedPreferences mPreferences = null;
	private static SharedPreferences.Editor mEditor = null;
	/**
	 * ISO-8859-1 maps each of the 256 byte values to one character and back, so byte arrays
	 * survive storage as a string.
	 */
	private static final Charset DEF_BYTE_ARRAY = Charset.forName("ISO-8859-1");

	private ConfigUtils() {}

	public static boolean clearAll() {
		init(CLibApplication.getAppContext());
		// commit writes synchronously and reports whether the write succeeded.
		return mPreferences.edit().clear().commit();
	}

	private static void init(Context context) {
		if(mPreferences == null) {
			mPreferences = context.getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE);
		}
	}

	public static <T> boolean save(String key, T val) {
		init(CLibApplication.getAppContext());
		mEditor = mPreferences.edit();
		// A null value or an unlisted type writes nothing, yet commit still runs and its result is
		// returned.
		if(val instanceof String) {
			mEditor.putString(key, String.valueOf(val));
		} else if(val instanceof Integer) {
			mEditor.putInt(key, (Integer) val);
		} else if(val instanceof Long) {
			mEditor.putLong(key, (Long) val);
		} else if(val instanceof Boolean) {
			mEditor.putBoolean(key, (Boolean) val);
		} else if(val instanceof Float) {
			mEditor.putFloat(key, (Float) val);
		} else if(val instanceof Double) {
			// Doubles are narrowed to float and so come back with float precision.
			mEditor.putFloat(key, ((Double) val).floatValue());
		} else if(val instanceof byte[]) {
			String dog = new String((byte[])val, DEF_BYTE_ARRAY);
			mEditor.putString(key, dog);
		}
		return mEditor.commit();
	}

	@SuppressWarnings("unchecked")
	public static <T> T take(String key, T defVal) {
		init(CLibApplication.getAppContext());
		T val = defVal;
		// A null default matches no branch and is returned unchanged.
		if(defVal instanceof  String) {
			val = (T) mPreferences.getString(key, (String) defVal);
		} else if(defVal instanceof Integer) {
			val = (T) Integer.valueOf(mPreferences.getInt(key, (Integer) defVal));
		} else if(defVal instanceof Long) {
			val = (T) Long.valueOf(mPreferences.getLong(key, (Long) defVal));
		} else if(defVal instanceof Boolean) {
			val = (T) Boolean.valueOf(mPreferences.getBoolean(key, (Boolean)defVal));
		} else if(defVal instanceof Float) {
			val = (T) Float.valueOf(mPreferences.getFloat(key, (Float) defVal));
		}  else if(defVal instanceof Double) {
			val = (T) Double.valueOf(mPreferences.getFloat(key, ((Double) defVal).floatValue()));
		} else if(defVal instanceof byte []) {
			String dog = mPreferences.getString(key, "");
			// A missing or empty string keeps the default, so a stored empty array also reads back
			// as the default.
			if(!TextUtils.isEmpty(dog)) {
				val = (T) dog.getBytes(DEF_BYTE_ARRAY);
			}
		}
		return val;
	}
}
