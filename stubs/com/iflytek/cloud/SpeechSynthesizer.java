/*
 * Stand-in for iFlytek's speech SDK (com.iflytek.cloud, which no registry serves), called members
 * only. The speech synthesizer. It plays no sound: a reply is
 * kept as the text being spoken (getSpeakingText) and reported begun and completed to its
 * listener on the main thread.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SpeechSynthesizer {
    private final SpeechParams mParams = new SpeechParams();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private String mSpeakingText;

    private SpeechSynthesizer() {
    }

    public static SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
        return new SpeechSynthesizer();
    }

    public boolean setParameter(String key, String value) {
        return mParams.set(key, value);
    }

    public int startSpeaking(final String text, final SynthesizerListener listener) {
        mHandler.removeCallbacksAndMessages(null);
        mSpeakingText = text;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onSpeakBegin();
                    listener.onCompleted(null);
                }
                mSpeakingText = null;
            }
        });
        return ErrorCode.SUCCESS;
    }

    public void stopSpeaking() {
        mHandler.removeCallbacksAndMessages(null);
        mSpeakingText = null;
    }

    public boolean isSpeaking() {
        return mSpeakingText != null;
    }

    public String getSpeakingText() {
        return mSpeakingText;
    }
}
