/*
 * Plays short feedback sounds from a SoundPool loaded with a page-specific set of raw resources,
 * addressed by 1-based index, and can vibrate on each play. One of the init methods must run
 * before playSound does anything. Each init releases the previous pool, and release frees the
 * current one.
 */
package com.ixnezo.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

import com.galmevo.airplug.R;

/**
 * 按键音效: 每种页面载入一组音效, 以1开始的序号播放, 可同时震动。
 */
public class SoundUtls {
    /**
     * Alternating off and on durations in milliseconds, played once through VibratorUtil.
     */
    private static final long[] VIBRATE_PATTERN = {20, 20, 50, 50};

    private SoundPool mSoundPool;
    /**
     * Maps each 1-based index to the id that SoundPool.load returned.
     */
    private final SparseIntArray mSounds = new SparseIntArray();
    private Context mContext;
    private boolean mSound = true;
    private boolean mVibrate = false;

    private void init(Context context, int... rawIds) {
        // Releasing first keeps one pool alive per instance and clears the previous set's indexes.
        release();
        mContext = context.getApplicationContext();
        // The pool allows as many simultaneous streams as sounds are loaded, e.g. 4 for the alarm
        // set.
        mSoundPool = new SoundPool(rawIds.length, AudioManager.STREAM_MUSIC, 0);
        for (int i = 0; i < rawIds.length; i++) {
            // SoundPool loads asynchronously, so a play issued before a sound finishes loading may
            // be silent.
            mSounds.put(i + 1, mSoundPool.load(mContext, rawIds[i], 1));
        }
    }

    /** 1 按键 */
    public void initNormalSoundPool(Context context) {
        init(context, R.raw.normal);
    }

    /** 1 按键 */
    public void initDefaultSoundPool(Context context) {
        init(context, R.raw.normal);
    }

    /** 1 按键, 2 取色 */
    public void initLedeSoundPool(Context context) {
        init(context, R.raw.normal, R.raw.pickcolor);
    }

    /** 1 操作, 2 关机, 3 开机 */
    public void initAirPlugSoundPool(Context context) {
        init(context, R.raw.air_opt, R.raw.air_power_off, R.raw.air_power_on);
    }

    /** 1 开关 */
    public void initEplugSoundPool(Context context) {
        init(context, R.raw.eplug_switch);
    }

    /** 1 按键, 2 短蜂鸣, 3 长蜂鸣, 4 告警 */
    public void initAlarmSoundPool(Context context) {
        init(context, R.raw.normal, R.raw.beepshort, R.raw.beeplong, R.raw.alarm);
    }

    public void setSoundAndViabrate(boolean sound, boolean vibrate) {
        mSound = sound;
        mVibrate = vibrate;
    }

    public void playSound(int index) {
        if (mSoundPool == null) {
            return;
        }
        if (mSound) {
            // An index outside the loaded set maps to 0 and plays nothing, e.g. 4 after
            // initAirPlugSoundPool.
            int id = mSounds.get(index, 0);
            if (id != 0) {
                mSoundPool.play(id, 1f, 1f, 1, 0, 1f);
            }
        }
        // Vibration does not depend on the sound switch, so it still runs when sound is off.
        if (mVibrate && mContext != null) {
            VibratorUtil.Vibrate(mContext, VIBRATE_PATTERN, false);
        }
    }

    public void release() {
        if (mSoundPool != null) {
            mSoundPool.release();
            mSoundPool = null;
        }
        // Clearing the map stops playSound from using ids that belonged to the freed pool.
        mSounds.clear();
    }
}
