/*
 * Turns a voice command into a curtain position. speechControl ignores every command without a
 * power action. Otherwise it reads the current percent from the device given through
 * updateController, works out a target and sends it. It then records the return code against the
 * stored device interface. Until updateController has been called, no command is sent and the
 * recorded result is -1.
 */
package com.galmevo.curtain.impl;

import android.support.annotation.NonNull;

import com.galmevo.curtain.data.ClibCurtain;
import com.galmevo.curtain.dev.CurtainDev;
import com.galmevo.wukit.dev.DevInterface;
import com.galmevo.wukit.protocol.speech.controller.SpeechData;
import com.galmevo.wukit.protocol.speech.controller.WuSpeechController;
import com.galmevo.wukit.protocol.speech.impl.ActionType;
import com.galmevo.wukit.protocol.speech.impl.ExecutorType;

/**
 * <p>Description : 窗帽智能语音控制实现器</p>
 */

public class CurtainSpeechController implements WuSpeechController {
    private static final int MAX_PERCENT = 100;
    private CurtainDev mCurtainDev;
    private DevInterface mDevImpl;
    private ExecutorType mExecutorType;

    public CurtainSpeechController(@NonNull ExecutorType executorType) {
        mExecutorType = executorType;
    }

    @Override
    public @NonNull ExecutorType getSpeechExecutorType() {
        return mExecutorType;
    }

    @Override
    public void speechControl(@NonNull SpeechData speechData) {
        if (!speechData.hasAction(ActionType.ACTION_POWER)) {
            // 只支持开关控制
            return;
        }

        ClibCurtain curtainData = mCurtainDev != null ? mCurtainDev.getCurtainData() : null;
        // Stays -1 when no device is set or its curtain data is missing or invalid, so the caller
        // still gets a failure result.
        int retCode = -1;
        if (curtainData != null && curtainData.isTypeDataValid()) {
            // A trend command moves 20 from the current position; for example, 70 raised gives 90.
            // Otherwise an explicit percent is used, or power on gives 100 and off gives 0. The
            // clamp then keeps 90 + 20 = 110 at 100 and 10 - 20 at 0.
            int percent = curtainData.getPercent();
            // 计算新的百分比
            percent = speechData.hasTrendPower() ? percent + (speechData.getTrendPower() ? 20 : -20)
                    : speechData.hasPencentValue() ? speechData.getPercentValue() : speechData.getPower() ? MAX_PERCENT : 0;
            // 限定在 0 ~ 100 范围内
            percent = SpeechData.rangValue(percent, 0, MAX_PERCENT);
            retCode = mCurtainDev.curtainSetLocation((byte)percent);
        }

        speechData.addResult(mDevImpl, ActionType.ACTION_POWER, retCode);
    }

    public void updateController(@NonNull CurtainDev curtainDev, @NonNull DevInterface devImpl) {
        mCurtainDev = curtainDev;
        mDevImpl = devImpl;
    }

}
