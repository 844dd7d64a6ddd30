/*
 * Turns the device's music info into list rows for the music screens. Each raw PadMusicItem is
 * wrapped in a SongItem, and isSelect is set on the item whose name equals the track now playing.
 * getListByType either returns those songs or folds them into singer or album groups. The two
 * search methods filter an existing SongItem list by substring. Null info or a null music list
 * gives an empty list, never null.
 */
package com.galmevo.music.helper;

import com.ixnezo.clib.PadGroupItem;
import com.ixnezo.clib.PadMusicInfo;
import com.ixnezo.clib.PadMusicItem;
import com.galmevo.linkage.common.ArrayUtils;
import com.galmevo.music.ui.module.SongAblum;
import com.galmevo.music.ui.module.SongItem;
import com.galmevo.music.ui.module.SongSinger;

import java.util.ArrayList;
import java.util.List;

public class PadMusicHelper {

    /**
     * Returns every track wrapped in a SongItem, with the playing one marked. It returns an empty
     * list when musicInfo or its music list is null.
     */
    public static List<SongItem> getAllSongs(PadMusicInfo musicInfo) {
        ArrayList<SongItem> songs = new ArrayList<SongItem>();
        if (null == musicInfo || null == musicInfo.music_list) {
            return songs;
        }
        songs.addAll(toPadMusicItemArray(musicInfo));
        return songs;
    }

    /**
     * type 1 or 2 returns songs, 3 returns singers, 4 returns albums, and any other value returns
     * songs. groupId 0 or 1 takes the whole library; any other id keeps only the tracks whose ids
     * are in that group's id list.
     */
    public static List<Object> getListByType(int type, PadMusicInfo musicInfo, int groupId) {
        List<Object> datas = new ArrayList<>();
        if (null == musicInfo || null == musicInfo.music_list) {
            return datas;
        }
        /* 将所有歌曲数据转成本地个数的数据格式（添加选择状态）*/
        ArrayList<SongItem> allSongs = new ArrayList<SongItem>();

        /* 若为主列表（或未组队） 则获取所有歌曲 */
        if (groupId == 1 || groupId == 0) {
            allSongs.addAll(toPadMusicItemArray(musicInfo));
        } else {
            /* 若为创建列表  -- 只取当前列表歌曲 */
            ArrayList<Integer> ids = ArrayUtils.ArrayTolistInt(musicInfo.getCurGroupMusicIds(groupId));
            // If the id conversion gives null, allSongs stays empty and every type returns an
            // empty list.
            if (ids != null) {
                for (PadMusicItem item : musicInfo.music_list) {
                    // The result keeps library order, not the group's id order.
                    if (ids.contains(item.id)) {
                        SongItem songItem = new SongItem();
                        songItem.mMusicItem = item;
                        // The playing track is matched by name, so every track that has the
                        // playing name gets marked.
                        if (item.name.equals(musicInfo.current_play_music)) {
                            songItem.isSelect = true;
                        }
                        allSongs.add(songItem);
                    }
                }
            }
        }

        switch (type) {
            case 1: /* 歌曲列表 */
            case 2:
                datas.addAll(allSongs);
                break;
            case 3: /* 歌手列表 */
                List<SongSinger> singers = new ArrayList<SongSinger>();
                // index is read only when isIn was set in the same pass, so a value left from an
                // earlier song is never used.
                int index = -1;
                for (SongItem tempItem : allSongs) {
                    //遍历查找是否已有相同歌手
                    boolean isIn = false;
                    if (tempItem != null && tempItem.mMusicItem != null) {
                        for (int i = 0; i < singers.size(); i++) {
                            // Grouping uses exact, case-sensitive equals on the singer name. For
                            // example, songs by "A", "B", "A" give two singers: A with two ids and
                            // B with one.
                            if (singers.get(i).singerName.equals(tempItem.mMusicItem.singer)) {
                                isIn = true;
                                index = i;
                                break;
                            }
                        }
                        if (isIn) {//有则直接加歌曲id
                            singers.get(index).songIds.add(tempItem.mMusicItem.id);
                        } else {//无则新建歌手
                            SongSinger tempSinger = new SongSinger();
                            tempSinger.singerName = tempItem.mMusicItem.singer;
                            tempSinger.songIds = new ArrayList<Integer>();
                            tempSinger.songIds.add(tempItem.mMusicItem.id);
                            singers.add(tempSinger);
                        }
                    }
                }
                datas.addAll(singers);
                break;
            case 4:/* 专辑列表 */
                List<SongAblum> ablums = new ArrayList<SongAblum>();
                for (SongItem tempItems : allSongs) {
                    boolean isAblum = false;
                    if (tempItems != null && tempItems.mMusicItem != null) {
                        for (int i = 0; i < ablums.size(); i++) {
                            if (ablums.get(i).ablumName.equals(tempItems.mMusicItem.album)) {
                                isAblum = true;
                                break;
                            }
                        }

                        // Unlike the singer branch, a repeated album adds nothing. Each SongAblum
                        // therefore holds only the id and singer of the first song seen with that
                        // album name.
                        if (!isAblum) {//无则新建专辑
                            SongAblum tempSinger = new SongAblum();
                            tempSinger.ablumName = tempItems.mMusicItem.album;
                            tempSinger.Singer = tempItems.mMusicItem.singer;
                            tempSinger.songIds = new ArrayList<Integer>();
                            tempSinger.songIds.add(tempItems.mMusicItem.id);
                            ablums.add(tempSinger);
                        }
                    }
                }

                datas.addAll(ablums);
                break;
            default:/* 默认列表为所有歌曲 */
                datas.addAll(allSongs);
                break;
        }
        return datas;
    }

    /**
     * 根据搜索到的关键字筛选符合的歌手、歌曲或专辑
     */
    public static List<SongItem> getSongByStr(String str, List<SongItem> songs) {
        List<SongItem> songsList = new ArrayList<SongItem>();
        if(songs == null){
            return songsList;
        }
        for (SongItem item : songs) {
            if (item.mMusicItem != null) {
                item.isSelect = false;
                if (item.mMusicItem.name.contains(str)) {
                    songsList.add(item);
                    continue;
                } else if (item.mMusicItem.singer.contains(str)) {
                    songsList.add(item);
                    continue;
                } else if (item.mMusicItem.album.contains(str)) {
                    songsList.add(item);
                    continue;
                }
            }
        }
        return songsList;
    }

    /**
     * 根据搜索类型，遍历筛选歌手或专辑符合的歌曲
     */
    public static List<SongItem> getSongByStrType(String str, byte type, List<SongItem> songs) {
        List<SongItem> songsList = new ArrayList<SongItem>();
        if(songs == null){
            return songsList;
        }
        for (SongItem item : songs) {
            if (item.mMusicItem != null) {
                item.isSelect = false;
                if(type == 3){
                    if (item.mMusicItem.singer.contains(str)) {
                        songsList.add(item);
                    }
                }
                if(type == 4){
                    if (item.mMusicItem.album.contains(str)) {
                        songsList.add(item);
                    }
                }
            }
        }
        return songsList;
    }


    /**
     * Copies the array into a new list in the same order. A null array gives an empty list.
     */
    public static ArrayList<PadGroupItem> toPadMusicGroupItemArray(
            PadGroupItem[] items) {
        ArrayList<PadGroupItem> group_items = new ArrayList<PadGroupItem>();
        if (items == null)
            return group_items;
        for (PadGroupItem item : items) {
            group_items.add(item);
        }
        return group_items;
    }

    /**
     * Wraps each track in library order and marks as selected the one whose name equals
     * current_play_music.
     */
    public static ArrayList<SongItem> toPadMusicItemArray(PadMusicInfo musicInfo) {
        ArrayList<SongItem> song_items = new ArrayList<SongItem>();
        if (musicInfo == null || musicInfo.music_list == null)
            return song_items;
        for (PadMusicItem item : musicInfo.music_list) {
            SongItem songItem = new SongItem();
            if (item.name.equals(musicInfo.current_play_music)) {
                songItem.isSelect = true;
            }
            songItem.mMusicItem = item;
            song_items.add(songItem);
        }
        return song_items;
    }
}
