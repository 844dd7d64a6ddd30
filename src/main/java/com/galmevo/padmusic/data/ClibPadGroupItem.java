/*
 * Group record whose field order for JNI copying is given by memberSequence. getName shows a
 * themed all-music label for group 1 instead of mName, and getMusicSize treats a null id array as
 * zero songs.
 */
package com.galmevo.padmusic.data;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.padmusic.R;
import com.galmevo.wukit.tools.system.SysUtils;

public class ClibPadGroupItem implements Cloneable {
	public static final short DEFAULT_GROUP_ID = 1;

	public int mId;
	public String mName;
	public int[] mMusicIds;

	public static String[] memberSequence() {
		return new String[]{"mId", "mName", "mMusicIds"};
	}

	@Override
	protected ClibPadGroupItem clone() throws CloneNotSupportedException {
		// Shallow copy: the clone shares the same mMusicIds array.
		return (ClibPadGroupItem) super.clone();
	}

	public int getId() {
		return mId;
	}

	public String getName() {
		if (mId == DEFAULT_GROUP_ID) {
			return ThemeManager.getString(R.string.pdmc_all_music);
		}
		return SysUtils.Text.stringNotNull(mName);
	}

	public int[] getMusicIds() {
		return mMusicIds;
	}

	public int getMusicSize() {
		return mMusicIds != null ? mMusicIds.length : 0;
	}
}
