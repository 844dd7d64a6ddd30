/*
 * Runs one voice-control exchange. startListening clears the text buffer and starts iFlytek
 * dictation. The recognizer callbacks append each partial result and, on the last one, hand the
 * joined text to handleText. handleText lets the listener correct the text, parses it with the
 * semantic engine, dispatches the matches to controllers, and turns the result code into a reply
 * that is shown and spoken. The recognizer, synthesizer and sound player are created on first use
 * and kept. An empty result or a recognizer error becomes a spoken error reply, and without a
 * listener nothing is handled.
 */
package com.galmevo.speech;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galmevo.speech.control.WuSpeechControlDispatcher;
import com.galmevo.speech.semantic.SemanticUtils;
import com.galmevo.speech.semantic.StringItem;
import com.galmevo.speech.semantic.StringMatchResult;
import com.galmevo.speech.semantic.WuSemanticEngine;
import com.galmevo.speech.utils.SpeechLog;
import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechSynthesizer;

import java.util.List;

/**
 * 语音控制的一次完整对话: 讯飞听写得到语句, 校正后由语义引擎切分成词条,
 * 分发给控制器执行, 再把执行结果转为播报语回复(本地音效或者语音合成).
 */
public class WuSpeechRecognizer extends WuSpeechComponent {
    private final Context mContext;
    private final WuSemanticEngine mEngine;
    private final WuSpeechControlDispatcher mDispatcher = new WuSpeechControlDispatcher();
    private SpeechRecognizer mIat;
    private SpeechSynthesizer mTts;
    private LocalSoundPlayer mSoundPlayer;
    private WuSpeechListener mListener;
    /** 本次听写已得到的文字 */
    private final StringBuilder mText = new StringBuilder();

    public WuSpeechRecognizer(Context context, StringItem[] importList) {
        // The application context is kept for the lazily created recognizer, synthesizer and sound
        // player, and for looking up strings.
        mContext = context.getApplicationContext();
        mEngine = WuSpeechFactory.createSemanticEngine(mContext, importList);
    }

    public void setWuSpeechListener(WuSpeechListener listener) {
        mListener = listener;
    }

    /**
     * 家庭信息(设备, 情景, 标签)变化后更新词条
     */
    public void updateCommunityInfo(StringItem[] importList) {
        mEngine.updateImportItems(importList);
    }

    public void startListening() {
        if (mIat == null) {
            mIat = WuSpeechFactory.createXfRecognizer(mContext);
        }
        // Clearing here drops text left by a session that cancelAllRequest ended before its last
        // result.
        mText.setLength(0);
        int ret = mIat.startListening(mRecognizerListener);
        // Any failure to start is reported with the no-network message, whatever the return code.
        if (ret != ErrorCode.SUCCESS && mListener != null) {
            mListener.onError(ret, mContext.getString(R.string.speech_feedback_no_network));
        }
    }

    public void stopListening() {
        if (mIat != null && mIat.isListening()) {
            mIat.stopListening();
        }
    }

    /**
     * 取消正在进行的听写和播报
     */
    public void cancelAllRequest() {
        if (mIat != null) {
            mIat.cancel();
        }
        stopSpeak();
    }

    public void stopSpeak() {
        if (mTts != null) {
            mTts.stopSpeaking();
        }
        if (mSoundPlayer != null) {
            mSoundPlayer.stopPlay();
        }
    }

    /**
     * 播报回复: 有本地音效的用音效, 否则语音合成
     */
    private void speak(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (mSoundPlayer == null) {
            mSoundPlayer = new LocalSoundPlayer(mContext);
        }
        // Speech synthesis is used only when playSound returns false for this text; the
        // synthesizer is created the first time that happens.
        if (!mSoundPlayer.playSound(text)) {
            if (mTts == null) {
                mTts = WuSpeechFactory.createXfSynthesizer(mContext);
            }
            mTts.startSpeaking(text, null);
        }
    }

    /**
     * 解析听写结果json中的文字: ws[].cw[0].w
     */
    private static String parseIatResult(String json) {
        StringBuilder sb = new StringBuilder();
        try {
            // For example, {"ws":[{"cw":[{"w":"A"}]},{"cw":[{"w":"B"}]}]} gives "AB". Only the
            // first candidate of each word is used, and words without candidates are skipped.
            JSONArray words = JSONObject.parseObject(json).getJSONArray("ws");
            if (words != null) {
                for (int i = 0; i < words.size(); i++) {
                    JSONArray cw = words.getJSONObject(i).getJSONArray("cw");
                    if (cw != null && cw.size() > 0) {
                        sb.append(cw.getJSONObject(0).getString("w"));
                    }
                }
            }
        } catch (Exception e) {
            // On malformed JSON, the words appended before the failure are still returned.
            SpeechLog.e("parse iat result failed: " + json);
        }
        return sb.toString();
    }

    /**
     * 一句话识别完成: 校正, 切分, 执行, 回复
     */
    private void handleText(String text) {
        if (mListener == null) {
            return;
        }
        mListener.onTextResult(text);
        String corrected = mListener.onCorrectText(text);
        // A null or empty correction falls back to the raw dictated text.
        if (TextUtils.isEmpty(corrected)) {
            corrected = text;
        }
        SpeechLog.d("speech text: " + text + " -> " + corrected);

        List<StringMatchResult> results = mEngine.parse(corrected);
        // 播报用的名字要在分发之前取, 分发时可能去掉部分词条
        String name = SemanticUtils.getTargetName(results);
        int ret = mDispatcher.dispatchToController(results);
        String feedback = SpeechFeedbackHelper.getInstance(mContext).getFeedbakStr(name, ret);

        // The listener gets the control code first, then the reply text, and only then does
        // playback start.
        mListener.onCtrlResult(ret);
        mListener.onTalkReault(feedback);
        speak(feedback);
    }

    private final RecognizerListener mRecognizerListener = new RecognizerListener() {
        @Override
        public void onBeginOfSpeech() {
            if (mListener != null) {
                mListener.onStart();
            }
        }

        @Override
        public void onVolumeChanged(int volume, byte[] data) {
            if (mListener != null) {
                mListener.onVolumeChanged(volume);
            }
        }

        @Override
        public void onEndOfSpeech() {
            if (mListener != null) {
                mListener.onEndOfSpeech();
            }
        }

        @Override
        public void onResult(RecognizerResult result, boolean isLast) {
            // Results arrive in pieces within one session; they are collected in mText until
            // isLast.
            mText.append(parseIatResult(result.getResultString()));
            if (isLast) {
                String text = mText.toString();
                mText.setLength(0);
                if (TextUtils.isEmpty(text)) {
                    // Empty text goes through this listener's own onError with NO_DATA, so the
                    // user hears the "no speech" reply rather than getting a dispatch.
                    onError(new SpeechError(ErrorCode.MSP_ERROR_NO_DATA, ""));
                } else {
                    handleText(text);
                }
            }
        }

        @Override
        public void onError(SpeechError error) {
            if (mListener == null) {
                return;
            }
            // Only NO_DATA maps to the no-speech reply; every other error code gives the
            // no-network reply.
            String feedback = mContext.getString(error.getErrorCode() == ErrorCode.MSP_ERROR_NO_DATA
                    ? R.string.speech_feedback_no_speech : R.string.speech_feedback_no_network);
            mListener.onError(error.getErrorCode(), feedback);
            mListener.onTalkReault(feedback);
            speak(feedback);
        }
    };
}
