/*
 * A single fragment that drives four screens of the music setup in the linkage designer, chosen by
 * the page-type int in its arguments. Two guide screens show summary rows for the current song or
 * album and the play mode, and two pick screens list albums or songs as a single-choice list. A
 * guide screen opens a pick screen as a new instance of this same fragment, and the pick screen
 * sends the chosen id back through its result. onActivityResult stores that id in the guide's
 * fields. Music data comes from LnkgUiMediator, keyed by the device serials read from the
 * arguments. When OK is pressed on a guide screen, it returns the config name and a list of
 * [config type, album id, song id, mode] to whoever opened it.
 */
package com.galmevo.lnkg.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.decouple.lnkg.LnkgUiBunder;
import com.galmevo.decouple.lnkg.LnkgUiDataBase;
import com.galmevo.decouple.lnkg.LnkgUiMediator;
import com.galmevo.decouple.lnkg.data.LnkgMusicGroup;
import com.galmevo.decouple.lnkg.data.LnkgMusicInfo;
import com.galmevo.decouple.lnkg.data.LnkgMusicItem;
import com.galmevo.lnkg.R;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.data.SimpleNextData;
import com.galmevo.view.recyview.data.SimpleSelectData;
import com.galmevo.view.recyview.impl.CheckState;
import com.galmevo.view.recyview.impl.ICheckListener;
import com.galmevo.view.recyview.impl.ICheckStateSet;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 联动设计器--音乐配置中选择音乐【专辑】或【歌曲】的页面。
 *
 */
public class CmtyLnkgUiTypeMusicFragment extends BaseListFragment {

    /**
     * These keys are used both for the argument Bundle and for the result Intent, so KEY_PAGE_TYPE
     * and the id keys carry data into a pick page and back out of it.
     */
    private static final String KEY_PAGE_TYPE = "k.page.type";
    private static final String KEY_MUSIC_GROUP_ID = "k.music.group_id";
    private static final String KEY_MUSIC_LIST_ID = "k.music.list_id";
    private static final String KEY_MUSIC_MODE = "k.music.mode";
    private static final String KEY_DEV_SN_ARRAY = "k.dev_sn.array";

    /**
     * This is the request code for the nested pick page; onActivityResult reacts only to results
     * carrying this code.
     */
    private static final int REQUEST_CODE_NEXT_PAGE = 0x80;

    /** 音乐播放器的操作指南 */
    public static final int TYPE_LIST_GUIDE = 1;
    /** 选择列表 */
    public static final int TYPE_CHOSE_LIST = 2;
    /** 专辑的使用描述 */
    public static final int TYPE_GROUP_GUIDE = 3;
    /** 选择专辑 */
    public static final int TYPE_CHOSE_GROUP = 4;

    /**
     * This is overwritten in initField from the arguments. Bundle.getInt gives 0 when the key is
     * absent, and 0 matches none of the TYPE_ constants, so refreshPageUi then builds no rows and
     * onClickOK just finishes.
     */
    private int mPageType = TYPE_LIST_GUIDE;
    private String configName;
    private LnkgMusicInfo mLnkgMusicInfo;
    /**
     * This stays null unless the arguments hold a non-empty serial array, and initDatas fails
     * while it is null or empty.
     */
    private List<Long> mDevSns = null;

    /**
     * These hold the current selection. The check listener changes them on pick pages,
     * onActivityResult changes them on guide pages, and the mode dialog changes mMode.
     */
    private int mGroupId;
    private int mMusicId;
    private int mMode;

    /**
     * Guide rows store the page type to open in extraObj; rows without an Integer there, such as
     * the play-mode row, are ignored by this listener.
     */
    private IItemClickListener<SimpleNextData> mNextPageListener = new IItemClickListener<SimpleNextData>() {
        @Override
        public void onItemClick(View view, SimpleNextData data) {
            if (!(data.extraObj instanceof Integer)) {
                return;
            }

            int index = (int) data.extraObj;
            switch (index) {
                case TYPE_CHOSE_LIST:
                    // The song guide passes the literal album id 1, while the album guide passes
                    // its current mGroupId, so the song list shows that album's songs.
                    if (TYPE_LIST_GUIDE == mPageType) {
                        // 类型为 列表指南 -> 选择列表
                        showThisPage(CmtyLnkgUiTypeMusicFragment.this, TYPE_CHOSE_LIST,
                                1, mMusicId, mExtra);
                    } else if (TYPE_GROUP_GUIDE == mPageType) {
                        // 类型为 专辑指南 -> 选择列表
                        showThisPage(CmtyLnkgUiTypeMusicFragment.this, TYPE_CHOSE_LIST,
                                mGroupId, mMusicId, mExtra);
                    }
                    break;
                case TYPE_CHOSE_GROUP:
                    // 类型为 专辑指南 -> 选择专辑
                    showThisPage(CmtyLnkgUiTypeMusicFragment.this, TYPE_CHOSE_GROUP,
                            mGroupId, mMusicId, mExtra);
                    break;
                default:
                    break;
            }
        }
    };

    private IItemClickListener<SimpleNextData> mChoseModeListener = new IItemClickListener<SimpleNextData>() {
        @Override
        public void onItemClick(View view, SimpleNextData data) {
            showMusicModeDialog(data);
        }
    };

    /**
     * This gives the pick lists single-choice behaviour. When a row becomes checked, its id is
     * saved and the whole list is rebuilt, so every other row is re-created unchecked by the id
     * comparison. When the user unchecks a row, it is forced back to checked, so one row always
     * stays selected.
     */
    private ICheckListener mListCheckListener = new ICheckListener() {
        @Override
        public void onChecked(@NonNull ICheckStateSet set) {
            if (!(set instanceof SimpleSelectData)) {
                return;
            }

            SimpleSelectData model = (SimpleSelectData) set;
            if (CheckState.ALL_CHECKED == set.getChecked()) {
                if (mPageType == TYPE_CHOSE_GROUP) {
                    // 类型为 选择音乐专辑 -> 保存音乐专辑的 id
                    mGroupId = (int) model.extraObj;
                    refreshChoseGroupData();
                } else if (TYPE_CHOSE_LIST == mPageType) {
                    // 类型为 选择音乐列表 -> 保存音乐列表的 id
                    mMusicId = (int) model.extraObj;
                    refreshChoseListData();
                }
            } else {
                // Re-checking the row and notifying it undoes the uncheck in place, without
                // rebuilding the list.
                model.setChecked(CheckState.ALL_CHECKED);
                model.notifyDataChanged();
            }
        }
    };

    /**
     * Pick pages return only their type and the chosen id, which the parent reads in
     * onActivityResult. Guide pages return the config name plus the four-value list. Any other
     * type finishes without setting a result.
     */
    private void onClickOK() {
        Intent data = new Intent();

        if (mPageType == TYPE_CHOSE_LIST) {
            data.putExtra(KEY_PAGE_TYPE, mPageType);
            data.putExtra(KEY_MUSIC_LIST_ID, mMusicId);
        } else if (mPageType == TYPE_CHOSE_GROUP) {
            data.putExtra(KEY_PAGE_TYPE, mPageType);
            data.putExtra(KEY_MUSIC_GROUP_ID, mGroupId);
        } else if (mPageType == TYPE_LIST_GUIDE) {
            // The order matters to the receiver: index 0 is the config type, then the album id,
            // the song id and the mode, which is why the capacity is 4.
            ArrayList<Integer> configList = new ArrayList<Integer>(4);
            // 配置类型 : 列表
            configList.add(LnkgMusicInfo.CONFIG_TYPE_LIST);

            // 校验音乐专辑 id 和列表 id 是否存在
            int checkListId = mMusicId;
            // The song id is replaced by what checkMusicItemIdExist returns for this album before
            // it is saved, and the log records both the old and the new value.
            mMusicId = mLnkgMusicInfo.checkMusicItemIdExist(mGroupId, mMusicId);
            Log.Fragment.i("check music group id [%d] and music id from [%d] to [%d] is valid.", mGroupId, checkListId, mMusicId);

            // 音乐专辑 id 和列表 id 及其播放方式
            configList.add(mGroupId);
            configList.add(mMusicId);
            configList.add(mMode);

            // The literal key "k.ui_type.config" is the same one written by the public
            // showThisPage and read in initField.
            data.putExtra("k.ui_type.config", configName);
            data.putExtra("k.ui_type.list", configList);
        } else if (mPageType == TYPE_GROUP_GUIDE) {
            // This is the same layout as the song guide, but the first entry is CONFIG_TYPE_GROUP,
            // so the receiver can tell an album config from a single-song config.
            ArrayList<Integer> configList = new ArrayList<Integer>(4);
            // 配置类型 : 专辑
            configList.add(LnkgMusicInfo.CONFIG_TYPE_GROUP);

            // 校验音乐专辑 id 和列表 id 是否存在
            int checkListId = mMusicId;
            mMusicId = mLnkgMusicInfo.checkMusicItemIdExist(mGroupId, mMusicId);
            Log.Fragment.i("check music group id [%d] and music id from [%d] to [%d] is valid.", mGroupId, checkListId, mMusicId);

            // 音乐专辑 id 和列表 id 及其播放方式
            configList.add(mGroupId);
            configList.add(mMusicId);
            configList.add(mMode);

            data.putExtra("k.ui_type.config", configName);
            data.putExtra("k.ui_type.list", configList);
        } else {
            finish();
            return;
        }

        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /**
     * This maps a mode constant to its display label and returns an empty string for any other
     * value. The mode dialog maps labels back by comparing them with the same ThemeManager
     * strings, so both sides must use the same resources.
     */
    private String parseMusicMode(int mode) {
        String source = "";
        switch (mode) {
            case LnkgMusicInfo.TYPE_MODE_ONCE:
                source = ThemeManager.getString(R.string.lnkg_pad_music_mode_single_play);
                break;
            case LnkgMusicInfo.TYPE_MODE_LOOP:
                source = ThemeManager.getString(R.string.lnkg_pad_music_mode_single_loop);
                break;
            case LnkgMusicInfo.TYPE_MODE_LIST:
                source = ThemeManager.getString(R.string.lnkg_pad_music_mode_list_play);
                break;
            case LnkgMusicInfo.TYPE_MODE_LIST_LOOP:
                source = ThemeManager.getString(R.string.lnkg_pad_music_mode_list_loop);
                break;
            case LnkgMusicInfo.TYPE_MODE_RANDOM:
                source = ThemeManager.getString(R.string.lnkg_pad_music_mode_random_play);
                break;
            default:
                break;
        }

        return source;
    }

    /**
     * Albums for which isEmpty() is true are left out, so they can't be chosen. The row whose id
     * equals mGroupId is checked; if no id matches, no row is checked.
     */
    private void refreshChoseGroupData() {
        List<SimpleSelectData> dataList = new LinkedList<>();

        if (!SysUtils.Arrays.isEmpty(mLnkgMusicInfo.mMusicGroups)) {
            for (LnkgMusicGroup musicGroup : mLnkgMusicInfo.mMusicGroups) {
                if (!musicGroup.isEmpty()) {
                    SimpleSelectData model = new SimpleSelectData();
                    model.title = musicGroup.mName;
                    model.setChecked(musicGroup.mId == mGroupId
                            ? CheckState.ALL_CHECKED : CheckState.ALL_UNCHECKED);
                    model.setCheckListener(mListCheckListener);

                    // 保存音乐专辑的 id
                    model.extraObj = musicGroup.mId;
                    dataList.add(model);
                }
            }
        }


        updateListDatas(dataList);
    }

    /**
     * This lists the songs of the current album (mGroupId). Each row's description is the album
     * name, three spaces, then the duration cast to int seconds and passed to formatSeconds.
     */
    private void refreshChoseListData() {
        List<SimpleSelectData> dataList = new LinkedList<>();

        List<LnkgMusicItem> musicItems = mLnkgMusicInfo.getGroupItemsById(mGroupId);
        if (!SysUtils.Arrays.isEmpty(musicItems)) {
            for (LnkgMusicItem musicItem : musicItems) {
                SimpleSelectData model = new SimpleSelectData();
                model.title = musicItem.mName;
                model.desc = musicItem.mAlbum + "   " +
                        SysUtils.Time.formatSeconds((int) musicItem.mDuration,
                                false);
                model.setChecked(musicItem.mId == mMusicId
                        ? CheckState.ALL_CHECKED : CheckState.ALL_UNCHECKED);
                model.setCheckListener(mListCheckListener);

                // 保存音乐列表的 id
                model.extraObj = musicItem.mId;
                dataList.add(model);
            }
        }

        updateListDatas(dataList);
    }

    /**
     * This builds three rows: album, first song and play mode. The first two carry a target page
     * type for mNextPageListener, while the mode row has no extraObj and opens the mode dialog
     * instead.
     */
    private void refreshGroupGuideData() {
        List<SimpleNextData> dataList = new ArrayList<>();

        // 音乐专辑
        SimpleNextData currGroupModel = new SimpleNextData();
        currGroupModel.title = ThemeManager.getString(R.string.lnkg_pad_music_album);
        // The right-hand text is looked up from the current ids, so after a child page returns a
        // new id, a refresh shows the new name.
        currGroupModel.rightDesc = mLnkgMusicInfo.getGroupNameById(mGroupId);
        currGroupModel.mItemClickListener = mNextPageListener;
        currGroupModel.extraObj = TYPE_CHOSE_GROUP;
        dataList.add(currGroupModel);

        // 第一首歌曲
        SimpleNextData startSongModel = new SimpleNextData();
        startSongModel.title = ThemeManager.getString(R.string.lnkg_pad_music_start_song);
        startSongModel.rightDesc = mLnkgMusicInfo.getMusicNameById(mGroupId, mMusicId);
        startSongModel.mItemClickListener = mNextPageListener;
        startSongModel.extraObj = TYPE_CHOSE_LIST;
        dataList.add(startSongModel);

        // 播放模式
        SimpleNextData musicModeModel = new SimpleNextData();
        musicModeModel.title = ThemeManager.getString(R.string.lnkg_pad_music_mode);
        musicModeModel.rightDesc = parseMusicMode(mMode);
        musicModeModel.mItemClickListener = mChoseModeListener;
        dataList.add(musicModeModel);

        updateListDatas(dataList);
    }

    /**
     * This is the song-guide version with two rows: the chosen song, which opens the song list,
     * and the play mode.
     */
    private void refreshListGuideData() {
        List<SimpleNextData> dataList = new ArrayList<>();

        // 当前歌曲
        SimpleNextData currSongModel = new SimpleNextData();
        currSongModel.title = ThemeManager.getString(R.string.lnkg_pad_music_chose_song);
        currSongModel.rightDesc = mLnkgMusicInfo.getMusicNameById(mGroupId, mMusicId);
        currSongModel.extraObj = TYPE_CHOSE_LIST;
        currSongModel.mItemClickListener = mNextPageListener;
        dataList.add(currSongModel);

        // 播放模式
        SimpleNextData musicModeModel = new SimpleNextData();
        musicModeModel.title = ThemeManager.getString(R.string.lnkg_pad_music_mode);
        musicModeModel.rightDesc = parseMusicMode(mMode);
        musicModeModel.mItemClickListener = mChoseModeListener;
        dataList.add(musicModeModel);

        updateListDatas(dataList);
    }

    /**
     * The wheel column index 2 used in buildItem must match the index given to getSelectedValue
     * below. The song guide offers only single play and single loop, and the album guide offers
     * list play, list loop and random, which matches the mode validation in initField.
     */
    private void showMusicModeDialog(final SimpleNextData model) {
        WheelDialogFragment.Item item = WheelDialogFragment.buildItem(2);
        if (mPageType == TYPE_LIST_GUIDE) {
            // 单曲的播放模式
            item.addDataSource(ThemeManager.getString(R.string.lnkg_pad_music_mode_single_play),
                    ThemeManager.getString(R.string.lnkg_pad_music_mode_single_loop));
        } else if (mPageType == TYPE_GROUP_GUIDE) {
            // 专辑的播放模式
            item.addDataSource(ThemeManager.getString(R.string.lnkg_pad_music_mode_list_play),
                    ThemeManager.getString(R.string.lnkg_pad_music_mode_list_loop),
                    ThemeManager.getString(R.string.lnkg_pad_music_mode_random_play));
        }
        // The wheel is preselected with the label of the current mode. An unknown mode gives the
        // empty string, which matches no entry.
        item.currentValue(parseMusicMode(mMode));

        final WheelDialogFragment dialogFragment = DialogFactory.
                buildWheelDialog(ThemeManager.getString(R.string.lnkg_pad_music_mode), "");
        dialogFragment.addItems(item);
        dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel);
        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String selectedValue = dialogFragment.getSelectedValue(2);

                // The chosen label is turned back into a constant by comparing strings. If nothing
                // matches, mMode is left unchanged, but the row text is still set below.
                if (ThemeManager.getString(R.string.lnkg_pad_music_mode_single_play).equals(selectedValue)) {
                    // 播放模式: 单一播放
                    mMode = LnkgMusicInfo.TYPE_MODE_ONCE;
                } else if (ThemeManager.getString(R.string.lnkg_pad_music_mode_single_loop).equals(selectedValue)) {
                    // 播放模式 : 单曲循环
                    mMode = LnkgMusicInfo.TYPE_MODE_LOOP;
                } else if (ThemeManager.getString(R.string.lnkg_pad_music_mode_list_play).equals(selectedValue)) {
                    // 播放模式: 列表播放
                    mMode = LnkgMusicInfo.TYPE_MODE_LIST;
                } else if (ThemeManager.getString(R.string.lnkg_pad_music_mode_list_loop).equals(selectedValue)) {
                    // 播放模式: 列表循环
                    mMode = LnkgMusicInfo.TYPE_MODE_LIST_LOOP;
                } else if (ThemeManager.getString(R.string.lnkg_pad_music_mode_random_play).equals(selectedValue)) {
                    // 播放模式: 随机播放
                    mMode = LnkgMusicInfo.TYPE_MODE_RANDOM;
                }

                // Only the tapped row is updated and notified, so the rest of the list is not
                // rebuilt.
                model.rightDesc = selectedValue;
                model.notifyDataChanged();
            }
        });

        dialogFragment.show(this);
    }

    /**
     * The Bundle copy constructor takes all of the current page's mappings, including the config
     * name, mode and serials, before the type and ids are replaced. The result comes back to
     * onActivityResult under REQUEST_CODE_NEXT_PAGE.
     */
    private static void showThisPage(BaseFragment from, int type, int groupId, int listId,
                                     Bundle extra) {
        Bundle args = new Bundle(extra);
        args.putInt(KEY_PAGE_TYPE, type);
        args.putInt(KEY_MUSIC_GROUP_ID, groupId);
        args.putInt(KEY_MUSIC_LIST_ID, listId);
        SimpleActivity.startFragmentForResult(from, CmtyLnkgUiTypeMusicFragment.class, args,
                REQUEST_CODE_NEXT_PAGE);
    }

    /**
     * This is the public entry point, which builds fresh arguments with every key this page reads.
     * The guide's OK result is returned to the caller under the caller's own requestCode.
     */
    public static void showThisPage(BaseFragment from, String configName, int type, int groupId, int listId,
                                    int mode, long[] devSns, int requestCode) {
        Bundle args = new Bundle();
        args.putString("k.ui_type.config", configName);
        args.putInt(KEY_PAGE_TYPE, type);
        args.putInt(KEY_MUSIC_GROUP_ID, groupId);
        args.putInt(KEY_MUSIC_LIST_ID, listId);
        args.putInt(KEY_MUSIC_MODE, mode);
        args.putLongArray(KEY_DEV_SN_ARRAY, devSns);
        SimpleActivity.startFragmentForResult(from, CmtyLnkgUiTypeMusicFragment.class, args,
                requestCode);
    }

    /**
     * This fails at once when there are no device serials. Otherwise it asks the mediator for UI
     * data using a bunder that reports UI type 26. It succeeds only when the answer is an
     * LnkgMusicInfo whose device is online; onInitDataFailed below shows the offline message.
     */
    @Override
    protected boolean initDatas() {
        if (SysUtils.Arrays.isEmpty(mDevSns)) {
            return false;
        }

        LnkgUiBunder bunder = new LnkgUiBunder() {
            @Override
            public int getUiType() {
                return 26;
            }
        };

        LnkgUiDataBase lnkgUiData = LnkgUiMediator.getInstance().uiDataRequest(mDevSns, bunder);
        if (lnkgUiData instanceof LnkgMusicInfo) {
            mLnkgMusicInfo = (LnkgMusicInfo) lnkgUiData;
        }

        return mLnkgMusicInfo != null && mLnkgMusicInfo.mDevOnline;
    }

    @Override
    protected void initField() {
        // Bundle getters return null or 0 for missing keys, so a pick page opened without a mode
        // gets mode 0, which it never uses.
        configName = mExtra.getString("k.ui_type.config");
        mPageType = mExtra.getInt(KEY_PAGE_TYPE);
        mGroupId = mExtra.getInt(KEY_MUSIC_GROUP_ID);
        mMusicId = mExtra.getInt(KEY_MUSIC_LIST_ID);
        mMode = mExtra.getInt(KEY_MUSIC_MODE);

        long[] devSnArray = mExtra.getLongArray(KEY_DEV_SN_ARRAY);
        if (!SysUtils.Arrays.isEmpty(devSnArray)) {
            mDevSns = SysUtils.Arrays.asList(devSnArray);
        }

        // 校验播放模式
        switch (mPageType) {
            case TYPE_LIST_GUIDE:
                if (mMode != LnkgMusicInfo.TYPE_MODE_ONCE && mMode != LnkgMusicInfo.TYPE_MODE_LOOP) {
                    mMode = LnkgMusicInfo.TYPE_MODE_ONCE;
                }
                mGroupId = LnkgMusicGroup.DEFAULT_MUSIC_GROUP_ID;
                break;
            case TYPE_GROUP_GUIDE:
                if (mMode != LnkgMusicInfo.TYPE_MODE_LIST && mMode != LnkgMusicInfo.TYPE_MODE_LIST_LOOP
                        && mMode != LnkgMusicInfo.TYPE_MODE_RANDOM) {
                    mMode = LnkgMusicInfo.TYPE_MODE_RANDOM;
                }
                break;
        }

        // The OK text button in the control bar is the only path to onClickOK.
        mCtrlBarHelper.addRightTextButton(ThemeManager.getString(R.string.bsvw_comm_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickOK();
            }
        });
    }

    @Override
    protected void initView() {
        super.initView();
        setItemDecoration(new SimpleItemDecoration(getContext()));
    }

    /**
     * Only OK results from the nested pick page are used. The child's returned page type decides
     * which id to update, and a missing extra keeps the current value. For example, a song pick
     * returning id 7 sets mMusicId to 7 and leaves mGroupId unchanged.
     */
    @Override
    public void onActivityResult(int reqCode, int resCode, Intent data) {
        super.onActivityResult(reqCode, resCode, data);
        if (resCode != Activity.RESULT_OK) return;

        switch (reqCode) {
            case REQUEST_CODE_NEXT_PAGE:
                if (null != data) {
                    // 接收从下个页面返回的结果
                    int nextPageType = data.getIntExtra(KEY_PAGE_TYPE, mPageType);
                    if (nextPageType == TYPE_CHOSE_LIST) {
                        // 音乐列表 id
                        mMusicId = data.getIntExtra(KEY_MUSIC_LIST_ID, mMusicId);
                    } else if (nextPageType == TYPE_CHOSE_GROUP) {
                        // 音乐专辑 id
                        mGroupId = data.getIntExtra(KEY_MUSIC_GROUP_ID, mGroupId);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * The offline alert is shown before the base class handles the failure.
     */
    @Override
    protected void onInitDataFailed() {
        showAlert(ThemeManager.getString(R.string.bsvw_comm_device_offline));
        super.onInitDataFailed();
    }

    /**
     * The title is set and the rows are rebuilt from the current fields for each page type; an
     * unknown type leaves both untouched.
     */
    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        switch (mPageType) {
            case TYPE_LIST_GUIDE:
                mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.lnkg_pad_music_song));
                refreshListGuideData();
                break;
            case TYPE_CHOSE_LIST:
                mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.lnkg_pad_music_chose_song));
                refreshChoseListData();
                break;
            case TYPE_GROUP_GUIDE:
                mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.lnkg_pad_music_album));
                refreshGroupGuideData();
                break;
            case TYPE_CHOSE_GROUP:
                mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.lnkg_pad_music_chose_album));
                refreshChoseGroupData();
                break;
            default:
                break;
        }
    }
}
