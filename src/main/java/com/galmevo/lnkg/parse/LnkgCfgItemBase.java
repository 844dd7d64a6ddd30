/*
 * Holds one config entry, a name plus one or more integer values, which fastjson maps to
 * config_name and set_value. A single value is written as a plain number and several as an array.
 * getIntValue, getArrValue and their setters give typed access and are kept out of serialization.
 * check validates keys against the shared JsonChecker.
 */
package com.galmevo.lnkg.parse;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.galmevo.wukit.tools.system.SysUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class LnkgCfgItemBase implements Serializable {
    public static final String KEY_CONFIG_NAME = "config_name";
    public static final String KEY_SET_VALUE = "set_value";

    public static final int MIN_VALUE_SIZE = 2;
    public static final int INDEX_ZERO = 0;
    public static final int INDEX_ONE = 1;

    // key values
    private String mName;

    /**
     * Backing list for set_value. It stays null until a setter runs, and each setter replaces its
     * contents rather than appending to them.
     */
    private ArrayList<Integer> mValues;

    // 校验类
    private static JsonChecker sJsonChecker = new JsonChecker();
    /**
     * Accepts only config_name and set_value, on top of the caller's target set.
     */
    private static class JsonChecker extends JsonCompatibleChecker {
        JsonChecker() {
            Collections.addAll(mKeys, KEY_CONFIG_NAME, KEY_SET_VALUE);
        }
    }

    @JSONField(name = KEY_CONFIG_NAME)
    public String getName() {
        return mName;
    }

    @JSONField(name = KEY_CONFIG_NAME)
    public void setName(String name) {
        mName = name;
    }

    @JSONField(name = KEY_SET_VALUE)
    public Object getValue() {
        // One value returns an Integer, two or more return the list itself, and a null or empty
        // list returns null.
        if (mValues != null) {
            if (mValues.size() == 1) {
                return mValues.get(INDEX_ZERO);
            } else if (mValues.size() > 0) {
                return mValues;
            }
        }
        return null;
    }

    @JSONField(name = KEY_SET_VALUE)
    public void setValue(Object value) {
        mValues = new ArrayList<>();

        // Any other type, such as a String or a Long, leaves mValues as an empty list, so getValue
        // then returns null and getIntValue returns 0.
        if (value instanceof Integer) {
            mValues.add((Integer) value);
        } else if (value instanceof JSONArray) {
            JSONArray arrValue = (JSONArray) value;
            for (int i = 0; i < arrValue.size(); i++) {
                mValues.add(arrValue.getIntValue(i));
            }
        }
    }

    @JSONField(serialize = false)
    public int getIntValue() {
        // With no values this returns 0, the same result a stored 0 gives.
        if (mValues != null && mValues.size() > INDEX_ZERO) {
            return mValues.get(INDEX_ZERO);
        }
        return 0;
    }

    @JSONField(serialize = false)
    public void setIntValue(Integer value) {
        if (mValues == null) {
            mValues = new ArrayList<>();
        }

        mValues.clear();
        mValues.add(value);
    }

    @JSONField(serialize = false)
    public List<Integer> getArrValue() {
        // Returns a new list, so changes the caller makes to it do not reach mValues.
        List<Integer> ret = new ArrayList<>();
        if (!SysUtils.Arrays.isEmpty(mValues)) {
            ret.addAll(mValues);
        }
        return ret;
    }

    @JSONField(serialize = false)
    public void setArrValue(List<Integer> arrValue) {
        if (mValues == null) {
            mValues = new ArrayList<>();
        }

        mValues.clear();
        mValues.addAll(arrValue);
    }

    static JsonCompatibleChecker.Result check(JSONObject json, Set<String> target) {
        return sJsonChecker.check(json, target);
    }


    // 将新的值设置到老的成员中
    @JSONField(serialize = false)
    void replaceSetValue(LnkgCfgItemBase newItem) {
        // newItem's values replace the current ones, and the name is left unchanged.
        if (mValues == null) {
            mValues = new ArrayList<>();
        }

        mValues.clear();
        mValues.addAll(newItem.mValues);
    }

}
