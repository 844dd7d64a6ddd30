/*
 * Camera controller whose control packs tags, runs ctrlPrepare and returns CTRL_FAIL for every
 * action. Subclasses supply clarity setting and capture as separate entry points that control does
 * not call.
 */
package com.galmevo.speech.control;

import android.os.Bundle;

import com.galmevo.speech.semantic.StringMatchResult;
import com.galmevo.speech.semantic.types.ActionType;

import java.util.List;

/***
 * Desc  :摄像头控制接口
 */
public abstract class CameraController extends BaseController {
    
    @Override
    public int control(ActionType action,
                       List<StringMatchResult> mtDevs,
                       List<StringMatchResult> mtParams) {
        // The packed Bundle is not kept, since no action uses it.
        packetBaseData(mtDevs);

        // 准备控制
        ctrlPrepare();

        // Action控制
        switch (action) {
            default:
                return Const.CTRL_FAIL;
        }
    }

    /**
     * 设置摄像头清晰度
     */
    public abstract int setClarity(Bundle param);

    /**
     * 捕捉图片
     */
    public abstract int capture(Bundle param);
}
