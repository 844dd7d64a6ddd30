/*
 * Shows the songs of one group that match a chosen album or singer, marks the one now playing, and
 * asks the device to play a song when its row is tapped. showThisPage packs the handle, group id,
 * filter type and filter text into the bundle. initField reads them back, and initDatas resolves
 * the device and its play status. refreshPageUi filters the group's songs through filterMusicItems
 * and builds one row per match; the handled kit events repeat the device lookup and rebuild while
 * the page is resumed.
 */
package com.galmevo.padmusic.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.padmusic.R;
import com.galmevo.padmusic.data.ClibPadMusicItem;
import com.galmevo.padmusic.data.ClibPadMusicStat;
import com.galmevo.padmusic.dev.PadMusicDev;
import com.galmevo.padmusic.ui.data.MusicItemData;
import com.galmevo.view.recyview.PaddingItemDecoration;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PadMusicListFragment extends BaseListFragment
        implements KitEventHandler {

    private static final String KEY_CHOSE_TYPE = "k.chose_type";
    /**
     * Filter types stored under KEY_CHOSE_TYPE; any other value leaves the song list unfiltered
     * and makes a tap play with object type 1.
     */
    public static final int TYPE_CHOSE_SINGER = 1;
    public static final int TYPE_CHOSE_ALBUM = 2;

    private static final String KEY_CHOSE_TEXT = "k.chose_text";// 专辑名 or 歌手
    private static final String KEY_GROUP_ID = "k.group_id";

    private PadMusicDev mPadMusicDev;
    /**
     * Status taken in initDatas; refreshPageUi reads the playing song id from it, so the playing
     * mark only moves after initDatas runs again.
     */
    private ClibPadMusicStat mPadMusicStat;
    private int mChoseType;
    private String mChoseText;
    private int mGroupId;

    /**
     * The filter type picks the play object type, e.g. the album filter sends 4; the song id is
     * passed along with the group id and filter text, and a non-zero return shows a failure alert.
     */
    private IItemClickListener<MusicItemData> mItemClickListener = new IItemClickListener<MusicItemData>() {
        @Override
        public void onItemClick(View view, MusicItemData data) {
            // 播放对象类型: 1 列表, 3 歌手, 4 专辑
            int type = 1;
            if (mChoseType == TYPE_CHOSE_ALBUM) {
                type = 4;
            } else if (mChoseType == TYPE_CHOSE_SINGER) {
                type = 3;
            }
            int ret = mPadMusicDev.setPlayObj((byte) type, data.mId, mGroupId, mChoseText);
            if (ret != 0) {
                showAlert(ThemeManager.getString(R.string.bsvw_comm_fail));
            }
        }
    };

    private List<ClibPadMusicItem> filterMusicItems() {
            // 过滤出复合条件的歌
        List<ClibPadMusicItem> itemList = mPadMusicDev.findAllMusicItems(mGroupId);
        if (!SysUtils.Arrays.isEmpty(itemList)) {
            Iterator<ClibPadMusicItem> iterator = itemList.iterator();
            // Matching is a substring test, so the filter text "Li" keeps a song whose singer is
            // "Lin"; removal goes through the iterator because removing from the list directly
            // while looping would throw ConcurrentModificationException.
            while (iterator.hasNext()) {
                ClibPadMusicItem data = iterator.next();
                if (mChoseType == TYPE_CHOSE_ALBUM) {
                    if (!data.getAlbum().contains(mChoseText)) {
                        iterator.remove();
                    }
                } else if (mChoseType == TYPE_CHOSE_SINGER) {
                    if (!data.getSinger().contains(mChoseText)) {
                        iterator.remove();
                    }
                }
            }
        }
        return itemList;
    }

    public static void showThisPage(Context context, int handle, int groupId, int choseType, String choseText) {
        Bundle bd = new Bundle();
        bd.putBoolean("bf.k.st", true);
        bd.putInt("bf.k.handle", handle);
        bd.putInt(KEY_CHOSE_TYPE, choseType);
        bd.putInt(KEY_GROUP_ID, groupId);
        bd.putString(KEY_CHOSE_TEXT, choseText);
        SimpleActivity.startFragment(context, PadMusicListFragment.class, bd);
    }

    @Override
    protected boolean initDatas() {
        BaseDev tmpDev = UiShareData.sApiFactory.getDev(mHandle);
        if (!(tmpDev instanceof PadMusicDev)) {
            return false;
        }
        mPadMusicDev = (PadMusicDev) tmpDev;
        mPadMusicStat = mPadMusicDev.getMusicStat();
        // Fails when the device returns no status object, since refreshPageUi needs it to mark the
        // playing song.
        return mPadMusicStat != null;
    }

    @Override
    protected void initField() {
        mChoseText = mExtra.getString(KEY_CHOSE_TEXT);
        // Bundle defaults give the singer filter and group 1 when these keys are absent; the
        // filter text also becomes the page title.
        mChoseType = mExtra.getInt(KEY_CHOSE_TYPE, TYPE_CHOSE_SINGER);
        mGroupId = mExtra.getInt(KEY_GROUP_ID, 1);
        mCtrlBarHelper.setTitle(SysUtils.Text.stringNotNull(mChoseText));
    }

    @Override
    protected void initView() {
        super.initView();
        setItemDecoration(new PaddingItemDecoration(getContext()));
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 1700, 1799);
    }

    @Override
    public void onKitEventReceived(int event, int handle, int param) {
        UiUtils.Dev.logKitEvent(this, event, handle, param);
        // Besides events 1 to 4, both 1726 and 1727 reload the device, status and list here, while
        // the group page reacts only to 1727.
        switch (event) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 1726:
            case 1727:
                refreshPageUi(true);
                break;
        }
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        List<MusicItemData> mList = new ArrayList<>();
        List<ClibPadMusicItem> itemList = filterMusicItems();
        if (!SysUtils.Arrays.isEmpty(itemList)) {
            for (ClibPadMusicItem item : itemList) {
                MusicItemData data = new MusicItemData(item);
                // Row type 1 here, while the song-picking page builds the same data class with
                // type 2; a row is marked playing when its id equals the status's playing id.
                data.type = 1;
                data.mItemClickListener = mItemClickListener;
                data.mIsPlaying = mPadMusicStat.getPlayingMusicId() == item.getId();
                mList.add(data);
            }
        }
        updateListDatas(mList);
    }

    @Override
    protected void refreshPageUi(boolean isImmediate) {
        // Reloading the device also replaces mPadMusicStat; if the lookup fails, the base refresh
        // is skipped.
        if (isImmediate) {
            // 立即刷新页面 数据
            if (!initDatas()) {
                return;
            }
        }
        super.refreshPageUi(isImmediate);
    }
}
