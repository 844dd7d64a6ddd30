/*
 * Pairs one music item with a selection flag and gives its name and singer for display.
 */
package com.galmevo.music.ui.module;

import com.ixnezo.clib.PadMusicItem;
import com.galmevo.music.utils.PadMusicUtil;

public class SongItem {
	public PadMusicItem mMusicItem;
	public boolean isSelect;
	
	public String getSongName() {
		// The unknown placeholder is used only when no item is set; an item whose name or singer
		// is empty is returned as is.
		String name = PadMusicUtil.getMusicDescFormat("");
		if (mMusicItem != null) {
			name = mMusicItem.name;
		}
		return name;
	}
	
	public String getSongSinger() {
		String singer = PadMusicUtil.getMusicDescFormat("");
		if (mMusicItem != null) {
			singer = mMusicItem.singer;
		}
		return singer;
	}
}
