/*
 * Models a music panel for linkage: the track list, the groups that select subsets of it, and
 * whether the device is online. Group id 0 and DEFAULT_MUSIC_GROUP_ID both mean the full track
 * list; any other id is looked up in mMusicGroups, and that group's id array filters the tracks.
 * Lookups fall back rather than fail: a missing track id is replaced by a first id, and missing
 * names come back as empty strings.
 */
package com.galmevo.decouple.lnkg.data;

import com.galmevo.decouple.lnkg.LnkgUiDataBase;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.LinkedList;
import java.util.List;

/**
 * 音乐面板的联动，模型
 *
 */
public class LnkgMusicInfo extends LnkgUiDataBase {
	/** 音乐面板联动UI类型 */
	public static final int UT_PAD_MUSIC = 26;

	/** 单曲播放*/
	public static final byte TYPE_MODE_ONCE = 1;
	/** 单曲循环*/
	public static final byte TYPE_MODE_LOOP = 2;
	/** 列表播放*/
	public static final byte TYPE_MODE_LIST = 3;
	/** 列表循环*/
	public static final byte TYPE_MODE_LIST_LOOP = 4;
	/** 随机播放*/
	public static final byte TYPE_MODE_RANDOM = 5;

	public static int CONFIG_TYPE_LIST = 1;
	public static int CONFIG_TYPE_GROUP = 2;

	/** 当前音乐的所有列表 */
	public LnkgMusicItem[] mMusicItems;
	/** 当前音乐的所有音乐组 */
	public LnkgMusicGroup[] mMusicGroups;
	/** 设备当前是否在线 */
	public boolean mDevOnline;

	/**
	 * 判断音乐是否存在
	 * @param groupId 组ID
	 * @param musicId 音乐ID
	 *
	 * @return 若不存在，返回音乐组所有音乐列表的第一首音乐ID。
	 *          存在，则返回原始音乐ID。
	 */
	public int checkMusicItemIdExist(int groupId, int musicId) {
		int nRealItemId = musicId;
		// With no tracks at all the requested id is returned unchanged, for any group.
		if (SysUtils.Arrays.isEmpty(mMusicItems)) {
			return nRealItemId;
		}
		if ( groupId == LnkgMusicGroup.DEFAULT_MUSIC_GROUP_ID
				|| groupId == 0) {
			// 默认音乐组直接一个个遍历
			for (LnkgMusicItem item: mMusicItems) {
				if(musicId == item.mId) {
					nRealItemId = item.mId;
					return nRealItemId;
				}
			}
			// No match in the full list, so the first track stands in; e.g. tracks [3, 7] and
			// musicId 5 give 3.
			nRealItemId = mMusicItems[0].mId;
		} else { // 非默认的音乐组
			if (SysUtils.Arrays.isEmpty(mMusicGroups)) {
				return nRealItemId;
			}
			LnkgMusicGroup musicGroup = null;
			for (LnkgMusicGroup group: mMusicGroups) {
				if (group.mId == groupId) {
					musicGroup = group;
					break;
				}
			}
			// Only the group's id array is checked here, not mMusicItems; e.g. group ids [4, 9]
			// with musicId 6 give 4, musicId 9 is returned unchanged, and an unknown group or one
			// with no ids leaves musicId as is.
			if (musicGroup != null && !SysUtils.Arrays.isEmpty(musicGroup.mMusicIds)) {
				List<Integer> choicedList = SysUtils.Arrays.asList(musicGroup.mMusicIds);
				if (!choicedList.contains(musicId)) {
					return choicedList.get(0);
				}
			}
		}
		return nRealItemId;
	}

	/**
	 * 根据音乐组ID获取音乐
	 * @param groupId 音乐组ID
	 * @return 音乐组下的音乐列表
	 */
	public List<LnkgMusicItem> getGroupItemsById(int groupId) {

		// Always returns a new list, empty when nothing matches, never null.
		List<LnkgMusicItem> itemsList = new LinkedList<>();

		if (SysUtils.Arrays.isEmpty(mMusicItems)) {
			return itemsList;
		}

		if (groupId == LnkgMusicGroup.DEFAULT_MUSIC_GROUP_ID
				|| groupId == 0) {
			// 返回全部
			itemsList.addAll(SysUtils.Arrays.asList(mMusicItems));
		} else { // 其他音乐组
			if (SysUtils.Arrays.isEmpty(mMusicGroups)) {
				return itemsList;
			}
			LnkgMusicGroup musicGroup = null;
			for (LnkgMusicGroup group: mMusicGroups) {
				if (group.mId == groupId) {
					musicGroup = group;
					break;
				}
			}

			if (musicGroup != null && !SysUtils.Arrays.isEmpty(musicGroup.mMusicIds)) {
				List<Integer> choicedList = SysUtils.Arrays.asList(musicGroup.mMusicIds);
				for (LnkgMusicItem music: mMusicItems) {
					// Tracks keep their order in mMusicItems, not the order of ids in the group.
					if (choicedList.contains(music.mId)) {
						itemsList.add(music);
					}
				}
			}
		}

		return itemsList;
	}

	/**
	 * 根据音乐组ID和音乐ID获取音乐名称
	 * @param groupId 音乐组ID
	 * @param musicId 音乐ID
     * @return 对应音乐名称，没找到就是空""
     */
	public String getMusicNameById(int groupId, int musicId) {
		// Searches only within the given group's tracks, so a track outside that group yields ""
		// even if it exists.
		List<LnkgMusicItem> itemsList = getGroupItemsById(groupId);
		if (!SysUtils.Arrays.isEmpty(itemsList)) {
			for (LnkgMusicItem item : itemsList) {
				if (musicId == item.mId) {
					return item.mName;
				}
			}
		}
		return "";
	}

	/**
	 * 根据音乐组ID获取音乐组名称
	 * @param groupId 音乐组ID
	 * @return 音乐组名称
	 */
	public String getGroupNameById(int groupId) {
		if (!SysUtils.Arrays.isEmpty(mMusicGroups)) {
			for (LnkgMusicGroup group : mMusicGroups) {
				if (groupId == group.mId) {
					return group.mName;
				}
			}
		}
		return "";
	}

}
