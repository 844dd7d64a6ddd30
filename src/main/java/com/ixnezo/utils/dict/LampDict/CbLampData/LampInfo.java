/*
 * Data class for a single lamp: its id as a list of bytes under the JSON key "id" and its name
 * under "name".
 */
package com.ixnezo.utils.dict.LampDict.CbLampData;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;

public class LampInfo {
    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";

    @JSONField(name = KEY_ID)
    public ArrayList<Byte> id;
    @JSONField(name = KEY_NAME)
    public String name;

    public LampInfo() {
    }

    public LampInfo(ArrayList<Byte> id, String name) {
        this.id = id;
        this.name = name;
    }

}
