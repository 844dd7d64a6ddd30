/*
 * Air-conditioner control driven by parsed speech. control packs tags and parsed parameters into
 * one Bundle and calls the subclass's ctrlPrepare. It then applies a power action, and afterwards
 * temperature and mode when the Bundle carries them. Subclasses implement the setters and return
 * the status codes.
 */
package com.galmevo.speech.control;

import android.os.Bundle;

import com.galmevo.speech.semantic.StringMatchResult;
import com.galmevo.speech.semantic.types.ActionType;

import java.util.List;

/***
 * Desc  : 空调控制接口
 */
public abstract class AirConController extends BaseController {

    @Override
    public int control(ActionType action, List<StringMatchResult> mtScenes, List<StringMatchResult> mtParams) {
        int result = Const.CTRL_FAIL;
        boolean isContinue = false;
        // Tags from mtScenes are packed first, then temperature, mode, colour, brightness and fan
        // speed are added to the same Bundle, which every setter below receives.
        Bundle pkgBundle = packetParam(packetBaseData(mtScenes), mtParams);

        // 准备控制
        ctrlPrepare();

        // Action控制
        switch (action) {
            case ACTION_ON:
                pkgBundle.putInt(Const.DATA_ONOFF, Const.ON);
                result = setPower(pkgBundle);
                break;
            case ACTION_OFF:
                pkgBundle.putInt(Const.DATA_ONOFF, Const.OFF);
                result = setPower(pkgBundle);
                // After an off command, isContinue skips the temperature and mode setters, so a
                // phrase that has both "off" and "26度" only sends power off.
                isContinue = true;
                break;
            default:
                break;
        }

        // Param控制
        if (!isContinue && pkgBundle.containsKey(Const.DATA_PARAM_TEMP))
            result = setTemp(pkgBundle);

        // Mode runs after temperature, so when both keys are present the returned code is the one
        // from setMode. setWind is not reached from control.
        if (!isContinue && pkgBundle.containsKey(Const.DATA_PARAM_MODE))
            result = setMode(pkgBundle);

        return result;
    }

    /**
     * 设置空调开关
     */
    public abstract int setPower(Bundle param);

    /**
     * 设置模式
     */
    public abstract int setMode(Bundle param);

    /**
     * 设置风速
     */
    public abstract int setWind(Bundle param);

    /**
     * 设置温度
     */
    public abstract int setTemp(Bundle param);
}
