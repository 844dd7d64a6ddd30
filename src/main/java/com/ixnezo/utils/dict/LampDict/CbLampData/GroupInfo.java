/*
 * Data class for one group of the lamp dictionary, which fastjson maps to and from the JSON keys
 * "id", "name" and "member" through the constants below.
 */
package com.ixnezo.utils.dict.LampDict.CbLampData;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;

public class GroupInfo {
    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";
    private static final String KEY_MEMEBER = "member";

    @JSONField(name = KEY_ID)
    public byte id;
    @JSONField(name = KEY_NAME)
    public String name;
    @JSONField(name = KEY_MEMEBER)
    public ArrayList<ArrayList<Byte>> member;

    /**
     * fastjson builds the object through this empty constructor and then fills the annotated
     * fields.
     */
    public GroupInfo() {
    }

    public GroupInfo(byte id, String name, ArrayList<ArrayList<Byte>> member) {
        this.id = id;
        this.name = name;
        this.member = member;
    }
}
