/*
 * One name entry, serialized as "index" and "name"; the no-argument constructor is there for
 * fastjson when it rebuilds entries from stored JSON.
 */
package com.ixnezo.utils.dict;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * @ClassName NameInfo
 * @Description 单个名称项
 */
public class NameInfo implements Serializable {
    public NameInfo() {

    }

    public NameInfo(int id, String name) {
        this.id = id;
        this.name = name;
    }

    @JSONField(name = KEY_ID)
    public int id;

    @JSONField(name = KEY_NAME)
    public String name;

    private static final String KEY_ID = "index";
    private static final String KEY_NAME = "name";
}
