/*
 * Shows the songs whose singer or album contains the search string from the intent, with type 3
 * meaning singer and 4 meaning album, and plays a song when it is tapped. The list is rebuilt from
 * the master device's music info on every start and whenever CallbackHandler receives one of a
 * fixed set of events. A tap requests playback of that song's id and name with mode 2 in the group
 * recorded as currently playing.
 */
package com.galmevo.music.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.PadMusicInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.music.constants.Extras;
import com.galmevo.music.helper.PadMusicHelper;
import com.galmevo.music.ui.adapter.MusicSongAdapter;
import com.galmevo.music.ui.module.SongItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 按歌手或专辑筛选的歌曲列表界面
 */
public class MusicListActivity extends BaseActivity {
    private ListView mListSongs;
    private MusicSongAdapter mSongAdapter;
    private List<Object> mListDatas = new ArrayList<Object>();
    private int mHandle;
    private Bundle mExtras;
    private List<SongItem> mAllMusicList;
    private PadMusicInfo mMusicInfo;
    private String mSelectStr;
    private byte mSelectType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_list_simple);
        setTitleVisibility(true);

        //获取 搜索条件
        mExtras = getIntent().getExtras();
        if (null != mExtras) {
            mHandle = mExtras.getInt("handle", 0);
            // Without extras mSelectStr stays null, and String.valueOf then makes the title the
            // text "null".
            mSelectStr = mExtras.getString(Extras.EXTRA_SELECT_STRING, "");
            // getByte returns 0 for a missing key, and type 0 matches nothing in getSongByStrType,
            // so the list stays empty.
            mSelectType = mExtras.getByte(Extras.EXTRA_SELECT_TYPE);
        }
        //设置搜索字符为标题
        setTitle(String.valueOf(mSelectStr));
    }

    @Override
    protected void initSubView() {
        mListSongs = (ListView) findViewById(R.id.list);
    }

    @Override
    public void onStart() {
        super.onStart();
        refreshList();
    }


    private void refreshList() {
        if (getPadMusicInfo()) {
            if (null != mListDatas) {
                mListDatas.clear();
            }
            //根据搜索类型筛选歌手或专辑匹配的歌曲
            mAllMusicList = PadMusicHelper.getSongByStrType(mSelectStr, mSelectType, PadMusicHelper.toPadMusicItemArray(mMusicInfo));
            mListDatas.addAll(mAllMusicList);

            // The adapter is built once with the item-click listener. Later refreshes hand it the
            // same mListDatas and notify.
            if (mSongAdapter == null) {
                mSongAdapter = new MusicSongAdapter(this, 1, mListDatas);
                mListSongs.setAdapter(mSongAdapter);
                mSongAdapter.setItemClickListener(mSongItemListener);
            } else {
                mSongAdapter.setDatas(1, mListDatas);
            }
            mSongAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        // The title bar's back button closes the screen.
        if(v.getId() == R.id.Button_custom_title_back){
            finish();
        }
    }

    @Override
    public void CallbackHandler(int iEvent, int iErrCode, int pmsg) {
        Log.CLib.i(String.format("----Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d",
                iEvent, iErrCode, pmsg));
        super.CallbackHandler(iEvent, iErrCode, pmsg);
        // These event codes trigger a full reload after the base handler runs; other events change
        // nothing here.
        switch (iEvent) {
            // 设备及音乐状态变化时刷新列表
            case 1:
            case 2:
            case 3:
            case 4:
            case 11:
            case 2027:
            case 2028:
                refreshList();
                break;
            default:
                break;
        }
    }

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

    private MusicSongAdapter.OnItemClickListener mSongItemListener = new MusicSongAdapter.OnItemClickListener() {

        @Override
        public void onItemClick(int position, Object object, int pId) {
            if (null != object) {
                SongItem item = (SongItem) object;
                // The request passes the group id recorded at the last reload, not one derived
                // from the search. A non-zero return shows a failure toast.
                if (mMusicInfo != null && null != item && null != item.mMusicItem && CLib.ClPadMusicSetPlayObj(mHandle, (byte) 2, item.mMusicItem.id, mMusicInfo.current_play_group_id, item.mMusicItem.name) != 0) {
                    AlertToast.showAlert(MusicListActivity.this, getString(R.string.common_fail));
                }
            }
        }
    };
}
