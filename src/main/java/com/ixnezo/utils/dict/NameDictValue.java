/*
 * Stored form of one device's names: the inherited valid number plus the list of NameInfo entries
 * serialized under "name_config".
 */
package com.ixnezo.utils.dict;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

/**
 * @ClassName NameDictValue
 * @Description 名称字典的值
 */

class NameDictValue extends DictValue implements Serializable {


    @JSONField(name = KEY_NAME_CONFIG)
    public List<NameInfo> mNames;

    private static final String KEY_NAME_CONFIG = "name_config";

    public NameDictValue() {
    }

}
