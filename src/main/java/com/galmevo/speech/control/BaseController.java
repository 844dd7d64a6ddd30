/*
 * Shared base for the device controllers. It turns matched speech items into a Bundle:
 * packetBaseData collects tag names, and packetParam parses temperature, mode, colour, brightness,
 * colour temperature and fan speed from item key strings. Subclasses call these in their control
 * method, then ctrlPrepare, then their setters. It also lazily builds the mode-name table and
 * holds an isCtrlAll flag that only its setter and getter touch.
 */
package com.galmevo.speech.control;

import android.os.Bundle;
import android.text.TextUtils;

import com.galmevo.speech.semantic.StringMatchResult;
import com.galmevo.speech.semantic.types.ParamType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/***
 * Desc  : 控制的基本实现
 */
public abstract class BaseController implements WuSpeechController {

    /** 场景名称 */
    private List<String> mTags = new ArrayList<>();

    /** 模式 */
    private Map<String, Byte> modeMap;

    /** 是否控制全部 */
    private boolean isCtrlAll;

    /**
     * Fahrenheit to Celsius as (f - 32) / 1.8; for example 77 gives 25.0.
     */
    private float fah2centi(float fah) {
        return (float) ((fah - 32.0) / 1.8);
    }

    /**
     * 获取灯亮度
     */
    private int getBrightValue(String brightStr) {
        // Returned when the string does not fit the pattern.
        int result = 50;
        String rmvPercentStr;
        // Accepts "亮度" followed by 0-100 with an optional %, or a spoken hundred. The % is
        // stripped and suffixes are tried from the longest down. For "亮度80%" the text becomes
        // "亮度80" and the suffix "80" parses to 80. For "亮度百分之百" the suffix "百分之百" sets 100 and no
        // shorter suffix matches afterward.
        if (brightStr.matches("^亮度(100%?|\\d{1,2}%?|一百|百分之百|百分之一百){1}$")) {
            rmvPercentStr = brightStr.replaceAll("%", "");

            for (int i = 0; i < rmvPercentStr.length(); i++) {
                String subStr = rmvPercentStr.substring(i, rmvPercentStr.length());
                if (subStr.matches("^(100|\\d{1,2})$")) {
                    result = Integer.parseInt(subStr);
                    break;
                } else if (subStr.matches("^(一百|百分之百|百分之一百)$")) {
                    result = 100;
                } else if (subStr.matches("^零$")) {
                    result = 0;
                }
            }
        }

        return result;
    }

    /**
     * 获取风扇风速
     */
    private byte getFanSpeed(String fanSpeedStr) {
        // Input that does not fit either word order keeps the mid speed. The checks run low, then
        // mid or any "open" wording, then high, then closed. So "风速关" falls through to
        // FAN_SPEED_0, and "打开风速" gives mid.
        byte result = Const.FAN_SPEED_MID;

        if (fanSpeedStr.matches("^风速(低|中|高|开|开启|打开|关|关闭){1}$") ||
                fanSpeedStr.matches("^(低|中|高|开|开启|打开|关|关闭){1}风速$")) {
            if (fanSpeedStr.contains("低")) {
                result = Const.FAN_SPEED_LOW;
            } else if (fanSpeedStr.contains("中")
                    || fanSpeedStr.matches("^风速(开|开启|打开){1}$")
                    || fanSpeedStr.matches("^(开|开启|打开){1}风速$")) {
                result = Const.FAN_SPEED_MID;
            } else if (fanSpeedStr.contains("高")) {
                result = Const.FAN_SPEED_HIGH;
            } else if (fanSpeedStr.matches("^风速(关|关闭){1}$") ||
                    fanSpeedStr.matches("^(关|关闭){1}风速$")) {
                result = Const.FAN_SPEED_0;
            } else {
                result = Const.FAN_SPEED_MID;
            }
        }

        return result;
    }

    /**
     * 获取温度的值
     */
    private float getTempValue(String tmpStr) {
        float result = 0;
        String valStr;
        // Negative temperatures, like unmatched text, leave 0, which packetParam's "temp > 0"
        // check then drops. "26度" yields 26.0 and "77华氏度" yields 25.0 after conversion.
        if (tmpStr.matches("^(-|负|零下){1}[0-9]{1,2}(\\.5)?(度|℃|℉|摄氏度|华氏度){1}$")) {
            // 负温度判 0

        } else if (tmpStr.matches("^[0-9]{1,2}(\\.5)?(度|℃|摄氏度){1}$")) {
            valStr = getTempValueString(tmpStr);
            if (!TextUtils.isEmpty(valStr))
                result = Float.parseFloat(valStr);

        } else if (tmpStr.matches("^[0-9]{1,2}(\\.5)?(℉|华氏度){1}$")) {
            valStr = getTempValueString(tmpStr);
            if (!TextUtils.isEmpty(valStr))
                result = fah2centi(Float.parseFloat(valStr));
        }

        return result;
    }

    /**
     * Both "除湿" and "换气" map to the byte value 2, so a setter cannot tell them apart by
     * DATA_PARAM_MODE alone; DATA_PARAM_MODE_STR keeps the name.
     */
    private void initModeMap() {
        modeMap = new HashMap<>();
        modeMap.put("制冷", Const.AIR_MODE_COLD);
        modeMap.put("制热", Const.AIR_MODE_HOT);
        modeMap.put("送风", Const.AIR_MODE_WIND);
        modeMap.put("除湿", Const.AIR_MODE_DEHUM);
        modeMap.put("自动", Const.AIR_MODE_AUTO);
        modeMap.put("换气", Const.LINKON_MODE_AERATION);
    }

    /** 将模式名转位模式值 */
    private byte mapToModeValue(String modeName) {
        // The table is built on first use. A name that is not in it makes get return null, and
        // unboxing that to byte throws NullPointerException.
        if (modeMap == null) {
            initModeMap();
        }

        return modeMap.get(modeName);
    }

    /**
     * 从Bundle中获取tag列表
     */
    public List<String> getTags(Bundle scene) {
        // Returns an empty list when the Bundle has no tags key, which is the case when
        // packetBaseData found no tag items.
        List<String> result = new ArrayList<>();

        // 如果有tags key，则取出来先
        if (scene.containsKey(Const.DATA_TAGS))
            result = scene.getStringArrayList(Const.DATA_TAGS);

        return result;
    }

    /**
     * 获取温度的值的字符串表示
     */
    public String getTempValueString(String tmpStr) {
        String valStr = null;
        // Tries prefixes from one character shorter than the input down to one character, and
        // returns the first that is one or two digits with an optional ".5". For "26摄氏度" the
        // prefixes "26摄氏" and "26摄" fail and "26" is returned. The result is null if none fits.
        for (int i = tmpStr.length() - 1; i > 0; i--) {
            valStr = tmpStr.substring(0, i);
            if (valStr.matches("^[0-9]{1,2}(\\.5)?$"))
                break;
            else
                valStr = null;
        }

        return valStr;
    }

    /**
     * 是否控制全部
     */
    public boolean isCtrlAll() {
        return isCtrlAll;
    }

    /**
     * 基本数据打包
     */
    public Bundle packetBaseData(List<StringMatchResult> mtScenes) {
        Bundle pkgBundle = new Bundle();

        // Tags(场景名)
        ArrayList<String> tags = new ArrayList<>();
        // Only items whose isTag() is true become tags. The key is left out when there are none,
        // so getTags returns an empty list.
        for (StringMatchResult mtScene : mtScenes) {
            if (mtScene.item.isTag())
                tags.add(mtScene.item.keyStr);
        }
        if (!tags.isEmpty()) {
            pkgBundle.putStringArrayList(Const.DATA_TAGS, tags);
        }

        return pkgBundle;
    }

    /**
     * 参数打包到Bundle中，包含温度、模式、颜色、亮度、色温，可以根据设备类别重载实现
     */
    public Bundle packetParam(Bundle param, List<StringMatchResult> mtParams) {
        // A null param gets a fresh Bundle, so callers may pass either packetBaseData's result or
        // null.
        if (param == null) param = new Bundle();

        // Each item type writes a fixed key, so when several items of one type occur, the last one
        // wins.
        for (StringMatchResult mtParam : mtParams) {
            if (mtParam.item.isTempParam()) {
                // 温度
                float temp = getTempValue(mtParam.item.keyStr);
                // Zero, which getTempValue returns for negative or unparsed temperatures, never
                // lands in the Bundle, and AirConController then skips setTemp.
                if (temp > 0) param.putFloat(Const.DATA_PARAM_TEMP, temp);

            } else if (mtParam.item.isAcModeParam()) {
                // 模式
                param.putByte(Const.DATA_PARAM_MODE, mapToModeValue(mtParam.item.keyStr));
                // 模式字符串
                param.putString(Const.DATA_PARAM_MODE_STR, mtParam.item.keyStr);

            } else if (mtParam.item.isColorParam()) {
                // 颜色
                param.putInt(Const.DATA_COLOR, ParamType.getColorByName(mtParam.item.keyStr));

            } else if (mtParam.item.isBrightParam()) {
                // 亮度
                param.putInt(Const.DATA_PARAM_BRIGHT, getBrightValue(mtParam.item.keyStr));

            } else if (mtParam.item.isColorTempParam()) {
                // 色温
                param.putInt(Const.DATA_COLOR_TEMP, ParamType.getColorTempByName(mtParam.item.keyStr));

            } else if (mtParam.item.isFanSpeedParam()) {
                // 风扇风速
                param.putByte(Const.DATA_FAN_SPEED, getFanSpeed(mtParam.item.keyStr));
            }
        }

        return param;
    }

    /**
     * 设置是否控制全部
     */
    public void setCtrlAll(boolean ctrlAll) {
        isCtrlAll = ctrlAll;
    }

    /**
     * 准备控制
     */
    public abstract void ctrlPrepare();
}
