/*
 * Keeps a process-wide catalogue of selectable ringtones and plays them. On first use, a
 * background thread builds two lists: one of bundled raw resources and one of notification sounds
 * found in the device's internal media store. Each item added posts a message to an optional
 * Handler so a UI can refresh while loading runs. The class also wraps AudioManager stream volume,
 * a shared MediaPlayer for previews, and database access for RingItem rows keyed by the c_sn
 * column.
 */
package com.galmevo.base.helper;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.ixnezo.xutils.sqlite.Selector;
import com.ixnezo.xutils.sqlite.WhereBuilder;
import com.galmevo.base.R;
import com.galmevo.base.cmpg.CmpgRingChoseFragment;
import com.galmevo.base.entity.RingItem;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.storage.IDBStore;
import com.galmevo.wukit.storage.StoreManager;
import com.galmevo.wukit.thread.BaseThread;
import com.galmevo.wukit.thread.ThreadManager;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.system.SysUtils;

import java.io.IOException;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Lazily created singleton; the instance, both lists and the player are shared by every caller.
 */
public class CommRingHelper {
    private static CommRingHelper sInstance;

    /**
     * Both lists are CopyOnWriteArrayList because the loader thread appends while UI code may
     * iterate the same objects returned by the getters.
     */
    private CopyOnWriteArrayList<RingItem> mDefaultRingsList;
    private CopyOnWriteArrayList<RingItem> mLocalRingsList;

    private static final String DEFAULT_INIT_LOCAL_RESOURCE_THREAD = "LoadRingResource-Thread";

    private MediaPlayer mMediaPlayer = null;
    private AudioManager mAudioManager = null;
    private Handler mHandler = null;
    private IDBStore mRingDbHelper = null;

    public static final int TYPE_DEFAULT_RINGS = 1;
    public static final int TYPE_LOCAL_RINGS = 2;

    /**
     * The lists start empty and fill asynchronously, default rings first and then local rings, in
     * that order on one thread. mHandler is still null here, so notifications sent before
     * setHandler are dropped.
     */
    private CommRingHelper() {
        mDefaultRingsList = new CopyOnWriteArrayList<>();
        mLocalRingsList = new CopyOnWriteArrayList<>();
        mAudioManager = (AudioManager) ShareData.sAppContext.getSystemService(Context.AUDIO_SERVICE);
        mRingDbHelper = StoreManager.getInstance().getDefaultDataBaseInterface();
        mMediaPlayer = new MediaPlayer();
        ThreadManager.getInstance().execute(new BaseThread(DEFAULT_INIT_LOCAL_RESOURCE_THREAD) {
            @Override
            public void doTask() throws Exception {
                initDefaultRings();
                initLocalRings();
            }
        });
    }

    public static CommRingHelper getInstance() {
        if(null == sInstance) {
            synchronized (CommRingHelper.class) {
                if (sInstance == null) {
                    sInstance = new CommRingHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * Converts milliseconds to a "mm:ss" label, truncating partial seconds, e.g. 61500 ms gives 61
     * s, shown as 01:01. A clip under one second would read 00:00, so it is shown as 00:01
     * instead.
     */
    private String getRingLengthDesc(int totalTimeMs) {
        int totalS = totalTimeMs / 1000;
        int min = totalS / 60;
        int s = totalS % 60;
        if(min == 0 && s == 0) {
            s = 1;
        }
        return SysUtils.Text.format("%02d:%02d", min, s);
    }

    /**
     * Builds the bundled ring list from raw resources, probing each one with a throwaway
     * MediaPlayer only to read its duration.
     */
    private void initDefaultRings() {
        mDefaultRingsList.clear();
        MediaPlayer mediaplayer = null;
        int[] resIds = {R.raw.bsvw_ring_beep, R.raw.bsvw_ring_one_311,
                R.raw.bsvw_ring_bbji, R.raw.bsvw_ring_dinlinlin, R.raw.bsvw_ring_a_o, R.raw.bsvw_ring_5s,
                R.raw.bsvw_ring_car, R.raw.bsvw_ring_bike, R.raw.bsvw_ring_2s, R.raw.bsvw_ring_dog,
                R.raw.bsvw_ring_warming, R.raw.bsvw_ring_alarm, R.raw.bsvw_ring_oh_no,
                R.raw.bsvw_ring_submarine_warming, R.raw.bsvw_ring_submarine_muster};
        // Names are paired with resIds by index i, so this string array must list the rings in the
        // same order and have no more entries than resIds.
        String[] aryName = ThemeManager.getStringArray(R.array.bsvw_comm_rings);
        for(int i = 0; i < aryName.length; i++) {
            try {
                RingItem ring = new RingItem();
                ring.name = aryName[i];
                // Builds an android.resource URI from the app package and the raw resource id; the
                // same string is later used for playback.
                ring.uri = ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + BsLogicUtils.Apk.getAppPackageName() + "/" + resIds[i];
                mediaplayer = new MediaPlayer();
                mediaplayer.reset();
                mediaplayer.setDataSource(ShareData.sAppContext, Uri.parse(ring.uri));
                mediaplayer.prepare();
                int duration = mediaplayer.getDuration();
                // Only rings whose duration could be read (not negative) are listed; failing or
                // unreadable resources are skipped and the loop continues.
                if (duration >= 0) {
                    ring.lenDesc = getRingLengthDesc(duration);
                    mDefaultRingsList.add(ring);
                    // Sends one notification per added ring, so a listener may be called many
                    // times during loading.
                    notifyDataChanged(TYPE_DEFAULT_RINGS);
                }
            } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
                e.printStackTrace();
                if (null != mediaplayer) {
                    mediaplayer.reset();
                }
            } finally {
                // Each probe player is released whether or not preparation succeeded, so no native
                // player outlives one iteration.
                if (null != mediaplayer) {
                    mediaplayer.release();
                    mediaplayer = null;
                }
            }
        }
    }

    /* 获取内部存储中的铃声文件 */
    private void initLocalRings(){
        // Only title, duration and file path are read; results come back sorted by title.
        String[] columns = new String[]{ MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.DATA};
        Uri uri = MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
        ContentResolver resolver = ShareData.sAppContext.getContentResolver();
        Cursor cursor = resolver.query(uri, columns, null,
                null, MediaStore.Audio.Media.TITLE);
        // A null cursor leaves any previous local list untouched, because the clear only happens
        // after a successful query.
        if (null == cursor) {
            return;
        }

        mLocalRingsList.clear();
        while(cursor.moveToNext()) {
            String strUri = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
            //目前暂时只筛选通知音
            if(TextUtils.isEmpty(strUri) || !strUri.contains("notifications")) {
                continue;
            }
            RingItem ring = new RingItem();
            ring.name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
            ring.uri = strUri;
            ring.lenDesc = getRingLengthDesc(cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION)));
            // contains relies on RingItem's equals to skip duplicates; a notification is sent only
            // when an item is actually added.
            if(!mLocalRingsList.contains(ring)) {
                mLocalRingsList.add(ring);
                notifyDataChanged(TYPE_LOCAL_RINGS);
            }
        }
        SysUtils.Close.closeIO(cursor);
    }

    private void notifyDataChanged(int type) {
        // Reads the field once so a concurrent setHandler(null) or releaseAll cannot null it
        // between the check and the send. The message's what is TYPE_DEFAULT_RINGS or
        // TYPE_LOCAL_RINGS.
        Handler handler = mHandler;
        if(null != handler) {
            handler.sendEmptyMessage(type);
        }
    }

    /**
     * 音量增加
     * @param streamType
     * {@link AudioManager#STREAM_VOICE_CALL}
     * {@link AudioManager#STREAM_SYSTEM}
     * {@link AudioManager#STREAM_RING}<br/>
     * {@link AudioManager#STREAM_MUSIC}
     * {@link AudioManager#STREAM_ALARM}
     * {@link AudioManager#STREAM_NOTIFICATION}
     */
    public void addVolume(int streamType, int flags) {
        // flags is used as the step size and the result is clamped at the stream maximum, e.g.
        // current 13, max 15, step 5 gives 15 rather than 18.
        int curVolume = getVolume(streamType);
        int maxVolume = getMaxVolume(streamType);
        //已经是最大音量
        if(curVolume + flags > maxVolume) {
            curVolume = maxVolume;
        } else {
            curVolume += flags;
        }
        setVolume(streamType, curVolume);
    }

    /**
     * 获取所有铃声Uri
     */
    public List<String> getAllRingUri() {
        // The set removes duplicate URIs shared by several stored rings; the resulting list has no
        // defined order.
        Set<String> uriSet = new HashSet<>();
        List<RingItem> ringList = mRingDbHelper.findAll(RingItem.class);
        if(!SysUtils.Arrays.isEmpty(ringList)) {
            for (RingItem ring : ringList) {
                if(ring == null || SysUtils.Text.isEmpty(ring.uri)) {
                    continue;
                }
                uriSet.add(ring.uri);
            }
        }
        return new LinkedList<>(uriSet);
    }

    /**
     * 获取默认铃声列表
     */
    public List<RingItem> getDefaultRings() {
        // Returns the live list, which may still be growing if the loader thread has not finished.
        return mDefaultRingsList;
    }

    /**
     * 获取默认铃声uri
     */
    public Uri getDefaultUri() {
        Uri sDefaultUri = null;
        try {
            sDefaultUri = RingtoneManager.getActualDefaultRingtoneUri(ShareData.sAppContext, RingtoneManager.TYPE_NOTIFICATION);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Falls back to a bundled raw ring when the system has no default notification sound or
        // the lookup throws.
        if(null == sDefaultUri) {
            sDefaultUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + BsLogicUtils.Apk.getAppPackageName() + "/" + R.raw.bsvw_ring_one_311);
        }
        return sDefaultUri;
    }

    /**
     * 获取最大音量
     * @param streamType 音频类型
     * {@link AudioManager#STREAM_VOICE_CALL}<br/>
     * {@link AudioManager#STREAM_SYSTEM}<br/>
     * {@link AudioManager#STREAM_RING}<br/>
     * {@link AudioManager#STREAM_MUSIC}<br/>
     * {@link AudioManager#STREAM_ALARM}<br/>
     * {@link AudioManager#STREAM_NOTIFICATION}
     */
    public int getMaxVolume(int streamType) {
        return mAudioManager.getStreamMaxVolume(streamType);
    }

    /**
     * 获取铃声项
     * @param sn sn
     */
    public RingItem getRingItemBySn(long sn) {
        // Returns the first stored ring whose c_sn matches sn.
        return (RingItem) mRingDbHelper.findFirst(Selector.from(RingItem.class).expr("c_sn", "=", sn));
    }

    /**
     * 获取系统铃声列表
     */
    public List<RingItem> getSystemRings() {
        return mLocalRingsList;
    }

    /**
     * 获取当前音量
     * @param streamType 音频类型
     * {@link AudioManager#STREAM_VOICE_CALL}
     * {@link AudioManager#STREAM_SYSTEM}<br/>
     * {@link AudioManager#STREAM_RING}
     * {@link AudioManager#STREAM_MUSIC}<br/>
     * {@link AudioManager#STREAM_ALARM}
     * {@link AudioManager#STREAM_NOTIFICATION}
     * @return 音量
     */
    public int getVolume(int streamType) {
        return mAudioManager.getStreamVolume(streamType);
    }

    public void gotoRingChosePage(BaseFragment baseFrg, int requestCode, long ringSn) {
        CmpgRingChoseFragment.showThisPage(baseFrg, requestCode, ringSn);
    }

    /**
     * 播放默认铃声
     */
    public void playDefaultRings(OnCompletionListener listener) {
        playDefaultRings(getDefaultUri(), listener);
    }

    /**
     * 播放默认铃声
     */
    public void playDefaultRings(Uri uri, OnCompletionListener listener) {
        try {
            if (null == mMediaPlayer) {
                mMediaPlayer = new MediaPlayer();
            }
            // reset returns the shared player to its idle state so a new data source can be set
            // even if a previous ring is still playing.
            mMediaPlayer.reset();
            Uri sDefaultUri = null;
            try {
                sDefaultUri = RingtoneManager.getActualDefaultRingtoneUri(ShareData.sAppContext, RingtoneManager.TYPE_NOTIFICATION);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(null == sDefaultUri) {
                mMediaPlayer.setDataSource(ShareData.sAppContext, uri);
            } else {
                mMediaPlayer.setDataSource(ShareData.sAppContext, sDefaultUri);
            }
            // Preparation is asynchronous, so playback starts later from onPrepared and this
            // method returns before any sound is heard.
            mMediaPlayer.prepareAsync();
            mMediaPlayer.setOnPreparedListener(new OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mMediaPlayer.start();
                }
            });

            // Without a caller listener, the player resets itself on completion so it is ready for
            // the next request.
            mMediaPlayer.setOnCompletionListener(null!=listener ? listener : new OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mMediaPlayer.reset();
                }
            });
        } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 播放默认铃声
     */
    public void playDefaultRings(String uri, OnCompletionListener listener) {
        playDefaultRings(Uri.parse(uri), listener);
    }

    /**
     * 播放普通铃声
     */
    public void playNormalRings(String uri, OnCompletionListener listener) {
        try {
            if (null == mMediaPlayer) {
                mMediaPlayer = new MediaPlayer();
            }
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(ShareData.sAppContext, Uri.parse(uri));
            mMediaPlayer.prepareAsync();
            mMediaPlayer.setOnPreparedListener(new OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mMediaPlayer.start();
                }
            });

            mMediaPlayer.setOnCompletionListener(null!=listener ? listener : new OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mMediaPlayer.reset();
                }
            });
        } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 释放所有资源
     */
    public void releaseAll() {
        // Stops the loader thread, resets and releases the player, and detaches the handler. The
        // singleton survives, so later play calls create a fresh player, but the ring lists are
        // not reloaded.
        ThreadManager.getInstance().terminate(DEFAULT_INIT_LOCAL_RESOURCE_THREAD);
        releaseMediaPlay();
        if (null != mMediaPlayer) {
            mMediaPlayer.release();
        }
        mMediaPlayer = null;
        mHandler = null;
    }

    /**
     * 重置正在播放的mediaPlayer
     */
    public void releaseMediaPlay() {
        // Only a player that is currently playing is reset; an idle or preparing player is left as
        // is.
        if(null != mMediaPlayer) {
            if(mMediaPlayer.isPlaying()) {
                mMediaPlayer.reset();
            }
        }
    }

    /**
     * 移除铃声项
     * @param sn sn
     */
    public boolean removeRingItem(long sn) {
        return mRingDbHelper.deleteAll(RingItem.class, WhereBuilder.b("c_sn", "=", sn));
    }

    /**
     * 保存铃声项
     * @param sn sn
     */
    public boolean saveRingItem(long sn, RingItem ring) {
        // Deletes every stored row with this sn before saving, so the new ring replaces earlier
        // entries; the delete result is ignored.
        removeRingItem(sn);
        return mRingDbHelper.save(ring);
    }

    public void setHandler(Handler handler) {
        // The handler receives the list-change messages sent by notifyDataChanged; pass null to
        // stop them.
        mHandler = handler;
    }

    /**
     * 设置音量
     * @param streamType
     * {@link AudioManager#STREAM_VOICE_CALL}
     * {@link AudioManager#STREAM_SYSTEM}<br/>
     * {@link AudioManager#STREAM_RING}
     * {@link AudioManager#STREAM_MUSIC}<br/>
     * {@link AudioManager#STREAM_ALARM}
     * {@link AudioManager#STREAM_NOTIFICATION}
     * @param volume 音量范围为0-索引值
     */
    public void setVolume(int streamType, int volume) {
        // Flags 0 changes the volume without showing the system volume UI or playing a sound.
        mAudioManager.setStreamVolume(streamType, volume, 0);
    }

    /**
     * 音量减少
     * @param streamType
     * {@link AudioManager#STREAM_VOICE_CALL}
     * {@link AudioManager#STREAM_SYSTEM}<br/>
     * {@link AudioManager#STREAM_RING}
     * {@link AudioManager#STREAM_MUSIC}<br/>
     * {@link AudioManager#STREAM_ALARM}
     * {@link AudioManager#STREAM_NOTIFICATION}
     */
    public void subVolume(int streamType, int flags) {
        // Like addVolume, flags is the step size, here clamped at zero, e.g. current 2, step 5
        // gives 0.
        int curVolume = getVolume(streamType);
        if(curVolume - flags < 0) {
            curVolume = 0;
        } else {
            curVolume -= flags;
        }
        setVolume(streamType, curVolume);
    }

}
