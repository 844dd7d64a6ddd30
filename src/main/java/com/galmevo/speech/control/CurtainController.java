/*
 * Curtain control: control packs the tags, calls ctrlPrepare and sends both on and off actions
 * through openOrClose. The direction travels as DATA_ONOFF. setType and reverse are left for
 * subclasses and are not reached from control.
 */
package com.galmevo.speech.control;

import android.os.Bundle;

import com.galmevo.speech.semantic.StringMatchResult;
import com.galmevo.speech.semantic.types.ActionType;

import java.util.List;

/***
 * Desc  : 窗帘控制接口
 */
public abstract class CurtainController extends BaseController {

    @Override
    public int control(ActionType action, List<StringMatchResult> mtDevs, List<StringMatchResult> mtParams) {
        int result = Const.CTRL_FAIL;
        // No parameters are parsed here, so openOrClose sees only the tags and the on/off flag.
        Bundle pkgBundle = packetBaseData(mtDevs);

        ctrlPrepare();

        // Action 控制
        switch (action) {
            // ON and OFF share one setter; openOrClose must read DATA_ONOFF to know which way to
            // move.
            case ACTION_ON:
                pkgBundle.putInt(Const.DATA_ONOFF, Const.ON);
                result = openOrClose(pkgBundle);
                break;
            case ACTION_OFF:
                pkgBundle.putInt(Const.DATA_ONOFF, Const.OFF);
                result = openOrClose(pkgBundle);
                break;
            default:
                break;
        }

        return result;
    }

    /**
     * 设置窗帘操作类型
     */
    public abstract int setType(Bundle param);

    /**
     * 窗帘开或闭
     */
    public abstract int openOrClose(Bundle param);

    /**
     * 窗帘反转
     */
    public abstract int reverse(Bundle param);
}
