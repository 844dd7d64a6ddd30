package com.galmevo.wukit.protocol.speech.controller;

import android.support.annotation.NonNull;

import com.galmevo.wukit.protocol.speech.impl.ExecutorType;

/**
 *  语音控制的执行器处理接口
 */
public interface WuSpeechController {

    /**
     * 返回官方执行类型
     *
     * @return 返回官方执行类型
     */
    @NonNull
    ExecutorType getSpeechExecutorType();

    /**
     * 处理一条语音控制数据
     *
     * @param data 需要处理的本地数据
     */
    void speechControl(@NonNull SpeechData data);

}
