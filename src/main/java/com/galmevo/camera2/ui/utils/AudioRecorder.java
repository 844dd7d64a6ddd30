/*
 * Microphone capture that sends fixed 8 kHz, mono, 16-bit PCM to a CameraDev. startRecording
 * stores the device, raises the recording flag, rebuilds the AudioRecord, the buffer and a new
 * RecordingThread, then starts the thread. The thread reads blocks from the microphone and copies
 * each one into a new array on a shared ClibSoundData. It passes that to putAudioSound, then
 * clears it. stopRecording lowers the flag and joins the thread, which stops and releases the
 * recorder and drops its buffers before it exits.
 */
package com.galmevo.camera2.ui.utils;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.galmevo.camera2.data.ClibSoundData;
import com.galmevo.camera2.dev.CameraDev;
import com.galmevo.wukit.tools.Log;

/**
 * <p>音频录制器</p>
 *
 */
public class AudioRecorder {
    private static final short mSampleRate = 8000;
    private static final int BUFFER_MIN_SIZE = 4096;
    // 指定捕获音频的声源
    private static final int mAudioSource = MediaRecorder.AudioSource.MIC;
    // 指定所需的通道配置
    private static final int mChannelConfig = AudioFormat.CHANNEL_IN_MONO;
    // 指定音频量化位数【设置录音的采样精度】
    private static final int mAudioFormat = AudioFormat.ENCODING_PCM_16BIT;
    private static final byte PCM_BIT_16 = 16;
    private static final byte PCM_BIT_8 = 8;
    private static final byte CHANNEL_MONO = 1; // 单声道
    private static final byte CHANNEL_STEREO = 2; // 立体声
    private static AudioRecorder mRecorder = null;
    private RecordingThread mThread;
    // 录音控制开关
    private volatile boolean mIsRecording = false;
    // 音频输入-麦克风
    private AudioRecord mAudioRecord;
    private int mAudioBufSize = 0;
    // 从录音设备读取数据写入到的缓冲区
    private byte[] mSamples;
    private ClibSoundData mSoundData = new ClibSoundData();
    // 单次读取的字节数
    private int mBufferRead = 0;
    private CameraDev mCameraDev;

    public static AudioRecorder getInstance() {
        if (null == mRecorder) {
            mRecorder = new AudioRecorder();
        }

        return mRecorder;
    }

    /**
     * A new thread is made on every call, because a Java Thread can be started only once.
     */
    public void InitRecording() {
        mThread = new RecordingThread();

        mSoundData = new ClibSoundData();
        mSoundData.setSamples(mSampleRate);
        mSoundData.setChannels(CHANNEL_MONO);
        mSoundData.setBits(PCM_BIT_16);

        mAudioBufSize = AudioRecord.getMinBufferSize(mSampleRate, mChannelConfig, mAudioFormat);
        // On this error the method returns early, leaving the AudioRecord and buffer from any
        // earlier call as they are.
        if (mAudioBufSize == AudioRecord.ERROR_BAD_VALUE) {
            Log.Camera.e("mAudioBufSize error");
            return;
        }

        // As in playback, the buffer has a floor of 4096 bytes, and each read asks for the full
        // buffer.
        if (mAudioBufSize < BUFFER_MIN_SIZE) {
            mAudioBufSize = BUFFER_MIN_SIZE;
        }

        mSamples = new byte[mAudioBufSize];

        // 实例化AudioRecord ,采用pcm格式
        mAudioRecord = new AudioRecord(mAudioSource, mSampleRate, mChannelConfig, mAudioFormat,
                mAudioBufSize);
    }

    public boolean isRecording() {
        return mIsRecording;
    }

    public void startRecording(CameraDev dev) {
        mCameraDev = dev;
        // The flag is raised before the thread starts, so the loop in run sees it on its first
        // check.
        mIsRecording = true;
        InitRecording();
        // 启动录音线程
        mThread.start();
    }

    public void stopRecording() {
        try {
            mIsRecording = false;
            mThread.interrupt();
            // join waits until run has stopped and released the AudioRecord, so a new
            // startRecording does not overlap the old recorder.
            mThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public class RecordingThread extends Thread {
        @Override
        public void run() {
            // 开始录音
            mAudioRecord.startRecording();

            while (mIsRecording) {
                // 从bufferSize中读取字节
                mBufferRead = mAudioRecord.read(mSamples, 0, mAudioBufSize);
                Log.Camera.e("audioRecord.read = " + mBufferRead);
                if (mBufferRead > 0) {
                    // A new array of exactly the bytes read lets a partial read be sent without
                    // stale bytes from the shared buffer.
                    mSoundData.setDatas(new byte[mBufferRead]);
                    System.arraycopy(mSamples, 0, mSoundData.getDatas(), 0, mBufferRead);

                    for (byte b : mSoundData.mDatas) {
                        if (b != 0) {
                            Log.Camera.e("audioRecord.read b = " + (int) b);
                        }
                    }

                    if (mCameraDev != null) {
                        mCameraDev.putAudioSound(mSoundData);
                    }

                    // Clears the data after handing it to the device, so the same ClibSoundData
                    // object is reused for each block.
                    mSoundData.setDatas(null);
                }
            }

            // 录音结束
            mAudioRecord.stop();
            mAudioRecord.release();
            // These fields are set to null after release; the next startRecording calls
            // InitRecording, which builds them again.
            mAudioRecord = null;
            mSoundData = null;
            mIsRecording = false;
            mSamples = null;

            Log.Camera.w("Recorder is end.");
        }
    }
}
