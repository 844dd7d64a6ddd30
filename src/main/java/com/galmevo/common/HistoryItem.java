/*
 * Serializable container for one device's stored history, mapped to JSON by fastjson: the device
 * sn, the last and last-read indexes in local and global form, a version and the record list.
 */
package com.galmevo.common;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

/**
 * 历史记录对象
 */
class HistoryItem<T extends Serializable> implements Serializable {
    private static final long serialVersionUID = 1L;

    @JSONField(name = "sn")
    public long sn = 0;

    @JSONField(name = "lastIndex")
    public int lastIndex = 0;

    @JSONField(name = "lastReadIndex")
    public int lastReadIndex = 0;

    @JSONField(name = "lastGlobalIndex")
    public long lastGlobalIndex = 0;

    @JSONField(name = "lastReadGlobalIndex")
    public long lastReadGlobalIndex = 0;

    @JSONField(name = "version")
    public int version = 0;

    /**
     * Stored under the JSON key "historys", not the field name.
     */
    @JSONField(name = "historys")
    public List<T> histories = null;

    /** 获取历史记录数量 */
    public int sizeOfHis() {
        return histories != null && !histories.isEmpty() ? histories.size() : 0;
    }


}
