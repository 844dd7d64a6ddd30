/*
 * Stand-in for iFlytek's speech SDK (com.iflytek.cloud, which no registry serves), called members
 * only. The dictation recognizer. It records and recognises
 * nothing by itself: a test hands it the words that were spoken (setSpokenText), and a listening
 * session reports them to the caller's RecognizerListener on the main thread, in the SDK's order:
 * begin of speech and a volume on startListening; end of speech and then the words as the last
 * result in the SDK's JSON on stopListening. With no words set, stopListening reports the
 * "no speech" error instead.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class SpeechRecognizer {
    private static String sSpokenText;

    private final SpeechParams mParams = new SpeechParams();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private RecognizerListener mListener;
    private boolean mListening;

    private SpeechRecognizer() {
    }

    /**
     * What the user "says" in the next listening sessions (a test sets it); null for silence.
     */
    public static void setSpokenText(String text) {
        sSpokenText = text;
    }

    public static SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (listener != null) {
            recognizer.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(ErrorCode.SUCCESS);
                }
            });
        }
        return recognizer;
    }

    public boolean setParameter(String key, String value) {
        return mParams.set(key, value);
    }

    public int startListening(final RecognizerListener listener) {
        mHandler.removeCallbacksAndMessages(null);
        mListener = listener;
        mListening = true;
        final int volume = TextUtils.isEmpty(sSpokenText) ? 0 : 10;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener == listener) {
                    listener.onBeginOfSpeech();
                    listener.onVolumeChanged(volume, new byte[0]);
                }
            }
        });
        return ErrorCode.SUCCESS;
    }

    public void stopListening() {
        if (!mListening) {
            return;
        }
        mListening = false;
        final RecognizerListener listener = mListener;
        final String text = sSpokenText;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != listener || listener == null) {
                    return;
                }
                listener.onEndOfSpeech();
                if (TextUtils.isEmpty(text)) {
                    listener.onError(new SpeechError(ErrorCode.MSP_ERROR_NO_DATA, "no speech"));
                } else {
                    listener.onResult(new RecognizerResult(toResultJson(text)), true);
                }
            }
        });
    }

    public void cancel() {
        mListening = false;
        mListener = null;
        mHandler.removeCallbacksAndMessages(null);
    }

    public boolean isListening() {
        return mListening;
    }

    private static String toResultJson(String text) {
        JSONObject word = new JSONObject();
        word.put("w", text);
        JSONArray cw = new JSONArray();
        cw.add(word);
        JSONObject ws = new JSONObject();
        ws.put("cw", cw);
        JSONArray wsArray = new JSONArray();
        wsArray.add(ws);
        JSONObject result = new JSONObject();
        result.put("sn", 1);
        result.put("ls", true);
        result.put("ws", wsArray);
        return result.toJSONString();
    }
}
