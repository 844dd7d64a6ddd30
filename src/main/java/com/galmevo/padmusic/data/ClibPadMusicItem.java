/*
 * Song record with id, name, singer, album and total time, fields ordered for JNI by
 * memberSequence; singer and album getters never return null, while getName returns the raw field.
 */
package com.galmevo.padmusic.data;

import com.galmevo.wukit.tools.system.SysUtils;

public class ClibPadMusicItem implements Cloneable {
	public int mId;
	public String mName;
	public String mSinger;
	public String mAlbum;
	public int mTotalTime;

	public static String[] memberSequence() {
		return new String[]{"mId", "mName", "mSinger", "mAlbum", "mTotalTime"};
	}

	@Override
	protected ClibPadMusicItem clone() throws CloneNotSupportedException {
		return (ClibPadMusicItem) super.clone();
	}

	public int getId() {
		return mId;
	}

	public String getName() {
		return mName;
	}

	public String getSinger() {
		return SysUtils.Text.stringNotNull(mSinger);
	}

	public String getAlbum() {
		return SysUtils.Text.stringNotNull(mAlbum);
	}

	public int getTotalTime() {
		return mTotalTime;
	}
}
