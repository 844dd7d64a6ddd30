/*
 * Process-wide PCM playback thread fed with ClibSoundData packets through a blocking deque.
 * putSoundData starts the thread through ThreadManager when it is not running, then queues the
 * packet at the tail. doTask pulls packets from the head, waiting up to 10 s for each. It builds
 * the AudioTrack only when the first packet arrives, using that packet's rate, bit depth and
 * channel count. A lock on the instance guards the track, so writes in doTask cannot overlap a
 * release in releaseAll. A stop flag, checked once per loop pass, ends the loop, and the track is
 * then stopped and released.
 */
package com.galmevo.camera2.ui.utils;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.galmevo.camera2.data.ClibSoundData;
import com.galmevo.wukit.thread.BaseThread;
import com.galmevo.wukit.thread.ThreadManager;
import com.galmevo.wukit.tools.Log;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

/**
 * 音频播放
 *
 */
public class AudioPlayer extends BaseThread {
    /**
     * Sleep in ms (10 s) when muted, and the longest wait for a packet when the queue is empty.
     * While muted, new data can wait that long unless the thread is interrupted.
     */
    static private final int THREAD_SLEEP_TIME = 10000;
    private static final int PCM_BIT_8 = 8;    // 8bit量化
    private static final int CHANNEL_STEREO = 2;        // 立体声
    private static final int BUFFER_MIN_SIZE = 4096;    // 最小缓冲区
    /**
     * Volatile, so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile AudioPlayer mPlayer = null;

    /**
     * 采样频率
     */
    private int mSampleRate = 8000;
    /**
     * 采样通道
     */
    private int mChannelConfig = AudioFormat.CHANNEL_OUT_MONO;
    /**
     * 采样位宽
     */
    private int mAudioFormat = AudioFormat.ENCODING_PCM_16BIT;
    private AudioTrack mAudioTrack;
    private LinkedBlockingDeque<ClibSoundData> mList = new LinkedBlockingDeque<>();
    private volatile boolean mStoping = false;
    private volatile boolean mMute = false;
    /// 表示是否对 AudioTrack 对象初始化成功
    private volatile boolean mIsInitAudioTrack = false;
    /**
     * Holds the packet being played. It is reassigned on each poll and set to null when a poll
     * times out or is interrupted.
     */
    private ClibSoundData mSoundData = new ClibSoundData();
    private Thread this_thread = null;

    static public AudioPlayer getInstance() {
        if (mPlayer == null) {
            synchronized (AudioPlayer.class) {
                if (mPlayer == null) {
                    mPlayer = new AudioPlayer();
                }
            }
        }
        return mPlayer;
    }

    private boolean initAudioTrack() {
        // 获取最小缓冲区大小
        int minSize = AudioTrack.getMinBufferSize(mSampleRate, mChannelConfig,
                mAudioFormat);
        // getMinBufferSize returns a negative error code when the rate, channel and format mix is
        // not supported.
        if (minSize < 0) {
            Log.Camera.e("sound initAudioTrack error!");
            return false;
        }

        // The buffer has a floor of 4096 bytes; for example, a reported minimum of 640 becomes
        // 4096.
        if (minSize < BUFFER_MIN_SIZE) {
            minSize = BUFFER_MIN_SIZE;
        }

        // 创建AudioTrack
        mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, mSampleRate,
                mChannelConfig,
                mAudioFormat,
                minSize,
                AudioTrack.MODE_STREAM);
        // play() is called right away, so in MODE_STREAM sound starts as soon as data is written.
        mAudioTrack.play();
        return true;
    }

    @Override
    public void doTask() throws Exception {
        // Both flags are reset on every run, so a stop or mute set before the thread starts does
        // not carry over.
        mStoping = false;
        mMute = false;

        while (!mStoping) {

            if (mMute) {
                try {
                    Thread.sleep(THREAD_SLEEP_TIME);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                continue;
            }
            try {
                mSoundData = mList.pollFirst(THREAD_SLEEP_TIME, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
                mSoundData = null;
            }
            if (null == mSoundData) {
                continue;
            }

            // Audio settings are read only from the first packet after a reset. Later packets with
            // different settings play with the track as first built, until startPlaying or
            // releaseAll clears mIsInitAudioTrack.
            if (!mIsInitAudioTrack) {
                // 设置音频参数
                setParameter(mSoundData.getSamples(), mSoundData.getBits(), mSoundData.getChannels());

                if (!initAudioTrack()) {
                    Log.Camera.e("sound initAudioTrack error!");
                    // If the track cannot be created, the whole run ends; packets queued so far
                    // stay in the deque.
                    return;
                }

                mIsInitAudioTrack = true;
            }

            byte[] data = null;
            if (mSoundData != null) {
                data = mSoundData.getDatas();
            }
            if (data != null) {
                // This lock matches the one in releaseAll, so the track cannot be released in the
                // middle of a write.
                synchronized (this) {
                    if (mAudioTrack != null) {
                        mAudioTrack.write(mSoundData.getDatas(), 0, mSoundData.getDatas().length);
                    }
                }
                // Clears the packet's data once it has been written.
                mSoundData.setDatas(null);
            }
        }

        if (null != mAudioTrack) {
            synchronized (this) {
                if (mAudioTrack != null) {
                    mAudioTrack.stop();
                    mAudioTrack.release();
                    mAudioTrack = null;
                    mIsInitAudioTrack = false;
                }
            }
        }

        Log.Camera.w("sound end playing");
    }

    public boolean getMute() {
        return mMute;
    }

    public boolean isStop() {
        if (mStoping) {
            return true;
        }

        // A thread that has ended also counts as stopped, even if mStoping was never set.
        if (null != this_thread && !this_thread.isAlive()) {
            return true;
        }

        return false;
    }

    public void putSoundData(ClibSoundData soundData) {
        if (null == soundData) {
            return;
        }

        if (!isRunning()) {
            // The thread is started before the packet is queued. Since the loop blocks on the
            // deque, the first packet is still picked up.
            ThreadManager.getInstance().execute(this);
        }

        mList.offerLast(soundData);
    }

    public void releaseAll() {
        synchronized (this) {
            if (mAudioTrack != null) {
                mAudioTrack.release();
                mAudioTrack = null;
                mIsInitAudioTrack = false;
            }
        }

        ThreadManager.getInstance().terminate(this);
    }

    public void setMute(boolean mute) {
        mMute = mute;
    }

    /**
     * 设置音频参数
     *
     * @param sample 采样率
     * @param bits   采样位数
     * @param chn    采样通道
     */
    public void setParameter(int sample, int bits, int chn) {
        mSampleRate = sample;
        // Any bit value other than 8 gives 16-bit PCM, and any channel value other than 2 gives
        // mono; for example, (16000, 8, 2) gives 16 kHz, 8-bit, stereo.
        mAudioFormat = (bits == PCM_BIT_8) ?
                AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT;
        mChannelConfig = (chn == CHANNEL_STEREO) ?
                AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
    }

    public void startPlaying() {
        if (null != this_thread && this_thread.isAlive()) {
            return;
        }
        // Clearing this flag makes the next packet rebuild the track with its own settings.
        mIsInitAudioTrack = false;
        stopPlaying();
        ThreadManager.getInstance().execute(this);
    }

    public void stopPlaying() {
        // Sets the flag that ends doTask's loop on its next check; interrupting the thread also
        // cuts short a sleep or a wait on the deque.
        mStoping = true;

        if (null != this_thread) {
            this_thread.interrupt();
            this_thread = null;
        }
    }
}
