/*
 * Answers questions about a parsed sentence, given as a list of matched items, for the dispatcher.
 * Most tests go through contains, which scans the list for any item that passes a Check. Each
 * Check constant wraps one StringItem predicate or an OR of a few. Beyond yes-or-no tests, the
 * class works out the sentence's action and a light action from its parameters, and copies out the
 * parameter items. It also strips non-target items in place, packs scene ids and names into a
 * Bundle, and picks the name to speak. A null list is treated as an empty list throughout.
 */
package com.galmevo.speech.semantic;

import android.os.Bundle;

import com.galmevo.speech.control.Const;
import com.galmevo.speech.semantic.types.ActionType;
import com.galmevo.speech.semantic.types.DevType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 对切分后的词条列表做语义判断, 供{@link com.galmevo.speech.control.WuSpeechControlDispatcher}分发
 */
public class SemanticUtils {

    /**
     * One yes-or-no test on a single item, so that contains can scan for any kind of item.
     */
    private interface Check {
        boolean is(StringItem item);
    }

    /**
     * Stops at the first item that passes; a null list gives false.
     */
    private static boolean contains(List<StringMatchResult> results, Check check) {
        if (results != null) {
            for (StringMatchResult result : results) {
                if (check.is(result.item)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static final Check IS_ACTION = new Check() {
        public boolean is(StringItem item) { return item.isAction(); }
    };
    private static final Check IS_DEV = new Check() {
        public boolean is(StringItem item) { return item.isDev(); }
    };
    private static final Check IS_DEV_TYPE = new Check() {
        public boolean is(StringItem item) { return item.isDevType(); }
    };
    private static final Check IS_TAG = new Check() {
        public boolean is(StringItem item) { return item.isTag(); }
    };
    private static final Check IS_SCENE = new Check() {
        public boolean is(StringItem item) { return item.isScene(); }
    };
    private static final Check IS_ALL = new Check() {
        public boolean is(StringItem item) { return item.isAll(); }
    };
    private static final Check IS_AIRCON = new Check() {
        public boolean is(StringItem item) { return item.isAirConTarget(); }
    };
    private static final Check IS_AC_PARAM = new Check() {
        public boolean is(StringItem item) { return item.isTempParam() || item.isAcModeParam(); }
    };
    private static final Check IS_LIGHT = new Check() {
        public boolean is(StringItem item) { return item.isLightDev() || item.isLightType(); }
    };
    private static final Check IS_LIGHT_PARAM = new Check() {
        public boolean is(StringItem item) {
            return item.isColorParam() || item.isBrightParam() || item.isColorTempParam();
        }
    };
    private static final Check IS_LIGHT_GROUP = new Check() {
        public boolean is(StringItem item) { return item.isLightGroup(); }
    };
    private static final Check IS_COLOR = new Check() {
        public boolean is(StringItem item) { return item.isColorParam(); }
    };
    private static final Check IS_BRIGHT = new Check() {
        public boolean is(StringItem item) { return item.isBrightParam(); }
    };
    private static final Check IS_COLOR_TEMP = new Check() {
        public boolean is(StringItem item) { return item.isColorTempParam(); }
    };
    private static final Check IS_FAN_SPEED = new Check() {
        public boolean is(StringItem item) { return item.isFanSpeedParam(); }
    };
    /**
     * This matches only the fan-lamp device type item, not a named fan-lamp device.
     */
    private static final Check IS_FAN_LAMP = new Check() {
        public boolean is(StringItem item) {
            return item.isDevType() && item.devType == DevType.DEV_SWITCH_FANLAMP;
        }
    };

    /**
     * 语句的动作: 第一个动作词条的动作. 只说了情景(或者打开/执行情景)时为执行情景; 没有动作时为ACTION_NONE
     */
    public static ActionType getAction(List<StringMatchResult> results) {
        ActionType action = ActionType.ACTION_NONE;
        if (results != null) {
            for (StringMatchResult result : results) {
                // Only the first action item counts, so a sentence with "on" followed by "off"
                // gives ACTION_ON.
                if (result.item.isAction()) {
                    action = result.item.action;
                    break;
                }
            }
        }
        // For example, a sentence with only a scene item, or a scene with "on", becomes
        // ACTION_EXECUTE. A scene with "off" keeps ACTION_OFF, and a scene alongside a device or
        // type item keeps whatever action was found.
        if (isSceneMode(results) && !contains(results, IS_DEV) && !contains(results, IS_DEV_TYPE)
                && (action == ActionType.ACTION_NONE || action == ActionType.ACTION_ON)) {
            action = ActionType.ACTION_EXECUTE;
        }
        return action;
    }

    /**
     * 有控制的对象(设备, 类别, 标签, 情景, 所有), 而且有动作或者是情景
     */
    public static boolean isMatchResultValid(List<StringMatchResult> results) {
        // A scene counts both as a target and in place of an action, so a sentence with only a
        // scene item is valid. A sentence with only "on" is not valid.
        boolean hasTarget = contains(results, IS_DEV) || contains(results, IS_DEV_TYPE)
                || contains(results, IS_TAG) || contains(results, IS_SCENE) || contains(results, IS_ALL);
        return hasTarget && (contains(results, IS_ACTION) || contains(results, IS_SCENE));
    }

    public static boolean isSceneMode(List<StringMatchResult> results) {
        return contains(results, IS_SCENE);
    }

    public static boolean isSpecDev(List<StringMatchResult> results) {
        return contains(results, IS_DEV);
    }

    /** 只有标签, 没有设备类别 */
    public static boolean isTag(List<StringMatchResult> results) {
        return contains(results, IS_TAG) && !contains(results, IS_DEV_TYPE);
    }

    public static boolean isCtrlAllDev(List<StringMatchResult> results) {
        return contains(results, IS_ALL);
    }

    /** 只有设备类别, 没有标签 */
    public static boolean isDevType(List<StringMatchResult> results) {
        return contains(results, IS_DEV_TYPE) && !contains(results, IS_TAG);
    }

    /** 标签下的设备类别 */
    public static boolean isTagAndType(List<StringMatchResult> results) {
        // Together with isTag and isDevType, this splits sentences by tag and type: tag only, type
        // only, or both. At most one of the three is true.
        return contains(results, IS_DEV_TYPE) && contains(results, IS_TAG);
    }

    /** 空调(类别或者指定设备)带温度或模式 */
    public static boolean isAcCtrlWithParams(List<StringMatchResult> results) {
        return contains(results, IS_AIRCON) && contains(results, IS_AC_PARAM);
    }

    public static boolean isLightGroupColorCtrl(List<StringMatchResult> results) {
        return contains(results, IS_LIGHT_GROUP) && contains(results, IS_COLOR);
    }

    public static boolean isLightGroupColorTempCtrl(List<StringMatchResult> results) {
        return contains(results, IS_LIGHT_GROUP) && contains(results, IS_COLOR_TEMP);
    }

    /** 灯(类别或者指定的灯)带颜色, 亮度或色温 */
    public static boolean isLightCtrlWithParam(List<StringMatchResult> results) {
        return contains(results, IS_LIGHT) && contains(results, IS_LIGHT_PARAM);
    }

    /**
     * 由灯的参数得到动作
     */
    public static ActionType getLightCtrlAction(List<StringMatchResult> params) {
        boolean color = contains(params, IS_COLOR);
        boolean bright = contains(params, IS_BRIGHT);
        boolean colorTemp = contains(params, IS_COLOR_TEMP);
        // The checks run in order of precedence. Colour, brightness and colour temperature
        // together give ACTION_SET_COLOR_AND_BRIGHT. Colour with colour temperature but no
        // brightness gives ACTION_SET_COLOR, and the temperature is ignored.
        if (color && bright) {
            return ActionType.ACTION_SET_COLOR_AND_BRIGHT;
        }
        if (bright && colorTemp) {
            return ActionType.ACTION_SET_BRIGHT_AND_COLOR_TEMP;
        }
        if (color) {
            return ActionType.ACTION_SET_COLOR;
        }
        if (bright) {
            return ActionType.ACTION_SET_BRIGHT;
        }
        if (colorTemp) {
            return ActionType.ACTION_SET_COLOR_TEMP;
        }
        return ActionType.ACTION_NONE;
    }

    /** 风扇灯(类别或者指定设备)调风速 */
    public static boolean isFanLampCtrlSpeed(List<StringMatchResult> results) {
        // A fan-speed parameter counts with either the fan-lamp type item or any named device
        // item.
        return contains(results, IS_FAN_SPEED) && (contains(results, IS_FAN_LAMP) || contains(results, IS_DEV));
    }

    /** 风扇灯开关 */
    public static boolean isFanLampOnOff(List<StringMatchResult> results) {
        // Because getAction is used, the scene rule can turn ACTION_ON into ACTION_EXECUTE; a
        // fan-lamp sentence that also holds a scene item is therefore not on/off here.
        ActionType action = getAction(results);
        return contains(results, IS_FAN_LAMP)
                && (action == ActionType.ACTION_ON || action == ActionType.ACTION_OFF);
    }

    /**
     * 风扇灯的类别, 没有时为DEV_NONE
     */
    public static DevType getFanLampType(List<StringMatchResult> results) {
        return contains(results, IS_FAN_LAMP) ? DevType.DEV_SWITCH_FANLAMP : DevType.DEV_NONE;
    }

    /**
     * 取出所有参数词条, 原列表不变
     */
    public static List<StringMatchResult> filterAllParams(List<StringMatchResult> results) {
        List<StringMatchResult> params = new ArrayList<StringMatchResult>();
        if (results != null) {
            for (StringMatchResult result : results) {
                if (result.item.isParam()) {
                    params.add(result);
                }
            }
        }
        return params;
    }

    /**
     * 从列表中去掉动作, 参数和"所有"词条, 只留下控制的对象
     */
    public static void removeParamAll(List<StringMatchResult> results) {
        if (results == null) {
            return;
        }
        // The list is changed in place through its iterator, so it must be a list that supports
        // removal.
        Iterator<StringMatchResult> it = results.iterator();
        while (it.hasNext()) {
            StringItem item = it.next().item;
            if (item.isAction() || item.isParam() || item.isAll()) {
                it.remove();
            }
        }
    }

    /**
     * 情景信息打包: 联动规则的id列表, 情景遥控器的情景名列表
     */
    public static Bundle packetSceneInfo(List<StringMatchResult> results) {
        ArrayList<Integer> ids = new ArrayList<Integer>();
        ArrayList<String> names = new ArrayList<String>();
        if (results != null) {
            for (StringMatchResult result : results) {
                StringItem item = result.item;
                if (!item.isScene()) {
                    continue;
                }
                // Items with isCpScene set are collected by their keyStr, and all other scene
                // items by their ruleId. A sentence can fill both lists.
                if (item.isCpScene) {
                    names.add(item.keyStr);
                } else {
                    ids.add(item.ruleId);
                }
            }
        }
        Bundle bundle = new Bundle();
        bundle.putIntegerArrayList(Const.DATA_SCENE_IDS, ids);
        bundle.putStringArrayList(Const.DATA_SCENE_NAMES, names);
        // The flag is true whenever at least one isCpScene name was found, even if rule ids were
        // found too.
        bundle.putBoolean(Const.DATA_IS_CP_SCENE, !names.isEmpty());
        return bundle;
    }

    /**
     * 语句中控制对象的名字(设备, 类别, 情景, 标签, 没有时为"所有"), 用于播报
     */
    public static String getTargetName(List<StringMatchResult> results) {
        // Two passes: the first device, type, scene or tag item in sentence order wins. An "all"
        // item is used only when none of those is present, so "all" plus a type item gives the
        // type item's keyStr.
        if (results != null) {
            for (StringMatchResult result : results) {
                StringItem item = result.item;
                if (item.isDev() || item.isDevType() || item.isScene() || item.isTag()) {
                    return item.keyStr;
                }
            }
            for (StringMatchResult result : results) {
                if (result.item.isAll()) {
                    return result.item.keyStr;
                }
            }
        }
        return "";
    }
}
