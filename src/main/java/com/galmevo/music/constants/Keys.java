package com.galmevo.music.constants;

/**
 * Key names only. The offset keys hold positions relative to the first visible row, not absolute
 * list indices.
 */
public interface Keys {
    //音乐播放列表的索引
    public static final String PLAYLIST_POSITION = "playlist_position";

    //音乐自身的索引
    public static final String LOCAL_MUSIC_POSITION = "local_music_position";

    //音乐播放列表索引偏移量 -- 相对当前显示在list view 第一位的 索引
    public static final String PLAYLIST_OFFSET = "playlist_offset";

    //音乐自身索引偏移量 -- 相对当前显示在list view 第一位的 索引
    public static final String LOCAL_MUSIC_OFFSET = "local_music_offset";
    //ViewPager的下标记录
    public static final String VIEW_PAGER_INDEX = "view_pager_index";
}
