/*
 * Vibrates the device and, only when the ringer is in normal mode, also plays a raw sound resource
 * once at low volume. PlayVoice picks the path from the AudioManager ringer mode. startMediaPlayer
 * builds a new MediaPlayer on each call, and one shared completion listener releases each player
 * when its playback ends.
 */
package com.ixnezo.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

public class PlayVoiceUtil {
    /**
     * Shared by every player created here; it rewinds and then releases, so each MediaPlayer
     * serves exactly one playback.
     */
    private static final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
            mediaPlayer.release();
        }
    };
    /**
     * voiceTime is passed on as the raw resource id to play, and VibratorTime goes to VibratorUtil
     * unchanged; vibration happens in both ringer branches.
     */
    public static void PlayVoice(Context context,int VibratorTime,int voiceTime) {
        AudioManager audioService = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioService.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            VibratorUtil.Vibrate(context, VibratorTime);
            startMediaPlayer(context,voiceTime);
        }else{
            VibratorUtil.Vibrate(context, VibratorTime);
        }
    }
    private static void startMediaPlayer(Context context,int ResiD) {
        MediaPlayer mMediaPlayer= null;
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setOnCompletionListener(beepListener);
            // The descriptor is closed right after setDataSource; on IOException the player is
            // released and set to null, so start is skipped.
            AssetFileDescriptor file = context.getResources().openRawResourceFd(ResiD);
            try {
                mMediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file
                        .getLength());
                file.close();
                // 0.10f on both channels plays at ten percent of the stream volume.
                mMediaPlayer.setVolume(0.10f, 0.10f);
                // prepare is synchronous and blocks the calling thread until the player is ready.
                mMediaPlayer.prepare();
            } catch (IOException e1) {
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        }
        if (mMediaPlayer != null) {
            mMediaPlayer.start();
        }
    }

}
