/*
 * Light remote control: control packs the tags, calls ctrlPrepare and maps on and off actions to
 * setPower with the DATA_ONOFF flag.
 */
package com.galmevo.speech.control;

import android.os.Bundle;

import com.galmevo.speech.semantic.StringMatchResult;
import com.galmevo.speech.semantic.types.ActionType;

import java.util.List;

/***
 * Desc  : 灯遥控的控制接口
 */
public abstract class LightRcController extends BaseController {

    @Override
    public int control(ActionType action, List<StringMatchResult> mtDevs, List<StringMatchResult> mtParams) {
        int result = Const.CTRL_FAIL;
        Bundle pkgBundle = packetBaseData(mtDevs);

        // 准备控制
        ctrlPrepare();

        // Action 控制
        switch (action) {
            // Only on and off are handled; any other action returns CTRL_FAIL (-1) without calling
            // setPower.
            case ACTION_ON:
                pkgBundle.putInt(Const.DATA_ONOFF, Const.ON);
                result = setPower(pkgBundle);
                break;
            case ACTION_OFF:
                pkgBundle.putInt(Const.DATA_ONOFF, Const.OFF);
                result = setPower(pkgBundle);
                break;
            default:
                break;
        }

        return result;
    }

    /**
     * 设置遥控灯开关
     */
    public abstract int setPower(Bundle param);
}
