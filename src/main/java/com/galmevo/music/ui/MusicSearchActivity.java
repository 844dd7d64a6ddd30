/*
 * Shows the songs in the master device's music library that match the text in the title-bar search
 * box, and starts playing a song when its row is tapped. The user handle comes from the launching
 * intent. getPadMusicInfo resolves that handle to the master device's PadMusicInfo, which
 * refreshList filters through PadMusicHelper and feeds into a MusicSongAdapter through the shared
 * mListDatas list. The list is rebuilt from the current box text in onStart, after every edit of
 * the search box and on a set of device callback events, so every source of change ends in the
 * same refresh path.
 */
package com.galmevo.music.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.galmevo.music.helper.PadMusicHelper;
import com.galmevo.music.ui.adapter.MusicSongAdapter;
import com.galmevo.music.ui.module.SongItem;

import java.util.ArrayList;
import java.util.List;

public class MusicSearchActivity extends BaseActivity {

    private ImageView mImgBack;
    private EditText mEditSearch;
    private ListView mListSongs;
    private View mViewEmpty;
    private Bundle mExtras;
    /**
     * User handle read from the intent extras in onCreate. It stays 0 when the extras or the
     * "handle" key are absent. It is the key for both the user lookup and the play command.
     */
    private int mHandle;
    // 主设备音乐信息
    private PadMusicInfo mMusicInfo;
    // 适配器数据
    private List<Object> mListDatas = new ArrayList<>();
    // ListView适配器
    private MusicSongAdapter mSongAdapter;
    // 搜索到的歌曲
    private List<SongItem> mAllMusicList;

    // 列表监听事件
    private MusicSongAdapter.OnItemClickListener mSongItemListener = new MusicSongAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(int songTag, Object object, int songPosition) {
            if (object != null) {
                SongItem item = (SongItem) object;
                // mMusicInfo holds whatever the last getPadMusicInfo call left, so a tap before
                // any refresh has found device info does nothing.
                if (mMusicInfo != null && item != null) {
                    if (item.mMusicItem != null) {
                        // Asks the native library to play the tapped song inside the group
                        // currently playing on the device, passing the song id and name. A return
                        // of 0 means success, and any other value shows the generic failure toast.
                        // The row highlight is not changed here; it follows the next refreshList.
                        int ret = CLib.ClPadMusicSetPlayObj(mHandle, (byte) 2,
                                item.mMusicItem.id, mMusicInfo.current_play_group_id, item.mMusicItem.name);
                        if (ret != 0) {
                            AlertToast.showAlert(MusicSearchActivity.this, getString(R.string.common_fail));
                        }
                    }
                }
            }
        }
    };

    /**
     * 根据搜索内容刷新列表
     *
     * @param search 搜索内容
     */
    private void refreshList(CharSequence search) {
        // When the device info cannot be found, nothing changes: the previous rows, the adapter
        // and the empty view all stay as they were.
        if (getPadMusicInfo()) {
            if (mListDatas != null) {
                mListDatas.clear();
            }

            // 找到匹配搜索内容的歌曲
            mAllMusicList = PadMusicHelper.getSongByStr(search.toString(), PadMusicHelper.getAllSongs(mMusicInfo));
            if (mAllMusicList != null) {
                // 标记当前播放的歌曲
                for (SongItem songItem : mAllMusicList) {
                    // 暂以歌曲名称的方式比较
                    if (songItem.mMusicItem != null && songItem.mMusicItem.name.equals(mMusicInfo.current_play_music)) {
                        // Matching is by song name against current_play_music, so every result
                        // that shares the playing song's name is marked; for example, two copies
                        // of the same title both show as selected.
                        songItem.isSelect = true;
                    }
                }

                // mListDatas is the same list object handed to the adapter, so the clear above and
                // this addAll both change what the adapter displays.
                mListDatas.addAll(mAllMusicList);
                if (mSongAdapter == null) {
                    // The adapter is created once, on the first successful refresh, with
                    // ITEM_TYPE_CHOOSE_SONGS passed as its song tag, so rows render as single
                    // songs. setItemType is not called here, so the adapter's item type stays at
                    // its default of 0 and rows report taps through mSongItemListener instead of a
                    // check box.
                    mSongAdapter = new MusicSongAdapter(MusicSearchActivity.this,
                            MusicSongAdapter.ITEM_TYPE_CHOOSE_SONGS, mListDatas);
                    mListSongs.setAdapter(mSongAdapter);
                    mSongAdapter.setItemClickListener(mSongItemListener);
                } else {
                    // 更新数据源和ListView类型
                    mSongAdapter.setDatas(MusicSongAdapter.ITEM_TYPE_CHOOSE_SONGS, mListDatas);
                }

                // 控制空界面显示
                if (mListDatas.size() == 0) {
                    // Shown when the filter returns an empty list, and hidden again as soon as one
                    // match exists.
                    mViewEmpty.setVisibility(View.VISIBLE);
                } else {
                    mViewEmpty.setVisibility(View.GONE);
                }

                // This call is needed because setDatas and addAll only swap or fill the backing
                // list; the ListView redraws only after this notification.
                mSongAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void CallbackHandler(int event, int obj_handle, int callback_handle) {
        // Logs the event with the object handle as eight hex digits (26 prints as 0x0000001a)
        // before delegating to the base class.
        Log.CLib.i(String.format("----Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d", event, obj_handle,
                callback_handle));
        super.CallbackHandler(event, obj_handle, callback_handle);
        switch (event) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 11:
            case 2027:
            case 2028:
                // For the listed events the current search is re-run against freshly read device
                // info. mEditSearch is null until initSubView has found the views. Falling into
                // default afterwards only breaks.
                if (mEditSearch != null) {
                    refreshList(mEditSearch.getText().toString());
                }
            default:
                break;
        }
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        // Closes the screen when the base class reports a click on the title bar's back button.
        if (v.getId() == R.id.Button_custom_title_back) {
            finish();
        }
    }

    /**
     * 获取主设备音乐信息
     *
     * @return true：已经获取到主设备音乐信息<br/>
     * false ： 未找到用户，或者未获取到主设备音乐信息
     */
    public boolean getPadMusicInfo() {
        boolean success = false;
        DevInfo devInfo = null;
        // Each link in the chain user, master device, com_udp_info, device_info can be missing,
        // and any missing link makes the method return false.
        UserInfo info = UserManager.sharedUserManager().findUserByHandle(mHandle);
        if (info != null) {
            devInfo = info.getMasterDeviceInfo();
        }

        if (devInfo != null && devInfo.com_udp_info != null) {
            // Casts device_info to PadMusicInfo and stores it where refreshList and the item
            // listener read it. If the chain breaks before this line, mMusicInfo keeps the value
            // from an earlier call.
            mMusicInfo = (PadMusicInfo) devInfo.com_udp_info.device_info;
            if (mMusicInfo != null) {
                success = true;
            }
        }

        return success;
    }

    @Override
    protected void initSubView() {
        mImgBack = (ImageView) findViewById(R.id.Button_custom_title_back);
        // 标题栏中的搜索输入框
        mEditSearch = (EditText) findViewById(R.id.TextView_custom_title_title);
        mListSongs = (ListView) findViewById(R.id.list_music_songs);
        mViewEmpty = findViewById(R.id.lin_music_empty);

        // Each edit re-runs the search with the whole new text, so typing five characters triggers
        // five full refreshes.
        mEditSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                AlertToast.showAlert(s.toString());
                refreshList(s);
            }
        });

        mImgBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.music_layout_search);
        // 设置title可见
        setTitleVisibility(true);

        // 获取页面参数
        mExtras = getIntent().getExtras();
        if (mExtras != null) {
            mHandle = mExtras.getInt("handle", 0);
        }
    }

    /**
     * Rebuilds with the text currently in the search box each time the activity becomes visible.
     */
    @Override
    public void onStart() {
        // The empty-string fallback covers a call made before the search box has been looked up.
        super.onStart();

        // 开启页面刷新列表
        refreshList(mEditSearch != null ? mEditSearch.getText().toString() : "");
    }
}
