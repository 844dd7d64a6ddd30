/*
 * Shows and controls music playback on the PadMusicDev found for mHandle, with a horizontal strip
 * of groups, a song list that can be shown by song, by singer or by album, and controls for play,
 * play mode and volume. Each redraw goes through refreshPageUi(), which reads the cached
 * ClibPadMusicStat and the device's group and music lists and then rebuilds every view. Device
 * events received while resumed, and the command handler's refresh, call refreshPageUi(true),
 * which first fetches the device and stat again through initDatas. Group and tag clicks only
 * change the cached stat and redraw. Play, mode, volume, play-object and remove actions are sent
 * to the device, and their result returns through those events.
 */
package com.galmevo.padmusic.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.helper.PopMenuHelper;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.padmusic.R;
import com.galmevo.padmusic.data.ClibPadGroupItem;
import com.galmevo.padmusic.data.ClibPadMusicItem;
import com.galmevo.padmusic.data.ClibPadMusicStat;
import com.galmevo.padmusic.dev.PadMusicDev;
import com.galmevo.padmusic.helper.CircleAnimHelper;
import com.galmevo.padmusic.ui.data.MusicItemData;
import com.galmevo.padmusic.ui.data.MusicTopGroupData;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.progress.CustomVerRoundProgressBar;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.BaseRecyclerAdapter;
import com.galmevo.view.recyview.PaddingItemDecoration;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.view.recyview.swipe.BaseSwipeHolder;
import com.galmevo.view.recyview.swipe.OnSwipeMenuItemClickListener;
import com.galmevo.view.recyview.swipe.SwipeItemHelper;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.common.CommCmdHandler;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PadMusicControlFragment extends BaseListFragment implements KitEventHandler {

    /**
     * Command id handed to mCmdHandler when the volume popup's progress changes; doAction matches
     * on it to send the volume to the device.
     */
    private static final int CMD_VOLUME = 17;

    private TextView mTxtTagSingle;//txt_tag_1
    private TextView mTxtTagSinger;//txt_tag_2
    private TextView mTxtTagAblum;//txt_tag_3

    private RecyclerView mRecycleGroupList;//recycle_horizontal

    private ImageView mImgPlayCd;//img_music_main_play_cd
    private ImageView mImgPlayBtn;//img_music_main_play_btn
    private ImageView mImgRound;//img_music_main_round
    private ImageView mImgVolume;//img_music_main_volume

    private TextView mTxtDescMain;//txt_desc_main
    private TextView mTxtDescMore;//txt_desc_more

    /**
     * Group whose songs are listed, set in refreshPageUi from the stat's playing group, with 0
     * turned into 1; group 1 is handled as the list of all music.
     */
    private int mLocalGroupId;
    /**
     * Play object used to pick the highlighted tag and the list layout; refreshMusicItems maps 0
     * and TYPE_OBJ_MUSIC to TYPE_OBJ_GROUP.
     */
    private int mSongTag = 1;

    //设备
    private PadMusicDev mPadMusicDev;
    //缓存的音乐状态
    private ClibPadMusicStat mMusicStat;

    /**
     * Play-mode icons indexed by mode - 1, so valid modes are 1 to mModeRes.length.
     */
    private int[] mModeRes;
    /**
     * Mode names shown as a toast after a mode change, also indexed by mode - 1.
     */
    private String[] mLoopDescs;

    private int mColorBlack40;
    private int mColorBlack85;

    private BaseRecyclerAdapter mGroupAdapter;
    /**
     * Holds exactly one swipe menu type after each refreshPageUi: 22 for the all-music group, 20
     * for any other group.
     */
    private EnhBitSet mSwipeBitSet = new EnhBitSet();

    /**
     * Non-null only while the volume popup is showing; the popup's dismiss listener sets it back
     * to null.
     */
    private CustomVerRoundProgressBar mVolumeProgressBar;//音量弹出气泡

    /**
     * Packs the device handle into the arguments and opens this fragment inside SimpleActivity.
     */
    public static void showThisPage(Context context, int handle) {
        Bundle args = new Bundle();
        args.putInt("bf.k.handle", handle);
        args.putBoolean("bf.k.st", true);
        SimpleActivity.startFragment(context, PadMusicControlFragment.class, args);
    }
    //-------------------------------------------------------------------------
    //---------------------------------基本生命周期---------------------------------
    //-------------------------------------------------------------------------

    @Override
    protected boolean initDatas(){
        // Fails when the handle does not map to a PadMusicDev or the device has no music stat yet;
        // refreshPageUi(true) then stops without redrawing.
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        if (!(dev instanceof PadMusicDev)) {
            return false;
        }
        mPadMusicDev = (PadMusicDev) dev;
        // Reassigned on every re-fetch, so changes made to the cached stat by tag or group clicks
        // last only until the next refreshPageUi(true).
        mMusicStat = mPadMusicDev.getMusicStat();
        if (mMusicStat == null) {
            return false;
        }
        return true;
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.pdmc_fragment_control);
    }

    @Override
    protected void initField(){
        mCtrlBarHelper.setVisibility(false); // 隐藏控制条区域。

        mColorBlack40 = ThemeManager.getColor(R.color.comm_black_40);
        mColorBlack85 = ThemeManager.getColor(R.color.comm_black_85);
        mLoopDescs = ThemeManager.getStringArray(R.array.pdmc_loop_modes_all);
        mGroupAdapter = SimpleAdapterHelper.recyclerAdapter();
        // Icon order matches play modes 1 to 5, e.g. mode 1 shows pdmc_order_single and mode 5
        // shows pdmc_order_random.
        int[] viewResIds = new int[] {
                R.drawable.pdmc_order_single, R.drawable.pdmc_order_single_loop,
                R.drawable.pdmc_order_play, R.drawable.pdmc_order_loop,
                R.drawable.pdmc_order_random
        };
        mModeRes = viewResIds;
    }

    //-------------------------------------------------------------------------
    //------------------------------------UI---------------------------------
    //-------------------------------------------------------------------------

    @Override
    protected void initView(){
        super.initView();

        mTxtTagSingle = (TextView) findViewById(R.id.txt_tag_1);
        mTxtTagSinger = (TextView) findViewById(R.id.txt_tag_2);
        mTxtTagAblum = (TextView) findViewById(R.id.txt_tag_3);

        setItemDecoration(new PaddingItemDecoration(getContext()));
        mRecycleGroupList = (RecyclerView) findViewById(R.id.recycle_horizontal);
        mImgPlayCd = (ImageView) findViewById(R.id.img_music_main_play_cd);
        mImgPlayBtn = (ImageView) findViewById(R.id.img_music_main_play_btn);
        mImgRound = (ImageView) findViewById(R.id.img_music_main_round);
        mImgVolume = (ImageView) findViewById(R.id.img_music_main_volume);

        mTxtDescMain = (TextView) findViewById(R.id.txt_desc_main);
        mTxtDescMore = (TextView) findViewById(R.id.txt_desc_more);

        // The group strip scrolls sideways; the song list below it is the base list fragment's own
        // list.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecycleGroupList.setLayoutManager(layoutManager);
        mRecycleGroupList.setAdapter(mGroupAdapter);

        // Sets up the CD rotation on mImgPlayCd; refreshPlayState later starts or stops it on that
        // same view.
        CircleAnimHelper.getInstance().initAnimation(getContext(), mImgPlayCd);
        setOnClickListener(findViewById(R.id.Button_custom_title_back),
                findViewById(R.id.TextView_custom_title_title),
                findViewById(R.id.img_custom_title_btn2),
                findViewById(R.id.img_custom_title_btn1));

        // All these clicks, like the title bar ones above, go to baseViewOnClickListerCallBack.
        setOnClickListener(mTxtTagSingle, mTxtTagSinger, mTxtTagAblum, mImgPlayBtn,
                mImgRound, mImgVolume);
    }
    //-------------------------------------------------------------------------
    //------------------------------------生命周期---------------------------------
    //-------------------------------------------------------------------------

    @Override
    public void onCompatPause(){
        super.onCompatPause();
        // Pairs with the registration in onCompatResume, so device events reach this page only
        // while it is resumed.
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onCompatResume(){
        super.onCompatResume();
        // Listens for this device's events in two id ranges, 0–99 and 1700–1799;
        // onKitEventReceived acts only on 1–4 and 1725–1727.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 1700, 1799);
    }
    //-------------------------------------------------------------------------
    //------------------------------------事件---------------------------------
    //-------------------------------------------------------------------------

    @Override
    public void onKitEventReceived(int event_id, int serial_id, int err_code) {
        UiUtils.Dev.logKitEvent(this, event_id, serial_id, err_code);
        // The listed event ids re-fetch device data and redraw; every other event in the
        // registered ranges is only logged.
        switch (event_id) {
            case 1:
            case 2:
            case 3:
            case 4:
                refreshPageUi(true);//刷新非首次
                break;

            case 1725:
            case 1726:
            case 1727:
                refreshPageUi(true);//刷新非首次
                break;

            default:
                break;
        }
    }
    //-------------------------------------------------------------------------
    //------------------------------------监听器---------------------------------
    //-------------------------------------------------------------------------

    private OnSwipeMenuItemClickListener mSwipeItemListener = new OnSwipeMenuItemClickListener() {
        @Override
        public void onMenuItemClick(BaseSwipeHolder holder, int position, int viType, String cmdStr) {
             //关闭
            holder.close(true);
            // Only song rows carry MusicItemData; other holder data is ignored.
            BaseHolderData dataHolder = holder.getBindData();
            if (!(dataHolder instanceof MusicItemData)) {
                return;
            }
            int ret = 0;
            MusicItemData data = (MusicItemData) dataHolder;
            // 22 deletes the song itself, used in the all-music group; 20 only removes it from
            // mLocalGroupId. These match the bit placed in mSwipeBitSet.
            if (viType == 22) {
                ret = mPadMusicDev.removeMusic(data.mId);
            } else if (viType == 20) {
                ret = mPadMusicDev.removeMusicFromGroup(mLocalGroupId, new int[]{data.mId});
            }
            // A non-zero result counts as failure. Any other viType leaves ret at 0, so nothing is
            // sent and no alert is shown.
            if (ret != 0) {
                //失败
                showAlert(ThemeManager.getString(R.string.bsvw_comm_fail));
            }
            Log.Fragment.d("control music item remove or delete, ret = %d, id = %d, " +
                    "viewType = %d.", ret, data.mId, viType);
        }
    };
    //专辑(歌手）点击事件
    private IItemClickListener<MusicItemData> mItemAlbumClickListener
            = new IItemClickListener<MusicItemData>() {
        @Override
        public void onItemClick(View view, MusicItemData data) {
            // mId here is a row kind, not a song id: refreshMusicItems sets 3 on singer rows and 4
            // on album rows, which open the list page with type 1 or 2 and the row name.
            if (data.mId == 3) {
                PadMusicListFragment.showThisPage(getContext(), mHandle, mLocalGroupId, 1, data.mName);
            } else if (data.mId == 4){
                PadMusicListFragment.showThisPage(getContext(), mHandle, mLocalGroupId, 2, data.mName);
            }
        }
    };

    //歌曲列表点击事件
    private IItemClickListener<MusicItemData> mItemMusicClickListener
                    = new IItemClickListener<MusicItemData>() {
        @Override
        public void onItemClick(View view, MusicItemData data) {
            byte obj;
            // Outside the default group the play request is scoped to the group; in the default
            // group it plays across all music.
            if (mLocalGroupId != ClibPadGroupItem.DEFAULT_GROUP_ID) {
                obj = ClibPadMusicStat.TYPE_OBJ_GROUP; //播放列表
            } else {
                obj = ClibPadMusicStat.TYPE_OBJ_MUSIC; //播放所有
            }
            // Asks the device to start from the tapped song; the page is redrawn when the device
            // reports back through events.
            int ret = mPadMusicDev.setPlayObj(obj, data.mId, mLocalGroupId, "");
            if (ret != 0) {
                //失败
                showAlert(ThemeManager.getString(R.string.bsvw_comm_fail));
            }
            Log.Fragment.d("control play music item, obj = %d, id = %d, " +
                "group_id = %d, ret = %d.", obj, data.mId, mLocalGroupId, ret);
        }
    };

    //首行组点击事件
    private IItemClickListener<MusicTopGroupData> mItemGroupClickListener
                = new IItemClickListener<MusicTopGroupData>() {
        @Override
        public void onItemClick(View view, MusicTopGroupData data) {
            // Changes only the cached stat's playing group, then redraws from it without
            // re-fetching; refreshPageUi reads this id back into mLocalGroupId.
            mMusicStat.setPlayingGroupId(data.mId);
            refreshPageUi();
        }
    };
    //-------------------------------------------------------------------------
    //------------------------------------UI逻辑---------------------------------
    //-------------------------------------------------------------------------

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        int id = v.getId();
        if (id == R.id.Button_custom_title_back){
            finish();
        } else if (id == R.id.TextView_custom_title_title) {
            PadMusicSearchFragment.showThisPage(getContext(), mHandle);
        } else if (id == R.id.img_custom_title_btn2) {
            PadMusicModifyGroupFragment.showThisPage(getContext(), mHandle, 0);
        } else if (id == R.id.img_custom_title_btn1) {
            // Builds a new menu on each tap: an edit-list entry that opens the group edit page,
            // plus the standard detail-info entry.
            PopMenuHelper mPopMenuHelper = PopMenuHelper.buildInstance(this);
            mPopMenuHelper.addMenuItem(R.drawable.bsvw_comm_edit,
                                    ThemeManager.getString(R.string.pdmc_edit_list),
                                    new PopMenuHelper.ItemClickListener() {
                public void click(String title) {
                    PadMusicGroupEditFragment.showThisPage(getContext(), mHandle);
                }
            });
            mPopMenuHelper.addMenuItem(PopMenuHelper.MenuType.DETAIL_INFO);
            mPopMenuHelper.show(v);
        } else if (id == R.id.txt_tag_1) {
            // The first tag sets TYPE_OBJ_MUSIC, which refreshMusicItems shows as the plain song
            // list and highlights the same as TYPE_OBJ_GROUP.
            onClickMusicObj(ClibPadMusicStat.TYPE_OBJ_MUSIC);
        } else if (id == R.id.txt_tag_2) {
            onClickMusicObj(ClibPadMusicStat.TYPE_OBJ_SINGER_IN_GROUP);
        } else if (id == R.id.txt_tag_3) {
            onClickMusicObj(ClibPadMusicStat.TYPE_OBJ_ALBUM_IN_GROUP);
        } else if (id == R.id.img_music_main_play_btn) {
            // Toggles from the device's current state: when it is playing this sends
            // playMusic(false), otherwise playMusic(true).
            boolean isPlay = !mPadMusicDev.isPlaying();
            int ret = mPadMusicDev.playMusic(isPlay);
            Log.Fragment.i("control music play (%s) ret = %d", mPadMusicDev.isPlaying(), ret);
        } else if (id == R.id.img_music_main_round) {
            onClickRound();
        } else if (id == R.id.img_music_main_volume) {
            onClickVolume();
        }
    }


    private void onClickMusicObj(byte obj) {
        // Only the cached stat changes here; no play request is sent to the device.
        mMusicStat.setPlayObj(obj);
        // Closes any open swipe menu before the list is rebuilt in the new layout.
        SwipeItemHelper.getInstance().closeOpenedSwipeItemWithAnim();
        refreshPageUi();
    }

    private void onClickRound() {
        //循环tab切换
        byte mode = mMusicStat.getPlayMode();
        // Steps through modes 1 to 5, e.g. 2 becomes 3 and 5 becomes 6 % 6 = 0, which the next
        // check turns into 1; a stored 0 also becomes 1.
        mode = (byte) ((mode + 1) % 6);  // 在1-5间循环
        if(mode == 0){
            mode = 1;
        }
        int ret = mPadMusicDev.setPlayMode(mode);
        // On a non-zero result no toast is shown; the icon is updated later by refreshPageUi from
        // the stat.
        if (ret != 0) {
            return;
        }
        // Guards the mode - 1 index when the string array has fewer than five entries.
        if(mode <= mLoopDescs.length){
            String str = mLoopDescs[mode - 1];
            AlertToast.showAlert(str);
        }
    }

    /**
     * The first tap builds and shows the popup; while it stays open, further taps only push the
     * cached volume into it.
     */
    private void onClickVolume(){
        //弹出气泡，音量按钮坐标
        if(mVolumeProgressBar != null){
            // 更新气泡里的值
            mVolumeProgressBar.updateCurrentValue(mMusicStat.getVolume());
        }else{
            mVolumeProgressBar = new CustomVerRoundProgressBar(getContext());
            // setCurrentValue sets the initial value on the new bar, while an existing bar uses
            // updateCurrentValue.
            mVolumeProgressBar.setCurrentValue(mMusicStat.getVolume());
            mVolumeProgressBar.setColorValue(mMainColor);
            mVolumeProgressBar.setOnProgChangedListener(new CustomVerRoundProgressBar.OnProgChangedListener() {
                @Override
                public void onProgChanged(int prog) {
                    // The cast keeps only the low 8 bits of prog; the value goes through
                    // mCmdHandler rather than straight to the device.
                    mCmdHandler.onHappened(CMD_VOLUME, (byte) prog);
                }
            });
            //添加气泡
            int len = ThemeManager.getDimens(R.dimen.fmwk_dimen_40);
            // The popup is one third of the screen tall, e.g. 640 px on a 1920 px high screen.
            int height = (int) (SysUtils.Screen.getScreenHeight() / 3f);
            PopupWindow cdWindow = new PopupWindow(mVolumeProgressBar, len,
                    height);
            cdWindow.setTouchable(true);
            // A transparent background together with outside touch lets a tap outside the popup
            // close it, which fires the dismiss listener.
            cdWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
            cdWindow.setOutsideTouchable(true);
            cdWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    //清理
                    mVolumeProgressBar = null;
                }
            });

            int location[] = new int[2];
            mImgVolume.getLocationInWindow(location);
            //居中显示在音量按钮上方
            cdWindow.showAtLocation(mImgVolume, Gravity.NO_GRAVITY, location[0] + (mImgVolume.getWidth() - len) / 2, location[1] - height);
        }
    }


    //-------------------------------------------------------------------------
    //------------------------------------数据---------------------------------
    //-------------------------------------------------------------------------
    @Override
    public void refreshPageUi() {
        super.refreshPageUi();

        //更新组
        mLocalGroupId = mMusicStat.getPlayingGroupId();
        // An unset playing group (0) falls back to group 1, the all-music list.
        if (mLocalGroupId == 0) {
            mLocalGroupId = 1;
        }
        //设置滑动删除的条目
        mSwipeBitSet.clear();
        if (mLocalGroupId == 1) {//所有音乐列表
            mSwipeBitSet.set(22);
        } else {//音乐分组一下条目
            mSwipeBitSet.set(20);
        }

        //更新组列表
        refreshAlbumGroup();
        //更新列表
        refreshMusicItems();
        //更新播放模式
        refreshMode(mMusicStat.getPlayMode());
        //播放状态
        refreshPlayState();
        //音量
        refreshVolume();
    }

    /**
     * 界面更新，是否重新获取数据
     * @param need
     */
    @Override
    protected void refreshPageUi(boolean need){
        // With need true the device and stat are fetched again first; if that fails the redraw is
        // skipped and the old views stay as they are.
        if (need && !initDatas()) {
            return;
        }

        super.refreshPageUi(need);
    }

    private CommCmdHandler mCmdHandler = new CommCmdHandler() {
        @Override
        protected void doAction(int id, boolean dlyExe, Object args) {
            switch (id) {
                case CMD_VOLUME://音量
                    // Acts only when the device is known and the argument is the boxed byte sent
                    // by the volume listener.
                    if(mPadMusicDev != null && args instanceof Byte){
                        final byte vol = ((Byte) args).byteValue();
                        int ret = mPadMusicDev.setVolume(vol);
                        Log.Fragment.d("set volume = %d, ret = %d.", vol, ret);
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        protected void doRefresh() {
            // Redraws after fetching the device and stat again.
            refreshPageUi(true);//刷新非首次
        }
    };

    @Override
    protected void updateListDatas(List<? extends BaseHolderData> datas) {
        super.updateListDatas(datas);
        // An empty list gets a hint that differs between the all-music group and other groups.
        if (SysUtils.Arrays.isEmpty(datas)) {
            setEmptyListText(ThemeManager.getString(mLocalGroupId == 1 ? R.string.pdmc_all_music_empty : R.string.pdmc_album_music_empty));
        }
    }

    @Override
    protected void onEmptyViewClick() {
        super.onEmptyViewClick();
        // Only non-default groups can be edited from the empty view, by opening the song picker
        // for that group.
        if (mLocalGroupId != 1) {
            //编辑列表
            PadMusicModifySongsFragment.showThisPage(getContext(), mHandle, mLocalGroupId);
        }
    }

    private void refreshChoseTag(int songTag) {
        // Resets all three tags to the dim colour, then highlights at most one with the darker
        // colour.
        mTxtTagSingle.setTextColor(mColorBlack40);
        mTxtTagSinger.setTextColor(mColorBlack40);
        mTxtTagAblum.setTextColor(mColorBlack40);

        // TYPE_OBJ_MUSIC and TYPE_OBJ_GROUP both mean the plain song list, so both highlight the
        // first tag.
        if (songTag == ClibPadMusicStat.TYPE_OBJ_MUSIC
                || songTag == ClibPadMusicStat.TYPE_OBJ_GROUP) {
            mTxtTagSingle.setTextColor(mColorBlack85);
        }

        if (songTag == ClibPadMusicStat.TYPE_OBJ_SINGER_IN_GROUP) {
            mTxtTagSinger.setTextColor(mColorBlack85);
        }

        if (songTag == ClibPadMusicStat.TYPE_OBJ_ALBUM_IN_GROUP) {
            mTxtTagAblum.setTextColor(mColorBlack85);
        }
    }

    /**
     * 更新组数据
     */
    private void refreshAlbumGroup(){
        ClibPadGroupItem[] items = mPadMusicDev.findAllGroupItems();
        //小于2个默认组都不显示
        if (SysUtils.Arrays.isEmpty(items) || items.length <= 1) {
            mRecycleGroupList.setVisibility(View.GONE);
            return;
        }

        mRecycleGroupList.setVisibility(View.VISIBLE);
        // Arrays.asList gives a view backed by the array, so the sort also reorders the array
        // returned by findAllGroupItems.
        List<ClibPadGroupItem> itemsList = Arrays.asList(items);
        Collections.sort(itemsList, new Comparator<ClibPadGroupItem>() {
            @Override
            public int compare(ClibPadGroupItem firstItem, ClibPadGroupItem secondItem) {
                //升序
                return firstItem.getId() - secondItem.getId();
            }
        });
        List<MusicTopGroupData> datas = new ArrayList<MusicTopGroupData>();
        final int itemCount = itemsList.size();
        for(ClibPadGroupItem item : itemsList){
            // Each entry is given the total group count and is checked when its id matches
            // mLocalGroupId.
            MusicTopGroupData data = new MusicTopGroupData(item, itemCount);
            data.mChecked =  (item.getId() == mLocalGroupId);
            data.mItemClickListener = mItemGroupClickListener;
            datas.add(data);
        }
        mGroupAdapter.updateAndNotifyData(datas);
    }

    //更新音乐条目
    private void refreshMusicItems(){

        //根据播放对象选择标签
        mSongTag = mMusicStat.getPlayObj();
        // An unset play object (0) or play-all is shown as the song list of the current group.
        if(mSongTag == ClibPadMusicStat.TYPE_OBJ_MUSIC || mSongTag == 0){ //未指定或播放所有时按列表显示
            mSongTag = ClibPadMusicStat.TYPE_OBJ_GROUP;
        }
        refreshChoseTag(mSongTag);

        List<MusicItemData> listData = new ArrayList<MusicItemData>();
        List<ClibPadMusicItem> items = mPadMusicDev.findAllMusicItems(mLocalGroupId);
        //为空时显示空列表
        if(SysUtils.Arrays.isEmpty(items)){
            updateListDatas(listData);
            return;
        }
        switch (mSongTag){
            case ClibPadMusicStat.TYPE_OBJ_MUSIC: //所有
            case ClibPadMusicStat.TYPE_OBJ_GROUP: //按组播放
                for(ClibPadMusicItem item : items){
                    MusicItemData data = new MusicItemData(item);
                    data.type = 1;
                    data.mIsPlaying = (item.getId() == mMusicStat.getPlayingMusicId());
                    data.mItemClickListener = mItemMusicClickListener;
                    // The swipe menu is built from mSwipeBitSet, so rows in group 1 offer delete
                    // and rows in other groups offer remove-from-group.
                    data.mSwipeMenuList = SwipeItemHelper.getInstance().createSwipeMenuByBitSet(mSwipeBitSet, mSwipeItemListener);
                    listData.add(data);
                }
                break;
            case ClibPadMusicStat.TYPE_OBJ_SINGER_IN_GROUP: //歌手
                // Songs are bucketed by singer, e.g. two songs by A and one by B give two rows, A
                // with count 2 and B with count 1. Row order follows HashMap iteration, not song
                // order.
                Map<String,List<Integer>> singerSongIdsMap = new HashMap<String, List<Integer>>();
                for(ClibPadMusicItem item : items){
                    String key = item.getSinger();
                    List<Integer> songIds = singerSongIdsMap.get(key);
                    if(songIds == null){
                        songIds = new ArrayList<Integer>();
                        singerSongIdsMap.put(key, songIds);
                    }
                    songIds.add(Integer.valueOf(item.getId()));
                }
                Set<Map.Entry<String, List<Integer>>> singerIdsSets
                        = singerSongIdsMap.entrySet();
                for(Map.Entry<String, List<Integer>> set : singerIdsSets){
                    List<Integer> ids = set.getValue();
                    MusicItemData data = new MusicItemData(set.getKey(), ThemeManager.getString(R.string.pdmc_song_format, ids.size()));
                    data.mId = 3;
                    data.mItemClickListener = mItemAlbumClickListener;
                    // The song ids of the bucket travel with the row in extraObj.
                    data.extraObj = ids;
                    listData.add(data);
                }
                break;
            case ClibPadMusicStat.TYPE_OBJ_ALBUM_IN_GROUP: //专辑，对应第一首歌的歌手
                Map<String,List<Integer>> albumSongIdsMap = new HashMap<String, List<Integer>>();
                // Keeps the singer of the first song seen in each album, shown as the album row's
                // subtitle.
                Map<String,String> albumSingerMap = new HashMap<String, String>();

                for(ClibPadMusicItem item : items){
                    String key = item.getAlbum();
                    List<Integer> songIds = albumSongIdsMap.get(key);
                    if(songIds == null){
                        songIds = new ArrayList<Integer>();
                        albumSongIdsMap.put(key, songIds);
                        //放歌手
                        albumSingerMap.put(key, item.getSinger());
                    }
                    songIds.add(Integer.valueOf(item.getId()));
                }
                Set<Map.Entry<String, List<Integer>>> albumIdsSets
                        = albumSongIdsMap.entrySet();
                for(Map.Entry<String, List<Integer>> set : albumIdsSets){
                    String name = set.getKey();
                    String subKey = albumSingerMap.get(name);
                    MusicItemData data = new MusicItemData(name, subKey);
                    data.mId = 4;
                    data.mItemClickListener = mItemAlbumClickListener;
                    data.extraObj = set.getValue();
                    listData.add(data);
                }
                break;
        }

        updateListDatas(listData);
    }
    //根据当前的播放状态 刷新界面
    private void refreshMode(byte mode){
        // Modes outside 1..mModeRes.length leave the current icon unchanged.
        if(mode > 0 && mode <=mModeRes.length){
            mImgRound.setImageResource(mModeRes[mode - 1]);
        }
    }


    private void refreshPlayState(){
        // While playing, shows the current song and singer, spins the CD and shows the pause icon.
        if(mMusicStat.isPlaying()){
            //显示播放的音乐 专辑
            mTxtDescMain.setText(mMusicStat.getPlayingMusic());
            mTxtDescMore.setText(mMusicStat.getPlayingSinger());
            CircleAnimHelper.getInstance().startAnimation(mImgPlayCd);
            mImgPlayBtn.setImageResource(R.drawable.pdmc_play_pause);
        }else{
            // With nothing selected, describes the current group: its name and song count. Group 1
            // uses the device's total music count instead of the group's stored size.
            if (mMusicStat.isNone()) {
                //刷新描述
                ClibPadGroupItem groupItem
                        = mPadMusicDev.findGroupItem(mLocalGroupId);
                if (groupItem != null) {
                    mTxtDescMain.setText(groupItem.getName());
                    int count = groupItem.getMusicSize();
                    if (mLocalGroupId == 1) {
                        count = mPadMusicDev.getAllMusicSize();
                    }
                    mTxtDescMore.setText(ThemeManager.getString(R.string.pdmc_song_format, count));
                } else {
                    mTxtDescMain.setText("");
                    mTxtDescMore.setText("");
                }
            } else {
                mTxtDescMain.setText(mMusicStat.getPlayingMusic());
                mTxtDescMore.setText(mMusicStat.getPlayingSinger());
            }
            // Any non-playing state stops the CD animation and shows the play icon.
            CircleAnimHelper.getInstance().stopAnimation(mImgPlayCd);
            mImgPlayBtn.setImageResource(R.drawable.pdmc_play_btn);
        }
    }

    //根据缓存的音量，刷新界面
    private void refreshVolume(){
        // Only an open volume popup is updated; with no popup there is no other volume view to
        // refresh.
        if(mVolumeProgressBar != null){
            mVolumeProgressBar.updateCurrentValue(mMusicStat.getVolume());
        }
    }
}
