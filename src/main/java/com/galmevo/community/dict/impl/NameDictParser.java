/*
 * Reads and edits a JSON name dictionary with fastjson, converting between the stored string and
 * NameDictValue. The check methods validate arguments so that getValue and setValue can cast
 * params directly. getValue looks up the name for an id. setValue rewrites the valid count,
 * updates or appends one entry and returns the new JSON. Both return null when parsing or
 * serializing throws.
 */
package com.galmevo.community.dict.impl;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.galmevo.community.dict.data.NameDictValue;
import com.galmevo.community.dict.data.NameInfo;
import com.galmevo.wukit.protocol.dict.DictValueParser;
import com.galmevo.wukit.tools.system.SysUtils;

public class NameDictParser implements DictValueParser {

    private static volatile NameDictParser mInstance;
    private static final int SET_PARAM_SIZE = 3;

    // 单例
    private NameDictParser() {

    }

    // 单例
    public static NameDictParser getInstance() {
        // Creates the instance on the first call; later calls return that same object.
        if (mInstance == null) {
            mInstance = new NameDictParser();
        }
        return mInstance;
    }

    @Override
    public boolean checkGetValueParams(String value, Object... params) {
        // Only params[0] is type-checked because getValue casts only that element. An empty value
        // is rejected here, so getValue does not need to handle it.
        if (TextUtils.isEmpty(value) ||
                SysUtils.Arrays.isEmpty(params) ||
                !(params[0] instanceof Integer)) {
            return false;
        }
        return true;
    }

    @Override
    public boolean checkSetValueParams(String value, Object... params) {
        // 检查参数格式
        // 参数固定为3个, 分别为: 个数, 序号, 名称
        if (SysUtils.Arrays.isEmpty(params) || params.length != SET_PARAM_SIZE) {
            return false;
        }
        if (!(params[0] instanceof Integer)
                || !(params[1] instanceof Integer)
                || !(params[2] instanceof String)) {
            return false;
        }

        return true;
    }


    @Override
    public String getValue(String value, Object... params) {
        String name = null;
        // The unboxing happens outside the try, so a missing or non-Integer first param throws to
        // the caller; checkGetValueParams must pass first.
        int nameId = (int) params[0];
        try {
            NameDictValue dictValue = JSONObject.parseObject(value, NameDictValue.class);
            if (dictValue.mNames.isEmpty()) {
                return name;
            }
            // 查询对应名称的信息, 存在返回, 不存在返回空
            NameInfo info;
            // The scan stops at the first match, so with duplicate ids the earliest entry wins:
            // entries (1,"a") and (1,"b") with id 1 give "a".
            for (int i = 0; i < dictValue.mNames.size(); i++) {
                info = dictValue.mNames.get(i);
                if (info.id == nameId) {
                    name = info.name;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return name;
    }


    @Override
    public String setValue(String value, Object... params) {
        String resultStr = null;
        int validNumber = (int) params[0];
        int nameInfoId = (int) params[1];
        String name = (String) params[2];
        try {
            NameDictValue dictValue;
            // 字典为空, 重新创建一个对象, 否则使用原对象
            if (TextUtils.isEmpty(value)) {
                dictValue = new NameDictValue();
            } else {
                dictValue = JSONObject.parseObject(value, NameDictValue.class);
            }
            // 设置新的容量值
            dictValue.mValidNumber = validNumber;
            boolean setResult = false;
            // 查找指定的序号的名称信息
            NameInfo info;
            if (!dictValue.mNames.isEmpty()) {
                for (int i = 0; i < dictValue.mNames.size(); i++) {
                    info = dictValue.mNames.get(i);
                    if (info.id == nameInfoId) {
                        info.name = name;
                        setResult = true;
                        break;
                    }
                }
            }
            // 未找到则添加一个
            if (!setResult) {
                dictValue.mNames.add(new NameInfo(nameInfoId, name));
            }
            // Serializes the whole object, so the returned string is meant to replace the caller's
            // stored value.
            resultStr = JSONObject.toJSONString(dictValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultStr;
    }

}
