/*
 * Shows a searchable list of the music items a pad music device returns, and asks the device to
 * play one when it is tapped. initDatas resolves the device from mHandle and caches its music
 * state. refreshPageUi then filters the device's items by the trimmed text in the title edit box
 * and passes the resulting MusicItemData rows to updateListDatas. Each keystroke re-filters
 * without reloading, while the handled kit events received between resume and pause reload device
 * data first through refreshPageUi(true).
 */
package com.galmevo.padmusic.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.impl.DefaultTextWatcher;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.padmusic.R;
import com.galmevo.padmusic.data.ClibPadMusicItem;
import com.galmevo.padmusic.data.ClibPadMusicStat;
import com.galmevo.padmusic.dev.PadMusicDev;
import com.galmevo.padmusic.ui.data.MusicItemData;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Pad音箱搜索页面
 *
 */
public class PadMusicSearchFragment extends BaseListFragment implements
        KitEventHandler {

    /**
     * Set only by initDatas; refreshPageUi and the item click listener read it without a null
     * check, so they rely on initDatas having returned true.
     */
    private PadMusicDev mPadMusicDev;

    /**
     * Read for the currently playing id so the matching row is marked as playing.
     */
    private ClibPadMusicStat mMusicStat;

    private EditText mEdtText;

    /**
     * Starts empty so the full list shows before anything is typed; it holds the trimmed edit box
     * text and is also sent to setPlayObj.
     */
    private String mSearchText = "";

    /**
     * Opens this fragment inside SimpleActivity, passing the device handle and a boolean flag in
     * the bundle.
     */
    public static void showThisPage(Context context, int handle) {
        Bundle bundle = new Bundle();
        bundle.putInt("bf.k.handle", handle);
        bundle.putBoolean("bf.k.st", true);
        SimpleActivity.startFragment(context, PadMusicSearchFragment.class, bundle);
    }


    @Override
    protected void initField() {
        mCtrlBarHelper.setVisibility(false);
    }

    /**
     * 根UI控件点击
     *
     */
    @Override
    protected void baseViewOnClickListerCallBack(View view) {
        super.baseViewOnClickListerCallBack(view);
        // Only the title back button closes the page; the base class still sees every click first.
        if (view.getId() == R.id.Button_custom_title_back) {
            finish();
        }
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.pdmc_fragment_search);
    }

    // 点击歌曲进行播放
    private IItemClickListener<MusicItemData> mItemClickListener = new IItemClickListener<MusicItemData>() {

        @Override
        public void onItemClick(View v, MusicItemData itemData) {
            // A nonzero return from setPlayObj is treated as failure and shown as a generic
            // failure alert.
            if (mPadMusicDev.setPlayObj((byte) 2, itemData.mId, 1, mSearchText) != 0) {
                showAlert(ThemeManager.getString(R.string.bsvw_comm_fail));
            }
        }
    };

    @Override
    protected boolean initDatas() {
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        // Fails when the handle maps to no device or to another device type; instanceof is also
        // false for null.
        if (!(dev instanceof PadMusicDev)) {
            return false;
        }

        mPadMusicDev = (PadMusicDev) dev;
        mMusicStat = mPadMusicDev.getMusicStat();
        // Returning false when the device has no music state stops a reload in
        // refreshPageUi(boolean).
        return mMusicStat != null;
    }

    @Override
    protected void initView() {
        super.initView();
        mEdtText = (EditText) findViewById(R.id.EditView_custom_title_title);
        setOnClickListener(findViewById(R.id.Button_custom_title_back));

        mEdtText.addTextChangedListener(new DefaultTextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming means "  abc " and "abc" filter alike, and text made only of spaces
                // shows every item.
                mSearchText = s.toString().trim();
                // The no-argument refresh re-filters the device's list without re-running
                // initDatas.
                refreshPageUi();
            }
        });
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Registers two ID ranges for this handle, 0 to 99 and 1700 to 1799; onKitEventReceived
        // acts on only a few IDs within them.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 1700, 1799);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // Unregistering on pause means events are handled only while the page is resumed.
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onKitEventReceived(int msgID, int error, int param) {
        UiUtils.Dev.logKitEvent(this, msgID, error, param);
        // IDs 1 to 4, 1726 and 1727 each reload device data and refresh; every other registered ID
        // is only logged.
        switch (msgID) {
            case 1:
            case 2:
            case 3:
            case 4:
                refreshPageUi(true);
                break;
        }
        switch (msgID) {
            case 1726:
            case 1727:
                refreshPageUi(true);
                break;
        }
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();

        List<BaseHolderData> list = new ArrayList<>();

        List<ClibPadMusicItem> musicItems = mPadMusicDev.findAllMusicItems(1);
        if (!SysUtils.Arrays.isEmpty(musicItems)) {
            for (ClibPadMusicItem item : musicItems) {
                // An item is kept when the search text is empty or is a case-sensitive substring
                // of its name, album or singer; for example "Lo" keeps a song named "Love" but not
                // one named "love".
                if (!SysUtils.Text.isEmpty(mSearchText)
                        && !item.getName().contains(mSearchText)
                        && !item.getAlbum().contains(mSearchText)
                        && !item.getSinger().contains(mSearchText)) {
                    continue;
                }
                MusicItemData itemData = new MusicItemData(item);
                // The MusicItemData constructor leaves type as TYPE_ITEM_GROUP, so it must be set
                // here for the row to show time, album and the playing marker.
                itemData.type = MusicItemData.TYPE_ITEM_PLAY;
                // The playing marker reflects the cached state at the time of this refresh and
                // changes only when refreshPageUi runs again.
                itemData.mIsPlaying = (item.getId() == mMusicStat.getPlayingMusicId());
                // With an item click listener set, MusicItemHolder uses the base click handling
                // instead of its check toggle.
                itemData.mItemClickListener = mItemClickListener;
                list.add(itemData);
            }
        }

        updateListDatas(list);
    }

    @Override
    protected void refreshPageUi(boolean isLoadData) {
        // When reloading, a failed initDatas skips the refresh and leaves the current list on
        // screen.
        if (isLoadData && !initDatas()) {
            return;
        }

        super.refreshPageUi(isLoadData);
    }
}
