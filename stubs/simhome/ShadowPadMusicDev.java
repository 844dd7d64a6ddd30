package simhome;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galmevo.padmusic.dev.PadMusicDev;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * STAND-IN for the native SDK library's music box part (the music box and its songs behind it),
 * not a rebuild of it. A Robolectric shadow of {@link PadMusicDev}: the playing controls change
 * state.mStat (ClibPadMusicStat fields) of the device in {@link ShadowClib}'s simulated home and
 * report event 4 (device info changed); the song and list edits change state.mMusics
 * (ClibPadMusicItem fields) and state.mGroups (ClibPadGroupItem fields) and report the music
 * events that CommUeEventMapper maps to 1725..1727.
 */
@Implements(PadMusicDev.class)
public class ShadowPadMusicDev {
    /** SDK事件: 设备信息变化; 音乐: 分组创建结果 (错误值为新分组id), 曲目更新, 分组更新 */
    private static final int EVENT_DEV_INFO = 4;
    private static final int EVENT_MUSIC_CREATE_RET = 2026;
    private static final int EVENT_MUSIC_ITEM_UPDATE = 2027;
    private static final int EVENT_MUSIC_GROUP_UPDATE = 2028;
    /** SDK返回值 (KitRs.clibRsMap): 成功, 不存在, 设备离线 */
    private static final int RS_OK = 0;
    private static final int RS_NOT_FOUND = 2;
    private static final int RS_OFFLINE = 4;
    /** ClibPadMusicStat: 播放中, 暂停; 播放对象: 所有音乐 */
    private static final int STAT_PLAYING = 1;
    private static final int STAT_PAUSE = 2;
    private static final int OBJ_MUSIC = 1;

    /** The device's state, or null when it is not in the home or offline. */
    private static JSONObject state(int handle) {
        JSONObject dev = ShadowClib.findDev(handle);
        return dev == null || !dev.getBooleanValue("online") ? null : dev.getJSONObject("state");
    }

    private static int fail(int handle) {
        return ShadowClib.findDev(handle) == null ? RS_NOT_FOUND : RS_OFFLINE;
    }

    private static JSONObject find(JSONArray items, int id) {
        for (int i = 0; items != null && i < items.size(); i++) {
            if (items.getJSONObject(i).getIntValue("mId") == id) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }

    /** Plays the song, out of the list (group) and play object given. */
    private static void play(JSONObject stat, JSONObject song, int groupId, int obj) {
        stat.put("mPlayingMusicId", song.getIntValue("mId"));
        stat.put("mPlayingGroupId", groupId);
        stat.put("mPlayObj", obj);
        stat.put("mPlayingMusic", song.getString("mName"));
        stat.put("mPlayingSinger", song.getString("mSinger"));
        stat.put("mPlayingAlbum", song.getString("mAlbum"));
        stat.put("mPlayStat", STAT_PLAYING);
    }

    private static int changeStat(int handle, String field, Object value) {
        JSONObject state = state(handle);
        if (state == null) {
            return fail(handle);
        }
        state.getJSONObject("mStat").put(field, value);
        ShadowClib.report(EVENT_DEV_INFO, handle, 0);
        return RS_OK;
    }

    /** 播放/暂停: with no song chosen yet, the first song of all music starts. */
    @Implementation
    protected static int jniPlayMusic(int handle, boolean play) {
        JSONObject state = state(handle);
        JSONObject stat = state == null ? null : state.getJSONObject("mStat");
        if (stat != null && play && find(state.getJSONArray("mMusics"), stat.getIntValue("mPlayingMusicId")) == null) {
            JSONArray musics = state.getJSONArray("mMusics");
            if (musics == null || musics.isEmpty()) {
                return RS_NOT_FOUND;
            }
            play(stat, musics.getJSONObject(0), 1, OBJ_MUSIC);
        }
        return changeStat(handle, "mPlayStat", play ? STAT_PLAYING : STAT_PAUSE);
    }

    @Implementation
    protected static int jniSetVolume(int handle, byte volume) {
        return changeStat(handle, "mVolume", volume);
    }

    @Implementation
    protected static int jniSetPlayMode(int handle, byte mode) {
        return changeStat(handle, "mPlayMode", mode);
    }

    /** 播放对象: the song (id) of the list (index: its group id), by the key type given. */
    @Implementation
    protected static int jniSetPlayObj(int handle, byte keyType, int id, int index, String list) {
        JSONObject state = state(handle);
        if (state == null) {
            return fail(handle);
        }
        JSONObject song = find(state.getJSONArray("mMusics"), id);
        if (song == null) {
            return RS_NOT_FOUND;
        }
        play(state.getJSONObject("mStat"), song, index, keyType);
        ShadowClib.report(EVENT_DEV_INFO, handle, 0);
        return RS_OK;
    }

    /** Adds (or, with add false, removes) the songs to (from) the list and reports it. */
    private static int changeGroup(int handle, int groupId, int[] musicIds, boolean add) {
        JSONObject state = state(handle);
        if (state == null) {
            return fail(handle);
        }
        JSONObject group = find(state.getJSONArray("mGroups"), groupId);
        if (group == null) {
            return RS_NOT_FOUND;
        }
        JSONArray ids = group.getJSONArray("mMusicIds");
        for (int id : musicIds) {
            ids.remove(Integer.valueOf(id));
            if (add && find(state.getJSONArray("mMusics"), id) != null) {
                ids.add(id);
            }
        }
        ShadowClib.report(EVENT_MUSIC_GROUP_UPDATE, handle, 0);
        return RS_OK;
    }

    @Implementation
    protected static int jniAddItemToGroup(int handle, int groupId, int[] musicIds) {
        return changeGroup(handle, groupId, musicIds, true);
    }

    @Implementation
    protected static int jniRemoveItemFromGroup(int handle, int groupId, int[] musicIds) {
        return changeGroup(handle, groupId, musicIds, false);
    }

    /** 删除曲目: from the music box and from every list. */
    @Implementation
    protected static int jniRemoveMusicItem(int handle, int musicId) {
        JSONObject state = state(handle);
        if (state == null) {
            return fail(handle);
        }
        JSONObject song = find(state.getJSONArray("mMusics"), musicId);
        if (song == null) {
            return RS_NOT_FOUND;
        }
        state.getJSONArray("mMusics").remove(song);
        for (int i = 0; i < state.getJSONArray("mGroups").size(); i++) {
            state.getJSONArray("mGroups").getJSONObject(i).getJSONArray("mMusicIds").remove(Integer.valueOf(musicId));
        }
        ShadowClib.report(EVENT_MUSIC_ITEM_UPDATE, handle, 0);
        return RS_OK;
    }

    /** 新建分组: an empty list with the next id, reported with the create result (its id). */
    @Implementation
    protected static int jniCreateMusicGroup(int handle, String newName) {
        JSONObject state = state(handle);
        if (state == null) {
            return fail(handle);
        }
        JSONArray groups = state.getJSONArray("mGroups");
        int id = 1;
        for (int i = 0; i < groups.size(); i++) {
            id = Math.max(id, groups.getJSONObject(i).getIntValue("mId") + 1);
        }
        JSONObject group = new JSONObject();
        group.put("mId", id);
        group.put("mName", newName);
        group.put("mMusicIds", new JSONArray());
        groups.add(group);
        ShadowClib.report(EVENT_MUSIC_GROUP_UPDATE, handle, 0);
        ShadowClib.report(EVENT_MUSIC_CREATE_RET, handle, id);
        return RS_OK;
    }

    @Implementation
    protected static int jniRenameMusicGroup(int handle, int groupId, String newName) {
        JSONObject state = state(handle);
        JSONObject group = state == null ? null : find(state.getJSONArray("mGroups"), groupId);
        if (group == null) {
            return state == null ? fail(handle) : RS_NOT_FOUND;
        }
        group.put("mName", newName);
        ShadowClib.report(EVENT_MUSIC_GROUP_UPDATE, handle, 0);
        return RS_OK;
    }

    @Implementation
    protected static int jniRemoveMusicGroup(int handle, int groupId) {
        JSONObject state = state(handle);
        JSONObject group = state == null ? null : find(state.getJSONArray("mGroups"), groupId);
        if (group == null) {
            return state == null ? fail(handle) : RS_NOT_FOUND;
        }
        state.getJSONArray("mGroups").remove(group);
        ShadowClib.report(EVENT_MUSIC_GROUP_UPDATE, handle, 0);
        return RS_OK;
    }
}
