/*
 * Generic control that applies to every device class. control packs only the scene tags, calls
 * ctrlPrepare, then turns an on, off, arm or disarm action into a flag in the Bundle. It passes
 * that flag to setPower or setArmDisarm.
 */
package com.galmevo.speech.control;

import android.os.Bundle;

import com.galmevo.speech.semantic.StringMatchResult;
import com.galmevo.speech.semantic.types.ActionType;

import java.util.List;

/***
 * Desc  : 所有分类控制接口，主要是开关设备和布撤防设备
 */
public abstract class AllDevController extends BaseController {

    @Override
    public int control(ActionType action,
                       List<StringMatchResult> mtScenes,
                       List<StringMatchResult> mtParams) {
        int result = Const.CTRL_FAIL;
        // Only tags are packed here; no parameters are parsed, so subclasses see only the tags
        // plus the on/off or arm/disarm flag.
        Bundle pkgBundle = packetBaseData(mtScenes);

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
                break;
            case ACTION_ARM:
                pkgBundle.putInt(Const.DATA_ARM_DISARM, Const.ARM);
                result = setArmDisarm(pkgBundle);
                break;
            case ACTION_DISARM:
                pkgBundle.putInt(Const.DATA_ARM_DISARM, Const.DISARM);
                result = setArmDisarm(pkgBundle);
                break;
            // Any other action leaves result at CTRL_FAIL (-1) without calling a setter.
            default:
                break;
        }

        return result;
    }

    /**
     * 开关设备
     */
    public abstract int setPower(Bundle param);

    /**
     * 布防/撤防
     */
    public abstract int setArmDisarm(Bundle param);
}
