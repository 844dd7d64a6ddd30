/*
 * Hash key for cached JSON, identified by a page url plus a timestamp; setValue refills an
 * existing instance and returns it, so one key can be reused for lookups.
 */
package com.galmevo.linkage.datas;

/**
 * json缓存key
 */
public class JsonManifestKey {
    private static final int HASH_FACTOR = 128;
    private int timestamp;
    private String url;

    /**
     * 构造函数
     * @param url json所在网页路径
     * @param timestamp 时间戳
     */
    public JsonManifestKey(String url, int timestamp){
        setValue(url, timestamp);
    }

    @Override
    public boolean equals(Object o) {
        if(o == null || !(o instanceof JsonManifestKey)) {
            return false;
        }

        JsonManifestKey key = (JsonManifestKey) o;

        // A key with a null url never equals anything, not even another key with a null url and
        // the same timestamp.
        if (url != null && url.equals(key.url) && timestamp == key.timestamp) {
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

        // Modulo binds before addition, so this is the url hash plus timestamp % 128; for example,
        // timestamp 300 adds 44.
        return id + timestamp % HASH_FACTOR;
    }

    public JsonManifestKey setValue(String url, int timestamp) {
        this.url = url;
        this.timestamp = timestamp;
        return this;
    }
}
