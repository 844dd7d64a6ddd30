package com.galmevo.wukit.protocol.speech.wakeup;

/**
 * <p>
 * 语音唤醒后的回调接口，可以将唤醒的结果通过onWakeUp返回
 * </p>
 */
public interface WakeUpListener {
    /**
     * 启动监听
     */
    void onStartListening();

    /**
     * 唤醒事件
     * @param result 唤醒的数据
     */
    void onWakeUp(String result);

    /**
     * 停止监听
     */
    void onStopListening();
}
