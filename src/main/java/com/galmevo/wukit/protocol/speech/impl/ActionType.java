/*
 * Declares the voice-control actions and, for each one, the fixed set of ParamType values it
 * accepts. Callers ask an action whether a parameter kind is valid for it through isSupportParam,
 * which is the only behaviour beyond the constant table.
 */
package com.galmevo.wukit.protocol.speech.impl;

import android.support.annotation.NonNull;

import static com.galmevo.wukit.protocol.speech.impl.ParamType.*;

public enum ActionType {

    /** 开 关 趋势操作 百分比操作 路径 浴霸多模式 */
    ACTION_POWER(PARAM_TRUE, PARAM_FALSE, PARAM_TREND_TRUE, PARAM_TREND_FALSE, PARAM_PERCENT, PARAM_PATH, PARAM_BATH_MODE),

    /** 设防 撤防 */
    ACTION_SECURITY(PARAM_TRUE, PARAM_FALSE),

    ACTION_EXECUTE(PARAM_DONE),

    ACTION_REFRESH(PARAM_DONE),

    /** 调温(精确 高 低) */
    ACTION_AIRCON_TEMP(PARAM_TEMP, PARAM_TREND_UP, PARAM_TREND_DOWN),
    /** 调模式 */
    ACTION_AIRCON_MODE(PARAM_AIRCON_MODE),
    /** 调色 */
    ACTION_LAMP_COLOR(PARAM_LIGHT_COLOR),
    /** 调光(百分比 精确 增 减) */
    ACTION_LAMP_LIGHT(PARAM_PERCENT, PARAM_INT, PARAM_TREND_UP, PARAM_TREND_DOWN),

    ACTION_LAMP_COLOR_TEMP(PARAM_LIGHT_MODE),
    /** 换台(上 下) */
    ACTION_CHANNEL_CHANGE(PARAM_TRUE, PARAM_FALSE),
    /** 调音量 */
    ACTION_VOICE(PARAM_TREND_UP, PARAM_TREND_DOWN),
    /** 静音(开 关) */
    ACTION_VOICE_SILENCE(PARAM_TRUE, PARAM_FALSE),
    /** 换挡 */
    ACTION_SPEED(PARAM_SPEED);

    /**
     * Filled from the constructor's varargs, and each constant here passes at least one value.
     */
    private ParamType[] mParams;

    ActionType(ParamType... mode) {
        mParams = mode;
    }

    /**
     * Scans the accepted parameters by identity. For example, ACTION_LAMP_LIGHT with PARAM_INT
     * returns true, while ACTION_VOICE with PARAM_TRUE returns false.
     */
    public boolean isSupportParam(@NonNull ParamType param){
        if(mParams == null){
            return false;
        }

        for (int i = 0, count = mParams.length; i < count; ++i) {
            if(mParams[i] == param){
                return true;
            }
        }

        return false;
    }
}
