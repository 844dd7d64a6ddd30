/*
 * Bundle key names passed between the music screens. The album keys have the same values as the
 * literal strings MusicAddAblumActivity reads and writes, such as "album_name", "album_action" and
 * "album_group_id", so the constants and the literals can be mixed.
 */
package com.galmevo.music.constants;

public interface Extras {
    public static final String EXTRA = "extra";
    public static final String MUSIC = "music";
    public static final String EXTRA_NOTIFICATION = "music.notification";
    public static final String EXTRA_PLAY_PAUSE = "play_pause";
    public static final String EXTRA_NEXT = "next";
    public static final String MUSIC_LIST_TYPE = "music_list_type";
    //搜索音乐关键字
    public static final String EXTRA_SELECT_STRING = "select_string";
    //搜索音乐类型
    public static final String EXTRA_SELECT_TYPE = "select_type";
    //搜索歌手名
    public static final String EXTRA_SINGER_NAME = "singer_name";
    //专辑意图
    public static final String EXTRA_ABLUM_ACTION = "album_action";
    /**
     * EXTRA_ABLUM_EDIT and EXTRA_ABLUM_ADD are values stored under the EXTRA_ABLUM_ACTION key, not
     * keys themselves. MusicAddSongsActivity falls back to EXTRA_ABLUM_ADD when no action is
     * passed.
     */
    public static final String EXTRA_ABLUM_EDIT = "album_edit";
    public static final String EXTRA_ABLUM_ADD = "album_add";
    public static final String EXTRA_ABLUM_NAME = "album_name";
    /**
     * Its value "new_album_name" differs from EXTRA_ABLUM_NAME ("album_name"), so a value stored
     * under one is not found under the other.
     */
    public static final String ADD_ABLUM_NAME="new_album_name";
    //专辑ID
    public static final String EXTRA_ABLUM_GROUP_ID = "album_group_id";
    //专辑歌曲id
    public static final String EXTRA_ABLUM_GROUP_SONG_IDS = "album_group_song_ids";
    public static final String TING_UID = "ting_uid";

}
