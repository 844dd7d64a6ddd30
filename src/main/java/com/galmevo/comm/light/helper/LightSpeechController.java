/*
 * Applies a parsed speech command to a light. It picks the colour, colour-temperature or
 * brightness interface from the control helper, sends the matching change and records each outcome
 * on the SpeechData, then handles power. updateControlHelper must be called before speechControl,
 * which uses both the helper and the BaseLight. setSingleDevImpl supplies the device that results
 * are recorded against.
 */
package com.galmevo.comm.light.helper;

import android.support.annotation.NonNull;

import com.galmevo.comm.light.data.BaseLight;
import com.galmevo.comm.light.impl.LightCInterface;
import com.galmevo.comm.light.impl.LightControlHelper;
import com.galmevo.comm.light.impl.LightPowerInterface;
import com.galmevo.comm.light.impl.LightRgbInterface;
import com.galmevo.comm.light.impl.LightWcInterface;
import com.galmevo.wukit.dev.DevInterface;
import com.galmevo.wukit.protocol.speech.controller.SpeechData;
import com.galmevo.wukit.protocol.speech.controller.WuSpeechController;
import com.galmevo.wukit.protocol.speech.impl.ActionType;
import com.galmevo.wukit.protocol.speech.impl.ExecutorType;

public class LightSpeechController implements WuSpeechController {

    private LightControlHelper mCtrlHelper;
    private ExecutorType mExecutorType;

    public LightSpeechController(@NonNull ExecutorType executorType) {
        mExecutorType = executorType;
    }

    /**
     * Starts from the current brightness and changes it only for a brightness action, in this
     * order of preference: a trend steps it by 10, then a percent, then an integer. Otherwise the
     * current value passes through unchanged. The result is limited to 1-100, so a current 95 with
     * an upward trend gives 105, kept at 100.
     */
    private int getSpeechLightValue(int curLightValue, @NonNull SpeechData speechData) {
        int lightValue = curLightValue;
        if (speechData.hasAction(ActionType.ACTION_LAMP_LIGHT)) {
            if (speechData.hasTrendTransfor()) {
                if (speechData.getTrendTrandforUp()) {
                    // 调高
                    lightValue += 10;
                } else {
                    // 调低
                    lightValue -= 10;
                }

            } else if (speechData.hasPencentValue()) {
                lightValue = speechData.getPercentValue();

            } else if (speechData.hasInt()) {
                lightValue = speechData.getInt();
            }
        }

        // 亮度取值范围为1-100
        return SpeechData.rangValue(lightValue, 1, 100);
    }

    @NonNull
    @Override
    public ExecutorType getSpeechExecutorType() {
        return mExecutorType;
    }

    @Override
    public void speechControl(@NonNull SpeechData speechData) {
        // 先调整亮度或者模式
        int result = -1;
        // Each lookup may return null when the light lacks that capability, which is why every
        // branch below checks for null.
        LightCInterface lightC = mCtrlHelper.getLightImpl(LightCInterface.class);
        LightWcInterface lightWc = mCtrlHelper.getLightImpl(LightWcInterface.class);
        LightRgbInterface lightRgb = mCtrlHelper.getLightImpl(LightRgbInterface.class);
        // Colour takes precedence over colour temperature, which takes precedence over plain
        // brightness, and only one branch runs. The brightness is still computed from the current
        // value, so a spoken brightness is sent together with the colour.
        if (speechData.hasAction(ActionType.ACTION_LAMP_COLOR) && speechData.hasLightColor() && lightRgb != null) {
            // 设置颜色
            result = lightRgb.setRgbAndLight(speechData.getLightColor(), (byte) getSpeechLightValue(lightRgb.getRgbLight(), speechData));
            speechData.addResult(mDev, ActionType.ACTION_LAMP_COLOR, result);
        } else if (speechData.hasAction(ActionType.ACTION_LAMP_COLOR_TEMP) && speechData.hasLightMode() && lightWc != null) {
            // 设置色温
            // 转换场景id
            int modeId = BaseLight.getColdValueByModeId((byte) speechData.getLightMode());
            result = lightWc.setColdAndLight((byte) modeId, (byte) getSpeechLightValue(lightWc.getColdLight(), speechData));
            speechData.addResult(mDev, ActionType.ACTION_LAMP_COLOR_TEMP, result);
        } else if (speechData.hasAction(ActionType.ACTION_LAMP_LIGHT)) {
            // 设置亮度
            if (lightWc != null && lightWc.isWcCtrlMode()) {
                // 渐变灯
                result = lightWc.setColdLight((byte) getSpeechLightValue(lightWc.getColdLight(), speechData));

            } else if (lightRgb != null && lightRgb.isRgbCtrlMode()) {
                // 彩色灯
                result = lightRgb.setRgbLight((byte) getSpeechLightValue(lightRgb.getRgbLight(), speechData));

            } else if (lightC != null) {
                // 白灯
                result = lightC.setLightValue((byte) getSpeechLightValue(lightC.getLightValue(), speechData));
            }
        }

        // If no interface handled the brightness request, result is still -1 and that value is
        // what gets recorded.
        if (speechData.hasAction(ActionType.ACTION_LAMP_LIGHT)) {
            // 有亮度调整结果返回，即使没命令可发也需要返回结果
            speechData.addResult(mDev, ActionType.ACTION_LAMP_LIGHT, result);
        }

        // 没命令可发，不用继续了
        if (result == 0) {
            // Only a result of exactly 0 stops here; the initial -1 and any non-zero send result
            // go on to the power step.
            return;
        }

        // 调整开关状态
        if (speechData.hasAction(ActionType.ACTION_POWER)) {
            LightPowerInterface lightPower = mCtrlHelper.getLightImpl(LightPowerInterface.class);
            if (null != lightPower) {
                // The delay is lengthened only for a trend power request on a light that supports
                // it. It is written into the shared BaseLight before setPower sends.
                if (speechData.hasTrendPower() && mBaseLight.mIsSupportPowerDelay) {
                    // 拉长掉电时间
                    mBaseLight.mPowerDelay = 12;
                }

                // Either an explicit power-on or an upward power trend turns the light on;
                // otherwise it is switched off.
                result = lightPower.setPower(speechData.getPower() || speechData.getTrendPower());
                speechData.addResult(mDev, ActionType.ACTION_POWER, result);
            }
        }
    }

    /**
     * Set by updateControlHelper and read in speechControl to check power delay support.
     */
    private BaseLight mBaseLight;
    private DevInterface mDev;
    public void setSingleDevImpl(DevInterface impl) {
        this.mDev = impl;
    }

    public void updateControlHelper(@NonNull BaseLight baseLight,@NonNull LightControlHelper impl) {
        this.mBaseLight = baseLight;
        this.mCtrlHelper = impl;
    }
}
