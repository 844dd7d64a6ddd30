/*
 * Turns the stored state of a linked music pad device into linkage UI data and display names. Both
 * generatUiData and parseUiValue read only the first linked id and take a cloned info object from
 * the shared data manager. They act only when that object is a PadMusicInfo; otherwise they return
 * an empty LnkgMusicInfo or an empty string. Groups and tracks are copied field by field into the
 * linkage data types by the two createMusicGroup overloads, and clicks are not handled here.
 */
package com.galmevo.padmusic.lnkg;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.decouple.lnkg.LnkgUiDataBase;
import com.galmevo.decouple.lnkg.LnkgUiDataGenerator;
import com.galmevo.decouple.lnkg.data.LnkgMusicGroup;
import com.galmevo.decouple.lnkg.data.LnkgMusicInfo;
import com.galmevo.decouple.lnkg.data.LnkgMusicItem;
import com.galmevo.padmusic.data.ClibPadGroupItem;
import com.galmevo.padmusic.data.ClibPadMusicItem;
import com.galmevo.padmusic.data.PadMusicInfo;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.List;

/**
 * 联合控制 音乐Pad
 */
public class LnkgPadMusicGenerator implements LnkgUiDataGenerator {
    private LnkgMusicGroup createMusicGroup(ClibPadGroupItem item) {
        LnkgMusicGroup group = new LnkgMusicGroup();
        group.mId = item.getId();
        group.mName = item.getName();
        group.mMusicIds = item.getMusicIds();
        return group;
    }

    /**
     * Despite the shared name, this overload builds a track entry, taking its duration from the
     * item's total time.
     */
    private LnkgMusicItem createMusicGroup(ClibPadMusicItem item) {
        LnkgMusicItem music = new LnkgMusicItem();
        music.mId = item.getId();
        music.mName = item.getName();
        music.mAlbum = item.getAlbum();
        music.mDuration = item.getTotalTime();
        return music;
    }

    @Override
    public LnkgUiDataBase generatUiData(List<Long> linkedIds, Object... param) {
        LnkgMusicInfo allInfo = new LnkgMusicInfo();
        DevInfoInterface devInfo;
        if (!SysUtils.Arrays.isEmpty(linkedIds)) {
            devInfo = ShareData.sDataManager.cloneInfoInterface(linkedIds.get(0));
            if(devInfo instanceof PadMusicInfo) {
                PadMusicInfo info = (PadMusicInfo) devInfo;
                allInfo.mDevOnline = info.isOnline();
                if (!SysUtils.Arrays.isEmpty(info.mGroups)) {
                    // The target array has the source length and the index follows iteration
                    // order, so group positions match the device's; an empty source leaves the
                    // field untouched.
                    allInfo.mMusicGroups = new LnkgMusicGroup[info.mGroups.length];
                    int index = 0;
                    for (ClibPadGroupItem item : info.mGroups) {
                        allInfo.mMusicGroups[index] = createMusicGroup(item);
                        ++index;
                    }
                }
                if (!SysUtils.Arrays.isEmpty(info.mMusics)) {
                    allInfo.mMusicItems = new LnkgMusicItem[info.mMusics.length];
                    int index = 0;
                    for (ClibPadMusicItem item : info.mMusics) {
                        allInfo.mMusicItems[index] = createMusicGroup(item);
                        ++index;
                    }
                }
            }
        }
        return allInfo;
    }

    @Override
    public boolean onClickUiItem(@NonNull BaseFragment fragment, Bundle bundle, int viewId) {
        // No view id is handled, so false comes back for every click.
        return false;
    }

    @Override
    public String parseUiValue(List<Long> linkedIds, Integer... params) {
        DevInfoInterface devInfo;
        String uiValue = "";
        // params[0] picks the kind of value; a group lookup also reads params[1] and a track
        // lookup params[2], so the array must be at least that long.
        if (!SysUtils.Arrays.isEmpty(linkedIds) && !SysUtils.Arrays.isEmpty(params)) {
            devInfo = ShareData.sDataManager.cloneInfoInterface(linkedIds.get(0));
            if (devInfo instanceof PadMusicInfo) {
                PadMusicInfo info = (PadMusicInfo) devInfo;
                if (params[0] == LnkgMusicInfo.CONFIG_TYPE_GROUP) {
                    if (!SysUtils.Arrays.isEmpty(info.mGroups)) {
                        // The first group's name is the fallback when no id matches: with groups 3
                        // and 5, id 5 yields group 5's name and id 9 yields group 3's.
                        uiValue = info.mGroups[0].getName();
                        for (ClibPadGroupItem item : info.mGroups) {
                            if (item.getId() == params[1]) {
                                uiValue = item.getName();
                                break;
                            }
                        }
                    }

                } else if (params[0] == LnkgMusicInfo.CONFIG_TYPE_LIST) {
                    if (!SysUtils.Arrays.isEmpty(info.mMusics)) {
                        // Tracks use the same fallback: the first track's name, unless a track has
                        // the id in params[2].
                        uiValue = info.mMusics[0].getName();
                        for (ClibPadMusicItem item : info.mMusics) {
                            if (item.getId() == params[2]) {
                                uiValue = item.getName();
                                break;                            }
                        }
                    }
                }
            }
        }
        return uiValue;
    }
}
