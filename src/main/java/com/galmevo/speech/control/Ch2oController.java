/*
 * Formaldehyde detector control: control packs the tags, calls ctrlPrepare and maps only the
 * refresh action to the subclass's refresh.
 */
package com.galmevo.speech.control;

import android.os.Bundle;

import com.galmevo.speech.semantic.StringMatchResult;
import com.galmevo.speech.semantic.types.ActionType;

import java.util.List;

/***
 * Desc  : 甲醛检测仪的控制接口
 */
public abstract class Ch2oController extends BaseController {

    @Override
    public int control(ActionType action, List<StringMatchResult> mtScenes, List<StringMatchResult> mtParams) {
        int result = Const.CTRL_FAIL;
        Bundle pkgBundle = packetBaseData(mtScenes);

        // 准备控制
        ctrlPrepare();

        // Action控制
        switch (action) {
            case ACTION_REFRESH:
                // Refresh is the only handled action; every other action returns CTRL_FAIL (-1).
                result = refresh(pkgBundle);
                break;
            default:
                break;
        }

        return result;
    }

    /**
     * 刷新甲醛，并播报
     */
    public abstract int refresh(Bundle param);
}
