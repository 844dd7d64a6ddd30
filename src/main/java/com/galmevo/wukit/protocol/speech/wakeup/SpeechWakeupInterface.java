package com.galmevo.wukit.protocol.speech.wakeup;

/**
 * <p>语音唤醒的接口</p>
 */
public interface SpeechWakeupInterface {
    /**
     * 开始监听语音唤醒
     */
    void startWakeupListening();
    /**
     * 停止监听语音唤醒
     */
    void stopWakeupListener();
    /**
     * 设置回调
     * @param listener 唤醒回调
     */
    void setWakeupCallbackListener(WakeUpListener listener);
}
