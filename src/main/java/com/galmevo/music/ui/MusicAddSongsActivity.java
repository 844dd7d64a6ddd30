/*
 * Lets the user tick songs for one album group and sends the ticked ids to the native layer. On
 * every start it reloads the device's music info through the user handle, wraps every track, and
 * pre-ticks the ids passed in EXTRA_ABLUM_GROUP_SONG_IDS. mAllMusicList owns the tick state, and
 * mListDatas holds the same objects as the adapter's data. Saving sends the ids, then closes this
 * screen together with the album-naming and list-editing screens.
 */
package com.galmevo.music.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.PadMusicInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.common.ArrayUtils;
import com.galmevo.music.constants.Extras;
import com.galmevo.music.helper.PadMusicHelper;
import com.galmevo.music.ui.adapter.MusicSongAdapter;
import com.galmevo.music.ui.module.SongItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择歌曲添加到专辑
 *
 */
public class MusicAddSongsActivity extends BaseActivity {
    private ListView mListSongs;
    private Button mBtnSave;
    private MusicSongAdapter mSongAdapter;
    private List<Object> mListDatas = new ArrayList<Object>();
    private List<SongItem> mAllMusicList;
    private int mHandle;
    private Bundle mExtras;
    private PadMusicInfo mMusicInfo;

    private String mGroupName;
    private ArrayList<Integer> mGroupIds;
    private String mAction;
    private int mGroupId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_list_simple_btn);
        setTitleVisibility(true);
        setTitle(getString(R.string.music_choose_song));
        mExtras = getIntent().getExtras();
        if (null != mExtras) {
            mHandle = mExtras.getInt("handle", 0);
            mGroupIds = mExtras.getIntegerArrayList(Extras.EXTRA_ABLUM_GROUP_SONG_IDS);
            mGroupName = mExtras.getString(Extras.EXTRA_ABLUM_NAME, "");
            mAction = mExtras.getString(Extras.EXTRA_ABLUM_ACTION, Extras.EXTRA_ABLUM_ADD);
            mGroupId = mExtras.getInt(Extras.EXTRA_ABLUM_GROUP_ID, 0);
        }

        // Select-all ticks every item in mAllMusicList in place and rebuilds mListDatas from it.
        // It does nothing before the first successful refresh.
        addTitleButton(getString(R.string.dev_all_select), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != mAllMusicList && null != mListDatas) {
                    for (SongItem item : mAllMusicList) {
                        if (null != item) {
                            item.isSelect = true;
                        }
                    }
                    mListDatas.clear();
                    mListDatas.addAll(mAllMusicList);
                    adapterNotifyChange();
                }
            }
        });
    }

    @Override
    protected void initSubView() {
        mListSongs = (ListView) findViewById(R.id.list);
        mBtnSave = (Button) findViewById(R.id.btn_list_page_bottom);
        setOnClickListner(mBtnSave);
    }

    @Override
    public void onStart() {
        super.onStart();
        // An empty string keeps every song, because contains("") is true. Refreshing on each start
        // resets the ticks to the passed-in ids, so changes not yet saved are lost.
        refreshList("");
    }

    private void refreshList(CharSequence s) {
        if (getPadMusicInfo()) {
            if (null != mListDatas) {
                mListDatas.clear();
            }
            //将所有歌曲数据转成本地个数的数据格式（添加选择参数）
            mAllMusicList = PadMusicHelper.getSongByStr(s.toString(), PadMusicHelper.getAllSongs(mMusicInfo));

            //设置选择状态
            for (SongItem item : mAllMusicList) {
                item.isSelect = false;
                // A song starts ticked only when its id is in the incoming group list; with no
                // list, nothing starts ticked.
                if (null != item && null != item.mMusicItem && null != mGroupIds && mGroupIds.contains(item.mMusicItem.id)) {
                    item.isSelect = true;
                }
            }
            // Both lists hold the same SongItem objects, so a tick changed through either list
            // shows in the other.
            mListDatas.addAll(mAllMusicList);
            adapterNotifyChange();
        }
    }


    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        if (v.getId() == R.id.btn_list_page_bottom) {
            ArrayList<Integer> ids = new ArrayList<Integer>();
            // Only ticked songs are sent, in library order. An empty selection still calls the
            // native add with an empty array.
            if ( null != mAllMusicList) {
                for (SongItem item : mAllMusicList) {
                    if (item.isSelect && null != item.mMusicItem) {
                        ids.add(item.mMusicItem.id);
                    }
                }
                int ret = CLib.ClPadMusicAddPlayGroupItem(mHandle, mGroupId, ArrayUtils.listToArrayInt(ids));
                // A non-zero return shows a failure toast, but the screens below still close.
                if (ret != 0) {
                    AlertToast.showAlert(getString(R.string.common_fail));
                }
            }
            // Closing the naming and list-editing screens as well takes the user back past the
            // whole album flow.
            ActivityManagement.getInstance().finishActivity(MusicAddAblumActivity.class);
            ActivityManagement.getInstance().finishActivity(MusicListEditActivity.class);
            finish();
        }
    }

    /**
     * Looks up the user by mHandle, then that user's master device, then the device's music info.
     * It returns false if any of these is missing, and refreshList then leaves the list as it was.
     */
    public boolean getPadMusicInfo() {
        UserInfo ui = UserManager.sharedUserManager().findUserByHandle(mHandle);
        DevInfo device = null;
        if (null != ui) {
            device = ui.getMasterDeviceInfo();
        }
        if (device != null && device.com_udp_info != null) {
            mMusicInfo = (PadMusicInfo) device.com_udp_info.device_info;
            return mMusicInfo != null;
        }
        return false;
    }

    /**
     * The first call builds the adapter with item type 1 and attaches the tick listener. Later
     * calls pass the same list again and notify.
     */
    private void adapterNotifyChange() {
        if (mSongAdapter == null) {
            mSongAdapter = new MusicSongAdapter(this, 1, mListDatas);
            mListSongs.setAdapter(mSongAdapter);
            mSongAdapter.setItemType(1);
            mSongAdapter.setCheckChangeListener(mCheckChangeListener);
        } else {
            mSongAdapter.setDatas(1, mListDatas);
        }
        mSongAdapter.notifyDataSetChanged();
    }

    private MusicSongAdapter.OnCheckChangeListener mCheckChangeListener = new MusicSongAdapter.OnCheckChangeListener() {

        @Override
        public void onCheckChange(int position, Object object, int pId, boolean deleteFlag) {
            // pId is used as the index into mAllMusicList, and the flag becomes that item's
            // isSelect.
            if (null != object && null != mAllMusicList && null != mAllMusicList.get(pId)) {
                mAllMusicList.get(pId).isSelect = deleteFlag;
            }
        }
    };
}
