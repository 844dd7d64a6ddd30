/*
 * Door and window lock control. control packs the tags and calls ctrlPrepare, then routes on and
 * off through setLockUnlock and arm and disarm through setArmDisarm. Each route sets its own flag
 * key in the Bundle.
 */
package com.galmevo.speech.control;

import android.os.Bundle;

import com.galmevo.speech.semantic.StringMatchResult;
import com.galmevo.speech.semantic.types.ActionType;

import java.util.List;

/***
 * Desc  : 门锁/窗控制接口
 */
public abstract class LockController extends BaseController {

    @Override
    public int control(ActionType action,
                       List<StringMatchResult> mtScenes,
                       List<StringMatchResult> mtParams) {
        int result = Const.CTRL_FAIL;
        // Only tags are packed; no parameters are parsed for locks.
        Bundle pkgBundle = packetBaseData(mtScenes);

        // 准备控制
        ctrlPrepare();

        // Action控制
        switch (action) {
            // Lock and unlock travel as DATA_ONOFF (ON 1, OFF 0), so setLockUnlock must read that
            // key. Arm state uses DATA_ARM_DISARM instead.
            case ACTION_ON:
                pkgBundle.putInt(Const.DATA_ONOFF, Const.ON);
                result = setLockUnlock(pkgBundle);
                break;
            case ACTION_OFF:
                pkgBundle.putInt(Const.DATA_ONOFF, Const.OFF);
                result = setLockUnlock(pkgBundle);
                break;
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
     * 锁门锁窗开关锁
     */
    public abstract int setLockUnlock(Bundle param);

    /**
     * 门锁布防撤防
     */
    public abstract int setArmDisarm(Bundle param);
}
