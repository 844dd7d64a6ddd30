/*
 * Playback snapshot of the pad music device: status, mode, play object, volume, the ids of the
 * playing song and group, and their text fields, listed for JNI in memberSequence order. The byte
 * constants are the codes each field may hold. PadMusicInfo calls isPlaying to fill its appliance
 * data flag.
 */
package com.galmevo.padmusic.data;

import android.support.annotation.NonNull;

import com.galmevo.wukit.tools.system.SysUtils;

public class ClibPadMusicStat implements Cloneable {
	public static final int CHOOSE_TYPE_SONG = 1;
	public static final int CHOOSE_TYPE_GROUP = 2;

	public static final byte TYPE_STAT_NONE = 0;     // 无歌曲在播放
	public static final byte TYPE_STAT_PLAYING = 1;  // 播放中
	public static final byte TYPE_STAT_PAUSE = 2;    // 暂停
	public static final byte TYPE_STAT_STOP = 3;     // 停止

	public static final byte TYPE_MODE_ONCE = 1;       // 单曲播放
	public static final byte TYPE_MODE_LOOP = 2;       // 单曲循环
	public static final byte TYPE_MODE_LIST = 3;       // 列表播放
	public static final byte TYPE_MODE_LIST_LOOP = 4;  // 列表循环
	public static final byte TYPE_MODE_RANDOM = 5;     // 随机播放
	public static final byte TYPE_MODE_MAX = 6;     // 最大播放模式

	public static final byte TYPE_OBJ_MUSIC = 1;           // 整个设备的所有音乐
	public static final byte TYPE_OBJ_GROUP = 2;           // 某个分组的所有音乐
	public static final byte TYPE_OBJ_SINGER_IN_GROUP = 3; // 分组里,某个指定歌手的所有音乐
	public static final byte TYPE_OBJ_ALBUM_IN_GROUP = 4;  // 分组里,某张指定专辑的所有音乐

	/**
	 * Holds a TYPE_STAT_ code; isNone and isPlaying compare against it.
	 */
	public byte mPlayStat;

	/**
	 * Holds a TYPE_MODE_ code.
	 */
	public byte mPlayMode;

	/**
	 * Holds a TYPE_OBJ_ code; setPlayObj changes it in this object only.
	 */
	public byte mPlayObj;
	public byte mVolume;

	/* 正在播放的音乐ID */
	public int mPlayingMusicId;
	/* 正在播放的分组ID */
	public int mPlayingGroupId;

	public String mPlayingMusic;
	public String mPlayingSinger;
	public String mPlayingAlbum;

	public static String[] memberSequence() {
		return new String[]{"mPlayStat", "mPlayMode", "mPlayObj", "mVolume", "mPlayingMusicId", "mPlayingGroupId",
				"mPlayingMusic", "mPlayingSinger", "mPlayingAlbum"};
	}

	@Override
	protected ClibPadMusicStat clone() throws CloneNotSupportedException {
		// A field-by-field copy is enough here, since each field is a primitive or an immutable
		// String.
		return (ClibPadMusicStat) super.clone();
	}

	public byte getPlayMode() {
		return mPlayMode;
	}

	public byte getPlayObj() {
		return mPlayObj;
	}

	public byte getVolume() {
		return mVolume;
	}

	public int getPlayingMusicId() {
		return mPlayingMusicId;
	}

	public int getPlayingGroupId() {
		return mPlayingGroupId;
	}

	public @NonNull String getPlayingMusic() {
		return SysUtils.Text.stringNotNull(mPlayingMusic);
	}

	public @NonNull String getPlayingSinger() {
		return SysUtils.Text.stringNotNull(mPlayingSinger);
	}

	public @NonNull String getPlayingAlbum() {
		return SysUtils.Text.stringNotNull(mPlayingAlbum);
	}

	/**
	 * Only TYPE_STAT_NONE counts; PAUSE and STOP are neither none nor playing.
	 */
	public boolean isNone() {
		return mPlayStat == TYPE_STAT_NONE;
	}

	public boolean isPlaying() {
		return mPlayStat == TYPE_STAT_PLAYING;
	}

	/**
	 * Changes only this snapshot; nothing is sent to the device here.
	 */
	public void setPlayingGroupId(int playingGroupId) {
		this.mPlayingGroupId = playingGroupId;
	}

	public void setPlayObj(byte playObj) {
		this.mPlayObj = playObj;
	}
}
