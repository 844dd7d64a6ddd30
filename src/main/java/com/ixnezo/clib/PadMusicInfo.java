/*
 * Plain record of a music player's state: what is being played and in which mode, the playback
 * status and times, the current track details, and the known tracks and groups. It also looks up
 * one group's track ids.
 */
package com.ixnezo.clib;

public class PadMusicInfo
{
	public static final byte PADMUSIC_OBJ_MUSIC = 1;
	public static final byte PADMUSIC_OBJ_GROUP = 2;
	public static final byte PADMUSIC_OBJ_SINGER_IN_GROUP = 3;
	public static final byte PADMUSIC_OBJ_ALBUM_IN_GROUP = 4;
	/**
	 * play_obj takes one of the PADMUSIC_OBJ_ values above, and play_mode and play_stat take
	 * values from the MODE and STAT sets below.
	 */
	public byte play_obj;
	public static final byte PADMUSIC_MODE_ONCE = 0x01; //单曲播放
	public static final byte PADMUSIC_MODE_LOOP = 0x02;	//单曲循环
	public static final byte PADMUSIC_MODE_LIST = 0x03;	//列表播放
	public static final byte PADMUSIC_MODE_LIST_LOOP = 0x04;//列表循环
	public static final byte PADMUSIC_MODE_RANDOM = 0x05;//随机播放
	public static final byte PADMUSIC_MODE_MAX = 0x06;	//无效模式
	public byte play_mode;

	public static final byte PADMUSIC_STAT_PLAYING = 0x01; //正在播放
	public static final byte PADMUSIC_STAT_PAUSE = 0x02;	//暂停
	public static final byte PADMUSIC_STAT_STOP = 0x03;	//停止
	public byte play_stat;
	public int played_time;
	public int play_total_time;
	
	public String current_play_album;
	public String current_play_music;
	public String current_play_singer;
	public int current_play_group_id;
	public int current_play_music_id;
	public int play_stat_update_time;
	public PadMusicItem []music_list;
	public PadGroupItem []play_group_list;

	/**
	 * Returns the music_id_array reference of the first group whose id matches. Yields null when
	 * play_group_list is null or no group matches, so callers must check the result.
	 */
	public int [] getCurGroupMusicIds(int group_id) {
		int ret[] = null;
		if (null != play_group_list) {
			for (PadGroupItem item: play_group_list) {
				if (item.id==group_id) {
					ret = item.music_id_array;
					break;
				}
			}
		}
		return ret;
	}

	public boolean isPlaying() {
		return play_stat == PADMUSIC_STAT_PLAYING;
	}
}
