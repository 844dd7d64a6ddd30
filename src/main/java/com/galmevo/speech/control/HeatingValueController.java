/*
 * Heating valve control: control packs the tags, calls ctrlPrepare and handles only the off action
 * through setPower. Mode and temperature setters are declared for subclasses but not reached from
 * control.
 */
package com.galmevo.speech.control;

import android.os.Bundle;

import com.galmevo.speech.semantic.StringMatchResult;
import com.galmevo.speech.semantic.types.ActionType;

import java.util.List;

/***
 * Desc  : 末端采暖控制接口
 */
public abstract class HeatingValueController extends BaseController {
    @Override
    public int control(ActionType action, List<StringMatchResult> mtScenes, List<StringMatchResult> mtParams) {
        int result = Const.CTRL_FAIL;
        Bundle pkgBundle = packetBaseData(mtScenes);

        // 准备控制
        ctrlPrepare();


        // Action控制
        switch (action) {
            // ACTION_ON is not a case here, so a request to turn heating on returns CTRL_FAIL (-1)
            // without calling setPower.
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
     * 采暖阀开关控制
     */
    public abstract int setPower(Bundle param);

    /**
     * 采暖模式控制
     */
    public abstract int setMode(Bundle param);

    /**
     * 采暖模式温度
     */
    public abstract int setTemp(Bundle param);
}
