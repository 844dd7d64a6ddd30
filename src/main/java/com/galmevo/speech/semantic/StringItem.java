/*
 * Describes one recognisable word and what it means: its text, its item type, and the payload that
 * type uses (device sn and handle, rule id, device type, action or parameter type, plus device and
 * scene flags). Each constructor computes a normalized matchKey that the engine compares against
 * the normalized sentence. The is... predicates combine itemType with those payload fields, so
 * callers can test a match without reading fields directly.
 */
package com.galmevo.speech.semantic;

import com.galmevo.speech.semantic.types.ActionType;
import com.galmevo.speech.semantic.types.DevType;
import com.galmevo.speech.semantic.types.ItemType;
import com.galmevo.speech.semantic.types.ParamType;

import java.util.Locale;

/**
 * 语义词条: 一个可以在语句中识别出来的词以及它的含义.
 * 内置词条(动作, 设备类别, 参数, 所有)由{@link WuSemanticEngine}生成;
 * 导入词条(设备昵称, 情景, 灯组, 标签)由家庭信息生成.
 */
public class StringItem {
    /** 词条的文字 */
    public String keyStr;
    /** 词条类型 */
    public ItemType itemType;
    /** 设备sn(设备昵称词条) */
    public long devSn;
    /** 设备句柄(设备昵称词条) */
    public int devHandle;
    /** 规则id(情景词条) */
    public int ruleId;
    /** 设备类别(设备类别词条) */
    public DevType devType;
    /** 动作(动作词条) */
    public ActionType action = ActionType.ACTION_NONE;
    /** 参数类型(参数词条) */
    public ParamType paramType = ParamType.PARAM_NONE;

    /** 情景来自联动规则 */
    public boolean isLnkgRule;
    /** 情景来自情景遥控器 */
    public boolean isCpScene;
    /** 空调类设备 */
    public boolean isAirConDev;
    /** 灯类设备 */
    public boolean isLightDev;
    /** 增强型空调插座的虚拟遥控设备 */
    public boolean isWkRc;

    /** 匹配用的文字: 小写, 去掉空白 */
    String matchKey;

    /**
     * The action and parameter constructors and the all-device words go through this one, which
     * leaves devType null.
     */
    public StringItem(String keyStr, ItemType type, long sn, int handle, int id) {
        this(keyStr, type, sn, handle, id, null);
    }

    public StringItem(String keyStr, ItemType type, long sn, int handle, int id, DevType devType) {
        this.keyStr = keyStr;
        this.itemType = type;
        this.devSn = sn;
        this.devHandle = handle;
        this.ruleId = id;
        this.devType = devType;
        // matchKey is computed once here, so assigning keyStr afterwards leaves matchKey, and
        // therefore matching, unchanged.
        this.matchKey = normalize(keyStr);
    }

    /** 动作词条 */
    StringItem(String keyStr, ActionType action) {
        // Delegating with zeros means action items carry sn, handle and rule id 0 and a null
        // devType; the parameter constructor below works the same way.
        this(keyStr, ItemType.ITEM_ACTION, 0, 0, 0);
        this.action = action;
    }

    /** 参数词条 */
    StringItem(String keyStr, ParamType paramType) {
        this(keyStr, ItemType.ITEM_PARAM, 0, 0, 0);
        this.paramType = paramType;
    }

    /**
     * 规范化文字: 小写, 去掉空白和标点, 使"Turn on"与"turnon"相同
     */
    static String normalize(String str) {
        // A null text yields an empty key, and updateImportItems drops imported items whose key is
        // empty.
        if (str == null) {
            return "";
        }
        // Lower-cases with a fixed locale and strips whitespace plus the listed Chinese and ASCII
        // punctuation, so "Turn On!" becomes "turnon"; characters such as '.', '%' and '℃' are
        // kept, so text like 26.5℃ or 50% survives for the engine's number patterns.
        return str.toLowerCase(Locale.ENGLISH).replaceAll("[\\s，。！？、“”,!?]", "");
    }

    public boolean isAction() {
        return itemType == ItemType.ITEM_ACTION;
    }

    public boolean isParam() {
        return itemType == ItemType.ITEM_PARAM;
    }

    public boolean isAll() {
        return itemType == ItemType.ITEM_ALL;
    }

    public boolean isDev() {
        return itemType == ItemType.ITEM_DEV_NICK_NAME;
    }

    public boolean isDevType() {
        return itemType == ItemType.ITEM_DEV_TYPE;
    }

    public boolean isTag() {
        return itemType == ItemType.ITEM_TAG_NAME;
    }

    public boolean isScene() {
        return itemType == ItemType.ITEM_SCENE;
    }

    /** 指定的灯设备 */
    public boolean isLightDev() {
        // Unlike the isLightDev field, this also requires a device nickname item, so the flag set
        // on any other item type is ignored.
        return isDev() && isLightDev;
    }

    /** 灯的类别 */
    public boolean isLightType() {
        return isDevType() && devType == DevType.DEV_LIGHT;
    }

    /** 灯组 */
    public boolean isLightGroup() {
        return isDevType() && devType == DevType.DEV_LIGHT_GROUP;
    }

    /** 空调类别或指定的空调设备 */
    public boolean isAirConTarget() {
        // Matches either the aircon type word or a nickname item flagged isAirConDev; a nickname
        // without the flag does not count.
        return (isDevType() && devType == DevType.DEV_AIRCON) || (isDev() && isAirConDev);
    }

    /** 增强型空调插座的遥控 */
    public boolean isWkRcPanel() {
        return isDev() && isWkRc;
    }

    public boolean isTempParam() {
        return isParam() && paramType == ParamType.PARAM_TEMP;
    }

    public boolean isAcModeParam() {
        return isParam() && paramType == ParamType.PARAM_AC_MODE;
    }

    public boolean isColorParam() {
        return isParam() && paramType == ParamType.PARAM_COLOR;
    }

    public boolean isBrightParam() {
        return isParam() && paramType == ParamType.PARAM_BRIGHT;
    }

    public boolean isColorTempParam() {
        return isParam() && paramType == ParamType.PARAM_COLOR_TEMP;
    }

    public boolean isFanSpeedParam() {
        return isParam() && paramType == ParamType.PARAM_FAN_SPEED;
    }

    @Override
    public String toString() {
        // Example: the light type word gives "灯(ITEM_DEV_TYPE, DEV_LIGHT)", while an action word,
        // whose devType is null, omits the second part.
        return keyStr + "(" + itemType + (devType != null ? ", " + devType : "") + ")";
    }
}
