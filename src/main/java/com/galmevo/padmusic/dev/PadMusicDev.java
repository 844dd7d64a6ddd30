/*
 * Represents a Wi-Fi music box that reads its playback state, song list and groups from the
 * PadMusicInfo given to the constructor. It turns that state into status text and colour, swipe
 * actions, a device attribute, scene configuration and sorted song lists per group. Each command,
 * such as play, volume, mode, play object or group edits, calls a static native method with
 * getHandle() and maps the raw result through KitRs.clibRsMap into an error code. The readers
 * check for a null info or null stat and return null, false, zero or an empty list. Swipe actions
 * 12/13 and attributes 1/2 both end in playMusic.
 */
package com.galmevo.padmusic.dev;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.api.WifiDev;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.padmusic.R;
import com.galmevo.padmusic.data.ClibPadGroupItem;
import com.galmevo.padmusic.data.ClibPadMusicItem;
import com.galmevo.padmusic.data.ClibPadMusicStat;
import com.galmevo.padmusic.data.PadMusicInfo;
import com.galmevo.padmusic.ui.PadMusicControlFragment;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.ClibWifiDevInfo;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.protocol.lnkg.SceneDev;
import com.galmevo.wukit.protocol.lnkg.SceneDevJson;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * <p>
 * 音乐盒设备类
 * </p>
 *
 */
public class PadMusicDev extends WifiDev implements SceneDev {
    /**
     * getSwipeActions clears and refills this one instance on every call, so a caller that keeps
     * the returned set sees it change on the next call.
     */
    private final EnhBitSet mSwipeBitSet = new EnhBitSet();
    /**
     * The same object handed to the superclass; each reader below checks it for null before use.
     */
    private PadMusicInfo mInfo;

    public PadMusicDev(PadMusicInfo info) {
        super(info);
        this.mInfo = info;
    }

    @Override
    public boolean isSupportScene() {
        return true;
    }

    @Override
    public SceneDevJson getSceneData() {
        SceneDevJson data;
        data = new SceneDevJson();
        data.setDeviceName("audio_player");
        data.setSn(super.getSn());
        ClibPadMusicStat stat = getMusicStat();
        // Without a stat, or when not playing, the scene holds only a "play" config with the off
        // value 2 and no "choose" config.
        if (stat != null && isPlaying()) {
            int[] chooseArgs = new int[4];
            byte playMode = stat.getPlayMode();
            // Defaults describe group play (type 2) of the playing group; the single-song modes
            // switch to type 1 with group 1, the id that findAllMusicItems(int) treats as all
            // songs.
            int groupId = 0x00;
            int type = 0x02;
            if (playMode == ClibPadMusicStat.TYPE_MODE_ONCE
                    || playMode == ClibPadMusicStat.TYPE_MODE_LOOP) { // 播放单首或循环播放单首
                type = 0x01;
                groupId = 1;
            } else {
                groupId = stat.getPlayingGroupId();
            }
            // Example: mode LOOP while song 5 plays gives chooseArgs {1, 1, 5, LOOP}, and mode is
            // widened from byte to int.
            chooseArgs[0] = type;
            chooseArgs[1] = groupId; // 分组id
            chooseArgs[2] = stat.getPlayingMusicId(); // 曲目id
            chooseArgs[3] = playMode; // 播放模式
            data.setConfigs(SceneDevJson.buildConfig("play",
                    mapOnoffToJson(true)),
                    SceneDevJson.buildConfig(
                            "choose", chooseArgs));
        } else {
            data.setConfigs(SceneDevJson.buildConfig("play",
                    mapOnoffToJson(false)));
        }
        return data;
    }

    /**
     * Maps on to 1 and off to 2, the values written into the "play" config.
     */
    private int mapOnoffToJson(boolean onoff){
        return onoff ? 0x01 : 0x02;
    }

    @Override
    protected ClibDevDigest getDigest() {
        ClibDevDigest digest = null;
        if (mInfo != null) {
            digest = mInfo.mDigest;
        }
        return digest;
    }

    @Override
    protected ClibWifiDevInfo getCommWifiInfo() {
        ClibWifiDevInfo commInfo = null;
        if (mInfo != null) {
            commInfo = mInfo.mCommonInfo;
        }
        return commInfo;
    }

    @Override
    public boolean checkDataValid() {
        // Requires a stat as well, so the status text and play/pause swipe actions depend on the
        // stat having arrived.
        return super.checkDataValid() && getMusicStat() != null;
    }

    @Nullable
    public ClibPadMusicStat getMusicStat() {
        return mInfo != null ? mInfo.mStat : null;
    }

    public boolean isPlaying() {
        return mInfo != null && mInfo.mStat != null
                && mInfo.mStat.isPlaying();
    }

    // 获取当前播放的曲目名称
    @Nullable
    private String getCurrentMusic() {
        return mInfo != null && mInfo.mStat != null
                ? mInfo.mStat.mPlayingMusic : null;
    }

    @Override
    public int getIconRid() {
        return R.drawable.pdmc_dev_icon;
    }

    @Override
    public int getNameRid() {
        return R.string.pdmc_dev_name;
    }

    @Override
    public int getMajorColorRid() {
        // A non-zero common status resource takes priority over the normal main colour;
        // getMajorDesc applies the same rule to its text.
        int resId = getCommDevStatusRes(true);
        if (resId != 0) {
            return resId;
        }

        return R.color.comm_main;
    }

    @Override
    public SpannableStringBuilder getMajorDesc(Context context) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        int resId = getCommDevStatusRes(false);
        String format;
        // Text priority: common status text first, then "connecting" while data is invalid, then
        // "online" when stopped or the song name is empty, else the playing song name.
        if (resId == 0) {
            if (checkDataValid()) {
                String music = getCurrentMusic();
                if (!isPlaying() || SysUtils.Text.isEmpty(music)) {
                    format = ThemeManager.getString(R.string.bsvw_comm_online);
                } else {
                    format = music;
                }
            } else {
                format = ThemeManager.getString(R.string.bsvw_comm_connecting);
            }
        } else {
            format = ThemeManager.getString(resId);
        }
        ssb.append(format);
        // The colour span covers the whole text, so the colour follows getMajorColorRid even when
        // the song name is shown.
        ssb.setSpan(
                new ForegroundColorSpan(ThemeManager.getColor(getMajorColorRid())),
                0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    @Nullable
    public ClibPadGroupItem[] findAllGroupItems() {
        // Returns the info's own array, not a copy.
        return mInfo != null && mInfo.mGroups != null ? mInfo.mGroups : null;
    }

    @Nullable
    public ClibPadMusicItem[] findAllMusicItems() {
        return mInfo != null && mInfo.mMusics != null ? mInfo.mMusics : null;
    }

    /**
     * 查询指定分组下的曲目，结果按曲目id升序排列。分组id为1时返回全部曲目。
     *
     * @param groupId 查询的分组id
     */
    @NonNull
    public List<ClibPadMusicItem> findAllMusicItems(int groupId) {
        // Copies into a LinkedList so iterator.remove is cheap and filtering never alters the
        // info's song array.
        List<ClibPadMusicItem> allList = new LinkedList<>();
        allList.addAll(SysUtils.Arrays.asList(findAllMusicItems()));
        // Group 1 skips filtering and keeps every song.
        if (groupId != 1) {
            ClibPadGroupItem item = findGroupItem(groupId);
            // An unknown group id or a group with no song ids gives an empty list, not null.
            if (item == null
                    || SysUtils.Arrays.isEmpty(item.mMusicIds)) {
                allList.clear();
            } else {
                // contains is a linear scan, so filtering costs songs times group ids.
                final List<Integer> idList = SysUtils.Arrays.asList(item.mMusicIds);
                Iterator<ClibPadMusicItem> iterator = allList.iterator();
                while (iterator.hasNext()) {
                    ClibPadMusicItem musicItem = iterator.next();
                    if (!idList.contains(musicItem.getId())) {
                        iterator.remove();
                    }
                }
            }
        }
        // Sorts by ascending id; for example ids 7, 3, 5 come out as 3, 5, 7.
        Collections.sort(allList, new Comparator<ClibPadMusicItem>() {
            @Override
            public int compare(ClibPadMusicItem lhs, ClibPadMusicItem rhs) {
                return lhs.mId - rhs.mId;
            }
        });
        return allList;
    }

    public int getAllMusicSize() {
        // Counts every song regardless of group; 0 when info or songs are absent.
        return mInfo != null && mInfo.mMusics != null ? mInfo.mMusics.length : 0;
    }

    @Nullable
    public ClibPadGroupItem findGroupItem(int groupId) {
        // Linear search that returns the first group with a matching id, or null when there are no
        // groups or no match.
        if (mInfo != null
                && !SysUtils.Arrays.isEmpty(mInfo.mGroups)) {
            for (ClibPadGroupItem item : mInfo.mGroups) {
                if (item.getId() == groupId) {
                    return item;
                }
            }
        }
        return null;
    }

    @Override
    public DefaultDevSettingImpl getDevSettingInterface() {
        // A new settings object is built on each call.
        return new DefaultDevSettingImpl();
    }

    @Override
    public EnhBitSet getSwipeActions() {
        // Clearing first drops the previous play or pause bit; bit 17 is set on every call.
        mSwipeBitSet.clear();
        mSwipeBitSet.set(17);
        // Play/pause is offered only with valid data: 13 while playing, 12 otherwise.
        if (checkDataValid()) { // 播放(12)or暂停(13)
            mSwipeBitSet.set(isPlaying() ? 13 : 12);
        }
        return mSwipeBitSet;
    }

    @Override
    public int doSwipeAction(@NonNull BaseFragment fragment, int action) {
        // Actions 12 and 13 become playMusic(true) and playMusic(false); other actions go to the
        // superclass.
        switch (action) {
            case 12:
                return playMusic(true);
            case 13:
                return playMusic(false);
        }
        return super.doSwipeAction(fragment, action);
    }

    @Override
    public String branchId() {
        return PadMusicBranchDev.sBranchId;
    }

    @Override
    public int getDevAttr() {
        // 1 means playing and 2 means not playing; ctrlDevAttr uses the same codes.
        return isPlaying() ? 1 : 2;
    }

    @Override
    public int ctrlDevAttr(@NonNull BaseFragment fragment, int attr, int val) {
        // Attribute 1 plays and 2 stops; val is ignored, and any other attribute returns -2
        // without a native call.
        switch (attr) {
            case 2:
                return playMusic(false);
            case 1:
                return playMusic(true);
        }
        return -2;
    }

    @Override
    public boolean gotoControlPage(Context activity, boolean jump) {
        // With jump false nothing happens; it returns false either way.
        if (jump) {
            UserAnalysisAgent.Dev.padMusic(activity);
            PadMusicControlFragment.showThisPage(activity, getHandle());
        }

        return false;
    }

    /**
     * Each native method takes the device handle first and returns a raw result that the public
     * wrappers map with KitRs.clibRsMap.
     */
    private static native int jniPlayMusic(int handle, boolean play);

    private static native int jniSetVolume(int handle, byte volume);

    private static native int jniSetPlayMode(int handle, byte mode);

    /**
     * 设置播放对象
     * 
     * @param handle
     *            设备句柄
     * @param keyType
     *            设置的对象的key类型
     * @param id
     *            对象的id
     * @param index
     *            对象的所在列表的index
     * @param list
     *            对象所在的列表
     * @return 0表示成功
     */
    private static native int jniSetPlayObj(int handle, byte keyType, int id, int index, String list);

    private static native int jniAddItemToGroup(int handle, int groupId, int[] musicIds);

    private static native int jniRemoveItemFromGroup(int handle, int groupId, int[] musicIds);

    private static native int jniRemoveMusicItem(int handle, int musicId);

    private static native int jniCreateMusicGroup(int handle, String newName);

    private static native int jniRenameMusicGroup(int handle, int groupId, String newName);

    private static native int jniRemoveMusicGroup(int handle, int groupId);


    /**
     * 播放音乐
     * 
     * @param play
     *            是否播放
     * @return 错误码
     */
    public int playMusic(boolean play) {
        // Both play values use the same native call, with the flag picking the state.
        return KitRs.clibRsMap(jniPlayMusic(getHandle(), play));
    }

    /**
     * 设置音量
     * 
     * @param volume
     *            音量
     * @return 错误码
     */
    public int setVolume(byte volume) {
        // The volume byte goes to the native call as given.
        return KitRs.clibRsMap(jniSetVolume(getHandle(), volume));
    }

    /**
     * 设置播放模式
     * 
     * @param mode
     *            播放模式
     * @return 错误码
     */
    public int setPlayMode(byte mode) {
        // Takes the same mode byte that getSceneData reads from the stat.
        return KitRs.clibRsMap(jniSetPlayMode(getHandle(), mode));
    }

    /**
     * 设置播放对象
     *
     * @param keyType
     *            设置的对象的key类型
     * @param id
     *            对象的id
     * @param index
     *            对象的所在列表的index
     * @param list
     *            对象所在的列表
     *
     * @return 错误码
     */
    public int setPlayObj(byte keyType, int id, int index, String list) {
        // keyType, id, index and list go to the native call as given.
        return KitRs.clibRsMap(jniSetPlayObj(getHandle(), keyType, id, index, list));
    }

    /**
     * 往指定分组添加多个曲目。
     * 
     * @param groupId 分组id
     * @param musicIds 曲目的id列表
     * 
     * @return 错误码
     */
    public int addMusicToGroup(int groupId, int[] musicIds) {
        // Adds all ids in one native call.
        return KitRs.clibRsMap(jniAddItemToGroup(getHandle(), groupId, musicIds));
    }

    /**
     * 从指定分组移除多个曲目。
     * 
     * @param groupId 分组id
     * @param musicIds 曲目的id列表
     * @return 错误码
     */
    public int removeMusicFromGroup(int groupId, int[] musicIds) {
        // Removes all ids in one native call.
        return KitRs.clibRsMap(jniRemoveItemFromGroup(getHandle(), groupId, musicIds));
    }

    /**
     * 移除曲目
     * @param musicId 要移除的曲目id
     * @return 错误码
     */
    public int removeMusic(int musicId) {
        // Removes one song by id.
        return KitRs.clibRsMap(jniRemoveMusicItem(getHandle(), musicId));
    }

    /**
     * 创建一个分组。
     * 
     * @param name 分组名称
     * @return 错误码
     */
    public int createMusicGroup(String name) {
        // Only a name is passed; no group id is chosen here.
        return KitRs.clibRsMap(jniCreateMusicGroup(getHandle(), name));
    }

    /**
     * 重命名指定分组。
     * 
     * @param groupId 分组id
     * @param name 分组名称
     * @return 错误码
     */
    public int renameMusicGroup(int groupId, String name) {
        // Renames the group whose id is given.
        return KitRs.clibRsMap(jniRenameMusicGroup(getHandle(), groupId, name));
    }

    /**
     * 移除分组。
     * 
     * @param groupId 分组id
     * @return 错误码
     */
    public int removeMusicGroup(int groupId) {
        // Removes the group whose id is given.
        return KitRs.clibRsMap(jniRemoveMusicGroup(getHandle(), groupId));
    }
}
