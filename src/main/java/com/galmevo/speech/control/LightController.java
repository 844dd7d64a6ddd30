/*
 * Light control: control packs the tags and every parsed parameter into one Bundle and calls
 * ctrlPrepare. It then dispatches each action to one setter: power, colour, brightness, colour
 * temperature or a pair of them. setMode is declared for subclasses but not called from control.
 */
package com.galmevo.speech.control;

import android.os.Bundle;

import com.galmevo.speech.semantic.StringMatchResult;
import com.galmevo.speech.semantic.types.ActionType;

import java.util.List;

/***
 * Desc  : 灯的控制接口
 */
public abstract class LightController extends BaseController {

    @Override
    public int control(ActionType action, List<StringMatchResult> mtDevs, List<StringMatchResult> mtParams) {
        int result = Const.CTRL_FAIL;
        // packetParam fills DATA_COLOR, DATA_PARAM_BRIGHT and DATA_COLOR_TEMP from the spoken
        // parameters. A key is absent when no matching item was heard, so setters should check
        // containsKey.
        Bundle pkgBundle = packetParam(packetBaseData(mtDevs), mtParams);

        // 准备控制
        ctrlPrepare();

        // Action 控制
        switch (action) {
            case ACTION_ON:
                pkgBundle.putInt(Const.DATA_ONOFF, Const.ON);
                result = setPower(pkgBundle);
                break;
            case ACTION_OFF:
                pkgBundle.putInt(Const.DATA_ONOFF, Const.OFF);
                result = setPower(pkgBundle);
                break;
            // The set actions add nothing to the Bundle themselves; they rely on the values
            // packetParam already stored.
            case ACTION_SET_COLOR:
                result = setColor(pkgBundle);
                break;
            case ACTION_SET_BRIGHT:
                result = setBright(pkgBundle);
                break;
            case ACTION_SET_COLOR_TEMP:
                result = setColorTemp(pkgBundle);
                break;
            case ACTION_SET_COLOR_AND_BRIGHT:
                result = setColorAndBright(pkgBundle);
                break;
            case ACTION_SET_BRIGHT_AND_COLOR_TEMP:
                result = setBrightAndColorTemp(pkgBundle);
                break;
            default:
                break;
        }

        return result;
    }

    /**
     * 设置灯光模式
     */
    public abstract int setMode(Bundle param);

    /**
     * 设置灯光亮度
     */
    public abstract int setBright(Bundle param);

    /**
     * 设置灯开关
     */
    public abstract int setPower(Bundle param);

    /**
     * 设置灯色
     */
    public abstract int setColor(Bundle param);

    /**
     * 设置色温
     */
    public abstract int setColorTemp(Bundle param);

    /**
     * 设置灯色和亮度
     */
    public abstract int setColorAndBright(Bundle param);

    /**
     * 设置亮度和色温
     */
    public abstract int setBrightAndColorTemp(Bundle param);
}
