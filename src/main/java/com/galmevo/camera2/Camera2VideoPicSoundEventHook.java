/*
 * Collects live-view pictures and audio chunks from the native layer for a consumer that polls
 * them in arrival order. For event 202, procEvent fetches raw picture bytes, decodes them, and
 * attaches video info and status in a new VideoAllInfo before queueing it. For 203 it reads audio
 * into a reused buffer and queues a clone. getVideoAllInfo and getVtapSound each return the oldest
 * queued entry, or null when none is waiting.
 */
package com.galmevo.camera2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.galmevo.camera2.data.ClibSoundData;
import com.galmevo.camera2.data.ClibVideoInfo;
import com.galmevo.camera2.data.ClibVideoStat;
import com.galmevo.camera2.dev.CameraDev;
import com.galmevo.camera2.ui.data.VideoAllInfo;
import com.galmevo.wukit.event.ClibEventHook;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 图传图片更新事件钩子 <系统内部>.
 *
 */
public class Camera2VideoPicSoundEventHook extends ClibEventHook {
    private static final String NAME = "camera_data_hook_event_piture";

    /**
     * Replaced by a new instance for every picture event, so each queued entry is distinct.
     */
    private VideoAllInfo videoAllInfo;
    private ConcurrentLinkedQueue<VideoAllInfo> mPictureAllInfoList;

    /**
     * Reused buffer for each audio read; only its clones are queued.
     */
    private ClibSoundData mSound;
    private ConcurrentLinkedQueue<ClibSoundData> mSoundList;

    public Camera2VideoPicSoundEventHook() {
        super(NAME);
        videoAllInfo = new VideoAllInfo();

        mPictureAllInfoList = new ConcurrentLinkedQueue<>();
        mSound = new ClibSoundData();
        mSoundList = new ConcurrentLinkedQueue<>();

        registerCareEvent(0, 202);
        registerCareEvent(0, 203);
    }

    // 获取图片信息集合
    public VideoAllInfo getVideoAllInfo() {
        return mPictureAllInfoList.poll();
    }

    // 获取声音集合
    public ClibSoundData getVtapSound() {
        return mSoundList.poll();
    }

    @Override
    public boolean procEvent(int wukitEvent, int termId, int data) {
        switch (wukitEvent) {
            case 202:
                // The picture arrives as a byte array instead of being filled into a reused
                // object.
                byte[] imgSrc = CameraDev.jniGetVideoPicture(termId);
                if (imgSrc == null) {
                    // No bytes means nothing is queued, yet the event still returns true.
                    return true;
                }
                // 获取图片
                Bitmap bitmap = BitmapFactory.decodeByteArray(imgSrc, 0, imgSrc.length);
                videoAllInfo = new VideoAllInfo();
                videoAllInfo.mBitmap = bitmap;
                try {
                    // 获取视频信息
                    int res = CameraDev.jniGetVideoInfo(termId, JniUtil.toJniClassName(ClibVideoInfo.class.getName()), SysUtils.Time.getTimeZone(), videoAllInfo.mVideoInfo);
                    // 获取视频状态
                    int res2 = CameraDev.jniGetVideoStat(termId, JniUtil.toJniClassName(ClibVideoStat.class.getName()), videoAllInfo.mVideoStat);

                    // Copies are made only after successful native calls; after a failed call, the
                    // queued entry keeps the object as it was passed in.
                    if (res == 0) {
                        videoAllInfo.mVideoInfo = videoAllInfo.mVideoInfo.clone();
                    }
                    if (res2 == 0) {
                        videoAllInfo.mVideoStat = videoAllInfo.mVideoStat.clone();
                    }
                    // Each queued entry is a separate instance holding the values of its own event.
                    mPictureAllInfoList.offer(videoAllInfo);
                } catch (CloneNotSupportedException e) {
                    // On a clone failure, this event's entry is not queued; the next picture event
                    // starts from a new instance anyway.
                    Log.Camera.e("clone videoAllInfo fail, e = "+ e.getMessage());
                    e.printStackTrace();
                }
                break;
            case 203:
                try {
                    // Drops the previous chunk's data reference before the native call refills
                    // mSound.
                    mSound.mDatas = null;
                    int res3 = CameraDev.jniGetAudioSound(termId, JniUtil.toJniClassName(ClibSoundData.class), mSound);
                    if (res3 == 0) {
                        // 获取声音信息
                        ClibSoundData cloneDa = mSound.clone();
                        if (cloneDa != null) {
                            mSoundList.offer(cloneDa);
                        }
                    }
                } catch (CloneNotSupportedException e) {
                    Log.Camera.e("clone ClibSoundData fail, e = "+ e.getMessage());
                    e.printStackTrace();
                }
                break;
            default:
                return false;
        }
        // Both handled codes return true whether or not anything was queued.
        return true;
    }
}
