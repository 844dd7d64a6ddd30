/*
 * Turns music text that may be empty into display text, using the localized unknown string when
 * nothing is given.
 */
package com.galmevo.music.utils;

import android.text.TextUtils;

import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;

public class PadMusicUtil {
	public static String getMusicDescFormat(String str) {
		String ret = str;
		// TextUtils.isEmpty treats null and the empty string alike, so both give the placeholder.
		if (TextUtils.isEmpty(str)) {
			ret = CLibApplication.getAppContext().getString(
					R.string.music_unkonwn);
		}
		return ret;
	}

	/**
	 * 作者 和 专辑同时显示的时候
	 * 
	 * 可能是空的
	 */
	public static String getArtistAndAlbum(String artist, String album) {
		String ret = "";

		if (TextUtils.isEmpty(artist) && TextUtils.isEmpty(album)) {
			ret = CLibApplication.getAppContext().getString(
					R.string.music_unkonwn);
		} else if (!TextUtils.isEmpty(artist) && TextUtils.isEmpty(album)) {
			ret = artist;
		} else if (TextUtils.isEmpty(artist) && !TextUtils.isEmpty(album)) {
			ret = album;
		} else {
			// When both are present, artist A and album B give "A - B"; a single value is returned
			// without the separator.
			ret = artist + " - " + album;
		}
		return ret;
	}
}
