/*
 * Shared base for stored dictionary values, holding the valid number serialized under
 * "valid_number".
 */
package com.ixnezo.utils.dict;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * @ClassName DictValue
 * @Description 字典值的公共部分
 */
class DictValue implements Serializable {

    @JSONField(name = KEY_VALID_NUMBER)
    public int mValidNumber;

    private static final String KEY_VALID_NUMBER = "valid_number";

    public DictValue() {
    }
}
