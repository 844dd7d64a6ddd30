/*
 * Cache key for a linkage JSON module that holds a url, timestamp and module id; setValue and
 * copyValue overwrite all three in place so a key can be reused, equals and hashCode use only url
 * and timestamp, and sameModuleById compares only timestamp and module id.
 */
package com.galmevo.linkage.datas;

/**
 * 联动json模块缓存key
 */
public class JsonModuleKey {

    private static final int HASH_FACTOR = 128;
    private int timestamp;
    private int moduleId;
    private String url;

    /**
     * 构造函数
     * @param url  型号网页地址
     * @param timestamp 时间戳
     * @param moduleId 模块id
     */
    public JsonModuleKey(String url, int timestamp, int moduleId) {
        setValue(url, timestamp, moduleId);
    }

    public JsonModuleKey setValue(String url, int timestamp, int moduleId) {
        this.url = url;
        this.timestamp = timestamp;
        this.moduleId = moduleId;
        return this;
    }

    public void copyValue(JsonModuleKey key) {
        setValue(key.url, key.timestamp, key.moduleId);
    }

    public boolean sameModuleById(JsonModuleKey key) {
        // The url is not compared here, so keys built from different urls match whenever timestamp
        // and module id agree.
        return this.timestamp == key.timestamp && this.moduleId == key.moduleId;
    }

    @Override
    public boolean equals(Object o) {
        if(o == null || !(o instanceof JsonModuleKey)){
            return false;
        }

        JsonModuleKey key = (JsonModuleKey) o;

        if (this.timestamp != key.timestamp) {
            return false;
        }

        // A null url makes the key unequal to every other key.
        if (this.url != null && this.url.equals(key.url)) {
            return true;
        }

        return false;
    }

    @Override
    public int hashCode() {
        int id = 0;
        if (url != null) {
            id = url.hashCode();
        }

        // Same formula as the manifest key: the url hash plus timestamp % 128.
        return id + timestamp % HASH_FACTOR;
    }
}
