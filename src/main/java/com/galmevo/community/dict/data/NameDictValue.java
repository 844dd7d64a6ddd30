/*
 * JSON-mapped holder for a name dictionary: a valid count under "valid_number" and a list of
 * id-name entries under "name_config", which starts out empty.
 */
package com.galmevo.community.dict.data;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

public class NameDictValue {

    private static final String KEY_VALID_NUMBER = "valid_number";
    private static final String KEY_NAME_CONFIG = "name_config";

    @JSONField(name = KEY_VALID_NUMBER)
    public int mValidNumber;

    @JSONField(name = KEY_NAME_CONFIG)
    public List<NameInfo> mNames = new ArrayList<>();

}
