/*
 * One dictionary entry pairing an integer id, stored under the JSON key "index", with a name;
 * NameDictParser.setValue uses the two-argument constructor when it appends a new entry.
 */
package com.galmevo.community.dict.data;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class NameInfo implements Serializable {

    private static final String KEY_ID = "index";
    private static final String KEY_NAME = "name";

    @JSONField(name = KEY_ID)
    public int id;

    @JSONField(name = KEY_NAME)
    public String name;

    public NameInfo() {

    }

    public NameInfo(int id, String name) {
        this.id = id;
        this.name = name;
    }

}
