/*
 * Collects recorded-stream pictures and audio chunks from the native layer and hands them out in
 * arrival order. On a picture event (202), procEvent reads the latest picture, decodes it to a
 * bitmap, adds video info and status, and queues the bundle. On a sound event (203), it reads
 * audio into a reused buffer and queues a clone. getVtapAllInfo and getVtapSound each poll their
 * concurrent queue, returning the oldest entry or null when empty; entries stay queued until
 * polled.
 */
package com.galmevo.camera2;

import android.graphics.BitmapFactory;

import com.galmevo.camera2.data.ClibSoundData;
import com.galmevo.camera2.data.ClibVideoInfo;
import com.galmevo.camera2.data.ClibVideoStat;
import com.galmevo.camera2.data.ClibVtapPicture;
import com.galmevo.camera2.dev.CameraDev;
import com.galmevo.camera2.ui.data.VtapAllInfo;
import com.galmevo.camera2.ui.data.VtapPicture;
import com.galmevo.wukit.event.ClibEventHook;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * vtap图片更新事件钩子 <系统内部>.
 *
 */
public class Camera2TapePicSoundEventHook extends ClibEventHook {
    private static final String NAME = "camera_tape_data_hook_event";

    /**
     * Reused for every picture read; only its decoded bitmap and its time are carried into the
     * queued entry.
     */
    private ClibVtapPicture mVtapPicture;
    private ConcurrentLinkedQueue<VtapAllInfo> mVtapList;

    /**
     * Reused buffer for each audio read; only its clones are queued.
     */
    private ClibSoundData mSound;
    private ConcurrentLinkedQueue<ClibSoundData> mSoundList;

    private VtapAllInfo mVtapAllInfo;

    public Camera2TapePicSoundEventHook() {
        super(NAME);
        mVtapPicture = new ClibVtapPicture();
        mVtapAllInfo = new VtapAllInfo();

        mVtapList = new ConcurrentLinkedQueue<>();
        mSound = new ClibSoundData();
        mSoundList = new ConcurrentLinkedQueue<>();

        registerCareEvent(0, 202);
        registerCareEvent(0, 203);
    }

    // 获取vtap图片信息集合
    public VtapAllInfo getVtapAllInfo() {
        return mVtapList.poll();
    }

    // 获取声音集合
    public ClibSoundData getVtapSound() {
        return mSoundList.poll();
    }

    @Override
    public boolean procEvent(int wukitEvent, int termId, int data) {
        switch (wukitEvent) {
            case 202:
                // A non-zero result skips the whole event, so nothing is queued and mVtapAllInfo
                // stays as it was.
                if (CameraDev.jniGetVtapLastPic(termId, JniUtil.toJniClassName(ClibVtapPicture.class), mVtapPicture) == 0) {
                    VtapPicture picture = new VtapPicture();
                    // 获取图片
                    byte[] imgSrc = mVtapPicture.getPic();
                    // Null bytes leave mBitmap unset, and BitmapFactory returns null for bytes it
                    // cannot decode, so a queued entry can lack a bitmap.
                    if (imgSrc != null) {
                        picture.mBitmap = BitmapFactory.decodeByteArray(imgSrc, 0, imgSrc.length);
                    }
                    picture.mPicTime = mVtapPicture.getPicTime();
                    // 图片
                    mVtapAllInfo.mVtapPic = picture;
                    try {
                        // 获取视频信息
                        int res1 = CameraDev.jniGetVideoInfo(termId, JniUtil.toJniClassName(ClibVideoInfo.class.getName()), SysUtils.Time.getTimeZone(), mVtapAllInfo.mVideoInfo);
                        // 获取视频状态
                        int res4 = CameraDev.jniGetVideoStat(termId, JniUtil.toJniClassName(ClibVideoStat.class.getName()), mVtapAllInfo.mVideoStat);
                        // A field is replaced by its own copy only when its native call returned
                        // 0; e.g. res1 = 0 and res4 = -1 copies the info but queues the status
                        // object as passed in.
                        if (res1 == 0) {
                            mVtapAllInfo.mVideoInfo = mVtapAllInfo.mVideoInfo.clone();
                        }
                        if (res4 == 0) {
                            mVtapAllInfo.mVideoStat = mVtapAllInfo.mVideoStat.clone();
                        }

                        // Each offer queues its own VtapAllInfo instance; a fresh one is created
                        // for the next event, so queued entries keep a snapshot of their own.
                        mVtapList.offer(mVtapAllInfo);
                        mVtapAllInfo = new VtapAllInfo();
                    } catch (CloneNotSupportedException e) {
                        // When a clone throws, the offer and the replacement are both skipped, so
                        // the next picture event refills this same instance.
                        Log.Camera.e("clone videoAllInfo fail, e = "+ e.getMessage());
                        e.printStackTrace();
                    }
                }
                break;
            case 203:
                try {
                    // Clears the data left from the previous read before the native call refills
                    // mSound.
                    mSound.mDatas = null;
                    int res = CameraDev.jniGetAudioSound(termId, JniUtil.toJniClassName(ClibSoundData.class), mSound);
                    if (res == 0) {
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
