/*
 * Plays PCM sound pulled from the native library on a single background thread, behind a
 * double-checked singleton. startPlaying launches a thread running run, which polls
 * CLib.ClAudioGetSound for the chosen handle and sleeps 50 ms while muted or when no data is
 * ready. The first chunk supplies sample rate, bit depth and channel count and triggers creation
 * of the AudioTrack. stopPlaying raises the stop flag and interrupts the thread, whose loop then
 * exits and stops and releases the track.
 */
package com.ixnezo.utils;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.SoundData;

public class AudioPlayer implements Runnable {

    private AudioTrack audioTrack;
    /**
     * Defaults, replaced by setParameter from the first chunk before the track is built.
     */
    private int sampleRate = 8000;
    private int channelConfig = AudioFormat.CHANNEL_OUT_MONO;
    private int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    private int slave_handle = 0;
    private volatile boolean stoping = false;
    private volatile boolean mute = false;

    /**
     * Volatile so the double-checked lock publishes a fully built instance.
     */
    private static volatile AudioPlayer player;
    private volatile boolean isInitAudioTrack = false;
    private Thread this_thread = null;

    public static AudioPlayer getInstance() {
        if (player == null) {
            synchronized (AudioPlayer.class) {
                if (player == null) {
                    player = new AudioPlayer();
                }
            }
        }
        return player;
    }

    private boolean initAudioTrack() {
        int minBufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, audioFormat);
        // A negative size means the platform rejected the rate, channel and format combination.
        if (minBufferSize < 0) {
            Log.Video.e("initAudioTrack error!");
            return false;
        }
        // Buffer at least 32 KB
        int bufferSize = minBufferSize >= 1024 * 32 ? minBufferSize : 1024 * 32;
        // Streaming mode on the music stream; play starts at once so each write is output as it
        // arrives.
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig, audioFormat, bufferSize,
                AudioTrack.MODE_STREAM);
        audioTrack.play();
        return true;
    }

    public boolean getMute() {
        return mute;
    }

    public boolean isStop() {
        // Also true when the thread ended on its own, as when track creation failed and run
        // returned.
        return this.stoping || (this_thread != null && !this_thread.isAlive());
    }

    @Override
    public void run() {
        this.stoping = false;
        // Mute is reset on every thread start, so a setMute(true) made before startPlaying is
        // discarded.
        mute = false;
        while (!stoping) {
            if (mute) {
                try {
                    // An interrupt from stopPlaying ends this sleep early; the loop then rechecks
                    // the stop flag.
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                continue;
            }
            SoundData snd = CLib.ClAudioGetSound(slave_handle);
            if (snd == null) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                continue;
            }
            if (!isInitAudioTrack) {
                // Only the first chunk sets the format; later chunks are written with these
                // settings whatever their own fields say.
                setParameter(snd.samples, snd.bits, snd.channels);
                if (!initAudioTrack()) {
                    Log.Video.e("initAudioTrack error!");
                    // The thread ends here with no track created.
                    return;
                }
                isInitAudioTrack = true;
            }
            if (snd != null && snd.data != null) {
                // In streaming mode this write blocks until the data is queued, which paces the
                // loop.
                audioTrack.write(snd.data, 0, snd.data.length);
                snd.data = null;
            }
        }

        if (audioTrack != null) {
            // Locked and rechecked so the track is stopped and released once and then nulled.
            synchronized (this) {
                if (audioTrack != null) {
                    audioTrack.stop();
                    audioTrack.release();
                    audioTrack = null;
                }
            }
        }

        Log.Video.w("end playing");
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public void setParameter(int samples, int bits, int channels) {
        sampleRate = samples;
        // Any depth other than 8 falls back to 16-bit, and any channel count other than 2 to mono.
        switch (bits) {
            case 8:
                audioFormat = AudioFormat.ENCODING_PCM_8BIT;
                break;
            case 16:
                audioFormat = AudioFormat.ENCODING_PCM_16BIT;
                break;
            default:
                audioFormat = AudioFormat.ENCODING_PCM_16BIT;
                break;
        }
        switch (channels) {
            case 1:
                channelConfig = AudioFormat.CHANNEL_OUT_MONO;
                break;
            case 2:
                channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
                break;
            default:
                channelConfig = AudioFormat.CHANNEL_OUT_MONO;
                break;
        }
    }

    public void startPlaying(int handle) {
        // A restart happens only for a new handle or when no live thread exists; the same handle
        // with a running thread is a no-op.
        if (this.slave_handle != handle || this_thread == null || !this_thread.isAlive()) {
            // Captured first because stopPlaying nulls this_thread.
            Thread oldThread = this_thread;
            stopPlaying();
            // Wait for the previous thread to release its track before starting a new one.
            if (oldThread != null) {
                try {
                    oldThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            this.slave_handle = handle;
            // Makes the new thread rebuild the track from its own first chunk.
            isInitAudioTrack = false;
            this_thread = new Thread(this);
            this_thread.start();
        }
    }

    public void stopPlaying() {
        stoping = true;
        if (this_thread != null) {
            this_thread.interrupt();
            this_thread = null;
        }
    }

}
