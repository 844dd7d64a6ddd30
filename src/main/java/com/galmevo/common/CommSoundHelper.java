/*
 * A process-wide singleton that preloads a fixed set of short clips into a SoundPool, keyed by the
 * TYPE_ constants, and plays one with optional vibration. The sound and vibration flags come from
 * Config when the instance is built. getInstance creates it lazily with double-checked locking.
 * The playSound overloads fill in the stored flags and vibration pattern, and each play stops the
 * previous stream, so only one clip sounds at a time. release frees the pool and clears the
 * instance, so the next getInstance builds a fresh one.
 */
package com.galmevo.common;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

import com.ixnezo.utils.Config;
import com.ixnezo.utils.VibratorUtil;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;

/**
 * <功能描述>：管理音效播放
 */
public final class CommSoundHelper {

    /**
     * Keys into mSoundResMap; passing any value not loaded in initSoundResource makes playSound
     * return false without sound or vibration.
     */
    public static final int TYPE_NORMAL_PRESS   = 1;            // 普通按钮点击
    public static final int TYPE_AIRPLUG_OFF    = 2;            // S+关闭音效
    public static final int TYPE_AIRPLUG_ON     = 3;            // S+开启音效
    public static final int TYPE_AIRPLUG_OPT    = 4;            // S+优化音效
    public static final int TYPE_ALARM          = 5;            // 警铃
    public static final int TYPE_RC_PRESS       = 6;            // 生活遥控器
    public static final int TYPE_EPLUG_SWITCH   = 7;            // E+开关音效
    public static final int TYPE_LEDE_PICK_COLOR= 8;            // 乐的锁定颜色音效
    public static final int TYPE_BEEP_SHORT     = 9;            //短蜂鸣声
    public static final int TYPE_BEEP_LONG      = 10;           //长蜂鸣声
    public static final int TYPE_HORIZONTAL_WHEEL_SOUD = 11;    // 横向滚轮音效
    public static final int TYPE_BEEP           = 12;


    private Context     mContext = null;
    private AudioManager mAudioManager = null;
    private SoundPool    mSoundPool = null;
    private SparseIntArray mSoundResMap = null;


    private boolean   mHasSound = false;
    private boolean   mHasVibrator = false;
    /**
     * Default on/off timing pattern passed to VibratorUtil; setVibratorTime replaces it with a
     * copy.
     */
    private long[]    mVibratorTime = {20, 20, 50, 50};

    /**
     * Stream id returned by the last play; it is stopped before the next clip starts.
     */
    private int      mCurrentSoundId = 0;
    /**
     * Used both as the map's initial capacity and as the pool's maximum number of simultaneous
     * streams.
     */
    private final static int MAX_SOUND_SIZE = 15;

    private static CommSoundHelper _instance = null;

    public static CommSoundHelper getInstance() {
        return getInstance(CLibApplication.getAppContext());
    }

    /**
     * The context is used only when the first instance is created; later calls return the existing
     * instance and ignore it.
     */
    public static CommSoundHelper getInstance(Context context) {
        if (_instance == null) {
            synchronized (CommSoundHelper.class) {
                if (_instance == null) {
                    _instance = new CommSoundHelper(context);
                }
            }
        }
        return _instance;
    }

    private CommSoundHelper(Context context) {
        // Keeps the application context, so the singleton does not hold on to the activity that
        // first asked for it.
        mContext = context.getApplicationContext();
        Config config = Config.getInstance(mContext);
        mHasSound = config.getSoundEnable();
        mHasVibrator = config.getViabrateEnable();
        initSoundResource();
    }

    /**
     * 初始化音频资源
     */
    private void initSoundResource() {
        mSoundResMap = new SparseIntArray(MAX_SOUND_SIZE);
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        // SoundPool.load returns an id at once while decoding continues in the background, so a
        // play requested right after start-up may be silent.
        mSoundPool = new SoundPool(MAX_SOUND_SIZE, AudioManager.STREAM_MUSIC, 1);

        if (mSoundPool != null) {
            mSoundResMap.put(TYPE_NORMAL_PRESS, mSoundPool.load(mContext, R.raw.normal, 1));
            mSoundResMap.put(TYPE_AIRPLUG_OFF, mSoundPool.load(mContext, R.raw.air_power_off, 1));
            mSoundResMap.put(TYPE_AIRPLUG_ON, mSoundPool.load(mContext, R.raw.air_power_on, 1));
            mSoundResMap.put(TYPE_AIRPLUG_OPT, mSoundPool.load(mContext, R.raw.air_opt, 1));
            mSoundResMap.put(TYPE_ALARM, mSoundPool.load(mContext, R.raw.alarm, 1));
            mSoundResMap.put(TYPE_RC_PRESS, mSoundPool.load(mContext, R.raw.rc_key_pressed, 1));
            mSoundResMap.put(TYPE_EPLUG_SWITCH, mSoundPool.load(mContext, R.raw.eplug_switch, 1));
            mSoundResMap.put(TYPE_LEDE_PICK_COLOR, mSoundPool.load(mContext, R.raw.pickcolor, 1));
            mSoundResMap.put(TYPE_BEEP_SHORT, mSoundPool.load(mContext, R.raw.beepshort,1));
            mSoundResMap.put(TYPE_BEEP_LONG, mSoundPool.load(mContext, R.raw.beeplong, 1));
            mSoundResMap.put(TYPE_HORIZONTAL_WHEEL_SOUD, mSoundPool.load(mContext, R.raw.horizontal_wheel_soud, 1));
            mSoundResMap.put(TYPE_BEEP,mSoundPool.load(mContext, R.raw.beep, 1));
        }
    }

    /**
     * 播放声音 / 震动
     *
     * @param typeOrResId
     *            声音的类型
     */
    public boolean playSound(int typeOrResId) {
        return playSound(typeOrResId, mHasSound, mHasVibrator);
    }

    /**
     * 根据声音和震动的配置播放声音 / 震动
     */
    public boolean playSound(int typeOrResId, boolean curSound, boolean curVibrator) {
        return playSound(typeOrResId, curSound, curVibrator, mVibratorTime);
    }

    /**
     * 根据震动的配置播放指定频率的震动 / 震动
     *
     * @param pattern
     *            震动的频率
     */
    public boolean playSound(int typeOrResId, boolean curSound, boolean curVibrator, long[] pattern) {
        if (mSoundPool == null || mSoundResMap == null) {
            return false;
        }

        // Integer.MIN_VALUE marks a type with no loaded clip.
        int resid = mSoundResMap.get(typeOrResId, Integer.MIN_VALUE);
        if (resid == Integer.MIN_VALUE) {
            return false;
        }

        // Vibration is applied before the sound check, so a call with sound off but vibration on
        // still vibrates and returns true.
        if (curVibrator) {
            VibratorUtil.Vibrate(mContext, pattern, false);
        }

        if (!curSound) {
            return true;
        }

        mSoundPool.stop(mCurrentSoundId);
        float audioMaxVolumn = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        float volumnCurrent = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Scales playback to the music stream's current level, for example volume 5 of 15 gives
        // about 0.33 for both channels.
        float volume = volumnCurrent / audioMaxVolumn;
        // Priority 1, no looping, normal playback rate.
        mCurrentSoundId =mSoundPool.play(resid, volume, volume, 1, 0, 1f);
        return true;
    }

    public void refreshAudioAndVibrator() {
        mHasSound = Config.getInstance(mContext).getSoundEnable();
        mHasVibrator = Config.getInstance(mContext).getViabrateEnable();
    }

    /**
     * Clearing _instance lets getInstance build a new pool, but only when a pool existed.
     */
    public void release() {
        if (mSoundPool != null) {
            mSoundPool.release();
            mSoundResMap.clear();
            _instance = null;
        }
    }

    /**
     * Overrides the flags in memory only; refreshAudioAndVibrator reloads them from Config.
     */
    public void setAudioAndVibrator(boolean curSound, boolean curVibrator) {
        mHasSound = curSound;
        mHasVibrator = curVibrator;
    }

    public void setVibratorTime(long[] time) {
        // A null or empty pattern is ignored and the current one is kept; otherwise the array is
        // copied so later changes by the caller do not affect it.
        if (time == null || time.length <= 0) {
            return;
        }
        mVibratorTime = new long[time.length];
        System.arraycopy(time, 0, mVibratorTime, 0, time.length);
    }

}
