/*
 * Main music page for one device. It shows the device's play groups as a horizontal menu, a tabbed
 * list of songs, singers or albums for the selected group, and the current track with play/pause
 * and play-mode controls. refreshUi reads the master device info through getPadMusicInfo, takes
 * the selected group and tab from the Config singleton, rebuilds both lists and ends with
 * showState. Click handlers either write a new group or tab into Config and call refreshUi, or
 * send a command through CLib. CallbackHandler calls refreshUi on its listed events, and every
 * page opened from here gets the same mExtras bundle.
 */
package com.galmevo.music.ui;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.PadGroupItem;
import com.ixnezo.clib.PadMusicInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.HorizontalListView;
import com.ixnezo.view.SwipeList;
import com.ixnezo.view.popmenu.PopMenu;
import com.ixnezo.view.popmenu.PopMenuItem;
import com.ixnezo.view.popmenu.PopMenuItemClickListener;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.music.helper.CircleAnimHelper;
import com.galmevo.music.helper.PadMusicHelper;
import com.galmevo.music.ui.adapter.MusicMenuAdapter;
import com.galmevo.music.ui.adapter.MusicSongAdapter;
import com.galmevo.music.ui.module.SongAblum;
import com.galmevo.music.ui.module.SongItem;
import com.galmevo.music.ui.module.SongSinger;
import com.galmevo.music.utils.PadMusicUtil;

import java.util.ArrayList;
import java.util.List;

public class MusicMainActivity extends BaseActivity {
    /**
     * 常量
     **/
    public static final int[] mModeRes = new int[]{R.drawable.pad_music_order_single,
            R.drawable.pad_music_order_single_loop,
            R.drawable.pad_music_order_play,
            R.drawable.pad_music_order_loop,
            R.drawable.pad_music_order_random};
    /**
     * 资源
     **/
    private int mColorBlack40;
    private int mColorBlack85;
    /**
     * 视图
     **/
    private ImageView mImgBack;
    private View mViewSearch;
    private ImageView mImgAdd;
    private ImageView mImgMore;

    private HorizontalListView mHorGroupList;
    private RecyclerView mRecycleGroupList;

    private TextView mTxtTagSingle;
    private TextView mTxtTagSinger;
    private TextView mTxtTagAblum;
    private SwipeList mSwipeListSongs;

    //空视图
    private View mViewEmpty;

    private ImageView mImgPlayCd;
    private ImageView mImgPlayBtn;
    private ImageView mImgRound;
    private ProgressBar mProgress;
    private TextView mTxtDescMain;
    private TextView mTxtDescMore;

    /**
     * 适配器
     **/
    private MusicMenuAdapter mMenuAdapter;
    private MusicSongAdapter mSongAdapter;

    /**
     * 变量
     **/
    private int mHandle;
    /**
     * Read from Config at each refreshUi and used by the song play and delete listeners.
     */
    private int mLocalGroupId;//基于本地变更播放组ID,以便监听变化
    private Bundle mExtras;
    private DevInfo mDevInfo;
    private PadMusicInfo mMusicInfo;
    /**
     * Current list tab. 1 or 2 means songs, 3 singers and 4 albums, as chooseTag and the listeners
     * read it. refreshUi reloads it from Config.
     */
    private int mSongTag = 1;
    /**
     * Replaced, not just refilled, on each refreshUi by the list PadMusicHelper returns for the
     * tab. A null result shows the empty view.
     */
    private List<Object> mListDatas = new ArrayList<>();
    /**
     * Cleared and refilled on each refresh, then handed to the group menu adapter.
     */
    private ArrayList<PadGroupItem> mMenus = new ArrayList<>();
    /**
     * Built on the first tap of the more button and reused after that.
     */
    private PopMenu mMenu;

    @Override
    public void CallbackHandler(int event, int obj_handle, int callback_handle) {
        Log.CLib.i(String.format("----Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d",
                event, obj_handle, callback_handle));
        super.CallbackHandler(event, obj_handle, callback_handle);
        // After the base class handles the event, events 1 to 4, 11, 2027 and 2028 all trigger a
        // full refreshUi; other events are ignored here.
        switch (event) {
            case 1:
            case 2:
            case 3:
            case 4:
                refreshUi();
                break;
            case 11:
                refreshUi();
                break;
            case 2027:
                refreshUi();
                break;
            case 2028:
                refreshUi();
                break;
        }

    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        if (v.getId() == R.id.Button_custom_title_back) {
            onClickBack();
        }
        if (v.getId() == R.id.TextView_custom_title_title) {
            onClickSearch();
        }
        if (v.getId() == R.id.img_custom_title_btn2) {
            onClickAdd();
        }
        if (v.getId() == R.id.img_custom_title_btn1) {
            onClickMore();
        }
        // txt_tag_1, txt_tag_2 and txt_tag_3 map to the song, singer and album tabs.
        if (v.getId() == R.id.txt_tag_1) {
            onClickObjMusic();
        }
        if (v.getId() == R.id.txt_tag_2) {
            onClickObjSinger();
        }
        if (v.getId() == R.id.txt_tag_3) {
            onClickObjAblum();
        }
        if (v.getId() == R.id.img_music_main_play_btn) {
            onClickPlayBtn();
        }
        if (v.getId() == R.id.img_music_main_round) {
            onClickRound();
        }
    }

    /**
     * 图标
     **/
    private void chooseTag(int tagType) {
        // All three tabs are dimmed first so only the matching one ends up highlighted. Tags 1 and
        // 2 both light the song tab, so tagType 2 leaves song at black_85 and the others at
        // black_40. Any other value leaves all three dimmed.
        mTxtTagSingle.setTextColor(mColorBlack40);
        mTxtTagSinger.setTextColor(mColorBlack40);
        mTxtTagAblum.setTextColor(mColorBlack40);
        //选中歌曲则 歌曲子项高亮
        if (tagType == 1 || tagType == 2) {
            mTxtTagSingle.setTextColor(mColorBlack85);
        }
        if (tagType == 3) {
            mTxtTagSinger.setTextColor(mColorBlack85);
        }
        if (tagType == 4) {
            mTxtTagAblum.setTextColor(mColorBlack85);
        }
    }

    /**
     * 获取资源
     **/
    private void initRes() {
        Resources res = getResources();
        mColorBlack40 = res.getColor(R.color.black_40);
        mColorBlack85 = res.getColor(R.color.black_85);
    }

    /**
     * 点击添加
     **/
    private void onClickAdd() {
        UIHelper.showPage(this, MusicAddAblumActivity.class, mExtras);
    }

    /**
     * 点击返回
     **/
    private void onClickBack() {
        finish();
    }

    /**
     * 点击选择更多
     **/
    private void onClickMore() {
        // Entries are matched by their title string when clicked. The device info page opens only
        // once mDevInfo has been loaded.
        if (mMenu == null) {
            mMenu = new PopMenu(this);
            mMenu.addItem(new PopMenuItem(R.drawable.ic_more_menu_edit_icon, getString(R.string.music_album_edit_short)));
            mMenu.addItem(new PopMenuItem(R.drawable.more_menu_dev_info, getString(R.string.dev_info_title)));
            //设置点击监听
            mMenu.setOnItemClickListener(new PopMenuItemClickListener() {
                @Override
                public void onItemClick(String itemName) {
                    if (getString(R.string.music_album_edit_short).equals(itemName)) {
                        UIHelper.showPage(MusicMainActivity.this, MusicListEditActivity.class, mExtras);
                    } else if (getString(R.string.dev_info_title).equals(itemName) && mDevInfo != null) {
                        UIHelper.showEPlugDevInfoPage(MusicMainActivity.this, mDevInfo);
                    }
                }
            });
        }

        mMenu.show(mImgMore);
    }

    /**
     * 点击专辑
     **/
    private void onClickObjAblum() {
        // The tab is written to Config rather than a field, because refreshUi reads the tab from
        // Config each time.
        Config.getInstance().setMusicSongTag(4);
        refreshUi();
    }

    /**
     * 点击单曲
     **/
    private void onClickObjMusic() {
        // The song tab writes 2. chooseTag and the listeners here treat 1 and 2 alike.
        Config.getInstance().setMusicSongTag(2);
        refreshUi();
    }

    /**
     * 点击歌手
     **/
    private void onClickObjSinger() {
        Config.getInstance().setMusicSongTag(3);
        refreshUi();
    }

    /**
     * 点击播放按钮
     **/
    private void onClickPlayBtn() {
        // Only sends the request with the opposite of the current state. The button image and
        // animation change when showState runs on a later refresh.
        if (mMusicInfo != null) {
            //状态取反, 通知设备
            CLib.ClPadMusicPlayMusic(mHandle, !mMusicInfo.isPlaying());
        }
    }

    /**
     * 点击切换播放模式
     **/
    private void onClickRound() {
        // The mode moves to the next value in 1 to 5. For example, mode 3 goes to 4, and mode 5
        // goes to 1.
        if (mMusicInfo != null) {
            //在原模式基础上切换为下一种
            byte cur = (byte) ((mMusicInfo.play_mode % mModeRes.length) + 1);
            // A play_mode of 0 also maps to 1, since 0 % 5 + 1 = 1.
            CLib.ClPadMusicSetMusicMode(mHandle, cur);
        }
    }

    /**
     * 点击搜索歌曲
     **/
    private void onClickSearch() {
        UIHelper.showPage(this, MusicSearchActivity.class, mExtras);
    }

    /**
     * 子功能项菜单点击监听
     */
    private MusicMenuAdapter.OnItemClickListener mMenuItemListener = new MusicMenuAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(PadGroupItem item, int index) {
            // Groups with no songs are ignored, so only a non-empty group can become the selected
            // one.
            if (item != null && item.music_id_array != null &&
                item.music_id_array.length > 0) {
                Config.getInstance().setMusicGroupId(item.id);
                refreshUi();
            }
        }
    };

    /**
     * 点击播放列表子项监听
     **/
    private MusicSongAdapter.OnItemClickListener mSongItemListener = new MusicSongAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(int tagType, Object object, int index) {
            // 1. 防空
            if (object == null) {
                return;
            }
            // 2. 点击区分
            switch (tagType) {
                case 1:
                case 2:
                    // Tags 1 and 2 both carry SongItem rows. The request passes the song id and
                    // name together with the locally selected group id, and a non-zero result
                    // shows a failure toast.
                    SongItem song = (SongItem) object;
                    // 发送播放请求
                    if (mMusicInfo != null && song != null && song.mMusicItem != null) {
                        int rst = CLib.ClPadMusicSetPlayObj(mHandle, (byte) 2,
                                                            song.mMusicItem.id, mLocalGroupId, song.mMusicItem.name);
                        if (rst != 0) {
                            AlertToast.showAlert(MusicMainActivity.this, getString(R.string.common_fail));
                        }
                    }

                    break;
                case 3:
                    SongSinger singer = (SongSinger) object;
                    // Singer and album taps put the name and the tag into the shared bundle before
                    // opening MusicListActivity. select_type holds 3 here and 4 in the album case.
                    mExtras.putString("select_string", singer.singerName);
                    mExtras.putByte("select_type", (byte) 3);
                    UIHelper.showPage(MusicMainActivity.this, MusicListActivity.class, mExtras);
                    // 打开同歌手的其他歌曲的列表界面
                    break;
                case 4:
                    SongAblum ablum = (SongAblum) object;
                    mExtras.putString("select_string", ablum.ablumName);
                    mExtras.putByte("select_type", (byte) 4);
                    UIHelper.showPage(MusicMainActivity.this, MusicListActivity.class, mExtras);
                    // 打开该专辑的歌曲列表界面
                    break;
                default:
                    // 不存在的点击分类
                    break;
            }
        }
    };

    /**
     * 点击删除监听
     **/
    private MusicSongAdapter.OnDelClickListener mSongDelListener = new MusicSongAdapter.OnDelClickListener() {
        @Override
        public void onDelClick(int tagType, Object object, int index) {
            // 从播放组中删除歌曲
            if (object instanceof SongItem) {
                SongItem song = (SongItem) object;
                if (mMusicInfo != null && song != null && song.mMusicItem != null) {
                    int rst = -1;
                    if (mLocalGroupId == 1) {
                        rst = CLib.ClPadMusicRemoveMusic(mHandle, song.mMusicItem.id);
                    } else {
                        rst = CLib.ClPadMusicDeletePlayGroupItem(mHandle, mLocalGroupId, new int[]{song.mMusicItem.id});
                    }
                    if (rst != 0) {
                        AlertToast.showAlert(MusicMainActivity.this, getString(R.string.common_fail));
                    }
                }
            }
        }
    };


    /**
     * UI 刷新函数
     **/
    private void refreshUi() {
        // Nothing changes when the device info can't be read. The views used below come from
        // initSubView, so they must already be set when this runs.
        if (!getPadMusicInfo()) {
            return;
        }

        if (mListDatas != null) {
            mListDatas.clear();
        }
        // 1. 获取专辑菜单 并显示
        if (mMenus != null) {
            mMenus.clear();
        }
        // The selected group id is read from Config on every refresh, so a menu tap only needs to
        // store the id and call refreshUi.
        mLocalGroupId = Config.getInstance().getMusicGroupId();
        // The group menu appears only when the device has more than one play group; with one group
        // it is hidden.
        if (mMusicInfo.play_group_list.length > 1) {
            mRecycleGroupList.setVisibility(View.VISIBLE);

            mMenus.addAll(PadMusicHelper.toPadMusicGroupItemArray(mMusicInfo.play_group_list));

            for (PadGroupItem padGroupItem : mMenus) {
                if (padGroupItem != null) {
                    // Items whose id equals the selected id are marked. A selected id of 0 marks
                    // none.
                    if (padGroupItem.id == mLocalGroupId && mLocalGroupId != 0) {
                        padGroupItem.isSelect = true;
                    } else {
                        padGroupItem.isSelect = false;
                    }
                }
            }

            mRecycleGroupList.setVisibility(View.VISIBLE);

            // The adapter is created once with its listener, then only handed new data on later
            // refreshes.
            if (mMenuAdapter == null) {
                mMenuAdapter = new MusicMenuAdapter(this, mMenus);
                mMenuAdapter.setItemClickListener(mMenuItemListener);
                mRecycleGroupList.setAdapter(mMenuAdapter);
            } else {
                mMenuAdapter.setDatas(mMenus);
            }
            //刷新
            mMenuAdapter.notifyDataSetChanged();
        } else {
            mRecycleGroupList.setVisibility(View.GONE);
        }

        // 2. 获取 Tag 对应列表 DATA
        mSongTag = Config.getInstance().getMusicSongTag();
        chooseTag(mSongTag);
        // Rows for the tab are built from the device info and the selected group. A null list
        // switches to the empty view below.
        mListDatas = PadMusicHelper.getListByType(mSongTag, mMusicInfo, mLocalGroupId);

        // 3.显示列表 或显示空视图
        if (mListDatas != null) {
            // 显示列表视图
            mSwipeListSongs.setVisibility(View.VISIBLE);
            mViewEmpty.setVisibility(View.GONE);
            // 显示列表
            //如果是歌曲Tag,则 添加删除按钮
            if (mSongTag == 1 || mSongTag == 2) {
                for (int i = 0; i < mListDatas.size(); ++i) {
                    mSwipeListSongs.setSlideWidth(i, MyUtils.dip2px(this, 75));
                }
            } else {
                for (int i = 0; i < mListDatas.size(); ++i) {
                    mSwipeListSongs.setSlideWidth(i, MyUtils.dip2px(this, 0));
                }
            }
            //末尾空白不用滑动
            mSwipeListSongs.setUnScrollPos(mListDatas.size() + 1);
            // 适配器
            if (mSongAdapter == null) {
                mSongAdapter = new MusicSongAdapter(this, mSongTag, mListDatas);
                mSwipeListSongs.setAdapter(mSongAdapter);
                mSongAdapter.setDelClickListener(mSongDelListener);
                mSongAdapter.setItemClickListener(mSongItemListener);
            } else {
                // The same adapter receives the new tab and list, so switching tabs doesn't
                // recreate it.
                mSongAdapter.setDatas(mSongTag, mListDatas);
            }
            //刷新
            mSongAdapter.notifyDataSetChanged();
        } else {
            // 显示空视图
            mSwipeListSongs.setVisibility(View.GONE);
            mViewEmpty.setVisibility(View.VISIBLE);
        }

        // 4. 播放状态和模式设置
        showState();
    }

    /**
     * 设置模式按钮
     **/
    private void setRoundBtn(byte mode) {
        // Mode n uses mModeRes[n - 1], so mode 3 shows the third icon. Mode 0 leaves the current
        // icon in place.
        if (mode > 0) {
            mImgRound.setImageResource(mModeRes[mode - 1]);
        }
    }

    /**
     * 显示播放状态
     **/
    private void showState() {
        // Reloads the device info so the state shown matches the latest read.
        if (!getPadMusicInfo()) return;

        setRoundBtn(mMusicInfo.play_mode);

        // Both branches show the current track and singer. They differ only in whether the disc
        // animation runs and whether the button shows the pause or play image.
        if (mMusicInfo.isPlaying()) {
            mTxtDescMain.setText(PadMusicUtil.getMusicDescFormat(mMusicInfo.current_play_music));
            mTxtDescMore.setText(PadMusicUtil.getMusicDescFormat(mMusicInfo.current_play_singer));

            CircleAnimHelper.getInstance().startAnimation(mImgPlayCd);
            mImgPlayBtn.setImageResource(R.drawable.pad_music_play_pause);
        } else {
            mTxtDescMain.setText(PadMusicUtil.getMusicDescFormat(mMusicInfo.current_play_music));
            mTxtDescMore.setText(PadMusicUtil.getMusicDescFormat(mMusicInfo.current_play_singer));

            CircleAnimHelper.getInstance().stopAnimation(mImgPlayCd);
            mImgPlayBtn.setImageResource(R.drawable.pad_music_play_btn);
        }

    }

    /**
     * 获取音乐面板设备信息
     *
     * @return true -- 成功获取
     */
    public boolean getPadMusicInfo() {
        // mDevInfo is overwritten only when a user is found, so a failed lookup keeps the device
        // read earlier. mMusicInfo is set whenever UDP info exists, including to null when
        // device_info is missing, and true is returned only if it is non-null.
        boolean ret = false;

        UserInfo info = UserManager.sharedUserManager().findUserByHandle(mHandle);
        if (info != null) {
            mDevInfo = info.getMasterDeviceInfo();
        }

        if (mDevInfo != null && mDevInfo.com_udp_info != null) {
            mMusicInfo = (PadMusicInfo) mDevInfo.com_udp_info.device_info;
            if (mMusicInfo != null) {
                ret = true;
            }
        }

        return ret;
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        //查找视图
        mImgBack = (ImageView) findViewById(R.id.Button_custom_title_back);
        mViewSearch = findViewById(R.id.TextView_custom_title_title);
        mImgAdd = (ImageView) findViewById(R.id.img_custom_title_btn2);
        mImgMore = (ImageView) findViewById(R.id.img_custom_title_btn1);
        mHorGroupList = (HorizontalListView) findViewById(R.id.horlist_music_album);
        mRecycleGroupList = (RecyclerView) findViewById(R.id.recycle_horizontal);
        mTxtTagSingle = (TextView) findViewById(R.id.txt_tag_1);
        mTxtTagSinger = (TextView) findViewById(R.id.txt_tag_2);
        mTxtTagAblum = (TextView) findViewById(R.id.txt_tag_3);
        mSwipeListSongs = (SwipeList) findViewById(R.id.swipe_music_songs);
        mViewEmpty = findViewById(R.id.lin_music_empty);
        mImgPlayCd = (ImageView) findViewById(R.id.img_music_main_play_cd);
        mImgPlayBtn = (ImageView) findViewById(R.id.img_music_main_play_btn);
        mImgRound = (ImageView) findViewById(R.id.img_music_main_round);
        mProgress = (ProgressBar) findViewById(R.id.pb_music_play_bar);
        mTxtDescMain = (TextView) findViewById(R.id.txt_desc_main);
        mTxtDescMore = (TextView) findViewById(R.id.txt_desc_more);

        //初始化播放组RecycleView
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // The group menu scrolls sideways. The disc animation is prepared after this, before
        // showState starts or stops it.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecycleGroupList.setLayoutManager(layoutManager);
        //初始化动画
        CircleAnimHelper.getInstance().initAnimation(this, mImgPlayCd);

        //设置点击监听
        setOnClickListner(mImgBack, mViewSearch,
                mImgAdd, mImgMore, mTxtTagSingle,
                mTxtTagSinger, mTxtTagAblum, mImgPlayBtn,
                mImgRound);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.music_layout_main);

        mExtras = getIntent().getExtras();
        if (mExtras != null) {
            // The handle defaults to 0 when the key is missing.
            mHandle = mExtras.getInt("handle", 0);
        }
        setTitleVisibility(false);

        //初始化资源
        initRes();
        //首次刷新UI
        refreshUi();

    }

    @Override
    protected void onResume() {
        // Refreshing here picks up groups, tabs or songs changed on pages opened from this one. On
        // first launch refreshUi runs both in onCreate and here.
        super.onResume();

        //刷新UI
        refreshUi();
    }
}
