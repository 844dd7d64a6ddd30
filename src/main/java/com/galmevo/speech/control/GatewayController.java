/*
 * Gateway control: control packs the tags, calls ctrlPrepare and maps arm and disarm actions to
 * setArmDisarm with the flag in the Bundle.
 */
package com.galmevo.speech.control;

import android.os.Bundle;

import com.galmevo.speech.semantic.StringMatchResult;
import com.galmevo.speech.semantic.types.ActionType;

import java.util.List;

/**
 * 功能 ：网关控制接口
 */
public abstract class GatewayController extends BaseController {

    @Override
    public int control(ActionType action, List<StringMatchResult> mtScenes, List<StringMatchResult> mtParams) {
        int result = Const.CTRL_FAIL;
        Bundle pkgBundle = packetBaseData(mtScenes);

        // 准备控制
        ctrlPrepare();

        // Only arm and disarm are handled; on, off and every other action return CTRL_FAIL (-1).
        switch (action) {
            case ACTION_ARM:
                pkgBundle.putInt(Const.DATA_ARM_DISARM, Const.ARM);
                result = setArmDisarm(pkgBundle);
                break;
            case ACTION_DISARM:
                pkgBundle.putInt(Const.DATA_ARM_DISARM, Const.DISARM);
                result = setArmDisarm(pkgBundle);
                break;
            default:
                break;
        }

        return result;
    }

    /**
     * 网关布防/撤防
     */
    public abstract int setArmDisarm(Bundle param);

}
