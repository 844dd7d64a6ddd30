/*
 * Plays short UI feedback sounds from a SoundPool and optionally vibrates. A lazily created
 * singleton loads one raw sample per TYPE_ constant on a background thread, recording each type's
 * SoundPool sample id in a SparseIntArray. Until that thread has built the pool and map, playSound
 * returns false. Sound and vibration defaults come from the user configuration at construction and
 * can be overridden by the setters.
 */
package com.galmevo.base.helper;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.util.SparseIntArray;

import com.galmevo.base.R;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.thread.BaseThread;
import com.galmevo.wukit.thread.ThreadManager;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * @Description: 声音和震动帮助类
 */
public final class CommSoundHelper {
    /* 普通按键声音 */
    public final static int TYPE_NORMAL_PRESS = 1;
    /* 关闭空调 */
    public final static int TYPE_AIRPLUG_OFF = 2;
    /* 开启空调 */
    public final static int TYPE_AIRPLUG_ON = 3;
    /* 空调操作 */
    public final static int TYPE_AIRPLUG_OPT = 4;
    /* 门铃提醒 */
    public final static int TYPE_ALARM = 5;
    /* 红外按键下发 */
    public final static int TYPE_RC_PRESS = 6;
    /* 插座开关 */
    public final static int TYPE_EPLUG_SWITCH = 7;
    /* 取色确定 */
    public final static int TYPE_LEDE_PICK_COLOR = 8;
    /* 水平滚轮滚动 */
    public final static int TYPE_HORIZONTAL_WHEEL_SOUD = 11;
    /* 通用按键触发嘟声(短) */
    public final static int TYPE_BEEP = 12;
    /* 无电声音 */
    public final static int TYPE_NO_POWER = 13;

    /**
     * volatile so the double-checked creation in getInstance publishes a fully constructed object
     * to other threads.
     */
    private static volatile CommSoundHelper sInstance;
    private Context mContext = null;
    private AudioManager mAudioManager = null;
    private SoundPool mSoundPool = null;
    private SparseIntArray mSoundResMap = null;
    private boolean mHasSound = true;
    private boolean mHasVibrator = true;
    /**
     * Default pattern handed to SysUtils.Vibrator.Vibrate when callers give none; replaced only
     * through setVibratorTime.
     */
    private long[] mVibratorTime = new long[]{20, 20, 50, 50}; // 默认的按键振动时间
    /**
     * Stream id returned by the last play call, stopped before the next sound starts; 0 before
     * anything has played.
     */
    private int mCurrentSoundId = 0;
    private final static int MAX_SOUND_SIZE = 15;

    /**
     * The enable flags are read once here; later config changes take effect only through setAudio
     * or setVibrator.
     */
    private CommSoundHelper(Context context) {
        mContext = context.getApplicationContext();
        mHasVibrator = ShareData.sUserConfigHelper.getVibrateEnable();
        mHasSound = ShareData.sUserConfigHelper.getVoiceEnable();
        ThreadManager.getInstance()
                .execute(new BaseThread("LoadSoundResource-Thread") {
                    @Override
                    public void doTask() throws Exception {
                        initSoundResource();
                    }
                });
    }

    public static CommSoundHelper getInstance() {
        return getInstance(ShareData.sAppContext);
    }

    /**
     * The context is used only when the instance is first created; later calls ignore it and
     * return the existing instance.
     */
    public static CommSoundHelper getInstance(Context context) {
        if (null == sInstance) {
            synchronized (CommSoundHelper.class) {
                if (sInstance == null) {
                    sInstance = new CommSoundHelper(context);
                }
            }
        }
        return sInstance;
    }

    private void initSoundResource() {
        mSoundResMap = new SparseIntArray(MAX_SOUND_SIZE);
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        // From API 21 the builder is used with music content attributes; older versions fall back
        // to the legacy constructor on STREAM_MUSIC. Both allow up to 15 simultaneous streams.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SoundPool.Builder poolBuilder = new SoundPool.Builder();
            poolBuilder.setMaxStreams(MAX_SOUND_SIZE);
            AudioAttributes audioBuilder = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build();
            poolBuilder.setAudioAttributes(audioBuilder);
            mSoundPool = poolBuilder.build();
        } else {
            mSoundPool = new SoundPool(MAX_SOUND_SIZE, AudioManager.STREAM_MUSIC, 1);
        }
        // The map is assigned before these puts run, so a type looked up during loading may still
        // be missing and playSound returns false for it.
        mSoundResMap.put(TYPE_NORMAL_PRESS, mSoundPool.load(mContext, R.raw.bsvw_sound_normal, 1));
        mSoundResMap.put(TYPE_AIRPLUG_OFF, mSoundPool.load(mContext, R.raw.bsvw_sound_air_power_off, 1));
        mSoundResMap.put(TYPE_AIRPLUG_ON, mSoundPool.load(mContext, R.raw.bsvw_sound_air_power_on, 1));
        mSoundResMap.put(TYPE_AIRPLUG_OPT, mSoundPool.load(mContext, R.raw.bsvw_sound_air_opt, 1));
        mSoundResMap.put(TYPE_ALARM, mSoundPool.load(mContext, R.raw.bsvw_sound_alarm, 1));
        mSoundResMap.put(TYPE_RC_PRESS, mSoundPool.load(mContext, R.raw.bsvw_sound_rc_key_pressed, 1));
        mSoundResMap.put(TYPE_EPLUG_SWITCH, mSoundPool.load(mContext, R.raw.bsvw_sound_eplug_switch, 1));
        mSoundResMap.put(TYPE_LEDE_PICK_COLOR, mSoundPool.load(mContext, R.raw.bsvw_sound_pickcolor, 1));
        mSoundResMap.put(TYPE_HORIZONTAL_WHEEL_SOUD, mSoundPool.load(mContext, R.raw.bsvw_sound_horizontal_wheel_soud, 1));
        mSoundResMap.put(TYPE_BEEP, mSoundPool.load(mContext, R.raw.bsvw_sound_beep, 1));
        mSoundResMap.put(TYPE_NO_POWER, mSoundPool.load(mContext, R.raw.bsvw_sound_no_power, 1));
    }

    /**
     * 播放声音<br>
     * SDK 21前会使用 AudioManager.STREAM_MUSIC 类型
     *
     * @param type 声音类型
     */
    public boolean playSound(int type) {
        return playSound(type, mHasSound, mHasVibrator);
    }

    /**
     * 播放声音<br/>
     * SDK 21前会使用 AudioManager.STREAM_MUSIC 类型<br/>
     *
     * @param type        声音类型
     * @param hasSound    是否启用声音
     * @param hasVibrator 是否启用震动
     * @return true 播放成功，false播放失败
     */
    public boolean playSound(int type, boolean hasSound, boolean hasVibrator) {
        return playSound(type, hasSound, hasVibrator, mVibratorTime);
    }

    /**
     * 播放声音<br/>
     * SDK 21前会使用 AudioManager.STREAM_MUSIC 类型<br/>
     *
     * @param type        声音类型
     * @param hasSound    是否启用声音
     * @param hasVibrator 是否启用震动
     * @param time        震动时间
     * @return true 播放成功，false播放失败
     */
    public boolean playSound(int type, boolean hasSound, boolean hasVibrator, long[] time) {
        if (mSoundPool == null || mSoundResMap == null) {
            return false;
        }
        // Integer.MIN_VALUE marks an unmapped type, e.g. 9 or 10, for which no sample was loaded,
        // so playSound returns false.
        int soundRes = mSoundResMap.get(type, Integer.MIN_VALUE);
        if (soundRes == Integer.MIN_VALUE) {
            return false;
        }

        // Vibration runs even when sound is disabled; with sound disabled the method still returns
        // true.
        if (hasVibrator) {
            SysUtils.Vibrator.Vibrate(mContext, time, false);
        }
        if (!hasSound) {
            return true;
        }

        // Stopping the previous stream makes sounds replace each other rather than overlap.
        mSoundPool.stop(mCurrentSoundId);
        // max is a float so the ratio is not truncated, e.g. volume 9 of max 15 gives 0.6 for both
        // channels.
        float max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        float volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / max;
        mCurrentSoundId = mSoundPool.play(soundRes, volume, volume, 1, 0, 1);
        return true;
    }

    /**
     * 播放仅震动，适用于不能播放声音的界面
     *
     * @return true震动成功，false未启用震动
     */
    public boolean playVibrator() {
        if (mHasVibrator) {
            SysUtils.Vibrator.Vibrate(mContext, mVibratorTime, false);
        }
        return mHasVibrator;
    }

    /**
     * Clearing sInstance makes the next getInstance build a new helper and reload all samples;
     * nothing happens if the pool was never created.
     */
    public void release() {
        if (null != mSoundPool) {
            mSoundPool.release();
            mSoundResMap.clear();
            sInstance = null;
        }
    }

    public void setAudio(boolean isHasAudio) {
        this.mHasSound = isHasAudio;
    }

    public void setAudioAndVibrator(boolean enableVoice, boolean enableVibrator) {
        setAudio(enableVoice);
        setVibrator(enableVibrator);
    }

    public void setVibrator(boolean isHasVibrator) {
        this.mHasVibrator = isHasVibrator;
    }

    public void setVibratorTime(long[] time) {
        // A null or empty pattern is ignored and the previous one kept; otherwise the array is
        // copied so later caller changes do not affect it.
        if (time != null && time.length > 0) {
            mVibratorTime = new long[time.length];
            System.arraycopy(time, 0, mVibratorTime, 0, time.length);
        }
    }
}
