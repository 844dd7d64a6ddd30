/*
 * Lists the device's music groups in a two-column grid and opens an edit menu for any group except
 * id 1. initDatas resolves a PadMusicDev from mHandle, and refreshPageUi rebuilds the rows from
 * findAllGroupItems. The handled kit events repeat both steps while the page is resumed. A menu
 * entry opens the rename page or the song-picking page for that group, or asks the device to
 * delete it; the grid itself is only rebuilt by refreshPageUi, never edited here.
 */
package com.galmevo.padmusic.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.padmusic.R;
import com.galmevo.padmusic.data.ClibPadGroupItem;
import com.galmevo.padmusic.dev.PadMusicDev;
import com.galmevo.padmusic.ui.data.MusicGroupData;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.StripDialogFragment;
import com.galmevo.view.recyview.BaseRecyclerAdapter;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.SimpleGridSpan;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * pad 音乐专辑列表页面
 *
 *
 */

public class PadMusicGroupEditFragment extends BaseListFragment
        implements KitEventHandler {

    /**
     * Span count given to both the GridLayoutManager and SimpleGridSpan in initView, so the two
     * always agree.
     */
    private static final int GRID_ROW_NUM = 2;
    private PadMusicDev mPadMusicDev;
    /**
     * One listener instance is attached to every MusicGroupData built in refreshPageUi, so clicks
     * from any row arrive here with that row's data.
     */
    private IItemClickListener<MusicGroupData> mItemClickListener = new IItemClickListener<MusicGroupData>() {
        @Override
        public void onItemClick(View view, MusicGroupData data) {
            // 默认分组不可编辑
            if (data.groupId != 1) {
                showClickDialog(data.groupId);
            }
        }
    };

    /**
     * Starts this page in a SimpleActivity with the device handle and the flag under the same
     * bundle keys that every page in this package uses.
     */
    public static void showThisPage(Context context, int handle) {
        Bundle bd = new Bundle();
        bd.putInt("bf.k.handle", handle);
        bd.putBoolean("bf.k.st", true);
        SimpleActivity.startFragment(context, PadMusicGroupEditFragment.class, bd);
    }

    private void showClickDialog(final int groupId) {
        // Labels and colors are matched by position, so the delete entry gets the alarm color
        // while the other two use mMainColor.
        StripDialogFragment dialog = DialogFactory.buildStripDialog(null, new String[] {
                ThemeManager.getString(R.string.bsvw_edit_name),
                ThemeManager.getString(R.string.pdmc_edit_song),
                ThemeManager.getString(R.string.pdmc_delete_list),
        }, new int[]{mMainColor, mMainColor, ThemeManager.getColor(R.color.comm_alarm_color)});
        dialog.setItemClickListener(new StripDialogFragment.OnItemClickListener() {
            @Override
            public void onItemClick(String clickBtn) {
                // The dialog reports the clicked label text, so each branch compares it with the
                // same theme strings used to build the dialog; changing one side without the other
                // makes that entry do nothing.
                if (ThemeManager.getString(R.string.bsvw_edit_name).equals(clickBtn)) {
                    PadMusicModifyGroupFragment.showThisPage(getContext(), mHandle, groupId);
                } else if (ThemeManager.getString(R.string.pdmc_edit_song).equals(clickBtn)) {
                    PadMusicModifySongsFragment.showThisPage(getContext(), mHandle, groupId);
                } else if (ThemeManager.getString(R.string.pdmc_delete_list).equals(clickBtn)) {
                    // Any non-zero return counts as failure and is only shown as an alert; either
                    // way the grid is not changed here and only changes when refreshPageUi next
                    // runs.
                    int ret = mPadMusicDev.removeMusicGroup(groupId);
                    if (ret != 0) {
                        showAlert(ThemeManager.getString(R.string.bsvw_comm_fail));
                    }
                    Log.Fragment.i("control remove music group ret = %d.", ret);
                }
            }
        });
        dialog.setColorCancel(ThemeManager.getColor(R.color.comm_gray));
        dialog.show(this);
    }

    @Override
    protected boolean initDatas() {
        // Fails when the handle does not resolve to a PadMusicDev, which also stops
        // refreshPageUi(true) before it calls the base refresh.
        BaseDev tmpDev = UiShareData.sApiFactory.getDev(mHandle);
        if (!(tmpDev instanceof PadMusicDev)) {
            return false;
        }
        mPadMusicDev = (PadMusicDev) tmpDev;
        return true;
    }

    @Override
    protected void initField() {
        mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.pdmc_edit_ablum_title));
    }

    @Override
    protected void initView() {
        super.initView();
        setBackgroundColor(mMainColor);
        // 必须保证 creator 里的 adapter 和 setAdapter(adapter) 里的是同一个
        BaseRecyclerAdapter adapter = SimpleAdapterHelper.recyclerAdapter();
        setAdapter(adapter);
        GridLayoutManager manager = new GridLayoutManager(getContext(), GRID_ROW_NUM);
        manager.setSpanSizeLookup(new SimpleGridSpan(adapter, GRID_ROW_NUM));
        setLayoutManager(manager);
        setItemAnimator(null);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Registered on every resume; unregistering in onCompatPause keeps this handler from
        // reacting while the page is paused.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 1700, 1799);
    }

    @Override
    public void onKitEventReceived(int event, int handle, int param) {
        UiUtils.Dev.logKitEvent(this, event, handle, param);
        // Events 1 to 4 and 1727 reload the device and the list; every other event is only logged.
        switch (event) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 1727:
                refreshPageUi(true);
                break;
        }
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        // Each refresh builds a new list; when no group items come back, the empty list is still
        // handed to updateListDatas.
        List<MusicGroupData> mList = new ArrayList<>();
        ClibPadGroupItem[] items = mPadMusicDev.findAllGroupItems();
        if (!SysUtils.Arrays.isEmpty(items)) {
            for (ClibPadGroupItem item : items) {
                MusicGroupData data = new MusicGroupData();
                // Only id and name are copied from the device item, plus the shared click listener
                // so each row can open the menu.
                data.groupId = item.getId();
                data.groupName = item.getName();
                data.mItemClickListener = mItemClickListener;
                mList.add(data);
            }
        }
        updateListDatas(mList);
    }

    @Override
    protected void refreshPageUi(boolean isImmediate) {
        // An immediate refresh looks up the device again first and, if that fails, returns without
        // calling the base refresh.
        if (isImmediate) {
            // 立即刷新页面 数据
            if (!initDatas()) {
                return;
            }
        }
        super.refreshPageUi(isImmediate);
    }
}
