/*
 * Shows the play groups of the user's master device in a grid and lets each group be renamed, have
 * its songs edited, or be removed. The device handle comes from the launching intent in onCreate.
 * refreshList then finds the user by that handle, reads the PadMusicInfo from the master device,
 * and rebuilds one MusicFolderHolderData per play group. Tapping a grid item opens showEditDialog,
 * which either opens another page with the shared extras bundle or asks CLib to delete the group.
 * The grid is rebuilt on onStart and whenever CallbackHandler receives one of its listed events.
 */
package com.galmevo.music.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.PadGroupItem;
import com.ixnezo.clib.PadMusicInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.view.StripDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.BaseRecyclerAdapter;
import com.galmevo.common.recycler.holderfactory.HolderFactory;
import com.galmevo.common.recycler.holderfactory.MusicFolderHolder;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.common.recycler.layoutmanager.GridLayoutSpanLookUp;
import com.galmevo.linkage.common.ArrayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 专辑-编辑
 */

public class MusicListEditActivity extends BaseActivity {
    /**
     * 视图
     **/
    private RecyclerView mRecycleView;
    /**
     * 适配器
     **/
    private BaseRecyclerAdapter mAdapter;
    /**
     * 存放holder 的数据类型
     **/
    private List<MusicFolderHolder.MusicFolderHolderData> mHolderDataList = new ArrayList<>();
    /**
     * Extras from the launching intent. The dialog writes album keys into this same bundle and
     * forwards it, so keys written by one choice are still present when a later choice forwards
     * it.
     */
    private Bundle mExtras;
    private PadMusicInfo mMusicInfo;
    /**
     * grid -- 每行的item 个数
     **/
    private static final int GRID_ROW_NUM = 2;

    /**
     * Read from the intent extras, defaulting to 0. It selects the user in getPadMusicInfo and is
     * passed to the CLib delete call.
     */
    private int mHandle;

    @Override
    public void CallbackHandler(int event, int obj_handle, int callback_handle) {
        Log.CLib.i(String.format("----Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d",
                event, obj_handle, callback_handle));
        super.CallbackHandler(event, obj_handle, callback_handle);
        // The base class handles the event first. Events 1 to 4, 11, 2027 and 2028 rebuild the
        // grid from the device's current data; other events are ignored here.
        switch (event) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 11:
            case 2027:
            case 2028:
                refreshList();
                break;
        }
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        if (v.getId() == R.id.Button_custom_title_back) {
            finish();
        }
    }

    /**
     * 刷新列表
     */
    private void refreshList() {
        // If the device info can't be read, the grid keeps showing what it showed before.
        if (!getPadMusicInfo()) return;

        if (mHolderDataList != null) {
            mHolderDataList.clear();
        }

        //将专辑数据 -- 载入适配器中
        for (final PadGroupItem group : mMusicInfo.play_group_list) {
            MusicFolderHolder.MusicFolderHolderData data = new MusicFolderHolder.MusicFolderHolderData();
            data.mName = group.name;
            data.mGroupData = group;
            // The listener captures this loop's group, so each item opens the dialog for its own
            // group.
            data.mItemClickListener = new IItemClickListener() {
                @Override
                public void onItemClick(View view, BaseHolderData holderData) {
                    showEditDialog(MusicListEditActivity.this, group);
                }
            };

            mHolderDataList.add(data);
        }
        //刷新数据
        mAdapter.updateData(mHolderDataList);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 获取音乐面板设备信息
     *
     * @return true -- 成功获取
     */
    public boolean getPadMusicInfo() {
        // Returns true only when a user exists for mHandle, has a master device with UDP info, and
        // that info's device_info is non-null. mMusicInfo is set as a side effect; a failed user
        // or device lookup leaves it unchanged.
        boolean ret = false;
        DevInfo devInfo = null;
        UserInfo info = UserManager.sharedUserManager().findUserByHandle(mHandle);
        if (info != null) {
            devInfo = info.getMasterDeviceInfo();
        }

        if (devInfo != null && devInfo.com_udp_info != null) {
            mMusicInfo = (PadMusicInfo) devInfo.com_udp_info.device_info;
            if (mMusicInfo != null) {
                ret = true;
            }
        }

        return ret;
    }

    @Override
    protected void initSubView() {
        //查找视图
        mRecycleView = (RecyclerView) findViewById(R.id.music_recycler_view);
        //数据适配 -- 查找视图后再配置
        mRecycleView.setBackgroundColor(main_color);
        // The adapter must exist before the span lookup below is built, because
        // GridLayoutSpanLookUp is given it.
        mAdapter = new BaseRecyclerAdapter(HolderFactory.getInstance());
        mRecycleView.setAdapter(mAdapter);
        //设置列表布局
        GridLayoutManager layoutManager = new GridLayoutManager(this, GRID_ROW_NUM);
        layoutManager.setSpanSizeLookup(new GridLayoutSpanLookUp(mAdapter, GRID_ROW_NUM));
        mRecycleView.setLayoutManager(layoutManager);
        //取消item动画
        mRecycleView.setItemAnimator(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.music_layout_recycle);
        //设置标题
        setTitleVisibility(true);
        setTitle(getString(R.string.music_album_edit));
        //获取参数
        mExtras = getIntent().getExtras();
        if (mExtras != null) {
            mHandle = mExtras.getInt("handle", 0);
        }
    }

    /**
     * Rebuilding in onStart makes changes made on the rename or song-edit pages show up when the
     * user comes back here.
     */
    @Override
    public void onStart() {
        super.onStart();

        //刷新数据
        refreshList();
    }

    public void showEditDialog(Activity act, final PadGroupItem group) {
        final Activity activity = act;
        final StripDialog dialog = new StripDialog(act);
        List<String> menuItems = new ArrayList<String>();

        // Group id 1 gets no entries, so its dialog shows an empty list. Every other group gets
        // rename, edit songs and delete.
        if (group.id != 1) {
            menuItems.add(act.getString(R.string.music_album_edit_name));
            menuItems.add(act.getString(R.string.music_album_edit_song));
            menuItems.add(act.getString(R.string.music_album_edit_del));
        }

        dialog.setItems(menuItems.toArray(new String[menuItems.size()]));
        dialog.setOnClickListener(new StripDialog.ItemOnClickListener() {

            @Override
            public void onItemClick(StripDialog dlg, String text, int index) {
                dlg.dismiss();
                // The chosen entry is matched by its text against the same string resources, not
                // by index.
                if (text.equals(activity.getString(R.string.music_album_edit_name))) {

                    mExtras.putString("album_name", group.name);
                    mExtras.putInt("album_group_id", group.id);
                    UIHelper.showPage(MusicListEditActivity.this, MusicAddAblumActivity.class, mExtras);
                } else if (text.equals(activity.getString(R.string.music_album_edit_song))) {
                    // The group's song ids are turned into an ArrayList so they fit in the bundle,
                    // and album_action marks this as an edit of an existing group.
                    mExtras.putIntegerArrayList("album_group_song_ids", ArrayUtils.ArrayTolistInt(group.music_id_array));
                    mExtras.putString("album_action", "album_edit");
                    mExtras.putInt("album_group_id", group.id);
                    UIHelper.showPage(MusicListEditActivity.this, MusicAddSongsActivity.class, mExtras);
                } else if (text.equals(activity.getString(R.string.music_album_edit_del))) {

                    // The result is ignored and the grid is not changed here. It is rebuilt when
                    // CallbackHandler gets one of its refresh events or on the next onStart.
                    CLib.ClPadMusicRemovePlayGroup(mHandle, group.id);
                }

            }
        });

        dialog.show();
    }
}
