/*
 * Light-group control. control packs the tags and any light-group names found among the device
 * matches, then calls ctrlPrepare. It adds a colour or colour temperature only for the two single
 * set actions before dispatching to a setter. Unlike LightController it does not call packetParam,
 * so no brightness value is packed.
 */
package com.galmevo.speech.control;

import android.os.Bundle;

import com.galmevo.speech.semantic.StringMatchResult;
import com.galmevo.speech.semantic.types.ActionType;
import com.galmevo.speech.semantic.types.ParamType;

import java.util.ArrayList;
import java.util.List;

/***
 * Desc  : 灯组控制接口
 */
public abstract class LightGroupController extends BaseController {

    /**
     * Stops at the first item that is either a colour or a colour temperature. So at most one of
     * DATA_COLOR and DATA_COLOR_TEMP is set, whichever comes first in mtParams.
     */
    private void packetColorParam(Bundle pkgBundle, List<StringMatchResult> mtParams) {
        for (StringMatchResult mtParam : mtParams) {
            if (mtParam.item.isColorParam()) {
                // 颜色
                pkgBundle.putInt(Const.DATA_COLOR, ParamType.getColorByName(mtParam.item.keyStr));
                return ;
            } else if (mtParam.item.isColorTempParam()) {
                // 白色灯 色温
                pkgBundle.putInt(Const.DATA_COLOR_TEMP, ParamType.getColorTempByName(mtParam.item.keyStr));
                return ;
            }
        }
    }

    /** 打包灯域数据 */
    private void packetGroupData(Bundle pkgBundle, List<StringMatchResult> mtParams) {
        // 打包灯组名称
        if (mtParams == null || mtParams.isEmpty()) {
            // A null or empty list adds nothing, leaving the Bundle without DATA_LIGHT_GROUP.
            return;
        }

        ArrayList<String> groups = new ArrayList<>();
        for (StringMatchResult mtParam : mtParams) {
            // Only items whose isLightGroup() is true are collected, keeping their key strings in
            // list order.
            if (mtParam.item.isLightGroup()) {
                groups.add(mtParam.item.keyStr);
            }
        }

        if (!groups.isEmpty()) {
            pkgBundle.putStringArrayList(Const.DATA_LIGHT_GROUP, groups);
        }
    }

    @Override
    public int control(ActionType action, List<StringMatchResult> mtDevs, List<StringMatchResult> mtParams) {
        int result = Const.CTRL_FAIL;
        Bundle pkgBundle = packetBaseData(mtDevs);

        // Group names are read from the device matches, not from mtParams, and are written into
        // the same Bundle that holds the tags.
        packetGroupData(pkgBundle, mtDevs);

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
            case ACTION_SET_COLOR:
                // A colour-temperature item listed before any colour item makes setColor receive
                // DATA_COLOR_TEMP instead of DATA_COLOR.
                packetColorParam(pkgBundle, mtParams);
                result = setColor(pkgBundle);
                break;
            case ACTION_SET_COLOR_TEMP:
                packetColorParam(pkgBundle, mtParams);
                result = setColorTemp(pkgBundle);
                break;
            // The combined actions receive only tags, groups and no parsed values, since
            // packetColorParam is not called for them. setBright is not reached from control.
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
     * 设置灯组
     */
    public abstract int setPower(Bundle param);

    /**
     * 设置灯组亮度
     */
    public abstract int setBright(Bundle param);

    /**
     * 设置灯组颜色
     */
    public abstract int setColor(Bundle param);

    /**
     * 设置灯组色温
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
