/*
 * Lets the user choose which of the device's songs belong to one group and applies the difference
 * when done. initDatas copies the group's current song ids into mOrgExistIds and seeds mChoosedIds
 * with them. refreshPageUi builds a row for every device song, checked by mChoosedIds, and each
 * toggle updates that set through mCheckListener. Select-all adds every song id; the complete
 * button removes unchecked songs and adds newly checked ones in two device calls, then closes the
 * page.
 */
package com.galmevo.padmusic.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.app.ActivityManager;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.padmusic.R;
import com.galmevo.padmusic.data.ClibPadGroupItem;
import com.galmevo.padmusic.data.ClibPadMusicItem;
import com.galmevo.padmusic.dev.PadMusicDev;
import com.galmevo.padmusic.ui.data.MusicItemData;
import com.galmevo.view.recyview.PaddingItemDecoration;
import com.galmevo.view.recyview.impl.CheckState;
import com.galmevo.view.recyview.impl.ICheckListener;
import com.galmevo.view.recyview.impl.ICheckStateSet;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PadMusicModifySongsFragment extends BaseListFragment {

    private static final String KEY_GROUP_ID = "k.group_id";
    private PadMusicDev mPadMusicDev;
    private int mGroupId;
    /**
     * Current selection, changed by row toggles and select-all; as a set, adding the same id twice
     * keeps one copy.
     */
    private Set<Integer> mChoosedIds = new HashSet<>();
    /**
     * Group membership as loaded, the baseline that onClickComplete compares the selection
     * against.
     */
    private Set<Integer> mOrgExistIds = new HashSet<>();

    private void onClickComplete() {
        // 原来有的去掉是要删除的
        List<Integer> toDelIds = new ArrayList<>(mOrgExistIds);
        toDelIds.removeAll(mChoosedIds);
        if (!SysUtils.Arrays.isEmpty(toDelIds)) {
            int[] ids = SysUtils.Arrays.toIntArray(toDelIds);
            // The add step still runs if this removal fails, and each failure shows its own alert.
            int ret = mPadMusicDev.removeMusicFromGroup(mGroupId, ids);
            if (ret != 0) {
                showAlert(ThemeManager.getString(R.string.bsvw_comm_fail));
            }
            Log.Fragment.d("remove items from group, ids = %s, ret = %d.", toDelIds, ret);
        }

        // 刚刚选的去掉原来有的是要添加的
        List<Integer> chosIds = new ArrayList<>(mChoosedIds);
        chosIds.removeAll(mOrgExistIds);
        if (!SysUtils.Arrays.isEmpty(chosIds)) {
            int[] ids = SysUtils.Arrays.toIntArray(chosIds);
            int ret = mPadMusicDev.addMusicToGroup(mGroupId, ids);
            if (ret != 0) {
                showAlert(ThemeManager.getString(R.string.bsvw_comm_fail));
            }
            Log.Fragment.d("add items from group, ids = %s, ret = %d.", chosIds, ret);
        }
        ActivityManager instance = ActivityManager.getInstance();
        instance.findFragment(PadMusicModifyGroupFragment.class);
        instance.findFragment(PadMusicGroupEditFragment.class);
        // The page finishes whatever the two device calls returned.
        finish();
    }


    public static void showThisPage(Context context, int handle, int groupId) {
        Bundle bd = new Bundle();
        bd.putBoolean("bf.k.st", true);
        bd.putInt("bf.k.handle", handle);
        bd.putInt(KEY_GROUP_ID, groupId);
        SimpleActivity.startFragment(context, PadMusicModifySongsFragment.class, bd);
    }


    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        // Any other click delivered here is handled as select-all; the title bar's right button is
        // given this base listener in initField.
        if (v.getId() == R.id.btn_modify_complete) {
            onClickComplete();
        } else {
            // 默认是点击了全选
            ClibPadMusicItem[] items = mPadMusicDev.findAllMusicItems();
            if (!SysUtils.Arrays.isEmpty(items)) {
                for (ClibPadMusicItem item : items) {
                    // Select-all only adds ids, so nothing already chosen is lost, then the rows
                    // are rebuilt to show every box checked.
                    mChoosedIds.add(item.getId());
                }
                refreshPageUi();
            }
        }
    }

    @Override
    protected boolean initDatas() {
        BaseDev tmpDev = UiShareData.sApiFactory.getDev(mHandle);
        if (!(tmpDev instanceof PadMusicDev)) {
            return false;
        }
        mPadMusicDev = (PadMusicDev) tmpDev;
        ClibPadGroupItem item = mPadMusicDev.findGroupItem(mGroupId);
        if (item != null) {
            int[] ids = item.getMusicIds();
            if (!SysUtils.Arrays.isEmpty(ids)) {
                // Both sets start from the same ids, so without any toggles the complete button
                // finds nothing to add or remove.
                mOrgExistIds.addAll(SysUtils.Arrays.asList(ids));
                mChoosedIds.addAll(mOrgExistIds);
            }
        }
        return mPadMusicDev != null;
    }

    @Override
    protected void initField() {
        mGroupId = mExtra.getInt(KEY_GROUP_ID);
        mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.pdmc_chose_song_title));
        mCtrlBarHelper.addRightTextButton(ThemeManager.getString(R.string.pdmc_select_all),
                getBaseOnClickListener());
    }

    @Override
    protected void initView() {
        super.initView();
        setOnClickListener(findViewById(R.id.btn_modify_complete));
        setItemDecoration(new PaddingItemDecoration(getContext()));
    }

    /**
     * Any state other than fully checked counts as not chosen and removes the id.
     */
    private ICheckListener mCheckListener = new ICheckListener() {
        @Override
        public void onChecked(@NonNull ICheckStateSet checkable) {
            if (checkable instanceof MusicItemData) {
                MusicItemData musicItem = (MusicItemData) checkable;
                if (musicItem.getChecked() == CheckState.ALL_CHECKED) {
                    mChoosedIds.add(musicItem.mId);
                } else {
                    mChoosedIds.remove(musicItem.mId);
                }
                musicItem.notifyDataChanged();
            }
        }
    };

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        List<MusicItemData> mList = new ArrayList<>();
        ClibPadMusicItem[] items = mPadMusicDev.findAllMusicItems();
        if (!SysUtils.Arrays.isEmpty(items)) {
            for (ClibPadMusicItem item : items) {
                MusicItemData data = new MusicItemData(item);
                // Row type 2, unlike the type 1 used by the song list page.
                data.type = 2;
                data.setCheckListener(mCheckListener);
                // Check state comes from mChoosedIds rather than the old rows, so choices survive
                // the rebuild that select-all triggers.
                data.setChecked(mChoosedIds.contains(item.getId()) ?
                        CheckState.ALL_CHECKED : CheckState.ALL_UNCHECKED);
                mList.add(data);
            }
        }
        updateListDatas(mList);
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.pdmc_fragment_modify_songs);
    }
}
