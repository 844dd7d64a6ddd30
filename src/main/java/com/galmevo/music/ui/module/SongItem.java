package com.galmevo.music.ui.module;

import com.ixnezo.clib.PadMusicItem;
import com.galmevo.music.utils.PadMusicUtil;

public class SongItem {
	public PadMusicItem mMusicItem;
	public boolean isSelect;
	
	/**
	 * With no mMusicItem this returns the music_unkonwn text; otherwise it returns the raw field,
	 * even if empty. getSongSinger follows the same rule.
	 */
	public String getSongName() {
		String temp = PadMusicUtil.getMusicDescFormat("");
		if (mMusicItem != null) {
			temp = mMusicItem.name;
		}
		return temp;
	}
	
	public String getSongSinger() {
		String temp = PadMusicUtil.getMusicDescFormat("");
		if (mMusicItem != null) {
			temp = mMusicItem.singer;
		}
		return temp;
	}
}
