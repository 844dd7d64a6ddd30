/*
 * A serializable music group: its id, its name and the ids of its tracks.
 */
package com.galmevo.decouple.lnkg.data;

import com.galmevo.wukit.tools.system.SysUtils;

import java.io.Serializable;

public class LnkgMusicGroup implements Serializable {

	// 默认所有的音乐组ID
	public static final int DEFAULT_MUSIC_GROUP_ID = 0x01;

	// 音乐组ID
	public int mId;
	// 音乐组名称
	public String mName;
	// 音乐ID列表
	public int[] mMusicIds;

	public boolean isEmpty() {
		// The default group never counts as empty, even when it has no track ids.
		if (mId == DEFAULT_MUSIC_GROUP_ID) {
			return false;
		}
		return SysUtils.Arrays.isEmpty(mMusicIds);
	}

}
