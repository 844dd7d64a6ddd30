package com.galmevo.wukit.protocol.speech.controller;

import android.support.annotation.NonNull;

import com.galmevo.wukit.dev.DevInterface;
import com.galmevo.wukit.protocol.speech.data.word.SpeechItem;

import java.util.List;

/**
 *  语音交互中的附加控制项构建接口
 */
public interface WuSpeechItemBuilderInterface {

    /**
     * 构建语音控制项
     *
     * @param withEnableDev 可用设备列表
     * @return 构建出的语音控制项列表
     */
    @NonNull
    List<SpeechItem> buildSpeechItems(@NonNull List<DevInterface> withEnableDev);
}
